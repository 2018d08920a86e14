/*
 * Shows a list of Recharge records as rows, each with an amount rounded to one decimal, a
 * formatted date and time, and a payment mode label. getView reuses the row view it is given and
 * looks up the row's text views into fields. It fills each from the record at that position,
 * falling back to "Error!" or empty text when a value is missing or fails to parse. The static
 * round helper does the one-decimal rounding by scaling to a long.
 */
package shop.app.quickliBusiness.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import shop.app.quickliBusiness.Data.Recharge;
import shop.app.quickliBusiness.R;

public class PaymentAdapter extends BaseAdapter {

    Context ctxt;
    ArrayList<Recharge> arrayList;
    /**
     * Reassigned on every getView call to the views of the row being filled, so they refer to the
     * last row built.
     */
    TextView rechargeAmount, mode, timeStamp, txnRefNum;

    public PaymentAdapter(Context ctx, ArrayList<Recharge> arr)
    {
        super();
        ctxt = ctx;
        arrayList = arr;

    }
    /**
     * Rounds half up to the given number of decimal places by scaling. For example, round(12.34,
     * 1) scales to 123.4, rounds to 123 and returns 12.3. A negative places value throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null for every position, so callers cannot fetch the Recharge through this
        // method.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when there is one. Every field is set below on each call, so no
        // value from an earlier row stays visible.
        View rowView=convertView;

        if(rowView==null){
            LayoutInflater li = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = li.inflate(R.layout.payment_list, null);
        }

         rechargeAmount = (TextView)rowView.findViewById(R.id.rechargedAmount);
        mode = (TextView)rowView.findViewById(R.id.mode);
        timeStamp = (TextView)rowView.findViewById(R.id.timeStamp);

        if(arrayList.get(position).getAmount() != null) {
            // An amount that is not numeric shows "Error!", as a missing one does.
            try {
                Double amount = Double.parseDouble(arrayList.get(position).getAmount());
                // For example, "250.75" parses to 250.75, scales to 2507.5, rounds to 2508 and
                // shows "₹250.8".
                amount = round(amount, 1);

                rechargeAmount.setText("₹" + amount);
            } catch (NumberFormatException e) {
                rechargeAmount.setText("Error!");
            }
        }
        else{
            rechargeAmount.setText("Error!");
        }
        if(arrayList.get(position).getTransactionAt() != null) {
            String tStamp = arrayList.get(position).getTransactionAt();
            String date = "", time = "", amPm = "";

            try {

                // Uses the deprecated Date(String) parser. Any failure leaves date, time and amPm
                // empty, and the row shows " @ ".
                Date dateNew = new Date(tStamp);
                // Date as two-digit day, month and year. The time format below gives a 12-hour
                // clock with a marker.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");

                date = df.format(dateNew);
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
                time = timeformat.format(dateNew);
                amPm = "";

                // Lower-cased so the marker can be matched as "am" or "pm" whatever case the
                // locale uses.
                time = time.toLowerCase();

                // move the am/pm marker out of the time and upper-case it
                if (time.contains("pm")) {
                    // Removing the marker keeps the space before it. For example, "02:30 pm"
                    // becomes "02:30 ", so the appended "PM" follows after a space.
                    time = time.replace("pm", "");
                    amPm = "PM";
                } else if (time.contains("am")) {
                    time = time.replace("am", "");
                    amPm = "AM";
                }

                Log.d("secret", "Inside adapter paymetn :" + date + " @ " + time + amPm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example output: "05/03/21 @ 02:30 PM". A null timestamp clears the text.
            timeStamp.setText(date + " @ " + time + amPm);

        }else{
            Log.d("secret","first");
            timeStamp.setText("");
        }

        if(arrayList.get(position).getTransactionMode() != null) {
            // "Citrus Gateway" is shown as "Online Payment", and other modes appear as stored. A
            // null mode clears the text.
            if (arrayList.get(position).getTransactionMode().equalsIgnoreCase("Citrus Gateway")) {
                mode.setText("Online Payment");
            } else {
                mode.setText(arrayList.get(position).getTransactionMode());

            }
        } else {
            mode.setText("");
        }
return rowView;
    }
}
