/*
 * Fills each row of a list of orders in progress from an ArrayList of InQueue records, showing the
 * order id, the delivery area and the picked-up date and time. getView inflates or reuses a row
 * and fills its views inside one try block, returning the row even if a step throws.
 * sendDataToAdapter posts a list swap and refresh through a Handler bound to the thread that built
 * the adapter.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.R;

public class MyProgressAdapter extends BaseAdapter implements ListAdapter{

    Context ctxt;
    TextView orderId,time,date,address,orderStatus;
    ArrayList<InQueue> arrayListForProgress;
    /**
     * Posts run on the looper of the constructing thread, because no looper is passed.
     */
    final Handler mHandler = new Handler();

    public MyProgressAdapter(Context ctx, ArrayList<InQueue> arr) {

        ctxt = ctx;
        arrayListForProgress = arr;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return arrayListForProgress != null ? arrayListForProgress.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayListForProgress.get(position);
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
                        R.layout.fragment_in_progress, null);
            }

            // The shared view fields are overwritten on each call and only refer to the row being
            // bound.
            orderId = (TextView) convertView.findViewById(R.id.orderId);
            address = (TextView) convertView.findViewById(R.id.address);
            time = (TextView) convertView.findViewById(R.id.timeNumber);
            date = (TextView) convertView.findViewById(R.id.date);
            orderStatus = (TextView) convertView.findViewById(R.id.order_status);

            // Only a null check here: an empty or "undefined" id is shown as is, with single
            // quotes removed.
            if (arrayListForProgress.get(position).getOrder_id() != null) {

                orderId.setText(arrayListForProgress.get(position).getOrder_id().replace("'", ""));

            }

            if (arrayListForProgress.get(position).getDeliveryAddress() != null && arrayListForProgress.get(position).getDeliveryArea() != null) {

                // There is no trim, so an address of only spaces counts as present and the area is
                // shown.
                if (arrayListForProgress.get(position).getDeliveryAddress().length() != 0
                        && !arrayListForProgress.get(position).getDeliveryAddress().equalsIgnoreCase("undefined")) {

                    String complete_address = arrayListForProgress.get(position).getDeliveryArea();

                    address.setText(complete_address);
                } else {

                    address.setText("Delivery address missing!");
                }

            }

            // Without a picked time the time and date views are cleared.
            if(arrayListForProgress.get(position).getPickedTime() != null) {

                String pickedTime = arrayListForProgress.get(position).getPickedTime();
                String pickedDate = arrayListForProgress.get(position).getPickedDate();

                // No locale is set, so the AM/PM marker follows the device's default locale.
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                // Parsing happens before any setText, so an unparseable time such as "9.30" throws
                // to the catch, and both time and date keep the text the recycled row had.
                Date _24HourDt = _24HourSDF.parse(pickedTime);
                System.out.println(_12HourSDF.format(_24HourDt));
                // Converts the time to 12-hour form with a marker, e.g. "07:45" becomes "07:45
                // AM".
                time.setText(_12HourSDF.format(_24HourDt));
                date.setText(pickedDate);

            } else {
                // Without a picked time both views are emptied so no recycled text remains.
                time.setText("");
                date.setText("");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Replaces the whole list on the handler's thread; getView reads the old list until the posted
     * runnable runs.
     */
    public void sendDataToAdapter(final ArrayList<InQueue> inQueueArrayList) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                arrayListForProgress = inQueueArrayList;
                // Makes the list view call getCount and getView again against the swapped-in list.
                notifyDataSetChanged();
            }
        });

    }


}
