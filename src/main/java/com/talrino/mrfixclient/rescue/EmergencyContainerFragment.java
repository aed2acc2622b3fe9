/*
 * Hosts the rescue screen's map and list fragments in one container and switches between them from
 * the title bar's right button. A FragmentSwitcher holds the map at index 0 and the list at index
 * 1. The shared category RadioGroup's listener is re-pointed to whichever fragment is showing on
 * every switch and on every view creation, so both fragments must implement
 * OnCheckedChangeListener or the casts fail. The switcher outlives the view, so a recreated view
 * reshows the fragment that was current instead of building new ones.
 */
package com.talrino.mrfixclient.rescue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;

import lib.fragment.tab.host.support.switching.FragmentSwitcher;

public class EmergencyContainerFragment extends BaseFragment implements
        OnClickListener {
    private RadioGroup categoryGroup ;
    
    /**
     * Kept across onDestroyView, so both child fragments and the current index survive view
     * recreation; only categoryGroup is dropped there.
     */
    private FragmentSwitcher fragmentSwitcher ;
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right_btn :// 切换显示模式
                // The current fragment decides the direction of the toggle; the map goes to index
                // 1 (list) and anything else goes back to index 0 (map).
                Fragment frag = fragmentSwitcher.getFragment(fragmentSwitcher.getCurrentIndex()) ;
                TextView btn = (TextView)v ;
                
                // The drawable names what the next tap will show: while the list is showing the
                // button carries the map icon, and while the map is showing it carries the list
                // icon.
                if (frag instanceof EmergencyRescueMapFragment) {
                    // 切换到列表模式
                    fragmentSwitcher.showFragment(1);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map, 0, 0, 0);
                } else {
                    fragmentSwitcher.showFragment(0);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list, 0, 0, 0);
                }
                
                // Re-read after the switch so category checks reach the fragment now visible; the
                // hidden one hears no category changes until it is shown again.
                OnCheckedChangeListener listener = (OnCheckedChangeListener)fragmentSwitcher.getFragment(fragmentSwitcher.getCurrentIndex()) ;
                categoryGroup.setOnCheckedChangeListener(listener);
                
                break ;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_resuce_container_fragment, container, false) ;
        
        TextView titleText = (TextView)view.findViewById(R.id.bar_title_txt) ;
        TextView rightBtn = (TextView)view.findViewById(R.id.bar_right_btn) ;
        
        titleText.setText("") ;
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list, 0, 0, 0);
        rightBtn.setOnClickListener(this);
        
        categoryGroup = (RadioGroup)view.findViewById(R.id.resuce_catagory) ;
        // Checked before any listener is attached, so this check loads nothing itself;
        // EmergencyRescueFragment reads the checked id through the activity when its view is
        // created or shown.
        categoryGroup.check(R.id.locale_resuce);
        OnCheckedChangeListener listener ;
        // A switcher that already exists means only the view was recreated, so the current
        // fragment is shown again and takes the new group's events.
        if (fragmentSwitcher != null) {
            fragmentSwitcher.showFragment(fragmentSwitcher.getCurrentIndex());
            listener = (OnCheckedChangeListener)fragmentSwitcher.getFragment(fragmentSwitcher.getCurrentIndex());
            categoryGroup.setOnCheckedChangeListener(listener);
        } else {
            // First creation: the map is added first so it becomes index 0 and the list index 1,
            // matching the indices onClick uses.
            fragmentSwitcher = new FragmentSwitcher(getActivity(), this, R.id.emergency_resuce_container_fragment) ;
            
            fragmentSwitcher.addFragment(EmergencyRescueMapFragment.class, 0) ;
            fragmentSwitcher.addFragment(EmergencyRescueFragment.class, 0) ;
            
            fragmentSwitcher.showFragment(0);
            listener = (OnCheckedChangeListener)fragmentSwitcher.getFragment(0) ;
            categoryGroup.setOnCheckedChangeListener(listener);
        }
        
        return view ;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        categoryGroup = null ;
    }
}
