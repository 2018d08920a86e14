/*
 * Shows a screen titled as unavailable, with an up arrow in the toolbar and a retry view that
 * opens MainActivityDummy.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

public class QuickliOffActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickli_off);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Quickli Is Unavailable");
        // This activity is not finished on tap, so it stays beneath MainActivityDummy in the back
        // stack.
        TextView btnHome = (TextView) findViewById(R.id.retry);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivityDummy.class);
                startActivity(i);
            }
        });
    }
}
