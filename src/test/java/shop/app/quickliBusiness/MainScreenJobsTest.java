/*
 * Drives the signed-in main screen end to end against a StandInServer that each test starts and
 * signs a store into before it runs, and stops after. startMain goes through the splash screen to
 * get the main screen with the intent the app itself built. The tab and list helpers reach the
 * Book and Orders tabs and the Orders tab's three child lists by fragment index. Server calls such
 * as placeOrder, accept, pickUp and deliver move orders through their states, and waitUntil polls
 * the on-screen lists until they catch up. Several tests read only the latest toast, dialog or
 * pop-up, so the order of actions within a test matters.
 */
package shop.app.quickliBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.signIn;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import shop.app.quickliBusiness.Activities.CompletedDeliveriesActivity;
import shop.app.quickliBusiness.Activities.EditPackageBeforePickActivity;
import shop.app.quickliBusiness.Activities.EditPickupAddressActivity;
import shop.app.quickliBusiness.Activities.InProgressDeliveriesActivity;
import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Activities.PayUsing;
import shop.app.quickliBusiness.Activities.PaymentHistoryActivity;
import shop.app.quickliBusiness.Activities.SettingsActivity;
import shop.app.quickliBusiness.Activities.SplashScreen;
import shop.app.quickliBusiness.Activities.SubmitOrderDetailsDummy;
import shop.app.quickliBusiness.Activities.SupportActivity;
import shop.app.quickliBusiness.Adapters.CancelledAdapter;
import shop.app.quickliBusiness.Adapters.MyCompletedAdapter;
import shop.app.quickliBusiness.Adapters.MyProgressAdapter;
import shop.app.quickliBusiness.Adapters.OrderDetailsAdapter;
import shop.app.quickliBusiness.Adapters.PackageForEditAdapter;
import shop.app.quickliBusiness.Adapters.PaymentAdapter;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.Recharge;
import shop.app.quickliBusiness.DatabaseHelper.DatabaseHelperClass;
import shop.app.quickliBusiness.Receivers.MyGcmListenerService;
import shop.app.quickliBusiness.Receivers.NotifsReceiver;
import standin.StandInServer;

