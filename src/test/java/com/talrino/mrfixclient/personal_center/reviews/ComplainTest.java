/*
 * Files complaints against an order from the to-review list and checks what the server then holds.
 * openComplaint taps the red button on the order's row, opens the complaint screen and waits until
 * five reason rows have been built; reason reads the CheckBox inside one of those rows. A submit
 * that goes through adds ComplainSuccessFragment over the form, sets the order's status to 6 and
 * stores the reason text. A submit with a blank free text, or with no reasons loaded at all,
 * leaves the order at status 2 and adds no page.
 */
package com.talrino.mrfixclient.personal_center.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.personal_center.ComplainSuccessFragment;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.PersonalOrderItem;
import com.talrino.mrfixclient.personal_center.outdateorder.OutDateOrderFragment;

import org.junit.Test;

public class ComplainTest extends ReviewsTestCase {

    /** The complaint screen, opened by the red button of the order's row in the to-review list, with its reasons loaded. */
    FragmentContainerActivity openComplaint(String orderId) {
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        // The row index comes from shownIds, and the red button on that row opens the complaint
        // screen for that order.
        row(listView, shownIds(listView).indexOf(orderId)).findViewById(R.id.red_btn).performClick();
        FragmentContainerActivity complain = open(list, ComplainFragment.class);
        // the four reasons for type 1 and the last, "other"
        waitUntil(() -> reasons(complain).getChildCount() == 5);
        return complain;
    }

    static ViewGroup reasons(FragmentContainerActivity complain) {
        // Each reason is one child row of this container, so its child count is the number of
        // reasons loaded.
        return (ViewGroup) complain.findViewById(R.id.refund_cause_linear);
    }

    static CheckBox reason(FragmentContainerActivity complain, int index) {
        // The index counts reason rows from 0, so index 4 is the fifth and last row.
        return (CheckBox) reasons(complain).getChildAt(index).findViewById(R.id.checkBox);
    }

    @Test
    public void aComplaintWithAPhotoShowsAsAnOpenComplaintInTheRefundList() {
        FragmentContainerActivity complain = openComplaint("105");
        ViewGroup items = (ViewGroup) complain.findViewById(R.id.back_itemlinear);
        assertEquals(1, items.getChildCount());
        assertEquals("空调清洗", ((TextView) items.getChildAt(0).findViewById(R.id.refund_goodsName)).getText().toString());
        assertEquals("服务态度差", reason(complain, 1).getText().toString());

        reason(complain, 1).setChecked(true);
        pickPhoto(complain, R.id.complain_img_01);
        click(complain, R.id.complain_btn);
        // The success page is added as a second fragment, so the form stays at index 0 beneath it.
        waitUntil(() -> fragments(complain).size() == 2);
        assertTrue(fragments(complain).get(1) instanceof ComplainSuccessFragment);
        // the success page covers the form and takes its touches
        View page = fragments(complain).get(1).getView();
        // A background stops the form showing through, and a clickable root takes the taps before
        // they reach the form below.
        assertNotNull(page.getBackground());
        assertTrue(page.isClickable());

        // the complaint lands on that order alone
        JsonNode order = order("105");
        assertEquals(6, order.path("status").asInt());
        // One ticked reason is stored as its text followed by a comma.
        assertEquals("服务态度差,", order.path("reason").asText());
        // The other orders keep their statuses: 3 for 107 and 2 for 104.
        assertEquals(3, order("107").path("status").asInt());
        assertEquals(2, order("104").path("status").asInt());

        // look at the order: the refund list and the complaint's detail
        click(complain, R.id.complain_look_for_order);
        // Once the tap has started something, its screens are read in start order: the order item,
        // the refund list with order_type 4, one more screen that is skipped, and then the main
        // activity.
        waitUntil(() -> shadowOf(complain).peekNextStartedActivity() != null);
        FragmentContainerActivity item = open(complain, PersonalOrderItem.class);
        // The state_id passed on, 6, matches the order's new status on the server.
        assertEquals(6, item.getIntent().getIntExtra("state_id", 0));
        assertEquals("105", ((PersonalCenterOrder) item.getIntent().getSerializableExtra("data")).getId());
        assertEquals(4, started(complain, OrderListFragment.class).getIntExtra("order_type", 0));
        shadowOf(complain).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(complain).getNextStartedActivity().getComponent().getClassName());
        click(complain, R.id.complain_back_main_page);
        assertEquals(MainActivity.class.getName(), shadowOf(complain).getNextStartedActivity().getComponent().getClassName());

        // The refund list is started on its own, with no arguments.
        FragmentContainerActivity refunds = startFragment(OutDateOrderFragment.class, null);
        ListView refundList = (ListView) refunds.findViewById(R.id.outdate_order_listview);
        waitUntil(() -> shownIds(refundList).contains("105"));
        View row = row(refundList, shownIds(refundList).indexOf("105"));
        assertEquals("投诉处理中", ((TextView) row.findViewById(R.id.end_date_label)).getText().toString());
    }

    @Test
    public void theLastReasonIsOtherWithFreeText() {
        FragmentContainerActivity complain = openComplaint("105");
        View other = complain.findViewById(R.id.other_linear);
        // The free-text field stays hidden until the last reason is ticked.
        assertEquals(View.GONE, other.getVisibility());
        reason(complain, 4).setChecked(true);
        assertEquals(View.VISIBLE, other.getVisibility());

        // "other" ticked with no text: nothing to send
        click(complain, R.id.complain_btn);
        // The last toast text is empty and the order stays at status 2, so "other" with blank text
        // does not submit.
        assertEquals("", lastToast());
        assertEquals(2, order("105").path("status").asInt());

        ((EditText) complain.findViewById(R.id.other_edit)).setText("技师迟到");
        click(complain, R.id.complain_btn);
        // The typed text is stored as the reason exactly as typed, with no trailing comma after
        // it.
        waitUntil(() -> order("105").path("status").asInt() == 6);
        assertEquals("技师迟到", order("105").path("reason").asText());
    }

    @Test
    public void withNoReasonsLoadedSubmitSendsNothing() {
        FragmentContainerActivity list = openToReviewList();
        ListView listView = (ListView) list.findViewById(R.id.waiting_order_listview);
        // the login has expired meanwhile, so the reasons don't load
        ((UserInfo) AppValueStore.getValue("app_value_user_info")).setToken("expired");
        row(listView, shownIds(listView).indexOf("105")).findViewById(R.id.red_btn).performClick();
        FragmentContainerActivity complain = open(list, ComplainFragment.class);
        // waitForAnswers lets the failed reasons request come back, so the empty container checked
        // below is final and not still loading.
        waitForAnswers();
        assertEquals(0, reasons(complain).getChildCount());

        click(complain, R.id.complain_btn);
        assertEquals("", lastToast());
        // Still a single fragment, so no success page was added.
        assertEquals(1, fragments(complain).size());
        assertEquals(2, order("105").path("status").asInt());
    }

    @SuppressWarnings("unchecked")
    static java.util.List<android.support.v4.app.Fragment> fragments(FragmentContainerActivity activity) {
        return activity.getSupportFragmentManager().getFragments();
    }
}
