package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

/**
 * Details of a delivery on its way, from the extras InProgressFragmentItemClickListener sends.
 */
public class InProgressDeliveriesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress_deliveries);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("Order in progress");
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.detailOrderId)).setText("Order " + bundle.getString("orderId"));
        ((TextView) findViewById(R.id.detailPickup)).setText("Pickup: " + bundle.getString("random_pickup_address"));
        ((TextView) findViewById(R.id.detailAddress)).setText("Deliver to: " + bundle.getString("address") + " (" + bundle.getString("number") + ")");
        ((TextView) findViewById(R.id.detailCash)).setText("Cash to collect: \u20B9" + bundle.getString("cash") + ", charge \u20B9" + bundle.getString("deliveryRate"));
        ((TextView) findViewById(R.id.detailTime)).setText("Picked up at " + bundle.getString("time") + ", " + bundle.getString("pickedDate"));
        ((TextView) findViewById(R.id.detailRunner)).setText("Runner: " + bundle.getString("numberDeliveryBoy"));
    }
}