/** The main screen, its two tabs, the order lists and details, notifications and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * setUp gives each test a fresh server and store; prefs is the default preferences file that
     * signIn fills and that the app reads and writes.
     */
    StandInServer server;
    String storeId;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        server = startServer();
        // The balance of 500 is what the toolbar subtitle test later shows as "Balance: ₹500".
        storeId = signIn(server, "9876500011", 500);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server after every test, including tests that have already stopped it
        // themselves.
        server.stop();
    }

    /** From the app's start as a signed-in store: the splash screen checks the session and opens the main screen. */
    MainActivityDummy startMain() {
        // Location permission is granted and the GPS provider enabled before the splash screen is
        // created, so it runs with location available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The splash screen starts the next screen only after its session check, which may finish
        // later, so the test polls instead of reading the started intent at once.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityDummy.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the splash screen's own intent, so any extras the splash
        // put on it reach the activity as in the app.
        return Robolectric.buildActivity(MainActivityDummy.class, next).setup().get();
    }

    /**
     * Index 0 is the Book tab and 1 the Orders tab; both stay in the fragment manager, so
     * switching tabs hides and shows them instead of replacing them.
     */
    Fragment tab(MainActivityDummy main, int i) {
        return main.getFragmentManager().getFragments().get(i);
    }

    /** 0 waiting, 1 in progress, 2 completed. */
    ListView list(MainActivityDummy main, int i) {
        // Each child fragment's root view is the ListView itself, hence the cast of getView.
        return (ListView) tab(main, 1).getChildFragmentManager().getFragments().get(i).getView();
    }

    String startedClass(MainActivityDummy main) {
        // Peeks without consuming, so a later getNextStartedActivity still returns the same
        // intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).peekNextStartedActivity().getComponent().getClassName();
    }

    String placeOrder(String phone) throws Exception {
        // One package in a JSONArray; every value is a string, as the order call expects.
        JSONArray packages = new JSONArray().put(new JSONObject().put("destination_address", "12 Park Road")
                .put("destination_location", "Sector 29").put("destination_ltd", "28.4700").put("destination_lng", "77.0400")
                .put("destination_phone", phone).put("weight", "1").put("ordertype", "food").put("cash_to_collect", "No")
                .put("store_billing_amount", "0").put("store_change_amount", "0").put("drop_city", "Gurugram"));
        // Positional arguments: the store id, the SecretKey that signIn stored, the packages as a
        // JSON string, then fixed flags and blanks; the reply's order_id identifies the order in
        // later server calls.
        Object reply = server.call("createB2BOrderDetailsMethod", new JSONArray().put(storeId).put(prefs.getString("SecretKey", ""))
                .put(packages.toString()).put("false").put("").put("").put("").put("").put("").put("").put("Gurugram").put("").put("0"));
        return new JSONObject(reply.toString()).getString("order_id");
    }

    @Test
    public void mainScreenShowsNameBalanceTabsAndStoresBusinessOptions() {
        MainActivityDummy main = startMain();
        assertEquals("Test Store", main.getTitle().toString());
        // 500 is the balance given to signIn in setUp.
        assertEquals("Balance: \u20B9500", ((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertEquals("Book", ((TextView) main.findViewById(R.id.tabBook)).getText().toString());
        assertEquals("Orders", ((TextView) main.findViewById(R.id.tabOrders)).getText().toString());
        // The main screen fetches the store's business options and stores them in preferences;
        // both values must arrive before the server option is changed.
        waitUntil(() -> "RazorPay".equals(prefs.getString("paymentGateway", null)) && "1".equals(prefs.getString("intercityAllowed", null)));
        server.setOption("intercity_allowed", "0");
        // The preference follows the server change while the same screen stays open, so the
        // options are fetched again without restarting it.
        waitUntil(() -> "0".equals(prefs.getString("intercityAllowed", null)));

        main.findViewById(R.id.tabOrders).performClick();
        // Both fragments stay attached; only their hidden flags show which tab is on screen.
        waitUntil(() -> tab(main, 0).isHidden() && !tab(main, 1).isHidden());
    }

    /** Picks a place in the stand-in picker opened by the given field and hands the result back. */
    void pick(MainActivityDummy main, int field, String name, String lat, String lng) {
        // The field's click starts the picker for a result, which is read back as the next
        // started-for-result intent.
        main.findViewById(field).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, started.intent).setup().get();
        // The picker's form is the first child of the content view; child 1 is skipped, and 4 is
        // the button that sets the result.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(2)).setText(lat);
        ((EditText) form.getChildAt(3)).setText(lng);
        form.getChildAt(4).performClick();
        // Feeds the picker's result code and intent to the main screen as though the picker had
        // returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void bookOpensTheFormOrNeedsADestinationAndSendsFarPickupsToThePickupEditor() {
        // With the random pickup value signIn copied from the server, Book goes straight to the
        // order form.
        startMain().findViewById(R.id.bookRunner).performClick();
        // Read from the application's shadow, because this first main screen is not kept in a
        // variable.
        assertEquals(SubmitOrderDetailsDummy.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // With random pickup on, the runners' screen.
        prefs.edit().putString("randomPick", "yes").commit();
        // A second main screen is started so it reads the changed randomPick value.
        MainActivityDummy main = startMain();
        View book = main.findViewById(R.id.bookRunner);
        book.performClick();
        assertEquals("Please select destination location to proceed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(main, R.id.destinationPlace, "City Mall", "28.4700", "77.0400");
        book.performClick();
        Intent submit = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitOrderDetailsDummy.class.getName(), submit.getComponent().getClassName());
        assertEquals("City Mall", submit.getStringExtra("destinationLocation"));
        assertEquals(28.47, submit.getDoubleExtra("latitude", 0), 1e-9);
        // The eta extra is checked as the value the screen computes for this pick.
        assertEquals(20, submit.getIntExtra("eta", 0));

        // About 12 km from the store.
        pick(main, R.id.pickupPlace, "Old Depot", "28.5500", "77.1000");
        book.performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPickupAddressActivity.class.getName(), edit.getComponent().getClassName());
        // Far from the store, Book opens the pickup editor instead of the order form and passes
        // "yes" to it.
        assertEquals("yes", edit.getStringExtra("isAbove1km"));
        assertEquals("Old Depot", edit.getCharSequenceExtra("pickupLocation").toString());
    }

    @Test
    public void fabMenusShowTheOverlayCollapseOnTouchAndReachThePaymentScreens() {
        MainActivityDummy main = startMain();
        View book = tab(main, 0).getView();
        View overlay = book.findViewById(R.id.overlay);
        // Expanding the floating menu shows the overlay; tapping the overlay collapses it again.
        book.findViewById(R.id.fab_expand_menu_button).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        book.findViewById(R.id.fab_expand_menu_button).performClick();
        // A single ACTION_DOWN at (5, 5) on the book container also collapses the menu, without
        // any click.
        book.findViewById(R.id.bookContainer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        book.findViewById(R.id.recharge).performClick();
        // Recharge opens a dialog whose layout holds the amount field.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recharge_amount) != null);

        main.findViewById(R.id.tabOrders).performClick();
        View orders = tab(main, 1).getView();
        // The Orders tab has its own floating menu and overlay, with the same expand and collapse.
        orders.findViewById(R.id.fab_expand_menu_button).performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.overlayOrders).getVisibility());
        orders.findViewById(R.id.overlayOrders).performClick();
        assertEquals(View.GONE, orders.findViewById(R.id.overlayOrders).getVisibility());
        // Citrus: the first tap binds the user, the next opens the payment screen.
        orders.findViewById(R.id.addMoney).performClick();
        // Binding the user reports back on a later loop pass, so the test waits for the toast
        // before the second tap.
        waitUntil(() -> "User bound successfully".equals(ShadowToast.getTextOfLatestToast()));
        orders.findViewById(R.id.addMoney).performClick();
        assertEquals(PayUsing.class.getName(), startedClass(main));
    }

    @Test
    public void orderListsFollowTheRunnerAndRowsOpenTheirScreens() throws Exception {
        MainActivityDummy main = startMain();
        main.findViewById(R.id.tabOrders).performClick();
        // The first order placed is the one cancelled later; being older, it is the lower row.
        String cancelled = placeOrder("9811111111");
        String order = placeOrder("9822222222");
        ListView waiting = list(main, 0);
        // The waiting list fills from the server after the orders are placed, so the test polls
        // for both rows.
        waitUntil(() -> waiting.getChildCount() == 2);

        // Newest first. The status label's pop-up cancels the older order.
        View older = waiting.getChildAt(1);
        assertEquals("Placed", ((TextView) older.findViewById(R.id.orderStatus)).getText().toString());
        older.findViewById(R.id.orderStatus).performClick();
        waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The pop-up's item listener is called directly with the menu's cancel item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_cance));
        // A cancelled order leaves the waiting list and appears in the completed list, whose
        // adapter counts it though that tab is not on screen.
        waitUntil(() -> waiting.getChildCount() == 1 && list(main, 2).getAdapter().getCount() == 1);

        // The status label's "Edit order" hands the editor the ids its cancel reads and the runner's number.
        server.accept(order);
        // After the server accepts the order, the row's status text changes on a refresh, which
        // the test waits for.
        waitUntil(() -> "On way to Store".equals(((TextView) waiting.getChildAt(0).findViewById(R.id.orderStatus)).getText().toString()));
        waiting.getChildAt(0).findViewById(R.id.orderStatus).performClick();
        // The latest pop-up is still the cancel one until the new pop-up shows, so the test waits
        // for a different object.
        waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != popup);
        PopupMenu edit = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(edit).getOnMenuItemClickListener().onMenuItemClick(edit.getMenu().findItem(R.id.editOrder));
        assertEquals(EditPackageBeforePickActivity.class.getName(), startedClass(main));
        Intent editor = shadowOf(main).getNextStartedActivity();
        // The editor gets the order's packages as a serializable list; the first package carries
        // the order id.
        PackageModel pkg = (PackageModel) ((ArrayList<?>) editor.getSerializableExtra("packageModelArrayList")).get(0);
        // The three values are joined into one string so a single assertion checks all of them.
        assertEquals(order + " false 9000000001", pkg.getOrderId() + " " + pkg.getIsMultiple() + " " + editor.getStringExtra("dbNumber"));

        server.pickUp(order);
        main.findViewById(R.id.tabInProgress).performClick();
        // A picked-up order leaves the waiting adapter and shows as the one row of the in-progress
        // list.
        waitUntil(() -> waiting.getAdapter().getCount() == 0 && list(main, 1).getChildCount() == 1);
        // The row click passes position 0 and id 0, as the list would.
        list(main, 1).performItemClick(list(main, 1).getChildAt(0), 0, 0);
        Intent inProgress = shadowOf(main).getNextStartedActivity();
        assertEquals(InProgressDeliveriesActivity.class.getName(), inProgress.getComponent().getClassName());
        assertEquals(order, inProgress.getStringExtra("orderId"));

        server.deliver(order);
        main.findViewById(R.id.tabCompleted).performClick();
        ListView completed = list(main, 2);
        // The completed list then holds the delivered order and the cancelled one: two rows.
        waitUntil(() -> list(main, 1).getAdapter().getCount() == 0 && completed.getChildCount() == 2);
        completed.performItemClick(completed.getChildAt(0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(order, details.getStringExtra("orderId"));
        // Delivered is at position 0 and cancelled at 1, so the newer order is first here too.
        assertEquals(cancelled, ((InQueue) completed.getAdapter().getItem(1)).getOrder_id());

        // The delivered order is rated from its details screen.
        CompletedDeliveriesActivity screen = Robolectric.buildActivity(CompletedDeliveriesActivity.class, details).setup().get();
        screen.findViewById(R.id.rateDelivery).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The completed list's item receives 4 stars, so the rating reaches the main screen's list
        // as well as the server.
        waitUntil(() -> "Thanks for your feedback".equals(ShadowToast.getTextOfLatestToast())
                && ((InQueue) completed.getAdapter().getItem(0)).getStars() == 4);
        // Once rated, the rate button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rateDelivery).getVisibility());
        screen.findViewById(R.id.viewRoute).performClick();
        // The route link is the server root with the order id as a query parameter.
        assertEquals(server.rootUrl() + "/route?order_id=" + order, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void editWithTheServerGoneGivesUpOnceAndLeavesNoDialog() throws Exception {
        MainActivityDummy main = startMain();
        main.findViewById(R.id.tabOrders).performClick();
        placeOrder("9833333333");
        ListView waiting = list(main, 0);
        waitUntil(() -> waiting.getChildCount() == 1);
        // The order is already listed, so only the edit check meets the stopped server.
        server.stop();
        waiting.getChildAt(0).findViewById(R.id.orderStatus).performClick();
        waitUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.editOrder));
        // Four checks, 3 s apart, each with a new connection and dialog.
        for (int i = 0; i < 5; i++) {
            // Each pass moves the looper clock 3 s and then sleeps 100 ms in real time, so work
            // off the main thread can finish before the next pass; five passes cover the four
            // checks and the failure after them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(100);
        }
        // After the last check fails, a single toast gives up.
        assertEquals("Failed to make a connection, please check your internet and try again!", ShadowToast.getTextOfLatestToast());
        // Every dialog the checks showed must be closed at the end, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Rows are built with a null parent and no convertView, so each adapter inflates a new row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static InQueue order(String id, String status) {
        InQueue order = new InQueue();
        order.setOrder_id(id);
        order.setOrder_status(status);
        return order;
    }

    static PackageModel pkg(String status, String placed, String accepted) {
        PackageModel pkg = new PackageModel();
        pkg.setOrderStatus(status);
        pkg.setPlacedTime(placed);
        pkg.setAcceptedTime(accepted);
        return pkg;
    }

    @Test
    public void listRowsShowOnlyTheirOwnOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // The id shows although the delivery address is missing.
        InQueue noAddress = order("1001", "Cancelled by store");
        noAddress.setDeliveryAddress("");
        // The same order is shown with a prefix by CancelledAdapter and as the bare id by
        // MyCompletedAdapter.
        assertEquals("Order Id - 1001", text(new CancelledAdapter(app, new ArrayList<>(Arrays.asList(noAddress))).getView(0, null, null), R.id.orderId));
        assertEquals("1001", text(new MyCompletedAdapter(app, new ArrayList<>(Arrays.asList(noAddress))).getView(0, null, null), R.id.orderId));

        // A recycled row of an order without a pickup time shows none.
        InQueue picked = order("1002", "Picked Up");
        picked.setPickedTime("14:00");
        picked.setPickedDate("2026-12-13");
        // The second order has no picked time or date set.
        MyProgressAdapter progress = new MyProgressAdapter(app, new ArrayList<>(Arrays.asList(picked, order("1003", "Picked Up"))));
        // Row 0 is passed in as convertView for position 1, so any pickup time left from order
        // 1002 must be cleared.
        assertEquals("", text(progress.getView(1, progress.getView(0, null, null), null), R.id.timeNumber));

        // Times in another form than HH:mm are shown as given; a package without a phone number gets a row.
        View details = new OrderDetailsAdapter(app, new ArrayList<>(Arrays.asList(pkg("Accepted", "9 AM", "10 AM")))).getView(0, null, null);
        // "9 AM" and "10 AM" do not follow HH:mm, and they come back unchanged.
        assertEquals("9 AM 10 AM", text(details, R.id.publishedTime) + " " + text(details, R.id.acceptedTime));

        // The amount "ten" is not a number, so the row's amount field reads "Error!".
        assertEquals("Error!", text(new PaymentAdapter(app, new ArrayList<>(Arrays.asList(new Recharge("ten", null, null)))).getView(0, null, null), R.id.rechargedAmount));

        // Package numbers count the open packages left after one is removed.
        ArrayList<PackageModel> packages = new ArrayList<>(Arrays.asList(pkg("Processing", "", ""), pkg("Cancelled", "", ""), pkg("Processing", "", "")));
        // The adapter is given this same list object, so removing from it changes what the adapter
        // sees.
        PackageForEditAdapter editor = new PackageForEditAdapter(app, packages);
        editor.getCount();
        // After removing the first Processing package the list is Cancelled, Processing; getCount
        // runs again before getView, and the row at position 1 is the first open package, so it is
        // numbered 1.
        packages.remove(0);
        editor.getCount();
        assertEquals("package #1 details", text(editor.getView(1, null, null), R.id.packageNumber));
    }

    @Test
    public void pushMessagesAreStoredCountedListedAndRemoved() {
        MainActivityDummy main = startMain();
        // The gcm extra carries the message as a JSON string.
        Intent push = new Intent(main, MyGcmListenerService.class).putExtra("from", "sender")
                .putExtra("gcm", "{\"message\":\"Runner assigned\"}");
        // The service is started with the push intent, as a delivered push would start it.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        Bundle data = new Bundle();
        data.putString("alert", "Order delivered");
        // The second notification comes through the broadcast receiver with an alert in a bundle;
        // both paths raise notificationCount, so the test waits for 2.
        main.sendBroadcast(new Intent(main, NotifsReceiver.class).putExtra("data", data));
        waitUntil(() -> prefs.getInt("notificationCount", 0) == 2);

        // Opening the list resets the unread count to 0 at once.
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        assertEquals(0, prefs.getInt("notificationCount", 0));
        RecyclerView rows = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, rows.getChildCount());
        // The GCM message is the first row.
        assertEquals("Runner assigned", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_desc)).getText().toString());
        rows.getChildAt(0).performLongClick();
        assertEquals(1, rows.getChildCount());
        // A long click deletes the notification from the database as well as from the list.
        assertEquals(1, DatabaseHelperClass.getInstance(main).getNotificationCount());
    }

    @Test
    public void menuOpensPaymentHistorySettingsAndSupport() {
        MainActivityDummy main = startMain();
        // items and screens are parallel arrays: each menu item must start the screen at the same
        // index.
        int[] items = {R.id.action_payment_history, R.id.action_settings, R.id.action_support};
        Class<?>[] screens = {PaymentHistoryActivity.class, SettingsActivity.class, SupportActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
