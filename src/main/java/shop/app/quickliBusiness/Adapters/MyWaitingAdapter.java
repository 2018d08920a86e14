/*
 * Adapter for a ListView of waiting delivery orders: getView fills each row from an InQueue item
 * and picks the icon, label and time text from the order status ("Processing" or accepted).
 * Tapping the status label posts a pop-up menu chosen by status and runner acceptance. Its items
 * cancel the order through a Meteor call, dial the runner, or fetch the order's packages and open
 * the package editor. Tapping the order id opens WaitingDeliveriesActivity. getView copies the
 * store id and secret key from the default shared preferences into fields that the cancel and edit
 * calls read later. The backing list can be replaced through sendDataToAdapter, and it shrinks in
 * place when a cancel succeeds.
 */
package shop.app.quickliBusiness.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Activities.EditPackageBeforePickActivity;
import shop.app.quickliBusiness.Activities.WaitingDeliveriesActivity;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class MyWaitingAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Row views are reassigned on every getView call, so these fields hold the views of the row
     * drawn last and are only meaningful inside getView.
     */
    TextView heading;
    TextView address;
    TextView orderTime;
    TextView orderStatus;
    /**
     * The caller's list is kept by reference, not copied, so removing a cancelled order here also
     * removes it from the caller's list.
     */
    ArrayList<InQueue> arrayList;
    Context ctxt;
    int listviewId;
    /**
     * Filled in getView from preferences, with "" when a key is absent, and sent as credentials by
     * cancelOrder and callEditPackageMethod.
     */
    String storeId,secretKey;
    ImageView mainImage,imgMultiple;
    SharedPreferences shared;
    /**
     * Rebuilt on each edit request, and the delayed connection check reads this field when it
     * runs, so it sends whichever request was built last.
     */
    JSONObject jsonObjectForPackageDetails;
    /**
     * Counts delayed connection checks in callEditPackageMethod; it is reset to zero once the
     * socket is connected or the limit is passed, so each edit request gets the full count.
     */
    private int orderDetailsAttempt = 0, MAX_RECONNECT_ATTEMPTS = 3;



    /**
     * A null list is allowed here; getCount then reports zero rows.
     */
    public MyWaitingAdapter(Context ctx, ArrayList<InQueue> arr, int listViewId) {
        ctxt = ctx;
        listviewId=listViewId;
        arrayList = arr;

    }

    @Override
    public int getCount() {
        if(arrayList!=null) {
            return arrayList.size();
        }
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when rows are removed or the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_waiting, null);
        }
        // Preferences are re-read for every row, which keeps storeId and secretKey current for the
        // menu actions.
        shared= PreferenceManager.getDefaultSharedPreferences(ctxt);
        storeId = shared.getString("store_id", "");
        secretKey = shared.getString("SecretKey", "");

        orderTime = (TextView) convertView.findViewById(R.id.orderTime);
        heading = (TextView) convertView.findViewById(R.id.heading);
        address = (TextView) convertView.findViewById(R.id.address);
        orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
        mainImage= (ImageView) convertView.findViewById(R.id.mainImage);
        TextView orderId = (TextView) convertView.findViewById(R.id.orderId);
        imgMultiple = (ImageView) convertView.findViewById(R.id.imgMultiple);
        // The status label opens this row's pop-up menu (onClick reads the row from the tag); the
        // order id opens the order's details.
        orderStatus.setTag(position);
        orderStatus.setOnClickListener(this);
        // A final copy of the position is needed for the anonymous listener, and the listener is
        // replaced on every bind, so a reused view always opens the row it currently shows.
        final int row = position;
        orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderDetails(row);
            }
        });

        // Only an isMultiple value equal to "true" (in any case) shows the badge; null or any
        // other value hides it.
        if(arrayList.get(position).getIsMultiple()!=null && arrayList.get(position).getIsMultiple().equalsIgnoreCase("true")){
            imgMultiple.setVisibility(View.VISIBLE);
        }
        else {
            imgMultiple.setVisibility(View.GONE);
        }

        // In the "Processing" branch, nothing is filled unless the order id is non-null.
        if (arrayList.get(position).getOrder_status()!=null && arrayList.get(position).getOrder_status().equalsIgnoreCase("Processing")) {
            if (arrayList.get(position).getOrder_id() != null) {
                mainImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.hourglass));
                // Apostrophes are stripped from the displayed order id.
                orderId.setText(arrayList.get(position).getOrder_id().replace("'",""));
                address.setText(arrayList.get(position).getDeliveryArea());


                    orderStatus.setText("Placed");
                    orderStatus.setBackgroundResource(R.drawable.drawable_orange);

               try{
                if(arrayList.get(position).getTime()!=null) {
                    try {
                        String orderTimeFromDb = arrayList.get(position).getTime();
                        // The stored time is 24-hour "HH:mm" and is shown as 12-hour with a
                        // marker; for example, "14:05" parses and formats as "02:05 PM" in an
                        // English locale, giving "Placed at <date>, 02:05 PM".
                        final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                        final SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                        Date date = sdf1.parse(orderTimeFromDb);
                        System.out.println(sdf2.format(date));

                        String orderDay = arrayList.get(position).getDate();
                        orderTime.setText("Placed at "+orderDay + ", " + (sdf2.format(date)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            }
        }
        else if(arrayList.get(position).getOrder_status()!=null && (arrayList.get(position).getOrder_status().equalsIgnoreCase("Order Accepted") ||arrayList.get(position).getOrder_status().equalsIgnoreCase("Accepted"))){

            try {
                if (arrayList.get(position).getOrder_id() != null) {
                    // A null, "undefined" or empty runner name shows the id alone.
                    if(arrayList.get(position).getDbName() == null || arrayList.get(position).getDbName().equals("undefined") || arrayList.get(position).getDbName().equals("")) {
                        orderId.setText(arrayList.get(position).getOrder_id().replace("'", ""));
                    }
                    else
                        orderId.setText(arrayList.get(position).getOrder_id().replace("'","")+"(" + arrayList.get(position).getDbName()+")");
                }

                orderStatus.setText("On way to Store");
                orderStatus.setBackgroundResource(R.drawable.confirm_button_new);
                mainImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.to_store));
                // A null or "undefined" accepted time has no time to show yet.
                if (arrayList.get(position).getAcceptedTime() == null || arrayList.get(position).getAcceptedTime().equals("undefined")) {
                    orderTime.setText("Runner will reach shortly");
                } else {
                    if (arrayList.get(position).getAcceptedTime() != null) {
                        try {
                            String orderTimeFromDb = arrayList.get(position).getAcceptedTime();
                            String orderDay = arrayList.get(position).getAcceptedDate();

                            final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                            final SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                            // The same 24-to-12-hour conversion is applied to the accepted time,
                            // paired with the accepted date.
                            Date date = sdf1.parse(orderTimeFromDb);
                            orderTime.setText("Assigned at "+orderDay+ ", " + (sdf2.format(date)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return convertView;
    }

    /**
     * The list reference is replaced and the rows are redrawn; passing null leaves zero rows
     * through getCount.
     */
    public void sendDataToAdapter(
            ArrayList<InQueue> myWaitingArrayList) {
        arrayList=myWaitingArrayList;
        try {
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens WaitingDeliveriesActivity with the single-order extras it reads.
     */
    private void showOrderDetails(int position) {
        // The "orderId" extra carries the unique id, not the displayed order id. The order time is
        // sent under both "time" and "processingTime", and the order date under "deliveredDate".
        InQueue inQueue = arrayList.get(position);
        Intent intent = new Intent(ctxt, WaitingDeliveriesActivity.class);
        intent.putExtra("isMultiple", "no");
        intent.putExtra("orderId", inQueue.getUniqueId());
        intent.putExtra("random_pickup", inQueue.getRandom_pickup());
        intent.putExtra("random_pickup_address", inQueue.getPick_address());
        intent.putExtra("address", inQueue.getDeliveryAddress());
        intent.putExtra("area", inQueue.getDeliveryArea());
        intent.putExtra("cash", inQueue.getCash());
        intent.putExtra("time", inQueue.getTime());
        intent.putExtra("number", inQueue.getNumber());
        intent.putExtra("distance", inQueue.getDistance());
        intent.putExtra("weight", inQueue.getWeight());
        intent.putExtra("numberDeliveryBoy", inQueue.getDelivery_boy_number());
        intent.putExtra("deliveryRate", inQueue.getDelivery_amount());
        intent.putExtra("acceptedDate", inQueue.getAcceptedDate());
        intent.putExtra("acceptedTime", inQueue.getAcceptedTime());
        intent.putExtra("processingTime", inQueue.getTime());
        intent.putExtra("deliveredDate", inQueue.getDate());
        intent.putExtra("storeChangeAmount", inQueue.getStoreChangeAmt());
        intent.putExtra("storeDeliveryCharges", inQueue.getStoreDeliveryChagre());
        ctxt.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        // Posting defers building the menu until the current click has been handled on the view's
        // message queue.
        v.post(new Runnable() {
            public void run() {
                showPopupMenu(v);
            }
        });
    }

    private void showPopupMenu(View v) {
        // The Integer tag set in getView is unboxed to find the row.
        final int row = (int) v.getTag();
        PopupMenu popup = new PopupMenu(ctxt, v);
        try {
            // For an accepted order with dbAccepted "1", the menu is popup_onlycall; for other
            // accepted orders it is popup; for every other status it is popup1. If status or
            // dbAccepted is null, the exception is caught and the menu is still shown with no
            // items.
            if (arrayList.get(row).getOrder_status().equalsIgnoreCase("Order Accepted") || arrayList.get(row).getOrder_status().equalsIgnoreCase("Accepted")) {
                if(arrayList.get(row).getDbAccepted().equalsIgnoreCase("1")){
                    popup.getMenuInflater().inflate(R.menu.popup_onlycall, popup.getMenu());
                }
                else {
                    popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                }
            } else {
                popup.getMenuInflater().inflate(R.menu.popup1, popup.getMenu());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each menu item reads its row again from arrayList at click time, so the row
                // index must still be valid then.
                switch (menuItem.getItemId()) {
                    case R.id.menu_cance:
                        String orderId = arrayList.get(row).getUniqueId();
                        cancelOrder(orderId, row);
                        return true;
                    case R.id.menu_call_db:

                        // A null number does nothing at all; "Undefined" or an empty number shows
                        // a toast instead of opening the dialer.
                        String contactNum = arrayList.get(row).getDelivery_boy_number();

                        if(contactNum!=null) {
                            if (contactNum.equalsIgnoreCase("Undefined") || contactNum.equalsIgnoreCase("")) {
                                Toast.makeText(ctxt, "Number not available", Toast.LENGTH_LONG).show();
                            } else {
                                // ACTION_DIAL only fills in the dialer and does not place the
                                // call. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
                                // a context that may not be an Activity.
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse("tel:" + contactNum.trim()));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctxt.startActivity(i);
                            }
                        }
                        return true;
                    case R.id.editOrder:
                        final String orderIdForEdit = arrayList.get(row).getUniqueId();
                        // Unlike the cancel and call items, this case breaks out to the final
                        // return false.
                        callEditPackageMethod(orderIdForEdit, arrayList.get(row).getDelivery_boy_number());
                        break;

                    default:
                        return false;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Opens a new socket, then checks the connection after 3000 ms. When connected, it calls
     * fetchAllPackagesMethod. When not, it counts a failed check and either retries by calling
     * itself or gives up once the count passes MAX_RECONNECT_ATTEMPTS. Failed checks 1 to 3 retry
     * and the 4th gives up, so there are four checks, about 12 seconds, before the failure toast.
     */
    private void callEditPackageMethod(final String orderIdForEdit, final String deliveryBoyNumber) {

        // Each retry closes this try's dialog and socket before making its own.
        final ProgressDialog progressDialog = new ProgressDialog(ctxt);
        progressDialog.setMessage("Please wait while we fetch your order details");
        if(ctxt!=null) {
            progressDialog.show();
        }
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were set.
        jsonObjectForPackageDetails = new JSONObject();
        try {
            jsonObjectForPackageDetails.put("store_id", storeId);
            jsonObjectForPackageDetails.put("secret_key", secretKey);
            jsonObjectForPackageDetails.put("order_id", orderIdForEdit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Meteor meteorForFetchingPackageDetails = new Meteor(ctxt, UrlOfApi.webSOcketUrl);
        meteorForFetchingPackageDetails.connect();
        // The Handler runs the delayed check on the looper of the thread that created it, which is
        // the thread that handled the menu click.
        final Handler handlerForPackageDetails = new Handler();
        handlerForPackageDetails.postDelayed(new Runnable() {
            public void run() {
                if (meteorForFetchingPackageDetails.isConnected()) {
                    orderDetailsAttempt = 0;
                    meteorForFetchingPackageDetails.call("fetchAllPackagesMethod", new Object[]{jsonObjectForPackageDetails.toString()}, new ResultListener() {

                        @Override
                        public void onSuccess(String s) {
                            // The reply is a JSON string that wraps the array. Removing every
                            // backslash and then the first and last characters turns
                            // "[{\"a\":1}]", quotes included, into [{"a":1}]. Backslashes inside
                            // the data are removed as well.
                            String unescaped = s.replace("\\", "");
                            String result = unescaped.substring(1, unescaped.length() - 1);
                            JSONArray jsonDetailedOrdersArray;
                            try {
                                jsonDetailedOrdersArray = new JSONArray(result);
                                ArrayList<PackageModel> packageModelArrayList = new ArrayList<PackageModel>();
                                for (int i = 0; i < jsonDetailedOrdersArray.length(); i++) {
                                    // The check is case-sensitive: only packages whose status
                                    // contains "Cancelled" are left out of the editor list.
                                    if (!jsonDetailedOrdersArray.getJSONObject(i).getString("status").contains("Cancelled")) {
                                        PackageModel packageModel = new PackageModel();
                                        // getString throws JSONException for any missing key, so a
                                        // single package without one of these fields fails the
                                        // whole fetch with the error toast.
                                        packageModel.setDeliveryId(jsonDetailedOrdersArray.getJSONObject(i).getString("delivery_id"));
                                        packageModel.setCashToCollectLabel(jsonDetailedOrdersArray.getJSONObject(i).getString("cash_to_collect"));
                                        packageModel.setCashToCollect(jsonDetailedOrdersArray.getJSONObject(i).getString("store_billing_amount"));
                                        packageModel.setChangeToGive(jsonDetailedOrdersArray.getJSONObject(i).getString("store_change_amount"));
                                        packageModel.setDestinationAddress(jsonDetailedOrdersArray.getJSONObject(i).getString("destination_address"));
                                        // The destination coordinates are parsed to doubles, while
                                        // the pickup coordinates stay strings.
                                        packageModel.setDestinationLat(Double.valueOf(jsonDetailedOrdersArray.getJSONObject(i).getString("destination_ltd")));
                                        packageModel.setDestinationLong(Double.valueOf(jsonDetailedOrdersArray.getJSONObject(i).getString("destination_lng")));
                                        packageModel.setDestinationGoogleAddress(jsonDetailedOrdersArray.getJSONObject(i).getString("destination_location"));
                                        packageModel.setPhoneNumber(jsonDetailedOrdersArray.getJSONObject(i).getString("destination_phone"));
                                        packageModel.setSequenceNumber(jsonDetailedOrdersArray.getJSONObject(i).getString("package_sequence"));
                                        packageModel.setPickupPhone(jsonDetailedOrdersArray.getJSONObject(i).getString("pickup_phone"));
                                        packageModel.setPickupAddress(jsonDetailedOrdersArray.getJSONObject(i).getString("pickup_address"));
                                        packageModel.setPickupLat(jsonDetailedOrdersArray.getJSONObject(i).getString("pickup_ltd"));
                                        packageModel.setPickupLong(jsonDetailedOrdersArray.getJSONObject(i).getString("pickup_lng"));
                                        packageModel.setIsRandom(jsonDetailedOrdersArray.getJSONObject(i).getString("random_pickup"));
                                        packageModel.setDropCity(jsonDetailedOrdersArray.getJSONObject(i).getString("drop_city"));
                                        packageModel.setPickCity(jsonDetailedOrdersArray.getJSONObject(i).getString("pick_city"));
                                        // The editor reads the accepted and placed times and the
                                        // status of every package; its cancel reads the order id,
                                        // parent id and is_multiple.
                                        packageModel.setAcceptedTime(jsonDetailedOrdersArray.getJSONObject(i).getString("accepted_time"));
                                        // optString tolerates a missing "time" and stores ""
                                        // instead of failing.
                                        packageModel.setPlacedTime(jsonDetailedOrdersArray.getJSONObject(i).optString("time", ""));
                                        packageModel.setOrderStatus(jsonDetailedOrdersArray.getJSONObject(i).getString("status"));
                                        packageModel.setOrderId(jsonDetailedOrdersArray.getJSONObject(i).getString("order_id"));
                                        packageModel.setParentId(jsonDetailedOrdersArray.getJSONObject(i).getString("parent_id"));
                                        packageModel.setIsMultiple(jsonDetailedOrdersArray.getJSONObject(i).getString("is_multiple"));

                                        packageModelArrayList.add(packageModel);
                                    }
                                }

                                Intent intent = new Intent(ctxt, EditPackageBeforePickActivity.class);
                                // The package list goes as a Serializable extra, together with the
                                // runner's number for the editor.
                                intent.putExtra("packageModelArrayList", packageModelArrayList);
                                intent.putExtra("dbNumber", deliveryBoyNumber);
                                ctxt.startActivity(intent);
                            } catch (JSONException e) {
                                showToast("Some error occured. Please try again.");

                                e.printStackTrace();
                            }

                            // Cleanup runs after success whether or not the parse succeeded: the
                            // socket is closed, pending checks are dropped and the dialog is
                            // dismissed.
                            try {
                                meteorForFetchingPackageDetails.disconnect();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // Passing null clears every pending runnable and message on this
                                // handler.
                                handlerForPackageDetails.removeCallbacksAndMessages(null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                progressDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Log.i("EDITResponse", result);
                        }

                        @Override
                        public void onError(String error, String reason, String details) {

                            // On error the socket, the timer and the dialog are cleared.
                            try {
                                meteorForFetchingPackageDetails.disconnect();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                handlerForPackageDetails.removeCallbacksAndMessages(null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                progressDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }else {
                    // The count is a field, so it carries across the recursive retries of one edit
                    // request.
                    ++orderDetailsAttempt;
                    meteorForFetchingPackageDetails.disconnect();
                    if (orderDetailsAttempt > MAX_RECONNECT_ATTEMPTS) {
                        handlerForPackageDetails.removeCallbacksAndMessages(null);
                        try {
                            progressDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The count is reset after giving up so the next edit request starts from
                        // zero.
                        orderDetailsAttempt=0;
                        showToast("Failed to make a connection, please check your internet and try again!");
                    } else {
                        // Each retry shows its own dialog, so this one is dismissed before the
                        // recursive call.
                        progressDialog.dismiss();
                        callEditPackageMethod(orderIdForEdit, deliveryBoyNumber);
                    }
                }
            }
        }, 3000);
    }

    private void showToast(String connectionFailed) {
        Toast t=Toast.makeText(ctxt,connectionFailed,Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Sends cancelB2BOrder with positional arguments store id, secret key and order id right after
     * connect, with no delayed connection check like the edit path has. The item argument is not
     * read; the row is found by order id instead.
     */
    public void cancelOrder(final String orderId, final int item) {
        final ProgressDialog progressDialog = new ProgressDialog(ctxt);
        progressDialog.setMessage("Cancelling your order");
        if(ctxt!=null) {
            progressDialog.show();
        }
        // Each cancel's replies close its own socket, even when another cancel has started since.
        final Meteor mMeteor = new Meteor(ctxt, UrlOfApi.webSOcketUrl);
        mMeteor.connect();
        mMeteor.call("cancelB2BOrder", new Object[]{storeId,secretKey,orderId}, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                mMeteor.disconnect();
                String result;
                // hitStatus starts as "", so a reply that fails to parse matches neither the
                // success branch nor the fail branch.
                String hitStatus = "";
                String message = "";
                JSONObject jsonObject;
                try {
                    result = s.replace("\\", "");
                    // The reply is unwrapped the same way as in the edit fetch, by removing
                    // backslashes and the outer quote characters.
                    String finalResult = result.substring(1, result.length() - 1);
                    jsonObject = new JSONObject(finalResult);
                    hitStatus = jsonObject.getString("status");
                    // On a JSON error the catch closes the dialog and tells the user.
                    if (progressDialog != null && ctxt != null) {
                        progressDialog.dismiss();
                    }
                    // "Message" is optional; without it, message stays "" and no fail toast
                    // matches.
                    if (jsonObject.has("Message")) {
                        message = jsonObject.getString("Message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ctxt, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
                }
                // On success, the first row whose unique id matches orderId (ignoring case) is
                // removed. Matching by id keeps the right row even if the list changed after the
                // menu opened.
                if (hitStatus.equalsIgnoreCase("Success")) {
                    Toast.makeText(ctxt, "Your order has been cancelled.", Toast.LENGTH_LONG).show();

                    if (arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {

                            if (arrayList.get(i).getUniqueId().equalsIgnoreCase(orderId)) {
                                arrayList.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (hitStatus.equalsIgnoreCase("fail")) {
                    try {
                        if(message.equalsIgnoreCase("Unauthorised request")){
                            Toast.makeText(ctxt, "Unauthorized Request,Someone already seems to have login from this account with a different device!",Toast.LENGTH_LONG).show();
                        }
                        else if(message.equalsIgnoreCase("Sorry, order already processed.")) {
                            Toast.makeText(ctxt, message, Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                // Any call error closes the socket and the dialog and shows a generic toast.
                mMeteor.disconnect();
                if (progressDialog != null && ctxt != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ctxt, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
