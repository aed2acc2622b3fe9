/*
 * Drives the install tab's map under Robolectric, end to end. Each test launches the main activity
 * and picks services through the InstallTabCase helpers. It waits for the shop markers to settle,
 * then clicks a marker and its info window. It then checks which fragment class the next started
 * activity carries in EXTRA_FRAGMENT_CLASSNAME. Logged in, markers carry a price and the window
 * opens an appointment; logged out, they show the recommend badge and the window leads to login.
 */
package com.talrino.mrfixclient.appointment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.appointment.ServiceAppointmentFragment;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;

import java.util.Arrays;

public class InstallMapTest extends InstallTabCase {

    @Test
    public void pickedServicesShowTheShopsOfferingThemWithSummedPricesAndAWindowOpensTheAppointment() {
        // Logging in before launchMain matters, because the second test shows that a logged-out
        // marker hides its price and its window asks for login instead of opening the appointment.
        login();
        MainActivity activity = launchMain();
        InstallMapFragment map = map(activity);
        // Located and centred; with no service picked, every Shenzhen shop, whose window opens the shop page.
        waitUntil(() -> shopMarkerIds(map).size() == 6);
        assertEquals(22.543099, map.baiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(114.057868, map.baiduMap.getMapStatus().target.longitude, 1e-6);
        // Shop 5 drops out once services are picked, so its window is tried here while every shop
        // is still on the map.
        map.baiduMap.clickMarker(shopMarker(map, 5));
        map.baiduMap.clickInfoWindow();
        assertEquals(ShopDetailFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));

        pickServices(activity, "小保养", "空调清洗");
        // Shenzhen shops offering both 2 and 3, nearest first: 1, 4, 6, 2 (3 lacks 3, 5 lacks 2, 7 is in Guangzhou).
        waitUntil(() -> shopMarkerIds(map).size() == 4);
        assertEquals(Arrays.asList(1, 4, 6, 2), shopMarkerIds(map));
        // The price is read from the marker's own icon view; 190 is shop 2's total for the two
        // picked services.
        TextView price = (TextView) shopMarker(map, 2).getIcon().getView().findViewById(R.id.shop_price);
        assertEquals("190", price.getText().toString());
        // The list toggle in the bar shows once services are picked; the third test covers
        // clicking it with none picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_right_btn).getVisibility());

        map.baiduMap.clickMarker(shopMarker(map, 2));
        assertEquals("南山快修汽车维修", ((TextView) map.baiduMap.getShownInfoWindow().getView()
                .findViewById(R.id.shop_name)).getText().toString());
        map.baiduMap.clickInfoWindow();
        // The intent carries the shop id and the picked service ids joined by a comma and a space,
        // in the order 2, 3.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceAppointmentFragment.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        assertEquals(2, next.getIntExtra("shop_id", 0));
        assertEquals("2, 3", next.getStringExtra("service_ids"));
    }

    @Test
    public void loggedOutMarkersShowTheRecommendBadgeAndTheWindowAsksForLogin() {
        MainActivity activity = launchMain();
        InstallMapFragment map = map(activity);
        pickServices(activity, "轮胎更换");
        waitUntil(() -> shopMarkerIds(map).size() == 5);
        View icon = shopMarker(map, 3).getIcon().getView();
        assertEquals(View.VISIBLE, icon.findViewById(R.id.shop_recommend).getVisibility());
        assertEquals(View.GONE, icon.findViewById(R.id.shop_price).getVisibility());

        map.baiduMap.clickMarker(shopMarker(map, 3));
        map.baiduMap.clickInfoWindow();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
    }

    @Test
    public void theListToggleWithNoServicePickedGivesTheToast() {
        MainActivity activity = launchMain();
        // Called with no titles, pickServices still waits for the map and opens and confirms the
        // menu, so the toggle is clicked on a loaded map with nothing picked.
        pickServices(activity);
        click(activity, R.id.bar_right_btn);
        assertEquals("请选择需要安装的服务", lastToast());
        // A refused toggle creates no list fragment at the container's index 1.
        assertNull(container(activity).getFragment(1));
    }
}
