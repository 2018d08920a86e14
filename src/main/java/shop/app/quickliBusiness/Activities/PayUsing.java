/*
 * Animates the NEFT panel open and shut by changing its layout height, while Add money has its own
 * listener. mAnimator is built by the pre-draw listener, once the panel can be measured, and
 * expand replays it. collapse builds a fresh animator from the current height. Both directions go
 * through slideAnimator, and showToast shows the result given to the shared callback.
 */
package shop.app.quickliBusiness.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.citrus.mobile.Callback;

import shop.app.quickliBusiness.R;

/**
 * Ways to add money: the NEFT details (a panel that slides open and shut) or Add money online.
 */
public class PayUsing extends AppCompatActivity {

    SharedPreferences shared;
    Callback callback;
    RelativeLayout relativePyUsingNeft;
    ValueAnimator mAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_using);
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        callback = new ToastCallback(this);
        relativePyUsingNeft = (RelativeLayout) findViewById(R.id.relative_pay_using_neft);
        relativePyUsingNeft.getViewTreeObserver().addOnPreDrawListener(new ExpandOnPreDrawListener(this));
        findViewById(R.id.pay_using_neft).setOnClickListener(new ToggleClickListener(this));
        findViewById(R.id.pay_using_add_money).setOnClickListener(new AddMoneyClickListener(this));
    }

    /**
     * mAnimator must already exist, since onCreate does not build it. The panel is made visible
     * first so that the height changes are drawn.
     */
    void expand() {
        relativePyUsingNeft.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    void collapse() {
        // Starts from the measured height, so a panel 300 px tall shrinks from 300 to 0.
        ValueAnimator animator = slideAnimator(relativePyUsingNeft.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only at the end, so the panel shrinks visibly first and then takes
                // no space at all.
                relativePyUsingNeft.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /** Animates the panel's height from start to end. */
    ValueAnimator slideAnimator(int start, int end) {
        // ofInt yields each in-between height: for 0 to 300 the listener gets rising values ending
        // at 300.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = relativePyUsingNeft.getLayoutParams();
                // Setting the params again triggers the relayout; changing the height field alone
                // would not resize the panel.
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                relativePyUsingNeft.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    void showToast(String msg, String error) {
        // A non-empty error always wins; msg is shown only when error is null or "".
        Toast.makeText(this, TextUtils.isEmpty(error) ? msg : error, Toast.LENGTH_LONG).show();
    }
}
