/*
 * Stand-in for the support library's FragmentTransaction, working through the platform's; commit()
 * commits allowing state loss.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft.setReorderingAllowed(false);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ft.add(fragment.peer, tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment.peer, tag);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ft.hide(fragment.peer);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ft.show(fragment.peer);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ft.remove(fragment.peer);
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ft.detach(fragment.peer);
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ft.attach(fragment.peer);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        ft.addToBackStack(name);
        return this;
    }

    public int commit() {
        // A commit made after the activity has saved its state goes through here. The support
        // library's commit() throws IllegalStateException in that case.
        return ft.commitAllowingStateLoss();
    }
}
