/*
 * Passes each code and message from the payment callback straight to TabFragment2.showToast.
 */
package shop.app.quickliBusiness.fragment;

import com.citrus.mobile.Callback;

class TabFragment2Callback implements Callback {
    final TabFragment2 fragment;

    TabFragment2Callback(final TabFragment2 tabFragment2) {
        this.fragment = tabFragment2;
    }

    @Override
    public void onTaskexecuted(String code, String msg) {
        fragment.showToast(code, msg);
    }
}
