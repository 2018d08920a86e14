// Stand-in for the Helpshift SDK's com.helpshift.support.Support: opens the stand-in FAQ or
// conversation screen (HelpshiftActivity).
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class Support {

    public static void showFAQs(Activity activity) {
        activity.startActivity(new Intent(activity, HelpshiftActivity.class)
                .putExtra(HelpshiftActivity.EXTRA_MODE, HelpshiftActivity.MODE_FAQS));
    }

    /** The stand-in never asks for name and email, so config is not read. */
    public static void showConversation(Activity activity, Map config) {
        activity.startActivity(new Intent(activity, HelpshiftActivity.class)
                .putExtra(HelpshiftActivity.EXTRA_MODE, HelpshiftActivity.MODE_CONVERSATION));
    }
}
