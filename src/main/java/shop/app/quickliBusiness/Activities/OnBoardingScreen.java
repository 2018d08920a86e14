/*
 * Welcome screen with one button that records onboarding as done and hands over to sign-up,
 * replacing itself.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import shop.app.quickliBusiness.R;

/**
 * Shown on the first launch only: "Get started" marks onboarding_complete, which SplashScreen
 * reads from "my_preferences", and goes on to sign-up.
 */
public class OnBoardingScreen extends AppCompatActivity {

    Button getStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        getStarted = (Button) findViewById(R.id.getStarted);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply saves without blocking the click, and the new value is visible at once to
                // any reader of the same preferences in this process.
                getSharedPreferences("my_preferences", MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).apply();
                startActivity(new Intent(OnBoardingScreen.this, SignUpActivity.class));
                // finish removes this screen from the back stack, so Back from sign-up does not
                // return to it.
                finish();
            }
        });
    }
}
