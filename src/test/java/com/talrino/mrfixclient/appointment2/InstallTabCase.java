/*
 * Shared helpers for the install-tab tests. container and map reach tab 0's container and its
 * first child. pickServices drives the services popup, and shopMarkerIds and shopMarker read the
 * map's markers by the shop_id held in each marker's extra info. Markers with no extra info are
 * never counted or returned.
 */
package com.talrino.mrfixclient.appointment2;

import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;

import com.baidu.mapapi.map.Marker;
import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;


import java.util.ArrayList;
import java.util.List;

/** Tab 0 of the main screen: the services menu, the map's shop markers and the container's toggle. */
abstract class InstallTabCase extends AppTestCase {

    static ServiceContainerFragment container(MainActivity activity) {
        return (ServiceContainerFragment) activity.getMainFragment().getTabFragment(0);
    }

    static InstallMapFragment map(MainActivity activity) {
        // Index 0 of the container is the map; index 1 holds the shop list once the toggle creates
        // it, which is where ShopListTest reads it.
        return (InstallMapFragment) container(activity).getFragment(0);
    }

    /** Opens the services menu once it has loaded, ticks the services named and confirms. */
    static void pickServices(MainActivity activity, String... titles) {
        InstallMapFragment map = map(activity);
        // The popup is opened only after the services adapter has items and the centre marker is
        // set, so there are boxes to tick and the map has a position.
        waitUntil(() -> map.adapter != null && map.adapter.getCount() > 0 && map.centerMarker != null);
        click(activity, R.id.install_now_btn);
        for (String title : titles) {
            CheckBox box = null;
            // If two boxes share a title, the last one found is ticked.
            for (CheckBox b : findAll(activity.findViewById(R.id.popup_list), CheckBox.class)) {
                if (b.getText().toString().equals(title)) {
                    box = b;
                }
            }
            assertNotNull("no service " + title, box);
            // Each click toggles a box, and earlier picks stay ticked across calls, so a later
            // call adds to them, as ShopListTest's change of picks relies on.
            box.performClick();
        }
        click(activity, R.id.install_affirm_btn);
    }

    /** The shop ids of the map's shop markers, in the order they were added. */
    static List<Integer> shopMarkerIds(InstallMapFragment map) {
        // The order follows getMarkers(), which the nearest-first assertions depend on.
        List<Integer> ids = new ArrayList<Integer>();
        for (Marker m : map.baiduMap.getMarkers()) {
            if (m.getExtraInfo() != null) {
                ids.add(m.getExtraInfo().getInt("shop_id"));
            }
        }
        return ids;
    }

    static Marker shopMarker(InstallMapFragment map, int shopId) {
        for (Marker m : map.baiduMap.getMarkers()) {
            if (m.getExtraInfo() != null && m.getExtraInfo().getInt("shop_id") == shopId) {
                return m;
            }
        }
        // An AssertionError turns a missing marker into a test failure rather than a null that
        // fails later.
        throw new AssertionError("no marker for shop " + shopId);
    }
}
