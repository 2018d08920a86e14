package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import shop.app.quickliBusiness.R;

/**
 * Shown after a successful registration; its button leads back to sign-up.
 */
public class RegisterConfirmation extends AppCompatActivity {

    Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_confirmation);
        signIn = (Button) findViewById(R.id.signIn);
        signIn.setOnClickListener(new RegisterConfirmation$1(this));
    }
}
