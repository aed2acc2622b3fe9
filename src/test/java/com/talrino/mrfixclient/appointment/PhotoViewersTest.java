package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.finished_order.OrderDetailFragment;
import com.talrino.mrfixclient.view.PageIndexer;

import org.junit.Test;

public class PhotoViewersTest extends AppointmentTestCase {

    private static ViewPager pager(FragmentContainerActivity viewer) {
        return (ViewPager) viewer.findViewById(R.id.viewPager);
    }

    private static PageIndexer dots(FragmentContainerActivity viewer) {
        return (PageIndexer) viewer.findViewById(R.id.page_indexer);
    }

    /** The page whose dot is shown selected. */
    private static int selectedDot(PageIndexer dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void shopPhotosPageWithTheIndicatorAndADotTurnsThePage() {
        FragmentContainerActivity shop = openShopFromMap(1);
        ((ViewPager) shop.findViewById(R.id.shop_detials_viewPager)).getChildAt(0).performClick();
        idle();
        FragmentContainerActivity viewer = openNext(shop);
        assertEquals(ShopImageFragment3.class, fragment(viewer).getClass());
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(3, dots(viewer).getChildCount());
        assertEquals(0, selectedDot(dots(viewer)));

        pager(viewer).setCurrentItem(2);
        assertEquals(2, selectedDot(dots(viewer)));
        dots(viewer).getChildAt(1).performClick();
        assertEquals(1, pager(viewer).getCurrentItem());
        assertEquals(1, selectedDot(dots(viewer)));
    }

    @Test
    public void offerPhotosAndReviewPhotosOpenTheirViewers() {
        FragmentContainerActivity shop = openShopFromMap(1);
        FragmentContainerActivity offer = openOffer(shop, 1);
        ((ViewPager) offer.findViewById(R.id.bargain_price_detial_viewPager)).getChildAt(0).performClick();
        idle();
        FragmentContainerActivity offerPhotos = openNext(offer);
        assertEquals(ShopImageFragment.class, fragment(offerPhotos).getClass());
        assertEquals(2, pager(offerPhotos).getAdapter().getCount());
        assertEquals(2, dots(offerPhotos).getChildCount());

        click(shop, R.id.shop_detials_evaluation_layout);
        FragmentContainerActivity reviews = openNext(shop);
        ListView list = waitForRows(reviews, R.id.evaluation_details_fragment_listview, 4);
        row(list, 3).findViewById(R.id.img2).performClick();  // the review with two photos
        idle();
        FragmentContainerActivity reviewPhotos = openNext(reviews);
        assertEquals(ShopImageFragment2.class, fragment(reviewPhotos).getClass());
        assertEquals(2, pager(reviewPhotos).getAdapter().getCount());
        pager(reviewPhotos).setCurrentItem(1);
        assertEquals(1, selectedDot(dots(reviewPhotos)));
    }

    @Test
    public void anOrdersReviewPhotosOpenTheEvaluationViewer() {
        login();
        Bundle args = new Bundle();   // as the completed orders list opens a reviewed offer order
        args.putString("lelibie", "5");
        args.putBoolean("is_evaluation", true);
        args.putInt("order_id", 107);
        FragmentContainerActivity order = startFragment(OrderDetailFragment.class, args);
        waitUntil(() -> order.findViewById(R.id.img1) != null && order.findViewById(R.id.img1).hasOnClickListeners());
        order.findViewById(R.id.img1).performClick();
        idle();
        FragmentContainerActivity viewer = openNext(order);
        assertEquals(EvaluationFragment.class, fragment(viewer).getClass());
        assertEquals(1, pager(viewer).getAdapter().getCount());
        assertEquals(1, dots(viewer).getChildCount());
    }
}
