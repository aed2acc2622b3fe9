/*
 * Drives the review screen of order 105 from end to end: it opens the screen from the to-review
 * list's row button, sets the rating bar and the text, can pick a gallery photo, and submits. Each
 * test then reads the order's server record through order(), where status 2 means the order still
 * awaits review and status 3 means it has been reviewed, and checks which screens the submit
 * started. The main test follows the finished-order detail and its photo viewer. The other tests
 * cover a submit whose answer arrives after the screen is left, and the two input checks that
 * block a submit.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.EvaluationImageFragment;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;
import com.talrino.mrfixclient.personal_center.order.OrderEvaluateFragment;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class OrderEvaluateTest extends ReviewsTestCase {

    /** The review screen, opened from the to-review list's button on order 105. */
    FragmentContainerActivity openReview() {
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        // The row index comes from order 105's place among the rows shown, not from a fixed
        // position, so the tap stays on that order if the list order changes.
        row(listView, shownIds(listView).indexOf("105")).findViewById(R.id.yellow_btn).performClick();
        return open(list, OrderEvaluateFragment.class);
    }

    @Test
    public void aReviewWithAPhotoMovesTheOrderToFinishedWhoseDetailShowsIt() throws Exception {
        FragmentContainerActivity review = openReview();
        ((RatingBar) review.findViewById(R.id.write_wating_crises_integral_bar)).setRating(4);
        ((EditText) review.findViewById(R.id.wating_crises_et)).setText("换油很快");
        // pickPhoto goes through the camera-or-gallery chooser and returns a decoded PNG file, so
        // a BitmapDrawable in the slot shows the file was loaded, unlike a drawable taken from a
        // resource.
        pickPhoto(review, R.id.specail_goods_detail_img1);
        ImageView photo = (ImageView) review.findViewById(R.id.specail_goods_detail_img1);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        click(review, R.id.bargain_price_detial_order_button);
        // The submit answers asynchronously, and the first started activity is how the test knows
        // the server has replied.
        waitUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        // the home screen, the finished list over it, and the finished order on top
        FragmentContainerActivity detail = open(review, FinishedOrderDetailFragment.class);
        // started() only peeks, so after open() has taken the detail intent, the list intent is
        // next in line; order_type 5 selects the finished list.
        assertEquals(5, started(review, OrderListFragment.class).getIntExtra("order_type", 0));
        // Pops the list intent that was just checked, so the home screen's intent is next.
        shadowOf(review).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        JsonNode order = order("105");
        assertEquals(3, order.path("status").asInt());
        // The order's evaluation_image1 field holds the URL of the uploaded photo, and reading
        // bytes from it shows the upload reached the server.
        String photoUrl = order.path("evaluation_image1").asText();
        try (InputStream in = new URL(photoUrl).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // The detail loads asynchronously, and the hidden progress layout marks the point where
        // its fields have been filled.
        waitUntil(() -> detail.findViewById(R.id.finished_order_detail_progress_layout).getVisibility() == android.view.View.GONE);
        assertEquals("换油很快", text(detail, R.id.evaluation_details_item_content));
        assertEquals("4", text(detail, R.id.evaluation_details_item_score));
        // A rating of 4 fills stars one to four with the yellow drawable, so star 4 is yellow and
        // star 5 stays hollow.
        assertEquals(R.drawable.star02_yellow, imageRes(detail, R.id.evaluation_details_item_star4));
        assertEquals(R.drawable.star_hollow, imageRes(detail, R.id.evaluation_details_item_star5));
        LinearLayout photos = (LinearLayout) detail.findViewById(R.id.finished_order_detail_imgs_layout);
        // One picked photo gives exactly one thumbnail child.
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent viewer = started(detail, EvaluationImageFragment.class);
        // The viewer receives a list of URLs, and its first entry is the URL the server stored for
        // the photo.
        assertEquals(photoUrl, ((ArrayList<?>) viewer.getSerializableExtra("extra_image_url")).get(0));
    }

    @Test
    public void aReviewSentAsTheUserLeavesTheScreenIsKept() {
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        row(listView, shownIds(listView).indexOf("105")).findViewById(R.id.yellow_btn).performClick();
        FragmentContainerActivity review = open(list, OrderEvaluateFragment.class);
        ((RatingBar) review.findViewById(R.id.write_wating_crises_integral_bar)).setRating(4);
        ((EditText) review.findViewById(R.id.wating_crises_et)).setText("换油很快");
        // the answer comes only once the user has left the screen
        actThenLeave(review, () -> review.findViewById(R.id.bargain_price_detial_order_button).performClick());
        // The status is read from the server after the screen has gone, so the review counts even
        // though no screen was left to take the answer.
        assertEquals(3, order("105").path("status").asInt());
    }

    @Test
    public void aReviewNeedsStarsAndText() {
        FragmentContainerActivity review = openReview();
        // With zero stars and empty text, the text-missing message does not appear. That message
        // only shows once a rating is set.
        click(review, R.id.bargain_price_detial_order_button);
        assertEquals("", lastToast());

        ((RatingBar) review.findViewById(R.id.write_wating_crises_integral_bar)).setRating(3);
        click(review, R.id.bargain_price_detial_order_button);
        assertEquals("评价内容不能为空", lastToast());

        // No started screen, an unfinished activity and a status still at 2 together show that
        // neither blocked submit reached the server.
        assertNull(shadowOf(review).peekNextStartedActivity());
        assertFalse(review.isFinishing());
        assertEquals(2, order("105").path("status").asInt());
    }
}
