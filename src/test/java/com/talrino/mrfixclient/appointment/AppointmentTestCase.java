/*
 * Adds paths through the install tab: log in, find a shop's marker on the map, open the shop page,
 * then its services, booking page or offer, each step launching the next started screen and
 * waiting until its first text or rows have loaded. row forces a layout when the wanted row is not
 * among the list's children.
 */
package com.talrino.mrfixclient.appointment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.ServiceInfoItem;

import android.view.View;
import android.widget.ListView;



/** Opens the screens of appointment/ the way the app reaches them, and asks the server what it keeps. */
public abstract class AppointmentTestCase extends AppTestCase {
    /** Logs in and opens a shop's page from the install tab's map: tap its marker, then its info window. */
    protected FragmentContainerActivity openShopFromMap(final int shopId) {
        login();
        MainActivity main = launchMain();
        final BaiduMap map = find(main.getWindow().getDecorView(), MapView.class).getMap();
        // A one-element array lets the lambda hand out the marker it finds.
        final Marker[] shop = new Marker[1];
        waitUntil(() -> {
            for (Marker m : map.getMarkers()) {
                // Markers without extra info are skipped; the check reruns on each poll as markers
                // come in.
                if (m.getExtraInfo() != null && m.getExtraInfo().getInt("shop_id") == shopId) {
                    shop[0] = m;
                    return true;
                }
            }
            return false;
        });
        map.clickMarker(shop[0]);
        idle();
        // Marker first, info window second, each followed by idle so its posted work runs.
        map.clickInfoWindow();
        idle();
        final FragmentContainerActivity page = openNext(main);
        // An empty shop name means the detail answer has not been handled yet.
        waitUntil(() -> !text(page, R.id.shop_detials_shop_name).isEmpty());
        return page;
    }

    /** Waits until the list's adapter holds at least count rows besides headers and footers. */
    protected static ListView waitForRows(FragmentContainerActivity activity, int listId, final int count) {
        final ListView list = (ListView) activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= count);
        return list;
    }

    /** The row view the list shows at an adapter position (headers count), laid out as on screen. */
    protected static View row(ListView list, int position) {
        // Position of the row among the laid-out children; negative or too large means it is off
        // screen.
        int shown = position - list.getFirstVisiblePosition();
        if (list.getChildCount() > 0 && shown >= 0 && shown < list.getChildCount()) {
            return list.getChildAt(shown);
        }
        // Scrolls to the row and forces a 480 by 800 layout so its view exists as a child.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        return row;
    }

    /** Opens the shop's services from its page and waits for the merged list. */
    protected FragmentContainerActivity openServices(FragmentContainerActivity shopPage) {
        click(shopPage, R.id.shop_detials_services_layout);
        FragmentContainerActivity services = openNext(shopPage);
        // One row is enough to show the merged answer has arrived.
        waitForRows(services, R.id.service_items_fragment_listview, 1);
        return services;
    }

    /** Ticks the services of the given ids in the services list. */
    protected static void tick(FragmentContainerActivity services, int... serviceIds) {
        ListView list = (ListView) services.findViewById(R.id.service_items_fragment_listview);
        for (int id : serviceIds) {
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                if (((ServiceInfoItem) list.getItemAtPosition(i)).getId() == id) {
                    // Every row with a matching id is clicked, and an id listed twice is clicked
                    // twice.
                    row(list, i).findViewById(R.id.service_items_select_layout).performClick();
                }
            }
        }
        idle();
    }

    /** From the shop's page: ticks the services, books them, and waits for the booking page. */
    protected FragmentContainerActivity openBookingPage(FragmentContainerActivity shopPage, int... serviceIds) {
        FragmentContainerActivity services = openServices(shopPage);
        tick(services, serviceIds);
        click(services, R.id.service_items_footer_install_button);
        final FragmentContainerActivity booking = openNext(services);
        waitUntil(() -> !text(booking, R.id.service_appointment_detial_shop_name).isEmpty());
        return booking;
    }

    /** From the shop's page: taps the goods on offer at the given row and waits for the offer page. */
    protected FragmentContainerActivity openOffer(FragmentContainerActivity shopPage, int goodsRow) {
        // Waits for at least goodsRow rows before reading position goodsRow.
        ListView goods = waitForRows(shopPage, R.id.bargain_price_detial_listview, goodsRow);
        // The row's position doubles as its id argument.
        goods.performItemClick(row(goods, goodsRow), goodsRow, goodsRow);
        idle();
        final FragmentContainerActivity offer = openNext(shopPage);
        waitUntil(() -> !text(offer, R.id.special_goods_detail_title).isEmpty());
        return offer;
    }
}
