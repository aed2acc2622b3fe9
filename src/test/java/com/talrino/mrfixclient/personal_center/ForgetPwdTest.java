/*
 * Resets a password through the forgotten-password screen opened from login, then proves the
 * change on the server: logging in with the new password answers errcode 0, and logging in with
 * the old PASSWORD answers 1.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;

import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.forgetpwd.ForgetPwdFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;

public class ForgetPwdTest extends PersonalCenterCase {

    @Test
    public void aForgottenPasswordIsSetAgainFromTheLoginScreen() {
        FragmentContainerActivity login = startFragment(LoginFragment.class, null);
        click(login, R.id.txt_forget_pwd);
        FragmentContainerActivity forget = open(login, ForgetPwdFragment.class);
        type(forget, R.id.edit_forget_phone, PHONE);
        type(forget, R.id.edit_forget_pwd, "newpass1");
        type(forget, R.id.edit_forget_twice_pwd, "newpass1");
        // The reset screen must finish after commit before the server is checked; the two logins
        // then show that the old password no longer works.
        clickUntilFinished(forget, R.id.forget_pwd_commit);

        assertEquals(0, api("/api/Client/login?phone=" + PHONE + "&password=newpass1").path("errcode").asInt());
        assertEquals(1, api("/api/Client/login?phone=" + PHONE + "&password=" + PASSWORD).path("errcode").asInt());
    }
}
