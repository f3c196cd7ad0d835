package android.support.v4.b;

import android.content.Context;

/**
 * Stand-in for the obfuscated support-library ContextCompat ("android.support.v4.b.a_2").
 */
public class a_2 {

    /** getColor */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
