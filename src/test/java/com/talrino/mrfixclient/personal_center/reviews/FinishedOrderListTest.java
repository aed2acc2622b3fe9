/*
 * Tests the finished-order list: deleting rows, and which detail screen a tap opens for each kind
 * of order. openDetailAndItsPhoto waits for a detail screen's review text, checks that its photo
 * starts EvaluationFragment carrying the same review, and that back starts a new list and finishes
 * the detail. Other tests show that a delete in a second list leaves the first list's rows as they
 * were, and that the list, or an offer's detail, shows the failure image when its requests fail.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.EvaluationFragment;
import com.talrino.mrfixclient.model.OrderDetailInfo;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderFragment;
import com.talrino.mrfixclient.personal_center.finished_order.OrderDetailFragment;
import com.talrino.mrfixclient.personal_center.finished_order.OrderDetailFragment2;
import com.talrino.mrfixclient.rescue.EmergencyRescueDetailFragment;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

public class FinishedOrderListTest extends ReviewsTestCase {

    static String shopName(ListView listView, int position) {
        return ((TextView) row(listView, position).findViewById(R.id.alreadyfinish_shop_name)).getText().toString();
    }

    /** Opens a finished order's detail from the list; its photo opens the review, back the list. */
    void openDetailAndItsPhoto(FragmentContainerActivity list, Class<?> detailType, String review) {
        FragmentContainerActivity detail = open(list, detailType);
        // The review text only arrives with the detail's answer, so waiting for it means the
        // screen has loaded.
        waitUntil(() -> review.equals(text(detail, R.id.evaluation_details_item_content)));
        click(detail, R.id.img1);
        Intent evaluation = started(detail, EvaluationFragment.class);
        assertEquals(review, ((OrderDetailInfo) evaluation.getSerializableExtra("order_info")).getEvaluation());
        // One more started screen is skipped so that started below reads the screen the back tap
        // started.
        shadowOf(detail).getNextStartedActivity();
        click(detail, R.id.service_appointment_detail_back_img);
        started(detail, FinishedOrderFragment.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theFinishedListDeletesAndOpensEachOrderByItsType() {
        login();
        // The reviews for 105 (with a photo) and 104 go in through the API first, so their detail
        // screens have reviews to show.
        api("/Api/Order/setEvaluation?order_id=105&install_assessment=5&evaluation=good&image1="
                + URLEncoder.encode("data:image/png;base64," + PNG, StandardCharsets.UTF_8));
        api("/Api/Order/setEvaluation?order_id=104&install_assessment=4&evaluation=fast");
        // nothing in the app opens the list but the finished screens' own back button
        FragmentContainerActivity list = startFragment(FinishedOrderFragment.class, null);
        ListView listView = (ListView) list.findViewById(R.id.already_order_listview);
        waitUntil(() -> rows(listView).getCount() == 4);

        // 107, 106, 105, 104: delete 106
        assertEquals(order("106").path("shop_name").asText(), shopName(listView, 1));
        // A row's button deletes that order; the list then shrinks to three rows and 105 moves up
        // to position 1.
        row(listView, 1).findViewById(R.id.alreadyfinish_btn).performClick();
        waitUntil(() -> rows(listView).getCount() == 3);
        // A nonzero errcode when asking the server for 106 shows that the delete reached the
        // server.
        assertTrue(order("106").path("errcode").asInt() != 0);
        assertEquals(order("105").path("shop_name").asText(), shopName(listView, 1));

        // Row 0 (107) opens OrderDetailFragment with "lelibie" as the string "5"; 105 opens
        // OrderDetailFragment2 by order_id; 104 opens the rescue detail marked as finished.
        listView.performItemClick(row(listView, 0), 0, 0);
        assertEquals("5", started(list, OrderDetailFragment.class).getStringExtra("lelibie"));
        openDetailAndItsPhoto(list, OrderDetailFragment.class, "空调清洗后没有异味了。");

        listView.performItemClick(row(listView, 1), 1, 1);
        assertEquals(105, started(list, OrderDetailFragment2.class).getIntExtra("order_id", 0));
        openDetailAndItsPhoto(list, OrderDetailFragment2.class, "good");

        listView.performItemClick(row(listView, 2), 2, 2);
        Intent rescue = started(list, EmergencyRescueDetailFragment.class);
        assertEquals(104, rescue.getIntExtra("order_id", 0));
        assertTrue(rescue.getBooleanExtra("order_finish", false));
    }

    @Test
    public void aDeleteInTheListOverAnotherLeavesTheOtherListsRowsAsTheyOpen() {
        login();
        FragmentContainerActivity first = startFragment(FinishedOrderFragment.class, null);
        ListView firstList = (ListView) first.findViewById(R.id.already_order_listview);
        // Without the two reviews posted in the other test, this list shows only two rows, with
        // 106 at position 1.
        waitUntil(() -> rows(firstList).getCount() == 2);
        String shop106 = shopName(firstList, 1);
        // the offer's detail goes back to a new list, over the first one
        firstList.performItemClick(row(firstList, 0), 0, 0);
        FragmentContainerActivity detail = open(first, OrderDetailFragment.class);
        waitUntil(() -> !text(detail, R.id.evaluation_details_item_content).isEmpty());
        click(detail, R.id.service_appointment_detail_back_img);
        // Back from the detail starts a fresh list instead of returning, so the second list is a
        // new activity on top of the first.
        FragmentContainerActivity second = open(detail, FinishedOrderFragment.class);
        ListView secondList = (ListView) second.findViewById(R.id.already_order_listview);
        waitUntil(() -> rows(secondList).getCount() == 2);
        row(secondList, 1).findViewById(R.id.alreadyfinish_btn).performClick();
        waitUntil(() -> rows(secondList).getCount() == 1);
        click(second, R.id.already_back);

        // Closing the second list does not refresh the first: its row 1 still shows 106's shop
        // name and still opens 106.
        assertEquals(shop106, shopName(firstList, 1));
        firstList.performItemClick(row(firstList, 1), 1, 1);
        assertEquals(106, started(first, OrderDetailFragment2.class).getIntExtra("order_id", 0));
    }

    @Test
    public void aListThatCannotBeReachedShowsTheFailure() {
        login();
        // The server is stopped before the list starts, so its very first request fails.
        server.stop();
        FragmentContainerActivity list = startFragment(FinishedOrderFragment.class, null);
        waitForAnswers();
        assertEquals(View.VISIBLE, list.findViewById(R.id.loading_failed_imageview).getVisibility());
    }

    @Test
    public void anOfferWhoseItemsFailToLoadAfterItsDetailShowsTheFailure() {
        login();
        Bundle args = new Bundle();
        // "lelibie" goes in as the string "5", the same value the list passes for row 0.
        args.putString("lelibie", "5");
        args.putBoolean("is_evaluation", true);
        args.putInt("order_id", 107);
        ThreadPoolExecutor requests = FinishedOrderDetailTest.dropNetworkAfterFirstAnswer(server);
        FragmentContainerActivity detail = startFragment(OrderDetailFragment.class, args);
        waitUntil(() -> requests.getCompletedTaskCount() == 2);
        idle();
        // The progress layout stays up and shows the failure image instead of the offer's items.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_failed_imageview).getVisibility());
    }
}
