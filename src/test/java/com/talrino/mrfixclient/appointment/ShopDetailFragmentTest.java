/*
 * Checks the shop page and its favourite star. The page shows the shop's details as the server
 * reports them, its photo pager with one dot per photo, and its goods under a single list header.
 * A tap on that header opens nothing. The star sends a guest to log in. A favourite set from the
 * page is kept by the server even when the page is left before the answer arrives, and it shows in
 * the favourites list. Unsetting it from a shop opened out of that list returns RESULT_OK, and the
 * list drops the shop once that result is delivered.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterCollectionShop;
import com.talrino.mrfixclient.model.ShopDetialsGoodsModel;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.view.PageIndexer;

import org.junit.Test;


public class ShopDetailFragmentTest extends AppointmentTestCase {

    @Test
    public void shopPageShowsTheShopItsPhotosAndItsGoods() {
        FragmentContainerActivity page = openShopFromMap(1);
        // The page's fields are compared with the server's own values for the same shop, so a
        // mismatch means the page changed a value, not that the seed data changed.
        JsonNode shop = api("/api/Client/getShop?=1").path("list");

        assertEquals("车之家汽车服务中心(福田店)", text(page, R.id.shop_detials_shop_name));
        assertEquals(shop.path("integral").asText(), text(page, R.id.shop_detials_integral));
        assertEquals("4.8", text(page, R.id.shop_detials_integral));
        assertEquals("0755-83000001", text(page, R.id.shop_detials_contact));
        assertEquals("深圳市福田区深南大道6008号", text(page, R.id.shop_detials_address));
        assertEquals(shop.path("distance").asText(), text(page, R.id.shop_detials_distance));
        assertEquals(shop.path("introduction").asText(), text(page, R.id.shop_detials_introduction));
        assertEquals(shop.path("notes").asText(), text(page, R.id.shop_detials_notes));

        ViewPager photos = (ViewPager) page.findViewById(R.id.shop_detials_viewPager);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(3, ((PageIndexer) page.findViewById(R.id.shop_detials_pageIndexer)).getChildCount());

        ListView goods = waitForRows(page, R.id.bargain_price_detial_listview, 2);
        // The goods list has one header, so the first item is at position 1 and the second at 2.
        assertEquals(1, goods.getHeaderViewsCount());
        assertEquals("机油保养特惠套餐", ((ShopDetialsGoodsModel) goods.getItemAtPosition(1)).getTitle());
        assertEquals("精洗打蜡套餐", ((ShopDetialsGoodsModel) goods.getItemAtPosition(2)).getTitle());
    }

    @Test
    public void aTapOnTheHeadersEmptySpaceOpensNothing() {
        FragmentContainerActivity page = openShopFromMap(1);
        ListView goods = waitForRows(page, R.id.bargain_price_detial_listview, 2);
        // Position 0 is the header, so a tap there must start no activity.
        goods.performItemClick(row(goods, 0), 0, 0);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aGuestTappingTheStarIsSentToLogIn() {
        Bundle args = new Bundle();
        args.putInt("shop_id", 1);
        // The page is started directly and nobody is logged in, so the star must open the login
        // screen instead of setting a favourite.
        FragmentContainerActivity page = startFragment(ShopDetailFragment.class, args);
        waitUntil(() -> !text(page, R.id.shop_detials_shop_name).isEmpty());
        click(page, R.id.bargain_price_collect);
        assertEquals(LoginFragment.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
    }

    @Test
    public void aFavouriteAnsweredAfterThePageIsLeftIsKept() {
        FragmentContainerActivity page = openShopFromMap(2);
        // The star and the back button are tapped before the favourite request is answered; the
        // server must still list shop 2 afterwards.
        actThenLeave(page, () -> {
            click(page, R.id.bargain_price_collect);
            click(page, R.id.bargain_price_back_img);
        });
        assertEquals("2", api("/api/Client/favoriteList?type=shop").path("list").get(0).path("shop_id").asText());
    }

    @Test
    public void favouriteSetHereShowsInTheFavouritesListAndUnsettingItThereDropsItOnBack() {
        FragmentContainerActivity page = openShopFromMap(2);
        TextView collect = (TextView) page.findViewById(R.id.bargain_price_collect);
        click(page, R.id.bargain_price_collect);
        // The star's text colour marks the state: this yellow means set, and white, used further
        // down, means unset.
        waitUntil(() -> collect.getCurrentTextColor() == Color.rgb(250, 196, 52));
        assertEquals("2", api("/api/Client/favoriteList?type=shop").path("list").get(0).path("shop_id").asText());
        click(page, R.id.bargain_price_back_img);
        assertTrue(page.isFinishing());

        MainActivity main = launchMain();
        click(main, R.id.main_tab_personal);
        click(main, R.id.special_linear);
        FragmentContainerActivity favourites = openNext(main);
        click(favourites, R.id.collection_shop);
        ListView shops = shopList(favourites);
        // Shop 2, set as a favourite just above, must come first of the three favourites shown.
        waitUntil(() -> shops.getAdapter().getCount() - shops.getFooterViewsCount() == 3);
        assertEquals("2", ((PersonalCenterCollectionShop) shops.getItemAtPosition(0)).getShop_id());

        shops.performItemClick(shops.getChildAt(0), 0, 0);
        idle();
        // The favourites list opens the shop for a result, and the test launches that intent
        // itself so that the result can be handed back.
        Intent opened = shadowOf(favourites).getNextStartedActivityForResult().intent;
        FragmentContainerActivity again = launch(opened);
        waitUntil(() -> !text(again, R.id.shop_detials_shop_name).isEmpty());
        TextView collectAgain = (TextView) again.findViewById(R.id.bargain_price_collect);
        click(again, R.id.bargain_price_collect);
        waitUntil(() -> collectAgain.getCurrentTextColor() == Color.WHITE);
        assertEquals(2, api("/api/Client/favoriteList?type=shop").path("list").size());

        click(again, R.id.bargain_price_back_img);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The result is delivered to the favourites screen by hand, and only then must the list
        // drop the unset shop, going from 3 to 2.
        shadowOf(favourites).receiveResult(opened, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        idle();
        assertEquals(2, shops.getAdapter().getCount() - shops.getFooterViewsCount());
    }

    private static ListView shopList(FragmentContainerActivity favourites) {
        // Only the visible list with the favourites id counts as the shop list; if none is shown,
        // the test fails with an AssertionError.
        for (ListView list : findAll(favourites.getWindow().getDecorView(), ListView.class)) {
            if (list.getId() == R.id.collection_listview && list.isShown()) {
                return list;
            }
        }
        throw new AssertionError("no shop list shown");
    }
}
