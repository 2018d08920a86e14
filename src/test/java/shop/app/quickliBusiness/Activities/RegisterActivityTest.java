package shop.app.quickliBusiness.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.app.quickliBusiness.R;
import standin.StandInServer;

/** Sign-up through the real DDP client to the running server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    StandInServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    RegisterActivity signUp(String phone) {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.businessName)).setText("Asha Stores");
        ((EditText) activity.findViewById(R.id.eMail)).setText("asha@example.com");
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        activity.findViewById(R.id.signUp).performClick();
        return activity;
    }

    @Test
    public void signUpRegistersTheStoreAndShowsConfirmation() throws Exception {
        final RegisterActivity activity = signUp("9876543210");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegisterConfirmation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The store now exists: it can ask for a sign-in OTP.
        JSONObject otp = (JSONObject) server.call("otpVerifyStoreMethod", new JSONArray().put("{\"phone\":\"9876543210\"}"));
        assertEquals("OTP sent", otp.getString("Message"));
    }

    @Test
    public void failReplyShowsItsMessage() {
        server.createStore("9876543210", "Other", 0);
        final RegisterActivity activity = signUp("9876543210");
        waitUntil(() -> "Phone number already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
