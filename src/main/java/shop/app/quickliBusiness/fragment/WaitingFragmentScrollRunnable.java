/*
 * When run, smoothly scrolls the waiting fragment's listView to position 0, the first row.
 */
package shop.app.quickliBusiness.fragment;

class WaitingFragmentScrollRunnable implements Runnable {
    final WaitingFragment fragment;

    WaitingFragmentScrollRunnable(final WaitingFragment waitingFragment) {
        this.fragment = waitingFragment;
    }

    @Override
    public void run() {
        fragment.listView.smoothScrollToPosition(0);
    }
}
