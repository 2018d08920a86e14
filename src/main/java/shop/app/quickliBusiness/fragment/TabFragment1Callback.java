/*
 * Passes each code and message from the payment callback straight to TabFragment1.showToast.
 */
package shop.app.quickliBusiness.fragment;

import com.citrus.mobile.Callback;

class TabFragment1Callback implements Callback {
    final TabFragment1 fragment;

    TabFragment1Callback(final TabFragment1 tabFragment1) {
        this.fragment =tabFragment1;
    }

    @Override
    public void onTaskexecuted(String code, String msg) {
        fragment.showToast(code, msg);
    }
}
