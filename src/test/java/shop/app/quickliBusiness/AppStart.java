/*
 * Runs the app interactively as one long Robolectric test. It routes server pushes to the app's
 * listener service, grants the permissions the app asks for, places the device on the map,
 * launches the splash screen and then loops over commands read from standard input. The loop keeps
 * its own back stack of ActivityController objects in screens, following the intents the current
 * screen starts and the screens that finish. It also runs started services and prints new
 * notifications on every pass. tap and type search what a person would see, through roots: pop-up
 * window, dialog, then screen.
 */
package shop.app.quickliBusiness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.app.quickliBusiness.Activities.SplashScreen;
import shop.app.quickliBusiness.Receivers.MyGcmListenerService;
import standin.StandInServer;

/**
 * The start command (README): starts the server stand-in on a loopback port, points UrlOfApi at it, launches
 * SplashScreen under Robolectric and prints the screen that shows (its activity and visible texts), saving it as
 * target/screen.png. Then it takes commands, one a line: the app's (tap TEXT, type FIELD TEXT, back, launch,
 * screen, quit) and the server's (accept|pickup|deliver ORDER_ID, orders, neft PHONE AMOUNT, store PHONE KEY VALUE,
 * system on|off, option KEY VALUE, gcm TEXT).
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.NearestCityGeocoder.class)
public class AppStart {

    /** Stand-in for the device's geocoder, which Robolectric lacks: a point's city is the nearest of a few. */
    @Implements(Geocoder.class)
    public static class NearestCityGeocoder {
        /**
         * Each row holds a name, a latitude and a longitude in degrees. The getFromLocation method
         * below reads them by position and casts them.
         */
        private static final Object[][] CITIES = {{"Gurugram", 28.4595, 77.0266}, {"New Delhi", 28.6139, 77.2090},
                {"Noida", 28.5355, 77.3910}, {"Faridabad", 28.4089, 77.3178}, {"Mumbai", 19.0760, 72.8777},
                {"Bengaluru", 12.9716, 77.5946}};

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The search starts from the first row, and only a strictly smaller distance replaces
            // the choice, so a tie keeps the earlier city.
            Object[] nearest = CITIES[0];
            for (Object[] city : CITIES) {
                if (distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = city;
                }
            }
            // Only the locality is filled in. One address is returned whatever maxResults asks
            // for.
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) nearest[0]);
            return Collections.singletonList(address);
        }

        private static double distance(Object[] city, double latitude, double longitude) {
            // Plain Euclidean distance in degrees, with no latitude correction. For example, the
            // device point 28.4672, 77.0421 is about 0.017 from the first row and over 0.2 from
            // the second.
            return Math.hypot((Double) city[1] - latitude, (Double) city[2] - longitude);
        }
    }

    /**
     * Printed when the back stack is empty, both by show and for commands that need a screen.
     */
    private static final String CLOSED = "== The app is closed: launch opens it again.";

    /**
     * Head is the current screen: push, peek and pop all work on the front of the deque.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Identity keys, so an activity's own equals does not matter. The value is the request code it
     * was opened with, or -1 when no result was asked for.
     */
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    /**
     * show prints a toast only when the latest toast differs from this one.
     */
    private Toast lastToast;
    /**
     * The topmost pop-up or dialog seen at the last look, compared by identity in topChanged.
     */
    private Object lastTop;
    /**
     * Identity set of notifications already printed. add returning false marks one as old.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        // The commands after this one are sent to this server instance by command.
        StandInServer server = AppTestSupport.startServer();
        // A push starts the app's listener service, which runServices runs.
        server.onPush = text -> RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                        .putExtra("from", "server").putExtra("gcm", text));
        // The person allows what the app asks for at its permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        // The device stands in Gurugram, near the stand-in's stores.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.4672);
        here.setLongitude(77.0421);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // Launched before the reader starts, so the first screen is up before any command can
        // arrive.
        launch();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // readLine blocks, so it runs on its own thread and the loop keeps driving the app while
        // no input comes.
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // End of input is turned into quit, so closing standard input stops the loop.
            commands.add("quit");
        });
        // As a daemon, the reader thread does not keep the JVM alive after the loop ends.
        reader.setDaemon(true);
        reader.start();
        // The app runs on, its clock moving with real time; the screen is printed once it has settled after a
        // command or a change of screen.
        long printAt = System.currentTimeMillis() + 2000;
        while (true) {
            // Waits at most 100 ms for a command, matching the 100 ms the main looper is advanced
            // on the next line.
            String line = commands.poll(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            showNotifications();
            // The non-short-circuit | makes topChanged run even when followScreens returns true,
            // so lastTop is always refreshed.
            if (followScreens() | topChanged()) {
                printAt = System.currentTimeMillis() + 1500;
            }
            if (line != null) {
                // At most three parts, so the last one may hold spaces. For example, "type name
                // Corner Shop" gives type, name and "Corner Shop".
                String[] w = line.trim().split("\\s+", 3);
                if (w[0].equals("quit")) {
                    break;
                }
                try {
                    command(server, line.trim(), w);
                } catch (RuntimeException e) {
                    // A failing command is reported, and the loop goes on with the next one.
                    System.out.println("Error: " + e);
                }
                // Any command, "screen" included, schedules a print two seconds later.
                printAt = System.currentTimeMillis() + 2000;
            }
            // Zero means no print is pending. It is reset after each print.
            if (printAt > 0 && System.currentTimeMillis() >= printAt) {
                show();
                printAt = 0;
            }
        }
        server.stop();
    }

    private void command(StandInServer server, String line, String[] w) {
        // These commands act on the current screen, which does not exist while the stack is empty.
        if (screens.isEmpty() && (w[0].equals("tap") || w[0].equals("type") || w[0].equals("back"))) {
            System.out.println(CLOSED);
        } else if (w[0].equals("tap")) {
            // The line is trimmed and starts with tap, so dropping three characters leaves the
            // text to look for.
            tap(line.substring(3).trim());
        } else if (w[0].equals("type")) {
            View view = null;
            for (View root : roots()) {
                // Keeps the first match, and roots comes topmost first, so a field in a dialog
                // wins over one on the screen beneath.
                view = view != null ? view : field(root, w[1]);
            }
            if (view == null) {
                System.out.println("Nothing shows \"" + w[1] + "\"");
            } else if (view instanceof RatingBar) {
                ((RatingBar) view).setRating(Float.parseFloat(w[2]));
            } else {
                ((EditText) view).setText(w.length > 2 ? w[2] : "");
            }
        } else if (w[0].equals("back")) {
            // As on a device: back closes a pop-up or cancels a dialog before it leaves the screen.
            if (popupMenu() != null) {
                popupMenu().dismiss();
            } else if (popupWindow() != null) {
                popupWindow().dismiss();
            } else if (dialog() != null) {
                dialog().onBackPressed();
            } else {
                current().onBackPressed();
            }
        } else if (w[0].equals("launch")) {
            launch();
        } else if (!w[0].equals("screen")) {
            // Every other word is handed to the server as the whole line. "screen" only sets up
            // the print that follows every command.
            server.command(line);
        }
    }

    /** Opens the app from the launcher, in a new task. */
    private void launch() {
        try {
            // Request code -1, so when this screen finishes nothing receives its result.
            open(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), -1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity current() {
        // peek gives null on an empty stack, so callers check screens first.
        return screens.peek().get();
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        // A cleared task drops every controller without pausing or stopping them.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            screens.clear();
        } else if (!screens.isEmpty() && !current().isFinishing()) {
            // Covered by the new screen, as on a device.
            screens.peek().pause().stop();
        }
        // The class is loaded by the name in the intent's component. asSubclass throws if it is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        // Recorded so followScreens can tell, once this screen finishes, whether the one beneath
        // asked for its result.
        requestCodes.put(current(), requestCode);
    }

    /** Follows the screens the app opens and closes; true when one did. */
    private boolean followScreens() throws ClassNotFoundException {
        if (screens.isEmpty()) {
            return false;
        }
        // Drops screens below the top that are finishing, for example one that called finish right
        // after starting another. The top is handled below so its result can be delivered.
        screens.removeIf(screen -> screen != screens.peek() && screen.get().isFinishing());
        // Consumes the next start made by the current screen. A plain start carries a negative
        // request code, which the delivery step below checks.
        ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
        // An intent with a component opens one of the app's own screens. Without one it is meant
        // for another app.
        if (next != null && next.intent.getComponent() != null) {
            open(next.intent, next.requestCode);
            return true;
        }
        if (next != null) {
            // For another app, such as the phone's dialer.
            System.out.println("== outside the app: " + next.intent.getAction()
                    + (next.intent.getData() != null ? " " + next.intent.getDataString() : ""));
        }
        // Handled only when the top screen finished and started nothing, since the start case
        // returned above.
        if (current().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            // Every pushed screen got an entry in open, so unboxing here has a value to work with.
            int requestCode = requestCodes.remove(done.get());
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            if (!screens.isEmpty()) {
                // Restarts the screen beneath, then delivers any result, then resumes it, which is
                // the order a device uses so onActivityResult runs before onResume.
                screens.peek().restart();
                if (requestCode >= 0) {
                    shadowOf(current()).receiveResult(done.getIntent(), finished.getResultCode(),
                            finished.getResultIntent());
                }
                screens.peek().resume();
            }
            return true;
        }
        return false;
    }

    /** Runs the services the app started, as the platform does: an IntentService handles its intent. */
    private void runServices() throws ClassNotFoundException {
        // Drains every service start queued on the application. Services started while handling
        // one are picked up in the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // An IntentService handles its intent synchronously on this thread, with no worker
                // thread.
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                // Other services get a single onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
    }

    /** Prints each notification when it is posted. */
    private void showNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // add fails for notifications already printed, so each one appears once even though
            // every posted one is listed on each pass.
            if (notified.add(notification)) {
                System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Whether the context is, or wraps, the current screen. */
    private boolean ofScreen(Context context) {
        // Dialogs and pop-ups often hold a wrapper of the activity, so wrappers are peeled off
        // until the activity or a non-wrapper is reached.
        while (context != current() && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current();
    }

    /** The current screen's newest showing dialog. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, skipping dismissed ones and those of other
        // screens.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ofScreen(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    private PopupMenu popupMenu() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's context is read by reflection from its mContext field, so a menu left over
        // from an earlier screen is not treated as current.
        return popup != null && shadowOf(popup).isShowing()
                && ofScreen((Context) ReflectionHelpers.getField(popup, "mContext")) ? popup : null;
    }

    /** A pop-up window other than a pop-up menu's own. */
    private PopupWindow popupWindow() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A showing pop-up menu takes precedence, so its own window is not reported a second time
        // as a pop-up window.
        return popup != null && popupMenu() == null && popup.isShowing() && ofScreen(popup.getContentView().getContext()) ? popup : null;
    }

    /** The views a person sees, the topmost first: a pop-up window, a dialog, the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (popupWindow() != null) {
            roots.add(popupWindow().getContentView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        // The screen's decor view is always last, so a search falls through to it only after
        // pop-ups and dialogs fail.
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** True when a dialog or pop-up opened or closed since the last look, e.g. a reply's dialog. */
    private boolean topChanged() {
        if (screens.isEmpty()) {
            return false;
        }
        // Same priority as back uses: pop-up menu, then pop-up window, then dialog.
        Object top = popupMenu() != null ? popupMenu() : popupWindow() != null ? popupWindow() : dialog();
        boolean changed = top != lastTop;
        lastTop = top;
        return changed;
    }

    /** The screen's options menu, made as the platform makes it when it opens. */
    private Menu optionsMenu() {
        // A new menu each call, filled by the activity's own create and prepare callbacks, so
        // visibility reflects the current state.
        Menu menu = new RoboMenu(current());
        current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        current().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void tap(String text) {
        // The first pass needs an exact text or id match. The second accepts text that merely
        // contains the words.
        for (int pass = 0; pass < 2; pass++) {
            if (popupMenu() != null) {
                // While a pop-up menu shows, only its items are searched, and a miss moves on to
                // the next pass.
                if (!clickItem(popupMenu().getMenu(), text, pass == 1, popupMenu())) {
                    continue;
                }
                return;
            }
            View view = null;
            for (View root : roots()) {
                view = view != null ? view : find(root, text, pass == 1);
            }
            if (view != null) {
                click(view);
                return;
            }
            if (clickItem(optionsMenu(), text, pass == 1, null)) {
                return;
            }
        }
        // "TEXT N": the Nth shown view of that text or id name, e.g. the second package's menu icon.
        Matcher numbered = Pattern.compile("(.+) (\\d+)").matcher(text);
        List<View> found = new ArrayList<>();
        // When there is no number, the list stays empty and n is 0, so control falls through to
        // the message.
        for (View root : numbered.matches() ? roots() : Collections.<View>emptyList()) {
            find(root, numbered.group(1).toLowerCase(), false, found);
        }
        int n = numbered.matches() ? Integer.parseInt(numbered.group(2)) : 0;
        if (n >= 1 && n <= found.size()) {
            click(found.get(n - 1));
            return;
        }
        System.out.println("Nothing shows \"" + text + "\"");
    }

    /** A text inside a clickable layout, or a list's row, stands for it. */
    private void click(View view) {
        // Walks up from the view to the first clickable ancestor or list row, since labels inside
        // a layout are rarely clickable themselves.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The row is clicked through the list, so the list's item listener gets the row's
                // position and id.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when nothing on the way up was clickable: the view itself gets the click.
        view.performClick();
    }

    private boolean clickItem(Menu menu, String text, boolean part, PopupMenu popup) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String title = String.valueOf(item.getTitle()).toLowerCase();
            // Titles are compared lower-cased. With part set, containing the text is enough.
            // Hidden items never match.
            if (item.isVisible() && (title.equals(text.toLowerCase()) || part && title.contains(text.toLowerCase()))) {
                if (popup != null) {
                    // The menu is dismissed before the listener runs, so a dialog the listener
                    // opens is not covered by it.
                    popup.dismiss();
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                } else {
                    // The options item goes through the activity's own selection callback, as a
                    // tap on the action bar would.
                    current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The shown view whose text is, or holds, the given text, or whose id name is the text; of several, a
     * clickable one.
     */
    private View find(View root, String text, boolean part) {
        List<View> found = new ArrayList<>();
        find(root, text.toLowerCase(), part, found);
        // A clickable match is preferred. Otherwise the first one found is used, which is the
        // outermost, earliest in layout order.
        for (View view : found) {
            if (view.isClickable()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private void find(View view, String text, boolean part, List<View> found) {
        // A view that is not VISIBLE hides its whole subtree, whether it is INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without text can still match through their id name, compared without case.
        String shown = view instanceof TextView ? ((TextView) view).getText().toString().trim().toLowerCase() : "";
        if (shown.equals(text) || part && shown.contains(text) || text.equalsIgnoreCase(idName(view))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, part, found);
        }
    }

    /** The shown text field or rating bar whose id name, or hint, is the given name; "field" for any text field. */
    private View field(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||: an id name matches text fields and rating bars, while the hint
        // or the word field matches text fields only.
        if ((view instanceof EditText || view instanceof RatingBar) && name.equals(idName(view))
                || view instanceof EditText && (name.equals("field")
                || name.equalsIgnoreCase(String.valueOf(((EditText) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean holdsText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsText(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private String idName(View view) {
        try {
            // Views with no id skip the lookup. An id absent from the resources makes
            // getResourceEntryName throw, and null is returned instead.
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void show() throws java.io.IOException {
        if (screens.isEmpty()) {
            System.out.println(CLOSED);
            return;
        }
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        StringBuilder items = new StringBuilder();
        Menu menu = optionsMenu();
        // A separator goes in only before a visible item that follows another, so hidden items
        // leave no gaps.
        for (int i = 0; i < menu.size(); i++) {
            items.append(menu.getItem(i).isVisible() ? (items.length() > 0 ? " | " : "") + menu.getItem(i).getTitle() : "");
        }
        if (items.length() > 0) {
            System.out.println("== menu: " + items);
        }
        if (dialog() != null) {
            System.out.println("== dialog");
            print(dialog().getWindow().getDecorView(), "  ");
        }
        if (popupWindow() != null) {
            System.out.println("== pop-up");
            print(popupWindow().getContentView(), "  ");
        }
        if (popupMenu() != null) {
            System.out.println("== pop-up menu");
            for (int i = 0; i < popupMenu().getMenu().size(); i++) {
                MenuItem item = popupMenu().getMenu().getItem(i);
                if (item.isVisible()) {
                    System.out.println("  " + item.getTitle());
                }
            }
        }
        // Printed only when a new toast appeared since the last print, then remembered.
        if (ShadowToast.getLatestToast() != lastToast) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        lastToast = ShadowToast.getLatestToast();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800 before drawing, so the
        // picture has that size however the window was sized.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // mkdirs just returns false when the folder already exists, and the write below goes
        // ahead.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            // Named as type would find it: id name first, then hint, then the word field.
            String name = view.getId() > 0 ? idName(view) : hint != null ? hint.toString() : "field";
            System.out.println(indent + "[" + name + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RatingBar) {
            System.out.println(indent + "[" + idName(view) + ": " + ((RatingBar) view).getRating() + "]");
        } else if (view instanceof WebView) {
            System.out.println(indent + "[web: " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view.isClickable() && idName(view) != null && !(view instanceof AdapterView) && !holdsText(view)) {
            System.out.println(indent + "[tap: " + idName(view) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
