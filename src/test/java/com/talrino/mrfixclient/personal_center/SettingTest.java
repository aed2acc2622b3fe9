/*
 * Walks through the settings screen opened from the personal tab: the version text, the message
 * switch, and logging out. Logging out must clear the stored user both in memory and in its file,
 * and the user must stay cleared after MainActivity receives the result and resumes. MainActivity
 * then shows the first tab, and asks for a login only when the personal tab is picked again.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.personal_center.account.SettingFragment;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingTest extends PersonalCenterCase {

    @Test
    public void theSettingsShowTheVersionKeepTheSwitchAndLogOut() {
        login();
        MainActivity activity = openPersonalTab();
        waitForAnswers();
        click(activity, R.id.personal_center_fragment_setting);
        // Read before openControlled, because that call takes the intent off the queue.
        Request request = requested(activity, SettingFragment.class);
        ActivityController<FragmentContainerActivity> controller = openControlled(activity, SettingFragment.class);
        FragmentContainerActivity setting = controller.get();
        assertEquals("1.0", text(setting, R.id.version_show));
        // The switch reads as on by default; this click is why isCheck reads false at the end.
        click(setting, R.id.message_switch);

        click(setting, R.id.txt_exit);
        assertTrue(setting.isFinishing());
        assertEquals(6, shadowOf(setting).getResultCode());
        assertNull(AppValueStore.getValue("app_value_user_info"));
        assertFalse(app().getFileStreamPath("app_value_user_info").exists());
        // Stopping the settings screen before its result goes back follows the order Android uses
        // when a finished screen hands control back.
        controller.pause().stop();
        returnToMain(request, setting);
        waitForAnswers();
        // Checked again after the resume, so MainActivity's reload cannot have brought the user
        // back.
        assertNull(AppValueStore.getValue("app_value_user_info"));
        assertFalse(app().getFileStreamPath("app_value_user_info").exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("isCheck", true));

        // back on the tab before the personal centre, which asks for a login when it shows again
        assertFalse(activity.getMainFragment().getTabFragment(0).isHidden());
        // Nothing is queued: returning to the first tab must not start the login screen by itself.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click(activity, R.id.main_tab_personal);
        started(activity, LoginFragment.class);
    }
}
