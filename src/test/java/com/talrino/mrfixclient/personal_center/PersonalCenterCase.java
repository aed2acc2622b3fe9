/*
 * Shared steps for the personal-centre tests: opening MainActivity on the personal tab, following
 * the screens it starts, and handing results back the way Android would. Screens are started as
 * intents that Robolectric queues. started peeks at the next queued one and checks its fragment
 * class, and requested also reads where its result must go. open and openControlled then take the
 * intent off the queue and launch it. A finished screen's result goes back through returnResult,
 * or through returnToMain when the receiver is MainActivity, which needs a pause and resume around
 * it.
 */
package com.talrino.mrfixclient.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrino.mrfixclient.AppTestCase;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The personal centre's screens, run from MainActivity's personal tab against the server stand-in. */
abstract class PersonalCenterCase extends AppTestCase {
    /**
     * Kept so returnToMain can pause and resume the same activity the test opened; it is set only
     * by openPersonalTab, so returnToMain needs that to have run first.
     */
    ActivityController<MainActivity> main;

    /** MainActivity with the personal tab picked. */
    MainActivity openPersonalTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_tab_personal);
        return main.get();
    }

    /** A user registered on the server and logged in for the app, with no car yet. */
    UserInfo newUserLoggedIn(String phone) {
        // An errcode of 0 is the answer the test needs before going on; the password is always
        // abcdef, which the login call below repeats.
        assertEquals(0, api("/api/Client/register?phone=" + phone + "&password=abcdef").path("errcode").asInt());
        // Reads the user object under the list key of the login answer and makes it the app's
        // current user, so the app behaves as logged in without the login screen.
        UserInfo user = JsonUtils.readPathValue(api("/api/Client/login?phone=" + phone + "&password=abcdef"), UserInfo.class, "list");
        app().setUserInfo(user);
        return user;
    }

    /** The screen the activity started last, checked to be the given fragment, and left queued. */
    static Intent started(Activity from, Class<?> fragment) {
        // Peeks rather than takes: the intent stays queued, so open, openControlled or a plain
        // getNextStartedActivity can still consume it afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Every screen is a FragmentContainerActivity, so the fragment class name in this extra is
        // the only thing that tells the screens apart.
        assertEquals(fragment.getName(), intent.getStringExtra("EXTRA_FRAGMENT_CLASSNAME"));
        return intent;
    }

    /**
     * Where a screen started for a result will return: the fragment (target) and request code.
     * Robolectric keeps one of these per kind of intent (extras aside), and every screen here is a
     * FragmentContainerActivity, so it is read as soon as the screen is started.
     */
    static final class Request {
        final String target;
        final int requestCode;

        Request(String target, int requestCode) {
            this.target = target;
            this.requestCode = requestCode;
        }
    }

    static Request requested(Activity from, Class<?> fragment) {
        Intent intent = started(from, fragment);
        // Reaches the shadow of the activity thread's Instrumentation through reflection, since
        // that is where the target and request code of a started intent are recorded.
        Object instrumentation = Shadow.extract(ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
        Object request = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                ClassParameter.from(Intent.class, intent));
        // The record's target string and request code are copied out at once, for the reason given
        // on Request.
        return new Request((String) ReflectionHelpers.getField(request, "target"), (Integer) ReflectionHelpers.getField(request, "requestCode"));
    }

    /** Opens the screen the activity started last, checked to be the given fragment. */
    FragmentContainerActivity open(Activity from, Class<?> fragment) {
        // This only checks the intent; openNext is the step that takes it from the queue.
        started(from, fragment);
        return openNext(from);
    }

    /** Opens the screen the activity started last under a controller, to take it through its lifecycle. */
    ActivityController<FragmentContainerActivity> openControlled(Activity from, Class<?> fragment) {
        started(from, fragment);
        // getNextStartedActivity removes the intent from the queue, and setup takes the new
        // activity through create, start and resume before the test touches it.
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity to, Request request, Activity finished) {
        // Delivers the result to the fragment or activity named by target, with the result code
        // and intent that the finished screen set through setResult.
        shadowOf(to).internalCallDispatchActivityResult(request.target, request.requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Returns a result to MainActivity as Android does: while it is paused, then resumes it. */
    void returnToMain(Request request, Activity finished) {
        // Android delivers a result before the receiver resumes, so MainActivity is paused first;
        // its onResume then runs with the result already handled, as on a device.
        main.pause();
        returnResult(main.get(), request, finished);
        main.resume();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits until the screen has finished, as it does once the server has answered. */
    static void clickUntilFinished(final Activity activity, int id) {
        click(activity, id);
        // The lambda reads isFinishing each time the condition is checked, so it sees a finish
        // that the server's answer triggers later.
        waitUntil(() -> activity.isFinishing());
    }

    /** Clicks and waits for the toast that the server's answer brings. */
    static String clickForToast(Activity activity, int id) {
        // Counted before the click, so a toast shown by an earlier step cannot satisfy the wait,
        // even one with the same text.
        int before = ShadowToast.shownToastCount();
        click(activity, id);
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        return lastToast();
    }

    static ListAdapter rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A list with a header or footer, such as a loading footer, wraps its adapter; unwrapping
        // makes counts and positions refer to data rows only.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps a row as the user does. */
    static void tapRow(ListView listView, int position) {
        // The row view handed to the click comes from the unwrapped adapter, and the position also
        // serves as the row id.
        listView.performItemClick(rows(listView).getView(position, null, listView), position, position);
        idle();
    }
}
