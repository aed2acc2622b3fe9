/*
 * Checks the personal centre's order lists against the orders the server holds: paging and
 * pull-to-refresh on the reserved list, deleting ticked orders in edit mode, and the buttons and
 * screens each order state offers. Lists are opened by state number, as the test comments name
 * them: 1 reserved, 2 paid, 4 refund and after-sale, 5 finished. The server already holds 101 and
 * 102 as reserved, 103 as paid, 106 and 107 as finished, and 108 to 111 as refunds and complaints.
 * Pages hold ten rows, newest first.
 */
package com.talrino.mrfixclient.personal_center.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.personal_center.OrderCancelFragment;
import com.talrino.mrfixclient.personal_center.OrderDetailFragment;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;
import com.talrino.mrfixclient.personal_center.PendingOrderFragment;
import com.talrino.mrfixclient.personal_center.PersonalOrderItem;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;
import com.talrino.mrfixclient.rescue.NavigationFragment;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OrderListTest extends OrdersTestCase {

    /**
     * Books a reserved order on shop 1 and returns the id the server gave it; each new booking is
     * listed before every earlier order.
     */
    private String book() {
        return api("/Api/Order/add?shop_id=1&type=5&good_id=4&reserve_date=2025-07-01&reserve_time=1").path("order_id").asText();
    }

    @Test
    public void reservedListShowsTheUnpaidOrdersPagesAndRefreshes() {
        login();
        for (int i = 0; i < 9; i++) {
            book();
        }
        FragmentContainerActivity list = openListFromPersonalCentre(R.id.collection_shop_linear, 1);
        ListView listView = listView(list, R.id.shopping_cart_lv);
        // With 101, 102 and the nine bookings there are eleven reserved orders, so the first page
        // shows ten and leaves the oldest, 101, for the next page.
        assertEquals(10, rows(listView).getCount());
        assertFalse(shownIds(listView).contains("101"));

        // scrolled to the bottom and come to rest: the next page is added
        scrollToEnd(listView);
        waitUntil(() -> rows(listView).getCount() == 11);
        // The second page brings only 101, which lands after 102 at positions 9 and 10.
        assertEquals(Arrays.asList("102", "101"), shownIds(listView).subList(9, 11));

        // pulled down and let go: the list is loaded again from the first page
        String booked = book();
        RefreshableLinearLayout refresh = (RefreshableLinearLayout) list.findViewById(R.id.refresh_layout);
        pullDown(refresh);
        // A twelfth order now exists; a reload from the first page shows ten rows again, led by
        // the new booking, instead of adding to the eleven already shown.
        waitUntil(() -> rows(listView).getCount() == 10 && shownIds(listView).get(0).equals(booked));
    }

    @Test
    public void editModeDeletesTheTickedOrdersAndTheNextPageFollowsTheRowsLeft() {
        login();
        // That makes fourteen reserved orders in all: a full first page of ten, with four left for
        // the next page.
        for (int i = 0; i < 12; i++) {
            book();
        }
        FragmentContainerActivity list = openList(1);
        ListView listView = listView(list, R.id.shopping_cart_lv);
        click(list, R.id.bar_right_btn);
        assertEquals(View.VISIBLE, list.findViewById(R.id.operation_panel).getVisibility());
        List<String> ticked = shownIds(listView).subList(0, 2);
        for (int position = 0; position < 2; position++) {
            CheckBox tick = (CheckBox) row(listView, position).findViewById(R.id.operation_cbx);
            assertEquals(View.VISIBLE, tick.getVisibility());
            tick.setChecked(true);
        }
        click(list, R.id.delete_btn);
        // The two deleted rows are removed in place, leaving eight, and the list is not topped up
        // until the next scroll.
        waitUntil(() -> rows(listView).getCount() == 8);
        assertEquals(View.GONE, list.findViewById(R.id.operation_panel).getVisibility());
        List<String> left = serverOrderIds("0");
        // Fourteen orders minus the two deleted leaves twelve.
        assertEquals(12, left.size());
        assertFalse(left.contains(ticked.get(0)) || left.contains(ticked.get(1)));

        scrollToEnd(listView);
        waitUntil(() -> rows(listView).getCount() == 12);
        // The four remaining rows arrive after the eight left, and the whole list must equal the
        // server's twelve, so the deletion must not make an order be skipped or repeated.
        assertEquals(left, shownIds(listView));
    }

    @Test
    public void eachStateShowsItsButtonsAndOpensItsScreens() {
        login();
        // reserved: pay only
        FragmentContainerActivity list = openList(1);
        ListView listView = listView(list, R.id.shopping_cart_lv);
        View row = row(listView, position(listView, "101"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.yellow_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.red_btn).getVisibility());
        assertEquals("2025-06-20 23:59:59", ((TextView) row.findViewById(R.id.end_date_txt)).getText().toString());
        row.findViewById(R.id.yellow_btn).performClick();
        started(list, OrderPayFragment.class);
        tapRow(listView, "101");
        started(list, PendingOrderFragment.class);

        // paid: navigation and cancel; no edit mode
        list = openList(2);
        listView = listView(list, R.id.shopping_cart_lv);
        row = row(listView, position(listView, "103"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.yellow_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_btn).getVisibility());
        row.findViewById(R.id.yellow_btn).performClick();
        started(list, NavigationFragment.class);
        row.findViewById(R.id.red_btn).performClick();
        assertEquals("103", ((com.talrino.mrfixclient.model.PersonalCenterOrder) started(list, OrderCancelFragment.class)
                .getSerializableExtra("order_detail")).getId());
        tapRow(listView, "103");
        started(list, OrderDetailFragment.class);
        // The paid list has no edit mode: the right bar button leaves the operation panel hidden.
        click(list, R.id.bar_right_btn);
        assertEquals(View.GONE, list.findViewById(R.id.operation_panel).getVisibility());

        // finished: after-sale only
        list = openList(5);
        listView = listView(list, R.id.shopping_cart_lv);
        // Only the two finished orders exist, listed newest first.
        assertEquals(Arrays.asList("107", "106"), shownIds(listView));
        row = row(listView, position(listView, "106"));
        assertEquals(View.GONE, row.findViewById(R.id.yellow_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_btn).getVisibility());
        row.findViewById(R.id.red_btn).performClick();
        started(list, ComplainFragment.class);
        tapRow(listView, "106");
        started(list, FinishedOrderDetailFragment.class);

        // refund and after-sale: no buttons, the state and its time
        list = openList(4);
        listView = listView(list, R.id.shopping_cart_lv);
        // All four refund and complaint orders fit on one page, listed newest first.
        assertEquals(Arrays.asList("111", "110", "109", "108"), shownIds(listView));
        row = row(listView, position(listView, "108"));
        assertEquals(View.GONE, row.findViewById(R.id.button_layout).getVisibility());
        assertEquals("申请退款时间：", ((TextView) row.findViewById(R.id.start_date_label)).getText().toString());
        assertEquals("2025-05-08 18:00:00", ((TextView) row.findViewById(R.id.start_date_txt)).getText().toString());
        tapRow(listView, "108");
        // The detail screen is told which state the list was showing, through state_id.
        assertEquals(4, started(list, PersonalOrderItem.class).getIntExtra("state_id", 0));
    }
}
