/*
 * Launches MainActivity with first_run cleared and with it set, checking that the first run goes
 * through a five-page guide whose last button opens the main screen and stores first_run false,
 * and that later runs show tabs that switch both by click and by switchTab.
 */
package com.talrino.mrfixclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrino.mrfixclient.app.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstRunShowsTheGuideAndItsLastButtonOpensTheMainScreen() {
        // Removing the key, not setting it, is what brings the guide back, undoing startServer's
        // false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("first_run").commit();
        // Built directly rather than with launchMain, so it is not kept for teardown; the same
        // holds for the guide screen below.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, guide).setup().get();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // find returns the first TextView under the pager in depth-first order, after the pager
        // moved to its last page.
        TextView start = find(pager, TextView.class);
        start.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default true is what a missing key reads as, so false proves the guide stored it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("first_run", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsShowTheTabsAndSwitchBetweenThem() {
        MainActivity activity = launchMain();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.main_tabs));
        assertEquals(0, activity.getMainFragment().getCurrentIndex());

        activity.findViewById(R.id.main_tab_rescue).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getMainFragment().getCurrentIndex());
        // Tabs switch by hiding and showing fragments, so both stay reachable by index.
        assertFalse(activity.getMainFragment().getTabFragment(1).isHidden());
        assertTrue(activity.getMainFragment().getTabFragment(0).isHidden());

        activity.switchTab(0);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.getMainFragment().getTabFragment(0).isHidden());
        assertTrue(activity.getMainFragment().getTabFragment(1).isHidden());
    }
}
