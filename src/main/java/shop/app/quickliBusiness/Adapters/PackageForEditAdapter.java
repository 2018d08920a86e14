/*
 * Binds a list of delivery packages to editable rows on the hosting EditPackageBeforePickActivity,
 * hiding cancelled packages and numbering the rest. getCount rebuilds activePackageIndices, which
 * getView reads to number rows. getView also loads sharedPreferences, which cancelOrder later
 * reads for credentials. Each row's menu button opens one of three popups, chosen by the package's
 * accepted time. Each popup records the row in the shared position field, then launches
 * DeliveryDetailsActivity for a result, deletes locally, starts a phone call, or cancels through a
 * Meteor call. A successful cancel removes the package and its children from the shared list and
 * redraws the rows.
 */
package shop.app.quickliBusiness.Adapters;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Activities.DeliveryDetailsActivity;
import shop.app.quickliBusiness.Activities.EditPackageBeforePickActivity;
import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class PackageForEditAdapter extends BaseAdapter {

    /**
     * Must be an EditPackageBeforePickActivity, because the menus and dialogs cast it to that type
     * to start activities, request permissions, inflate dialogs and finish.
     */
    Context context;
    /**
     * Holds the list object passed to the constructor. Deletes and cancels remove entries from
     * this same object, so whoever holds the reference sees the removals.
     */
    ArrayList<PackageModel> packageModelArrayList;

    /**
     * Assigned in getView and read by cancelOrder. A cancel is reached from a row's menu, so at
     * least one row has been built and this has a value by then.
     */
    SharedPreferences sharedPreferences;
    /**
     * Index of the row whose menu opened most recently, written by each popup method. The edit
     * branches read it when the item is clicked, not when the menu was built.
     */
    int position;

    /**
     * Request code given to startActivityForResult whenever a package is opened for editing.
     */
    private static final int EDIT_PACKAGE = 1000;
    /**
     * Indices into packageModelArrayList of the packages whose status does not contain
     * "Cancelled", in list order. getCount fills it and getView reads it.
     */
    ArrayList<Integer> activePackageIndices;

    /**
     * Refers to the most recently built dialog. Each dialog's buttons dismiss whatever this field
     * refers to at the moment they are clicked.
     */
    private AlertDialog alertDialog;
    public PackageForEditAdapter(Context context, ArrayList<PackageModel> packageModelArrayList) {
        this.context = context;
        this.packageModelArrayList = packageModelArrayList;
        activePackageIndices = new ArrayList<>();
    }

    @Override
    public int getCount() {

        // Rebuilds the indices of the non-cancelled packages on each call, so the numbers follow
        // removals.
        activePackageIndices.clear();
        for(int count=0;count<packageModelArrayList.size();count++){
            if(!packageModelArrayList.get(count).getOrderStatus().contains("Cancelled")){
                activePackageIndices.add(count);
            }
        }
        // Counts cancelled packages too. getView still builds a row for each of them with its main
        // layout hidden, so list positions stay equal to indices in packageModelArrayList.
        return packageModelArrayList != null ? packageModelArrayList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the package model at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Loaded on every row build, so cancelOrder can later read store_id and SecretKey from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        View parentView = null;
        if (null == parentView) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // parentView is null just above, so a new row is inflated on every call and the view
            // argument is never reused. No listener or visibility from an earlier row carries
            // over.
            parentView = li.inflate(R.layout.layout_package_adapter_edit, null);
        }

        TextView phoneNumber = (TextView) parentView.findViewById(R.id.phone_number);
        TextView cashToCollect = (TextView) parentView.findViewById(R.id.cash_to_collect);
        TextView changeToGive = (TextView) parentView.findViewById(R.id.change_to_collect);
        TextView destinationAddress = (TextView) parentView.findViewById(R.id.destination_address);
        TextView packageCount = (TextView) parentView.findViewById(R.id.packageNumber);
        ImageView imgVMenu = (ImageView) parentView.findViewById(R.id.imgVMenu);
        TextView txtPlacedTime = (TextView)parentView.findViewById(R.id.publishedTime);
        TextView txtAcceptedTime = (TextView)parentView.findViewById(R.id.acceptedTime);
        RelativeLayout layoutPackageTimeline = (RelativeLayout)parentView.findViewById(R.id.layoutPackageTimeline);
        ImageView img_status = (ImageView)parentView.findViewById(R.id.img_status);
        TextView cashToCollectLabel = (TextView)parentView.findViewById(R.id.cash_to_collect_label);
        TextView changeLabel = (TextView)parentView.findViewById(R.id.change_label);
        RelativeLayout layoutMainListview = (RelativeLayout)parentView.findViewById(R.id.mainLayoutListview);
        RelativeLayout packageLabel = (RelativeLayout)parentView.findViewById(R.id.packageLabel);
        LinearLayout layoutOverall = (LinearLayout)parentView.findViewById(R.id.layoutOverall);
        LinearLayout layoutCashChange = (LinearLayout)parentView.findViewById(R.id.layoutCashChange);
        RelativeLayout packageInfo = (RelativeLayout)parentView.findViewById(R.id.package_info);
        View divider = parentView.findViewById(R.id.divider);

        if(!packageModelArrayList.get(position).getOrderStatus().contains("Cancelled")) {

            imgVMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The accepted time picks the menu. "random" gets edit and local delete, an
                    // empty value gets edit, cancel and call, and any other value gets edit and
                    // call.
                    if (packageModelArrayList.get(position).getAcceptedTime().equalsIgnoreCase("random")) {
                        popUpMenuForEditDelete(v, position);
                    } else if (packageModelArrayList.get(position).getAcceptedTime().equalsIgnoreCase("")) {
                        popUpMenuForEditCancelCall(v, position);
                    } else {
                        popUpMenuForEditCall(v, position);
                    }
                }
            });
            destinationAddress.setText(packageModelArrayList.get(position).getDestinationAddress() + "\n" + packageModelArrayList.get(position).getDestinationGoogleAddress());
            // Prefixes the stored number with the +91 country code for display.
            phoneNumber.setText("+91-" + packageModelArrayList.get(position).getPhoneNumber());
            cashToCollect.setText("₹" + packageModelArrayList.get(position).getCashToCollect());
            changeToGive.setText("₹" + packageModelArrayList.get(position).getChangeToGive());
            try {
                // Number among non-cancelled packages. For example, with activePackageIndices [0, 2],
                // position 2 shows "package #2 details".
                if(activePackageIndices.indexOf(position) != -1) {
                    packageCount.setText("package #" + (activePackageIndices.indexOf(position) + 1) + " details");
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // Turns a 24-hour placed time into 12-hour text. For example, "14:05" parses and
            // formats as "02:05 PM", with the marker taken from the default locale. A value that
            // does not parse leaves the text view as inflated.
            if(!packageModelArrayList.get(position).getPlacedTime().equalsIgnoreCase("")){
                try{
                    final SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                    final SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                    final Date _24HourDt = _24HourSDF.parse(packageModelArrayList.get(position).getPlacedTime());
                    txtPlacedTime.setText(_12HourSDF.format(_24HourDt));
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
            }

            // Does the same conversion for the accepted time, and a successful parse also switches
            // the status icon to the accepted drawable. The "random" value has no digits, so it
            // fails to parse and keeps both the default text and the default icon.
            if(!packageModelArrayList.get(position).getAcceptedTime().equalsIgnoreCase("")){
                try{
                    final SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                    final SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                    final Date _24HourDt = _24HourSDF.parse(packageModelArrayList.get(position).getAcceptedTime());
                    txtAcceptedTime.setText(_12HourSDF.format(_24HourDt));
                    img_status.setImageDrawable(context.getResources().getDrawable(R.drawable.timeline_accepted));
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
            }

            // Rows flagged as being edited hide their timeline of placed and accepted times.
            if(packageModelArrayList.get(position).isPackageGettingEdited()){
                layoutPackageTimeline.setVisibility(View.GONE);
            }else{
                layoutPackageTimeline.setVisibility(View.VISIBLE);
            }

        }
        else{
            // Only this inner layout collapses. The row view is still returned, so the adapter's
            // count and positions are unaffected.
            layoutMainListview.setVisibility(View.GONE);
        }

        return parentView;
    }

    private void popUpMenuForEditDelete(View v, int position) {
        // Kept in the field because the listener below runs later and reads the row index from
        // there.
        this.position = position;
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_package_edit_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        Intent intent = new Intent(context, DeliveryDetailsActivity.class);
                        // The row index travels in an extra named "resultCode". The request code
                        // is EDIT_PACKAGE.
                        intent.putExtra("resultCode", PackageForEditAdapter.this.position);
                        intent.putExtra("packageModel", packageModelArrayList.get(PackageForEditAdapter.this.position));
                        ((EditPackageBeforePickActivity) context).startActivityForResult(intent, EDIT_PACKAGE);
                        return false;
                    case R.id.delete:
                        // With more than one package, delete removes this one and redraws. With
                        // exactly one, a confirm dialog appears instead, and its OK closes the
                        // activity rather than emptying the list.
                        if(PackageForEditAdapter.this.packageModelArrayList.size() > 1) {
                            PackageForEditAdapter.this.packageModelArrayList.remove(PackageForEditAdapter.this.position);
                            PackageForEditAdapter.this.notifyDataSetChanged();
                        }else if(PackageForEditAdapter.this.packageModelArrayList.size() == 1){
                            showAlertDialog();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();//showing popup menu
    }

    private void popUpMenuForEditCall(View v, int position) {
        this.position = position;
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_package_edit_after_placed_accepted, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        Intent intent = new Intent(context, DeliveryDetailsActivity.class);
                        intent.putExtra("resultCode", PackageForEditAdapter.this.position);
                        intent.putExtra("packageModel", packageModelArrayList.get(PackageForEditAdapter.this.position));
                        // Unlike the edit in the delete menu, this edit also passes the package's
                        // delivery id.
                        intent.putExtra("deliveryId", packageModelArrayList.get(PackageForEditAdapter.this.position).getDeliveryId());
                        ((EditPackageBeforePickActivity) context).startActivityForResult(intent, EDIT_PACKAGE);
                        break;
                    case R.id.call_customer:
                        // Dials using the method parameter rather than the field, so it uses the
                        // number of the row this menu was built for.
                        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + packageModelArrayList.get(position).getPhoneNumber()));
                        // If CALL_PHONE has not been granted, the permission is requested with
                        // request code 9000 and this click places no call.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((EditPackageBeforePickActivity) context, new String[]{Manifest.permission.CALL_PHONE}, 9000);
                        }else {
                            context.startActivity(intentCall);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();//showing popup menu
    }

    private void popUpMenuForEditCancelCall(View v, int position) {
        this.position = position;
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_package_edit_after_placed, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        Intent intent = new Intent(context, DeliveryDetailsActivity.class);
                        intent.putExtra("resultCode", PackageForEditAdapter.this.position);
                        intent.putExtra("packageModel", packageModelArrayList.get(PackageForEditAdapter.this.position));
                        intent.putExtra("deliveryId", packageModelArrayList.get(PackageForEditAdapter.this.position).getDeliveryId());
                        ((EditPackageBeforePickActivity) context).startActivityForResult(intent, EDIT_PACKAGE);
                        break;
                    case R.id.cancel_order:
                        // For a multiple order, only the parent (empty parentId) can cancel. The
                        // dialog warns that all packages go with it, and its OK cancels. Selecting
                        // cancel on a child package does nothing.
                        if(packageModelArrayList.get(position).getIsMultiple().equalsIgnoreCase("true")){
                            if(packageModelArrayList.get(position).getParentId().equalsIgnoreCase("")) {
                                showAlertForParentId(packageModelArrayList.get(position).getOrderId(), position);
                            }
                        }else{
                            // A package that is not part of a multiple order is cancelled at once,
                            // with no confirmation dialog.
                            cancelOrder(packageModelArrayList.get(position).getOrderId(), position);
                        }
                        break;
                    case R.id.call_customer:
                        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + packageModelArrayList.get(position).getPhoneNumber()));
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((EditPackageBeforePickActivity) context, new String[]{Manifest.permission.CALL_PHONE}, 9000);
                        }else {
                            context.startActivity(intentCall);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();//showing popup menu
    }

    /**
     * Builds the confirm dialog for cancelling the parent of a multiple order. OK dismisses it and
     * then calls cancelOrder with the same order id and row, while Cancel only dismisses. Any
     * exception while building the dialog is printed and swallowed.
     */
    private void showAlertForParentId(final String orderId, final int position) {
        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // The context is the EditPackageBeforePickActivity that hosts this adapter.
            LayoutInflater inflater = ((EditPackageBeforePickActivity) context).getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
            dialogBuilder.setView(dialogView);
            // Stored in the field so the two button listeners can dismiss it.
            alertDialog = dialogBuilder.create();
            alertDialog.show();

            TextView textView = (TextView)dialogView.findViewById(R.id.txtVDialogText);
            textView.setText("Deleting this package will delete all the packages. Do you want to continue?");
            Button btnOk = (Button)dialogView.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    cancelOrder(orderId,position);
                }
            });

            Button btnCancel = (Button)dialogView.findViewById(R.id.dialogBtnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the confirm dialog for deleting the only package left. OK finishes the hosting
     * activity without touching the list, and Cancel only dismisses.
     */
    private void showAlertDialog(){
        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = ((EditPackageBeforePickActivity) context).getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();

            TextView textView = (TextView)dialogView.findViewById(R.id.txtVDialogText);
            textView.setText("This is your last package. Do you want to delete?");
            Button btnOk = (Button)dialogView.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    ((EditPackageBeforePickActivity)context).finish();
                }
            });

            Button btnCancel = (Button)dialogView.findViewById(R.id.dialogBtnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a cancel for orderId over a fresh Meteor connection while a progress dialog shows. On
     * success it removes the row at index item and any packages whose parentId equals orderId. On
     * failure or error it only shows a message.
     */
    public void cancelOrder(final String orderId, final int item) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cancelling your order");
        // The dialog is shown only when a context exists. Both callbacks check context again
        // before dismissing it.
        if (context != null) {
            progressDialog.show();
        }

        // A separate connection is opened for each cancel. Both callbacks disconnect it, even when
        // another cancel has started since.
        final Meteor meteorForCancel = new Meteor(context, UrlOfApi.webSOcketUrl);
        meteorForCancel.connect();
        // The store id and secret key come from the default preferences, and a missing key is sent
        // as an empty string.
        meteorForCancel.call("cancelB2BOrder", new Object[]{sharedPreferences.getString("store_id", ""), sharedPreferences.getString("SecretKey", ""), orderId}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                String status = "";
                String message = "";
                meteorForCancel.disconnect();
                try {
                    // The result arrives as a quoted, escaped JSON string. For example,
                    // "{\"status\":\"Success\"}" wrapped in quotes loses its backslashes here.
                    // Every backslash is removed, including any inside values.
                    result = result.replace("\\", "");

                    // Drops the first and last characters, the outer quotes, which leaves
                    // {"status":"Success"} for the parser. A missing "status" key throws
                    // JSONException.
                    JSONObject response = new JSONObject(result.substring(1, result.length() - 1));
                    status = response.getString("status");
                    // A parse failure is handled by the catch, which closes the dialog too.
                    if (progressDialog != null && context != null) {
                        progressDialog.dismiss();
                    }

                    // "Message" is optional. Without it, message stays empty and a "fail" status
                    // shows no text.
                    if (response.has("Message")) {
                        message = response.getString("Message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(context, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
                }

                // If parsing failed, status stays "" and neither branch runs.
                if (status.equalsIgnoreCase("Success")) {
                    Toast.makeText(context, "Your order has been cancelled.", Toast.LENGTH_LONG).show();
                    // Removes the cancelled row, then its children. For example, [P, C1, C2] with
                    // C1 and C2 having parentId equal to P's order id and item 0 ends up as an
                    // empty list.
                    packageModelArrayList.remove(item);
                    if(packageModelArrayList.size() > 0){
                        for(int count=0;count<packageModelArrayList.size();count++){
                            if(packageModelArrayList.get(count).getParentId().equalsIgnoreCase(orderId)){
                                packageModelArrayList.remove(count);
                                // Stepping back keeps the index on the element that shifted into
                                // the removed slot. Without it, adjacent children such as C1 and
                                // C2 would leave one behind.
                                count--;
                            }
                        }
                    }
                    notifyDataSetChanged();
                    // Once no packages remain, opens MainActivityDummy.
                    if (packageModelArrayList.size() == 0) {
                        Intent intent = new Intent(context, MainActivityDummy.class);
                        context.startActivity(intent);
                    }

                } else if (status.equalsIgnoreCase("fail")) {
                    try {
                        if (message.equalsIgnoreCase("Unauthorised request")) {
                            Toast.makeText(context, "Unauthorized Request,Someone already seems to have login from this account with a different device!", Toast.LENGTH_LONG).show();
                        } else if (message.equalsIgnoreCase("Sorry, order already processed.")) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                // A server error disconnects this call's connection, closes the progress dialog
                // and leaves the list untouched.
                meteorForCancel.disconnect();
                if (progressDialog != null && context != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

}
