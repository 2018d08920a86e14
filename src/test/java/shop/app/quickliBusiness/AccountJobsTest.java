/*
 * Drives the app's account flows under Robolectric against a StandInServer that setUp starts
 * before each test and tearDown stops after it. Each test builds a real activity and acts on its
 * views. It then uses next to wait for the screen that the action launches, check its class and
 * build it, so a chain of screens is followed one intent at a time. Afterwards the default shared
 * preferences are read to check what sign-in saved. pushToken asks InstanceID for a token with the
 * arguments given, and the tests compare the app's intent extra and the server's stored value
 * against it.
 */
package shop.app.quickliBusiness;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.signIn;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import shop.app.quickliBusiness.Activities.MainActivityDummy;
import shop.app.quickliBusiness.Activities.OnBoardingScreen;
import shop.app.quickliBusiness.Activities.RegisterActivity;
import shop.app.quickliBusiness.Activities.RegisterConfirmation;
import shop.app.quickliBusiness.Activities.SignUpActivity;
import shop.app.quickliBusiness.Activities.SplashScreen;
import shop.app.quickliBusiness.Activities.VerifyAccountActivity;
import shop.app.quickliBusiness.Receivers.RegistrationIntentService;
import standin.StandInServer;

/** Start, onboarding, registration, OTP sign-in, signed-in launch and the push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Assigned anew before every test by startServer and stopped after every test, so stores and
     * OTPs set up in one test are made by that test.
     */
    StandInServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        server = startServer();
        app = RuntimeEnvironment.getApplication();
        // The sign-in tests read signedIn, store_id, store_name and contactNoAtLogin from this
        // store once the app has finished.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the next screen that from starts, checks its class and creates it. */
    private <T extends Activity> T next(final Activity from, Class<T> screen) {
        // A screen can be started from a reply that arrives on another thread, so this polls. peek
        // leaves the intent queued so that getNextStartedActivity below can consume it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the app started some other screen than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras on. setup takes the new screen
        // through create, start and resume, so its views are ready to use.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until some alert dialog has been shown, which lets callers poll with waitUntil.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private String pushToken() throws Exception {
        // The tests compare this value with the reg_id extra the app puts in its intent and with
        // the value the server records.
        return InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    @Test
    public void firstLaunchChecksLocationThenShowsOnboardingOnce() {
        // Both providers are turned off, so the splash screen's location check finds no source
        // enabled and shows the settings dialog during setup.
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The manifest's launcher is the splash screen, with its layout.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        // setup runs the whole start-up lifecycle, so the dialog is already showing when it is
        // read on the next lines.
        ActivityController<SplashScreen> start = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        assertNotNull(start.get().findViewById(R.id.progress));
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", dialogMessage());

        // Back from the location settings with GPS on, the check runs again and asks for the permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the settings request is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = shadowOf(start.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_CANCELED is what back from the settings screen gives. GPS is now on, so only the
        // provider state lets the check pass this time.
        shadowOf(start.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        SplashScreen splash = start.get();
        // Request code 1 is what the splash screen asked with, and the denial below answers that
        // code.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The handler is called directly with both permissions denied, as a person refusing the
        // prompt would produce.
        splash.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(dialogMessage().startsWith("Location request must be granted"));

        // With both permissions granted up front, a fresh splash screen passes its checks and goes
        // straight to onboarding.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        OnBoardingScreen onBoarding = next(Robolectric.buildActivity(SplashScreen.class).setup().get(), OnBoardingScreen.class);
        onBoarding.findViewById(R.id.getStarted).performClick();
        next(onBoarding, SignUpActivity.class);
        // A second launch skips onboarding and goes to sign-up, which shows that tapping
        // getStarted recorded that onboarding was seen.
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), SignUpActivity.class);
    }

    @Test
    public void registerStoreFromSignUpLink() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The register link opens the form. Submitting it empty must only show the toast.
        signUp.findViewById(R.id.register).performClick();
        RegisterActivity register = next(signUp, RegisterActivity.class);
        register.findViewById(R.id.signUp).performClick();
        assertEquals("Kindly fill all the fields", ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.name)).setText("Corner Shop");
        ((EditText) register.findViewById(R.id.eMail)).setText("corner@example.store");
        EditText phone = register.findViewById(R.id.phone);
        // The phone field gets focus first so that the focus move made by ten digits can be
        // observed.
        phone.requestFocus();
        phone.setText("9876543210");
        // dismissKeypad: ten digits move the focus on to the business name
        assertTrue(register.findViewById(R.id.businessName).hasFocus());
        ((EditText) register.findViewById(R.id.businessName)).setText("Corner Shop Pvt Ltd");
        register.findViewById(R.id.signUp).performClick();
        // A filled form leads to the confirmation screen. Its sign-in button leads back to
        // sign-up.
        RegisterConfirmation confirmation = next(register, RegisterConfirmation.class);
        confirmation.findViewById(R.id.signIn).performClick();
        next(confirmation, SignUpActivity.class);
    }

    @Test
    public void signInWithOtp() throws Exception {
        // createStore returns the store's id, which sign-in must later save as store_id.
        String storeId = server.createStore("9812345678", "Corner Shop", 100);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.phone)).setText("9812345678");
        signUp.findViewById(R.id.next).performClick();
        VerifyAccountActivity verify = next(signUp, VerifyAccountActivity.class);
        // The verification screen gets the number and the push token as extras; reg_id must equal
        // a freshly fetched token.
        assertEquals("9812345678", verify.getIntent().getStringExtra("reg_number"));
        assertEquals(pushToken(), verify.getIntent().getStringExtra("reg_id"));

        EditText otp = verify.findViewById(R.id.otp);
        // Picks whichever of the two codes differs from the last OTP issued, so the first attempt
        // is certain to be wrong.
        otp.setText(server.lastOtp("9812345678").equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.next).performClick();
        // The check goes through the server, so the toast is awaited instead of read at once.
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        verify.findViewById(R.id.resend).performClick();
        waitUntil(() -> "OTP sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the resend, lastOtp returns the newly issued code, so this attempt must succeed.
        otp.setText(server.lastOtp("9812345678"));
        verify.findViewById(R.id.next).performClick();
        waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(MainActivityDummy.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // Successful sign-in must save all four values that the signed-in launch depends on.
        assertTrue(prefs.getBoolean("signedIn", false));
        assertEquals(storeId, prefs.getString("store_id", ""));
        assertEquals("Corner Shop", prefs.getString("store_name", ""));
        assertEquals("9812345678", prefs.getString("contactNoAtLogin", ""));
    }

    @Test
    public void signedInLaunchChecksStoreWithServer() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // signIn is given the server, a phone number and a number, and returns the id of the store
        // it signs in to.
        String storeId = signIn(server, "9800000001", 500);
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), MainActivityDummy.class);

        // With the store marked Inactive, the next launch must show the deactivation dialog
        // instead of opening the main screen.
        server.setStoreStatus(storeId, "Inactive");
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage().startsWith("Your store has been deactivated."));

        // commit writes synchronously, so the changed key is in place before the next splash
        // screen reads it.
        prefs.edit().putString("SecretKey", "stale").commit();
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), SignUpActivity.class);
        // The default is true, so this passes only when the app stored signedIn as false, not when
        // the key is simply missing.
        assertFalse(prefs.getBoolean("signedIn", true));
    }

    @Test
    public void pushTokenSentWhenSignedIn() throws Exception {
        final String storeId = signIn(server, "9800000002", 0);
        // Opening the main screen while signed in must start the registration service, which the
        // test then runs itself.
        Robolectric.buildActivity(MainActivityDummy.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the IntentService is built and
        // made to handle the captured intent.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        final String token = pushToken();
        // The upload happens asynchronously, so the test polls until the server holds the same
        // token.
        waitUntil(() -> token.equals(server.regId(storeId)));
    }
}
