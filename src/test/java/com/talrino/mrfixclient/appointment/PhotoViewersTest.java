/*
 * Opens each photo viewer from the place that leads to it and checks the pager and its dot
 * indicator. Shop photos open ShopImageFragment, offer photos open BargainPriceImageFragment, and
 * a review's photos open EvaluationImageFragment from the reviews list or EvaluationFragment from
 * a reviewed order. Each viewer has one page and one dot per photo, and turning the page and
 * tapping a dot move each other. setImages rewrites the seeded server records by reflection so
 * that a photo slot can be empty. viewerPictures then records which picture each viewer page asks
 * the image loader for.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.finished_order.OrderDetailFragment;
import com.talrino.mrfixclient.view.PageIndexer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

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
        // -1 means no dot is selected, which lets an assertion fail on a bad index rather than
        // throw.
        return -1;
    }

    @Test
    public void shopPhotosPageWithTheIndicatorAndADotTurnsThePage() {
        FragmentContainerActivity shop = openShopFromMap(1);
        ((ViewPager) shop.findViewById(R.id.shop_detials_viewPager)).getChildAt(0).performClick();
        idle();
        FragmentContainerActivity viewer = openNext(shop);
        assertEquals(ShopImageFragment.class, fragment(viewer).getClass());
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(3, dots(viewer).getChildCount());
        assertEquals(0, selectedDot(dots(viewer)));

        // Moving the pager must select the matching dot, and tapping a dot must move the pager.
        // Both directions are checked, with the same dot index each time.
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
        assertEquals(BargainPriceImageFragment.class, fragment(offerPhotos).getClass());
        assertEquals(2, pager(offerPhotos).getAdapter().getCount());
        assertEquals(2, dots(offerPhotos).getChildCount());

        click(shop, R.id.shop_detials_evaluation_layout);
        FragmentContainerActivity reviews = openNext(shop);
        ListView list = waitForRows(reviews, R.id.evaluation_details_fragment_listview, 4);
        row(list, 3).findViewById(R.id.img2).performClick();  // the review with two photos
        idle();
        FragmentContainerActivity reviewPhotos = openNext(reviews);
        assertEquals(EvaluationImageFragment.class, fragment(reviewPhotos).getClass());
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
        // The order details arrive asynchronously, so the photo view is tapped only once it exists
        // and has a click listener; tapping earlier would open nothing.
        waitUntil(() -> order.findViewById(R.id.img1) != null && order.findViewById(R.id.img1).hasOnClickListeners());
        order.findViewById(R.id.img1).performClick();
        idle();
        FragmentContainerActivity viewer = openNext(order);
        assertEquals(EvaluationFragment.class, fragment(viewer).getClass());
        assertEquals(1, pager(viewer).getAdapter().getCount());
        assertEquals(1, dots(viewer).getChildCount());
    }

    /** Gives a seeded shop, offer or order (field: images or evaluation_images) these pictures. */
    private void setImages(String rows, int id, String field, String... names) {
        // The field named by rows on the server is read as a map keyed by record id, and the list
        // field on that record is then replaced, so the next request serves the new picture names.
        Map<Integer, Object> kept = ReflectionHelpers.getField(server, rows);
        ReflectionHelpers.setField(kept.get(id), field, new ArrayList<String>(Arrays.asList(names)));
    }

    /** Taps a photo and names the picture that each page of the viewer it opens asks for ("-": none). */
    private String viewerPictures(FragmentContainerActivity from, int photoId) {
        // Pausing the loader keeps each page's load pending, so getLoadingUriForView can still
        // report the URI asked for. The finally block resumes the loader so that later tests are
        // not left paused.
        ImageLoader.getInstance().pause();
        try {
            View photo = from.findViewById(photoId);
            (photo instanceof ViewPager ? ((ViewPager) photo).getChildAt(0) : photo).performClick();
            idle();
            ViewPager pager = pager(openNext(from));
            String shown = "";
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(0));
                // A URI "a/b/s2.png_x" yields "s2.png", the text between the last slash and the
                // last underscore. A view with no pending load yields "-". The trailing space is
                // trimmed on return.
                shown += (uri == null ? "-" : uri.substring(uri.lastIndexOf('/') + 1, uri.lastIndexOf('_'))) + " ";
            }
            return shown.trim();
        } finally {
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void theViewersPageThroughTheFilledPhotosWhenAnEarlierSlotIsEmpty() {
        // Each record gets an empty first slot, so every viewer below must page through only the
        // filled pictures, in order, and skip the empty one.
        setImages("shops", 1, "images", "", "s2.png", "s3.png");
        setImages("goods", 1, "images", "", "g2.png", "g3.png");
        setImages("orders", 107, "evaluation_images", "", "r2.png");
        FragmentContainerActivity shop = openShopFromMap(1);
        assertEquals("s2.png s3.png", viewerPictures(shop, R.id.shop_detials_viewPager));
        assertEquals("g2.png g3.png", viewerPictures(openOffer(shop, 1), R.id.bargain_price_detial_viewPager));

        Bundle args = new Bundle();
        args.putString("lelibie", "5");
        args.putBoolean("is_evaluation", true);
        args.putInt("order_id", 107);
        FragmentContainerActivity order = startFragment(OrderDetailFragment.class, args);
        waitUntil(() -> order.findViewById(R.id.img2) != null && order.findViewById(R.id.img2).hasOnClickListeners());
        assertEquals("r2.png", viewerPictures(order, R.id.img2));
    }
}
