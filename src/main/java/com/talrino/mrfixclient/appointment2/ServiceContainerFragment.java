/*
 * Hosts a title bar and a FragmentSwitcher that toggles between two pages in
 * R.id.install_container_fragment: InstallMapFragment at index 0 and ShopListFragment at index 1.
 * The right bar button switches pages, but it leaves the map only once the static
 * InstallMapFragment.selectedServices map holds at least one service. The page index and that
 * shared map are saved in the instance bundle and restored on recreation. Activity results
 * reaching this fragment are handed on to every child fragment.
 */
package com.talrino.mrfixclient.appointment2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.ServiceProjectModel;

import lib.fragment.tab.host.support.switching.FragmentSwitcher;

import java.util.HashMap;
import java.util.List;

public class ServiceContainerFragment extends BaseFragment implements View.OnClickListener {
    private static final String tag = ServiceContainerFragment.class.getSimpleName();
    private TextView leftButton;
    private TextView toggleButton;
    private TextView titleView;
    private FragmentSwitcher fragmentSwitcher;
    /**
     * Index of the page to show, 0 for the map and 1 for the shop list; it is restored from the
     * saved bundle.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.belt_parts_install_container_fragment, container, false);
        // Restoring replaces the static selection that the map and list pages share; the cast
        // relies on onSaveInstanceState having stored that HashMap under "determineIds".
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
            InstallMapFragment.selectedServices=(HashMap<Integer,ServiceProjectModel>)savedInstanceState.getSerializable("determineIds");
        }
        leftButton = (TextView) rootView.findViewById(R.id.bar_left_btn);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.region_text_size));
        leftButton.setGravity(Gravity.CENTER);
        toggleButton = (TextView) rootView.findViewById(R.id.bar_right_btn);
        toggleButton.setOnClickListener(this);
        // The toggle stays hidden until a selection exists; other pages can change this later
        // through setToggleVisibility.
        toggleButton.setVisibility(View.INVISIBLE);
        if (InstallMapFragment.selectedServices != null && InstallMapFragment.selectedServices.size() > 0) {
            toggleButton.setVisibility(View.VISIBLE);
        }
        titleView = (TextView) rootView.findViewById(R.id.bar_title_txt);
        titleView.setText("");
        toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.list, 0, 0, 0);
        // The switcher field outlives view recreation on the same instance, so it is reused and
        // the current page shown again instead of adding both pages a second time.
        if (fragmentSwitcher != null) {
            fragmentSwitcher.showFragment(fragmentSwitcher.getCurrentIndex());
        } else {
            fragmentSwitcher = new FragmentSwitcher(getActivity(), this, R.id.install_container_fragment);
            // The order in which pages are added fixes their indices, which onClick and
            // updateToggleStyle rely on: 0 is the map, 1 is the list.
            fragmentSwitcher.addFragment(InstallMapFragment.class, 0);
            fragmentSwitcher.addFragment(ShopListFragment.class, 0);
            fragmentSwitcher.showFragment(currentPosition);
        }
        updateToggleStyle();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_btn:
                // Leaving the map requires a non-empty selection; otherwise a toast is shown and
                // the break leaves both the page and the icon as they were.
                if (fragmentSwitcher.getCurrentIndex() == 0) {
                    if (InstallMapFragment.selectedServices != null && !InstallMapFragment.selectedServices.isEmpty()) {
                        currentPosition = 1;
                    } else {
                        showToast("请选择需要安装的服务", false);
                        break;
                    }
                } else {
                    currentPosition = 0;
                }
                fragmentSwitcher.showFragment(currentPosition);
                updateToggleStyle();
                break;

            default:
                break;
        }
    }

    /**
     * The toggle icon names the page the button switches to: a list icon while on the map, a map
     * icon while on the list. On the map page the left bar button is also blanked, removing the
     * city title that ShopListFragment writes there.
     */
    private void updateToggleStyle() {
        if (fragmentSwitcher.getCurrentIndex() == 0) {
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.list, 0, 0, 0);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            leftButton.setBackgroundDrawable(null);
            leftButton.setText(null);
            leftButton.setOnClickListener(null);
        } else {
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.map, 0, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a child manager with no fragment list; otherwise every child,
        // hidden or shown, gets the result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the views are dropped; fragmentSwitcher and currentPosition stay, so a recreated
        // view returns to the same page.
        titleView = null;
        leftButton = null;
        toggleButton = null;
    }

    /**
     * Valid only while the view exists, because toggleButton is set to null in onDestroyView.
     */
    public final void setToggleVisibility(int visibility) {
        toggleButton.setVisibility(visibility);
    }

    public final Fragment getFragment(int position) {
        return fragmentSwitcher.getFragment(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentPosition", currentPosition);
        // The shared selection map is saved with the page index, so onCreateView can restore both.
        outState.putSerializable("determineIds",InstallMapFragment.selectedServices) ;
        super.onSaveInstanceState(outState);
    }
}
