package com.razorpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes page events to whichever handler the activity's current mode uses.
 */
final class CheckoutWebViewClient extends WebViewClient {

    private CheckoutActivity activity;

    CheckoutWebViewClient(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Don't intercept, let the webview handle it.
        return false;
    }

    /*
     * Notify the host application that an error
     * occurred while loading a resource.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any resource load failure is reported with the single checkout error code, whatever the
        // WebView error code was.
        activity.onError(Checkout.ERROR_CODE, description);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Hidden before the handlers run, so a handler that starts a new load can show the bar
        // again.
        activity.progressBar.hide();

        // Add segment analytics call for pages
        if (url.indexOf(activity.checkoutUrl) == 0) {
            // Only URLs starting with the checkout URL are tracked as checkout pages; redirects
            // elsewhere are not.
            Segment.trackPage("checkout", url);
        }

        // Exactly one handler gets the finished page, chosen by mode.
        if (activity.isWebView()) {
            activity.getBridgeHandler().wvOnPageFinished(view, url);
        } else {
            activity.defaultHandler.wvOnPageFinished(view, url);
        }
    }
}
