/*
 * Drives the home-screen habit widget under Robolectric: what HabitWidget shows to logged-out,
 * non-VIP and VIP users, its refresh, open and sign clicks, the configure screen's three outcomes,
 * the theme screen, and the habit cache that WidgetHabitUtil keeps. The widget draws from that
 * cache, which fills when MainActivity loads the habit list. So tests that need rows sign up,
 * become VIP, add a habit, build MainActivity and wait for the cache before reading rows. rows
 * rebuilds the list from WidgetSetService's factory and applies it to the placed view, and
 * lastStarted drains every started activity so a later call sees only newer starts.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytaro.silver.acty.HabitDetailActivity;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.SetWidgetThemeActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.cytaro.silver.api.ApiAddHabit;
import com.cytaro.silver.api.ApiHabitList;
import com.cytaro.silver.api.ApiLoginOut;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.tableWidget.HabitWidget;
import com.cytaro.silver.tableWidget.HabitWidgetConfigure;
import com.cytaro.silver.tableWidget.WidgetHabitUtil;
import com.cytaro.silver.tableWidget.WidgetSetService;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.calendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Widgets are placed through the shadow AppWidgetManager and read back as views; activities
 * started by widget clicks land on the application, where lastStarted reads them.
 */
public class WidgetJobsTest extends AppTestBase {

    @Test
    public void widgetAsksLoggedOutUsersToLogInAndOthersToUpgrade() throws Exception {
        // Placed before any login, so the widget shows only the login tip.
        int id = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
        assertEquals("您尚未登录\n", texts(widgets().getViewFor(id)));
        widgets().getViewFor(id).findViewById(R.id.tip_view).performClick();
        // The tip sends a logged-out user to the splash screen.
        assertEquals(SplashActivity.class.getName(), lastStarted().getComponent().getClassName());

        signUp("tipuser");
        // the app's list load redraws the placed widgets
        Robolectric.buildActivity(MainActivity.class).setup();
        // Logged in but not VIP, the redraw replaces the login tip with the upgrade prompt.
        waitFor(() -> texts(widgets().getViewFor(id)).equals("升级高级会员，解锁全部功能\n"));
        // Drains the starts made so far, so the next lastStarted returns only the tip click's
        // start.
        lastStarted();
        widgets().getViewFor(id).findViewById(R.id.tip_view).performClick();
        Intent upgrade = lastStarted();
        assertEquals(MainActivity.class.getName(), upgrade.getComponent().getClassName());
        // The upgrade tip opens MainActivity with toVip set.
        assertTrue(upgrade.getBooleanExtra("toVip", false));
    }

    @Test
    public void vipWidgetListsTheCachedHabitsOpensAndSignsThem() throws Exception {
        int habitId = vipWithHabit();
        int id = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
        View widget = widgets().getViewFor(id);
        // For a VIP, the header shows today's month and day and no tip.
        assertEquals(Util.getDateStrMd(System.currentTimeMillis()) + "\n", texts(widget));
        ListView list = rows(widget);
        // The row shows the habit name and signed days over the scope of 30 given when the habit
        // was added.
        assertEquals("早起\n0/30\n", texts(list));

        widget.findViewById(R.id.widget_refresh).performClick();
        // Idling lets the refresh's toast, posted to the main looper, appear.
        ShadowLooper.idleMainLooper();
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());

