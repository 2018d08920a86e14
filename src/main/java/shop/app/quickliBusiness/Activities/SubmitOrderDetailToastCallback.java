/*
 * Passes the success and error strings of a finished task straight to
 * SubmitOrderDetailsDummy.showToast.
 */
package shop.app.quickliBusiness.Activities;

import com.citrus.mobile.Callback;

class SubmitOrderDetailToastCallback implements Callback {
final SubmitOrderDetailsDummy activity;
SubmitOrderDetailToastCallback(SubmitOrderDetailsDummy activity){
        this.activity = activity;
        }
@Override
public void onTaskexecuted(String success, String error) {
        activity.showToast(success, error);
        }
        }
