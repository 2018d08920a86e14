package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import shop.app.quickliBusiness.R;

/**
 * Shown once an order is created or edited; its button goes back to the main screen through
 * RequestRunnerConfirmationActivity$1.
 */
public class RequestRunnerConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_runner_confirmation);
        findViewById(R.id.backToHome).setOnClickListener(new RequestRunnerConfirmationActivity$1(this));
    }
}
