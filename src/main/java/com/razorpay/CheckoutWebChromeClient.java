/*
 * Forwards WebView page-load progress to the checkout activity. The bridge handler receives it
 * only when the activity reports web-view mode, but the activity's progress bar is updated on
 * every change.
 */
package com.razorpay;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * {@link WebChromeClient} implementation
 */
final class CheckoutWebChromeClient extends WebChromeClient {
    private CheckoutActivity activity;

    /**
     * Instantiate
     *
     * @param activity CheckoutActivity reference.
     */
    CheckoutWebChromeClient(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (activity.isWebView()) {
            activity.getBridgeHandler().setWebViewProgress(progress);
        }

        activity.progressBar.show(progress);
    }
}
