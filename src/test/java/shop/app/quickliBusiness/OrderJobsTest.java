package shop.app.quickliBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.signIn;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.location.places.ui.PlacePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import shop.app.quickliBusiness.Activities.DeliveryDetailsActivity;
import shop.app.quickliBusiness.Activities.EditPackageBeforePickActivity;
import shop.app.quickliBusiness.Activities.EditPickupAddressActivity;
import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Activities.QuickliOffActivity;
import shop.app.quickliBusiness.Activities.RequestRunnerConfirmationActivity;
import shop.app.quickliBusiness.Activities.ShowMultipleOrderDetailsForEditActivity;
import shop.app.quickliBusiness.Activities.SplashScreen;
import shop.app.quickliBusiness.Activities.SubmitOrderDetailsDummy;
import shop.app.quickliBusiness.Activities.WaitingDeliveriesActivity;
import standin.StandInServer;

/** New delivery, packages, pickup address, estimate, order, edit and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderJobsTest.CityGeocoder.class)
public class OrderJobsTest {

    StandInServer server;
    String storeId;
    SharedPreferences prefs;
    Application app;

    @Before
    public void setUp() {
        server = startServer();
        storeId = signIn(server, "9876500061", 500);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The gateway is set before any screen reads it.
        prefs.edit().putString("paymentGateway", "RazorPay").commit();
        // Every location geocodes to Gurugram until a test picks another city.
        city("Gurugram");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Robolectric's geocoder finds nothing for a new Geocoder; this one finds the city set by the test. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * The field is static because Robolectric makes the shadow instances itself. It is shared
         * by every Geocoder, so setUp resets it for each test.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    void city(String name) {
        CityGeocoder.city = name;
    }

    MainActivityDummy main;

    /** From the app's start as a signed-in store: the splash screen opens the main screen. */
    MainActivityDummy main() {
        // The splash screen runs once per test. Later calls reuse this main screen, so prefs
        // changed after it starts are not read again.
        if (main == null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
            main = Robolectric.buildActivity(MainActivityDummy.class, started(splash, MainActivityDummy.class)).setup().get();
        }
        return main;
    }

    /** The Book tab's button: ViewPagerFragment's, or with a destination AvailableRunnersFragment's (randomPick "yes"). */
    SubmitOrderDetailsDummy form(boolean withDestination) {
        // The destination is set only when the main screen is first built. Later form calls,
        // form(false) included, reuse that screen and its destination.
        if (main == null && withDestination) {
            prefs.edit().putString("randomPick", "yes").commit();
            pick(main(), R.id.destinationPlace, "Galleria", "28.4672", "77.0818");
        }
        main().findViewById(R.id.bookRunner).performClick();
        // started consumes the form's intent from the main screen.
        Intent form = started(main, SubmitOrderDetailsDummy.class);
        // This clears the remaining starts so later started calls cannot match a leftover one.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(SubmitOrderDetailsDummy.class, form).setup().get();
    }

    void fill(Activity a, String phone, String house, String cod) {
        ((EditText) a.findViewById(R.id.customerMobileNumber)).setText(phone);
        ((EditText) a.findViewById(R.id.customerHouseAddress)).setText(house);
        ((EditText) a.findViewById(R.id.customerCashToCollect)).setText(cod);
    }

    /** Taps the field that opens the stand-in place picker, types the place and hands the result back. */
    void pick(Activity host, int field, String name, String lat, String lng) {
        host.findViewById(field).performClick();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, started.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(name + " Road");
        ((EditText) form.getChildAt(2)).setText(lat);
        ((EditText) form.getChildAt(3)).setText(lng);
        form.getChildAt(4).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens DeliveryDetailsActivity from what the host started, lets it be changed, hands its result back. */
    DeliveryDetailsActivity details(Activity host) {
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(DeliveryDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeliveryDetailsActivity.class, started.intent).setup().get();
    }

    void save(Activity host, DeliveryDetailsActivity details) {
        details.findViewById(R.id.savePackage).performClick();
        shadowOf(host).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    /** Fills the package screen that the host started with a place in the store's city and saves it. */
    void saveLocalPackage(Activity host) {
        DeliveryDetailsActivity local = details(host);
        fill(local, "9811100006", "Flat 10", "");
        // The city is set just before the pick so this package geocodes to the store's city,
        // whatever the previous pick used.
        city("Gurugram");
        pick(local, R.id.customerGoogleAddress, "Sector 29", "28.4690", "77.0650");
        save(host, local);
    }

    String validation() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.validation_message)).getText().toString();
    }

    void menu(ListView list, int row, int item) {
        // A fresh row from the adapter works even when the list has not been laid out. The pop-up
        // listener is then called directly.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imgVMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Estimate dialog, then its request button; returns the estimate shown. */
    String estimateAndRequest(Activity a, int button) {
        // The reset stops request() from matching an estimate dialog left from an earlier request.
        ShadowAlertDialog.reset();
        a.findViewById(button).performClick();
        return request();
    }

    /** The estimate shows, then the server goes away before its request button is tapped: the user is told. */
    void requestWithTheServerGone() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delivery_estimate) != null);
        // The server stops after the estimate arrives, so only the request call fails.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.create_request_layout).performClick();
        // This gives 2 s of looper time for the failure to turn into a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Failed to make a connection, please check your internet and try again!", ShadowToast.getTextOfLatestToast());
    }

    String request() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delivery_estimate) != null);
        AlertDialog estimate = ShadowAlertDialog.getLatestAlertDialog();
        String shown = ((TextView) estimate.findViewById(R.id.delivery_estimate)).getText().toString();
        estimate.findViewById(R.id.create_request_layout).performClick();
        return shown;
    }

    /** Waits until the activity starts one of that class (skipping earlier starts) and returns its intent. */
    Intent started(Activity a, Class<?> expected) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Starts are drained in order: non-matching and component-less intents are dropped,
            // the match is consumed, and later starts stay queued.
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    String placeOrder(int packages) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < packages; i++) {
            // The phone "981111111" + i has ten digits only for i from 0 to 9, so i = 0 gives
            // "9811111110".
            list.put(new JSONObject().put("destination_address", "House " + i).put("destination_location", "Sector 29")
                    .put("destination_ltd", "28.4700").put("destination_lng", "77.0400").put("destination_phone", "981111111" + i)
                    .put("weight", "0").put("ordertype", "food").put("cash_to_collect", "No").put("store_billing_amount", "0")
                    .put("store_change_amount", "0").put("drop_city", "Gurugram"));
        }
        Object reply = server.call("createB2BOrderDetailsMethod", new JSONArray().put(storeId).put(prefs.getString("SecretKey", ""))
                .put(list.toString()).put("false").put("").put("").put("").put("").put("").put("").put("Gurugram").put("").put("0"));
        return new JSONObject(reply.toString()).getString("order_id");
    }

    /** The server's copy of the order's first package. */
    JSONObject fetched(String orderId) throws Exception {
        return new JSONArray(String.valueOf(server.call("fetchAllPackagesMethod", new JSONArray().put(new JSONObject()
                .put("store_id", storeId).put("secret_key", prefs.getString("SecretKey", "")).put("order_id", orderId))))).getJSONObject(0);
    }

    /** From the app's start, the main screen's waiting list. */
    ListView waitingList() {
        main().findViewById(R.id.tabOrders).performClick();
        // This is the same path as the main screen's waiting list: Orders tab, first child
        // fragment.
        return (ListView) main.getFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments().get(0).getView();
    }

    /** Once the list shows that many rows, the first row tapped (the edit flow) or its order id (the details); what it starts. */
    Intent open(ListView waiting, int rows, boolean details) {
        waitUntil(() -> waiting.getChildCount() == rows);
        Activity main = (Activity) waiting.getContext();
        if (details) {
            waiting.getChildAt(0).findViewById(R.id.orderId).performClick();
        } else {
            waiting.performItemClick(waiting.getChildAt(0), 0, 0);
        }
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newDeliveryWithPackagesIsEstimatedOrderedAndConfirmed() throws Exception {
        SubmitOrderDetailsDummy form = form(false);
        fill(form, "9811100001", "H 12", "300");
        pick(form, R.id.customerGoogleAddress, "Galleria", "28.4672", "77.0818");
        form.findViewById(R.id.layoutAddPackage).performClick();
        DeliveryDetailsActivity second = details(form);
        fill(second, "9811100002", "Flat 4", "");
        pick(second, R.id.customerGoogleAddress, "Cyber Hub", "28.4950", "77.0890");
        save(form, second);
        ListView list = (ListView) form.findViewById(R.id.listViewOrders);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list appears once a second package exists.
        assertEquals(3, list.getAdapter().getCount()); // two packages and the "add package" footer

        // Edit the first package from its row's menu.
        menu(list, 0, R.id.edit);
        DeliveryDetailsActivity first = details(form);
        assertEquals("H 12", ((EditText) first.findViewById(R.id.customerHouseAddress)).getText().toString());
        ((EditText) first.findViewById(R.id.customerMobileNumber)).setText("9811100009");
        save(form, first);
        // The changed number is shown with a "+91-" prefix.
        assertEquals("+91-9811100009", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.phone_number)).getText().toString());

        String estimate = estimateAndRequest(form, R.id.etaLayout);
        Intent confirmation = started(form, RequestRunnerConfirmationActivity.class);
        // Each of the two packages becomes its own order on the server.
        assertEquals(2, server.orderIds(storeId).size());
        // The estimate shown equals the amount taken from the 500 balance, truncated. A balance of
        // 440 left must show "₹60".
        assertEquals("\u20B9" + (int) (500 - server.balance(storeId)), estimate);
        assertEquals("9876500061", fetched(server.orderIds(storeId).get(0)).getString("pickup_phone"));

        RequestRunnerConfirmationActivity done = Robolectric.buildActivity(RequestRunnerConfirmationActivity.class, confirmation).setup().get();
        done.findViewById(R.id.backToHome).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivityDummy.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(done.isFinishing());
    }

    @Test
    public void lowBalanceLeadsToRechargeAndSystemOffToQuickliOff() {
        // With a zero balance the request is refused with a toast, a return to the main screen and
        // no order.
        server.setBalance(storeId, 0);
        SubmitOrderDetailsDummy form = form(true);
        fill(form, "9811100001", "H 12", "");
        estimateAndRequest(form, R.id.etaLayout);
        assertTrue(started(form, MainActivityDummy.class).getBooleanExtra("statusfromrazorpay", false));
        assertEquals("Delivery balance low. Please recharge.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orderIds(storeId).size());

        server.setBalance(storeId, 500);
        server.setSystemOff(true);
        estimateAndRequest(form, R.id.etaLayout);
        QuickliOffActivity off = Robolectric.buildActivity(QuickliOffActivity.class, started(form, QuickliOffActivity.class)).setup().get();
        off.findViewById(R.id.retry).performClick();
        assertEquals(MainActivityDummy.class.getName(), shadowOf(off).getNextStartedActivity().getComponent().getClassName());

        server.setSystemOff(false);
        // The reset makes requestWithTheServerGone wait for a fresh estimate.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.etaLayout).performClick();
        requestWithTheServerGone();
    }

    @Test
    public void pickupElsewhereFromTheFormAndFromAFarPickup() throws Exception {
        SubmitOrderDetailsDummy form = form(true);
        form.findViewById(R.id.editPickupAddress).performClick();
        IntentForResult editor = shadowOf(form).getNextStartedActivityForResult();
        EditPickupAddressActivity pickup = Robolectric.buildActivity(EditPickupAddressActivity.class, editor.intent).setup().get();
        assertEquals("9876500061", ((EditText) pickup.findViewById(R.id.pickupPhoneNumber)).getText().toString());
        ((EditText) pickup.findViewById(R.id.pickupStreetName)).setText("Shop 5");
        pick(pickup, R.id.pickupGoogleAddress, "Sector 29", "28.4690", "77.0650");
        pickup.findViewById(R.id.savePickup).performClick();
        // The editor's result code 201 is passed on unchanged.
        assertEquals(201, shadowOf(pickup).getResultCode());
        shadowOf(form).receiveResult(editor.intent, 201, shadowOf(pickup).getResultIntent());
        // The store label becomes the street with "(+91-phone)".
        assertEquals("Shop 5 (+91-9876500061)", ((TextView) form.findViewById(R.id.storeName)).getText().toString());

        fill(form, "9811100001", "H 12", "");
        estimateAndRequest(form, R.id.etaLayout);
        started(form, RequestRunnerConfirmationActivity.class);
        JSONObject order = fetched(server.orderIds(storeId).get(0));
        assertEquals("Shop 5", order.getString("pickup_address").trim());
        // The typed "28.4690" is stored as "28.469".
        assertEquals("28.469", order.getString("pickup_ltd"));

        // The Book tab with a pickup over 1 km from the store: the editor, then the form, then the order.
        pick(main, R.id.pickupPlace, "Old Depot", "28.5500", "77.1000");
        main.findViewById(R.id.bookRunner).performClick();
        EditPickupAddressActivity farPickup = Robolectric.buildActivity(EditPickupAddressActivity.class,
                started(main, EditPickupAddressActivity.class)).setup().get();
        farPickup.findViewById(R.id.savePickup).performClick();
        // Saving before a phone number is entered is refused.
        assertEquals("Phone number should be exact 10 digits", validation());
        ((EditText) farPickup.findViewById(R.id.pickupPhoneNumber)).setText("9811100003");
        ((EditText) farPickup.findViewById(R.id.pickupStreetName)).setText("Gate 2");
        farPickup.findViewById(R.id.savePickup).performClick();
        Intent next = shadowOf(farPickup).getNextStartedActivity();
        assertEquals("yes", next.getStringExtra("isAbove1km"));
        SubmitOrderDetailsDummy farForm = Robolectric.buildActivity(SubmitOrderDetailsDummy.class, next).setup().get();
        assertEquals("Gate 2 (+91-9811100003)", ((TextView) farForm.findViewById(R.id.storeName)).getText().toString());
        assertEquals("Old Depot Road", ((TextView) farForm.findViewById(R.id.storeAddress)).getText().toString());
        fill(farForm, "9811100004", "H 7", "");
        pick(farForm, R.id.customerGoogleAddress, "Galleria", "28.4672", "77.0818");
        estimateAndRequest(farForm, R.id.etaLayout);
        started(farForm, RequestRunnerConfirmationActivity.class);
        // The second order carries the far pickup's latitude.
        assertEquals("28.55", fetched(server.orderIds(storeId).get(1)).getString("pickup_ltd"));
    }

    @Test
    public void formMenuOverlayAndRechargePopUp() {
        // The gateway is set on the server as well as in prefs, so a refetch of business options
        // keeps it.
        prefs.edit().putString("paymentGateway", "Citrus").commit();
        server.setOption("payment_gateway", "Citrus");
        SubmitOrderDetailsDummy form = form(false);
        FloatingActionsMenu menu = (FloatingActionsMenu) form.findViewById(R.id.process);
        View overlay = form.findViewById(R.id.imageView);
        menu.expand();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertTrue(!menu.isExpanded() && overlay.getVisibility() == View.GONE);

        menu.expand();
        form.findViewById(R.id.fabRecharge).performClick();
        assertTrue(!menu.isExpanded());
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popUp.findViewById(R.id.recharge_amount)).setText("200");
        popUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Citrus binds the user and reports through the form's SubmitOrderDetailToastCallback.
        waitUntil(() -> "User bound successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editAPlacedOrderCallTheRunnerAndFollowTheIntercityOption() throws Exception {
        server.setOption("intercity_allowed", "0");
        String order = placeOrder(1);
        server.accept(order);
        ListView waiting = waitingList();
        // The option must reach prefs before the editor opens.
        waitUntil(() -> "0".equals(prefs.getString("intercityAllowed", null)));
        // A single-package order opens the editor directly; two packages open
        // ShowMultipleOrderDetailsForEditActivity first.
        EditPackageBeforePickActivity edit = Robolectric.buildActivity(EditPackageBeforePickActivity.class, open(waiting, 1, false)).setup().get();

        // With CALL_PHONE granted, the call button starts ACTION_CALL rather than a dial screen.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        edit.findViewById(R.id.call_runner).performClick();
        Intent call = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000001", call.getDataString());

        ListView list = (ListView) edit.findViewById(R.id.listViewOrders);
        menu(list, 0, R.id.edit);
        DeliveryDetailsActivity first = details(edit);
        ((EditText) first.findViewById(R.id.customerCashToCollect)).setText("200");
        save(edit, first);
        // The update button shows once a package has changed.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.updateOrderMainLayout).getVisibility());

        // A package to another city is refused while business_options says intercity_allowed 0,
        // and goes once the option changes to 1.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        DeliveryDetailsActivity added = details(edit);
        fill(added, "9811100005", "Flat 9", "");
        city("Mumbai");
        pick(added, R.id.customerGoogleAddress, "Bandra", "19.0596", "72.8295");
        save(edit, added);
        // A package in the store's city after it leaves the order intercity.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        saveLocalPackage(edit);
        edit.findViewById(R.id.updateOrderMainLayout).performClick();
        assertEquals("Intercity orders are not allowed", validation());
        server.setOption("intercity_allowed", "1");
        // Too little balance with the Citrus gateway: the user is bound for a recharge.
        server.setOption("payment_gateway", "Citrus");
        prefs.edit().putString("paymentGateway", "Citrus").commit();
        // The button is tapped until the intercity refusal stops, because the new option reaches
        // prefs only on a later fetch.
        waitUntil(() -> {
            edit.findViewById(R.id.updateOrderMainLayout).performClick();
            return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.validation_message) == null;
        });
        request();
        waitUntil(() -> "User bound successfully".equals(ShadowToast.getTextOfLatestToast()));
        // This balance is large enough for the updated order.
        server.setBalance(storeId, 20000);
        ShadowAlertDialog.reset();
        edit.findViewById(R.id.updateOrderMainLayout).performClick();
        request();
        started(edit, RequestRunnerConfirmationActivity.class);
        // One placed order plus the two packages added in the editor gives three orders on the
        // server.
        assertEquals(3, server.orderIds(storeId).size());
        // The edited cash to collect reaches the server as store_billing_amount.
        assertEquals("200", fetched(order).getString("store_billing_amount"));
    }

    @Test
    public void cancelFromTheEditorAndFromTheOrderDetails() throws Exception {
        placeOrder(2);
        ListView waiting = waitingList();
        // An order with two packages opens the multiple-package screen first.
        Intent multiple = open(waiting, 2, false);
        assertEquals(ShowMultipleOrderDetailsForEditActivity.class.getName(), multiple.getComponent().getClassName());
        ShowMultipleOrderDetailsForEditActivity packages = Robolectric.buildActivity(ShowMultipleOrderDetailsForEditActivity.class, multiple).setup().get();
        packages.findViewById(R.id.layoutEditOrders).performClick();
        EditPackageBeforePickActivity edit = Robolectric.buildActivity(EditPackageBeforePickActivity.class,
                shadowOf(packages).getNextStartedActivity()).setup().get();

        // The parent's cancel warns that every package goes, and cancels on OK.
        menu((ListView) edit.findViewById(R.id.listViewOrders), 0, R.id.cancel_order);
        TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtVDialogText);
        assertEquals("Deleting this package will delete all the packages. Do you want to continue?", text.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogBtnOk).performClick();
        waitUntil(() -> "Your order has been cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        started(edit, MainActivityDummy.class);
        // After the cancel, the balance is back at the 500 given at sign-in.
        assertEquals(500, server.balance(storeId), 0.001);

        // The order's details screen, once the runner has picked it up.
        waitUntil(() -> waiting.getChildCount() == 0);
        String picked = placeOrder(1);
        // The details screen opens before acceptance and pickup, so the cancel is refused by the
        // server, not by the screen.
        WaitingDeliveriesActivity details = Robolectric.buildActivity(WaitingDeliveriesActivity.class, open(waiting, 1, true)).setup().get();
        server.accept(picked);
        server.pickUp(picked);
        details.findViewById(R.id.layoutEditOrders).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_cance));
        waitUntil(() -> "Sorry, order already processed.".equals(ShadowToast.getTextOfLatestToast()));

        // An accepted time in another form than HH:mm is shown as given; without a placed time the screen still opens.
        Intent odd = new Intent(details.getIntent()).putExtra("acceptedTime", "10 AM");
        // Without processingTime the screen must still open.
        odd.removeExtra("processingTime");
        WaitingDeliveriesActivity oddDetails = Robolectric.buildActivity(WaitingDeliveriesActivity.class, odd).setup().get();
        assertEquals("10 AM", ((TextView) oddDetails.findViewById(R.id.acceptedTime)).getText().toString());
    }

    @Test
    public void editWithTheServerGoneTellsTheUser() throws Exception {
        placeOrder(1);
        EditPackageBeforePickActivity edit = Robolectric.buildActivity(EditPackageBeforePickActivity.class, open(waitingList(), 1, false)).setup().get();
        menu((ListView) edit.findViewById(R.id.listViewOrders), 0, R.id.edit);
        DeliveryDetailsActivity first = details(edit);
        ((EditText) first.findViewById(R.id.customerCashToCollect)).setText("100");
        save(edit, first);
        edit.findViewById(R.id.updateOrderMainLayout).performClick();
        requestWithTheServerGone();
    }

    @Test
    public void formChecksRunInOrderAndPackageLimitIsEight() {
        SubmitOrderDetailsDummy form = form(false);
        form.findViewById(R.id.etaLayout).performClick();
        assertEquals("Phone number should be exact 10 digits", validation());
        ((EditText) form.findViewById(R.id.customerMobileNumber)).setText("9811100001");
        form.findViewById(R.id.etaLayout).performClick();
        assertEquals("Address cannot be empty", validation());
        ((EditText) form.findViewById(R.id.customerHouseAddress)).setText("H 12");
        form.findViewById(R.id.etaLayout).performClick();
        assertEquals("Must select Google address", validation());
        pick(form, R.id.customerGoogleAddress, "Galleria", "28.4672", "77.0818");
        ((EditText) form.findViewById(R.id.customerChangeProvided)).setText("5001");
        form.findViewById(R.id.etaLayout).performClick();
        // 5001 is one over the ₹5000 change limit.
        assertEquals("Change amount cannot be greater than \u20B95000", validation());
        ((EditText) form.findViewById(R.id.customerChangeProvided)).setText("");

        // A place picked before the package's screen is recreated must be picked again.
        form.findViewById(R.id.layoutAddPackage).performClick();
        ActivityController<DeliveryDetailsActivity> recreated = Robolectric.buildActivity(DeliveryDetailsActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup();
        fill(recreated.get(), "9811100002", "House 2", "");
        pick(recreated.get(), R.id.customerGoogleAddress, "Place 2", "28.47", "77.04");
        // Recreating the activity drops the picked place but keeps the typed fields.
        recreated.recreate();
        recreated.get().findViewById(R.id.savePackage).performClick();
        assertEquals("Must select Google address", validation());

        // The form is package 1; seven more fit, the ninth is refused.
        form.findViewById(R.id.layoutAddPackage).performClick();
        // The form holds package 1 and the loop adds 2 to 8. The footer tap at the end of the last
        // round is the ninth attempt.
        for (int i = 2; i <= 8; i++) {
            DeliveryDetailsActivity added = details(form);
            fill(added, "981110000" + i, "House " + i, "");
            pick(added, R.id.customerGoogleAddress, "Place " + i, "28.47", "77.04");
            save(form, added);
            ListView list = (ListView) form.findViewById(R.id.listViewOrders);
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        }
        assertEquals("Cannot add more than 8 packages", validation());
        // The refused ninth package starts no package screen.
        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void codLimitAndIntercityRulesRefuseTheEstimate() {
        SubmitOrderDetailsDummy form = form(true);
        fill(form, "9811100001", "H 12", "100001");
        form.findViewById(R.id.etaLayout).performClick();
        // 100001 is one over ₹1,00,000, which is 100000.
        assertEquals("Total COD amount cannot exceed \u20B91,00,000", validation());

        // Only stores with intercityAllowed "0" are held to their city; Gurgaon and Gurugram are one city.
        server.setOption("intercity_allowed", "0");
        waitUntil(() -> "0".equals(prefs.getString("intercityAllowed", null)));
        // The store's city in prefs is Delhi while the place geocodes to Gurugram, which makes the
        // order intercity.
        prefs.edit().putString("city", "Delhi").commit();
        form = form(true);
        // 100000 is exactly at the COD limit, so it passes and the intercity check is reached.
        fill(form, "9811100001", "H 12", "100000");
        form.findViewById(R.id.etaLayout).performClick();
        assertEquals("Intercity orders are not allowed", validation());

        // A package to another city refuses the order also when a package in the store's city follows it.
        prefs.edit().putString("city", "Gurugram").commit();
        form = form(false);
        fill(form, "9811100001", "H 12", "");
        city("Mumbai");
        // The form's own package goes to Mumbai; the package added next is in the store's city.
        pick(form, R.id.customerGoogleAddress, "Bandra", "19.0596", "72.8295");
        form.findViewById(R.id.layoutAddPackage).performClick();
        saveLocalPackage(form);
        form.findViewById(R.id.etaLayout).performClick();
        assertEquals("Intercity orders are not allowed", validation());

        // A store city of Gurgaon with a place in Gurugram counts as one city, so the estimate is
        // shown.
        prefs.edit().putString("city", "Gurgaon").commit();
        form = form(true);
        fill(form, "9811100001", "H 12", "100000");
        form.findViewById(R.id.etaLayout).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delivery_estimate) != null);
    }
}
