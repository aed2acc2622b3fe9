/*
 * Checks what the personal tab shows for a logged-in user and which screen each entry starts. It
 * also checks that the progress shown while the centre asks for its counters goes away when that
 * request fails right after a login made from the centre. The login cases run the real sequence:
 * the tab starts the login screen for a result, the login finishes, something breaks, and the
 * result is handed back to MainActivity, which resumes and reloads.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.account.SettingFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.personal_center.order.PendingReviewListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PersonalCenterTest extends PersonalCenterCase {

    @Test
    public void theCentreShowsTheUsersCountersAndEachEntryOpensItsScreen() {
        login();
        MainActivity activity = openPersonalTab();
        // Waiting on one counter stands for all of them: the others are asserted straight after
        // and must have been filled by then.
        waitUntil(() -> text(activity, R.id.taobao_count).equals("150"));
        assertEquals("粤B12345", text(activity, R.id.personal_car_num));
        assertEquals(PHONE, text(activity, R.id.personal_phoneNum));
        assertEquals("3", text(activity, R.id.special_num));
        assertEquals("2", text(activity, R.id.shop_count));
        assertEquals("1", text(activity, R.id.ordered_dot));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ordered_dot).getVisibility());
        assertEquals("2", text(activity, R.id.waiting_crices_dot));
        assertEquals("2", text(activity, R.id.finish_order_dot));
        assertEquals("4", text(activity, R.id.outdate_order_dot));

        // The two arrays are matched by index: entry i must start screens[i], so an entry added to
        // one needs its screen at the same place in the other.
        int[] entries = { R.id.special_linear, R.id.collection_shop_linear, R.id.my_taobao_linear, R.id.personal_right,
                R.id.modify_info_relative, R.id.ordered_relative, R.id.waiting_crices_relative, R.id.finish_order_relative,
                R.id.outdate_order_relative, R.id.personal_center_fragment_setting };
        Class<?>[] screens = { CollectionFragment.class, OrderListFragment.class, MyTaobaoFragment.class,
                ModifyInfoFragment.class, ModifyInfoFragment.class, OrderListFragment.class, PendingReviewListFragment.class,
                OrderListFragment.class, OrderListFragment.class, SettingFragment.class };
        for (int i = 0; i < entries.length; i++) {
            click(activity, entries[i]);
            started(activity, screens[i]);
            // Takes the checked intent off the queue; without this, started would keep finding the
            // first entry's intent and fail from the second entry on.
            shadowOf(activity).getNextStartedActivity();
        }
    }

    @Test
    public void aSessionThatExpiresRightAfterTheLoginLeavesNoProgressShowing() {
        // Replacing the stored user's token means the counters request made after the login goes
        // out with an expired session.
        loginThenReturn(() -> ((UserInfo) AppValueStore.getValue("app_value_user_info")).setToken("expired"));
    }

    @Test
    public void aServerThatFailsRightAfterTheLoginLeavesNoProgressShowing() {
        loginThenReturn(server::stop);
    }

    /** Logs in from the centre; meanwhile runs before the centre shows again and asks for the counters. */
    private void loginThenReturn(Runnable meanwhile) {
        MainActivity activity = openPersonalTab();
        // With no user logged in, showing the tab starts the login screen for a result.
        Request request = requested(activity, LoginFragment.class);
        FragmentContainerActivity login = openNext(activity);
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_pwd, PASSWORD);
        clickUntilFinished(login, R.id.btn_login);
        // Runs after the login has finished but before MainActivity gets its result, which makes
        // MainActivity's reload of the counters the request that fails.
        meanwhile.run();
        returnToMain(request, login);
        waitForAnswers();
        // The latest dialog is the progress of that reload, and it must have been dismissed on the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
