/*
 * Fills each row of a list of cancelled orders from an ArrayList of InQueue records. Each row
 * shows the order id, the delivery area, the distance, the status text as the cancellation reason,
 * and the cancelled date and time. getView reuses or inflates a row and looks up its views into
 * shared fields. It then fills those views step by step inside one try block, so any exception
 * stops the filling and returns the row as far as it got. sendDataToAdapter swaps in a new list
 * through a Handler and refreshes the list view.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.R;

public class CancelledAdapter extends BaseAdapter {

    Context ctxt;
    TextView orderId,time,date,address,cancellationReason,distance;
    ArrayList<InQueue> arrayListForCancelled;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * adapter; the updates from sendDataToAdapter run on that thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Keeps a reference to the given list rather than copying it, so later changes to that list
     * appear after the next refresh.
     */
    public CancelledAdapter(Context ctx, ArrayList<InQueue> arr) {

        ctxt = ctx;
        arrayListForCancelled = arr;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing here.
        return arrayListForCancelled != null ? arrayListForCancelled.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayListForCancelled.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // Recycled rows keep the text from their last position; the id and address are only
            // set inside the null checks below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctxt
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.fragment_cancelled_orders, null);
            }

            // These fields hold the views of the row being bound; each call overwrites them, so
            // they only point at the right row during this call.
            orderId = (TextView) convertView.findViewById(R.id.orderId);
            address = (TextView) convertView.findViewById(R.id.address);
            distance = (TextView) convertView.findViewById(R.id.distance);
            time = (TextView) convertView.findViewById(R.id.timeNumber);
            date = (TextView) convertView.findViewById(R.id.date);
            cancellationReason = (TextView) convertView.findViewById(R.id.cancellation_reason);

            // An empty or "undefined" id shows as missing.
            if (arrayListForCancelled.get(position).getOrder_id() != null) {

                if (arrayListForCancelled.get(position).getOrder_id().trim().length() != 0
                        && !arrayListForCancelled.get(position).getOrder_id().equalsIgnoreCase("undefined")) {

                    // Single quotes are stripped, e.g. "'A102'" shows as "Order Id - A102".
                    orderId.setText("Order Id - " + (arrayListForCancelled.get(position).getOrder_id()).replace("'", ""));
                } else {

                    orderId.setText("Order Id missing ");
                }

            }

            // Both the address and the area must be non-null. The emptiness check runs on the
            // address, but the area is what gets shown; when either is null this view keeps its
            // previous text.
            if (arrayListForCancelled.get(position).getDeliveryAddress() != null && arrayListForCancelled.get(position).getDeliveryArea() != null) {

                if (arrayListForCancelled.get(position).getDeliveryAddress().trim().length() != 0
                        && !arrayListForCancelled.get(position).getDeliveryAddress().equalsIgnoreCase("undefined")) {

                    String complete_address = arrayListForCancelled.get(position).getDeliveryArea();

                    address.setText(complete_address);
                } else {

                    address.setText("Delivery address missing!");
                }

            }

            // A null or exactly empty distance shows "---"; otherwise the raw value gets a unit,
            // e.g. "4.5" becomes "4.5 km".
            if (arrayListForCancelled.get(position).getDistance() ==null || arrayListForCancelled.get(position).getDistance().equalsIgnoreCase("")) {

                distance.setText("---");
            } else {

                distance.setText(arrayListForCancelled.get(position).getDistance()  +" km");
            }

            // The order status string is what appears as the cancellation reason.
            cancellationReason.setText(arrayListForCancelled.get(position).getOrder_status());

            if(arrayListForCancelled.get(position).getCancelledTime() != null) {

                String cancelledTime = arrayListForCancelled.get(position).getCancelledTime();
                String cancelledDate = arrayListForCancelled.get(position).getCancelledDate();

                // Converts a 24-hour time to 12-hour with marker, e.g. "18:05" becomes "06:05 PM".
                // An unparseable time jumps to the catch and stays shown as given.
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                // Neither format is given a locale, so the AM/PM marker follows the device's
                // default locale.
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                time.setText(cancelledTime);
                date.setText(cancelledDate);
                Date _24HourDt = _24HourSDF.parse(cancelledTime);
                // Prints the converted time to standard output; the display does not depend on it.
                System.out.println(_12HourSDF.format(_24HourDt));
                time.setText(_12HourSDF.format(_24HourDt));

            } else {
                // Clearing both views stops a recycled row from showing another order's time.
                time.setText("");
                date.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Replaces the whole list rather than merging into it; getView keeps reading the old list
     * until the posted runnable runs.
     */
    public void sendDataToAdapter(final ArrayList<InQueue> inQueueArrayList) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                arrayListForCancelled = inQueueArrayList;
                // Runs on the handler's thread right after the swap, so the list view asks
                // getCount and getView again against the new list.
                notifyDataSetChanged();
            }
        });

    }


}
