/*
 * Gives every Robolectric test in the package a fresh HabitServer, a cleared preferences singleton
 * and a registered Picasso provider before each test, and after each test waits until the HTTP
 * client's thread pool and the main looper are both idle. The static helpers all rest on waitFor,
 * which runs queued main-looper work and then polls a condition, for up to ten seconds. call
 * builds on it to turn an asynchronous HttpRestClient request into a blocking one. signUp and
 * becomeVip build on call to set up server state and the preferences the screens read, while row,
 * texts and nextStarted read results back from views.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.api.AbsApi;
import com.cytaro.silver.api.ApiAccountSignUp;
import com.cytaro.silver.api.ApiExchangeCoupons;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import habitserver.HabitServer;

import static org.junit.Assert.fail;

/**
 * Starts the server replacement afresh before each test, on the loopback port that the build gives
 * the app's server setting (pom.xml), and gives the tests ways to wait for the app's network calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startServer() throws Exception {
        // Integer.getInteger reads the system property habit.port and yields null when it is not
        // set, so the run must supply it.
        HabitServer.start(Integer.getInteger("habit.port"));
        // the preferences singleton would keep the previous test's application
        Field instance = HabitSharedPre.class.getDeclaredField("instance");
        // Field.set with a null target writes the static field. Clearing it leaves the singleton
        // to be created again for this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        // the host does not start the manifest's providers: Picasso.get() takes its context here
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Lets the calls still on their way answer here: a late reply would reach the next test's screens. */
    @After
    public void finishCalls() throws Exception {
        // The client field is static, so it is read with get(null). Its pool is cast to
        // ThreadPoolExecutor because getActiveCount and getQueue are not on the ExecutorService
        // interface, and the cast throws if the pool is of another kind.
        Field client = HttpRestClient.class.getDeclaredField("client");
        client.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        // All three must hold together, because a request may have left the pool while its reply
        // is still posted to the main looper. waitFor idles the looper on each pass, so that reply
        // runs before the check.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && ShadowLooper.shadowMainLooper().isIdle());
    }

    /** Runs the main looper until the condition holds, while the app's calls reach the server. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time. The 10 ms sleep between passes gives the network
        // threads time to work, while the idle at the top of each pass runs whatever they have
        // posted.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The condition is checked only after an idle, so even a condition already true sees
            // one idle pass first. An exception thrown by the condition leaves the wait at once.
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so a timeout ends the test instead of returning to the
        // caller.
        fail("timed out");
    }

    /** The answer of one call through HttpRestClient: the Success object, or the Failed message. */
    public static class Reply implements OnApiListener {
        /**
         * Holds the Success object. It stays null after a failure, just as failed stays null after
         * a success.
         */
        public Object object;
        public String failed;
        /**
         * Set by either callback, and the only thing call waits on.
         */
        boolean done;

        public void Success(String key, Object object) {
            this.object = object;
            done = true;
        }

        public void Failed(String key, String msg) {
            failed = msg;
            done = true;
        }
    }

    /**
     * A refusal is returned, not thrown: the caller sees it only through failed, with object null.
     */
    public static Reply call(AbsApi api) throws Exception {
        final Reply reply = new Reply();
        HttpRestClient.api(api, reply);
        waitFor(() -> reply.done);
        return reply;
    }

    /** Signs up a new account and stores its login as the login screen does. */
    public static User signUp(String account) throws Exception {
        // The cast assumes the reply object is a User, so the account name must be new to this
        // test's server.
        User user = (User) call(new ApiAccountSignUp(Application.sContext, account, "secret1")).object;
        // These keys are the stored login the screens read, so a test calls signUp before building
        // any activity that needs a user.
        HabitSharedPre.instance().setInt("userId", user.getUserId());
        HabitSharedPre.instance().setString("token", user.getToken());
        HabitSharedPre.instance().setString("userName", user.getUserName());
        HabitSharedPre.instance().setString("userAccount", account);
        return user;
    }

    /** Makes the signed-in user VIP through the server's coupon, as MoreSetActivity does. */
    public static void becomeVip() throws Exception {
        // The reply is not checked, so the local isVip flag is set whether or not the server
        // accepted the coupon.
        call(new ApiExchangeCoupons("HABITVIP7"));
        HabitSharedPre.instance().setBoolean("isVip", true);
    }

    /** The row at a position of a list, once the list has it laid out. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        // the rows may arrive after the first scroll, so it is asked again until the row is laid out
        waitFor(() -> {
            // The scroll sits inside the condition so it repeats on each pass, since a scroll
            // asked for before the adapter has data has nothing to reach.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again because waitFor returns no value. It is non-null here
        // because the wait only ends once the lookup succeeds.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Intent nextStarted(Activity activity) {
        // The shadow hands out each started intent once, so a second read of the same start gives
        // the next one, or null when nothing more was started.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the visible TextViews below a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so its children are
        // skipped even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing. The walk is depth-first pre-order, and buttons and
        // EditTexts count as TextViews, so every expected string ends with a newline, as in
        // "a\nb\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
