/*
 * Exercises the main screen's set and circle tabs, the exp notes list, the head-picture picker and
 * the more-settings screens under Robolectric against HabitServer. Each test signs up a fresh
 * user, drives the screens with clicks and dialog input, then checks both what the screen shows
 * and, through direct API calls, what the server stored. The private helpers do the repeated work:
 * picking a tab's fragment view, typing into the latest input dialog, waiting for the toast a
 * click causes, and capturing the server's console output to read values such as SMS codes. Some
 * checks rely on order: toasts are reset before each awaited click, and replies from earlier calls
 * are drained before the next toast is awaited.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.acty.BindPhoneActivity;
import com.cytaro.silver.acty.ExpNotesActivity;
import com.cytaro.silver.acty.GetVipActivity;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.MoreSetActivity;
import com.cytaro.silver.acty.PictureViewActivity;
import com.cytaro.silver.acty.ShopActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.cytaro.silver.acty.WebActivity;
import com.cytaro.silver.api.ApiAddHabit;
import com.cytaro.silver.api.ApiExchangeCoupons;
import com.cytaro.silver.api.ApiGetSoupList;
import com.cytaro.silver.api.ApiHabitSignToday;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.manager.PicUploadManager;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.Soup;
import com.cytaro.silver.model.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The set tab, the circle tab, exp notes, the head picture and the more-settings screen. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Fetches the signed-in user from the server, so checks read the stored value rather than what
     * the screen shows.
     */
    private static User me() throws Exception {
        return (User) call(new ApiUser(Application.sContext)).object;
    }

    /** Main screen on a tab: the tab's own view (the tabs share ids such as recycler). */
    private static View tab(MainActivity main, int item) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // The tab switch commits its fragment change on the main looper, so the looper must run
        // before the fragments are inspected.
        ShadowLooper.idleMainLooper();
        // Tabs reuse ids such as recycler, so lookups are narrowed to the one visible fragment;
        // null is returned if every fragment is hidden.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView();
        }
        return null;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types into the latest input dialog (NDialog) and presses its positive button. */
    private static void input(String text) {
        // The latest AlertDialog must be the input dialog the previous click opened; the first
        // EditText in its views gets the text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that checks the view itself before its children, so the first match in
     * layout order wins; null if nothing in the tree matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String toastAfter(Runnable click) throws Exception {
        // Clears earlier toasts so the wait below can only be satisfied by a toast this click
        // produced.
        ShadowToast.reset();
        click.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and answers the screen that the click started. */
    private static Intent started(Activity activity, int id) {
        // The intent is read from what Robolectric recorded as started, not launched, so the
        // caller can build that screen itself.
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    @Test
    public void setTabShowsTheUserRenamesAndLeadsToEachScreen() throws Exception {
        User user = signUp("settab");
        call(new ApiExchangeCoupons("SUNSHINE100"));
        final MainActivity main = main();
        tab(main, R.id.navigation_notifications);
        final TextView exp = main.findViewById(R.id.exp);
        // Redeeming SUNSHINE100 gives 100 sunshine, which the tab shows once the user data has
        // loaded, along with the matching level text.
        waitFor(() -> exp.getText().toString().equals("阳光：100"));
        assertEquals("Lv.2 萌芽", ((TextView) main.findViewById(R.id.level)).getText().toString());
        assertEquals(user.getUserName(), ((TextView) main.findViewById(R.id.name)).getText().toString());

        main.findViewById(R.id.name).performClick();
        // The input is padded with spaces; both the screen and the server hold the trimmed name.
        assertEquals("修改成功", toastAfter(() -> input(" 新名字 ")));
        assertEquals("新名字", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("新名字", me().getUserName());
        main.findViewById(R.id.name).performClick();
        // Input made only of spaces counts as empty after trimming and is refused.
        assertEquals("昵称不能为空", toastAfter(() -> input("  ")));

        assertEquals(GetVipActivity.class.getName(), started(main, R.id.vip).getComponent().getClassName());
        assertEquals(ShopActivity.class.getName(), started(main, R.id.shop).getComponent().getClassName());
        assertEquals(ExpNotesActivity.class.getName(), started(main, R.id.exp_notes).getComponent().getClassName());
        assertEquals(MoreSetActivity.class.getName(), started(main, R.id.more_set).getComponent().getClassName());
        // The default of 0 makes the check fail if the head click did not put type 1 into the
        // intent.
        assertEquals(1, started(main, R.id.head).getIntExtra("type", 0));
    }

    @Test
    public void pinLockIsSetAndClearedFromTheSetTab() throws Exception {
        signUp("locker");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The lock row's view is kept across pause and resume to show that the same view is
        // updated in place.
        TextView lockText = tab(c.get(), R.id.navigation_notifications).findViewById(R.id.lock);
        assertEquals("密码锁（未开启）", lockText.getText().toString());
        Intent intent = started(c.get(), R.id.lock);
        assertEquals(1, intent.getIntExtra("type", 0));
        // LockActivity sets the PIN (AccountJobsTest); the tab shows it set and clears it
        HabitSharedPre.instance().setString("lock_key", "1234");

        // The tab rereads the lock state when the screen resumes, which this pause and resume
        // triggers.
        c.pause().resume();
        assertEquals("密码锁（已开启）", lockText.getText().toString());
        lockText.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the dialog's confirm click posted, after which the key is removed and the row
        // reads unset again.
        ShadowLooper.idleMainLooper();
        assertNull(HabitSharedPre.instance().getString("lock_key"));
        assertEquals("密码锁（未开启）", lockText.getText().toString());
    }

    @Test
    public void circleTabOpensASoupCountsItsViewAndTakesALink() throws Exception {
        signUp("reader");
        final MainActivity main = main();
        final View circle = tab(main, R.id.navigation_dashboard);
        final RecyclerView list = circle.findViewById(R.id.recycler);
        // The server's list holds three articles, so three rows mean the list has fully loaded.
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(texts(list.getChildAt(0)).contains("阅读 1024"));
        list.getChildAt(0).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("为什么是21天？", Application.tempSoupTitle);
        // Opening an article makes the server count a view, and the list refreshes to show 1025.
        waitFor(() -> texts(list.getChildAt(0)).contains("阅读 1025"));
        // Built without an intent, so the title it shows can only come from the Application fields
        // the row click set.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertTrue(texts(web.findViewById(R.id.title)).contains("为什么是21天？"));

        circle.findViewById(R.id.submit).performClick();
        assertEquals("链接不能为空", toastAfter(() -> input(" ")));
        circle.findViewById(R.id.submit).performClick();
        assertEquals("投稿成功，感谢分享", toastAfter(() -> input("https://example.com/a.html")));
        // The accepted link comes back as the fourth entry, after the three articles already
        // there.
        List<Soup> soups = (List<Soup>) call(new ApiGetSoupList()).object;
        assertEquals("https://example.com/a.html", soups.get(3).getUrl());
        circle.findViewById(R.id.submit).performClick();
        // A link that is not http or https is refused with its own message, distinct from the
        // empty-link one.
        assertEquals("请输入正确的文章链接", toastAfter(() -> input("ftp://example.com/a")));
    }

    @Test
    public void expNotesListTheUsersGainsNewestFirst() throws Exception {
        signUp("earner");
        call(new ApiExchangeCoupons("SUNSHINE100"));
        Habit habit = (Habit) call(new ApiAddHabit(Application.sContext, "早起", "", "3", "5")).object;
        call(new ApiHabitSignToday(Application.sContext, habit.getHabitId(), 0));
        ExpNotesActivity notes = Robolectric.buildActivity(ExpNotesActivity.class).setup().get();
        final RecyclerView list = notes.findViewById(R.id.recycler);
        // Two gains: 100 from the coupon and 5 from today's sign-in on a habit rewarding 5.
        waitFor(() -> list.getChildCount() == 2);
        String shown = texts(list);
        // Each row reads as three lines: source, a line matched by anything, then the amount; the
        // sign-in row comes first because it is newer.
        assertTrue(shown, shown.matches("通过打卡获得\\n.*\\n\\+5\\n其他途径\\n.*\\n\\+100\\n"));
    }

    @Test
    public void headPictureIsPickedAfterThePermissionUploadedAndShown() throws Exception {
        User user = signUp("face");
        File album = Application.sContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        album.mkdirs();
        // A small PNG is written into the app's pictures folder so the picker has a real image to
        // choose and upload.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        FileOutputStream out = new FileOutputStream(new File(album, "me.png"));
        out.write(png.toByteArray());
        out.close();

        Intent intent = new Intent(Application.sContext, PictureViewActivity.class).putExtra("type", 1);
        final PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        // Building the screen asks for permission at once; the test then answers that request
        // itself.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(view).getLastRequestedPermission();
        assertEquals(PicUploadManager.REQUEST_PERMISSION, asked.requestCode);
        ShadowToast.reset();
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予权限，才能选择图片", ShadowToast.getTextOfLatestToast());

        // The permission is granted before the result is delivered, so the screen can read the
        // album and go on to pick and upload.
        Shadows.shadowOf(view.getApplication()).grantPermissions(asked.requestedPermissions);
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = HabitSharedPre.instance().getString("head");
        // The stored head URL is the picture domain plus head_, the user id and a suffix, and the
        // server's record holds the same URL.
        assertTrue(head, head.startsWith(System.getProperty("habit.picDomain") + "head_" + user.getUserId() + "_"));
        assertEquals(head, me().getHead());
        ByteArrayOutputStream served = new ByteArrayOutputStream(); // what the picture host holds
        InputStream in = new URL(head).openStream();
        for (int b = in.read(); b >= 0; b = in.read()) served.write(b);
        // The bytes served at that URL are compared with the PNG written above, so the upload
        // passed the file through unchanged.
        assertArrayEquals(png.toByteArray(), served.toByteArray());
        final ImageView image = view.findViewById(R.id.head);
        waitFor(() -> { // Picasso batches its results for 200 ms of the looper clock
            // Each poll moves the looper clock by 50 ms, so Picasso's batched result is delivered
            // within a few polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // a picture that the host refuses: the failure is told and the loading overlay comes down
        String upload = System.getProperty("habit.uploadUrl");
        // Points uploads at a path the picture host does not serve, so the next upload fails; the
        // finally block restores the property.
        System.setProperty("habit.uploadUrl", System.getProperty("habit.picDomain") + "nowhere");
        try {
            ShadowToast.reset();
            // The permission is already granted, so the new screen goes straight to picking and
            // uploading.
            final PictureViewActivity again = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
            waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, again.findViewById(R.id.loading_back).getVisibility());
        } finally {
            System.setProperty("habit.uploadUrl", upload);
        }
    }

    @Test
    public void moreSettingsStoreTheSwitchesThatTheSignSoundHonours() throws Exception {
        User user = signUp("quiet");
        call(new ApiAddHabit(Application.sContext, "早起", "", "3", "5"));
        call(new ApiAddHabit(Application.sContext, "读书", "", "3", "5"));
        MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
        // The version text ends with the user id in parentheses.
        assertEquals("当前版本：1.0-1 (" + user.getUserId() + ")", ((TextView) more.findViewById(R.id.version)).getText().toString());
        more.findViewById(R.id.close_exp).performClick();
        // Preference switches default to true, so false here means the click stored the switch as
        // off.
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("exp_open"));
        more.findViewById(R.id.close_sound).performClick();
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("sound_open"));

        final int[] played = {0};
        // Every media source prepared goes through this provider, so the counter is the number of
        // sounds the app loaded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0]++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        MainActivity main = main();
        final RecyclerView habits = main.findViewById(R.id.recycler);
        // Sign-ins on two different habits, so each click is a new check rather than undoing the
        // first.
        row(habits, 0).findViewById(R.id.checkbox_view).performClick();
        assertEquals(0, played[0]);
        // Turning sound back on before the second check shows that the app reads the switch at
        // every check.
        more.findViewById(R.id.close_sound_switch).performClick();
        assertTrue(HabitSharedPre.instance().getBooleanDefTrue("sound_open"));
        row(habits, 1).findViewById(R.id.checkbox_view).performClick();
        assertEquals(1, played[0]);
    }

    @Test
    public void moreSettingsShareContactAndShowTheAgreement() throws Exception {
        signUp("talker");
        MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
        more.findViewById(R.id.share).performClick();
        Intent share = nextStarted(more);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share goes through a chooser, whose wrapped intent carries the text with the app's
        // package name at its end.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.cytaro.silver"));

        more.findViewById(R.id.cooper).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog copies the contact address to the clipboard; the looper run lets
        // that posted work finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clip = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@support.example", clip.getPrimaryClip().getItemAt(0).getText().toString());

        more.findViewById(R.id.contact_qq).performClick();
        Intent mail = nextStarted(more);
        assertEquals("mailto:service@support.example", mail.getDataString());
        // The mail subject includes the user name kept in preferences.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(HabitSharedPre.instance().getString("userName")));

        more.findViewById(R.id.agreement_layout).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted(more).getComponent().getClassName());
        // The agreement opens in the web screen, which is handed a bundled asset page through a
        // shared Application field.
        assertEquals("file:///android_asset/user_agreement.html", Application.tempSoupUrl);
    }

    @Test
    public void couponsAndFeedbackReachTheServerAndEmptyInputIsRefused() throws Exception {
        signUp("coupon");
        MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
        View coupons = more.findViewById(R.id.coupons);
        coupons.performClick();
        assertEquals("优惠券编码不能为空", toastAfter(() -> input(" ")));
        coupons.performClick();
        // The code is trimmed before it is sent, and the coupon makes the user VIP on the server.
        assertEquals("优惠券兑换成功", toastAfter(() -> input(" habitvip7 ")));
        assertTrue(me().isVip());

        more.findViewById(R.id.feedback).performClick();
        assertEquals("反馈内容不能为空", toastAfter(() -> input("")));
        final String log = log(() -> {
            more.findViewById(R.id.feedback).performClick();
            input("希望加个夜间模式");
        }, "feedback from");
        // The server prints each feedback on one line, the text after a colon, so the check reads
        // that line.
        assertTrue(log, log.contains(": 希望加个夜间模式"));
        // Without this, the toast from the feedback reply could arrive during the next toastAfter
        // and be read as its answer.
        finishCalls(); // the feedback's reply toasts again, and must not be taken for the next one

        HabitSharedPre.instance().setString("token", "stale");
        coupons.performClick();
        // With a stale token the server refuses the coupon, and the app shows the server's
        // message, opens the splash screen and clears the token.
        assertEquals("用户登录Token过期", toastAfter(() -> input("SUNSHINE100")));
        assertEquals(SplashActivity.class.getName(), nextStarted(more).getComponent().getClassName());
        assertNull(HabitSharedPre.instance().getString("token"));
    }

    /** Runs the action and waits for the server's log line that holds the given text. */
    private static String log(Runnable action, final String wanted) throws Exception {
        final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Server output is caught by swapping System.out for an auto-flushing UTF-8 stream, so
        // each printed line reaches the buffer at once.
        System.setOut(new PrintStream(seen, true, "UTF-8"));
        try {
            action.run();
            waitFor(() -> seen.toString("UTF-8").contains(wanted));
        } finally {
            // Restored in finally so a timed-out wait does not leave System.out pointing at the
            // buffer.
            System.setOut(out);
        }
        String all = seen.toString("UTF-8");
        // Returns from the first occurrence of the wanted text to the end of that line, for
        // example "您的验证码是 123456" from a longer line.
        return all.substring(all.indexOf(wanted)).split("\n")[0];
    }

    @Test
    public void phoneIsBoundWithTheSmsCodeAndShownOnReturn() throws Exception {
        signUp("binder");
        ActivityController<MoreSetActivity> c = Robolectric.buildActivity(MoreSetActivity.class).setup();
        Intent intent = started(c.get(), R.id.bind_phone);
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        EditText phone = bind.findViewById(R.id.phone_input);
        EditText code = bind.findViewById(R.id.code);
        assertEquals("请填写手机号", toastAfter(() -> bind.findViewById(R.id.get_code).performClick()));
        // Seven digits are refused before any code is sent; eleven digits are accepted below.
        phone.setText("1380013");
        assertEquals("请填写正确的手机号", toastAfter(() -> bind.findViewById(R.id.get_code).performClick()));
        phone.setText("13800138000");
        String sms = log(() -> bind.findViewById(R.id.get_code).performClick(), "您的验证码是 ");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请填写验证码", toastAfter(() -> bind.findViewById(R.id.bind).performClick()));
        code.setText("12ab");
        assertEquals("验证码错误或已过期", toastAfter(() -> bind.findViewById(R.id.bind).performClick()));
        // The SMS code is the last six characters of the logged line.
        code.setText(sms.substring(sms.length() - 6));
        assertEquals("绑定成功", toastAfter(() -> bind.findViewById(R.id.bind).performClick()));
        // A successful bind finishes the screen and stores the number on the server.
        assertTrue(bind.isFinishing());
        assertEquals("13800138000", me().getPhoneNumber());

        // The settings screen rereads the user on resume, so the bound number and the changed
        // button text show only after this.
        c.pause().resume();
        assertEquals("更换手机号", ((TextView) c.get().findViewById(R.id.bind_phone)).getText().toString());
        assertEquals("13800138000", ((TextView) c.get().findViewById(R.id.bind_phone_text)).getText().toString());
    }
}
