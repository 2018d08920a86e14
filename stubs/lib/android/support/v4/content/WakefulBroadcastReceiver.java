// Stand-in for support-v4 WakefulBroadcastReceiver: a plain BroadcastReceiver base class
// (subclasses do their work in onReceive).
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Lacks the support class's startWakefulService and completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
