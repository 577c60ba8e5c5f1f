/*
 * Drives the server calls that no screen makes, each through the base class's call helper, and
 * checks the objects their parsers build against the server's state. Each test first signs up or
 * logs in. use copies a login's userId and token into HabitSharedPre, so every call after a use
 * acts for that user. me re-reads the current user through ApiUser to see what the previous calls
 * changed on the server, and habit adds a habit with a fixed icon for the listing test. A refused
 * call is checked through the helper's failed field, which holds the server's message text.
 */
package com.cytaro.silver;

import com.cytaro.silver.api.ApiAbandonHabit;
import com.cytaro.silver.api.ApiAccountLogin;
import com.cytaro.silver.api.ApiAddHabit;
import com.cytaro.silver.api.ApiAddSignDiary;
import com.cytaro.silver.api.ApiAllSignDiaryList;
import com.cytaro.silver.api.ApiEndHabitList;
import com.cytaro.silver.api.ApiGetExpBoard;
import com.cytaro.silver.api.ApiGetNewFeature;
import com.cytaro.silver.api.ApiGetPaysapiUrl;
import com.cytaro.silver.api.ApiGetStealExpList;
import com.cytaro.silver.api.ApiGetVip;
import com.cytaro.silver.api.ApiHabitSignToday;
import com.cytaro.silver.api.ApiStealExp;
import com.cytaro.silver.api.ApiSync;
import com.cytaro.silver.api.ApiTestLogin;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.api.ApiWechatLogin;
import com.cytaro.silver.model.ExpNotes;
import com.cytaro.silver.model.GetPayUrl;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.NewFeature;
import com.cytaro.silver.model.SignDiary;
import com.cytaro.silver.model.User;
import com.cytaro.silver.model.VipSet;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The calls no screen makes: each reaches Success with what its parser builds from the server's state. */
public class ServerCallsTest extends AppTestBase {

    /** Stores a login as the login screens do, so that the next calls go out as this user. */
    private static User use(Object user) {
        // A result that is not a User fails the cast, and a null result fails at getUserId, so a
        // failed login stops the test here.
        User u = (User) user;
        // Both keys are written, as the login screens store them; me below then reports this user.
        HabitSharedPre.instance().setInt("userId", u.getUserId());
        HabitSharedPre.instance().setString("token", u.getToken());
        return u;
    }

    private static User me() throws Exception {
        // Always a fresh server round trip, so exp, sync time and VIP status reflect the calls
        // before it rather than an older login object.
        return (User) call(new ApiUser(Application.sContext)).object;
    }

    private static Habit habit(String name, String aim, String scope) throws Exception {
        // Aim and scope go as strings; with "1" and "1" a single sign finishes the habit, as the
        // DONE state after one sign shows.
        return (Habit) call(new ApiAddHabit(Application.sContext, name, "icon_run", aim, scope)).object;
    }

