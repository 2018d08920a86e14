package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that returns to the main screen after a runner request.
 */
class RequestRunnerConfirmationActivity$1 implements android.view.View.OnClickListener {
    final RequestRunnerConfirmationActivity activity;

    RequestRunnerConfirmationActivity$1(RequestRunnerConfirmationActivity requestRunnerConfirmationActivity) {
        this.activity = requestRunnerConfirmationActivity;
    }

    @Override
    public void onClick(View view) {
        Intent setIntent = new Intent(this.activity, MainActivityDummy.class);
        // 268468224 equals FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the main screen
        // starts in a fresh task.
        setIntent.setFlags(268468224);
        this.activity.startActivity(setIntent);
        this.activity.finish();
    }
}
