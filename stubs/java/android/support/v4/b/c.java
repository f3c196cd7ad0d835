package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for the obfuscated support-library LocalBroadcastManager ("android.support.v4.b.c"):
 * hands on to the served one, so both names share one instance.
 */
public class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
