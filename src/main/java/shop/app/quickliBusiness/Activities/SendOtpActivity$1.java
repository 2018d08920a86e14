package shop.app.quickliBusiness.Activities;

import android.view.View;

/**
 * Click handler that checks the number length before asking for an OTP.
 */
class SendOtpActivity$1 implements android.view.View.OnClickListener {
    final SendOtpActivity activity;

    SendOtpActivity$1(SendOtpActivity sendOtpActivity) {
        this.activity = sendOtpActivity;
    }

    @Override
    public void onClick(View view) {
        // The length-zero test is already covered by less than 10; longer numbers pass.
        if (this.activity.registeredMobile.length() < 10 || this.activity.registeredMobile.length() == 0) {
            this.activity.textView.setText("Number should be 10 digits!");
            this.activity.textView.setVisibility(View.VISIBLE);
            return;
        }
        // The error is hidden before sending so an earlier message is cleared.
        this.activity.textView.setVisibility(View.GONE);
        this.activity.sendOtp();
    }
}
