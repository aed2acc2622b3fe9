/*
 * Stand-in for the obfuscated support library's FragmentManager, working through the platform's:
 * a() begins a transaction, b() runs the pending ones, c() pops the back stack, d() counts it.
 */
package android.support.v4.app;

import android.app.FragmentManager;

import java.util.List;

public class i {
    final FragmentManager fm;

    i(FragmentManager fm) {
        this.fm = fm;
    }

    public l a() {
        return new l(fm.beginTransaction());
    }

    public boolean b() {
        return fm.executePendingTransactions();
    }

    public void c() {
        fm.popBackStack();
    }

    public int d() {
        return fm.getBackStackEntryCount();
    }

    public List<Fragment> getFragments() {
        return Fragment.owners(fm.getFragments());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(fm.findFragmentByTag(tag));
    }
}
