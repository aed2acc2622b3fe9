/*
 * Opens the rescue order detail screen directly, with the arguments its callers pass, and checks
 * what it loads from the server. A finished order shows the shop, the review stored through the
 * API beforehand, a call behind a confirm dialog, and a link to the shop page. An open order puts
 * one marker on its map, which is cleared on close. A load made with an expired token shows the
 * failure image and is retried by tapping the loading layout after logging in again.
 */
package com.talrino.mrfixclient.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.UserInfo;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RescueDetailTest extends RescueTestCase {

    static Bundle finishedOrder(int orderId) {
        // as FinishedOrderFragment opens a rescue order
        Bundle args = new Bundle();
        // order_finish set to true makes the screen show the finished order, review included.
        args.putBoolean("order_finish", true);
        args.putInt("order_id", orderId);
        return args;
    }

    @Test
    public void aFinishedRescueShowsTheShopAndTheReviewAndCallsAndOpensTheShop() {
        login();
        // The review is stored before the screen opens, and its text is URL-encoded in UTF-8
        // because it is sent in the query string.
        api("/Api/Order/setEvaluation?order_id=104&install_assessment=4&evaluation="
                + URLEncoder.encode("来得很快", StandardCharsets.UTF_8));
        FragmentContainerActivity detail = startFragment(EmergencyRescueDetailFragment.class, finishedOrder(104));
        waitUntil(() -> text(detail, R.id.shop_name).equals("安途汽车服务(罗湖店)"));
        assertEquals("来得很快", text(detail, R.id.evaluation_content));
        assertEquals("4", text(detail, R.id.evaluation_score_txt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.evaluation_layout).getVisibility());

        click(detail, R.id.contact_phone);
        // The call only starts after the dialog's confirm button is tapped.
        confirmDialog();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("0755-82000003", call.getData().toString());

        click(detail, R.id.shop_detail_layout);
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopDetailFragment.class.getName(), shop.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        // The shop screen receives order 104's shop as the numeric extra shop_id, which is 3.
        assertEquals(3, shop.getIntExtra("shop_id", 0));
    }

    @Test
    public void leavingAnOpenRescueDestroysItsMap() {
        login();
        Bundle args = new Bundle();
        // Without order_finish, the order is shown as open, together with its map.
        args.putInt("order_id", 104);
        FragmentContainerActivity detail = startFragment(EmergencyRescueDetailFragment.class, args);
        BaiduMap map = find(detail.getWindow().getDecorView(), MapView.class).getMap();
        waitUntil(() -> map.getMarkers().size() == 1);
        close(detail);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aFailedLoadIsRetriedByTappingIt() {
        UserInfo user = login();
        // Replacing the token on the logged-in user makes the screen's first request fail.
        user.setToken("expired");
        FragmentContainerActivity detail = startFragment(EmergencyRescueDetailFragment.class, finishedOrder(106));
        View loading = detail.findViewById(R.id.progress_layout);
        waitUntil(() -> detail.findViewById(R.id.loading_failed_imageview).getVisibility() == View.VISIBLE);
        assertTrue(text(detail, R.id.shop_name).isEmpty());

        // Logging in again restores a valid token before the tap retries the load.
        login();
        loading.performClick();
        waitUntil(() -> text(detail, R.id.shop_name).equals("车之家汽车服务中心(福田店)"));
        // After a successful retry the loading layout is hidden.
        assertEquals(View.GONE, loading.getVisibility());
    }
}
