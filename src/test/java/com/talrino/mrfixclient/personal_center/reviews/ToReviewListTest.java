/*
 * Checks the to-review list: which orders it shows, where each row's buttons and the row itself
 * lead, and how it pages. The first test clicks the row buttons and the detail screen's buttons
 * and checks the extras of each started intent. It pops each intent after checking it, so the next
 * peek sees the next one. The second test marks eleven orders serviced, pages through them, and
 * refreshes after reviews made directly through the API.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.personal_center.PendingReviewOrderFragment;
import com.talrino.mrfixclient.personal_center.order.OrderEvaluateFragment;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;

import org.junit.Test;

import java.util.Arrays;

public class ToReviewListTest extends ReviewsTestCase {

    @Test
    public void ordersAwaitingReviewAreListedAndOpenTheirDetailReviewAndComplaint() {
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        // Without further setup, only orders 105 and 104 await review, and the higher id comes
        // first.
        assertEquals(Arrays.asList("105", "104"), shownIds(listView));

        // the row's own buttons: review, complain
        row(listView, 0).findViewById(R.id.yellow_btn).performClick();
        Intent review = started(list, OrderEvaluateFragment.class);
        assertEquals(105, review.getIntExtra("order_id", 0));
        assertEquals(1, review.getIntExtra("type", 0));
        // Pops the review intent, so the complaint button's intent is the next one peeked.
        shadowOf(list).getNextStartedActivity();
        row(listView, 1).findViewById(R.id.red_btn).performClick();
        Intent complain = started(list, ComplainFragment.class);
        // The complaint screen receives the whole serialized order under "data", not just its id.
        assertEquals("104", ((PersonalCenterOrder) complain.getSerializableExtra("data")).getId());
        shadowOf(list).getNextStartedActivity();

        // the row opens the order's detail, whose buttons open the review and the complaint
        tapRow(listView, 0);
        FragmentContainerActivity detail = open(list, PendingReviewOrderFragment.class);
        // On the detail screen, go_to_pay opens the review and canel_order opens the complaint.
        click(detail, R.id.go_to_pay);
        assertEquals(105, started(detail, OrderEvaluateFragment.class).getIntExtra("order_id", 0));
        shadowOf(detail).getNextStartedActivity();
        click(detail, R.id.canel_order);
        assertEquals("105", ((PersonalCenterOrder) started(detail, ComplainFragment.class).getSerializableExtra("data")).getId());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingDownLoadsTheFirstAgain() {
        // Sets orders 101 to 111 to status 2, which makes eleven orders awaiting review, one more
        // than the page of 10 checked below.
        for (int id = 101; id <= 111; id++) {
            serviced(id);
        }
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        assertEquals(10, rows(listView).getCount());

        scrollToEnd(listView);
        // Scrolling to the end loads a second page with one row. That row is 101, the lowest id,
        // appended at position 10.
        waitUntil(() -> rows(listView).getCount() == 11);
        assertEquals("101", shownIds(listView).get(10));

        // reviewed elsewhere meanwhile: each pull shows the first page as it now is
        for (String reviewed : new String[] {"111", "110"}) {
            // The review is stored on the server directly, so the screen only learns of it through
            // the pull that follows.
            api("/Api/Order/setEvaluation?install_assessment=5&evaluation=ok&order_id=" + reviewed);
            pullDown((RefreshableLinearLayout) list.findViewById(R.id.refresh_layout));
            waitUntil(() -> !shownIds(listView).contains(reviewed));
        }
        // With 111 and 110 reviewed, nine orders remain and fit on one page, listed from 109 down
        // to 101.
        assertEquals(Arrays.asList("109", "108", "107", "106", "105", "104", "103", "102", "101"), shownIds(listView));
    }
}
