/*
 * Lists the waiting orders the parent tab hands over and opens a tapped order for editing.
 * sendData swaps in each new list and, when it is longer than the last one, posts
 * WaitingFragmentScrollRunnable to the ListView. callEditPackageMethod opens its own Meteor
 * connection, calls fetchAllPackagesMethod with the store credentials, turns the active packages
 * into PackageModel objects and starts one of two editing screens with them.
 */
package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import im.delight.android.ddp.ResultListener;
import shop.app.quickliBusiness.Activities.EditPackageBeforePickActivity;
import shop.app.quickliBusiness.Activities.ShowMultipleOrderDetailsForEditActivity;
import shop.app.quickliBusiness.Adapters.MyWaitingAdapter;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * Orders placed or accepted and not yet picked up. A row opens the order for editing; the list
 * goes back to the top when a new order arrives.
 */
public class WaitingFragment extends Fragment {

    /**
     * The last list received; its size is the baseline for detecting a new order in sendData.
     */
    ArrayList<InQueue> arrayList = new ArrayList<InQueue>();
    /**
     * Kept so sendData can post the scroll runnable to the visible list.
     */
    ListView listView;
    MyWaitingAdapter myWaitingAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is also the returned view.
        listView = (ListView) inflater.inflate(R.layout.fragment_orders_list, container, false);
        myWaitingAdapter = new MyWaitingAdapter(getActivity(), arrayList, R.id.ordersList);
        listView.setAdapter(myWaitingAdapter);
        listView.setOnItemClickListener(new WaitingFragmentItemClickListener(this));
        return listView;
    }

    void sendData(ArrayList<InQueue> inQueueArrayList) {
        // A new order means the list grew: 3 waiting orders becoming 4 triggers a scroll, while
        // one order replaced by another at the same count does not. Before the view exists only
        // the list is stored, with no scroll.
        boolean newOrder = inQueueArrayList.size() > arrayList.size();
        arrayList = inQueueArrayList;
        if (myWaitingAdapter != null) {
            myWaitingAdapter.sendDataToAdapter(inQueueArrayList);
            if (newOrder) {
                listView.post(new WaitingFragmentScrollRunnable(this));
            }
        }
    }

    /**
     * Fetches the order's packages: several open the list of packages, one opens the editor; both
     * carry the runner's number for the editor's call button.
     */
    void callEditPackageMethod(String uniqueId, final String deliveryBoyNumber) {
        // Shown until either result callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while we fetch your order details");
        progressDialog.show();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
        JSONObject jsonObjectForPackageDetails = new JSONObject();
        try {
            // Store credentials come from shared preferences with empty defaults.
            jsonObjectForPackageDetails.put("store_id", shared.getString("store_id", ""));
            jsonObjectForPackageDetails.put("secret_key", shared.getString("SecretKey", ""));
            // The order_id key carries the uniqueId argument, not the order's order_id field.
            jsonObjectForPackageDetails.put("order_id", uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The call is queued until the connection is up.
        final Meteor meteorForFetchingPackageDetails = new Meteor(getActivity(), UrlOfApi.webSOcketUrl);
        meteorForFetchingPackageDetails.connect();
        // A separate connection serves this single call and is disconnected in both onSuccess and
        // onError, so each tap opens and closes its own.
        meteorForFetchingPackageDetails.call("fetchAllPackagesMethod", new Object[]{jsonObjectForPackageDetails.toString()}, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                meteorForFetchingPackageDetails.disconnect();
                progressDialog.dismiss();
                // A JSON string holding the array: backslashes and the outer quotes are dropped.
                String result = s.replace("\\", "");
                result = result.substring(1, result.length() - 1);
                try {
                    JSONArray packages = new JSONArray(result);
                    ArrayList<PackageModel> packageModelArrayList = new ArrayList<PackageModel>();
                    for (int i = 0; i < packages.length(); i++) {
                        // Packages whose status contains Cancelled are left out; a package without
                        // a status throws and ends in the error toast.
                        if (!packages.getJSONObject(i).getString("status").contains("Cancelled")) {
                            packageModelArrayList.add(toPackageModel(packages.getJSONObject(i)));
                        }
                    }
                    Intent intent;
                    // More than one active package opens the package list marked for editing; one,
                    // or none after cancellations, opens EditPackageBeforePickActivity directly.
                    if (packageModelArrayList.size() > 1) {
                        intent = new Intent(getActivity(), ShowMultipleOrderDetailsForEditActivity.class);
                        intent.putExtra("calledForEdit", "yes");
                    } else {
                        intent = new Intent(getActivity(), EditPackageBeforePickActivity.class);
                    }
                    intent.putExtra("dbNumber", deliveryBoyNumber);
                    intent.putExtra("packageModelArrayList", packageModelArrayList);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Some error occured. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                // A server error also closes the connection and the dialog first, then shows a
                // long toast.
                meteorForFetchingPackageDetails.disconnect();
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every field but the placed time and date is required: getString throws JSONException on a
     * missing key, which callEditPackageMethod turns into its error toast. Destination coordinates
     * become doubles, while the pickup ones stay strings.
     */
    private static PackageModel toPackageModel(JSONObject o) throws JSONException {
        PackageModel packageModel = new PackageModel();
        packageModel.setDeliveryId(o.getString("delivery_id"));
        packageModel.setOrderId(o.getString("order_id"));
        packageModel.setParentId(o.getString("parent_id"));
        packageModel.setIsMultiple(o.getString("is_multiple"));
        packageModel.setOrderStatus(o.getString("status"));
        packageModel.setSequenceNumber(o.getString("package_sequence"));
        packageModel.setCashToCollectLabel(o.getString("cash_to_collect"));
        packageModel.setCashToCollect(o.getString("store_billing_amount"));
        packageModel.setChangeToGive(o.getString("store_change_amount"));
        packageModel.setDestinationAddress(o.getString("destination_address"));
        packageModel.setDestinationGoogleAddress(o.getString("destination_location"));
        packageModel.setDestinationLat(Double.valueOf(o.getString("destination_ltd")));
        packageModel.setDestinationLong(Double.valueOf(o.getString("destination_lng")));
        packageModel.setPhoneNumber(o.getString("destination_phone"));
        packageModel.setPickupPhone(o.getString("pickup_phone"));
        packageModel.setPickupAddress(o.getString("pickup_address"));
        packageModel.setPickupLat(o.getString("pickup_ltd"));
        packageModel.setPickupLong(o.getString("pickup_lng"));
        packageModel.setIsRandom(o.getString("random_pickup"));
        packageModel.setDropCity(o.getString("drop_city"));
        packageModel.setPickCity(o.getString("pick_city"));
        packageModel.setWeight(o.getString("weight"));
        packageModel.setDistance(o.getString("distance"));
        packageModel.setOrderType(o.getString("ordertype"));
        packageModel.setStoreDeliveryCharge(o.getString("store_delivery_charge"));
        packageModel.setStoreDistanceCharge(o.getString("store_distance_charge"));
        packageModel.setAcceptedTime(o.getString("accepted_time"));
        packageModel.setAcceptedDate(o.getString("accepted_date"));
        // The placed time and date may be absent and default to empty.
        packageModel.setPlacedTime(o.optString("time", ""));
        packageModel.setPlacedDate(o.optString("date", ""));
        packageModel.setRandomPickupComment(o.getString("random_pickup_comment"));
        return packageModel;
    }
}
