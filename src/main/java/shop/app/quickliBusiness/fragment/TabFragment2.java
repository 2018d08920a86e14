/*
 * Keeps the store's orders live over a Meteor connection and splits them into three child lists.
 * Documents from the orders collection are held by id in orders, and every add, change or removal
 * that gets applied calls distributeOrders. That method rebuilds the waiting, in-progress and
 * completed lists and pushes them to the three child fragments stacked in ordersContainer. Sub-tab
 * taps only switch which child is shown, and the Add money action either binds a Citrus user or
 * opens PayUsing.
 */
package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.citrus.asynch.Binduser;
import com.citrus.mobile.User;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import im.delight.android.ddp.MeteorCallback;
import shop.app.quickliBusiness.Activities.PayUsing;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * The "Orders" tab: waiting, in-progress and completed lists, kept live from the store_orders
 * publication, under a floating menu whose "Add money" action leads to the payment screen.
 */
public class TabFragment2 extends Fragment implements MeteorCallback {

    FloatingActionsMenu process;
    View tabWaiting, tabInProgress, tabCompleted;
    WaitingFragment waitingFragment;
    InProgressFragment inProgressFragment;
    CompletedFragment completedFragment;
    SharedPreferences shared;
    /**
     * Connection for the orders feed, created and connected in onCreate, so updates can arrive
     * before the view exists; onDestroy tears it down.
     */
    Meteor meteorForOrders;
    /**
     * Subscription id: null until the first onConnect subscribes, reused on later connects, and
     * reset in onDestroy.
     */
    String subsIdForOrders = null;
    /**
     * The published order documents by id, in the order they were added.
     */
    LinkedHashMap<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
        meteorForOrders = new Meteor(getActivity(), UrlOfApi.webSOcketUrl);
        meteorForOrders.addCallback(this);
        meteorForOrders.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_2, container, false);
        process = (FloatingActionsMenu) view.findViewById(R.id.processOrders);
        // The overlay is not kept in a field; both listeners are given it directly.
        ImageView imageView = (ImageView) view.findViewById(R.id.overlayOrders);
        process.setOnFloatingActionsMenuUpdateListener(new TabFragment2MenuUpdateListener(this, imageView));
        imageView.setOnClickListener(new TabFragment2OverlayClickListener(this, imageView));
        view.findViewById(R.id.addMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoney();
            }
        });

        // Fresh child fragments are made on every view creation. All three share ordersContainer
        // and two are hidden, so only the waiting list shows at first, matching the selected
        // waiting sub-tab.
        waitingFragment = new WaitingFragment();
        inProgressFragment = new InProgressFragment();
        completedFragment = new CompletedFragment();
        getChildFragmentManager().beginTransaction().add(R.id.ordersContainer, waitingFragment)
                .add(R.id.ordersContainer, inProgressFragment).add(R.id.ordersContainer, completedFragment)
                .hide(inProgressFragment).hide(completedFragment).commit();
        tabWaiting = view.findViewById(R.id.tabWaiting);
        tabInProgress = view.findViewById(R.id.tabInProgress);
        tabCompleted = view.findViewById(R.id.tabCompleted);
        tabWaiting.setSelected(true);
        View.OnClickListener subTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(v);
            }
        };
        tabWaiting.setOnClickListener(subTabListener);
        tabInProgress.setOnClickListener(subTabListener);
        tabCompleted.setOnClickListener(subTabListener);
        // Fills the new lists from orders that arrived while no view existed, since
        // distributeOrders returned early until the child fragments were set.
        distributeOrders();
        return view;
    }

    /**
     * Marks only the tapped sub-tab as selected, then shows its list and hides the other two. For
     * the completed tab it shows completedFragment; the first hide picks waitingFragment because
     * the tab is not tabWaiting, and the second picks inProgressFragment because it is
     * tabCompleted.
     */
    private void showList(View tab) {
        tabWaiting.setSelected(tab == tabWaiting);
        tabInProgress.setSelected(tab == tabInProgress);
        tabCompleted.setSelected(tab == tabCompleted);
        getChildFragmentManager().beginTransaction()
                .show(tab == tabWaiting ? waitingFragment : tab == tabInProgress ? inProgressFragment : completedFragment)
                .hide(tab == tabWaiting ? inProgressFragment : waitingFragment)
                .hide(tab == tabCompleted ? inProgressFragment : completedFragment).commit();
    }

    /**
     * Citrus: binds the user first when not yet bound (the result comes to showToast), otherwise
     * opens the payment screen.
     */
    private void addMoney() {
        String email = shared.getString("email", "");
        String phone = shared.getString("phone", "");
        // Binding runs only when Citrus reports no signed-in user and both the stored email and
        // phone are non-empty; a signed-in user, or a missing email or phone, goes straight to
        // PayUsing.
        if (!User.isUserLoggedIn(getActivity()) && !email.equalsIgnoreCase("") && !phone.equalsIgnoreCase("")) {
            new Binduser(getActivity(), new TabFragment2Callback(this)).execute(email, phone);
        } else {
            startActivity(new Intent(getActivity(), PayUsing.class));
        }
    }

    /**
     * Result of a Citrus task: the message, or the error when there is no message.
     */
    void showToast(String success, String error) {
        Toast.makeText(getActivity(), TextUtils.isEmpty(success) ? error : success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits the orders, newest first: waiting = placed or accepted, in progress = picked up,
     * completed = delivered or cancelled.
     */
    private void distributeOrders() {
        // Before onCreateView the child fragments are null; documents still collect in orders and
        // are distributed once the view is built.
        if (waitingFragment == null) {
            return;
        }
        ArrayList<InQueue> waiting = new ArrayList<InQueue>();
        ArrayList<InQueue> inProgress = new ArrayList<InQueue>();
        ArrayList<InQueue> completed = new ArrayList<InQueue>();
        // Walking the insertion-ordered values from the end puts the most recently added documents
        // first: documents added as A, B, C appear as C, B, A.
        ArrayList<JSONObject> documents = new ArrayList<JSONObject>(orders.values());
        for (int i = documents.size() - 1; i >= 0; i--) {
            InQueue inQueue = toInQueue(documents.get(i));
            // A null status becomes empty and, like any status that none of the tests below match,
            // leaves the order out of all three lists.
            String status = inQueue.getOrder_status() == null ? "" : inQueue.getOrder_status();
            if (status.equalsIgnoreCase("Processing") || status.equalsIgnoreCase("Accepted") || status.equalsIgnoreCase("Order Accepted")) {
                waiting.add(inQueue);
            } else if (status.equalsIgnoreCase("Picked Up")) {
                inProgress.add(inQueue);
            } else if (status.equalsIgnoreCase("Delivered") || status.contains("Cancelled")) {
                completed.add(inQueue);
            }
        }
        // Every child gets a new list on each change; WaitingFragment compares its size with the
        // previous one to spot a new order.
        waitingFragment.sendData(waiting);
        inProgressFragment.sendData(inProgress);
        completedFragment.sendData(completed);
    }

    /**
     * Copies one order document into an InQueue. Absent text fields become null, absent or
     * non-numeric charges become 0, absent stars become 0, and the step dates and times go through
     * when.
     */
    private static InQueue toInQueue(JSONObject o) {
        InQueue q = new InQueue();
        q.setOrder_id(o.optString("order_id", null));
        q.setUniqueId(o.optString("unique_id", null));
        q.setOrder_status(o.optString("order_status", null));
        q.setIsMultiple(o.optString("is_multiple", null));
        q.setParentId(o.optString("parent_id", null));
        q.setDeliveryAddress(o.optString("delivery_address", null));
        q.setDeliveryArea(o.optString("delivery_area", null));
        q.setNumber(o.optString("number", null));
        q.setDistance(o.optString("distance", null));
        q.setWeight(o.optString("weight", null));
        q.setCash(o.optString("cash", null));
        q.setDelivery_amount(o.optString("delivery_amount", null));
        q.setStoreDeliveryChagre((float) o.optDouble("store_delivery_charge", 0));
        q.setStoreChangeAmt((float) o.optDouble("store_change_amount", 0));
        // Dates and times are "" until the step happens; the lists treat that as no value.
        q.setDate(when(o, "date"));
        q.setTime(when(o, "time"));
        q.setAcceptedDate(when(o, "accepted_date"));
        q.setAcceptedTime(when(o, "accepted_time"));
        q.setPickedDate(when(o, "picked_date"));
        q.setPickedTime(when(o, "picked_time"));
        q.setDeliveredDate(when(o, "delivered_date"));
        q.setDeliveredtime(when(o, "delivered_time"));
        q.setCancelledDate(when(o, "cancelled_date"));
        q.setCancelledTime(when(o, "cancelled_time"));
        q.setDbName(o.optString("db_name", null));
        q.setDelivery_boy_number(o.optString("db_number", null));
        q.setDbAccepted(o.optString("db_accepted", null));
        q.setRandom_pickup(o.optString("random_pickup", null));
        q.setPick_address(o.optString("pick_address", null));
        q.setPickupLat(o.optString("pickup_lat", null));
        q.setPickupLong(o.optString("pickup_long", null));
        q.setFromLat(o.optString("from_lat", null));
        q.setFromLong(o.optString("from_long", null));
        q.setDestinationLat(o.optString("destination_lat", null));
        q.setDestinationLong(o.optString("destination_long", null));
        q.setSuggestedRoute(o.optString("suggested_route", null));
        q.setIsPending(o.optString("is_pending", null));
        q.setStars(o.optInt("stars", 0));
        q.setComment(o.optString("comment", null));
        q.setStoreShiftPricePerKm(o.optString("store_shift_price_per_km", null));
        q.setStoreShiftPackageCharges(o.optString("store_shift_package_charges", null));
        return q;
    }

    /**
     * optString with an empty fallback turns both a missing key and an empty value into null; any
     * other value is returned as is.
     */
    private static String when(JSONObject o, String key) {
        String value = o.optString(key, "");
        return value.length() == 0 ? null : value;
    }

    /**
     * The first connect subscribes to store_orders with the stored store id and secret key and
     * keeps the returned id; any later connect passes that kept id to subscribe instead.
     */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        if (subsIdForOrders == null) {
            subsIdForOrders = meteorForOrders.subscribe("store_orders", new Object[]{
                    shared.getString("store_id", ""),
                    shared.getString("SecretKey", "")
            });
        } else
            meteorForOrders.subscribe(subsIdForOrders);
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Connection errors are only logged; the lists keep their last contents.
     */
    @Override
    public void onException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Only the orders collection is tracked. Storing a document under an id already present
     * replaces it but keeps its position in the map; JSON that fails to parse is logged and leaves
     * the lists unchanged.
     */
    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        if (collectionName.equalsIgnoreCase("orders")) {
            try {
                orders.put(documentID, new JSONObject(newValuesJson));
                distributeOrders();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores ids not added before. Updated fields are written into the stored object in place and
     * removed field names are deleted from it; for example, updated values {"order_status":"Picked
     * Up"} move a waiting order to the in-progress list when the lists are rebuilt.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (collectionName.equalsIgnoreCase("orders") && orders.containsKey(documentID)) {
            try {
                JSONObject order = orders.get(documentID);
                if (updatedValuesJson != null) {
                    JSONObject updated = new JSONObject(updatedValuesJson);
                    for (Iterator<String> keys = updated.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        order.put(key, updated.get(key));
                    }
                }
                // The removed fields are read only when given as a JSON array of names.
                if (removedValuesJson != null && removedValuesJson.startsWith("[")) {
                    JSONArray removed = new JSONArray(removedValuesJson);
                    for (int i = 0; i < removed.length(); i++) {
                        order.remove(removed.getString(i));
                    }
                }
                distributeOrders();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
        // remove returns null for an unknown id, so the lists are rebuilt only when a stored order
        // actually goes away.
        if (collectionName.equalsIgnoreCase("orders") && orders.remove(documentID) != null) {
            distributeOrders();
        }
    }

    /**
     * Disconnects, drops this fragment's callbacks and unsubscribes the kept id, then clears the
     * id so nothing refers to the old subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meteorForOrders != null) {
            meteorForOrders.disconnect();
            meteorForOrders.removeCallbacks();
            meteorForOrders.unsubscribe(subsIdForOrders);
            subsIdForOrders = null;
        }
    }
}
