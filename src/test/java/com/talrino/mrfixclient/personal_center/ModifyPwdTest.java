/*
 * Drives the password-change screen end to end against the server the tests talk to. The first
 * test reaches the screen through the personal tab and the settings screen, then proves the change
 * took by logging in again with the new password. The other two tests open the screen directly and
 * check that bad input and a stopped server each end in a toast, with the screen still open.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.account.ModifyPwdFragment;
import com.talrino.mrfixclient.personal_center.account.SettingFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ModifyPwdTest extends PersonalCenterCase {

    @Test
    public void thePasswordIsChangedFromTheSettingsAndTheNewOneLogsIn() {
        login();
        MainActivity activity = openPersonalTab();
        click(activity, R.id.personal_center_fragment_setting);
        FragmentContainerActivity setting = open(activity, SettingFragment.class);
        click(setting, R.id.txt_modifpwd);
        FragmentContainerActivity modify = open(setting, ModifyPwdFragment.class);
        // Relies on PASSWORD being the current password of the account that login() set up.
        type(modify, R.id.edit_old_pwd, PASSWORD);
        type(modify, R.id.edit_new_pwd, "654321a");
        type(modify, R.id.edit_new_twice_pwd, "654321a");
        // The screen finishing is the only sign of success waited for; the fresh login below is
        // what checks that the server really took the new password.
        clickUntilFinished(modify, R.id.modif_commit);

        FragmentContainerActivity login = startFragment(LoginFragment.class, null);
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_pwd, "654321a");
        clickUntilFinished(login, R.id.btn_login);
        // 3 is the result code the login screen ends with after a successful login, as the
        // register test also asserts.
        assertEquals(3, shadowOf(login).getResultCode());
    }

    @Test
    public void aMismatchedRepeatAndAWrongOldPasswordAreRefused() {
        login();
        FragmentContainerActivity modify = startFragment(ModifyPwdFragment.class, null);
        type(modify, R.id.edit_old_pwd, PASSWORD);
        type(modify, R.id.edit_new_pwd, "654321a");
        type(modify, R.id.edit_new_twice_pwd, "654321b");
        assertEquals("两次输入的密码不相同", clickForToast(modify, R.id.modif_commit));
        // Only the old password and the repeat change here; the new password stays 654321a, so
        // this second refusal can only come from the wrong old password.
        type(modify, R.id.edit_old_pwd, "not-the-password");
        type(modify, R.id.edit_new_twice_pwd, "654321a");
        assertEquals("原密码错误", clickForToast(modify, R.id.modif_commit));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void aChangeTheServerFailsToTakeIsToldAndLeavesTheScreenUsable() {
        login();
        FragmentContainerActivity modify = startFragment(ModifyPwdFragment.class, null);
        type(modify, R.id.edit_old_pwd, PASSWORD);
        type(modify, R.id.edit_new_pwd, "654321a");
        type(modify, R.id.edit_new_twice_pwd, "654321a");
        // Stopped after typing and before the click, so the screen was built while the server
        // still answered and only the submit fails.
        server.stop();
        assertEquals("修改失败，请检查网络", clickForToast(modify, R.id.modif_commit));
        // The progress dialog shown for the submit must have been dismissed on the failure, not
        // merely covered by the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modify.isFinishing());
    }
}
