/*
 * Pays for reserved orders from the reserved list (order_type 1) through the pay screen, which
 * openPay opens from a row's pay button, waiting for it to finish loading. Order 102 is paid
 * wholly with points: result code 9000 closes the reserved list and leads on to the pay-done
 * screen and the paid list (order_type 2). Order 101 leaves a sum to pay; the screen first insists
 * on a payment method, and after Alipay is chosen the order is cancelled instead and RESULT_OK is
 * handed back to the list.
 */
package com.talrino.mrfixclient.personal_center.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.OrderDetailFragment;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.OrderPayDoneFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PaymentTest extends OrdersTestCase {

    /** From the reserved list, the pay button of an order: the pay screen once the points are in. */
    private FragmentContainerActivity openPay(FragmentContainerActivity list, String orderId) {
        ListView listView = listView(list, R.id.shopping_cart_lv);
        // The pay button sits on the row the adapter builds for the order, so the click reaches
        // that row's listener without scrolling the list.
        row(listView, position(listView, orderId)).findViewById(R.id.yellow_btn).performClick();
        FragmentContainerActivity pay = launch(started(list, OrderPayFragment.class));
        waitUntil(() -> pay.findViewById(R.id.order_pay_loadingView).getVisibility() == View.GONE);
        return pay;
    }

    @Test
    public void payingWithEnoughPointsMovesTheOrderToThePaidList() {
        login();
        FragmentContainerActivity list = openList(1);
        FragmentContainerActivity pay = openPay(list, "102");
        // The points cover 102 entirely, so 0.0 is left to pay and the Alipay choice stays hidden.
        assertEquals("150", text(pay, R.id.points_count));
        assertEquals("0.0", text(pay, R.id.pay_money));
        assertEquals(View.GONE, pay.findViewById(R.id.check_alipay).getVisibility());

        click(pay, R.id.go_to_pay);
        waitUntil(pay::isFinishing);
        // A points-only payment finishes the pay screen with result code 9000 rather than
        // RESULT_OK.
        assertEquals(9000, shadowOf(pay).getResultCode());
        Intent done = started(pay, OrderPayDoneFragment.class);
        assertEquals(102, done.getIntExtra("order_id", 0));
        // 102 has left the server's status-0 list, which now holds only 101.
        assertEquals(Arrays.asList("101"), serverOrderIds("0"));
        // The balance falls from 150 to 92, so this payment used 58 points.
        assertEquals(92, api("/Api/Client/getUserPoints").path("points").asInt());

        // the reserved list closes when the order is paid
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 9000, null);
        assertTrue(list.isFinishing());

        // the pay-done screen: back stays, view order opens the paid list and the order
        FragmentContainerActivity doneScreen = launch(done);
        // Back is ignored on the pay-done screen.
        doneScreen.onBackPressed();
        assertFalse(doneScreen.isFinishing());
        click(doneScreen, R.id.view_order);
        // The view-order tap starts two screens, read here in start order: first the detail of
        // 102, then the paid list.
        waitUntil(doneScreen::isFinishing);
        Intent detail = started(doneScreen, OrderDetailFragment.class);
        assertEquals("102", ((com.talrino.mrfixclient.model.PersonalCenterOrder) detail.getSerializableExtra("order_detail")).getId());
        Intent paidList = started(doneScreen, OrderListFragment.class);
        assertEquals(2, paidList.getIntExtra("order_type", 0));
        FragmentContainerActivity paid = launch(paidList);
        // The paid list loads from the server, so the test waits until 102 appears.
        waitUntil(() -> shownIds(listView(paid, R.id.shopping_cart_lv)).contains("102"));
        // and the personal centre's paid entry lists it too
        assertTrue(shownIds(listView(openListFromPersonalCentre(R.id.ordered_relative, 2), R.id.shopping_cart_lv)).contains("102"));
    }

    @Test
    public void payingWithAlipayLeavesTheOrderUnpaidAndItCanBeCancelled() {
        login();
        FragmentContainerActivity list = openList(1);
        FragmentContainerActivity pay = openPay(list, "101");
        // Order 101 shows two items and 50.0 left to pay, so the Alipay choice is offered.
        assertEquals(2, rows(listView(pay, R.id.order_pay_lv)).getCount());
        assertEquals("50.0", text(pay, R.id.pay_money));
        CheckBox alipay = (CheckBox) pay.findViewById(R.id.check_alipay);
        assertEquals(View.VISIBLE, alipay.getVisibility());

        // no way to pay the rest chosen
        click(pay, R.id.go_to_pay);
        // With a sum still owed and no method checked, submitting only shows a toast.
        assertEquals("请选择支付方式", lastToast());

        alipay.setChecked(true);
        // Earlier toasts are cleared so that the wait below ends only on a toast raised by this
        // submit.
        ShadowToast.reset();
        click(pay, R.id.go_to_pay);
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // After the Alipay submit the screen stays open, the server still lists 101 as unpaid and
        // the points are untouched at 150.
        assertFalse(pay.isFinishing());
        assertEquals(Arrays.asList("102", "101"), serverOrderIds("0"));
        assertEquals(150, api("/Api/Client/getUserPoints").path("points").asInt());

        // cancel the order instead: asked first, then it leaves the list
        click(pay, R.id.canel_order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitUntil(pay::isFinishing);
        // The cancelled pay screen ends with RESULT_OK; handing that to the list makes it drop 101
        // from its rows.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        returnResult(list, shadowOf(list).getNextStartedActivityForResult().intent, pay);
        assertEquals(Arrays.asList("102"), shownIds(listView(list, R.id.shopping_cart_lv)));
        assertEquals(Arrays.asList("102"), serverOrderIds("0"));
    }
}
