/*
 * Stand-in for the support library's FragmentActivity: its support fragment manager hands the
 * work on to the platform's own fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /**
     * Wraps the platform manager itself, so support and platform fragments share one manager. The
     * support library keeps a separate manager.
     */
    private final FragmentManager supportFragmentManager = new FragmentManager(getFragmentManager());

    public FragmentManager getSupportFragmentManager() {
        return supportFragmentManager;
    }
}
