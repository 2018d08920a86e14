// Stand-in for appcompat-v7 AppCompatActivity: a platform Activity whose Toolbar becomes its
// action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar set from the Toolbar, or null when the screen has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper per call; AppCompat returns one cached instance.
        return bar == null ? null : new ActionBar(bar);
    }
}
