package com.talrino.mrfixclient.appointment2;

import android.widget.ListView;
import android.view.View;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import org.junit.Test;

public class ProbeTest extends InstallTabCase {
    @Test
    public void probe() {
        login();
        MainActivity activity = launchMain();
        ShopListTest.openList(activity);
        ShopListTest.waitForNames(activity, ShopListTest.S1, ShopListTest.S4, ShopListTest.S6, ShopListTest.S2);
        idle();
        ListView lv = (ListView) activity.findViewById(R.id.shop_list);
        System.out.println("PROBE first=" + lv.getFirstVisiblePosition() + " children=" + lv.getChildCount() + " h=" + lv.getHeight());
        for (int i = 0; i < lv.getChildCount(); i++) { View c = lv.getChildAt(i); System.out.println("PROBE child " + i + " top=" + c.getTop() + " h=" + c.getHeight()); }
        System.out.println("PROBE sel=" + lv.getSelectedItemPosition() + " touch=" + lv.isInTouchMode() + " focus=" + lv.hasFocus() + " focused=" + activity.getCurrentFocus());
        View rl = activity.findViewById(R.id.refresh_layout);
        System.out.println("PROBE refresh h=" + rl.getHeight() + " scrollY=" + rl.getScrollY() + " lvtop=" + lv.getTop());
    }
}
