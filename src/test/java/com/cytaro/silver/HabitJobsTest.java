/*
 * Exercises the habit list, signing, the habit detail, the add-habit screen and the chart against
 * the test server. Each test either makes its own account with signUp or logs into the seeded
 * account with morning. Server state is set up directly through the API helpers, then activities
 * are built with Robolectric and driven by clicks, long presses and dialog buttons. Results are
 * read both from views and back from the server through serverHabits. The view helpers wait
 * through waitFor because rows, toasts and dialogs appear only after asynchronous calls, while
 * press idles the looper so a dialog's effect is in place before the next step.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytaro.silver.acty.*;
import com.cytaro.silver.api.*;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.User;
import com.cytaro.silver.widget.*;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HabitJobsTest extends AppTestBase {
    /**
     * Icons are given as asset URLs. addHabit always uses get_up.png, and tests that click the
     * third icon of a picker expect read.png.
     */
    static final String ICON = "file:///android_asset/habit_icons/";

    static Habit addHabit(String name, String aim, String scope) throws Exception {
        // Name, aim and scope go in as strings. The aim is the number of days to sign and the
        // scope the number of days allowed, as the detail's progress text shows.
        return (Habit) call(new ApiAddHabit(Application.sContext, name, ICON + "get_up.png", aim, scope)).object;
    }

    static void sign(Habit h) throws Exception {
        // The reply is ignored, so a sign the server refuses goes unnoticed until a later check.
        call(new ApiHabitSignToday(Application.sContext, h.getHabitId(), 0));
    }

    static ArrayList<Habit> serverHabits() throws Exception {
        return (ArrayList<Habit>) call(new ApiHabitList(Application.sContext)).object;
    }

    /** The seeded account whose habits began days ago (stubs/server-data.json). */
    static void morning() throws Exception {
        // Only userId and token are stored, fewer keys than signUp writes.
        User u = (User) call(new ApiAccountLogin(Application.sContext, "morning", "morning123")).object;
        HabitSharedPre.instance().setInt("userId", u.getUserId());
        HabitSharedPre.instance().setString("token", u.getToken());
    }

    static ActivityController<MainActivity> main(boolean agreed) {
        // Written before the activity is built, because MainActivity reads it while starting. With
        // false the tests meet an AgreementDialog; with true they do not.
        HabitSharedPre.instance().setBoolean("show_agreement", agreed);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Row i of the habit list once it shows a habit. */
    static View row(MainActivity main, final int i) throws Exception {
        final RecyclerView rv = main.findViewById(R.id.recycler);
        // The wait is for a holder whose view has title_text, since a habit row has one while the
        // empty list's add row is found by addRow instead.
        waitFor(() -> {
            rv.scrollToPosition(i);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            return holder != null && holder.itemView.findViewById(R.id.title_text) != null;
        });
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The one row of an empty list. */
    static View addRow(MainActivity main) throws Exception {
        final RecyclerView rv = main.findViewById(R.id.recycler);
        // A count of exactly one is how the empty list looks: its only child is the add row.
        waitFor(() -> rv.getChildCount() == 1);
        return rv.getChildAt(0);
    }

    static String text(Object in, int id) {
        // An activity is searched from its window's decor view, and anything else is cast to View.
        // A wrong id or a view that is not a TextView throws.
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitToast(final String text) throws Exception {
        // ShadowToast gives only the latest text, so a later toast that appears before a check can
        // make this wait time out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void chooseMenu(View row, int item) {
        // Index 0 of the long-press menu opens the detail, 1 cancels today's sign and 2 makes up
        // yesterday, as the tests use them.
        row.findViewById(R.id.cell_layout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Signs a row whose yesterday is signed, until the reloaded list shows it signed. */
    static void signRow(final View row) throws Exception {
        // Waits for exp_add_layout, which the tests see turn visible once the sign reply reaches
        // the row.
        row.findViewById(R.id.checkbox_view).performClick();
        waitFor(() -> row.findViewById(R.id.exp_add_layout).getVisibility() == View.VISIBLE);
    }

    /** The positive button; a dialog hands the click on through the main looper. */
    static void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle is enough for the dialog's own handler. Callers wait separately for any network
        // reply that handler starts.
        ShadowLooper.idleMainLooper();
    }

    static void confirm() {
        press(ShadowAlertDialog.getLatestAlertDialog());
    }

    static View find(View v, Predicate<View> match) {
        // Depth-first search that stops descending once v matches, so the first match in pre-order
        // wins. The loop condition tests v again before each child, and a view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; !match.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        // match is tested again here, so the predicate runs more than once for each view and must
        // have no side effects.
        return match.test(v) ? v : null;
    }

    static EditText edit(Dialog dialog) {
        // The first EditText in the dialog's view tree, or null when the dialog has none.
        return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
    }

    /** Whether day d of a month calendar is drawn in white, as signed days are. */
    static boolean whiteDay(View calendar, int d) {
        // Matches the day's number text first. Only then does it cast the text to Spanned and look
        // for a white ForegroundColorSpan in the range 0 to 2, which covers both one-digit days
        // such as "7" and two-digit ones such as "17".
        return find(calendar, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("" + d)
                && Arrays.stream(((Spanned) ((TextView) v).getText()).getSpans(0, 2, ForegroundColorSpan.class))
                .anyMatch(span -> span.getForegroundColor() == Color.WHITE)) != null;
    }

    static Class<?> started(Activity a) throws Exception {
        // Resolves the class named by the next started intent. It throws when nothing was started,
        // since nextStarted then gives null.
        return Class.forName(nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void habitListShowsTheServersHabits() throws Exception {
        signUp("lister");
        sign(addHabit("早起", "3", "5"));
        MainActivity main = main(false).get();
        View row = row(main, 0);
        // Moves the main looper two seconds ahead so delayed work posted by the list runs before
        // the row is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One sign against an aim of 3 gives the texts 1 and /3 after the name.
        assertEquals("早起 1/3", text(row, R.id.title_text) + " " + text(row, R.id.habit_progress_text) + text(row, R.id.habit_progress_all));
        int today = CalendarDay.today().getDay();
        assertTrue(whiteDay(row.findViewById(R.id.habit_calendarView), today));
        // The other day checked is 1, or 2 when today is the first, so it is never today. The
        // habit was added today, so that day is never signed.
        assertFalse(whiteDay(row.findViewById(R.id.habit_calendarView), today == 1 ? 2 : 1));
        final ImageView icon = row.findViewById(R.id.habit_icon);
        // Waits until the icon no longer shows the default add drawable, that is until the asset
        // image has replaced it.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.icon_add_default);
        assertEquals(R.mipmap.habit_bg1, shadowOf(((ImageView) row.findViewById(R.id.habit_bg)).getDrawable()).getCreatedFromResId());
        // a non-VIP is shown how many signs wait for the cloud sync
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_log).getVisibility());
        assertEquals("1", text(main, R.id.sync_log_text));
        // main(false) left the agreement unanswered, so it is still the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
    }

    @Test
    public void listStartDialogs() throws Exception {
        signUp("dialogs");
        // the agreement shows until it is agreed; refusing closes the app
        MainActivity main = main(false).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(main.isFinishing());
        // A second screen, with the flag still false, shows the agreement again. Its go button
        // stores the flag as true.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        assertTrue(HabitSharedPre.instance().getBoolean("show_agreement"));
        // reset clears the latest dialog, so the null check below sees only dialogs opened after
        // this point.
        ShadowDialog.reset();
        addRow(Robolectric.buildActivity(MainActivity.class).setup().get());
        call(new ApiGetUpdate(main));
        assertNull(ShadowDialog.getLatestDialog());

        // no update dialog for the same version (above), one for a newer version on the server
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
        MainActivity older = main(true).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(update.getWindow().getDecorView()).startsWith("发现新版本 v1.0\n"));
        press(update);
        Intent view = nextStarted(older);
        // Action and data are joined so that one assertion checks that the positive button opens
        // the download link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " https://www.habit-api.example/download/habit.apk", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void emptyListAndExpiredLogin() throws Exception {
        signUp("empty");
        MainActivity main = main(true).get();
        View add = addRow(main);
        // The add row carries exactly one visible text.
        assertEquals("添加第一个目标\n", texts(add));
        assertEquals(View.GONE, main.findViewById(R.id.sync_log).getVisibility());
        add.findViewById(R.id.cell_layout).performClick();
        // started takes the next intent, so each click's screen is read before the next click.
        assertEquals(AddHabitActivity.class, started(main));
        main.findViewById(R.id.chart_layout).performClick();
        assertEquals(ChartActivity.class, started(main));

        // a stale token logs out and goes back to the start
        HabitSharedPre.instance().setString("token", "stale");
        main = main(true).get();
        waitToast("用户登录Token过期");
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class, started(main));
        // Logging out removes the stored token.
        assertNull(HabitSharedPre.instance().getString("token"));
    }

    @Test
    public void signTodayAndCancel() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The MediaInfo provider lets ShadowMediaPlayer accept any data source. The create
        // listener collects each player's shadow so the state of the sign sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        signUp("signer");
        addHabit("早起", "3", "5");
        ActivityController<MainActivity> c = main(true);
        final MainActivity main = c.get();
        final View row = row(main, 0);
        final SmoothCheckBox box = row.findViewById(R.id.checkbox);
        row.findViewById(R.id.checkbox_view).performClick();
        // The box is checked at the click itself, before the server answers. The sound and a 200
        // ms vibration follow at once, and the +5 exp badge later.
        assertTrue(box.isChecked());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(200, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
        waitFor(() -> row.findViewById(R.id.exp_add_layout).getVisibility() == View.VISIBLE);
        assertEquals("+5", text(row, R.id.exp_add_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.diary_view).getVisibility());
        assertTrue(serverHabits().get(0).isSignToday());

        // back on the list the user's exp is fetched; pull to refresh shows it
        c.pause().resume();
        // The resume triggers the fetch of the user's exp. The value 5 matches the +5 shown on the
        // row.
        waitFor(() -> HabitSharedPre.instance().getInt("exp") == 5);
        // The refresh listener is read through reflection from SwipeRefreshLayout's mListener
        // field and called directly, which runs the refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.recycler_refresh))).onRefresh();
        waitFor(() -> "5".equals(text(main, R.id.board_today_add)));

        // A second click on a signed row cancels today's sign.
        row.findViewById(R.id.checkbox_view).performClick();
        waitToast("已取消今日的打卡");
        assertFalse(serverHabits().get(0).isSignToday());
        waitFor(() -> row.findViewById(R.id.diary_view).getVisibility() == View.GONE);
        assertFalse(box.isChecked());
    }

    @Test
    public void signMenuRefusalsAndAim() throws Exception {
        signUp("menus");
        Habit h = addHabit("早起", "3", "5");
        MainActivity main = main(true).get();
        View row = row(main, 0);
        // On a habit added today, index 2 is refused because it has no yesterday to make up. Index
        // 1 is refused because today is not signed yet.
        chooseMenu(row, 2);
        assertEquals("新目标不支持补签昨日", ShadowToast.getTextOfLatestToast());
        chooseMenu(row, 1);
        assertEquals("今日未打卡", ShadowToast.getTextOfLatestToast());
        chooseMenu(row, 0);
        assertEquals(HabitDetailActivity.class, started(main));
        assertEquals(h.getHabitId(), Application.tempHabit.getHabitId());

        // a long press by touch opens the menu alone: lifting the finger opens no detail
        View cell = row.findViewById(R.id.cell_layout);
        // Using one down time for both events makes them one gesture. A second of looper time is
        // longer than the long-press timeout.
        long down = SystemClock.uptimeMillis();
        ShadowAlertDialog.reset();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // No intent was started, so lifting the finger after a long press is not taken as a click.
        assertNull(nextStarted(main));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a sign the server refuses outside the habit's time window: its message, the row unsigned again
        long now = System.currentTimeMillis() - CalendarDay.today().getCalendar().getTimeInMillis();
        call(new ApiSetHabitLimitTime(h.getHabitId(), (now + 3600000L) % 86400000L, (now + 7200000L) % 86400000L));
        row.findViewById(R.id.checkbox_view).performClick();
        waitToast("现在不在该目标设定的打卡时段内");
        final SmoothCheckBox box = row.findViewById(R.id.checkbox);
        // The box was checked by the click and unchecks again once the refusal arrives.
        waitFor(() -> !box.isChecked());
        // A refusal for the time window must not be shown as the habit failing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof HabitFailedDialog);
        // Both times are set back to 0 so the signs that follow are accepted.
        call(new ApiSetHabitLimitTime(h.getHabitId(), 0, 0));

        // cancel through the long-press menu
        sign(h);
        // A fresh main screen loads the sign made through the API, so the menu sees today as
        // signed.
        chooseMenu(row(main(true).get(), 0), 1);
        waitToast("已取消今日的打卡");
        assertFalse(serverHabits().get(0).isSignToday());

        // reaching the aim congratulates and the habit leaves the list
        addHabit("读书", "1", "1");
        main = main(true).get();
        row(main, 1).findViewById(R.id.checkbox_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HabitSuccessDialog);
        assertEquals("恭喜你完成了目标「读书」\n累计打卡1天", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
        final RecyclerView rv = main.findViewById(R.id.recycler);
        // The completed habit is removed, leaving one item in the adapter.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void makeUpYesterday() throws Exception {
        morning();
        MainActivity main = main(true).get();
        View row = row(main, 0);
        // a non-VIP is guided to VIP from the menu and the sign dialog
        chooseMenu(row, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        // From the menu the guide starts recharge with rechargeFrom 13, and from the sign dialog
        // with 12.
        assertEquals(13, nextStarted(main).getIntExtra("rechargeFrom", 0));
        row.findViewById(R.id.checkbox_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_yesterday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        assertEquals(12, nextStarted(main).getIntExtra("rechargeFrom", 0));
        // No make-up happened, so the seeded habit's total stays at 3.
        assertEquals(3, serverHabits().get(0).getTotalDay());

        // a VIP makes up yesterday; then the menu says yesterday is signed
        becomeVip();
        // The screen is built again after becomeVip, so it starts with the VIP flag set.
        row(main(true).get(), 0).findViewById(R.id.checkbox_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_yesterday).performClick();
        // Making up yesterday raises the total from 3 to 4 without signing today.
        waitFor(() -> serverHabits().get(0).getTotalDay() == 4);
        assertFalse(serverHabits().get(0).isSignToday());
        chooseMenu(row(main(true).get(), 0), 2);
        assertEquals("昨日已打卡，不需要补签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedHabitAndItsDelete() throws Exception {
        morning();
        MainActivity main = main(true).get();
        // Signing row 2 of the seeded account is refused with the failure toast and the
        // HabitFailedDialog.
        View row = row(main, 2);
        row.findViewById(R.id.checkbox_view).performClick();
        waitToast("根据您设定的打卡计划，已无法完成，目标失败");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HabitFailedDialog);

        row.findViewById(R.id.cell_layout).performClick();
        HabitDetailActivity d = Robolectric.buildActivity(HabitDetailActivity.class, nextStarted(main)).setup().get();
        assertEquals("早睡 已失败", text(d, R.id.title) + " " + text(d, R.id.state_text));
        // The delete button is pressed on a failed habit, while habitDetailFromTheList expects it
        // gone on a running one.
        d.findViewById(R.id.delete).performClick();
        confirm();
        waitFor(d::isFinishing);
        // Two habits remain running, and the deleted habit still heads the ended list.
        assertEquals(2, serverHabits().size());
        assertEquals("早睡", ((List<Habit>) call(new ApiEndHabitList()).object).get(0).getName());
    }

    @Test
    public void commentGuideAtTheFifthDayForVip() throws Exception {
        morning();
        View row = row(main(true).get(), 1);
        // Without VIP the sign shows no comment guide. The sign is then cancelled so the VIP run
        // below can sign the same day again.
        signRow(row);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentGuideDialog);
        chooseMenu(row, 1);
        waitToast("已取消今日的打卡");

        becomeVip();
        row = row(main(true).get(), 1);
        signRow(row);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentGuideDialog);
        // at most once a day
        chooseMenu(row, 1);
        waitToast("已取消今日的打卡");
        signRow(row(main(true).get(), 1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentGuideDialog);
    }

    @Test
    public void addHabitFromTheList() throws Exception {
        signUp("adder");
        ActivityController<MainActivity> c = main(true);
        addRow(c.get()).findViewById(R.id.cell_layout).performClick();
        // The add screen is built from the intent the add row started.
        final AddHabitActivity add = Robolectric.buildActivity(AddHabitActivity.class, nextStarted(c.get())).setup().get();
        RecyclerView recommend = add.findViewById(R.id.recommend_recycler);
        // The recommendations are a fixed list of eight names. Clicking position 1 copies its name
        // into the name field.
        assertEquals("早起\n早睡\n阅读\n跑步\n喝水\n背单词\n冥想\n健身\n", texts(recommend));
        recommend.getChildAt(1).performClick();
        assertEquals("早睡", text(add, R.id.name_edit));
        ((RecyclerView) add.findViewById(R.id.icon_recycler)).getChildAt(2).findViewById(R.id.habit_image).performClick();
        ((EditText) add.findViewById(R.id.aim_edit)).setText("20");
        // Only the icon at position 2 and the aim of 20 were set. The 30 stored below is therefore
        // the scope the screen gives by default.
        add.findViewById(R.id.add).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Habit h = serverHabits().get(0);
        assertEquals("早睡 " + ICON + "read.png 20 30", h.getName() + " " + h.getHabitIcon() + " " + h.getAimSignDay() + " " + h.getScopeSignDay());
        // The list shows the new habit only after pausing and resuming reloads it.
        c.pause().resume();
        assertEquals("早睡", text(row(c.get(), 0), R.id.title_text));
    }

    @Test
    public void addHabitRefusals() throws Exception {
        signUp("refused");
        final AddHabitActivity add = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        EditText name = add.findViewById(R.id.name_edit), aim = add.findViewById(R.id.aim_edit);
        View button = add.findViewById(R.id.add);
        // The checks run in order: a name, then an aim above 0, then an aim not above the scope.
        // 31 is refused against the default scope of 30, and each toast is read at once.
        button.performClick();
        assertEquals("请输入目标名称", ShadowToast.getTextOfLatestToast());
        name.setText("跑步");
        aim.setText("0");
        button.performClick();
        assertEquals("请输入打卡天数", ShadowToast.getTextOfLatestToast());
        aim.setText("31");
        button.performClick();
        assertEquals("目标天数不能多于计划天数", ShadowToast.getTextOfLatestToast());
        // None of the refusals reached the server.
        assertTrue(serverHabits().isEmpty());

        // the deposit guide after adding when the app config asks for it; closing it closes the screen
        HabitSharedPre.instance().setBoolean("depositAfterAdd", true);
        aim.setText("21");
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DepositGuideDialog);
        // The added habit reaches the deposit screen through the static
        // Application.tempDepositHabit.
        assertEquals("跑步", Application.tempDepositHabit.getName());
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        assertEquals(DepositActivity.class, started(add));
        assertTrue(add.isFinishing());

        // the server's refusal of a fourth habit is shown and the button works again
        addHabit("a", "1", "2");
        addHabit("b", "1", "2");
        final AddHabitActivity fourth = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        ((EditText) fourth.findViewById(R.id.name_edit)).setText("c");
        fourth.findViewById(R.id.add).performClick();
        waitToast("最多同时进行3个目标");
        assertTrue(fourth.findViewById(R.id.add).isEnabled());
    }

    @Test
    public void habitDetailFromTheList() throws Exception {
        signUp("detail");
        Habit h = addHabit("早起", "3", "5");
        MainActivity main = main(true).get();
        row(main, 0).findViewById(R.id.cell_layout).performClick();
        final HabitDetailActivity d = Robolectric.buildActivity(HabitDetailActivity.class, nextStarted(main)).setup().get();
        // Zero of three days signed within a plan of five. The delete button stays gone while the
        // habit is running.
        assertEquals("早起 进行中 已打卡 0 / 3 天，计划 5 天内完成",
                text(d, R.id.title) + " " + text(d, R.id.state_text) + " " + text(d, R.id.progress_text));
        assertEquals(View.GONE, d.findViewById(R.id.delete).getVisibility());

        d.findViewById(R.id.rename).performClick();
        // edit finds the rename dialog's EditText, and confirm presses its positive button.
        edit(ShadowAlertDialog.getLatestAlertDialog()).setText("晚睡");
        confirm();
        waitFor(() -> "晚睡".equals(text(d, R.id.title)));
        d.findViewById(R.id.habit_icon).performClick();
        // Idling lets the icon picker lay out its rows before the third icon is clicked.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) d.findViewById(R.id.icon_recycler)).getChildAt(2).findViewById(R.id.habit_image).performClick();
        d.findViewById(R.id.limit).performClick();
        // The limit flow opens two time pickers in turn, start then end. Accepting both as they
        // open gives 06:00 and 23:59.
        press(ShadowDialog.getLatestDialog());
        press(ShadowDialog.getLatestDialog());
        waitFor(() -> "打卡时段：06:00 - 23:59".equals(text(d, R.id.limit_text)));
        Habit s = serverHabits().get(0);
        // Times are stored as milliseconds from midnight: 6 × 3,600,000 = 21,600,000 for 06:00 and
        // (23 × 60 + 59) × 60,000 = 86,340,000 for 23:59.
        assertEquals("晚睡 " + ICON + "read.png " + 6 * 3600000 + " " + (23 * 60 + 59) * 60000,
                s.getName() + " " + s.getHabitIcon() + " " + s.getLimitStartTime() + " " + s.getLimitEndTime());

        d.findViewById(R.id.diary).performClick();
        Intent diary = nextStarted(d);
        // Class name, habit id and habit name are joined into one string, and the name must be the
        // renamed one.
        assertEquals(DiaryActivity.class.getName() + h.getHabitId() + "晚睡", diary.getComponent().getClassName()
                + diary.getIntExtra("habitId", 0) + diary.getStringExtra("habitName"));
        d.findViewById(R.id.deposit).performClick();
        assertEquals(DepositActivity.class, started(d));
        assertEquals(h.getHabitId(), Application.tempDepositHabit.getHabitId());

        // Abandoning puts the habit on the ended list in the abandon state and empties the running
        // list.
        d.findViewById(R.id.abandon).performClick();
        confirm();
        waitFor(d::isFinishing);
        assertEquals(Habit.HABIT_STATE_ABANDON, ((List<Habit>) call(new ApiEndHabitList()).object).get(0).getState());
        assertTrue(serverHabits().isEmpty());
    }

    @Test
    public void habitDetailByIdAndRefusals() throws Exception {
        signUp("byid");
        Habit h = addHabit("早起", "3", "5");
        Intent widget = new Intent(Application.sContext, MainActivity.class)
                .putExtra("new_main_todo", MainActivity.NEW_INTENT_WIDGET_DETAIL).putExtra("habitId", h.getHabitId());
        // The widget-detail extra makes MainActivity start the detail for the given id straight
        // away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, widget).setup().get();
        final HabitDetailActivity d = Robolectric.buildActivity(HabitDetailActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> "早起".equals(text(d, R.id.title)));

        d.findViewById(R.id.rename).performClick();
        // A blank name is refused on the spot, so the toast is read without waiting.
        edit(ShadowAlertDialog.getLatestAlertDialog()).setText(" ");
        confirm();
        assertEquals("目标名称不能为空", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.limit).performClick();
        press(ShadowDialog.getLatestDialog());
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The end is set to 05:00, earlier than the start accepted in the first picker, so the
        // end-after-start check refuses it.
        end.updateTime(5, 0);
        press(end);
        assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: the name is unchanged and the last-set limit time is
        // still 0.
        assertEquals("早起 0", serverHabits().get(0).getName() + " " + serverHabits().get(0).getLastSetLimitTime());

        // Id 999 is not on the server, so the detail shows the not-found toast and finishes.
        final HabitDetailActivity missing = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent(Application.sContext, HabitDetailActivity.class).putExtra("habitId", 999)).setup().get();
        waitToast("未找到该目标");
        assertTrue(missing.isFinishing());
    }

    @Test
    public void chartShowsTotalsAndExp() throws Exception {
        signUp("charts");
        sign(addHabit("读书", "1", "1"));
        sign(addHabit("早起", "3", "5"));
        // Two habits signed today. The one with aim 1 is completed by its sign, which gives 1
        // completed habit and 2 signs in total.
        final ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        final ViewGroup exp = chart.findViewById(R.id.exp_chart);
        // The seven children are the exp chart's seven days, with today last at index 6.
        // sign_total starts empty and is filled once the data arrives.
        waitFor(() -> exp.getChildCount() == 7 && !"".equals(text(chart, R.id.sign_total)));
        assertEquals("1 2", text(chart, R.id.ok_habit_num) + " " + text(chart, R.id.sign_total));
        String today = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
        // Today's bar shows the date as MM-dd and 10 exp, twice the +5 a single sign gave in
        // signTodayAndCancel.
        assertEquals(today + "\n 10\n", texts(exp.getChildAt(6)));

        // a user whose missed days were charged: a day below 0 keeps its number inside its row
        morning();
        final ViewGroup loss = Robolectric.buildActivity(ChartActivity.class).setup().get().findViewById(R.id.exp_chart);
        // A positive width for row 3 means the rows are laid out, which the bounds check below
        // relies on.
        waitFor(() -> loss.getChildCount() == 7 && loss.getChildAt(3).getWidth() > 0);
        ViewGroup row = (ViewGroup) loss.getChildAt(3);
        assertTrue(texts(row).endsWith("\n -2\n"));
        // The number's view, child 3 of the row, must end within the row's width even though its
        // value is negative.
        assertTrue(row.getChildAt(3).getRight() <= row.getWidth());
    }
}
