package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import shop.app.quickliBusiness.R;

/**
 * Shown once an order is created or edited; its button goes back to the main screen through
 * BackToHomeClickListener.
 */
public class RequestRunnerConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_runner_confirmation);
        findViewById(R.id.backToHome).setOnClickListener(new BackToHomeClickListener(this));
    }

    /**
     * Click handler that returns to the main screen after a runner request.
     */
    static class BackToHomeClickListener implements View.OnClickListener {
        final RequestRunnerConfirmationActivity activity;

        BackToHomeClickListener(RequestRunnerConfirmationActivity requestRunnerConfirmationActivity) {
            this.activity = requestRunnerConfirmationActivity;
        }

        @Override
        public void onClick(View view) {
            // Leads to MainActivityDummy, the same screen the recharge confirmation returns to.
            Intent setIntent = new Intent(this.activity, MainActivityDummy.class);
            // The main screen starts in a fresh task.
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With both flags the task the main screen starts in is emptied first, so back from it
            // does not reach the order screens.
            this.activity.startActivity(setIntent);
            this.activity.finish();
        }
    }
}
