/*
 * Helpers shared by the order tests: they open the order list directly with an "order_type"
 * argument or through the personal centre tab, wait until its loading view is gone, then read rows
 * from the list's adapter, tap them and check which fragment screen an activity started. The row
 * helpers unwrap a HeaderViewListAdapter, so positions count data rows only; shownIds, position,
 * row and tapRow all build on that. Started screens are taken one at a time from the activity's
 * Robolectric queue, so started must be called in the order the screens were started.
 */
package com.talrino.mrfixclient.personal_center.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

/** The order screens, opened as the personal centre opens them, against the server stand-in. */
abstract class OrdersTestCase extends AppTestCase {

    /** The ids of the user's orders in the given states, as the server lists them. */
    List<String> serverOrderIds(String status) {
        List<String> ids = new ArrayList<String>();
        // Asks for one page of up to 100 orders; an answer with no "list" gives an empty node, so
        // the loop adds nothing and the result is empty.
        for (JsonNode order : api("/Api/Order/getList?offset=0&limit=100&status=" + status).path("list")) {
            ids.add(order.path("id").asText());
        }
        return ids;
    }

    /** Opens the order list with the "order_type" the personal centre gives it, and waits for it. */
    FragmentContainerActivity openList(int orderType) {
        Bundle args = new Bundle();
        args.putInt("order_type", orderType);
        final FragmentContainerActivity list = startFragment(OrderListFragment.class, args);
        // The list can only be read once the loading view is gone, so every opener waits for that
        // before returning.
        waitUntil(() -> list.findViewById(R.id.shopping_cart_loadingView).getVisibility() == View.GONE);
        return list;
    }

    /** Opens an order list from its entry in the personal centre tab. */
    FragmentContainerActivity openListFromPersonalCentre(int entryId, int orderType) {
        MainActivity main = launchMain();
        // Tab 2 holds the order entries; idle lets the tab switch settle before the entry is
        // clicked.
        main.switchTab(2);
        idle();
        click(main, entryId);
        Intent intent = started(main, OrderListFragment.class);
        // A missing extra reads as 0, so an orderType of 0 would pass even without the extra.
        assertEquals(orderType, intent.getIntExtra("order_type", 0));
        final FragmentContainerActivity list = launch(intent);
        waitUntil(() -> list.findViewById(R.id.shopping_cart_loadingView).getVisibility() == View.GONE);
        return list;
    }

    static ListAdapter rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Any header or footer wrapper is stripped, so counts and positions cover data rows only;
        // a plain adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static ListView listView(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The ids of the orders a list shows, in order. */
    static List<String> shownIds(ListView listView) {
        List<String> ids = new ArrayList<String>();
        ListAdapter rows = rows(listView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each item is cast to PersonalCenterOrder, so an adapter holding other item types
            // throws ClassCastException here.
            ids.add(((com.talrino.mrfixclient.model.PersonalCenterOrder) rows.getItem(i)).getId());
        }
        return ids;
    }

    /** The row the list's adapter builds for a position. */
    static View row(ListView listView, int position) {
        // A null convertView makes the adapter build a fresh row rather than reuse one.
        return rows(listView).getView(position, null, listView);
    }

    static int position(ListView listView, String orderId) {
        // indexOf gives -1 for an order that isn't shown, which fails the assertion with the order
        // id in the message.
        int position = shownIds(listView).indexOf(orderId);
        assertTrue("order " + orderId + " is not shown", position >= 0);
        return position;
    }

    /** Taps a row as the user does. */
    static void tapRow(ListView listView, String orderId) {
        int position = position(listView, orderId);
        // The position also serves as the row id; idle then runs whatever the click posted.
        listView.performItemClick(row(listView, position), position, position);
        idle();
    }

    /** The screen the activity started last: asserts which fragment it opens. */
    static Intent started(Activity from, Class<?> fragment) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // screen, and null means nothing more was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // All fragment screens run in the container activity, so the fragment class name extra is
        // what identifies the screen.
        assertEquals(fragment.getName(), intent.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        return intent;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity to, Intent request, Activity finished) {
        // Replays the finished activity's result code and data into the starter, then idles so the
        // work done in onActivityResult runs.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
