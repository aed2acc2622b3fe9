/*
 * Opens the points screen from the personal tab and checks the points total and the newest history
 * row against what the server holds for the logged-in user.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

import org.junit.Test;

public class MyTaobaoTest extends PersonalCenterCase {

    @Test
    public void thePointsEntryShowsThePointsAndTheirHistory() {
        login();
        MainActivity activity = openPersonalTab();
        click(activity, R.id.my_taobao_linear);
        FragmentContainerActivity points = open(activity, MyTaobaoFragment.class);
        ListView list = (ListView) points.findViewById(R.id.integral_listview);
        // The history arrives asynchronously, so the test waits for both records before reading
        // any text.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("150", text(points, R.id.integral_points_txt));
        // Position 0 is the newest record; getView is called directly, so no row needs to be laid
        // out on screen first.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("评价订单", ((TextView) newest.findViewById(R.id.record_name_txt)).getText().toString());
        assertEquals("50", ((TextView) newest.findViewById(R.id.record_integral_txt)).getText().toString());
        assertEquals("2015-06-20 15:30:00", ((TextView) newest.findViewById(R.id.record_date_txt)).getText().toString());
    }
}
