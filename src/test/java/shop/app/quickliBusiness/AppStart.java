package shop.app.quickliBusiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import shop.app.quickliBusiness.Activities.SplashScreen;
import shop.app.quickliBusiness.Receivers.MyGcmListenerService;
import standin.StandInServer;

/**
 * The start command (README): starts the server stand-in on a loopback port, points UrlOfApi at it, launches
 * SplashScreen under Robolectric and prints the screen that shows (its activity and visible texts), saving it as
 * target/screen.png. Then it takes commands, one a line: the app's (tap TEXT, type FIELD TEXT, back, screen,
 * quit) and the server's (accept|pickup|deliver ORDER_ID, orders, neft PHONE AMOUNT, system on|off, option KEY VALUE,
 * gcm TEXT).
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.NearestCityGeocoder.class)
public class AppStart {

    /** Stand-in for the device's geocoder, which Robolectric lacks: a point's city is the nearest of a few. */
    @Implements(Geocoder.class)
    public static class NearestCityGeocoder {
        private static final Object[][] CITIES = {{"Gurugram", 28.4595, 77.0266}, {"New Delhi", 28.6139, 77.2090},
                {"Noida", 28.5355, 77.3910}, {"Faridabad", 28.4089, 77.3178}, {"Mumbai", 19.0760, 72.8777},
                {"Bengaluru", 12.9716, 77.5946}};

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Object[] nearest = CITIES[0];
            for (Object[] city : CITIES) {
                if (distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = city;
                }
            }
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) nearest[0]);
            return Collections.singletonList(address);
        }

        private static double distance(Object[] city, double latitude, double longitude) {
            return Math.hypot((Double) city[1] - latitude, (Double) city[2] - longitude);
        }
    }

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    private String lastToast;

    @Test
    public void start() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        server.onPush = text -> {
            Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class);
            push.putExtra("from", "server").putExtra("gcm", text);
            Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        };
        // The person allows what the app asks for at its permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        open(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class), -1);
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        // The app runs on, its clock moving with real time; the screen is printed once it has settled after a
        // command or a change of screen.
        long printAt = System.currentTimeMillis() + 2000;
        while (true) {
            String line = commands.poll(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (followScreens()) {
                printAt = System.currentTimeMillis() + 1500;
            }
            if (line != null) {
                String[] w = line.trim().split("\\s+", 3);
                if (w[0].equals("quit")) {
                    break;
                }
                try {
                    command(server, line.trim(), w);
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
                printAt = System.currentTimeMillis() + 2000;
            }
            if (printAt > 0 && System.currentTimeMillis() >= printAt) {
                show();
                printAt = 0;
            }
        }
        server.stop();
    }

    private void command(StandInServer server, String line, String[] w) {
        if (w[0].equals("tap")) {
            tap(line.substring(3).trim());
        } else if (w[0].equals("type")) {
            View view = dialog() != null ? field(dialog().getWindow().getDecorView(), w[1]) : null;
            if (view == null) {
                view = field(current().getWindow().getDecorView(), w[1]);
            }
            ((EditText) view).setText(w.length > 2 ? w[2] : "");
        } else if (w[0].equals("back")) {
            current().onBackPressed();
        } else if (!w[0].equals("screen")) {
            server.command(line);
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            screens.clear();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.put(current(), requestCode);
    }

    /** Follows the screens the app opens and closes; true when one did. */
    private boolean followScreens() throws ClassNotFoundException {
        screens.removeIf(screen -> screen != screens.peek() && screen.get().isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            open(next.intent, next.requestCode);
            return true;
        }
        if (current().isFinishing() && screens.size() > 1) {
            ActivityController<? extends Activity> done = screens.pop();
            int requestCode = requestCodes.remove(done.get());
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            if (requestCode >= 0) {
                shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(),
                        finished.getResultIntent());
            }
            return true;
        }
        return false;
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(String text) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing() && clickItem(popup.getMenu(), text, popup)) {
            return;
        }
        View view = null;
        for (int pass = 0; view == null && pass < 2; pass++) {
            view = dialog() != null ? find(dialog().getWindow().getDecorView(), text, pass == 1) : null;
            if (view == null) {
                view = find(current().getWindow().getDecorView(), text, pass == 1);
            }
        }
        // A text inside a clickable row or layout stands for it.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null) {
            view.performClick();
        } else if (!clickItem(shadowOf(current()).getOptionsMenu(), text, null)) {
            System.out.println("Nothing shows \"" + text + "\"");
        }
    }

    private boolean clickItem(Menu menu, String text, PopupMenu popup) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                if (popup != null) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                    popup.dismiss();
                } else {
                    current().onOptionsItemSelected(item);
                }
                return true;
            }
        }
        return false;
    }

    /** The shown view whose text is, or holds, the given text, or whose id name is the text. */
    private View find(View view, String text, boolean part) {
        if (!view.isShown()) {
            return null;
        }
        String shown = view instanceof TextView ? ((TextView) view).getText().toString().trim().toLowerCase() : "";
        if (shown.equals(text.toLowerCase()) || part && shown.contains(text.toLowerCase())
                || view.getId() > 0 && text.equals(idName(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text field whose id name, or hint, is the given name. */
    private EditText field(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof EditText && (name.equals(idName(view))
                || name.equalsIgnoreCase(String.valueOf(((EditText) view).getHint())))) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void show() throws java.io.IOException {
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        if (dialog() != null) {
            System.out.println("== dialog");
            print(dialog().getWindow().getDecorView(), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("== toast: " + toast);
        }
        lastToast = toast;
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            String name = view.getId() > 0 ? idName(view) : String.valueOf(((EditText) view).getHint());
            System.out.println(indent + "[" + name + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
