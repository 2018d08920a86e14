/*
 * Shows the store profile from the default preferences and lets three of its fields act as
 * buttons. onResume fills every text view again from preferences. The email goes through a
 * validated dialog and a Meteor call, and is saved and shown only when the answer has a success
 * status. The contact numbers open a pop-up, and the location opens another screen whose change
 * appears when this one resumes.
 */
package shop.app.quickliBusiness.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * The store's details as saved at sign-in. The email can be changed here (EmailClickListener), the
 * contact numbers open in a pop-up window (ContactNumbersClickListener) and the store location is
 * changed on UpdateStoreLocation (StoreLocationClickListener).
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Default preferences holding the signed-in store's data under the Constant.SharedPrefs keys;
     * the only write in this class is the new email.
     */
    SharedPreferences sharedPreferences;
    TextView storeName, storePhone, storeAddress, storeEmail, contactNumbers, storeLocation;
    PopupWindow popupWindow;
    ProgressDialog progressDialog;
    /**
     * Connection for the email update, kept in a field so the result listener can close it.
     */
    Meteor meteorForEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Profile");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        storeName = (TextView) findViewById(R.id.storeName);
        storePhone = (TextView) findViewById(R.id.storePhone);
        storeAddress = (TextView) findViewById(R.id.storeAddress);
        storeEmail = (TextView) findViewById(R.id.storeEmail);
        contactNumbers = (TextView) findViewById(R.id.contactNumbers);
        storeLocation = (TextView) findViewById(R.id.storeLocation);
        storeEmail.setOnClickListener(new EmailClickListener(this));
        contactNumbers.setOnClickListener(new ContactNumbersClickListener(this));
        storeLocation.setOnClickListener(new StoreLocationClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a location changed on UpdateStoreLocation shows at once.
        storeName.setText(sharedPreferences.getString(Constant.SharedPrefs.STORE_NAME, ""));
        storePhone.setText(sharedPreferences.getString(Constant.SharedPrefs.PHONE, ""));
        // Address and area are saved empty when the server has none.
        StringBuilder address = new StringBuilder();
        // Non-empty parts are joined in this order with ", " between them: "", "MG Road", "Pune",
        // "" gives "MG Road, Pune", and all empty gives "".
        for (String key : new String[]{Constant.SharedPrefs.ADDRESS_STORE, Constant.SharedPrefs.AREA_STORE,
                Constant.SharedPrefs.CITY, Constant.SharedPrefs.STATE}) {
            String part = sharedPreferences.getString(key, "");
            if (part.length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        storeAddress.setText(address.toString());
        storeEmail.setText(sharedPreferences.getString(Constant.SharedPrefs.EMAIL, ""));
        // Latitude and longitude are shown as stored and always joined, so with neither saved the
        // text is just ", ".
        storeLocation.setText(sharedPreferences.getString(Constant.SharedPrefs.LATITUDE, "") + ", "
                + sharedPreferences.getString(Constant.SharedPrefs.LONGITUDE, ""));
    }

    void alertDialogUpdateForEmail() {
        final EditText email = new EditText(this);
        // Filled in with the stored email so that the user edits the current value.
        email.setText(sharedPreferences.getString(Constant.SharedPrefs.EMAIL, ""));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update email");
        builder.setView(email);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed before the check, so spaces around the address neither fail the pattern
                // nor get sent.
                String newEmail = email.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                    updateEmail(newEmail);
                } else {
                    // With an invalid address the dialog still closes and nothing is sent; the
                    // user must open it again.
                    Toast.makeText(ProfileActivity.this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    private void updateEmail(final String email) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Constant.Alerts.PROCESSING_REQUEST);
        // Not cancelable, so the user cannot leave the progress dialog before the server answers;
        // only the two listener paths below dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        meteorForEmail = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForEmail.connect();
        // The arguments are the store id, the secret key and the new email, in that order; missing
        // ids are sent as "".
        meteorForEmail.call("updateStoreEmailMethod", new Object[]{sharedPreferences.getString(Constant.SharedPrefs.STORE_ID, ""),
                sharedPreferences.getString(Constant.SharedPrefs.SECRET_KEY, ""), email}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                meteorForEmail.disconnect();
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // Only a status of "success", in any letter case, counts. The email is
                    // committed and shown only then, so preferences change only after the server
                    // accepts it.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        sharedPreferences.edit().putString(Constant.SharedPrefs.EMAIL, email).commit();
                        storeEmail.setText(email);
                        Toast.makeText(ProfileActivity.this, "Email updated successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        // Falls back to "Please retry" when the response has no Message.
                        Toast.makeText(ProfileActivity.this, response.optString("Message", "Please retry"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response with no "status", or one that is not JSON, ends here: no toast
                    // appears and the old email stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                meteorForEmail.disconnect();
                progressDialog.dismiss();
                // Shows the reason and the details, joined by a comma.
                Toast.makeText(ProfileActivity.this, reason + ", " + details, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pop-up window with the store's contact numbers phone1 to phone4; a touch outside closes it.
     */
    void showContactNumbersPopupWindow() {
        View layout = getLayoutInflater().inflate(R.layout.popup_contact_numbers, null);
        ((TextView) layout.findViewById(R.id.phone1)).setText(sharedPreferences.getString(Constant.SharedPrefs.PHONE1, ""));
        ((TextView) layout.findViewById(R.id.phone2)).setText(sharedPreferences.getString(Constant.SharedPrefs.PHONE2, ""));
        ((TextView) layout.findViewById(R.id.phone3)).setText(sharedPreferences.getString(Constant.SharedPrefs.PHONE3, ""));
        ((TextView) layout.findViewById(R.id.phone4)).setText(sharedPreferences.getString(Constant.SharedPrefs.PHONE4, ""));
        // The last argument makes the window focusable. Together with the background set below,
        // this lets a touch outside dismiss it.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // contactNumbers only supplies the window token; the pop-up is centred on the screen.
        popupWindow.showAtLocation(contactNumbers, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the email dialog through an explicit activity reference.
     */
    static class EmailClickListener implements View.OnClickListener {
        final ProfileActivity activity;

        EmailClickListener(ProfileActivity profileActivity) {
            this.activity = profileActivity;
        }

        @Override
        public void onClick(View view) {
            /**
             opening update email dialog.
             */
            activity.alertDialogUpdateForEmail();
        }
    }

    /**
     * Opens the contact-numbers pop-up; each click builds a new window.
     */
    static class ContactNumbersClickListener implements View.OnClickListener {
        final ProfileActivity activity;

        ContactNumbersClickListener(ProfileActivity profileActivity) {
            this.activity = profileActivity;
        }

        @Override
        public void onClick(View view) {
            activity.showContactNumbersPopupWindow();
        }
    }

    /**
     * Opens UpdateStoreLocation without finishing this screen, so coming back runs onResume and
     * shows the new location.
     */
    static class StoreLocationClickListener implements View.OnClickListener {
        final ProfileActivity activity;

        StoreLocationClickListener(ProfileActivity profileActivity) {
            this.activity = profileActivity;
        }

        @Override
        public void onClick(View view) {
            Intent setIntent;
            setIntent = new Intent(activity, UpdateStoreLocation.class);
            activity.startActivity(setIntent);
        }
    }
}
