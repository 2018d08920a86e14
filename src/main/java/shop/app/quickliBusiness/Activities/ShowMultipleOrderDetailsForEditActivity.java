/*
 * Shows the packages of one order passed in the launching intent and lets the user open them for
 * editing. onCreate reads the extras, and populateViewsFromBundle keeps the package list and then
 * calls initviews. initviews sets the toolbar, a header with the first package's pickup address
 * and phone, and the list through PackageAdapter in "editPackageBeforePickup" mode. Tapping the
 * edit layout passes the same list and the bundle's "dbNumber" on to
 * EditPackageBeforePickActivity.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import shop.app.quickliBusiness.Adapters.PackageAdapter;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.R;

public class ShowMultipleOrderDetailsForEditActivity extends AppCompatActivity {
    ListView listViewPackages;
    private TextView pickUpAddress;
    RelativeLayout layoutEditOrders;

    ArrayList<PackageModel> packageModelArrayList;
    Bundle bundle;
    String orderGettingEdited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_multiple_order_details_for_edit);
        bundle=getIntent().getExtras();
        populateViewsFromBundle(bundle);
    }
    private void populateViewsFromBundle(Bundle b) {
        // Without extras nothing is read and initviews never runs, so the layout shows with no
        // toolbar title, no list and no click handler.
        if (b != null) {
            // initviews reads element 0, so the list passed in must hold at least one package.
            packageModelArrayList = (ArrayList<PackageModel>) b.get("packageModelArrayList");
            orderGettingEdited = b.getString("calledForEdit");
            initviews();
        }
    }
    private void initviews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        TextView tv=(TextView)toolbar.findViewById(R.id.toolbarTitle);
        tv.setText("Orders");
        layoutEditOrders = (RelativeLayout) findViewById(R.id.layoutEditOrders);
        layoutEditOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowMultipleOrderDetailsForEditActivity.this, EditPackageBeforePickActivity.class);
                intent.putExtra("packageModelArrayList",packageModelArrayList);
                // dbNumber is read from the saved launching bundle when the tap happens, not kept
                // in a field of its own.
                intent.putExtra("dbNumber", bundle.getString("dbNumber"));
                startActivity(intent);
            }
        });
        pickUpAddress = (TextView) findViewById(R.id.pickupAddress);
        // The header is the address followed by the phone in brackets, e.g. "Gate 4(98765)".
        pickUpAddress.setText(packageModelArrayList.get(0).getPickupAddress()+"("+packageModelArrayList.get(0).getPickupPhone()+")");
        listViewPackages=(ListView)findViewById(R.id.listViewOrdersDetails);
        PackageAdapter packageAdapter=new PackageAdapter(ShowMultipleOrderDetailsForEditActivity.this,packageModelArrayList,"editPackageBeforePickup");
        listViewPackages.setAdapter(packageAdapter);
        packageAdapter.notifyDataSetChanged();
    }

}
