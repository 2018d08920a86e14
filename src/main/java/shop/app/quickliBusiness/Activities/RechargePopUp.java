/*
 * Recharge flow in two parts. The static show and recharge build the amount dialog and route by
 * the saved "paymentGateway"; a fragment instance exists only for the RazorPay route. That
 * fragment opens the checkout once in onCreate. In onActivityResult it removes itself and goes on
 * to ProgressActivity or reports the failure. Citrus goes through Binduser or straight to
 * AddMoneyActivity.
 */
package shop.app.quickliBusiness.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.citrus.asynch.Binduser;
import com.citrus.mobile.Callback;
import com.citrus.mobile.User;
import com.razorpay.Checkout;

import shop.app.quickliBusiness.R;

/**
 * The recharge pop-up of the main screen, the Book tab and the order screen: asks the amount,
 * keeps it as "amountRecharge" and pays it through the store's payment gateway. For RazorPay this
 * fragment, added without a view, opens the checkout and gets its outcome.
 */
public class RechargePopUp extends Fragment {

    public static void show(final Activity activity, final Callback callback) {
        final View view = activity.getLayoutInflater().inflate(R.layout.recharge_popup, null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recharge_title)
                .setView(view)
                .setPositiveButton(R.string.recharge_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The amount is read when the button is pressed, not when the dialog is
                        // built.
                        recharge(activity, callback, ((EditText) view.findViewById(R.id.recharge_amount)).getText().toString());
                    }
                })
                .setNegativeButton(R.string.recharge_cancel, null)
                .show();
    }

    static void recharge(Activity activity, Callback callback, String amount) {
        // Only the empty string is refused; spaces or non-numeric text go on to the gateway.
        if (amount.equals("")) {
            Toast.makeText(activity, "Please enter amount", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity);
        // Committed before the gateway branch, so PaymentConfirmationActivity can read it later,
        // and it is stored even when no gateway is available.
        shared.edit().putString("amountRecharge", amount).commit();
        String paymentGateway = shared.getString("paymentGateway", "");
        // Gateway names match in any letter case; a missing setting reads as "" and falls to the
        // last branch.
        if (paymentGateway.equalsIgnoreCase("RazorPay")) {
            RechargePopUp opener = new RechargePopUp();
            Bundle arguments = new Bundle();
            arguments.putString("amount", amount);
            // The amount travels in the arguments, which survive recreation of the fragment,
            // instead of in a field.
            opener.setArguments(arguments);
            // Added with a tag and no container: a fragment without a view that exists to receive
            // the checkout result.
            activity.getFragmentManager().beginTransaction().add(opener, "checkout").commit();
        } else if (paymentGateway.equalsIgnoreCase("Citrus")) {
            if (!User.isUserLoggedIn(activity)) {
                // A user who is not logged in is first bound with the stored email and phone, and
                // the caller's callback handles the outcome.
                new Binduser(activity, callback).execute(shared.getString("email", ""), shared.getString("phone", ""));
            } else {
                activity.startActivity(new Intent(activity, AddMoneyActivity.class));
            }
        } else {
            Toast.makeText(activity, "Recharge is not available right now.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the fragment is recreated, so the checkout does not open a second time.
        if (savedInstanceState == null) {
            Checkout.open(this, getArguments().getString("amount"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removed first, so no fragment is left behind whatever the outcome.
        getFragmentManager().beginTransaction().remove(this).commit();
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), ProgressActivity.class);
            intent.putExtra("payment_id", data.getStringExtra("payment_id"));
            intent.putExtra("amount", getArguments().getString("amount"));
            startActivity(intent);
        } else {
            // data can be null on cancel; a null or empty description becomes "Payment cancelled".
            String error = data == null ? "" : data.getStringExtra("error_description");
            Toast.makeText(getActivity(), TextUtils.isEmpty(error) ? "Payment cancelled" : error, Toast.LENGTH_LONG).show();
        }
    }
}
