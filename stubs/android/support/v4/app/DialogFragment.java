/*
 * Stand-in for the support library's DialogFragment (the real library comes only as an AAR): a
 * Fragment whose view, or the dialog it makes, is shown in a Dialog while it is started.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    private int style = STYLE_NORMAL;
    private int theme;
    private boolean cancelable = true;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), theme);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    void afterActivityCreated(Bundle savedInstanceState) {
        dialog = onCreateDialog(savedInstanceState);
        // Every style but STYLE_NORMAL only drops the title in this stub; the support library also
        // sets the window of a STYLE_NO_INPUT dialog so that it takes neither focus nor touches.
        if (style != STYLE_NORMAL) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (isAdded() && !isRemoving()) {
                    getFragmentManager().beginTransaction().remove(DialogFragment.this).commit();
                }
            }
        });
    }

    @Override
    void afterStart() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    void beforeDestroyView() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
