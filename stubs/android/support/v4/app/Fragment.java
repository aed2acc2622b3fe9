/*
 * Stand-in for the Android support library's Fragment (the real library comes only as an AAR,
 * which the build can't put on its class path). It hands the work on to the platform's own
 * android.app fragment machinery: every Fragment owns a platform peer that forwards each
 * lifecycle call back to it.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class Fragment {
    final Peer peer = new Peer(this);
    private FragmentManager fragmentManager;
    private FragmentManager childFragmentManager;

    /** The platform fragment that runs this one's lifecycle. */
    public static class Peer extends android.app.Fragment {
        Fragment owner;

        public Peer() {
        }

        Peer(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            owner.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner.onActivityCreated(savedInstanceState);
            owner.afterActivityCreated(savedInstanceState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            owner.onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
            owner.afterStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            owner.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            owner.beforeDestroyView();
            owner.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            owner.onDetach();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            owner.onHiddenChanged(hidden);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            owner.onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner.onActivityResult(requestCode, resultCode, data);
        }
    }

    static Fragment ownerOf(android.app.Fragment fragment) {
        return fragment instanceof Peer ? ((Peer) fragment).owner : null;
    }

    public static Fragment instantiate(Context context, String className) {
        return instantiate(context, className, null);
    }

    public static Fragment instantiate(Context context, String className, Bundle args) {
        try {
            // Any failure here comes out as a plain RuntimeException, where the support library
            // throws its own Fragment.InstantiationException.
            Fragment fragment = (Fragment) Class.forName(className, true, context.getClassLoader())
                    .getConstructor().newInstance();
            if (args != null) {
                args.setClassLoader(fragment.getClass().getClassLoader());
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
    }

    void afterActivityCreated(Bundle savedInstanceState) {
    }

    void afterStart() {
    }

    void beforeDestroyView() {
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) peer.getActivity();
    }

    public Context getContext() {
        return peer.getContext();
    }

    public final Resources getResources() {
        return peer.getResources();
    }

    public final String getString(int resId) {
        return peer.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return peer.getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        peer.setArguments(args);
    }

    public final Bundle getArguments() {
        return peer.getArguments();
    }

    public final FragmentManager getFragmentManager() {
        // The wrapper is kept once made, so this still returns it after the fragment has been
        // removed. The support library returns null for a fragment that has been removed.
        if (fragmentManager == null && peer.getFragmentManager() != null) {
            fragmentManager = new FragmentManager(peer.getFragmentManager());
        }
        return fragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = new FragmentManager(peer.getChildFragmentManager());
        }
        return childFragmentManager;
    }

    public final Fragment getParentFragment() {
        return ownerOf(peer.getParentFragment());
    }

    /*
     * The target is kept here, not in the peer: the support library let a fragment target one
     * of another manager (a dialog in a child manager targeting its parent, as ShopListFragment
     * does), which the platform's manager refuses.
     */
    private Fragment targetFragment;
    private int targetRequestCode;

    public void setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        targetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return targetFragment;
    }

    public final int getTargetRequestCode() {
        return targetRequestCode;
    }

    public View getView() {
        return peer.getView();
    }

    public final String getTag() {
        return peer.getTag();
    }

    public final int getId() {
        return peer.getId();
    }

    public final boolean isAdded() {
        return peer.isAdded();
    }

    public final boolean isHidden() {
        return peer.isHidden();
    }

    public final boolean isRemoving() {
        return peer.isRemoving();
    }

    public void startActivity(Intent intent) {
        peer.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        peer.startActivityForResult(intent, requestCode);
    }

    public final LayoutInflater getLayoutInflater() {
        // This is always the activity's inflater. The support library returns the fragment's own
        // inflater, which for a DialogFragment comes from the dialog's context.
        return getActivity().getLayoutInflater();
    }

    static List<Fragment> owners(List<android.app.Fragment> fragments) {
        List<Fragment> result = new java.util.ArrayList<Fragment>();
        for (android.app.Fragment fragment : fragments) {
            if (ownerOf(fragment) != null) {
                result.add(ownerOf(fragment));
            }
        }
        return result;
    }
}
