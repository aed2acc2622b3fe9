/*
 * Opens the navigation screen with a target position as its arguments and checks what it shows
 * once the device position arrives: the distance text, the route markers on the Baidu map, and the
 * geo: intent its start button hands to another app. The other tests cover a target at the
 * device's reported position, a screen destroyed before the position fix comes, and the map being
 * cleared when the screen closes.
 */
package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

import org.junit.Test;

public class NavigationTest extends RescueTestCase {

    @Test
    public void showsTheDistanceAndTheRouteAndStartHandsOverToANavigationApp() {
        // as the order screens open it (PendingOrderFragment.onCheckWayClick)
        Bundle args = new Bundle();
        args.putString("shop_name", "安途汽车服务(罗湖店)");
        args.putDouble("target_latitude", 22.548);
        args.putDouble("target_longitude", 114.131);
        FragmentContainerActivity nav = startFragment(NavigationFragment.class, args);

        // The distance runs from the reported position to the target and is shown in kilometres
        // with one decimal.
        waitUntil(() -> text(nav, R.id.my_order_navigation_distance).equals("7.5公里"));
        MapView map = find(nav.findViewById(R.id.my_order_navigation_map), MapView.class);
        // A found route gives two markers, and the second one sits at the target's latitude.
        waitUntil(() -> map.getMap().getMarkers().size() == 2);
        assertEquals(22.548, map.getMap().getMarkers().get(1).getPosition().latitude, 1e-9);

        click(nav, R.id.my_order_navigation_start);
        Intent go = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The geo URI carries the target's latitude and longitude both as the position and as the
        // query.
        assertEquals("geo:22.548,114.131?q=22.548,114.131", go.getData().toString());
    }

    /**
     * The same arguments as the first test, without a shop name.
     */
    static Bundle target(double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble("target_latitude", latitude);
        args.putDouble("target_longitude", longitude);
        return args;
    }

    @Test
    public void aTargetWhereTheDriverStandsHasNoRouteAndShowsOnlyTheDistance() {
        // the position that the location stand-in reports: no driving route leads there
        FragmentContainerActivity nav = startFragment(NavigationFragment.class, target(22.543099, 114.057868));
        // Zero distance and no markers at all: without a route, not even the target marker is
        // drawn.
        waitUntil(() -> text(nav, R.id.my_order_navigation_distance).equals("0.0公里"));
        MapView map = find(nav.findViewById(R.id.my_order_navigation_map), MapView.class);
        assertTrue(map.getMap().getMarkers().isEmpty());
    }

    @Test
    public void aFixThatComesAfterTheScreenIsLeftIsNotHandedToIt() {
        // The screen is created and destroyed without being resumed. The test passes as long as
        // running the position fix afterwards throws nothing.
        screen(NavigationFragment.class, target(22.548, 114.131)).create().destroy();
        idle(); // the fix asked for on opening comes now
    }

    @Test
    public void leavingTheNavigationDestroysItsMap() {
        FragmentContainerActivity nav = startFragment(NavigationFragment.class, target(22.548, 114.131));
        // Keeping the BaiduMap from before the close lets the test see that closing cleared its
        // markers.
        BaiduMap map = find(nav.findViewById(R.id.my_order_navigation_map), MapView.class).getMap();
        waitUntil(() -> map.getMarkers().size() == 2);
        close(nav);
        assertTrue(map.getMarkers().isEmpty());
    }
}
