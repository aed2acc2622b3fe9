/*
 * Checks the reviews page reached from a shop's evaluation row. Its header shows the average
 * score, the reviewer count, the rating bar and per-star counts with matching progress bars. The
 * list holds each review and has no load-more footer when fewer than a page come back. Pulling
 * down refreshes it behind a new progress dialog and leaves the same four reviews.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.EvaluationInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EvaluationDetailsFragmentTest extends AppointmentTestCase {

    @Test
    public void reviewsShowTheAverageTheStarSharesAndTheListAndPullingRefreshesIt() {
        FragmentContainerActivity shop = openShopFromMap(1);
        click(shop, R.id.shop_detials_evaluation_layout);
        FragmentContainerActivity page = openNext(shop);
        // The reviews load asynchronously, so nothing is read until four rows are present.
        ListView list = waitForRows(page, R.id.evaluation_details_fragment_listview, 4);

        assertEquals("4.8", text(page, R.id.evaluation_detials_header_score));
        assertEquals("4", text(page, R.id.evaluation_details_header_people_number));
        assertEquals(4.8f, ((RatingBar) page.findViewById(R.id.evaluation_details_ratingbar)).getRating(), 0.01);
        // Joining the five star counts, from five stars down, into one string lets a single
        // assertion check them all in order: three five-star reviews, one four-star review, none
        // below.
        assertEquals("3 1 0 0 0", text(page, R.id.evaluation_detials_header_five_star_num) + " "
                + text(page, R.id.evaluation_detials_header_four_star_num) + " "
                + text(page, R.id.evaluation_detials_header_three_star_num) + " "
                + text(page, R.id.evaluation_detials_header_two_star_num) + " "
                + text(page, R.id.evaluation_detials_header_one_star_num));
        // Each bar is its star count as a percentage of all reviews: 3 of 4 gives 75 and 1 of 4
        // gives 25, and a star with no reviews gives 0.
        assertEquals(75, ((ProgressBar) page.findViewById(R.id.evaluation_detials_header_five_star_progress)).getProgress());
        assertEquals(25, ((ProgressBar) page.findViewById(R.id.evaluation_detials_header_four_star_progress)).getProgress());
        assertEquals(0, ((ProgressBar) page.findViewById(R.id.evaluation_detials_header_one_star_progress)).getProgress());
        assertEquals("服务很好，速度快。", ((EvaluationInfo) list.getItemAtPosition(1)).getEvaluation());
        // fewer than a page came back, so there is no load-more footer
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(list.findViewWithTag("ListView_load_more_bar") == null);

        // The latest dialog is noted before the pull so that assertNotSame can prove the refresh
        // opened a new progress dialog and not an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        pullDown(page.findViewById(R.id.bargain_price_refresh_layout));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(before, progress);
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog hiding marks the end of the refresh. The count staying at 4
        // afterwards shows the reload replaces the rows rather than appending them.
        waitUntil(() -> !progress.isShowing());
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertFalse(page.isFinishing());
    }
}
