/*
 * Guards and forwards one value: the click handler reads the field's text and, when it is
 * non-empty, stores it in the default shared preferences and also puts it in the intent for
 * PayOptionsActivity, so the amount is reachable from both.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import shop.app.quickliBusiness.R;

/**
 * Asks how much to add to the delivery balance, keeps it as "amountRecharge" and goes on to the
 * payment options.
 */
public class AddMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    EditText amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        amount = (EditText) findViewById(R.id.add_money_amount);
        findViewById(R.id.add_money_proceed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String value = amount.getText().toString();
        // Only a wholly empty field is rejected; spaces or non-numeric text pass through as they
        // are.
        if (value.equals("")) {
            Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit() writes synchronously, so the stored amount is in place before the next screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("amountRecharge", value).commit();
        Intent intent = new Intent(this, PayOptionsActivity.class);
        intent.putExtra("amount", value);
        // This screen is not finished, so going back returns here with the typed amount still in
        // the field.
        startActivity(intent);
    }
}
