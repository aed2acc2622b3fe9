/*
 * Opens the screens that orders lead to from the personal centre's lists and checks what they show
 * and where their buttons go. These are the unpaid order screen, the paid order detail, the cancel
 * screen with its reasons, the refund and complaint detail, and the paged refund list. Each screen
 * is reached as a user reaches it, by a tap whose queued intent is then launched. A screen that
 * cancels an order hands its result back to the list, so the list's refresh can be checked against
 * the server's own order lists.
 */
package com.talrino.mrfixclient.personal_center.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.OrderCancelFragment;
import com.talrino.mrfixclient.personal_center.OrderDetailFragment;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.PendingOrderFragment;
import com.talrino.mrfixclient.personal_center.PersonalOrderItem;
import com.talrino.mrfixclient.personal_center.outdateorder.OutDateOrderFragment;
import com.talrino.mrfixclient.rescue.NavigationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class OrderScreensTest extends OrdersTestCase {

    /** Taps a row of a list and opens the screen it starts. */
    private FragmentContainerActivity openRow(FragmentContainerActivity list, String orderId, Class<?> screen) {
        tapRow(listView(list, R.id.shopping_cart_lv), orderId);
        // started checks and returns the intent the tap queued, and launch opens it, so the row
        // must lead to the given screen.
        return launch(started(list, screen));
    }

    /**
     * Asserts that the latest dialog is showing before pressing its confirm button, so a step that
     * should have asked for confirmation but did not fails here.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    @Test
    public void unpaidOrderShowsItsItemsShopAndSlotAndCancellingTakesItOffTheList() {
        login();
        FragmentContainerActivity list = openList(1);
        FragmentContainerActivity pending = openRow(list, "101", PendingOrderFragment.class);
        assertEquals("车之家汽车服务中心(福田店)", text(pending, R.id.shop_name_txt));
        // Order 101's reservation: the date and the slot text, joined by a tab.
        assertEquals("2025-06-20\t上午", text(pending, R.id.start_date_txt));
        assertEquals(2, rows(listView(pending, R.id.shopping_cart_lv)).getCount());
        // The navigation entry is hidden for this booked order and shown for the rescue order in
        // the next test.
        assertEquals(View.GONE, pending.findViewById(R.id.check_way).getVisibility());

        // (the screen opens nothing else before its result goes back: the test's activity
        // records match started screens by intent filter only)
        click(pending, R.id.canel_order);
        confirmDialog();
        waitUntil(pending::isFinishing);
        // The list started the pending screen for a result, so the intent is taken from the
        // for-result record to route the cancel result back.
        returnResult(list, shadowOf(list).getNextStartedActivityForResult().intent, pending);
        assertEquals(Arrays.asList("102"), shownIds(listView(list, R.id.shopping_cart_lv)));
        // The list and the server agree that only 102 is still reserved.
        assertEquals(Arrays.asList("102"), serverOrderIds("0"));

        FragmentContainerActivity other = openRow(list, "102", PendingOrderFragment.class);
        click(other, R.id.order_info_layout);
        // The shop detail screen is opened for the order's shop, which is passed as shop_id.
        assertEquals(1, started(other, ShopDetailFragment.class).getIntExtra("shop_id", 0));
        click(other, R.id.go_to_pay);
        assertEquals("102", ((PersonalCenterOrder) started(other, OrderPayFragment.class).getSerializableExtra("order_detail")).getId());
    }

    @Test
    public void unpaidRescueOrderOffersNavigation() {
        login();
        // A service order on shop 3, made through the same add call, with type 3 and a service_id
        // instead of a good, date and slot.
        String rescue = api("/Api/Order/add?shop_id=3&type=3&service_id=6").path("order_id").asText();
        FragmentContainerActivity pending = openRow(openList(1), rescue, PendingOrderFragment.class);
        click(pending, R.id.check_way);
        // The navigation screen is handed the order's shop name.
        assertEquals("安途汽车服务(罗湖店)", started(pending, NavigationFragment.class).getStringExtra("shop_name"));
    }

    @Test
    public void paidOrderCallsTheShopNavigatesAndCancels() {
        login();
        FragmentContainerActivity detail = openRow(openList(2), "103", OrderDetailFragment.class);
        assertEquals("南山快修汽车维修", text(detail, R.id.shop_name_txt));

        // Tapping the shop name asks first; a dial intent starts only after the confirmation.
        click(detail, R.id.shop_name_txt);
        confirmDialog();
        assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
        // On this screen go_to_pay leads to navigation, not to payment, as the assertion shows.
        click(detail, R.id.go_to_pay);
        started(detail, NavigationFragment.class);
        click(detail, R.id.canel_order);
        assertEquals("103", ((PersonalCenterOrder) started(detail, OrderCancelFragment.class).getSerializableExtra("order_detail")).getId());
        // The QR code button also opens the cancel screen, for the same order.
        click(detail, R.id.qr_code_btn);
        assertEquals("103", ((PersonalCenterOrder) started(detail, OrderCancelFragment.class).getSerializableExtra("order_detail")).getId());

        // opened after paying, back goes to the paid list
        Bundle args = new Bundle();
        args.putSerializable("order_detail", (PersonalCenterOrder) detail.getIntent().getSerializableExtra("order_detail"));
        // back_to_list marks a detail opened after payment: its back button then starts the paid
        // list, order_type 2, and finishes, instead of only finishing.
        args.putBoolean("back_to_list", true);
        FragmentContainerActivity afterPaying = startFragment(OrderDetailFragment.class, args);
        click(afterPaying, R.id.bar_left_btn);
        assertEquals(2, started(afterPaying, OrderListFragment.class).getIntExtra("order_type", 0));
        assertTrue(afterPaying.isFinishing());
    }

    @Test
    public void cancellingAPaidOrderAsksForItsRefund() {
        login();
        FragmentContainerActivity list = openList(2);
        ListView listView = listView(list, R.id.shopping_cart_lv);
        row(listView, position(listView, "103")).findViewById(R.id.red_btn).performClick();
        FragmentContainerActivity cancel = launch(started(list, OrderCancelFragment.class));
        LinearLayout reasons = (LinearLayout) cancel.findViewById(R.id.reason_layout);
        // The reasons are added as checkboxes once the server answers, so the test waits for all
        // three.
        waitUntil(() -> reasons.getChildCount() == 3);

        click(cancel, R.id.confirm_btn);
        // This toast is already shown when click returns, so it is read without waiting for a
        // server answer.
        assertEquals("请选择取消原因", lastToast());
        ((CheckBox) reasons.getChildAt(1)).setChecked(true);
        click(cancel, R.id.confirm_btn);
        waitUntil(cancel::isFinishing);
        returnResult(list, shadowOf(list).getNextStartedActivityForResult().intent, cancel);
        assertEquals(Arrays.asList(), shownIds(listView));
        // The paid order is gone from the list and from the server's list asked for with "1".
        assertEquals(Arrays.asList(), serverOrderIds("1"));
        // The server keeps the ticked reason's text followed by a comma.
        assertEquals("重复下单,", api("/Api/Order/getInfo?order_id=103").path("reason").asText());

        FragmentContainerActivity refunds = openList(4);
        // The cancelled paid order now shows among the refunds.
        assertTrue(shownIds(listView(refunds, R.id.shopping_cart_lv)).contains("103"));
    }

    @Test
    public void refundAndComplaintDetailShowTheStateAndItsTime() {
        login();
        FragmentContainerActivity list = openList(4);
        FragmentContainerActivity refund = openRow(list, "108", PersonalOrderItem.class);
        assertEquals("东门汽车美容维修", text(refund, R.id.shop_name_txt));
        assertEquals("申请退款时间：", text(refund, R.id.start_date_label));
        assertEquals("2025-05-08 18:00:00", text(refund, R.id.start_date_txt));
        assertEquals("MF0000000108", text(refund, R.id.order_num));
        // A refund detail shows no bottom buttons.
        assertEquals(View.GONE, refund.findViewById(R.id.bottom_layout).getVisibility());
        click(refund, R.id.bar_left_btn);
        assertTrue(refund.isFinishing());

        FragmentContainerActivity complaint = openRow(list, "110", PersonalOrderItem.class);
        assertEquals("提交投诉时间：", text(complaint, R.id.start_date_label));
        assertEquals("2025-04-20 19:00:00", text(complaint, R.id.start_date_txt));
    }

    @Test
    public void refundListPagesAndOpensTheDetail() {
        login();
        addRefunds(17);
        FragmentContainerActivity refunds = startFragment(OutDateOrderFragment.class, null);
        ListView listView = listView(refunds, R.id.outdate_order_listview);
        // The four refund orders already held plus seventeen new ones make twenty-one, so the
        // first page stops at ten.
        waitUntil(() -> rows(listView).getCount() == 10);

        // each rest at the bottom brings the next page, until a page comes back short
        for (int expected : new int[] { 20, 21, 21 }) {
            scrollToEnd(listView);
            waitUntil(() -> rows(listView).getCount() == expected);
        }
        // 111 sits at index 17, still on the second page, so the short last page holds only 108
        // and the three oldest end the list.
        assertEquals(Arrays.asList("110", "109", "108"), shownIds(listView).subList(18, 21));

        // Clicks the last row, order 108, straight through the list view.
        listView.performItemClick(row(listView, 20), 20, 20);
        Intent detail = started(refunds, PersonalOrderItem.class);
        // The refund list passes the state as 4, the type as "1" and the order under data.
        assertEquals(4, detail.getIntExtra("state_id", 0));
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals("108", ((PersonalCenterOrder) detail.getSerializableExtra("data")).getId());
    }

    /** Books, pays and asks a refund for count orders, as the server keeps them. */
    private void addRefunds(int count) {
        for (int i = 0; i < count; i++) {
            String id = api("/Api/Order/add?shop_id=1&type=5&good_id=4&reserve_date=2025-07-01&reserve_time=1").path("order_id").asText();
            // Paying needs the order's sn, read back from the server for the id just booked.
            api("/Api/Order/setConsumption?pay_amount=58&order_sn=" + api("/Api/Order/getInfo?order_id=" + id).path("sn").asText());
            // status=4 puts the order in the refund list, the same state the detail screen is
            // opened with.
            api("/Api/Order/setAfterSale?status=4&reason=x&order_id=" + id);
        }
    }

    @Test
    public void refundListShowsAFailedLoadWhenTheServerCannotBeReached() {
        login();
        addRefunds(6);
        FragmentContainerActivity refunds = startFragment(OutDateOrderFragment.class, null);
        ListView listView = listView(refunds, R.id.outdate_order_listview);
        // Four existing orders plus six new ones make exactly ten, a full first page, so reaching
        // its end asks for another page.
        waitUntil(() -> rows(listView).getCount() == 10);

        // the next page fails: the footer stops loading and says so
        server.stop();
        scrollToEnd(listView);
        waitForAnswers();
        // Index 10 of the wrapping adapter is the footer after the ten rows, which rows() would
        // hide.
        View footer = listView.getAdapter().getView(10, null, listView);
        // An invisible spinner is how the footer shows that loading has stopped.
        assertEquals(View.INVISIBLE, find(footer, ProgressBar.class).getVisibility());

        // the first page fails: the failure state in place of the spinner
        FragmentContainerActivity again = startFragment(OutDateOrderFragment.class, null);
        waitForAnswers();
        assertEquals(View.VISIBLE, again.findViewById(R.id.loading_failed_imageview).getVisibility());
    }
}
