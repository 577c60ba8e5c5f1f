/*
 * Robolectric tests that drive the account screens against a local HabitServer: splash and media
 * guide, account and phone login, agreements, PIN lock, main tabs, logout and token expiry. Each
 * test starts activities with the start helpers and fills and clicks views by id. It advances the
 * main looper with idle or waits on a condition, then checks the next started intent, the latest
 * toast or dialog and the values in HabitSharedPre. Tests share state through HabitSharedPre and
 * the server. signUp runs before screens that need a login, HabitServer.stop and start switch the
 * backend off and on, and serverData restarts it with an edited data file.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.cytaro.silver.acty.AddHabitActivity;
import com.cytaro.silver.acty.GetVipActivity;
import com.cytaro.silver.acty.HabitDetailActivity;
import com.cytaro.silver.acty.LockActivity;
import com.cytaro.silver.acty.LoginActivity;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.MoreSetActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.cytaro.silver.acty.WebActivity;
import com.cytaro.silver.api.ApiHabitList;
import com.cytaro.silver.api.ApiLoginOut;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.model.User;
import com.cytaro.silver.tableWidget.HabitWidget;
import com.cytaro.silver.widget.FastSignUpDialog;
import com.cytaro.silver.widget.SkipVideoDialog;
import com.cytaro.silver.widget.loadingButton.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import habitserver.HabitServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends AppTestBase {

    /**
     * Builds the activity with the given intent and runs setup, which takes it through create,
     * start and resume, and returns the live instance. Intents the activity starts are not
     * launched; tests read them and start the next screen by hand.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that time.
     * For example, idle(59000) takes the code countdown from 59s to 0s without real waiting.
     */
    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click handler synchronously, so local validation toasts can be checked
     * right after.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns the class name of the next started intent, or null when there is none. After the
     * only start, a second call returns null, which mainExtrasOpenTheirScreensUnlessLocked relies
     * on.
     */
    private static String started(Activity a) {
        Intent next = nextStarted(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String pref(String key) {
        return HabitSharedPre.instance().getString(key);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the key pad of the PIN stand-in. */
    private static void pin(LockActivity a, String digits) {
        // Looks up each digit in turn among the pad's TextView children by their text and clicks
        // every match. A digit with no matching key is skipped without error.
        ViewGroup pad = a.findViewById(R.id.pin_lock_view);
        for (char d : digits.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                if (key instanceof TextView && ((TextView) key).getText().toString().equals("" + d)) {
                    key.performClick();
                }
            }
        }
    }

    /**
     * Shadow of the app widget manager for the application context, so tests can place widgets and
     * read the views they render.
     */
    private static ShadowAppWidgetManager widgets() {
        return Shadows.shadowOf(AppWidgetManager.getInstance(Application.sContext));
    }

    /** Places a home-screen widget; it shows the login state of now. */
    private static int widget() {
        // The assertion makes sure the new widget does not already show the logged-out text. Later
        // checks for that text therefore show that logout redrew it.
        int id = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
        assertFalse(texts(widgets().getViewFor(id)).contains("您尚未登录"));
        return id;
    }

    /** Restarts the server on its port with its data file changed as given. */
    private static void serverData(String from, String to) throws Exception {
        // Asserting that from occurs makes an outdated pattern fail the test rather than restart
        // the server with unchanged data.
        String data = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(data.contains(from));
        File changed = File.createTempFile("server-data", ".json");
        changed.deleteOnExit();
        Files.write(changed.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        // The property points at the edited copy only during start; the finally block clears it so
        // later restarts read the default file.
        System.setProperty("habit.serverData", changed.getPath());
        try {
            HabitServer.start(Integer.getInteger("habit.port"));
        } finally {
            System.clearProperty("habit.serverData");
        }
    }

    // ---------------------------------------------------------------- the main flows

    @Test
    public void firstOpenShowsMediaGuideAndSkipLeadsToLogin() throws Exception {
        // The replacement turns on the media guide with a video URL, the red-packet and deposit
        // flags, and a 6-hour ad extension. The splash then copies these into HabitSharedPre.
        serverData("\"mediaOpen\": false, \"mp4Url\": \"\", \"aliRedPacketOpen\": false, \"depositAfterAdd\": false, \"adExtendHour\": 0",
                "\"mediaOpen\": true, \"mp4Url\": \"http://127.0.0.1/guide.mp4\", \"aliRedPacketOpen\": true, \"depositAfterAdd\": true, \"adExtendHour\": 6");
        final SplashActivity splash = start(SplashActivity.class);
        // The guide appears only after the config reply arrives, so the test waits rather than
        // asserting straight away.
        waitFor(() -> splash.findViewById(R.id.media_guide).getVisibility() == View.VISIBLE);
        assertTrue(HabitSharedPre.instance().getBoolean("ali_red_open"));
        assertTrue(HabitSharedPre.instance().getBoolean("depositAfterAdd"));
        assertEquals(6, HabitSharedPre.instance().getInt("adExtendHour"));
        idle(800);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.media_guide_btn).getVisibility());
        click(splash, R.id.media_guide_btn);
        assertEquals("http://127.0.0.1/guide.mp4",
                Shadows.shadowOf((VideoView) splash.findViewById(R.id.video_view)).getVideoURIString());
        click(splash, R.id.skip);
        // Skipping opens a SkipVideoDialog; its go button confirms leaving the video and moves on
        // to login.
        SkipVideoDialog dialog = (SkipVideoDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.go).performClick();
        assertEquals(LoginActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));
    }

    @Test
    public void accountLoginSignsUpAnUnknownAccount() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account, "newbie");
        type(login, R.id.password, "secret1");
        click(login, R.id.login_account);
        // An unknown account makes the login offer a quick sign-up dialog; go accepts it and the
        // new account is logged in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FastSignUpDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("登录成功", toast());
        assertEquals("newbie", pref("userAccount"));
        assertNotNull(pref("token"));
        assertTrue(HabitSharedPre.instance().getInt("userId") > 0);
        // The stored user name has to match the server's own user record, fetched with the new
        // token.
        assertEquals(pref("userName"), ((User) call(new ApiUser(login)).object).getUserName());

        // After logout the account field is filled again from the kept userAccount preference.
        HabitSharedPre.instance().logout();
        LoginActivity again = start(LoginActivity.class);
        assertEquals("newbie", ((EditText) again.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void phoneLoginWithTheSmsCode() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The server prints the SMS text to System.out in this process, so output is captured to
        // read the code. The finally block restores the stream.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            LoginActivity login = start(LoginActivity.class);
            click(login, R.id.phone_login);
            type(login, R.id.phone_input, "13800138000");
            final TextView getCode = login.findViewById(R.id.get_code);
            getCode.performClick();
            // The countdown starts at 59s and keeps the button disabled. It reads 0s after 59 s
            // and turns back into the retry text, enabled, one second later.
            waitFor(() -> "59s".equals(getCode.getText().toString()));
            assertFalse(getCode.isEnabled());
            idle(59000);
            assertEquals("0s", getCode.getText().toString());
            idle(1000);
            assertEquals("重新获取", getCode.getText().toString());
            assertTrue(getCode.isEnabled());

            // Pulls the six-digit code out of the captured server output.
            Matcher code = Pattern.compile("SMS to 13800138000: 您的验证码是 (\\d{6})").matcher(log.toString("UTF-8"));
            assertTrue(code.find());
            type(login, R.id.code, code.group(1));
            click(login, R.id.login_phone);
            waitFor(login::isFinishing);
            assertEquals(MainActivity.class.getName(), started(login));
            assertEquals("13800138000", pref("phone"));
            assertNotNull(pref("token"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void agreementsOpenInWebActivity() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.user_agreement);
        // The agreement link's intent is replayed into a real WebActivity to check its title and
        // the asset page it loads.
        WebActivity web = start(WebActivity.class, nextStarted(login));
        assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/user_agreement.html",
                Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(web, R.id.back);
        assertTrue(web.isFinishing());

        click(login, R.id.privacy_agreement);
        web = start(WebActivity.class, nextStarted(login));
        assertEquals("用户隐私协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/privacy_agreement.html",
                Shadows.shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pinLockIsSetThenChecked() throws Exception {
        signUp("locker");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.navigation_notifications);
        idle(0);
        click(main, R.id.lock);
        Intent setIntent = nextStarted(main);
        // Type 1 in the intent puts LockActivity into setting mode, where the PIN is entered
        // twice.
        assertEquals(1, setIntent.getIntExtra("type", 0));
        LockActivity set = start(LockActivity.class, setIntent);
        pin(set, "2580");
        assertEquals("设置新密码，请输入第二次", ((TextView) set.findViewById(R.id.set_pass_text)).getText().toString());
        pin(set, "2580");
        assertEquals("2580", pref("lock_key"));
        assertEquals("密码锁设置成功", toast());
        assertTrue(set.isFinishing());

        SplashActivity splash = start(SplashActivity.class);
        // With lock_key stored, the splash routes to LockActivity, which is then run in checking
        // mode.
        LockActivity check = start(LockActivity.class, nextStarted(splash));
        pin(check, "1111");
        assertEquals("密码错误，请重试", ((TextView) check.findViewById(R.id.set_pass_text)).getText().toString());
        // A wrong PIN shows the retry text, starts an animation on lock_layout and keeps the
        // screen open.
        assertNotNull(check.findViewById(R.id.lock_layout).getAnimation());
        assertFalse(check.isFinishing());
        pin(check, "2580");
        assertEquals(MainActivity.class.getName(), started(check));
        assertTrue(check.isFinishing());
    }

    @Test
    public void mainTabsSwitchAndKeepTheirFragmentsAndBackTwiceExits() throws Exception {
        signUp("tabber");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        Fragment home = fragments.get(0);
        click(main, R.id.navigation_dashboard);
        idle(0);
        click(main, R.id.navigation_notifications);
        idle(0);
        fragments = main.getSupportFragmentManager().getFragments();
        // Switching tabs hides fragments instead of replacing them, so the home fragment object
        // stays alive while hidden.
        assertTrue(fragments.get(2).isVisible() && home.isHidden());
        click(main, R.id.navigation_home);
        idle(0);
        fragments = main.getSupportFragmentManager().getFragments();
        // Returning home still gives exactly three fragments, one per tab, with home visible again
        // and the same instance as before.
        assertEquals(3, fragments.size());
        assertTrue(fragments.get(0) == home && home.isVisible());
        assertTrue(fragments.get(1).isHidden() && fragments.get(2).isHidden());

        // recreated on another tab (a rotation): one fragment shows, the first, as the navigation says
        click(main, R.id.navigation_notifications);
        idle(0);
        finishCalls(); // the first screen's replies come first: its fragments go with it
        main = controller.recreate().get();
        idle(0);
        // After recreation exactly one fragment is visible and the navigation selects home again,
        // even though the notifications tab was chosen before.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());

        // The first back press only shows the exit hint toast. A second press right after finishes
        // the activity.
        back(main);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(Activity a) {
        // Sends a whole press, down then up, so the key is handled whichever of the two events the
        // activity acts on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void logoutClearsTheLoginAndRestartsAtSplash() throws Exception {
        User user = signUp("leaver");
        int widget = widget();
        MoreSetActivity more = start(MoreSetActivity.class);
        click(more, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(more::isFinishing);
        Intent next = nextStarted(more);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags have to be exactly NEW_TASK and CLEAR_TASK, so the splash starts in a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(pref("token"));
        assertTrue(texts(widgets().getViewFor(widget)).contains("您尚未登录"));
        assertEquals("leaver", pref("userAccount"));
        // the server no longer takes the old token
        HabitSharedPre.instance().setInt("userId", user.getUserId());
        HabitSharedPre.instance().setString("token", user.getToken());
        assertEquals("用户登录Token过期", call(new ApiHabitList(more)).failed);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void failedConfigEndsInTextAndLaterOpensRouteByTokenAndLock() throws Exception {
        // With the server down, the splash's config request fails.
        HabitServer.stop();
        final SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> "网络错误，请检查网络后重试".equals(toast()));
        assertEquals(View.GONE, splash.findViewById(R.id.skip).getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.begin).getVisibility());
        assertNull(started(splash));
        // Another 2000 ms of looper time lets the splash move on to login by itself.
        idle(2000);
        assertEquals(LoginActivity.class.getName(), started(splash));
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));

        // Routing on later opens: with no token it goes to login, with a token to main, and with a
        // token and lock_key to the lock screen.
        assertEquals(LoginActivity.class.getName(), started(start(SplashActivity.class)));
        HabitSharedPre.instance().setString("token", "t");
        assertEquals(MainActivity.class.getName(), started(start(SplashActivity.class)));
        HabitSharedPre.instance().setString("lock_key", "2580");
        assertEquals(LockActivity.class.getName(), started(start(SplashActivity.class)));
    }

    @Test
    public void accountLoginRefusesBadInputAndWrongPassword() throws Exception {
        signUp("taken");
        HabitSharedPre.instance().logout();
        LoginActivity login = start(LoginActivity.class);
        // Each row holds an account, a password and the expected toast. The toast is read right
        // after the click, with no waiting.
        String[][] cases = {{"", "secret1", "账号不能为空"}, {"taken", "", "密码不能为空"},
                {"ab", "secret1", "账号过短"}, {"taken", "abc", "密码过短"}};
        for (String[] c : cases) {
            type(login, R.id.account, c[0]);
            type(login, R.id.password, c[1]);
            click(login, R.id.login_account);
            assertEquals(c[2], toast());
        }
        final CircularProgressButton button = login.findViewById(R.id.login_account);
        type(login, R.id.password, "wrong1");
        button.performClick();
        // Progress 1 puts the CircularProgressButton into its progress state, which takes no
        // clicks while the request runs. Progress 0 after the failure makes it idle again.
        assertEquals(1, button.getProgress());
        waitFor(() -> "密码错误".equals(toast()));
        assertEquals(0, button.getProgress());
        // A wrong password for an existing account shows only the toast, not the sign-up dialog.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.account, "nobody");
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FastSignUpDialog);
        // Cancelling the sign-up dialog resets the button and leaves the user logged out on the
        // login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(0, button.getProgress());
        assertNull(pref("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneLoginRefusesBadPhoneAndCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        final TextView getCode = login.findViewById(R.id.get_code);
        // An empty number and a ten-digit number are both refused with a toast straight after the
        // click.
        String[][] phones = {{"", "请填写手机号"}, {"1380013800", "请填写正确的手机号"}};
        for (String[] c : phones) {
            type(login, R.id.phone_input, c[0]);
            getCode.performClick();
            assertEquals(c[1], toast());
        }
        // This eleven-digit number gets past the first checks but comes back refused after a wait.
        // The button stays enabled and no countdown text ending in "s" appears.
        type(login, R.id.phone_input, "23800138000");
        getCode.performClick();
        waitFor(() -> "请输入正确的手机号".equals(toast()));
        idle(1000);
        assertTrue(getCode.isEnabled());
        assertFalse(getCode.getText().toString().endsWith("s"));

        type(login, R.id.phone_input, "13800138000");
        // An empty code and a three-digit code are refused at once with their own toasts.
        String[][] codes = {{"", "请填写验证码"}, {"123", "请填写正确的验证码"}};
        for (String[] c : codes) {
            type(login, R.id.code, c[0]);
            click(login, R.id.login_phone);
            assertEquals(c[1], toast());
        }
        type(login, R.id.code, "000000");
        ((TextView) login.findViewById(R.id.code)).onEditorAction(0);
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertNull(pref("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void pinSetupRestartsOnMismatch() throws Exception {
        // The lock screen is started directly in setting mode, without any login.
        Intent intent = new Intent().putExtra("type", 1);
        LockActivity set = start(LockActivity.class, intent);
        pin(set, "1111");
        pin(set, "2222");
        // When the second entry differs from the first, setting starts over and no lock_key is
        // stored.
        assertEquals("两次输入的不一致，开始重新设置", ((TextView) set.findViewById(R.id.set_pass_text)).getText().toString());
        assertNull(pref("lock_key"));
        assertFalse(set.isFinishing());
        pin(set, "3333");
        pin(set, "3333");
        assertEquals("3333", pref("lock_key"));
    }

    @Test
    public void mainExtrasOpenTheirScreensUnlessLocked() throws Exception {
        signUp("extras");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        // All three extras are given at once: add, VIP, and a widget detail for habit 7.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("toAdd", true)
                .putExtra("toVip", true).putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_DETAIL).putExtra("habitId", 7));
        MainActivity main = c.setup().get();
        // the latest first
        Intent detail = nextStarted(main);
        assertEquals(HabitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("habitId", 0));
        // The VIP screen gets rechargeFrom 7.
        Intent vip = nextStarted(main);
        assertEquals(GetVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(7, vip.getIntExtra("rechargeFrom", 0));
        // The add screen's intent is the last one read.
        assertEquals(AddHabitActivity.class.getName(), started(main));
        // a widget click reaching the running screen
        c.newIntent(new Intent().putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_DETAIL).putExtra("habitId", 8));
        assertEquals(8, nextStarted(main).getIntExtra("habitId", 0));

        HabitSharedPre.instance().setString("lock_key", "2580");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_DETAIL).putExtra("habitId", 7)).create().get();
        assertEquals(LockActivity.class.getName(), started(main));
        assertNull(started(main));
        // With lock_key set, only LockActivity is started and MainActivity finishes; the widget's
        // detail intent is never started.
        assertTrue(main.isFinishing());
    }

    @Test
    public void localLogoutWhenTheCallFailsAndOnTokenExpiry() throws Exception {
        signUp("offline");
        MoreSetActivity more = start(MoreSetActivity.class);
        HabitServer.stop();
        // With the server down, confirming logout still clears the token and goes back to the
        // splash.
        click(more, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(more::isFinishing);
        assertEquals(SplashActivity.class.getName(), started(more));
        assertNull(pref("token"));

        HabitServer.start(Integer.getInteger("habit.port"));
        signUp("expired");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        // Ends the session on the server while the token stays in HabitSharedPre. The MainActivity
        // opened afterwards meets the expiry message and logs out, clearing token, userId and the
        // widget's login view.
        call(new ApiLoginOut());
        int widget = widget();
        final MainActivity main = start(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("用户登录Token过期", toast());
        assertEquals(SplashActivity.class.getName(), started(main));
        assertNull(pref("token"));
        assertEquals(0, HabitSharedPre.instance().getInt("userId"));
        assertTrue(texts(widgets().getViewFor(widget)).contains("您尚未登录"));
    }
}
