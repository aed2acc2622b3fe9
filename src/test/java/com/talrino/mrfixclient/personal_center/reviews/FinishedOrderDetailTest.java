/*
 * Checks the finished-order detail screen for order 107: the header fields against the server's
 * copy of the order, its one item, its review text, stars and photo, and the screens its shop
 * header and complain link start. dropNetworkAfterFirstAnswer moves the app's HTTP client onto a
 * single-thread pool that stops the server after each request, so only the first request gets an
 * answer. The second test uses it to let the header load and make the items request fail.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;

import mrfix.server.MrFixServer;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FinishedOrderDetailTest extends ReviewsTestCase {

    @Test
    public void theDetailShowsTheOrderItsItemsAndItsReviewAndOpensTheShopAndTheComplaint() {
        FragmentContainerActivity detail = openFinishedOrder("107");
        JsonNode order = order("107");
        assertEquals(order.path("sn").asText(), text(detail, R.id.order_num));
        assertEquals(order.path("shop_name").asText(), text(detail, R.id.shop_name_txt));
        ViewGroup items = (ViewGroup) detail.findViewById(R.id.order_detail_vertical_views_container);
        assertEquals(1, items.getChildCount());
        assertEquals(order.path("order_name").asText(), ((TextView) items.getChildAt(0).findViewById(R.id.service_name)).getText().toString());

        assertEquals("空调清洗后没有异味了。", text(detail, R.id.evaluation_details_item_content));
        // The fourth star is drawn filled and the fifth hollow.
        assertEquals(R.drawable.star02_yellow, imageRes(detail, R.id.evaluation_details_item_star4));
        assertEquals(R.drawable.star_hollow, imageRes(detail, R.id.evaluation_details_item_star5));
        LinearLayout photos = (LinearLayout) detail.findViewById(R.id.finished_order_detail_imgs_layout);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(1, photos.getChildCount());

        click(detail, R.id.order_info_layout);
        // The shop header starts the shop page with shop_id 2; that intent is then dropped, so the
        // next started call sees the complaint screen.
        assertEquals(2, started(detail, ShopDetailFragment.class).getIntExtra("shop_id", 0));
        shadowOf(detail).getNextStartedActivity();
        click(detail, R.id.finished_order_detail_complain_tv);
        PersonalCenterOrder complained = (PersonalCenterOrder) started(detail, ComplainFragment.class).getSerializableExtra("data");
        assertEquals("107", complained.getId());
    }

    /** From here on the app's requests go out one at a time, and the network drops once the first is answered. */
    static ThreadPoolExecutor dropNetworkAfterFirstAnswer(MrFixServer server) {
        // One thread with an unbounded queue runs the requests strictly one after another, so
        // afterExecute finishes for the first before the second starts.
        ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            protected void afterExecute(Runnable request, Throwable thrown) {
                // Runs after every request, whether or not it threw, so every request after the
                // first finds the server gone.
                server.stop();
            }
        };
        // The pool stays on the shared client for the rest of the test.
        HttpHelper.getClient().setThreadPool(requests);
        return requests;
    }

    @Test
    public void anOrderWhoseItemsFailToLoadAfterItsHeaderShowsTheFailure() {
        login();
        Bundle args = new Bundle();
        args.putInt("order_id", 107);
        args.putInt("order_type", 5);
        ThreadPoolExecutor requests = dropNetworkAfterFirstAnswer(server);
        FragmentContainerActivity detail = startFragment(FinishedOrderDetailFragment.class, args);
        // Two finished tasks means the first request was answered and the second has failed; idle
        // then lets their callbacks update the views.
        waitUntil(() -> requests.getCompletedTaskCount() == 2);
        idle();
        // The progress layout stays on screen and shows the failure image in place of the items.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.finished_order_detail_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_failed_imageview).getVisibility());
    }
}
