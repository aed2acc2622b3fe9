/*
 * Stand-in for the obfuscated support library's FragmentTransaction, working through the
 * platform's: b(fragment, tag) adds, a(container, fragment, tag) adds into a view, b(fragment)
 * hides, c(fragment) shows, d(fragment) removes, e(fragment) detaches, f(fragment) attaches,
 * a() adds to the back stack, b() commits.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class l {
    private final FragmentTransaction ft;

    l(FragmentTransaction ft) {
        this.ft = ft.setReorderingAllowed(false);
    }

    public l b(Fragment fragment, String tag) {
        ft.add(fragment.peer, tag);
        return this;
    }

    public l a(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment.peer, tag);
        return this;
    }

    public l b(Fragment fragment) {
        ft.hide(fragment.peer);
        return this;
    }

    public l c(Fragment fragment) {
        ft.show(fragment.peer);
        return this;
    }

    public l d(Fragment fragment) {
        ft.remove(fragment.peer);
        return this;
    }

    public l e(Fragment fragment) {
        ft.detach(fragment.peer);
        return this;
    }

    public l f(Fragment fragment) {
        ft.attach(fragment.peer);
        return this;
    }

    public l a() {
        ft.addToBackStack(null);
        return this;
    }

    public int b() {
        return ft.commitAllowingStateLoss();
    }
}
