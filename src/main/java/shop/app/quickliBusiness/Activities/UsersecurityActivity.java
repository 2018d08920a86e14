/*
 * Shows the security screen and starts SendOtpActivity when the change-password text is tapped.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

/**
 * Security settings: its one row starts the password change, which begins with an OTP.
 */
public class UsersecurityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersecurity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Security");
        TextView changePassword = (TextView) findViewById(R.id.changePassword);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so back from the OTP screen returns here.
                startActivity(new Intent(UsersecurityActivity.this, SendOtpActivity.class));
            }
        });
    }
}
