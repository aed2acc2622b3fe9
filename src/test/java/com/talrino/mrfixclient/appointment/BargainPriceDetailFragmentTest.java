/*
 * Drives the offer page of shop 1 from the map, checking the shown texts against the server's
 * seeded data, favourite toggling by text colour and by the server's favourite list, and booking
 * through the dialog into payment. Two tests close the page while the request is held, proving the
 * answers still update the stored user and the server after the screen is gone.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.EvaluationInfo;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

public class BargainPriceDetailFragmentTest extends AppointmentTestCase {

    @Test
    public void offerShowsItsGoodsCountsPricesSessionShopAndReviews() {
        // Goods row 1 of shop 1 is the offer checked below.
        FragmentContainerActivity offer = openOffer(openShopFromMap(1), 1);

        assertEquals("机油保养特惠套餐", text(offer, R.id.special_goods_detail_title));
        assertEquals("已售13件 剩余37件", text(offer, R.id.special_goods_detail_num));
        assertEquals("5.0", text(offer, R.id.special_goods_detail_score));
        assertEquals("(1", text(offer, R.id.special_gooods_detail_total_evaluation));
        assertEquals("199", text(offer, R.id.special_goods_detail_sale_price));
        assertEquals("299", text(offer, R.id.special_goods_detail_total_price));
        assertEquals("第1场", text(offer, R.id.special_goods_detail_sessions));
        assertEquals("车之家汽车服务中心(福田店)", text(offer, R.id.special_goods_detail_shop_name));
        assertEquals("0755-83000001", text(offer, R.id.special_goods_detail_contact));
        assertEquals("深圳市福田区深南大道6008号", text(offer, R.id.special_goods_detail_shop_address));

        ViewGroup parts = (ViewGroup) offer.findViewById(R.id.vertical_views_container);
        // One row per part of the offer, filled into the vertical container.
        assertEquals(3, parts.getChildCount());
        View first = parts.getChildAt(0);
        // Name, count and price of the first part joined by spaces.
        assertEquals("全合成机油4L 1 220",
                ((TextView) first.findViewById(R.id.special_goods_detail_item_name)).getText() + " "
                + ((TextView) first.findViewById(R.id.special_goods_detail_item_num)).getText() + " "
                + ((TextView) first.findViewById(R.id.special_goods_detail_item_price)).getText());

        ListView reviews = waitForRows(offer, R.id.bargain_price_detial_listview, 1);
        // getItemAtPosition counts header rows, so position 1 is read after waiting for one row.
        assertEquals("套餐很划算。", ((EvaluationInfo) reviews.getItemAtPosition(1)).getEvaluation());
    }

    @Test
    public void favouriteGoesOffAndOnAgain() {
        FragmentContainerActivity offer = openOffer(openShopFromMap(1), 1);
        TextView collect = (TextView) offer.findViewById(R.id.bargain_price_collect);
        // This colour marks the offer as a favourite when it opens; white marks it as not one.
        assertEquals(Color.rgb(250, 196, 52), collect.getCurrentTextColor());

        click(offer, R.id.bargain_price_collect);
        waitUntil(() -> collect.getCurrentTextColor() == Color.WHITE);
        // After the first click the server keeps no goods favourites.
        assertEquals(0, api("/api/Client/favoriteList?type=goods").path("list").size());

        click(offer, R.id.bargain_price_collect);
        waitUntil(() -> collect.getCurrentTextColor() == Color.rgb(250, 196, 52));
        // The second click puts the offer back, with typeId 1.
        assertEquals(1, api("/api/Client/favoriteList?type=goods").path("list").get(0).path("typeId").asInt());
    }

    @Test
    public void leavingBeforeTheFavouriteIsAnsweredStillCountsIt() {
        FragmentContainerActivity offer = openOffer(openShopFromMap(1), 1);
        // Read from the app's value store before the click, so the drop shows the late answer was
        // handled.
        int before = ((UserInfo) AppValueStore.getValue("app_value_user_info")).getFavoriteCount();
        actThenLeave(offer, () -> offer.findViewById(R.id.bargain_price_collect).performClick());
        assertEquals(0, api("/api/Client/favoriteList?type=goods").path("list").size());
        // The count falls by one even though the page was destroyed before the answer came.
        assertEquals(before - 1, ((UserInfo) AppValueStore.getValue("app_value_user_info")).getFavoriteCount());
    }

    /** Opens the offer's booking dialog and waits until its slot counts have come. */
    private static Dialog openBookingDialog(FragmentContainerActivity offer) {
        click(offer, R.id.bargain_price_detial_order_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView night = (TextView) dialog.findViewById(R.id.bargain_price_appointment_dialog_night_num);
        // Polling the night label's text is how the test knows the answer was applied.
        waitUntil(() -> night.getText().toString().equals("0人预约"));
        return dialog;
    }

    @Test
    public void orderingBooksTheOfferAndOpensPaymentWithTheOrder() {
        // Goods row 2 is booked here; the server stores it with good_id 4.
        FragmentContainerActivity offer = openOffer(openShopFromMap(1), 2);
        Dialog dialog = openBookingDialog(offer);
        // The night slot is picked before commit.
        dialog.findViewById(R.id.bargain_price_appointment_dialog_night_button).performClick();
        dialog.findViewById(R.id.bargain_price_appointment_dialog_commit_button).performClick();

        // peek leaves the intent queued so getNextStartedActivity can read it next.
        waitUntil(() -> shadowOf(offer).peekNextStartedActivity() != null);
        Intent payment = shadowOf(offer).getNextStartedActivity();
        assertEquals(OrderPayFragment.class.getName(), payment.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        PersonalCenterOrder order = (PersonalCenterOrder) payment.getSerializableExtra("order_detail");
        assertEquals("212", order.getId());
        assertEquals("4", order.getGood_id());

        // %tF formats today as year-month-day; Locale.ROOT keeps the digits ASCII whatever the
        // default locale.
        String today = String.format(Locale.ROOT, "%tF", Calendar.getInstance());
        // Checks the order as the server stored it, not as the app shows it.
        JsonNode kept = api("/Api/Order/getInfo?order_id=212");
        assertEquals(0, kept.path("status").asInt());
        assertEquals(5, kept.path("type").asInt());
        assertEquals(4, kept.path("good_id").asInt());
        assertEquals(today, kept.path("reserve_date").asText());
        assertEquals(3, kept.path("reserve_time").asInt());
        assertEquals("精洗打蜡套餐", kept.path("order_name").asText());
    }

    @Test
    public void leavingWhileTheBookingIsSentKeepsTheOrder() {
        FragmentContainerActivity offer = openOffer(openShopFromMap(1), 2);
        Dialog dialog = openBookingDialog(offer);
        // No slot is picked here: commit is clicked with the dialog as it opened, and the screen
        // closes while that request waits.
        actThenLeave(offer, () -> dialog.findViewById(R.id.bargain_price_appointment_dialog_commit_button).performClick());
        // The order the held request created still exists after the page is gone.
        assertEquals(4, api("/Api/Order/getInfo?order_id=212").path("good_id").asInt());
    }
}
