package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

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

        waitUntil(() -> text(nav, R.id.my_order_navigation_distance).equals("7.5公里"));
        MapView map = find(nav.findViewById(R.id.my_order_navigation_map), MapView.class);
        waitUntil(() -> map.getMap().getMarkers().size() == 2);
        assertEquals(22.548, map.getMap().getMarkers().get(1).getPosition().latitude, 1e-9);

        click(nav, R.id.my_order_navigation_start);
        Intent go = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        assertEquals("geo:22.548,114.131?q=22.548,114.131", go.getData().toString());
    }
}
