// Stand-in for Android-DDP's ResultListener: the answer to a DDP method call made through the
// app's own client (Misc.Meteor).
package im.delight.android.ddp;

public interface ResultListener {

    /** result: the JSON text of the call's result. */
    void onSuccess(String result);

    void onError(String error, String reason, String details);
}
