/*
 * Registers a phone number that createStore has already given to another store and expects the
 * failure message as a toast. The server's reply comes back asynchronously, so waitUntil polls for
 * the toast. Afterwards no screen may have been started, so a refused registration leaves the
 * person on the form.
 */
package shop.app.quickliBusiness.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static shop.app.quickliBusiness.AppTestSupport.startServer;
import static shop.app.quickliBusiness.AppTestSupport.waitUntil;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.app.quickliBusiness.R;
import standin.StandInServer;

/** A "Fail" reply through the real DDP client from the running server stand-in shows its message. */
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

    @Test
    public void failReplyShowsItsMessage() {
        // Taking the number first makes the registration below collide with an existing store.
        server.createStore("9876543210", "Other", 0);
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.businessName)).setText("Asha Stores");
        ((EditText) activity.findViewById(R.id.eMail)).setText("asha@example.com");
        ((EditText) activity.findViewById(R.id.phone)).setText("9876543210");
        activity.findViewById(R.id.signUp).performClick();
        waitUntil(() -> "Phone number already registered".equals(ShadowToast.getTextOfLatestToast()));
        // Null means the activity started nothing, so the form stays open after the failure.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