        // a row opens the habit through MainActivity
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        Intent open = lastStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.NEW_INTENT_WIDGET_DETAIL, open.getIntExtra("new_main_todo", 0));
        // Built with that intent, MainActivity goes on to the habit's detail screen and carries
        // the habit id.
        Activity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent detail = nextStarted(main);
        assertEquals(HabitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(habitId, detail.getIntExtra("habitId", -1));

        // its sign button signs today on the server and reloads the list
        list.getChildAt(0).findViewById(R.id.habit_sign).performClick();
        // The sign runs a server call, and the wait ends once the reloaded cache marks the habit
        // signed today.
        waitFor(() -> WidgetHabitUtil.getHabitList().get(0).isSignToday());
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        // The server agrees, and rebuilt rows show 1 of 30.
        Habit onServer = ((ArrayList<Habit>) call(new ApiHabitList(Application.sContext)).object).get(0);
        assertTrue(onServer.isSignToday());
        assertEquals("早起\n1/30\n", texts(rows(widget)));
    }

    @Test
    public void signButtonOfASignedHabitOrAStaleLoginOnlyTellsWhy() throws Exception {
        vipWithHabit();
        int id = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
        // A first sign, as in the previous test, marks the cached habit signed today.
        rows(widgets().getViewFor(id)).getChildAt(0).findViewById(R.id.habit_sign).performClick();
        waitFor(() -> WidgetHabitUtil.getHabitList().get(0).isSignToday());

        // signed today: the button says so and calls nothing
        rows(widgets().getViewFor(id)).getChildAt(0).findViewById(R.id.habit_sign).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已打卡", ShadowToast.getTextOfLatestToast());

        // a login ended elsewhere: the server's answer is shown and the cache stays
        call(new ApiAddHabit(Application.sContext, "读书", "", "7", "10"));
        // A list load refreshes the cache to two habits, the new one unsigned.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> WidgetHabitUtil.getHabitList().size() == 2);
        ListView list = rows(widgets().getViewFor(id));
        // Ending the login on the server makes the widget's next sign call come back with the
        // token error.
        call(new ApiLoginOut());
        list.getChildAt(1).findViewById(R.id.habit_sign).performClick();
        waitFor(() -> "用户登录Token过期".equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign leaves the second cached habit unsigned.
        assertFalse(WidgetHabitUtil.getHabitList().get(1).isSignToday());
    }

    @Test
    public void configureSendsLoggedOutToSplashPlacesForVipAndOffersUpgradeOtherwise() throws Exception {
        // Widget id 7 is passed as a launcher passes it to a configure screen, and a successful
        // result must echo it.
        Intent place = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity screen = Robolectric.buildActivity(HabitWidgetConfigure.class, place).setup().get();
        // With no login the screen sends the user to splash, stays cancelled and finishes.
        assertEquals(SplashActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        signUp("configuser");
        screen = Robolectric.buildActivity(HabitWidgetConfigure.class, place).setup().get();
        View vipBtn = screen.findViewById(R.id.vipBtn);
        // Logged in without VIP, the screen offers an upgrade and the result stays cancelled.
        assertEquals(View.VISIBLE, vipBtn.getVisibility());
        vipBtn.performClick();
        assertTrue(nextStarted(screen).getBooleanExtra("toVip", false));
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());

        becomeVip();
        screen = Robolectric.buildActivity(HabitWidgetConfigure.class, place).setup().get();
        // A VIP is placed at once: the result is OK with the same widget id, and the screen
        // finishes.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(7, Shadows.shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void widgetThemeIsStoredAndRedrawsThePlacedWidget() throws Exception {
        vipWithHabit();
        int id = widgets().createWidget(HabitWidget.class, R.layout.widget_layout);
        // A widget is placed first so the save can be checked to redraw it.
        Activity theme = Robolectric.buildActivity(SetWidgetThemeActivity.class).setup().get();
        ((ViewGroup) theme.findViewById(R.id.top_colors)).getChildAt(2).performClick();
        ((SeekBar) theme.findViewById(R.id.top_alpha)).setProgress(50);
        ((ViewGroup) theme.findViewById(R.id.bottom_colors)).getChildAt(3).performClick();
        ((SeekBar) theme.findViewById(R.id.bottom_alpha)).setProgress(100);
        // One click on each text colour switch gives the dark top text and white list text checked
        // below.
        theme.findViewById(R.id.top_text_color).performClick();
        theme.findViewById(R.id.bottom_text_color).performClick();
        theme.findViewById(R.id.save).performClick();
        assertEquals("小部件主题已更新", ShadowToast.getTextOfLatestToast());
        assertTrue(theme.isFinishing());

        View widget = widgets().getViewFor(id);
        ImageView top = widget.findViewById(R.id.widget_top);
        ImageView bottom = widget.findViewById(R.id.widget_bottom);
        // Colours are compared without alpha because the alpha setting goes into the image alpha;
        // the third top swatch is black.
        assertEquals(rgb(R.color.black), ((ColorDrawable) top.getDrawable()).getColor() & 0xFFFFFF);
        // Progress 50 gives 127 and progress 100 gives 255, matching progress × 255 / 100 in
        // integer arithmetic.
        assertEquals(127, top.getImageAlpha());
        assertEquals(rgb(R.color.dark_tasteless), ((ColorDrawable) bottom.getDrawable()).getColor() & 0xFFFFFF);
        assertEquals(255, bottom.getImageAlpha());
        // Dark top text shows as grey_6 on the title.
        assertEquals(color(R.color.grey_6), ((TextView) widget.findViewById(R.id.widget_title)).getCurrentTextColor());
        TextView name = rows(widget).getChildAt(0).findViewById(R.id.habit_name);
        assertEquals(color(R.color.white), name.getCurrentTextColor());

        // the screen opens on the stored choice
        theme = Robolectric.buildActivity(SetWidgetThemeActivity.class).setup().get();
        // Reopened, the screen starts from the stored alpha and text colour labels.
        assertEquals(50, ((SeekBar) theme.findViewById(R.id.top_alpha)).getProgress());
        assertEquals("顶部文字：深色\n列表文字：白色\n", texts(theme.findViewById(R.id.top_text_color))
                + texts(theme.findViewById(R.id.bottom_text_color)));
    }

    @Test
    public void cachedListKeepsTheDepositFlagAndTheSigns() throws Exception {
        vipWithHabit();
        // The list is fetched and altered locally, then stored as the cache, to check that these
        // fields survive a round through it.
        ArrayList<Habit> list = (ArrayList<Habit>) call(new ApiHabitList(Application.sContext)).object;
        // a paid deposit, as the server would send it
        list.get(0).setRechargeSucceed(true);
        list.get(0).setDepositTotal(20);
        list.get(0).getSignList().add(CalendarDay.today());
        WidgetHabitUtil.updateHabitList(Application.sContext, list);

        Habit cached = WidgetHabitUtil.getHabitList().get(0);
        assertTrue(cached.isRechargeSucceed());
        assertEquals(20, cached.getDepositTotal());
        // The scope of 30 from vipWithHabit survives too, and today's entry in the sign list makes
        // isSignToday true.
        assertEquals(30, cached.getScopeSignDay());
        assertTrue(cached.isSignToday());
    }

    /** A VIP user with one habit, whose list the app has loaded (and so cached for the widget). */
    private int vipWithHabit() throws Exception {
        // Login and VIP come before the habit is added and MainActivity loads, so the cache fills
        // for a VIP user.
        signUp("widgetuser");
        becomeVip();
        // Aim 21 and scope 30; the rows show signed days out of this scope.
        Habit habit = (Habit) call(new ApiAddHabit(Application.sContext, "早起", "", "21", "30")).object;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cache fills asynchronously, so the wait is for exactly this one habit.
        waitFor(() -> WidgetHabitUtil.getHabitList().size() == 1);
        return habit.getHabitId();
    }

    /**
     * The widget's list as a launcher shows it: the rows WidgetSetService's factory makes, put into the
     * widget's ListView (which holds the click template HabitWidget set).
     */
    private ListView rows(View widget) {
        // A new service and factory each time, run through onCreate and onDataSetChanged, so the
        // rows reflect the cache as it is now.
        WidgetSetService service = Robolectric.buildService(WidgetSetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        // Each factory row goes in under its item id to form the collection.
        RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder();
        for (int i = 0; i < factory.getCount(); i++) {
            items.addItem(factory.getItemId(i), factory.getViewAt(i));
        }
        // A fresh RemoteViews for the widget layout carries only the adapter, so reapplying it
        // leaves the rest of the drawn widget as it was.
        RemoteViews adapter = new RemoteViews(Application.sContext.getPackageName(), R.layout.widget_layout);
        adapter.setRemoteAdapter(R.id.widget_list, items.build());
        // collection adapters are set only below a launcher's host view
        AppWidgetHostView host = new AppWidgetHostView(Application.sContext);
        // The view is attached only for the reapply and removed after it, because a view that
        // still has a parent could not be added to a new host on the next call.
        host.addView(widget);
        adapter.reapply(Application.sContext, widget);
        host.removeView(widget);
        ListView list = widget.findViewById(R.id.widget_list);
        // Measuring and laying out at a fixed 480×800 makes the ListView create the child rows
        // that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ShadowAppWidgetManager widgets() {
        // The shadow of the application's widget manager, used to place widgets and get their
        // views.
        return Shadows.shadowOf(AppWidgetManager.getInstance(Application.sContext));
    }

    /** The last activity started so far (widget clicks start them from the application). */
    private static Intent lastStarted() {
        // Idling first lets starts posted by widget clicks happen.
        ShadowLooper.idleMainLooper();
        Intent last = null;
        Intent next;
        // Drains the whole queue and keeps the last entry, so earlier starts are discarded.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static int color(int res) {
        return ContextCompat.getColor(Application.sContext, res);
    }

    /** A colour without its alpha, which the widget's alpha setting changes. */
    private static int rgb(int res) {
        return color(res) & 0xFFFFFF;
    }
}
