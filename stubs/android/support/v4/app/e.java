/*
 * Stand-in for the obfuscated support library's FragmentActivity: field b is its fragment manager,
 * which hands the work on to the platform's own fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class e extends Activity {
    public final i b = new i(getFragmentManager());
}
