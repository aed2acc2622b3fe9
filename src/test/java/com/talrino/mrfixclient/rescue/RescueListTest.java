/*
 * Tests the rescue tab in list mode. openList switches from the map to the list and waits until
 * the wanted number of shop rows, footers excluded, has loaded. Rows are built directly from the
 * adapter. Their buttons either call a shop through a confirm dialog or submit an order that opens
 * payment. Paging and pull-to-refresh are checked through the row count and through the request
 * state stored under the task_flag_locale_rescue key.
 */
package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;
import com.talrino.mrfixclient.utils.RequestStateUtils;

import org.junit.Test;

public class RescueListTest extends RescueTestCase {

    /**
     * Set by openList, and null until then.
     */
    ListView list;

    void openList() {
        // The seeded data has three local rescue shops.
        openList(3);
    }

    void openList(int rows) {
        openRescueTab();
        switchMode();
        list = (ListView) rescueTab().getView().findViewById(R.id.emergency_rescue_list);
        // The adapter counts footer views as well, so subtracting them counts shops only; for
        // example, 4 entries with 1 footer means 3 rows.
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
    }

    View row(int position) {
        // Reads the adapter as the list holds it, without unwrapping it, and builds a new view for
        // the position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theListCallsAShopAndASubmitOpensThePaymentWithTheOrder() {
        login();
        openList();
        View row = row(0);
        assertEquals("车之家汽车服务中心(福田店)", ((TextView) row.findViewById(R.id.shop_name_txt)).getText().toString());
        assertEquals("150", ((TextView) row.findViewById(R.id.start_price)).getText().toString());

        row.findViewById(R.id.call_phone_btn).performClick();
        confirmDialog();
        // The tab is a fragment inside MainActivity, so the call intent is started from main.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("0755-83000001", call.getData().toString());

        row(0).findViewById(R.id.submit_position_btn).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderPayFragment.class.getName(), pay.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        PersonalCenterOrder order = (PersonalCenterOrder) pay.getSerializableExtra("order_detail");
        // The submit creates order 212 of type 3 for shop 1. RescueMapTest finds the same values
        // on the stored order.
        assertEquals("212", order.getId());
        assertEquals(3, order.getType());
        assertEquals("1", order.getShop_id());
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws Exception {
        // ten more shops like shop 1 make thirteen local rescue shops: a page of 10, then 3
        addShopsLike(1, 20, 10);
        // The first page holds exactly 10 shops, a full page, so reaching its end asks for the
        // next one.
        openList(10);
        scrollToEnd(list);
        // The next page adds the remaining 3, making 13.
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 13);
    }

    @Test
    public void pullingTheListDownLoadsItAgainInPlace() {
        openList();
        RefreshableLinearLayout refresh = (RefreshableLinearLayout) rescueTab().getView().findViewById(R.id.refresh_layout);
        for (int i = 0; i < 2; i++) { // the second pull works only if the first one's header was reset
            pullDown(refresh);
            // The state reads 1 straight after the pull, and the test waits for 3. After that the
            // same three rows are shown again.
            assertEquals(1, RequestStateUtils.getState("task_flag_locale_rescue"));
            waitUntil(() -> RequestStateUtils.getState("task_flag_locale_rescue") == 3);
            assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        }
    }
}
