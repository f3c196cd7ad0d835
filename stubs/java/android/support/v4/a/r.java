package android.support.v4.a;

import android.support.v4.app.FragmentTransaction;

/**
 * Stand-in for the obfuscated support-library FragmentTransaction ("android.support.v4.a.r"),
 * handing on to the served support-v4 r7 transaction.
 */
public class r {
    private final FragmentTransaction transaction;

    r(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** addToBackStack */
    public r a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** replace */
    public r a(int containerViewId, h fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** replace with a tag */
    public r a(int containerViewId, h fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }
}
