/*
 * Inflates the confirmation layout and wires its single sign-up button to a
 * ConfirmationSignUpListener built with this activity; everything the button does lives in that
 * listener, none of it here.
 */
package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import shop.app.quickliBusiness.R;

/**
 * Confirmation screen whose button starts sign-up.
 */
public class ConfirmationActivity extends AppCompatActivity {

    Button signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        signUp = (Button) findViewById(R.id.signUp);
        signUp.setOnClickListener(new ConfirmationSignUpListener(this));
    }
}
