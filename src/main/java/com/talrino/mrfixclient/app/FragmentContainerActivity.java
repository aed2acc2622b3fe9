package com.talrino.mrfixclient.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

/**
 * A container Activity for {@link Fragment}. Use the static method
 * {@link #startFragment(Fragment, Class, Bundle)} or
 * {@link #startFragmentForResult(Fragment, Class, Bundle, int)} to start.
 * 
 * The {@link #onBackPressed()} implementation will try dispatch to
 * {@link #backPressedListener} first, if it is still null or it returns false
 * (failed), it will call the super implementation. Just call
 * {@link #setBackPressedListener(BackPressedListener)} later in the Fragment
 * {@link Fragment#onViewCreated(android.view.View, Bundle)} method. Remember to
 * set it to null in {@link Fragment#onDestroyView()} to avoid memory leak.
 */
public class FragmentContainerActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT_CLASSNAME = "EXTRA_FRAGMENT_CLASSNAME";

    /**
     * 若宿主Activity的回退栈不为空，则弹出栈顶。
     * 
     * @param activity
     *            宿主Activity
     */
    public static void popBackStack(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // Only acts when backStackEntryCount is positive.
        if (backStackEntryCount > 0) {
            fm.popBackStack();
        }
    }

    public static final String EXTRA_ADD_TO_BACK_STACK = "EXTRA_ADD_TO_BACK_STACK";

    /**
     * 将碎片加入到指定的Activity中
     * 
     * @param activity
     *            宿主Activity
     * @param fragment
     *            需要添加的碎片
     * @param tag
     *            碎片标签
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment, tag);
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * 将碎片加入到指定的Activity中（用于需要加入回退栈的情况）
     */
    public static void addFragmentToBackStack(FragmentActivity activity, Fragment fragment, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment, tag);
        // Same sequence as addFragment, plus addToBackStack before the commit.
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }

    public static void startFragment(Fragment fromFragment, Class<? extends Fragment> classToStart, Bundle optionalArgs) {
        launchFragment(null, fromFragment, false, classToStart, optionalArgs, 0);
    }

    public static void startFragmentForResult(Fragment fromFragment, Class<? extends Fragment> classToStart,
            Bundle optionalArgs, int requestCode) {
        launchFragment(null, fromFragment, true, classToStart, optionalArgs, requestCode);
    }

    /**
     * Exactly one of fromActivity and fromFragment is expected; when both are given, fromActivity
     * wins.
     */
    private static void launchFragment(FragmentActivity fromActivity, Fragment fromFragment, boolean forResult,
            Class<? extends Fragment> fragment2Launch, Bundle optionalArgs, int requestCode) {
        final FragmentActivity parentActivity = fromActivity != null ? fromActivity : fromFragment.getActivity();
        final Intent intent = new Intent(parentActivity, FragmentContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASSNAME, fragment2Launch.getName());
        // Written before the optional args, so a key of the same name in optionalArgs replaces it;
        // so would a class name key.
        intent.putExtra(EXTRA_ADD_TO_BACK_STACK, false);
        if (optionalArgs != null) {
            intent.putExtras(optionalArgs);
        }
        if (fromActivity != null) {
            if (forResult) {
                fromActivity.startActivityForResult(intent, requestCode);
            } else {
                fromActivity.startActivity(intent);
            }
        } else {
            if (forResult) {
                // Starting from the fragment, not its activity, sends the result back to that
                // fragment.
                fromFragment.startActivityForResult(intent, requestCode);
            } else {
                fromFragment.startActivity(intent);
            }
        }
    }

    public static void startFragmentFromActivity(FragmentActivity fromActivity,
            Class<? extends Fragment> classToStart, Bundle optionalArgs) {
        launchFragment(fromActivity, null, false, classToStart, optionalArgs, 0);
    }

    /**
     * The {@link BackPressedListener} to get notified when the activity call
     * {@link #onBackPressed()}.
     */
    private BackPressedListener backPressedListener;

    /**
     * Set the {@link BackPressedListener} to get notified when the activity
     * call {@link #onBackPressed()} .
     */
    public final void setBackPressedListener(BackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // The listener gets the first chance; only when it is absent or returns false does the
        // default back handling run.
        if (backPressedListener != null) {
            handled = backPressedListener.handleBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        } else {
            System.out.println("FragmentContainerActivity handled onBackPressed() on fragment.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment gets the whole intent extras bundle, including the class name and back
        // stack flags.
        Fragment fragment = Fragment
                .instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASSNAME));
        Bundle args = getIntent().getExtras();
        // Arguments are never null, so hosted fragments can call getArguments() without a null
        // check.
        if (args != null) {
            fragment.setArguments(args);
        } else {
            fragment.setArguments(new Bundle());
        }
        boolean addToStack = getIntent().getBooleanExtra(EXTRA_ADD_TO_BACK_STACK, false);
        // A bare FrameLayout serves as the content view; the fragment is added with a null tag.
        setContentView(new FrameLayout(this));
        // On a re-creation the fragment manager restores the hosted fragment itself.
        if (savedInstanceState != null) {
            return;
        }
        if (addToStack) {
            addFragmentToBackStack(this, fragment, null);
        } else {
            addFragment(this, fragment, null);
        }
    }
}
