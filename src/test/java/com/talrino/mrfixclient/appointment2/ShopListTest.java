/*
 * Tests the shop list that the install container switches to from the map. It covers sorting by
 * distance, by evaluation and by price in both directions, a pull-down reload, paging by
 * scrolling, retrying after a failed pull, and the district picker. openList picks two services,
 * waits for the four matching markers, toggles to the list and waits for its adapter. names reads
 * the ServiceShop rows in order, and waitForNames polls it until the rows match.
 */
package com.talrino.mrfixclient.appointment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.appointment.RegionDialogFragment;
import com.talrino.mrfixclient.appointment.ServiceAppointmentFragment;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.utils.RequestStateUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopListTest extends InstallTabCase {
    // Shenzhen shops offering 小保养 and 空调清洗.
    static final String S1 = "车之家汽车服务中心(福田店)", S2 = "南山快修汽车维修", S4 = "华强北车护中心", S6 = "东门汽车美容维修";

    /** Picks the services on the map, then switches the container to the list. */
    static ShopListFragment openList(MainActivity activity) {
        // Names are compared exactly with ServiceShop.getName(), so the constants above must match
        // the shop data.
        pickServices(activity, "小保养", "空调清洗");
        // Waiting for four markers first means the map has applied the picks before the toggle, so
        // the list is built for them.
        waitUntil(() -> shopMarkerIds(map(activity)).size() == 4);
        click(activity, R.id.bar_right_btn);
        // The toggle creates the list as the container's fragment 1.
        ShopListFragment list = (ShopListFragment) container(activity).getFragment(1);
        waitUntil(() -> list.shopAdapter != null && list.shopAdapter.getCount() > 0);
        return list;
    }

    /** The shop names the list holds, top down. */
    static List<String> names(MainActivity activity) {
        // idle() runs pending work first, so the rows reflect the last click.
        idle();
        List<String> names = new ArrayList<String>();
        ListView listView = (ListView) activity.findViewById(R.id.shop_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // Any adapter item that is not a ServiceShop is skipped, so only shop rows are named.
            if (item instanceof ServiceShop) {
                names.add(((ServiceShop) item).getName());
            }
        }
        return names;
    }

    static void waitForNames(MainActivity activity, String... expected) {
        // Each poll calls names, which idles, so the wait covers the reload that a sort tab
        // starts.
        waitUntil(() -> names(activity).equals(Arrays.asList(expected)));
    }

    @Test
    public void theListSortsByDistanceEvaluationAndPriceBothWaysAndATapOpensTheAppointment() {
        login();
        MainActivity activity = launchMain();
        openList(activity);
        waitForNames(activity, S1, S4, S6, S2);                  // nearest first
        click(activity, R.id.evaluate_condition);
        waitForNames(activity, S4, S1, S2, S6);                  // 5.0, 4.8, 4.0, 3.0
        click(activity, R.id.price_condition);
        waitForNames(activity, S4, S2, S1, S6);                  // 180, 190, 200, 225
        // A second click on the price tab reverses the order.
        click(activity, R.id.price_condition);
        waitForNames(activity, S6, S1, S2, S4);                  // and the other way

        ListView listView = (ListView) activity.findViewById(R.id.shop_list);
        // Under the reversed price order, position 1 is S1, so the intent carries shop id 1.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceAppointmentFragment.class.getName(), next.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        assertEquals(1, next.getIntExtra("shop_id", 0));
        assertEquals("2, 3", next.getStringExtra("service_ids"));
    }

    @Test
    public void afterThePicksChangeEachSortTabShowsTheShopsForTheNewPicks() {
        login();
        MainActivity activity = launchMain();
        openList(activity);
        click(activity, R.id.price_condition);
        waitForNames(activity, S4, S2, S1, S6);                  // 180, 190, 200, 225
        // Toggling back to the map lets the picks change; the price sort chosen before stays in
        // force.
        click(activity, R.id.bar_right_btn);
        pickServices(activity, "轮胎更换");                      // 4 lacks it
        waitUntil(() -> shopMarkerIds(map(activity)).size() == 3);
        click(activity, R.id.bar_right_btn);
        // Only the three shops offering all three services remain, still by price, and each price
        // now sums three services.
        waitForNames(activity, S2, S1, S6);                      // 470, 500, 535
        click(activity, R.id.distance_condition);
        // The distance tab shows the first test's nearest-first order without S4.
        waitForNames(activity, S1, S6, S2);
    }

    @Test
    public void pullingTheListDownReloadsItAndAShortPageAsksForNoMore() {
        MainActivity activity = launchMain();
        ShopListFragment list = openList(activity);
        // The first list object is kept so the pull can be shown to replace the list rather than
        // refill it.
        List<ServiceShop> firstLoad = list.distanceShops;
        // 4 shops, fewer than the page of 10: the next offset is 10 and no load-more footer is added.
        assertEquals(10, list.distanceOffset);
        ListView listView = (ListView) activity.findViewById(R.id.shop_list);
        // Scrolling to the last of the four rows starts no further load, because the offset stays
        // at 10.
        listView.setSelection(3);
        idle();
        assertEquals(10, list.distanceOffset);
        listView.setSelection(0);
        idle();

        View refresh = activity.findViewById(R.id.refresh_layout);
        pullDown(refresh);
        // The wait compares by identity, so it ends once a new list object is in place.
        waitUntil(() -> list.distanceShops != firstLoad);
        assertNotSame(firstLoad, list.distanceShops);
        waitForNames(activity, S1, S4, S6, S2);
    }

    @Test
    public void aPullThatCannotReachTheServerLetsTheNextPullTryAgain() {
        MainActivity activity = launchMain();
        openList(activity);
        // With the server stopped, every request fails.
        server.stop();
        View refresh = activity.findViewById(R.id.refresh_layout);
        for (int i = 0; i < 2; i++) { // the second pull works only if the failed one's header was reset
            pullDown(refresh);
            // The state reads 1 while the pull runs and 4 after its answer. The same values on the
            // second round show that the failed pull left the list able to pull again.
            assertEquals(1, RequestStateUtils.getState("flag_distance"));
            waitForAnswers();
            assertEquals(4, RequestStateUtils.getState("flag_distance"));
        }
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws Exception {
        // eight more shops like shop 6 make twelve that offer both services: a page of 10, then 2
        addShopsLike(6, 8, 8);
        MainActivity activity = launchMain();
        pickServices(activity, "小保养", "空调清洗");
        waitUntil(() -> shopMarkerIds(map(activity)).size() == 12);
        click(activity, R.id.bar_right_btn);
        ShopListFragment list = (ShopListFragment) container(activity).getFragment(1);
        waitUntil(() -> names(activity).size() == 10);
        ListView listView = (ListView) activity.findViewById(R.id.shop_list);
        // Reaching the end of a full page of 10 loads the next one, the remaining two shops, and
        // the offset moves from 10 to 20.
        scrollToEnd(listView);
        waitUntil(() -> names(activity).size() == 12);
        assertEquals(20, list.distanceOffset);
    }

    @Test
    public void theDistrictPickerListsTheCitysDistrictsThreeARowAndReloadsTheListForOne() {
        login();
        MainActivity activity = launchMain();
        ShopListFragment list = openList(activity);
        // The bar's left button starts with the city, and after a district is picked it ends with
        // that district.
        assertTrue(text(activity, R.id.bar_left_btn).startsWith("深圳市"));
        click(activity, R.id.bar_left_btn);
        RegionDialogFragment dialogFragment = (RegionDialogFragment) list.getChildFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = dialogFragment.getDialog();
        idle();
        List<String> rows = new ArrayList<String>();
        ListView regions = (ListView) dialog.findViewById(R.id.bargain_price_region_listview);
        // Each dialog row holds radio buttons and only the visible ones are read, so the four
        // choices come out as a row of three and a row of one.
        for (int i = 0; i < regions.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (RadioButton b : findAll(regions.getChildAt(i), RadioButton.class)) {
                if (b.getVisibility() == View.VISIBLE) {
                    row.append(b.getText()).append(' ');
                }
            }
            // trim drops the space appended after the last name.
            rows.add(row.toString().trim());
        }
        assertEquals(Arrays.asList("全城 福田区 南山区", "罗湖区"), rows);

        RadioButton nanshan = null;
        for (RadioButton b : findAll(regions, RadioButton.class)) {
            if (b.getText().toString().equals("南山区")) {
                nanshan = b;
            }
        }
        // Tapping a district closes the dialog and reloads the list for that district alone.
        nanshan.performClick();
        idle();
        assertTrue(!dialog.isShowing());
        // Of Nanshan's shops only 2 offers both services (5 lacks 小保养).
        waitForNames(activity, S2);
        assertTrue(text(activity, R.id.bar_left_btn).endsWith("南山区"));
    }
}
