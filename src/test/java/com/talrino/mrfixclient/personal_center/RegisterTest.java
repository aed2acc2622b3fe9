/*
 * Follows registration from the personal tab: the tab starts the login screen, which starts the
 * register screen, each for a result, and the test hands each result back down that chain. A
 * successful registration returns the new phone to the login screen, which logs that user in and
 * finishes; the tab then asks the new user about the car. The second test stays on the register
 * screen and checks its refusals, the help dialog and going back.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.personal_center.register.RegisterFragment;
import com.talrino.mrfixclient.personal_center.register.RegisterProblemFragment;

import org.junit.Test;

public class RegisterTest extends PersonalCenterCase {

    @Test
    public void aNewUserRegistersIsLoggedInAndIsAskedForTheCar() {
        MainActivity activity = openPersonalTab();
        Request loginRequest = requested(activity, LoginFragment.class);
        FragmentContainerActivity login = openNext(activity);
        click(login, R.id.txt_regist);
        Request registerRequest = requested(login, RegisterFragment.class);
        FragmentContainerActivity register = openNext(login);
        type(register, R.id.edit_register_phone, "13712345678");
        type(register, R.id.edit_register_pwd, "secret1");
        type(register, R.id.edit_register_twice_pwd, "secret1");
        clickUntilFinished(register, R.id.btn_register);
        // The new phone goes back to the login screen in the result intent, under
        // registered_phone.
        assertEquals("13712345678", shadowOf(register).getResultIntent().getStringExtra("registered_phone"));

        returnResult(login, registerRequest, register);
        waitUntil(() -> login.isFinishing());
        // This is the same success code a manual login ends with, and the stored user is now the
        // one for the new phone.
        assertEquals(3, shadowOf(login).getResultCode());
        UserInfo user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        assertEquals("13712345678", user.getPhone());

        // With the login result delivered, MainActivity goes on to the car screen, since a freshly
        // registered user has no car.
        returnToMain(loginRequest, login);
        started(activity, ModifyInfoFragment.class);
    }

    @Test
    public void mismatchedPasswordsAndATakenPhoneAreRefusedHelpIsShownAndBackBringsNoData() {
        FragmentContainerActivity register = startFragment(RegisterFragment.class, null);
        type(register, R.id.edit_register_phone, "13712345678");
        type(register, R.id.edit_register_pwd, "secret1");
        type(register, R.id.edit_register_twice_pwd, "secret2");
        assertEquals("两次输入的密码不相同", clickForToast(register, R.id.btn_register));
        // Switches to PHONE, a number already registered on the server, and corrects the repeat at
        // the same time, so only the phone is wrong.
        type(register, R.id.edit_register_phone, PHONE);
        type(register, R.id.edit_register_twice_pwd, "secret1");
        assertEquals("该手机号已注册", clickForToast(register, R.id.btn_register));
        assertFalse(register.isFinishing());

        click(register, R.id.txt_register_problem);
        assertTrue(((RegisterProblemFragment) register.getSupportFragmentManager().findFragmentByTag("register_problem")).getDialog().isShowing());

        click(register, R.id.register_back);
        // Going back leaves no result intent, so the login screen gets no phone to log in with.
        assertNull(shadowOf(register).getResultIntent());
    }
}
