/*
 * Opens the web browser screen for a completed delivery. It passes the activity's suggested route
 * as the "url" extra, along with its package charges, price per km and distance. These values are
 * read at click time, so they reflect the activity's current state.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

class CompletedDeliveriesWebBrowserListener implements View.OnClickListener {
    final CompletedDeliveriesActivity activity;

    CompletedDeliveriesWebBrowserListener(CompletedDeliveriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        intent.putExtra("url", activity.suggestedRoute);
        intent.putExtra("store_shift_package_charges", activity.storeShiftPackageCharges);
        intent.putExtra("store_shift_price_per_km", activity.storeShiftPricePerKm);
        intent.putExtra("distance", activity.distanceVal);
        activity.startActivity(intent);
    }
}
