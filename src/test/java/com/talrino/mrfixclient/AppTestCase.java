/*
 * Each test starts a local server, points the app's HTTP helper at it, runs the app's requests on
 * a counting pool, and drives screens through Robolectric controllers kept for teardown. Helpers
 * open and close screens, click, pull and scroll views, and run the main looper until answers
 * arrive; holdRequests and actThenLeave delay requests so that answers land after a screen is
 * gone. stopServer resets the process-wide state a test leaves behind.
 */
package com.talrino.mrfixclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment2.InstallMapFragment;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.net.LocationHelper;

import mrfix.server.MrFixServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs a job as a user would: the server stand-in on loopback, the app under Robolectric, clicks,
 * and the main looper run until the answer has come.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected MrFixServer server;
    private RequestPool requests;

    /**
     * Runs the app's requests, counting those whose answers are not yet on the main looper; while a
     * gate is set, each request waits for it before it goes out.
     */
    private static final class RequestPool extends ThreadPoolExecutor {
        /**
         * Raised in execute before the task is handed on and lowered in afterExecute once run
         * returns, so a request that posts its answer to the main looper before returning has
         * posted it by the time this drops; waitForAnswers reads it.
         */
        final AtomicInteger unanswered = new AtomicInteger();
        /**
         * Volatile so execute sees the latest gate whatever thread set it.
         */
        volatile CountDownLatch gate;

        RequestPool() {
            // No core threads and a SynchronousQueue hand every request its own thread at once, so
            // requests waiting at a gate never block others; idle threads end after 60 seconds.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable request) {
            unanswered.incrementAndGet();
            // Read once, so the request stays bound to the gate set when it was sent; the gate is
            // never cleared, and once opened its await returns at once.
            CountDownLatch held = gate;
            super.execute(held == null ? request : () -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                request.run();
            });
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown) {
            // Called even when the request threw, so the count always falls back.
            unanswered.decrementAndGet();
        }
    }

    @Before
    public void startServer() {
        server = MrFixServer.start(0);
        // The port is read back from the running server, so every test targets its own instance.
        HttpHelper.setBaseUrl("http://127.0.0.1:" + server.getPort());
        requests = new RequestPool();
        HttpHelper.getClient().setThreadPool(requests);
        // commit writes synchronously, so MainActivity finds first_run false and skips the guide,
        // which MainActivityTest's first test brings back by removing the key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).commit();
    }

    /**
     * Every screen a test opened, in launch order; close removes entries so they are not torn down
     * twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Ends this run of the app: closes its screens, its static location client and picked services,
     * and the shared HTTP client's connections, so that the next test starts as a fresh process.
     */
    @After
    public void stopServer() {
        // Newest screen first, the reverse of launch order.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        idle();
        LocationHelper.destroy();
        InstallMapFragment.selectedServices = null;
        // Drops pooled keep-alive connections to this server before it stops.
        HttpHelper.getClient().getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        server.stop();
    }

    protected MrFixClientApplication app() {
        return (MrFixClientApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded user in, as the login screen does. */
    protected UserInfo login() {
        // The user is read from the answer's list node and stored in the application.
        UserInfo user = JsonUtils.readPathValue(api("/api/Client/login?phone=" + PHONE + "&password=" + PASSWORD), UserInfo.class, "list");
        app().setUserInfo(user);
        return user;
    }

    /** What the server answers for a path with its query, asked as another client of the seeded user. */
    protected JsonNode api(String pathAndQuery) {
        // Adds the seeded user's id and token unless the path carries a token:
        // "/api/Client/favoriteList?type=goods" becomes
        // "...?type=goods&user_id=1&token=token-user-1", and a path without "?" gets them after a
        // new "?".
        String query = pathAndQuery.contains("token=") ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "user_id=1&token=token-user-1";
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + pathAndQuery + query).openStream()) {
            return JsonUtils.toJsonNode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any network or parse failure fails the test rather than forcing callers to declare
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** Adds count shops to the running server, copies of the seeded shop model, from id firstId on. */
    protected void addShopsLike(int model, int firstId, int count) throws Exception {
        // Reads the running server's shops map by reflection and edits it in place.
        Map<Integer, Object> shops = ReflectionHelpers.getField(server, "shops");
        ObjectMapper mapper = new ObjectMapper();
        for (int id = firstId; id < firstId + count; id++) {
            // A JSON round trip makes a deep copy, so copies share no nested objects with the
            // model; with firstId 100 and count 3 the copies get ids 100, 101 and 102, replacing
            // any shop already under those ids.
            Object shop = mapper.readValue(mapper.writeValueAsString(shops.get(model)), shops.get(model).getClass());
            ReflectionHelpers.setField(shop, "id", id);
            shops.put(id, shop);
        }
    }

    protected MainActivity launchMain() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Starts a screen in FragmentContainerActivity, as the app's own startFragment does. */
    protected FragmentContainerActivity startFragment(Class<? extends Fragment> type, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("EXTRA_FRAGMENT_CLASSNAME", type.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        return launch(intent);
    }

    protected FragmentContainerActivity launch(Intent intent) {
        ActivityController<FragmentContainerActivity> screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** Leaves a screen as Android does when it finishes: pauses, stops and destroys it. */
    protected void close(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                // Returning right after the removal keeps the loop from going on over a changed
                // list.
                screens.remove(controller);
                controller.pause().stop().destroy();
                return;
            }
        }
        fail("no such screen");
    }

    /** Holds the requests that the app sends from now on until the returned gate opens, as a slow network does. */
    protected CountDownLatch holdRequests() {
        // Only requests sent after this call wait; the latch holds them until countDown.
        requests.gate = new CountDownLatch(1);
        return requests.gate;
    }

    /** Does what the user does on a screen, leaves the screen before any answer comes, then lets the answers come. */
    protected void actThenLeave(Activity screen, Runnable action) {
        // Order matters: the gate is set before the action so its request waits, the screen closes
        // before the gate opens so the answer arrives after destroy, and waitForAnswers then runs
        // the handlers.
        CountDownLatch answers = holdRequests();
        action.run();
        close(screen);
        answers.countDown();
        waitForAnswers();
    }

    /** Opens the screen that the activity started last. */
    protected FragmentContainerActivity openNext(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each call yields the next
        // started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(FragmentContainerActivity activity) {
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, as answers come from the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every request that the app has sent is answered and handled. */
    protected void waitForAnswers() {
        // A handled answer may send a new request and raise the count after it reached zero, so
        // the loop repeats until a final idle leaves it at zero.
        do {
            waitUntil(() -> requests.unanswered.get() == 0);
            idle();
        } while (requests.unanswered.get() > 0);
    }

    /** Pulls a refreshable layout down from its top and lets go, as a user's finger does. */
    protected static void pullDown(View layout) {
        // Every list is moved to its first row so the pull starts at the top.
        for (AbsListView list : findAll(layout, AbsListView.class)) {
            list.setSelection(0);
        }
        idle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20 and moves to 600, a 580 px drag in steps 20 ms apart, and
        // lifts at 200 ms.
        int[] ys = {20, 60, 200, 400, 600};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
    protected static void scrollToEnd(ListView listView) {
        int count = listView.getAdapter().getCount();
        // Calls the list's own scroll listener directly, read from its private field, as if the
        // last row came into view: for 10 rows it gets first visible 9, 1 visible and 10 in total,
        // then the idle scroll state.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
        scroll.onScroll(listView, Math.max(0, count - 1), 1, count);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs the work the click posted before the test checks the result.
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        // The first match in the depth-first order findAll uses, or null.
        return all.isEmpty() ? null : all.get(0);
    }

    protected static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself counts, before its children, so the order is pre-order depth-first.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
