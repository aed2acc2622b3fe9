/*
 * Shared steps for the personal-centre review tests. Each helper walks the interface as a user
 * would (login, main screen, personal tab, a list, a row) and waits for the asynchronous load
 * before it returns the opened FragmentContainerActivity. A started screen is checked with
 * started(), which only peeks at the activity's next started intent, and is opened with open().
 * The list helpers read the adapter behind any header wrapper, so positions count order rows only.
 * Server state is read through api(). The one change no client call makes is written straight into
 * the server's order map.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;
import com.talrino.mrfixclient.personal_center.order.PendingReviewListFragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reviews, complaints and finished orders, reached as the personal centre reaches them. */
abstract class ReviewsTestCase extends AppTestCase {
    /** A real 1x1 PNG, as a photo picked from the gallery. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Reads the order's current record from the server, so tests assert on what was stored rather
     * than on what a screen shows.
     */
    JsonNode order(String id) {
        return api("/Api/Order/getInfo?order_id=" + id);
    }

    /** The shop has serviced the order: it now awaits the user's review (no client call does this). */
    void serviced(int orderId) {
        // Reads the server's private orders map by reflection, keyed by numeric order id, and sets
        // that order's status field to 2, the status the to-review list shows.
        Map<Integer, Object> orders = ReflectionHelpers.getField(server, "orders");
        ReflectionHelpers.setField(orders.get(orderId), "status", 2);
    }

    /** Logs in, opens the personal tab and its "to review" entry, and waits for the list. */
    FragmentContainerActivity openToReviewList() {
        login();
        MainActivity main = launchMain();
        click(main, R.id.main_tab_personal);
        click(main, R.id.waiting_crices_relative);
        FragmentContainerActivity list = open(main, PendingReviewListFragment.class);
        // The list loads asynchronously, and the hidden load view marks the point where the first
        // page is in the adapter and its rows can be read.
        waitUntil(() -> list.findViewById(R.id.waitingorder_loadView).getVisibility() == View.GONE);
        return list;
    }

    /** Logs in and opens the personal tab's finished list, and a finished order's detail from it. */
    FragmentContainerActivity openFinishedOrder(String orderId) {
        login();
        MainActivity main = launchMain();
        click(main, R.id.main_tab_personal);
        click(main, R.id.finish_order_relative);
        FragmentContainerActivity list = open(main, OrderListFragment.class);
        ListView listView = (ListView) list.findViewById(R.id.shopping_cart_lv);
        // Waits for the wanted order to appear, not only for a load to end. The index is then
        // looked up again on the loaded rows.
        waitUntil(() -> shownIds(listView).contains(orderId));
        tapRow(listView, shownIds(listView).indexOf(orderId));
        FragmentContainerActivity detail = open(list, FinishedOrderDetailFragment.class);
        // Waits until the order number is filled and the progress layout is hidden, so callers get
        // a detail that has fully loaded.
        waitUntil(() -> !text(detail, R.id.order_num).isEmpty() && detail.findViewById(R.id.finished_order_detail_progress_layout).getVisibility() == View.GONE);
        return detail;
    }

    static int imageRes(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so tests can compare
        // it with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen the activity started last, checked to be the given fragment. */
    FragmentContainerActivity open(Activity from, Class<?> fragment) {
        // started() fails with "no screen was started" or with a class mismatch before openNext
        // opens the screen.
        started(from, fragment);
        return openNext(from);
    }

    static Intent started(Activity from, Class<?> fragment) {
        // A peek leaves the intent queued, so a test can check it and then either pop it or open
        // it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // FragmentContainerActivity hosts any fragment, so the class name in this extra is the
        // only thing that tells one screen from another.
        assertEquals(fragment.getName(), intent.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        return intent;
    }

    static ListAdapter rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A list with header or footer views wraps its adapter. Unwrapping it makes position 0 the
        // first order and makes getCount count orders only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static List<String> shownIds(ListView listView) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows(listView).getCount(); i++) {
            // Each item is cast to PersonalCenterOrder, and the ids keep adapter order, for
            // example ["105", "104"].
            ids.add(((PersonalCenterOrder) rows(listView).getItem(i)).getId());
        }
        return ids;
    }

    static View row(ListView listView, int position) {
        // Builds a new row view from the adapter, with no view to reuse, instead of finding the
        // one on screen.
        return rows(listView).getView(position, null, listView);
    }

    static void tapRow(ListView listView, int position) {
        // The position is passed both as the position and as the row id. idle() then runs the work
        // the click posted.
        listView.performItemClick(row(listView, position), position, position);
        idle();
    }

    /**
     * Taps a photo slot, picks "gallery" in the chooser and hands back a real picture file, as the
     * gallery app does.
     */
    static void pickPhoto(Activity activity, int slotId) {
        click(activity, slotId);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no camera-or-gallery chooser", chooser);
        // Item 1 of the chooser is the gallery choice.
        shadowOf(chooser).clickOnItem(1);
        idle();
        // The gallery is launched for a result with ACTION_PICK and request code 202, and the same
        // code must come back with the result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(202, request.requestCode);
        // Removes the same intent from the plain started queue, so later peeks in the test do not
        // see the gallery request.
        shadowOf(activity).getNextStartedActivity();
        // Writes the decoded PNG into the app's files directory, so the screen receives a real
        // file URI it can decode.
        File photo = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        } catch (Exception e) {
            // An I/O failure becomes an AssertionError, which fails the test without a throws
            // clause.
            throw new AssertionError(e);
        }
        // Delivers RESULT_OK with the file URI as data, answering the request code 202 started
        // above.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }
}
