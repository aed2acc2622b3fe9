/*
 * Covers login from the personal tab. Opening the tab with no user starts LoginFragment. A correct
 * login finishes with result code 3 and stores the user under app_value_user_info. Once that
 * result reaches the main activity, the centre fills taobao_count, the plate and the phone. A
 * wrong password keeps login open with no stored user, and back then finishes with result code 6,
 * taking the main screen to tab 0 with nothing more started.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;

public class LoginTest extends PersonalCenterCase {

    @Test
    public void thePersonalTabAsksForALoginAndShowsTheUserAfterIt() {
        MainActivity activity = openPersonalTab();
        Request request = requested(activity, LoginFragment.class);
        FragmentContainerActivity login = openNext(activity);
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_pwd, PASSWORD);
        clickUntilFinished(login, R.id.btn_login);
        assertEquals(3, shadowOf(login).getResultCode());
        assertEquals("1", ((UserInfo) AppValueStore.getValue("app_value_user_info")).getId());

        returnToMain(request, login);
        // The wait is needed because the centre fills in after the result is returned.
        waitUntil(() -> text(activity, R.id.taobao_count).equals("150"));
        assertEquals("粤B12345", text(activity, R.id.personal_car_num));
        assertEquals(PHONE, text(activity, R.id.personal_phoneNum));
    }

    @Test
    public void aWrongPasswordGivesTheToastAndBackGoesToTheTabBefore() {
        MainActivity activity = openPersonalTab();
        Request request = requested(activity, LoginFragment.class);
        FragmentContainerActivity login = openNext(activity);
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_pwd, "wrong-password");
        assertEquals("", clickForToast(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        assertNull(AppValueStore.getValue("app_value_user_info"));

        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(6, shadowOf(login).getResultCode());
        returnToMain(request, login);
        // Backing out of login must not start another screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(0, activity.getMainFragment().getCurrentIndex());
        assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_install)).isChecked());
        // Tab 0's fragment must be shown again, not only its radio button checked.
        assertFalse(activity.getMainFragment().getTabFragment(0).isHidden());
    }
}
