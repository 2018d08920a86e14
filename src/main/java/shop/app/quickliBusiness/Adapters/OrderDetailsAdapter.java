/*
 * Fills one list row per PackageModel with an order's delivery details: accepted and published
 * times, delivered date, distance, weight, charges, cash, address and a call icon. getView reuses
 * a recycled row or inflates order_details_adapter, finds its views, then sets each field with a
 * fallback for null, blank or "undefined" values. Times stored in 24-hour "HH:mm" form are shown
 * in 12-hour "hh:mm a" form. The status image shows published until an accepted time exists, then
 * accepted. Tapping the call icon opens the dialer with the package's number.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.R;

public class OrderDetailsAdapter extends BaseAdapter {

    Context context;


    /**
     * The caller's list is kept by reference, not copied, and getView reads it by position on each
     * bind and again on each call-icon tap.
     */
    ArrayList<PackageModel> orderArrayList;


    public OrderDetailsAdapter(Context context, ArrayList<PackageModel> orderList) {
        this.context = context;
        this.orderArrayList = orderList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of failing.
        return orderArrayList != null ? orderArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the PackageModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when the list view supplies no recycled row; otherwise the
        // old row's views are reused and overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_details_adapter, null);
        }

        PreferenceManager.getDefaultSharedPreferences(context);

        TextView addressView = (TextView) convertView.findViewById(R.id.destAddress);
        TextView cashView = (TextView) convertView.findViewById(R.id.finalCash);
        ImageView calltoDest = (ImageView) convertView.findViewById(R.id.call_to_waiting);
        TextView distanceValue = (TextView) convertView.findViewById(R.id.distanceValue);
        TextView weightValue = (TextView) convertView.findViewById(R.id.weightValue);
        TextView acceptedAt = (TextView) convertView.findViewById(R.id.acceptedTime);
        TextView txtPublishedTime = (TextView) convertView.findViewById(R.id.publishedTime);
        TextView txtDeliveredDate = (TextView) convertView.findViewById(R.id.delivered_date);
        TextView txtChangeProvided = (TextView) convertView.findViewById(R.id.change_provied);
        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
        TextView deliveryCharges = (TextView) convertView.findViewById(R.id.priceDeliveryDetail);

        // Example: an accepted time of "14:05" parses with the first format and is shown as "02:05
        // PM", with the AM/PM marker taken from the default locale.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");


        // An empty accepted time clears the accepted time shown by a recycled row.
        if (!orderArrayList.get(position).getAcceptedTime().equalsIgnoreCase(""))

        {
            Date dateAcceptedTime = null;
            try {
                dateAcceptedTime = _24HourSDF.parse(orderArrayList.get(position).getAcceptedTime());
            } catch (ParseException e) {
            }
            // A time that fails to parse is shown as given.
            acceptedAt.setText(dateAcceptedTime != null ? _12HourSDF.format(dateAcceptedTime) : orderArrayList.get(position).getAcceptedTime());
            // The accepted image is set here so it wins over the published image chosen in the
            // next block.
            imgStatus.setImageResource(R.drawable.timeline_accepted);

        } else {
            acceptedAt.setText("");
        }

        // The published status image is shown only while the package is not accepted.
        if (!orderArrayList.get(position).getPlacedTime().equalsIgnoreCase(""))
        {
            Date datePlacedTime = null;
            try {
                datePlacedTime = _24HourSDF.parse(orderArrayList.get(position).getPlacedTime());
            } catch (ParseException e) {
            }
            txtPublishedTime.setText(datePlacedTime != null ? _12HourSDF.format(datePlacedTime) : orderArrayList.get(position).getPlacedTime());
            if (orderArrayList.get(position).getAcceptedTime().equalsIgnoreCase("")) {
                imgStatus.setImageResource(R.drawable.timeline_published);
            }

        }

        txtDeliveredDate.setText(orderArrayList.get(position).getDate());



        // null, "undefined" and "" all count as no number and give the gray icon.
        if (orderArrayList.get(position).getPhoneNumber() == null
                || orderArrayList.get(position).getPhoneNumber().equalsIgnoreCase("undefined")
                || orderArrayList.get(position).getPhoneNumber().equalsIgnoreCase("")) {
            calltoDest.setImageResource(R.drawable.call_gray);
        } else {
            calltoDest.setImageResource(R.drawable.call_green);
        }
        // Example: a distance of "3.2" shows "3.2 kms", while null, blank or any case of
        // "undefined" shows "0Kms"; the null check must come first because the later branch calls
        // trim on the value.
        if (orderArrayList.get(position).getDistance() == null) {
            distanceValue.setText("0Kms");
        } else if (orderArrayList.get(position).getDistance().trim().length() != 0 && !orderArrayList.get(position).getDistance().equalsIgnoreCase("Undefined")) {
            distanceValue.setText(orderArrayList.get(position).getDistance() + " kms");
        } else {
            distanceValue.setText("0Kms");
        }

        // Both amounts are shown with a rupee sign and the stored text appended unchanged, with no
        // fallback like the cash field below.
        deliveryCharges.setText("₹" + orderArrayList.get(position).getStoreDeliveryCharge());
        txtChangeProvided.setText("₹" + orderArrayList.get(position).getChangeToGive());



        // Same rules as distance: "2" shows "2 kg", and null, blank or "undefined" shows "0Kg".
        if (orderArrayList.get(position).getWeight() == null) {
            weightValue.setText("0Kg");
        } else if (orderArrayList.get(position).getWeight().trim().length() != 0 && !orderArrayList.get(position).getWeight().equalsIgnoreCase("Undefined")) {
            weightValue.setText(orderArrayList.get(position).getWeight() + " kg");
        } else {
            weightValue.setText("0Kg");
        }


        // The destination and Google address are joined with a comma. Only the destination is
        // checked, so a null or "undefined" destination shows the placeholder text.
        if (orderArrayList.get(position).getDestinationAddress() != null && !orderArrayList.get(position).getDestinationAddress().equalsIgnoreCase("undefined")) {
            addressView.setText(orderArrayList.get(position).getDestinationAddress() + ", " + orderArrayList.get(position).getDestinationGoogleAddress());
        } else {
            addressView.setText("DELIVERY ADDRESS MISSING");
        }

        // A null, blank or "undefined" cash value shows "₹0".
        if (orderArrayList.get(position).getCashToCollect() != null) {
            if (orderArrayList.get(position).getCashToCollect().trim().length() != 0 && !orderArrayList.get(position).getCashToCollect().equalsIgnoreCase("undefined")) {
                cashView.setText("₹" + orderArrayList.get(position).getCashToCollect());
            } else {
                cashView.setText("₹0");
            }
        } else {
            cashView.setText("₹0");
        }

        calltoDest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is read again at tap time. A null number does nothing, any case of
                // "undefined" shows a toast, and any other value is trimmed and passed to
                // ACTION_DIAL, which opens the dialer without placing the call.
                if (orderArrayList.get(position).getPhoneNumber() != null) {
                    if (orderArrayList.get(position).getPhoneNumber().equalsIgnoreCase("Undefined")) {
                        Toast.makeText(context, "Number not available", Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + orderArrayList.get(position).getPhoneNumber().trim()));
                        context.startActivity(i);
                    }
                }

            }
        });

        return convertView;
    }
}
