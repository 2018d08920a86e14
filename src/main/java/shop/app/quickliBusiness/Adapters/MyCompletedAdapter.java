/*
 * Fills each row of a list of finished orders, delivered or cancelled, from an ArrayList of
 * InQueue records. getView reuses or inflates a row and fills in the order id and delivery area.
 * It picks a status background and icon by whether the status text contains "Cancelled". It then
 * shows the delivered time, or failing that the cancelled time, in 12-hour form. All filling runs
 * in one try block, so an exception leaves the rest of the row with its recycled content.
 * sendDataToAdapter posts a list swap and refresh through a Handler bound to the constructing
 * thread.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.R;

public class MyCompletedAdapter extends BaseAdapter {

    Context ctxt;
    TextView orderId,time,date,address,orderStatus;
    ImageView imgStatus;
    ArrayList<InQueue> arrayListForCompleted;
    /**
     * Created without a looper, so posted list updates run on the thread that built the adapter.
     */
    final Handler mHandler = new Handler();

    public MyCompletedAdapter(Context ctx, ArrayList<InQueue> arr) {

        ctxt = ctx;
        this.arrayListForCompleted = arr;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return arrayListForCompleted != null ? arrayListForCompleted.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayListForCompleted.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctxt
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.fragment_completed, null);
            }

            // The views are looked up on every call, whether the row is new or recycled, and
            // stored in shared fields that the next call overwrites.
            orderId = (TextView) convertView.findViewById(R.id.orderId);
            address = (TextView) convertView.findViewById(R.id.address);
            time = (TextView) convertView.findViewById(R.id.timeNumber);
            date = (TextView) convertView.findViewById(R.id.date);
            orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            imgStatus = (ImageView) convertView.findViewById(R.id.mainImage);

            // An empty or "undefined" id shows as missing.
            if (arrayListForCompleted.get(position).getOrder_id() != null) {

                if (arrayListForCompleted.get(position).getOrder_id().trim().length() != 0
                        && !arrayListForCompleted.get(position).getOrder_id().equalsIgnoreCase("undefined")) {

                    // Unlike the cancelled list, the id has no prefix; only single quotes are
                    // removed, e.g. "'B7'" shows as "B7".
                    orderId.setText((arrayListForCompleted.get(position).getOrder_id()).replace("'", ""));
                } else {

                    orderId.setText("Order Id missing ");
                }

            }

            // The emptiness checks run on the address while the area is shown; a null in either
            // leaves this view with its previous text.
            if (arrayListForCompleted.get(position).getDeliveryAddress() != null && arrayListForCompleted.get(position).getDeliveryArea() != null) {

                if (arrayListForCompleted.get(position).getDeliveryAddress().trim().length() != 0
                        && !arrayListForCompleted.get(position).getDeliveryAddress().equalsIgnoreCase("undefined")) {

                    String complete_address = ((arrayListForCompleted.get(position).getDeliveryArea()));

                    address.setText(complete_address);
                } else {

                    address.setText("Delivery address missing!");
                }

            }

            orderStatus.setText(arrayListForCompleted.get(position).getOrder_status());
            // The match is a case-sensitive substring test, so "Order Cancelled" gets the
            // cancelled look but "cancelled" does not. A null status throws here, and the catch
            // then skips the icon, time and date steps.
            if(arrayListForCompleted.get(position).getOrder_status() .contains("Cancelled") ){

                // Each branch sets both the background and the icon, so a recycled row never keeps
                // the other state's look.
                orderStatus.setBackgroundResource(R.drawable.confirm_button);
                imgStatus.setImageDrawable(ctxt.getResources().getDrawable(R.drawable.cancelled));

            }else{

                orderStatus.setBackgroundResource(R.drawable.confirm_button_new);
                imgStatus.setImageDrawable(ctxt.getResources().getDrawable(R.drawable.delivered_icon));

            }

            // Delivered time wins over cancelled time; when both are null the time and date are
            // cleared.
            if(arrayListForCompleted.get(position).getDeliveredtime() != null) {
                String deliveredTime = arrayListForCompleted.get(position).getDeliveredtime();
                String deliveredDate = arrayListForCompleted.get(position).getDeliveredDate();

                // No locale is given, so the AM/PM marker follows the device default.
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                // "HH:mm" to "hh:mm a", e.g. "09:30" becomes "09:30 AM"; a time that fails to parse
                // stays shown as given.
                time.setText(deliveredTime);
                date.setText(deliveredDate);
                Date _24HourDt = _24HourSDF.parse(deliveredTime);
                System.out.println(_12HourSDF.format(_24HourDt));
                time.setText(_12HourSDF.format(_24HourDt));
            }else if(arrayListForCompleted.get(position).getCancelledTime() != null) {

                String cancelledTime = arrayListForCompleted.get(position).getCancelledTime();
                String cancelledDate = arrayListForCompleted.get(position).getCancelledDate();
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat srcDf = new SimpleDateFormat("dd-MMMM-yyyy");
                time.setText(cancelledTime);
                date.setText(cancelledDate);
                Date _24HourDt = _24HourSDF.parse(cancelledTime);
                time.setText(_12HourSDF.format(_24HourDt));

            } else {
                // With neither time present, both views are cleared so recycled text does not
                // show.
                time.setText("");
                date.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Swaps the list as a whole on the handler's thread; until the posted runnable runs, getView
     * still reads the old list.
     */
    public void sendDataToAdapter(final ArrayList<InQueue> inQueueArrayList) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                arrayListForCompleted = inQueueArrayList;
                // Makes the list view re-query getCount and getView against the new list.
                notifyDataSetChanged();
            }
        });

    }


}
