/*
 * Drives the bargain-price keyword search the way a caller would, by starting it with a city, a
 * district and a dialog height, and then reads back what it returns as the activity result. A tap
 * on a hot keyword and a typed search each finish the screen with RESULT_OK and the keyword; a
 * typed search also carries the district picked in the region dialog and its id. A city the region
 * table lacks still opens the dialog, with no choices in it. An empty search keeps the screen
 * open.
 */
package com.talrino.mrfixclient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BargainPriceSearchFragmentTest extends AppointmentTestCase {

    /** Nothing in the app starts the search, so it is started as a caller would. */
    private FragmentContainerActivity openSearch(String city) {
        Bundle args = new Bundle();
        args.putString("city", city);
        // The preset district must show in the district label before anything is tapped, and it is
        // what comes back when no other district is picked.
        args.putString("district", "福田区");
        args.putInt("dialog_height", 600);
        return startFragment(BargainPriceSearchFragment.class, args);
    }

    @Test
    public void aHotKeywordGoesBackToTheCaller() {
        FragmentContainerActivity search = openSearch("深圳市");
        assertEquals("深圳市", text(search, R.id.local_bargain_price_cityTv));
        assertEquals("福田区", text(search, R.id.local_bargain_price_districtTv));
        // The hot-keyword list fills asynchronously, so the test waits for all ten rows before it
        // reads or taps them.
        ListView hot = waitForRows(search, R.id.bargain_price_search_fragment_list, 10);
        assertEquals(10, hot.getAdapter().getCount());
        assertEquals("保养", hot.getItemAtPosition(0));

        // Position 1 of the ten hot keywords is "机油", so that string, and not "保养" at position 0,
        // is the expected keyword extra.
        hot.performItemClick(row(hot, 1), 1, 1);
        idle();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("机油", shadowOf(search).getResultIntent().getStringExtra("keyword"));
    }

    @Test
    public void aTypedKeywordGoesBackWithTheDistrictPicked() {
        FragmentContainerActivity search = openSearch("深圳市");
        waitForRows(search, R.id.bargain_price_search_fragment_list, 10);

        click(search, R.id.local_bargain_price_regionLayout);
        Dialog regions = ShadowDialog.getLatestDialog();
        RadioButton nanshan = null;
        // The loop keeps the last button whose label matches; if no button matches, nanshan stays
        // null and the click below fails the test with a NullPointerException.
        for (RadioButton b : findAll(regions.getWindow().getDecorView(), RadioButton.class)) {
            if (b.getText().toString().equals("南山区")) {
                nanshan = b;
            }
        }
        nanshan.performClick();
        idle();
        // Picking a district in the dialog must update the district label on the search screen at
        // once, before any search is made.
        assertEquals("南山区", text(search, R.id.local_bargain_price_districtTv));

        EditText keyword = (EditText) search.findViewById(R.id.local_bargain_price_searchEt);
        keyword.setText("刹车片");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("刹车片", result.getStringExtra("keyword"));
        assertEquals("南山区", result.getStringExtra("district"));
        // The id sent back comes from the district picked in the dialog, not from the one passed
        // in, which is why "南山区" gives 3; the default of 0 would show the extra is absent.
        assertEquals(3, result.getIntExtra("districtId", 0));
    }

    @Test
    public void aCityMissingFromTheRegionTableOpensAnEmptyDistrictList() {
        FragmentContainerActivity search = openSearch("北京市");
        waitForRows(search, R.id.bargain_price_search_fragment_list, 10);
        // The region dialog must still open for a city it has no entries for, rather than failing
        // or being skipped.
        click(search, R.id.local_bargain_price_regionLayout);
        Dialog regions = ShadowDialog.getLatestDialog();
        assertTrue(regions.isShowing());
        assertTrue(findAll(regions.getWindow().getDecorView(), RadioButton.class).isEmpty());
    }

    @Test
    public void anEmptySearchStaysOnTheScreen() {
        FragmentContainerActivity search = openSearch("深圳市");
        EditText keyword = (EditText) search.findViewById(R.id.local_bargain_price_searchEt);
        // No text is set, so the search action runs with an empty field and must not finish the
        // screen.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(!search.isFinishing());
    }
}
