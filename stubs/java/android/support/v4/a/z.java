package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Stand-in for the obfuscated support-library NotificationCompat ("android.support.v4.a.z") and
 * its Builder (z.b), handing on to the served support-v4 r7 NotificationCompat.Builder.
 */
public class z {

    public static class b extends NotificationCompat.Builder {

        public b(Context context) {
            super(context);
        }

        /** setSmallIcon */
        public b a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setContent */
        public b a(RemoteViews views) {
            setContent(views);
            return this;
        }

        /** setAutoCancel */
        public b a(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        /** setContentIntent */
        public b a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        /** setLights */
        public b a(int argb, int onMs, int offMs) {
            setLights(argb, onMs, offMs);
            return this;
        }

        /** build */
        public Notification a() {
            return getNotification();
        }
    }
}
