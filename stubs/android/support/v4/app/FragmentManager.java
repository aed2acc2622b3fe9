/*
 * Stand-in for the support library's FragmentManager, working through the platform's.
 */
package android.support.v4.app;

import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }

    public void popBackStack() {
        fm.popBackStack();
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }

    public List<Fragment> getFragments() {
        // Platform fragments in the shared manager are left out. The support library's own manager
        // never holds any.
        return Fragment.owners(fm.getFragments());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(fm.findFragmentByTag(tag));
    }
}
