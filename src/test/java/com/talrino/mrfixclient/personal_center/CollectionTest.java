/*
 * Tests the personal centre's favourites screen against the test server. Favourites are seeded and
 * read back through the favoriteSet and favoriteList API with a fixed user query. The screen
 * itself is driven through edit mode, ticking, select-all and delete, across the offers tab and
 * the shops tab. The tests cover deletes reaching the server, paging after a delete, and the toast
 * when nothing is ticked. They also check that back closes the panel first, and that a shop
 * unfavourited on its own page leaves the list on return.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.ColectiionGoods;
import com.talrino.mrfixclient.model.PersonalCenterCollectionShop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CollectionTest extends PersonalCenterCase {
    /**
     * This query part goes with every favourites API call, so seeding and reading back act on the
     * same user.
     */
    static final String USER = "user_id=1&token=token-user-1";

    FragmentContainerActivity openFavourites() {
        login();
        MainActivity activity = openPersonalTab();
        click(activity, R.id.special_linear);
        return open(activity, CollectionFragment.class);
    }

    void favourite(String type, int id) {
        // A successful add answers errcode 0, so any other code fails the setup before the screen
        // opens.
        assertEquals(0, api("/api/Client/favoriteSet?" + USER + "&type=" + type + "&typeId=" + id + "&action=add").path("errcode").asInt());
    }

    List<String> serverFavourites(String type) {
        List<String> ids = new ArrayList<String>();
        for (JsonNode row : api("/api/Client/favoriteList?" + USER + "&type=" + type).path("list")) {
            // Shop rows carry their id under shop_id and other types under typeId, so the key
            // depends on the type.
            ids.add(row.path(type.equals("shop") ? "shop_id" : "typeId").asText());
        }
        return ids;
    }

    static ListView waitForRows(Activity activity, int listId, int count) {
        ListView list = (ListView) activity.findViewById(listId);
        // The poll holds until the list has an adapter and exactly count rows; any other count
        // keeps it waiting.
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == count);
        return list;
    }

    /** Ticks a row's box in edit mode, as the user does. */
    static void tick(ListView list, int position) {
        // getView with a null convert view builds a fresh row for the position, so the box can be
        // clicked whether or not the row is on screen.
        View row = rows(list).getView(position, null, list);
        row.findViewById(R.id.operation_cbx).performClick();
    }

    @Test
    public void aFavouriteOfferIsTickedAndDeletedAndAllShopsAreSelectedAndDeleted() {
        favourite("goods", 2);
        favourite("shop", 5);
        FragmentContainerActivity favourites = openFavourites();
        ListView offers = waitForRows(favourites, R.id.special_listview, 2);
        // The first offer row is goods 2, the one just favourited, ahead of goods 1, which was
        // there before.
        assertEquals(2, ((ColectiionGoods) rows(offers).getItem(0)).getTypeId());
        click(favourites, R.id.bar_right_btn);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.operation_panel).getVisibility());
        tick(offers, 0);
        click(favourites, R.id.delete_btn);
        waitUntil(() -> rows(offers).getCount() == 1);
        // Deleting closes the edit panel.
        assertEquals(View.GONE, favourites.findViewById(R.id.operation_panel).getVisibility());
        assertEquals("[1]", serverFavourites("goods").toString());

        click(favourites, R.id.collection_shop);
        // There are three shop rows: shop 5, just favourited, comes first, ahead of the two
        // already favourited.
        ListView shops = waitForRows(favourites, R.id.collection_listview, 3);
        assertEquals("5", ((PersonalCenterCollectionShop) rows(shops).getItem(0)).getShop_id());
        click(favourites, R.id.bar_right_btn);
        click(favourites, R.id.all_select_cbx);
        click(favourites, R.id.delete_btn);
        waitUntil(() -> rows(shops).getCount() == 0);
        // Select-all followed by delete empties both the list and the server's shop favourites.
        assertEquals("[]", serverFavourites("shop").toString());
    }

    @Test
    public void afterADeleteTheNextPageOfShopsMissesNone() throws Exception {
        // Ten shops with ids 1001 to 1010 are added and all favourited, which fills a first page
        // of 10 rows.
        addShopsLike(3, 1001, 10);
        for (int id = 1001; id <= 1010; id++) {
            favourite("shop", id);
        }
        FragmentContainerActivity favourites = openFavourites();
        click(favourites, R.id.collection_shop);
        ListView shops = waitForRows(favourites, R.id.collection_listview, 10);
        click(favourites, R.id.bar_right_btn);
        tick(shops, 0);
        click(favourites, R.id.delete_btn);
        waitUntil(() -> rows(shops).getCount() == 9);

        scrollToEnd(shops);
        waitForAnswers();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows(shops).getCount(); i++) {
            shown.add(((PersonalCenterCollectionShop) rows(shops).getItem(i)).getShop_id());
        }
        // The shown ids must equal the server's list in order, so the page loaded after the delete
        // neither skips nor repeats a shop.
        assertEquals(serverFavourites("shop"), shown);
    }

    @Test
    public void deleteWithNothingTickedAsksForAChoiceAndBackClosesThePanelFirst() {
        FragmentContainerActivity favourites = openFavourites();
        waitForRows(favourites, R.id.special_listview, 1);
        click(favourites, R.id.bar_right_btn);
        click(favourites, R.id.delete_btn);
        // With nothing ticked, delete only shows a toast, and the server still holds goods 1.
        assertEquals("请选择要删除的特价商品", lastToast());
        assertEquals("[1]", serverFavourites("goods").toString());

        // The first back closes the edit panel without finishing the activity; only the second
        // back finishes it.
        favourites.onBackPressed();
        assertEquals(View.GONE, favourites.findViewById(R.id.operation_panel).getVisibility());
        assertFalse(favourites.isFinishing());
        favourites.onBackPressed();
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void aShopUnfavouritedOnItsPageLeavesTheList() {
        FragmentContainerActivity favourites = openFavourites();
        click(favourites, R.id.collection_shop);
        ListView shops = waitForRows(favourites, R.id.collection_listview, 2);
        tapRow(shops, 1);
        // The start request is captured so that returnResult can later hand the shop page's result
        // back to the list.
        Request request = requested(favourites, ShopDetailFragment.class);
        FragmentContainerActivity shop = openNext(favourites);
        clickForToast(shop, R.id.bargain_price_collect);
        click(shop, R.id.bargain_price_back_img);
        // Unfavouriting and going back finishes the shop page with RESULT_OK, and on return the
        // list drops that shop.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

        returnResult(favourites, request, shop);
        assertEquals(1, rows(shops).getCount());
        // Shop 3 remains, because row 1, the tapped shop, was unfavourited.
        assertEquals("3", ((PersonalCenterCollectionShop) rows(shops).getItem(0)).getShop_id());
        assertEquals("[3]", serverFavourites("shop").toString());
    }
}
