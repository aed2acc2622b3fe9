/*
 * Shared steps for the rescue tests, which all start from MainActivity's rescue tab. openRescueTab
 * must run first, because it sets main, which rescueTab, map and the marker helpers all read. The
 * tab holds two child fragments, the map at index 0 and the list at index 1, and switchMode swaps
 * between them. Shop markers are told apart from other markers by the ServiceShop stored in their
 * extra info under rescue_shop.
 */
package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.ServiceShop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rescue tab as a user opens it from the main screen. */
abstract class RescueTestCase extends AppTestCase {
    /**
     * Set by openRescueTab, and null until then.
     */
    MainActivity main;

    Fragment rescueTab() {
        // The rescue tab is tab 1 of the main fragment.
        return main.getMainFragment().getTabFragment(1);
    }

    MainActivity openRescueTab() {
        main = launchMain();
        click(main, R.id.main_tab_rescue);
        return main;
    }

    /** Taps the map/list button of the rescue tab's title bar (the install tab has one too). */
    void switchMode() {
        rescueTab().getView().findViewById(R.id.bar_right_btn).performClick();
        // idle() lets the fragment switch finish before the caller reads the tab.
        idle();
    }

    EmergencyRescueMapFragment mapFragment() {
        return (EmergencyRescueMapFragment) rescueTab().getChildFragmentManager().getFragments().get(0);
    }

    BaiduMap map() {
        return find(rescueTab().getView(), MapView.class).getMap();
    }

    /** The shops the map shows as markers, by id in marker order. */
    static List<Integer> shopIds(BaiduMap map) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Marker marker : map.getMarkers()) {
            // Markers without extra info are not shops and are left out.
            if (marker.getExtraInfo() != null) {
                ids.add(((ServiceShop) marker.getExtraInfo().get("rescue_shop")).getShop_id());
            }
        }
        return ids;
    }

    Marker shopMarker(int shopId) {
        for (Marker marker : map().getMarkers()) {
            if (marker.getExtraInfo() != null
                    && ((ServiceShop) marker.getExtraInfo().get("rescue_shop")).getShop_id() == shopId) {
                return marker;
            }
        }
        // Fails the test instead of returning null, so callers can use the marker directly.
        throw new AssertionError("no marker for shop " + shopId);
    }

    /** Taps the map marker of a shop; returns the shop popup's content. */
    View tapShop(int shopId) {
        // The tap must leave the map fragment's shop popup showing, and its content view holds the
        // buttons.
        map().clickMarker(shopMarker(shopId));
        idle();
        assertTrue(mapFragment().shopPopup.isShowing());
        return mapFragment().shopPopup.getContentView();
    }

    /** A screen as startFragment opens it, not yet created: the test runs it through its life and closes it. */
    static ActivityController<FragmentContainerActivity> screen(Class<?> type, Bundle args) {
        // The controller is returned before create, so the caller chooses the lifecycle steps, for
        // example destroying the screen before a position fix arrives.
        return Robolectric.buildActivity(FragmentContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentContainerActivity.class).putExtra("EXTRA_FRAGMENT_CLASSNAME", type.getName()).putExtras(args));
    }

    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing. Tapping its confirm button and idling then runs
        // whatever the dialog confirms.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
    }
}
