/*
 * Drives the app's screens under Robolectric against a StandInServer. Each test starts a fresh
 * server in setUp, signs in with PHONE and keeps the default SharedPreferences, and the server is
 * stopped in tearDown. A test reaches a screen through fromMenu or setting, which tap a real menu
 * item or list row and then use next to check and build the activity that was launched. It then
 * types into views, presses dialog buttons and waits for toasts. It checks the outcome in three
 * places: the views, the preferences and the store record read back with storeInServer.
 */
package shop.app.quickliBusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.signIn;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.helpshift.Core;
import com.helpshift.support.HelpshiftActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.app.quickliBusiness.Activities.ChangePasswordActivity;
import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Activities.NotificationSettingsDummy;
import shop.app.quickliBusiness.Activities.ProfileActivity;
import shop.app.quickliBusiness.Activities.SendOtpActivity;
import shop.app.quickliBusiness.Activities.SettingsActivity;
import shop.app.quickliBusiness.Activities.SupportActivity;
import shop.app.quickliBusiness.Activities.UpdateStoreLocation;
import shop.app.quickliBusiness.Activities.UsersecurityActivity;
import shop.app.quickliBusiness.fragment.HelpFragment;
import standin.StandInServer;

/** Settings, profile, security, notification settings and support, each reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The signed-in number; the send-OTP field and the profile's contact popup are expected to
     * show it, and storeInServer and lastOtp look the store up by it.
     */
    static final String PHONE = "9876500008";
    StandInServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // A new server per test keeps one test's saved email, location or notification choices out
        // of the next.
        server = startServer();
        signIn(server, PHONE, 500);
        // The same preference store the screens write to, so keys such as email, latitude and
        // unsubscribed_sms_marketing can be read back directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen the last tap started, checking it is the expected one. */
    static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue and gives null when
        // nothing was started, so a missing launch fails here with a NullPointerException, not an
        // assertion message.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity has its views inflated
        // and ready to click; the launch intent is passed on so extras reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T fromMenu(int itemId, Class<T> type) {
        MainActivityDummy main = Robolectric.buildActivity(MainActivityDummy.class).setup().get();
        // Drops any launch queued earlier, including during the main screen's setup, so next sees
        // only what the menu tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(itemId);
        return next(type);
    }

    /**
     * Builds a new main and settings screen on every call; row 0 is Profile, 1 Security and 2
     * Notifications, as the first test checks.
     */
    static <T extends Activity> T setting(int row, Class<T> type) {
        ListView list = (ListView) fromMenu(R.id.action_settings, SettingsActivity.class).findViewById(R.id.settingsList);
        // The row is passed as both position and id, with a null row view.
        list.performItemClick(null, row, row);
        return next(type);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitForToast(String text) {
        // getTextOfLatestToast reports only the newest toast, so this waits for the given text to
        // be the most recent one.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Parses the JSON that signInStore returns for PHONE, which the tests use to confirm that the
     * app's changes reached the server.
     */
    JSONObject storeInServer() throws Exception {
        return new JSONObject(server.signInStore(PHONE));
    }

    @Test
    public void settingsListsProfileSecurityNotificationsInOrder() {
        ListView list = (ListView) fromMenu(R.id.action_settings, SettingsActivity.class).findViewById(R.id.settingsList);
        // Each row's screen is opened by setting(row, ...) in the tests below.
        String[] rows = {"Profile", "Security", "Notifications"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], list.getAdapter().getItem(i));
        }
    }

    @Test
    public void profileUpdatesEmailShowsPhonesAndUpdatesLocation() throws Exception {
        ProfileActivity profile = setting(0, ProfileActivity.class);
        assertEquals("Test Store", ((TextView) profile.findViewById(R.id.storeName)).getText().toString());

        click(profile, R.id.storeEmail);
        // The click opened the email dialog; its view is cast straight to EditText, so the
        // dialog's own view must be the input field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("owner@shop.in");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Prefs and the label are checked only once the success toast shows, as the update
        // completes asynchronously.
        waitForToast("Email updated successfully");
        assertEquals("owner@shop.in", prefs.getString("email", ""));
        assertEquals("owner@shop.in", ((TextView) profile.findViewById(R.id.storeEmail)).getText().toString());

        click(profile, R.id.contactNumbers);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(PHONE, ((TextView) popup.getContentView().findViewById(R.id.phone1)).getText().toString());

        // The last known GPS fix is set before the location screen opens, so 28.5, 77.1 is the
        // position it saves, stored as the strings "28.5" and "77.1".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.5);
        here.setLongitude(77.1);
        shadowOf((LocationManager) profile.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(profile, R.id.storeLocation);
        UpdateStoreLocation location = next(UpdateStoreLocation.class);
        click(location, R.id.updateLocation);
        // The location screen finishes itself after saving, which signals that the values are
        // stored.
        waitUntil(location::isFinishing);
        assertEquals("28.5", prefs.getString("latitude", ""));
        assertEquals("77.1", prefs.getString("longitude", ""));
        JSONObject store = storeInServer();
        assertEquals("owner@shop.in", store.getString("email"));
        assertEquals("28.5", store.getString("latitude"));
    }

    @Test
    public void securityChangesPasswordWithTheOtp() {
        click(setting(1, UsersecurityActivity.class), R.id.changePassword);
        SendOtpActivity sendOtp = next(SendOtpActivity.class);
        EditText number = (EditText) sendOtp.findViewById(R.id.mobileNumber);
        TextView error = (TextView) sendOtp.findViewById(R.id.errorText);
        // The field starts filled with the signed-in number.
        assertEquals(PHONE, number.getText().toString());
        // Five digits is too short: the screen shows the 10-digit error and stays put.
        number.setText("98765");
        click(sendOtp, R.id.sendOtp);
        assertEquals("Number should be 10 digits!", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        number.setText(PHONE);
        click(sendOtp, R.id.sendOtp);
        // Sending the OTP is asynchronous; peekNextStartedActivity leaves the intent queued, so
        // next can still take it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        EditText otp = (EditText) change.findViewById(R.id.otp);
        ((EditText) change.findViewById(R.id.newPassword)).setText("secret123");
        // Picks a code sure to differ from the one sent: if the server's last OTP is "1111" it
        // enters "2222", otherwise "1111".
        otp.setText(server.lastOtp(PHONE).equals("1111") ? "2222" : "1111");
        click(change, R.id.updatePassword);
        waitForToast("Invalid OTP");
        // A wrong OTP leaves the screen open so the user can retry.
        assertFalse(change.isFinishing());

        click(change, R.id.resendOtp);
        waitForToast("OTP sent successfully");
        // After the resend, lastOtp gives the newly sent code, which the update then accepts.
        otp.setText(server.lastOtp(PHONE));
        click(change, R.id.updatePassword);
        waitForToast("Password updated successfully");
        assertTrue(change.isFinishing());
    }

    @Test
    public void notificationSwitchesAskAndStoreTheChoice() throws Exception {
        NotificationSettingsDummy settings = setting(2, NotificationSettingsDummy.class);
        Switch marketing = (Switch) settings.findViewById(R.id.markettingSwitch);
        // Marketing messages start switched on.
        assertTrue(marketing.isChecked());

        marketing.performClick();
        // Cancelling the confirmation keeps the switch on; idling the main looper runs any posted
        // work before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(marketing.isChecked());

        marketing.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming turns marketing off, stored as the string "true" under
        // unsubscribed_sms_marketing, while the transaction setting stays "false".
        waitUntil(() -> prefs.getString("unsubscribed_sms_marketing", "").equals("true"));
        assertEquals("false", prefs.getString("unsubscribed_sms_transaction", ""));
        assertEquals("Toggle to turn on", ((TextView) settings.findViewById(R.id.hint_marketing)).getText().toString());
        JSONObject store = storeInServer();
        assertEquals("true", store.getString("unsubscribed_sms_marketing"));
        // The server's record shows the marketing choice, and its alert flag is still "false".
        assertEquals("false", store.getString("unsubscribed_sms_alert"));

        // Refused once the store signed in elsewhere: the switch turns back, without asking again,
        // and the stored choice stays.
        prefs.edit().putString("SecretKey", "stale").commit();
        // The switch is off at this point, so this click asks to turn marketing back on.
        marketing.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Oops ! Something went wrong");
        // The switch returns to off, its state before the refused change.
        assertFalse(marketing.isChecked());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("true", prefs.getString("unsubscribed_sms_marketing", ""));
    }

    @Test
    public void supportOpensFaqsConversationAndHelp() {
        // Rows 0, 1 and 2 open FAQs, a conversation and the help screen.
        ListView list = (ListView) fromMenu(R.id.action_support, SupportActivity.class).findViewById(R.id.supportList);
        list.performItemClick(null, 0, 0);
        assertEquals(HelpshiftActivity.MODE_FAQS, next(HelpshiftActivity.class).getIntent()
                .getStringExtra(HelpshiftActivity.EXTRA_MODE));
        list.performItemClick(null, 1, 1);
        assertEquals(HelpshiftActivity.MODE_CONVERSATION, next(HelpshiftActivity.class).getIntent()
                .getStringExtra(HelpshiftActivity.EXTRA_MODE));
        // Helpshift has been given the store's name by now.
        assertEquals("Test Store", Core.getName());
        list.performItemClick(null, 2, 2);
        // next only accepts Activity types, so HelpFragment is launched as an activity here.
        next(HelpFragment.class);
    }
}
