/*
 * Stand-in for the obfuscated support library's DialogFragment variant: b() makes the dialog and
 * a() dismisses it.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class c extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return b();
    }

    public Dialog b() {
        return super.onCreateDialog(null);
    }

    public void a() {
        dismiss();
    }
}
