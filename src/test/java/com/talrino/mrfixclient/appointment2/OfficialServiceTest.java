/*
 * Follows an official-service order from the map's centre marker through booking, into the
 * personal centre, and on to cancellation. After two services are picked, the test waits for the
 * map to hold both official services. It then checks their summed price in the centre window and
 * opens the list to book a morning slot. Finally it finds order 212 among the unpaid orders and
 * opens it to cancel.
 */
package com.talrino.mrfixclient.appointment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;

import org.junit.Test;

public class OfficialServiceTest extends InstallTabCase {

    @Test
    public void theCentreWindowOpensOfficialServicesWhoseOrderIsShownAndCancelled() {
        login();
        MainActivity activity = launchMain();
        InstallMapFragment map = map(activity);
        pickServices(activity, "小保养", "空调清洗");
        // officialServices fills in after the picks, with one entry for each of the two services
        // picked.
        waitUntil(() -> map.officialServices != null && map.officialServices.size() == 2);
        map.baiduMap.clickMarker(map.centerMarker);
        // Shenzhen's official prices: 199 + 129.
        assertEquals("328", ((TextView) map.baiduMap.getShownInfoWindow().getView()
                .findViewById(R.id.official_price)).getText().toString());
        map.baiduMap.clickInfoWindow();

        FragmentContainerActivity list = openNext(activity);
        // The list shows the total as a decimal, so the 328 that the window shows as an integer
        // reads 328.0 here.
        assertEquals("328.0", text(list, R.id.total_price));
        click(list, R.id.official_confirm_btn);
        // Confirming with no slot chosen is refused with a toast and the list stays open; only
        // after reserve_time_am is clicked does the second confirm finish it.
        waitUntil(() -> "请选择预约时段".equals(lastToast()));
        click(list, R.id.reserve_time_am);
        click(list, R.id.official_confirm_btn);
        waitUntil(list::isFinishing);

        // the order stands in the personal centre's unpaid count and list
        activity.switchTab(2);
        // Polling rather than asserting lets the unpaid count load after the tab switch.
        waitUntil(() -> text(activity, R.id.special_num).equals("3"));
        click(activity, R.id.collection_shop_linear);
        ListView unpaid = (ListView) openNext(activity).findViewById(R.id.shopping_cart_lv);
        waitUntil(() -> unpaid.getCount() > 0);
        assertEquals("212", ((PersonalCenterOrder) unpaid.getItemAtPosition(0)).getId());

        FragmentContainerActivity order = openNext(list);
        assertTrue(fragment(order) instanceof AppointmentFragment);
        // The order number is the id 212 checked above, zero-padded to ten digits after MF.
        assertEquals("MF0000000212", text(order, R.id.order_num));
        assertEquals("328.0", text(order, R.id.total_price));
        assertEquals("13800000000", ((TextView) ((LinearLayout) order.findViewById(R.id.contact_list_layout))
                .getChildAt(0)).getText().toString());
        assertEquals("深圳市福田区福华路1号", text(order, R.id.appoint_address));
        // Cancelling finishes the order screen, which the last wait checks.
        click(order, R.id.canel_order_btn);
        waitUntil(order::isFinishing);
    }
}
