package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

/**
 * Shows the page at extra "url" (a delivery's route) in the app, above it the distance and prices
 * the route was charged with.
 */
public class WebBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        ((TextView) findViewById(R.id.routeInfo)).setText(getIntent().getStringExtra("distance") + " km at \u20B9"
                + getIntent().getStringExtra("store_shift_price_per_km") + "/km + \u20B9"
                + getIntent().getStringExtra("store_shift_package_charges") + " per package");
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links open here, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
