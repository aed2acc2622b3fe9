/*
 * Stand-in for the fragment tab-switching library the app uses: it keeps a list of fragment
 * classes for one container of a parent fragment, makes each on first show as a child fragment,
 * and shows one at a time, hiding the others.
 */
package lib.fragment.tab.host.support.switching;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentSwitcher {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final int containerId;
    private final List<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private int currentIndex;

    public FragmentSwitcher(FragmentActivity activity, Fragment parent, int containerId) {
        this.activity = activity;
        this.parent = parent;
        this.containerId = containerId;
    }

    /** Adds a fragment class at the next index; flags is kept for the callers' form and unused. */
    public void addFragment(Class<? extends Fragment> fragmentClass, int flags) {
        classes.add(fragmentClass);
        fragments.add(null);
    }

    public void showFragment(int index) {
        FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
        Fragment shown = getFragment(index);
        if (shown == null) {
            shown = parent.getChildFragmentManager().findFragmentByTag(tag(index));
        }
        if (shown == null) {
            shown = Fragment.instantiate(activity, classes.get(index).getName(), new android.os.Bundle());
            transaction.add(containerId, shown, tag(index));
        } else {
            transaction.show(shown);
        }
        fragments.set(index, shown);
        for (Fragment other : fragments) {
            if (other != null && other != shown) {
                transaction.hide(other);
            }
        }
        transaction.commit();
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Fragment getFragment(int index) {
        return index < fragments.size() ? fragments.get(index) : null;
    }

    private String tag(int index) {
        return "switcher:" + containerId + ":" + index;
    }
}
