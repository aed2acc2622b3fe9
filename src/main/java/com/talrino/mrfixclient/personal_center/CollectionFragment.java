/*
 * Hosts two collection tabs inside a FragmentSwitcher and sends one shared edit panel to whichever
 * tab fragment is showing. When the tab RadioGroup changes, it shows fragment 0 or 1 and stores
 * that fragment as listener if it implements CollectionListener. The right bar button toggles the
 * operation panel together with edit mode, the all-select box forwards its state, and the delete
 * button asks the listener to remove the selection. Back presses reach handleBackPressed through
 * FragmentContainerActivity, so an open panel closes before the screen is left.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BackPressedListener;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.collect.CollectShopFragment;
import com.talrino.mrfixclient.personal_center.special.SpecialGoodsFragment;

import lib.fragment.tab.host.support.switching.FragmentSwitcher;

public class CollectionFragment extends BaseFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        BackPressedListener {
    private static final String TAG = CollectionFragment.class.getSimpleName();
    private CheckBox allSelectBox;
    private FragmentSwitcher fragmentSwitcher;
    private TextView rightButton;
    private RelativeLayout operationPanel;
    /**
     * The tab fragment that receives edit, select-all and delete calls. It is null until a shown
     * tab implements CollectionListener, and it keeps the previous tab's value when the new tab
     * does not.
     */
    CollectionListener listener;

    /**
     * Panel visibility is the only edit-mode flag; no separate boolean is kept.
     */
    private boolean isPanelVisible() {
        return operationPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Returning true consumes the press: the first back closes the panel, and the next one goes on
     * to the activity.
     */
    @Override
    public final boolean handleBackPressed() {
        if (isPanelVisible()) {
            hidePanel();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves edit mode and resets the right button and the select-all box before notifying the
     * listener. It does nothing while detached. Unchecking a checked box also fires the box's
     * listener, which sends setSelectAll(false) first.
     */
    public final void hidePanel() {
        if (getActivity() == null) {
            return;
        }
        operationPanel.setVisibility(View.GONE);
        rightButton.setText("");
        allSelectBox.setChecked(false);
        if (listener != null) {
            listener.setEditMode(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered before super so back presses are routed here; hosts of other types give this
        // fragment no back handling.
        if (activity instanceof FragmentContainerActivity) {
            ((FragmentContainerActivity) activity).setBackPressedListener(this);
        }
        super.onAttach(activity);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Edit mode is closed on the outgoing tab before switching, so the old listener gets
        // setEditMode(false) and the new tab always starts out of edit mode.
        hidePanel();
        switch (checkId) {
            case R.id.collection_special:
                fragmentSwitcher.showFragment(0);
                // The cast only happens after instanceof, so a tab that is not a
                // CollectionListener leaves listener unchanged instead of throwing.
                if (fragmentSwitcher.getFragment(0) instanceof CollectionListener) {
                    listener = (CollectionListener) fragmentSwitcher.getFragment(0);
                }

                break;
            case R.id.collection_shop:
                fragmentSwitcher.showFragment(1);
                if (fragmentSwitcher.getFragment(1) instanceof CollectionListener) {
                    listener = (CollectionListener) fragmentSwitcher.getFragment(1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:
                finishActivity();
                break;
            case R.id.bar_right_btn:
                // The same button both enters and leaves edit mode, chosen by the current panel
                // visibility.
                if (isPanelVisible()) {
                    hidePanel();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    // Entering edit mode mirrors hidePanel: the box is unchecked so no earlier
                    // select-all state carries into the new session.
                    operationPanel.setVisibility(View.VISIBLE);
                    rightButton.setText("");
                    allSelectBox.setChecked(false);
                    if (listener != null) {
                        listener.setEditMode(true);
                    }
                }
                break;
            case R.id.delete_btn:

                if (listener != null) {
                    listener.deleteSelected();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.personal_center_collection_main_fragment, container,
                false);
        // Fields outlive the view, so when the view is rebuilt the existing switcher is kept and
        // the two tab fragments are not added a second time.
        if (fragmentSwitcher == null) {
            fragmentSwitcher = new FragmentSwitcher(getActivity(), this,
                    R.id.collection_container_layout);
            fragmentSwitcher.addFragment(SpecialGoodsFragment.class, 1);
            fragmentSwitcher.addFragment(CollectShopFragment.class, 1);
        }
        TextView leftButton = (TextView) view.findViewById(R.id.bar_left_btn);
        TextView titleText = (TextView) view.findViewById(R.id.bar_title_txt);
        rightButton = (TextView) view.findViewById(R.id.bar_right_btn);

        operationPanel = (RelativeLayout) view.findViewById(R.id.operation_panel);
        allSelectBox = (CheckBox) view.findViewById(R.id.all_select_cbx);

        leftButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.retern_key_left, 0, 0, 0);

        RadioGroup tabGroup = (RadioGroup) view
                .findViewById(R.id.collection_group);
        titleText.setText("");
        rightButton.setText("");
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check reaches onCheckedChanged, which shows tab
        // 0 and sets listener during view creation. It must come after the panel, right button and
        // box are found, because hidePanel uses them.
        tabGroup.check(R.id.collection_special);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        view.findViewById(R.id.delete_btn).setOnClickListener(this);
        // Select-all changes go only to the current listener; with no listener the box still
        // toggles but nothing is selected.
        allSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.setSelectAll(isChecked);
                }
            }
        });
        return view;
    }

}
