package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the obfuscated support-library FragmentActivity ("android.support.v4.a.i"):
 * f() is the fragment manager, whose a() begins a transaction.
 */
public class i extends FragmentActivity {

    /** getSupportFragmentManager */
    public final i f() {
        return this;
    }

    /** beginTransaction */
    public final r a() {
        return new r(getSupportFragmentManager().beginTransaction());
    }
}
