package shop.app.quickliBusiness.fragment;

import android.app.Activity;
import android.os.Bundle;

import shop.app.quickliBusiness.R;

/**
 * The help screen of the support list. Despite its name it is an Activity: SupportItemClickListener
 * starts it with an Intent.
 */
public class HelpFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static layout only: this screen keeps no state and loads no data.
        setContentView(R.layout.activity_help);
        setTitle("Help");
    }
}
