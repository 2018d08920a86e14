// Stand-in for support-v4 NotificationCompat: Builder, Style and BigTextStyle over the platform
// Notification.Builder, posting on one notification channel of the app.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    /** Channel every notification of the app is posted on. */
    static final String CHANNEL_ID = "notifications";

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Unlike the support library, whose Builder(Context) creates no channel, this stub
            // registers a fixed channel on every construction and builds on it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws here; the support library accepts null.
            builder.setStyle(style.platformStyle());
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public static abstract class Style {
        abstract Notification.Style platformStyle();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style platformStyle() {
            return style;
        }
    }
}
