/*
 * After a successful registration, offers one button that opens sign-up and closes this screen.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import shop.app.quickliBusiness.R;

/**
 * Shown after a successful registration; its button leads back to sign-up.
 */
public class RegisterConfirmation extends AppCompatActivity {

    /**
     * Kept as a field only to attach the listener in onCreate.
     */
    Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_confirmation);
        signIn = (Button) findViewById(R.id.signIn);
        signIn.setOnClickListener(new SignInClickListener(this));
    }

    /**
     * Static listener that reaches the screen through its own reference, for starting sign-up and
     * finishing.
     */
    static class SignInClickListener implements View.OnClickListener {
        final RegisterConfirmation activity;

        SignInClickListener(RegisterConfirmation registerConfirmation) {
            this.activity = registerConfirmation;
        }

        @Override
        public void onClick(View view) {
            Intent setIntent = new Intent(activity, SignUpActivity.class);
            activity.startActivity(setIntent);
            // finish removes this screen from the back stack, so Back from sign-up does not reopen
            // the confirmation.
            activity.finish();
        }
    }
}