    @Test
    public void testAndWechatLoginsGiveWorkingLogins() throws Exception {
        // use stores this login, so me must return the same name.
        User tester = use(call(new ApiTestLogin(Application.sContext, "tester")).object);
        assertEquals("tester", tester.getUserName());
        assertEquals("tester", me().getUserName());
        // the same name reaches the same user with a new token
        User again = (User) call(new ApiTestLogin(Application.sContext, "tester")).object;
        // Same user id but a different token: each test login with an existing name issues a new
        // token.
        assertEquals(tester.getUserId(), again.getUserId());
        assertNotEquals(tester.getToken(), again.getToken());

        // Switches the stored login to the WeChat user, so me and later calls act for it.
        User wx = use(call(new ApiWechatLogin(Application.sContext, "code-a")).object);
        assertNotEquals(tester.getUserId(), wx.getUserId());
        // A WeChat account comes back with its WeChat id set, and a new one starts at zero exp
        // with the first level name.
        assertFalse(wx.getWeChatId().isEmpty());
        assertEquals(wx.getUserName(), me().getUserName());
        assertEquals(0, wx.getExp());
        assertEquals("种子", wx.getLevelName());
        // The same code always reaches the same account, while a different code creates another
        // one.
        assertEquals(wx.getUserId(), ((User) call(new ApiWechatLogin(Application.sContext, "code-a")).object).getUserId());
        assertNotEquals(wx.getUserId(), ((User) call(new ApiWechatLogin(Application.sContext, "code-b")).object).getUserId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void endedHabitsAndAllDiariesListWhatTheServerHolds() throws Exception {
        // signUp gives a fresh user, so the lists below hold only the three habits made here.
        signUp("lister");
        Habit done = habit("早起", "1", "1");
        // A habit with aim and scope "1" goes straight to DONE after one sign.
        Habit signed = (Habit) call(new ApiHabitSignToday(Application.sContext, done.getHabitId(), 1)).object;
        assertEquals(Habit.HABIT_STATE_DONE, signed.getState());
        call(new ApiAddSignDiary(done.getHabitId(), "第一天", null));
        Habit dropped = habit("跑步", "5", "10");
        // Abandoning gives the second ended habit; the third stays in progress with one sign and a
        // diary.
        call(new ApiAbandonHabit(Application.sContext, dropped.getHabitId()));
        Habit going = habit("读书", "5", "10");
        call(new ApiHabitSignToday(Application.sContext, going.getHabitId(), 1));
        call(new ApiAddSignDiary(going.getHabitId(), "读了十页", null));

        // Ended habits come back in creation order, finished then abandoned, and the in-progress
        // habit is left out.
        List<Habit> ended = (List<Habit>) call(new ApiEndHabitList()).object;
        assertEquals(2, ended.size());
        assertEquals("早起", ended.get(0).getName());
        assertEquals(Habit.HABIT_STATE_DONE, ended.get(0).getState());
        assertTrue(ended.get(0).isSignToday());
        // A finished habit reports progress 100, checked with zero tolerance.
        assertEquals(100f, ended.get(0).getProgress(), 0f);
        assertEquals("跑步", ended.get(1).getName());
        assertEquals(Habit.HABIT_STATE_ABANDON, ended.get(1).getState());
        // An abandoned habit must carry an end time.
        assertTrue(ended.get(1).getEndTime() > 0);

        // Without a state, all diaries come back newest first, each with its habit's name and
        // state.
        List<SignDiary> all = (List<SignDiary>) call(new ApiAllSignDiaryList()).object;
        assertEquals(2, all.size());
        assertEquals("读了十页", all.get(0).getDiaryContent());
        assertEquals("读书", all.get(0).getHabitName());
        assertEquals(Habit.HABIT_STATE_ING, all.get(0).getState());
        assertEquals("早起", all.get(1).getHabitName());
        // a state sends the filter: only the diaries of finished habits
        List<SignDiary> ofDone = (List<SignDiary>) call(new ApiAllSignDiaryList(Habit.HABIT_STATE_DONE)).object;
        // Only the diary of the finished habit remains, matched by habit id.
        assertEquals(1, ofDone.size());
        assertEquals("第一天", ofDone.get(0).getDiaryContent());
        assertEquals(done.getHabitId(), ofDone.get(0).getHabitId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stealMovesExpBetweenUsersOnTheBoardWithNotesOnBothSides() throws Exception {
        User thief = signUp("thief");
        // A board since time 0 covers all time: two seeded users, then the new thief with no exp
        // and an empty account string.
        List<User> board = (List<User>) call(new ApiGetExpBoard(0)).object;
        assertEquals(3, board.size());
        assertEquals("晴天", board.get(0).getUserName());
        assertEquals(160, board.get(0).getExp());
        assertEquals("早起的鸟", board.get(1).getUserName());
        assertEquals(thief.getUserId(), board.get(2).getUserId());
        assertEquals("", board.get(2).getUserAccount());
        // The victim id and a timestamp from before the steal are kept; the timestamp later asks
        // the board only for gains after it.
        int sunny = board.get(0).getUserId();
        long before = System.currentTimeMillis();

        // The steal note is type 6 and moves 5 exp, so the thief goes from 0 to 5 and me reports
        // 5.
        ExpNotes got = (ExpNotes) call(new ApiStealExp(sunny)).object;
        assertEquals(6, got.getType());
        assertEquals(5, got.getNotes());
        assertEquals(thief.getUserId(), got.getUserId());
        assertEquals(sunny, got.getStealUserId());
        assertEquals("晴天", got.getStealUserName());
        assertEquals(5, me().getExp());
        // once a day per pair: the second try fails and moves nothing
        assertEquals("今天已经偷过TA的阳光了", call(new ApiStealExp(sunny)).failed);

        // The thief's list holds only the successful steal, because the refused second try added
        // no note.
        List<ExpNotes> mine = (List<ExpNotes>) call(new ApiGetStealExpList()).object;
        assertEquals(1, mine.size());
        assertEquals(5, mine.get(0).getNotes());
        assertEquals(sunny, mine.get(0).getStealUserId());

        // since the steal, the thief leads and the victim is last
        board = (List<User>) call(new ApiGetExpBoard(before)).object;
        // Ranked by exp gained since before: the thief at +5 first, the victim at -5 last, and the
        // unchanged seeded user between them.
        assertEquals(thief.getUserId(), board.get(0).getUserId());
        assertEquals(5, board.get(0).getExp());
        assertEquals(sunny, board.get(2).getUserId());
        assertEquals(-5, board.get(2).getExp());

        // Switching to the victim's stored login makes the same list call return the victim's side
        // of the steal.
        use(call(new ApiAccountLogin(Application.sContext, "sunny", "sunny123")).object);
        List<ExpNotes> lost = (List<ExpNotes>) call(new ApiGetStealExpList()).object;
        assertEquals(1, lost.size());
        assertEquals(6, lost.get(0).getType());
        // The victim's note is the negative of the thief's, and 160 - 5 leaves 155 exp.
        assertEquals(-5, lost.get(0).getNotes());
        assertEquals(thief.getUserId(), lost.get(0).getStealUserId());
        assertEquals(thief.getUserName(), lost.get(0).getStealUserName());
        assertEquals(155, me().getExp());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void vipPayAndFeatureCallsGrantNothingUnpaid() throws Exception {
        // A new unpaid user, so none of the calls below may grant VIP.
        signUp("payer");
        // sync stays a VIP feature
        assertEquals("数据云同步为VIP功能，请先开通VIP", call(new ApiSync()).failed);
        // The refused sync must not stamp a sync time.
        assertEquals(0, me().getLastSync());

        // the plan call hands on a VipSet its parser leaves empty, and grants nothing
        VipSet plan = (VipSet) call(new ApiGetVip(12)).object;
        assertEquals(0, plan.getMonNum());
        GetPayUrl pay = (GetPayUrl) call(new ApiGetPaysapiUrl(3, 12)).object;
        // The pay URL is the configured base URL plus "pay", and the parameter string must carry
        // the price and pay type the server works out.
        assertEquals(System.getProperty("habit.baseUrl") + "pay", pay.getUrl());
        // The parameter string is the assertion message, so a mismatch prints what the server
        // sent.
        assertTrue(pay.getParam(), pay.getParam().contains("price=98.00&type=3"));
        // Asking for a pay URL alone leaves the user without VIP.
        assertFalse(me().isVip());

        List<NewFeature> features = (List<NewFeature>) call(new ApiGetNewFeature()).object;
        // Features come from the server's seed: two entries, the first with its like count.
        assertEquals(2, features.size());
        assertEquals("桌面小组件", features.get(0).getFeatureText());
        assertEquals(36, features.get(0).getLikeNum());

        // After becomeVip the same sync call succeeds; its parser yields a Habit with no name, and
        // the server now records a sync time.
        becomeVip();
        Habit synced = (Habit) call(new ApiSync()).object;
        assertNull(synced.getName());
        assertTrue(me().getLastSync() > 0);
    }
}
