/*
 * Holds one dialog; the private constructor allows creation only from inside DialogEntry.
 */
package com.talrino.mrfixclient.app;

import android.app.Dialog;

final class DialogEntry {
    Dialog dialog;

    private DialogEntry() {
    }
}
