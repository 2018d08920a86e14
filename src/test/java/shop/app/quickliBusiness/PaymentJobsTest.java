/*
 * Runs the store's recharge and payment screens against a StandInServer whose payments answer
 * unpaid until a test calls setPaid(true). The RazorPay path goes from the main screen's recharge
 * pop-up to the checkout activity, whose WebView is given the page that the server's Pay link
 * redirects to, then on through the progress and confirmation screens that update the balance. The
 * card path goes from the pay-using screen through add money, pay options and card entry. Toasts
 * are read as the latest one, so tests reset them between steps that expect the same text.
 */
package shop.app.quickliBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.signIn;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.citrus.asynch.Binduser;
import com.razorpay.Checkout;
import com.razorpay.CheckoutActivity;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import shop.app.quickliBusiness.Activities.AddMoneyActivity;
import shop.app.quickliBusiness.Activities.CreditCardActivity;
import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Activities.PayOptionsActivity;
import shop.app.quickliBusiness.Activities.PayUsing;
import shop.app.quickliBusiness.Activities.PaymentConfirmationActivity;
import shop.app.quickliBusiness.Activities.PaymentHistoryActivity;
import shop.app.quickliBusiness.Activities.ProgressActivity;
import standin.StandInServer;

/** Recharges and payments: both gateways answer unpaid unless the test's own call sets them paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * setUp signs in a new store with a balance of 500 before each test; prefs is the file signIn
     * wrote.
     */
    StandInServer server;
    String storeId;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        server = startServer();
        storeId = signIn(server, "9876500001", 500);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Main screen opened for a recharge: types the amount in the pop-up and returns the screen. */
    MainActivityDummy rechargePopUp(String amount) {
        // With the statusfromrazorpay extra the main screen opens the recharge pop-up itself,
        // which is the latest dialog here.
        MainActivityDummy main = Robolectric.buildActivity(MainActivityDummy.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityDummy.class).putExtra("statusfromrazorpay", true)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.recharge_amount)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The checkout is started for a result once the amount is accepted, possibly on a later
        // loop pass.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    /** Plays the browser on the checkout page: follows Pay and loads where it leads into the WebView. */
    CheckoutActivity pay(IntentForResult started, String amount) throws Exception {
        // The checkout is built from the intent the main screen started, so it gets the amount as
        // the app sent it.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
        WebView page = checkout.findViewById(R.id.checkout_webview);
        // The checkout page address must carry the amount typed in the pop-up.
        assertEquals(server.rootUrl() + "/checkout?amount=" + amount, shadowOf(page).getLastLoadedUrl());
        // Runs the WebView client's page-loaded callbacks, since no real page loads in the test.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(followPay(amount));
        // The checkout finishes itself once it reaches the done page; its result is read after
        // that.
        waitUntil(checkout::isFinishing);
        return checkout;
    }

    /** Where the checkout page's Pay link leads: its done page with payment_id, or with error when unpaid. */
    String followPay(String amount) throws Exception {
        HttpURLConnection link = (HttpURLConnection) new URL(server.rootUrl() + "/checkout/pay?amount=" + amount).openConnection();
        // Redirects are not followed, so the Location header holds the done page address;
        // getHeaderField sends the request.
        link.setInstanceFollowRedirects(false);
        return link.getHeaderField("Location");
    }

    @Test
    public void razorpayRechargeIsUnpaidUntilSetPaidThenVerifiedAndStored() throws Exception {
        prefs.edit().putString("paymentGateway", "RazorPay").commit();
        MainActivityDummy main = rechargePopUp("300");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CheckoutActivity checkout = pay(started, "300");
        // Unpaid by default, so the checkout ends with the gateway's error code.
        assertEquals(Checkout.ERROR_CODE, shadowOf(checkout).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // A fresh checkout on the same intent checks the back button path: back asks for
        // confirmation, and the positive button cancels.
        CheckoutActivity cancelled = Robolectric.buildActivity(CheckoutActivity.class, started.intent).setup().get();
        cancelled.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        server.setPaid(true);
        MainActivityDummy paid = rechargePopUp("300");
        started = shadowOf(paid).getNextStartedActivityForResult();
        checkout = pay(started, "300");
        // RESULT_OK is passed explicitly together with the checkout's result intent, which carries
        // the payment id from the done page.
        shadowOf(paid).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(checkout).getResultIntent());
        Intent progress = shadowOf(paid).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        // The amount goes on to ProgressActivity as the string typed in the pop-up.
        assertEquals("300", progress.getStringExtra("amount"));
        // The checkout's intent stays in the plain started list; only what ProgressActivity starts may follow.
        shadowOf(paid).clearNextStartedActivities();
        Robolectric.buildActivity(ProgressActivity.class, progress).setup();
        waitUntil(() -> shadowOf(paid).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(paid).getNextStartedActivity();
        assertEquals(PaymentConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        PaymentConfirmationActivity done = Robolectric.buildActivity(PaymentConfirmationActivity.class, confirmation).setup().get();
        // 500 from setUp plus the 300 recharge gives 800, shown with one decimal.
        assertEquals("₹800.0", ((TextView) done.findViewById(R.id.confirmation_balance)).getText().toString());
        done.findViewById(R.id.confirmation_done).performClick();
        // Done writes the new balance to delivery_amount, and the server holds the same 800.
        assertEquals("800.0", prefs.getString("delivery_amount", ""));
        assertEquals(800, server.balance(storeId), 0.001);
    }

    @Test
    public void citrusBindAddMoneyAndCardChargesAnswerUnpaid() {
        PayUsing payUsing = Robolectric.setupActivity(PayUsing.class);
        View neft = payUsing.findViewById(R.id.relative_pay_using_neft);
        // The NEFT section is hidden once the screen has loaded; each tap on its label toggles it.
        waitUntil(() -> neft.getVisibility() == View.GONE);
        payUsing.findViewById(R.id.pay_using_neft).performClick();
        assertEquals(View.VISIBLE, neft.getVisibility());
        payUsing.findViewById(R.id.pay_using_neft).performClick();
        waitUntil(() -> neft.getVisibility() == View.GONE);
        payUsing.findViewById(R.id.pay_using_add_money).performClick();
        // The first add-money tap binds the user; only the second opens AddMoneyActivity.
        waitUntil(() -> "User bound successfully".equals(ShadowToast.getTextOfLatestToast()));
        payUsing.findViewById(R.id.pay_using_add_money).performClick();
        AddMoneyActivity addMoney = Robolectric.buildActivity(AddMoneyActivity.class, shadowOf(payUsing).getNextStartedActivity()).setup().get();
        ((EditText) addMoney.findViewById(R.id.add_money_amount)).setText("250");
        addMoney.findViewById(R.id.add_money_proceed).performClick();
        Intent options = shadowOf(addMoney).getNextStartedActivity();
        // The options intent is kept so the same screen can be rebuilt after the card is saved.
        PayOptionsActivity payOptions = Robolectric.buildActivity(PayOptionsActivity.class, options).setup().get();
        payOptions.findViewById(R.id.pay_options_credit).performClick();
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, shadowOf(payOptions).getNextStartedActivity()).setup().get();
        enterCard(card, "4111111111111111", "12/30", "123");
        ((CheckBox) card.findViewById(R.id.card_save)).setChecked(true);
        card.findViewById(R.id.card_pay).performClick();
        // Card charges answer unpaid even with save checked.
        waitUntil(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));

        // The card was saved: the options list it, and paying with it and its CVV is unpaid too.
        ShadowToast.reset();
        payOptions = Robolectric.buildActivity(PayOptionsActivity.class, options).setup().get();
        ListView saved = payOptions.findViewById(R.id.saved_card_list);
        waitUntil(() -> saved.getChildCount() == 1);
        // The 16-digit number is shown as twelve X characters and its last four digits.
        assertEquals("XXXXXXXXXXXX1111", ((TextView) saved.getChildAt(0).findViewById(R.id.account_no)).getText().toString());
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        ((EditText) saved.getChildAt(0).findViewById(R.id.cvv_list)).setText("123");
        saved.getChildAt(0).findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paymentHistoryListsRecharges() throws Exception {
        server.setPaid(true);
        for (String amount : new String[]{"200", "300"}) {
            // The payment id is read from the done page address the Pay link redirects to, without
            // any checkout screen.
            String paymentId = Uri.parse(followPay(amount)).getQueryParameter("payment_id");
            // Records each recharge through the server call directly with the store id, payment
            // id, amount and SecretKey.
            server.call("razorAuthenticate", new JSONArray().put(storeId).put(paymentId).put(amount).put(prefs.getString("SecretKey", "")).put("Yes"));
        }
        PaymentHistoryActivity history = Robolectric.setupActivity(PaymentHistoryActivity.class);
        ListView list = history.findViewById(R.id.payment_history_list);
        waitUntil(() -> list.getChildCount() == 2);
        // Newest first: 300 then 200, shown with one decimal.
        assertEquals("₹300.0", ((TextView) list.getChildAt(0).findViewById(R.id.rechargedAmount)).getText().toString());
        assertEquals("₹200.0", ((TextView) list.getChildAt(1).findViewById(R.id.rechargedAmount)).getText().toString());
        assertEquals("RazorPay", ((TextView) list.getChildAt(0).findViewById(R.id.mode)).getText().toString());
    }

    @Test
    public void cardEntryTellsWhatIsMissing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class)
                .putExtra("payable_amount", "100").putExtra("recharge_amount", "100").putExtra("mode", "debit");
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        // Each check is asserted right after the click, so the fields are checked on the click
        // itself before any request.
        card.findViewById(R.id.card_pay).performClick();
        assertEquals("Please enter complete details", ShadowToast.getTextOfLatestToast());
        enterCard(card, "4111111111111111", "", "123");
        card.findViewById(R.id.card_pay).performClick();
        assertEquals("Please enter expiry details", ShadowToast.getTextOfLatestToast());
        enterCard(card, "4111111111111111", "12/30", "");
        card.findViewById(R.id.card_pay).performClick();
        assertEquals("Please enter cvv", ShadowToast.getTextOfLatestToast());
        enterCard(card, "4111111111111111", "", "123");
        // With an expiry missing, save and pay shows the general message, where pay shows the
        // expiry one.
        card.findViewById(R.id.card_save_and_pay).performClick();
        assertEquals("Please enter complete details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBillThatCannotBeHadClosesTheWaitAndSaysSo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class)
                .putExtra("payable_amount", "100").putExtra("recharge_amount", "100").putExtra("mode", "credit");
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        // The bind is started with the card screen as context before the server is stopped.
        new Binduser(card, (success, error) -> { }).execute("store@example.com", "9876500001");
        server.stop();
        enterCard(card, "4111111111111111", "12/30", "123");
        // Pay, save then pay, save and pay: each asks for the bill, which the server can't give.
        int[] buttons = {R.id.card_pay, R.id.card_pay, R.id.card_save_and_pay};
        for (int i = 0; i < buttons.length; i++) {
            ((CheckBox) card.findViewById(R.id.card_save)).setChecked(i == 1);
            // Resetting each pass makes every wait need its own toast.
            ShadowToast.reset();
            card.findViewById(buttons[i]).performClick();
            waitUntil(() -> "Could not get the bill".equals(ShadowToast.getTextOfLatestToast()));
            // The waiting dialog must be closed once the bill fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Sets all three fields each time; an empty string clears a field left over from an earlier
     * call.
     */
    static void enterCard(CreditCardActivity card, String number, String expiry, String cvv) {
        ((EditText) card.findViewById(R.id.card_number)).setText(number);
        ((EditText) card.findViewById(R.id.card_expiry)).setText(expiry);
        ((EditText) card.findViewById(R.id.card_cvv)).setText(cvv);
    }
}
