/*
 * Tests the rescue tab's map mode: the shop markers, the popup a marker tap opens, calls and order
 * submits from that popup, and the switches between rescue kinds and between map and list. shopIds
 * follows marker order, so the expected lists check order as well as membership. A submit is
 * checked both by the screen it opens and by the order the server stored. A submit without a
 * recent call is refused, and a call made while logged out goes through the login screen first.
 */
package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RescueMapTest extends RescueTestCase {

    @Test
    public void mapShowsTheRescueShopsAndACallThenASubmitPlacesTheOrder() {
        login();
        openRescueTab();
        // With local rescue selected, the markers belong to shops 1, 3 and 5, in that order.
        waitUntil(() -> shopIds(map()).equals(Arrays.asList(1, 3, 5)));

        View popup = tapShop(1);
        assertEquals("车之家汽车服务中心(福田店)", ((TextView) popup.findViewById(R.id.shop_name_txt)).getText().toString());
        popup.findViewById(R.id.call_phone_btn).performClick();
        confirmDialog();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("0755-83000001", call.getData().toString());

        // Taps the marker again to reopen the popup and submit from it.
        tapShop(1).findViewById(R.id.submit_position_btn).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        FragmentContainerActivity detail = openNext(main);
        assertEquals(EmergencyRescueDetailFragment.class, fragment(detail).getClass());
        waitUntil(() -> text(detail, R.id.shop_name).equals("车之家汽车服务中心(福田店)"));
        assertEquals("0755-83000001", text(detail, R.id.contact_phone));
        List<Marker> position = find(detail.getWindow().getDecorView(), MapView.class).getMap().getMarkers();
        // The detail map's first marker is at the reported position, the same latitude the server
        // stored for the order below.
        assertEquals(22.543099, position.get(0).getPosition().latitude, 1e-6);

        // Order 212 was stored with type 3, shop 1 and the reported position.
        JsonNode order = api("/Api/Order/getInfo?order_id=212");
        assertEquals(3, order.path("type").asInt());
        assertEquals(1, order.path("shop_id").asInt());
        assertEquals(22.543099, order.path("latitude").asDouble(), 1e-6);
    }

    @Test
    public void aSubmitWithoutACallInTheLastFiveMinutesIsRefused() {
        login();
        openRescueTab();
        waitUntil(() -> shopIds(map()).size() == 3);

        // The first submit to shop 3 comes with no call made before it.
        tapShop(3).findViewById(R.id.submit_position_btn).performClick();
        idle();
        // The preference file, keyed by shop 3's phone number, holds the time of the last call.
        // Setting it to six minutes ago puts the call outside the five-minute window, so the
        // second submit is refused as well.
        main.getSharedPreferences("preference_phone_name", Context.MODE_PRIVATE).edit()
                .putLong("0755-82000003", System.currentTimeMillis() - 6 * 60 * 1000).commit();
        tapShop(3).findViewById(R.id.submit_position_btn).performClick();
        idle();

        // Neither submit started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // No order 212 appears among the server's status-0 orders.
        assertTrue(!api("/Api/Order/getList?status=0").toString().contains("\"id\":212"));
    }

    static TextView priceOnMarker(Marker marker) {
        // The marker icon is a view, and the price text lives inside it.
        return (TextView) marker.getIcon().getView().findViewById(R.id.shop_price);
    }

    @Test
    public void callingWhenLoggedOutOpensTheLoginFirstAndTheMarkersThenShowPrices() {
        openRescueTab();
        waitUntil(() -> shopIds(map()).size() == 3);
        // While logged out, the price on the marker is hidden.
        assertEquals(View.GONE, priceOnMarker(shopMarker(1)).getVisibility());

        tapShop(1).findViewById(R.id.call_phone_btn).performClick();
        Intent loginScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), loginScreen.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        login(); // what the login screen does before it answers 3
        // Answers the login screen's request with result code 3, after which the markers show
        // prices.
        shadowOf(main).receiveResult(loginScreen, 3, null);
        idle();
        assertEquals(View.VISIBLE, priceOnMarker(shopMarker(1)).getVisibility());
        assertEquals("150", priceOnMarker(shopMarker(1)).getText().toString());
    }

    @Test
    public void theKindAndTheModeSwitch() {
        openRescueTab();
        waitUntil(() -> shopIds(map()).equals(Arrays.asList(1, 3, 5)));

        click(main, R.id.trailer);
        // The trailer kind shows shops 3, 5 and 2.
        waitUntil(() -> shopIds(map()).equals(Arrays.asList(3, 5, 2)));
        click(main, R.id.locale_resuce);
        // Checked without waiting: the local markers are already back once the click has run.
        assertEquals(Arrays.asList(1, 3, 5), shopIds(map()));

        switchMode();
        // The list is the tab's second child fragment, and the map is the first.
        EmergencyRescueFragment list = (EmergencyRescueFragment) rescueTab().getChildFragmentManager().getFragments().get(1);
        waitUntil(() -> list.adapter.getCount() == 3);
        // List mode hides the map fragment rather than removing it.
        assertTrue(mapFragment().isHidden());
        click(main, R.id.trailer);
        // In list mode, the kind switch reloads the list, and shop 2 in third place shows the
        // trailer list.
        waitUntil(() -> list.adapter.getCount() == 3 && ((ServiceShop) list.adapter.getItem(2)).getShop_id() == 2);

        switchMode();
        assertTrue(list.isHidden());
        // Back on the map, the markers show the trailer shops, so the kind chosen in list mode
        // carries over.
        assertEquals(Arrays.asList(3, 5, 2), shopIds(map()));
    }
}
