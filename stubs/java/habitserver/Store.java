// Stand-in for the app's habit API server: its in-memory state, loaded fresh from stubs/server-data.json.
package habitserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Store {
    // Habit states, the values of the app's Habit.HABIT_STATE_* constants.
    static final int ING = 0, DONE = 1, FAIL = 2, ABANDON = 3;

    // Exp note types, as adapter/ExpNotesAdapter labels them.
    static final int NOTE_SIGN = 0, NOTE_LOSS = 1, NOTE_CANCEL = 2, NOTE_MAKE_UP = 3, NOTE_OTHER = 4,
            NOTE_ABANDON = 5, NOTE_STEAL = 6, NOTE_LOTTERY = 8;

    static class User {
        int userId, exp, usedExp;
        String account = "", passwordHash = "", phone = "", weChatId = "", deviceId = "", deviceType = "", name = "", head = "";
        long createTime, vipDeadTime, lastSync;

        boolean isVip() {
            return vipDeadTime > System.currentTimeMillis();
        }
    }

    static class Sign {
        long time;
        int exp;
    }

    static class Habit {
        int habitId, userId, aim, scope, state = ING;
        String name = "", icon = "";
        long startTime, endTime, limitStart, limitEnd, lastSetLimit;
        boolean removed;               // a failed habit the user deleted from the main list
        LocalDate lossThrough;         // last day whose missed sign has been charged
        TreeMap<LocalDate, Sign> signs = new TreeMap<>();

        LocalDate startDay() {
            return day(startTime);
        }

        LocalDate lastDay() {
            return startDay().plusDays(scope - 1);
        }

        boolean inScope(LocalDate d) {
            return !d.isBefore(startDay()) && !d.isAfter(lastDay());
        }
    }

    static class Note {
        int id, userId, type, notes, habitId, stealUserId;
        String stealUserName = "", stealUserHead = "";
        long time, stealTime;
    }

    static class Diary {
        int diaryId, habitId, userId;
        long time;
        String content = "", image = "";
        boolean delete;
    }

    static class Pic {
        byte[] bytes;
        String type;
    }

    JSONObject data, rules;
    String baseUrl;
    int seq = 100;
    final List<User> users = new ArrayList<>();
    final List<Habit> habits = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Diary> diaries = new ArrayList<>();
    final List<JSONObject> exchanges = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();          // login token -> userId
    final Map<String, Integer> upTokens = new HashMap<>();        // upload token -> userId
    final Map<String, String> smsCodes = new HashMap<>();         // "login:phone" / "bind:userId:phone" -> code
    final Map<String, Long> smsTimes = new HashMap<>();
    final Map<String, LocalDate> steals = new HashMap<>();        // "thief:victim" -> day of the last steal
    final Map<String, List<Integer>> couponUsers = new HashMap<>();
    final Map<String, Pic> pics = new HashMap<>();

    static Store load(String path) throws IOException {
        Store s = new Store();
        s.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        s.rules = s.data.getJSONObject("rules");
        JSONArray seed = s.data.getJSONArray("users");
        for (int i = 0; seed != null && i < seed.size(); i++) {
            JSONObject o = seed.getJSONObject(i);
            User u = s.newUser();
            u.account = o.getString("userAccount");
            u.passwordHash = sha(o.getString("userPassword"));
            u.name = o.getString("userName");
            u.head = o.getString("head") == null ? "" : o.getString("head");
            s.note(u, NOTE_OTHER, o.getIntValue("exp"), 0);
            JSONArray seedHabits = o.getJSONArray("habits");
            for (int j = 0; seedHabits != null && j < seedHabits.size(); j++) {
                s.seedHabit(u, seedHabits.getJSONObject(j));
            }
        }
        return s;
    }

    /** A seeded habit: its start and signed days count back from today, so the data never ages. */
    void seedHabit(User u, JSONObject o) {
        LocalDate today = LocalDate.now();
        Habit h = new Habit();
        h.habitId = ++seq;
        h.userId = u.userId;
        h.name = o.getString("habitName");
        h.icon = o.getString("habitIcon");
        h.aim = o.getIntValue("aimSignDay");
        h.scope = o.getIntValue("scopeSignDay");
        h.state = o.getIntValue("state");
        h.startTime = millis(today.minusDays(o.getIntValue("startDaysAgo")));
        JSONArray signed = o.getJSONArray("signedDaysAgo");
        for (int i = 0; signed != null && i < signed.size(); i++) {
            LocalDate d = today.minusDays(signed.getIntValue(i));
            Sign sign = new Sign();
            sign.time = millis(d) + 12 * 3600000L;
            h.signs.put(d, sign);
        }
        habits.add(h);
    }

    int rule(String name) {
        return rules.getIntValue(name);
    }

    User newUser() {
        User u = new User();
        u.userId = ++seq;
        u.createTime = System.currentTimeMillis();
        u.name = "习惯用户" + u.userId;
        users.add(u);
        return u;
    }

    User user(int userId) {
        for (User u : users) {
            if (u.userId == userId) return u;
        }
        return null;
    }

    Habit habit(User u, int habitId) {
        for (Habit h : habits) {
            if (h.habitId == habitId && h.userId == u.userId) return h;
        }
        throw new HabitServer.Fail("目标不存在");
    }

    List<Habit> habits(User u, boolean main) {
        List<Habit> list = new ArrayList<>();
        for (Habit h : habits) {
            boolean inMain = h.state == ING || (h.state == FAIL && !h.removed);
            if (h.userId == u.userId && inMain == main) list.add(h);
        }
        return list;
    }

    int available(User u) {
        return u.exp - u.usedExp;
    }

    Note note(User u, int type, int amount, int habitId) {
        Note n = new Note();
        n.id = notes.size() + 1;
        n.userId = u.userId;
        n.type = type;
        n.notes = amount;
        n.habitId = habitId;
        n.time = System.currentTimeMillis();
        notes.add(n);
        u.exp += amount;
        return n;
    }

    /** A loss never takes more than the exp still unspent. */
    Note lose(User u, int type, int amount, int habitId) {
        int take = Math.min(amount, Math.max(0, available(u)));
        return take > 0 ? note(u, type, -take, habitId) : null;
    }

    /** Charges missed days and fails habits that can no longer reach their aim; runs before each user call. */
    void settle(User u) {
        LocalDate today = LocalDate.now();
        for (Habit h : habits) {
            if (h.userId != u.userId || h.state != ING) continue;
            LocalDate d = h.lossThrough == null ? h.startDay() : h.lossThrough.plusDays(1);
            for (; d.isBefore(today.minusDays(1)) && !d.isAfter(h.lastDay()); d = d.plusDays(1)) {
                Note loss = h.signs.containsKey(d) ? null : lose(u, NOTE_LOSS, rule("dailyLossExp"), h.habitId);
                if (loss != null) loss.time = millis(d.plusDays(1)) - 1;
                h.lossThrough = d;
            }
            if (h.signs.size() + possibleSigns(u, h) < h.aim) {
                h.state = FAIL;
                h.endTime = System.currentTimeMillis();
            }
        }
    }

    /** Unsigned days still open to a sign: today to the scope's end, and yesterday for a VIP's make-up. */
    int possibleSigns(User u, Habit h) {
        LocalDate today = LocalDate.now();
        LocalDate d = today.minusDays(u.isVip() ? 1 : 0);
        int n = 0;
        for (; !d.isAfter(h.lastDay()); d = d.plusDays(1)) {
            if (h.inScope(d) && !h.signs.containsKey(d)) n++;
        }
        return n;
    }

    int level(int exp) {
        JSONArray levels = data.getJSONArray("levels");
        int level = 1;
        for (int i = 0; i < levels.size(); i++) {
            if (exp >= levels.getJSONObject(i).getIntValue("exp")) level = i + 1;
        }
        return level;
    }

    JSONObject userJson(User u, String token) {
        int level = level(u.exp);
        long today = millis(LocalDate.now());
        int todayAdd = 0;
        long todayAddTime = 0;
        for (Note n : notes) {
            if (n.userId == u.userId && n.notes > 0 && n.time >= today) {
                todayAdd += n.notes;
                todayAddTime = n.time;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("userId", u.userId);
        o.put("deviceId", u.deviceId);
        o.put("deviceType", u.deviceType);
        o.put("createTime", u.createTime);
        o.put("weChatId", u.weChatId);
        o.put("userName", u.name);
        o.put("head", u.head);
        o.put("vip", u.isVip());
        o.put("vipDeadTime", u.vipDeadTime);
        o.put("lastSync", u.lastSync);
        o.put("token", token == null ? "" : token);
        o.put("phoneNumber", u.phone);
        o.put("exp", u.exp);
        o.put("todayTotalAdd", todayAdd);
        o.put("todayTotalAddTime", todayAddTime);
        o.put("level", level);
        o.put("levelName", data.getJSONArray("levels").getJSONObject(level - 1).getString("name"));
        o.put("userAccount", u.account);
        return o;
    }

    JSONObject habitJson(Habit h) {
        Sign today = h.signs.get(LocalDate.now());
        JSONArray signList = new JSONArray();
        for (Sign s : h.signs.values()) {
            signList.add(s.time);
        }
        JSONObject o = new JSONObject(true);
        o.put("habitId", h.habitId);
        o.put("habitName", h.name);
        o.put("startTime", h.startTime);
        o.put("endTime", h.endTime);
        o.put("state", h.state);
        o.put("rechargeId", 0);
        o.put("rechargeSucceed", false);
        o.put("refund", false);
        o.put("depositTotal", 0);
        o.put("todaySignAdd", today == null ? 0 : today.exp);
        o.put("limitStartTime", h.limitStart);
        o.put("limitEndTime", h.limitEnd);
        o.put("lastSetLimitTime", h.lastSetLimit);
        o.put("backImage", 0);
        o.put("habitIcon", h.icon);
        o.put("aimSignDay", h.aim);
        o.put("scopeSignDay", h.scope);
        o.put("cardBackType", 0L);
        o.put("cardBackValue", "");
        o.put("signList", signList);
        return o;
    }

    JSONObject noteJson(Note n) {
        JSONObject o = new JSONObject(true);
        o.put("id", n.id);
        o.put("userId", n.userId);
        o.put("type", n.type);
        o.put("time", n.time);
        o.put("notes", n.notes);
        o.put("habitId", n.habitId);
        o.put("stealUserId", n.stealUserId);
        o.put("stealUserName", n.stealUserName);
        o.put("stealUserHead", n.stealUserHead);
        o.put("stealTime", n.stealTime);
        return o;
    }

    JSONObject diaryJson(Diary d) {
        JSONObject o = new JSONObject(true);
        o.put("diaryId", d.diaryId);
        o.put("habitId", d.habitId);
        o.put("time", d.time);
        o.put("userId", d.userId);
        o.put("diaryContent", d.content);
        o.put("diaryImage", d.image);
        o.put("delete", d.delete);
        for (Habit h : habits) {
            if (h.habitId == d.habitId) {
                o.put("habitIcon", h.icon);
                o.put("habitName", h.name);
                o.put("state", h.state);
            }
        }
        return o;
    }

    static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String sha(String s) {
        return hex("SHA-256", s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
