// Stand-in for appcompat-v7 ActionBar: the bar AppCompatActivity.getSupportActionBar() hands out,
// passing each call to the platform action bar it wraps.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDefaultDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDefaultDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
