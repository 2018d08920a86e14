package com.razorpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.R;

/**
 * The checkout screen: the gateway's checkout page for the amount in a WebView. The page's
 * outcome (its /done address with payment_id or error) goes back to the opener as the result.
 * Pages of the checkout itself are the web view mode and go to the bridge handler; other pages
 * (a bank's, say) go to the default handler.
 */
public class CheckoutActivity extends Activity {

    /** Receives a finished page. */
    interface PageHandler {
        void wvOnPageFinished(WebView view, String url);
    }

    /** The bar over the page, showing how far it has loaded. */
    final class PageProgressBar {
        final ProgressBar bar;

        PageProgressBar(ProgressBar bar) {
            this.bar = bar;
        }

        void show(int progress) {
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(progress);
        }

        void hide() {
            bar.setVisibility(View.GONE);
        }
    }

    /** The checkout's own pages: shows their loading and reads the outcome from the done page. */
    final class BridgeHandler implements PageHandler {
        void setWebViewProgress(int progress) {
            // Below 100 the loading text shows the percentage; at 100 it is cleared rather than
            // left showing full.
            status.setText(progress < 100 ? getString(R.string.checkout_loading, progress) : "");
        }

        @Override
        public void wvOnPageFinished(WebView view, String url) {
            // Only an address starting with the checkout's /done page carries the outcome; other
            // checkout pages pass through without effect.
            if (url.indexOf(checkoutUrl + "/done") == 0) {
                Uri page = Uri.parse(url);
                String paymentId = page.getQueryParameter("payment_id");
                // Without payment_id the page counts as failed, and its error parameter, which may
                // be null, becomes the description.
                if (paymentId != null) {
                    onSuccess(paymentId);
                } else {
                    onError(Checkout.ERROR_CODE, page.getQueryParameter("error"));
                }
            }
        }
    }

    /** Any other page: its title tells the user where they are. */
    final class TitleHandler implements PageHandler {
        @Override
        public void wvOnPageFinished(WebView view, String url) {
            status.setText(view.getTitle());
        }
    }

    PageProgressBar progressBar;
    String checkoutUrl;
    PageHandler defaultHandler;
    private BridgeHandler bridgeHandler;
    private WebView webView;
    private TextView status;
    /**
     * Starts empty, so a cancel with no earlier setResultMessage returns an empty
     * error_description.
     */
    private String resultMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        progressBar = new PageProgressBar((ProgressBar) findViewById(R.id.checkout_progress));
        status = (TextView) findViewById(R.id.checkout_status);
        bridgeHandler = new BridgeHandler();
        defaultHandler = new TitleHandler();
        checkoutUrl = UrlOfApi.RootUrl + "/checkout";
        webView = (WebView) findViewById(R.id.checkout_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CheckoutWebViewClient(this));
        webView.setWebChromeClient(new CheckoutWebChromeClient(this));
        // Uri.encode keeps characters such as & or spaces in the amount from breaking the query.
        webView.loadUrl(checkoutUrl + "?amount=" + Uri.encode(getIntent().getStringExtra("amount")));
    }

    boolean isWebView() {
        String url = webView.getUrl();
        // The URL is null before the first page loads, which counts as not the checkout; otherwise
        // a prefix match decides.
        return url != null && url.indexOf(checkoutUrl) == 0;
    }

    BridgeHandler getBridgeHandler() {
        return bridgeHandler;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen by itself; the no button only dismisses the dialog and
        // the page stays.
        new AlertDialog.Builder(this)
                .setMessage(R.string.checkout_cancel_question)
                .setPositiveButton(R.string.checkout_cancel_yes, new CheckoutCancelListener(this))
                .setNegativeButton(R.string.checkout_cancel_no, null)
                .show();
    }

    void setResultMessage(String message) {
        resultMessage = message;
    }

    void onCancelled() {
        finishWith(RESULT_CANCELED);
    }

    void onError(int code, String description) {
        setResultMessage(description);
        finishWith(code);
    }

    void onSuccess(String paymentId) {
        setResult(RESULT_OK, new Intent().putExtra("payment_id", paymentId));
        finish();
    }

    private void finishWith(int code) {
        // error_description is sent for both cancel and error, holding the last message set.
        setResult(code, new Intent().putExtra("error_description", resultMessage));
        finish();
    }
}
