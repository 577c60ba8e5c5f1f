// Stand-in for the app's habit API server: form POST in, {"ret","msg","data"} out, plus the picture host and pay page.
package habitserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import habitserver.Store.Diary;
import habitserver.Store.Habit;
import habitserver.Store.Note;
import habitserver.Store.Sign;
import habitserver.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HabitServer {
    static final String TOKEN_EXPIRED = "用户登录Token过期";
    static final String HABIT_FAILED = "根据您设定的打卡计划，已无法完成，目标失败";
    private static final long DAY = 24L * 3600 * 1000;

    /** A refusal: answered as ret false with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static final SecureRandom random = new SecureRandom();

    public static synchronized String start(int port) {
        stop();
        try {
            store = Store.load(System.getProperty("habit.serverData", "stubs/server-data.json"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "habit-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        store.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        log("listening at " + store.baseUrl);
        return store.baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static void log(String s) {
        System.out.println("[habit-server] " + s);
    }

    // ---------------------------------------------------------------- http

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("pic/")) {
                Store.Pic pic;
                synchronized (store) {
                    pic = store.pics.get(path.substring(4));
                }
                if (pic == null) {
                    send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, pic.type, pic.bytes);
                }
                return;
            }
            if (path.equals("upload")) {
                upload(ex, body);
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            JSONObject reply = new JSONObject(true);
            synchronized (store) {
                if (path.equals("pay")) {
                    reply = payPage(p);
                } else {
                    try {
                        Object data = dispatch(path, p);
                        if (data == UNKNOWN) {
                            send(ex, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                        reply.put("ret", true);
                        reply.put("msg", "成功");
                        reply.put("data", data);
                    } catch (Fail f) {
                        reply.put("ret", false);
                        reply.put("msg", f.getMessage());
                        reply.put("data", null);
                    }
                }
            }
            log(path + " -> " + reply.get("ret") + " " + reply.get("msg"));
            send(ex, 200, "application/json;charset=UTF-8",
                    JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Form fields; a repeated name keeps its first value (the client adds versionCode twice to getUpdate). */
    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!p.containsKey(k)) p.put(k, v);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(str(p, k));
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + k);
        }
    }

    // ---------------------------------------------------------------- dispatcher

    private static final Object UNKNOWN = new Object();

    /** Key url -> handler. Every call past the login and public ones names its user by userId and token (me). */
    private static Object dispatch(String key, Map<String, String> p) {
        switch (key) {
            case "habit/signUpAccount": return signUp(p);
            case "habit/loginAccount": return loginAccount(p);
            case "habit/getSmsCode": return smsCode("login:" + str(p, "phoneNumber"), p);
            case "habit/loginByPhoneNumber": return loginByPhone(p);
            case "habit/loginByWeChat": return loginByWeChat(p);
            case "habit/login": return testLogin(p);
            case "habit/getAppConfig": return store.data.get("appConfig");
            case "habit/getUpdate": return store.data.get("update");
            case "habit/getVipPrice": return obj("vipSetList", store.data.get("vipSetList"));
            case "habit/getVipSale": return store.data.get("vipSale");
            case "habit/user": return store.userJson(me(p), str(p, "token"));
            case "habit/loginOut": me(p); store.tokens.remove(str(p, "token")); return null;
            case "habit/updateUserName": return updateName(me(p), p);
            case "habit/updateUserHead": return updateHead(me(p), p);
            case "habit/sendFeedback": return feedback(me(p), p);
            case "habit/getSmsCodeByBind": return bindCode(me(p), p);
            case "habit/bindPhoneNumber": return bindPhone(me(p), p);
            case "habit/sync": return sync(me(p));
            case "habit/3HabitList": return habitList(store.habits(me(p), true));
            case "habit/EndHabitList": return habitList(store.habits(me(p), false));
            case "habit/add": return addHabit(me(p), p);
            case "habit/sign": return sign(me(p), p, false);
            case "habit/signYesterday": return sign(me(p), p, true);
            case "habit/cancelSign": return cancelSign(me(p), p);
            case "habit/abandon": return abandon(me(p), p);
            case "habit/deleteLostHabit": return deleteLost(me(p), p);
            case "habit/updateHabitName": return updateHabit(me(p), p);
            case "habit/setHabitLimitTime": return limitTime(me(p), p);
            case "habit/getTodaySignDiary": return todayDiary(me(p), p);
            case "habit/addSignDiary": return addDiary(me(p), p);
            case "habit/updateSignDiary": return updateDiary(me(p), p);
            case "habit/deleteSignDiary": diary(me(p), p).delete = true; return null;
            case "habit/signDiaryList": return diaryList(me(p), p, true);
            case "habit/getAllSignDiary": return diaryList(me(p), p, false);
            case "habit/getExpNotes": return noteList(me(p), -1);
            case "habit/getStealExpList": return noteList(me(p), Store.NOTE_STEAL);
            case "habit/getUsedExp": return usedExp(me(p));
            case "habit/getGoodsList": me(p); return obj("list", store.data.get("goods"));
            case "habit/exchangeGoods": return exchangeGoods(me(p), p);
            case "habit/getGoodsExchangeList": return exchangeList(me(p));
            case "habit/expTurntable": return turntable(me(p));
            case "habit/getVip": me(p); return vipSet((int) num(p, "monNum"));
            case "habit/exchangeCoupons": return coupon(me(p), p);
            case "habit/getSoupList": return soupList(me(p));
            case "habit/updateSoupPv": me(p); return soupPv(p);
            case "habit/submitSoup": return submitSoup(me(p), p);
            case "habit/getNewFeature": me(p); return obj("list", store.data.get("newFeatures"));
            case "habit/getBasicChart": return basicChart(me(p));
            case "habit/getExpChart": return expChart(me(p));
            case "habit/getExpBoard": me(p); return expBoard(num(p, "startTime"));
            case "habit/stealExp": return steal(me(p), (int) num(p, "stealId"));
            case "habit/get7nyUpToken": return upToken(me(p));
            case "habit/wxPrePay": return wxPrePay(me(p), p);
            case "habit/alipay": return aliPay(me(p), p);
            case "habit/getPaysapiUrl": return payUrl(me(p), p, "habitId");
            case "habit/getPaysapiDepositUrl": return payUrl(me(p), p, "depositHabitId");
            default: return UNKNOWN;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts

    /** The caller of a user call, by its token; missed days are settled first. */
    private static User me(Map<String, String> p) {
        Integer id = store.tokens.get(str(p, "token"));
        if (id == null || !String.valueOf(id).equals(str(p, "userId"))) throw new Fail(TOKEN_EXPIRED);
        User u = store.user(id);
        store.settle(u);
        return u;
    }

    private static JSONObject login(User u, Map<String, String> p) {
        if (!str(p, "deviceId").isEmpty()) u.deviceId = str(p, "deviceId");
        if (!str(p, "deviceType").isEmpty()) u.deviceType = str(p, "deviceType");
        String token = randomHex(16);
        store.tokens.put(token, u.userId);
        store.settle(u);
        return store.userJson(u, token);
    }

    private static User byAccount(String account) {
        for (User u : store.users) {
            if (u.account.equals(account)) return u;
        }
        return null;
    }

    private static Object signUp(Map<String, String> p) {
        String account = str(p, "userAccount");
        if (account.isEmpty() || str(p, "userPassword").isEmpty()) throw new Fail("请输入账号和密码");
        if (byAccount(account) != null) throw new Fail("该账号已注册");
        User u = store.newUser();
        u.account = account;
        u.passwordHash = Store.sha(str(p, "userPassword"));
        return login(u, p);
    }

    private static Object loginAccount(Map<String, String> p) {
        User u = str(p, "userAccount").isEmpty() ? null : byAccount(str(p, "userAccount"));
        if (u == null) throw new Fail("该账号尚未注册");
        if (!u.passwordHash.equals(Store.sha(str(p, "userPassword")))) throw new Fail("密码错误");
        return login(u, p);
    }

    private static Object bindCode(User u, Map<String, String> p) {
        phoneFree(u, str(p, "phoneNumber"));
        return smsCode("bind:" + u.userId + ":" + str(p, "phoneNumber"), p);
    }

    /** Plays the SMS gateway: the code goes to the log. */
    private static Object smsCode(String slot, Map<String, String> p) {
        String phone = str(p, "phoneNumber");
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(slot, code);
        store.smsTimes.put(slot, System.currentTimeMillis());
        log("SMS to " + phone + ": 您的验证码是 " + code);
        return null;
    }

    private static void checkCode(String slot, Map<String, String> p) {
        Long time = store.smsTimes.get(slot);
        boolean fresh = time != null && System.currentTimeMillis() - time < store.rule("smsCodeMinutes") * 60000L;
        if (!fresh || !str(p, "code").equals(store.smsCodes.get(slot))) throw new Fail("验证码错误或已过期");
        store.smsCodes.remove(slot);
        store.smsTimes.remove(slot);
    }

    private static void phoneFree(User u, String phone) {
        for (User other : store.users) {
            if (other != u && other.phone.equals(phone)) throw new Fail("该手机号已绑定其他账号");
        }
    }

    private static Object loginByPhone(Map<String, String> p) {
        String phone = str(p, "phoneNumber");
        checkCode("login:" + phone, p);
        for (User u : store.users) {
            if (u.phone.equals(phone)) return login(u, p);
        }
        User u = store.newUser();
        u.phone = phone;
        return login(u, p);
    }

    private static Object bindPhone(User u, Map<String, String> p) {
        String phone = str(p, "phoneNumber");
        checkCode("bind:" + u.userId + ":" + phone, p);
        phoneFree(u, phone);
        u.phone = phone;
        return obj("phoneNumber", phone);
    }

    /** The auth code stands for one WeChat account: the same code always reaches the same user. */
    private static Object loginByWeChat(Map<String, String> p) {
        if (str(p, "code").isEmpty()) throw new Fail("微信授权失败");
        // No request goes to WeChat here: any non-empty code is accepted and hashed into a stable
        // id, whereas a real WeChat auth code is good for one exchange with WeChat's server for
        // the user's openid.
        String weChatId = "wx_" + Store.sha(str(p, "code")).substring(0, 16);
        for (User u : store.users) {
            if (u.weChatId.equals(weChatId)) return login(u, p);
        }
        User u = store.newUser();
        u.weChatId = weChatId;
        u.name = "微信用户" + u.userId;
        return login(u, p);
    }

    /** Test login by name: reaches only users made by a test login (no account, phone or WeChat). */
    private static Object testLogin(Map<String, String> p) {
        String name = str(p, "name");
        if (!"test".equals(str(p, "loginType")) || name.isEmpty()) throw new Fail("不支持的登录方式");
        for (User u : store.users) {
            if (u.name.equals(name) && u.account.isEmpty() && u.phone.isEmpty() && u.weChatId.isEmpty()) return login(u, p);
        }
        User u = store.newUser();
        u.name = name;
        return login(u, p);
    }

    private static Object updateName(User u, Map<String, String> p) {
        String name = str(p, "newName");
        if (name.isEmpty() || name.equals("null")) throw new Fail("昵称不能为空");
        if (name.length() > 20) throw new Fail("昵称不能超过20个字");
        u.name = name;
        return store.userJson(u, str(p, "token"));
    }

    private static Object updateHead(User u, Map<String, String> p) {
        String head = str(p, "newHead");
        if (head.isEmpty() || head.equals("null")) throw new Fail("头像地址为空");
        u.head = head;
        return store.userJson(u, str(p, "token"));
    }

    private static Object feedback(User u, Map<String, String> p) {
        String content = str(p, "content");
        if (content.isEmpty()) throw new Fail("反馈内容不能为空");
        store.feedback.add(obj("userId", u.userId, "content", content, "time", System.currentTimeMillis()));
        log("feedback from " + u.userId + ": " + content);
        return null;
    }

    private static Object sync(User u) {
        if (!u.isVip()) throw new Fail("数据云同步为VIP功能，请先开通VIP");
        u.lastSync = System.currentTimeMillis();
        return obj("lastSync", u.lastSync, "habitNum", store.habits(u, true).size() + store.habits(u, false).size());
    }

    // ---------------------------------------------------------------- habits

    private static Object habitList(List<Habit> list) {
        JSONArray a = new JSONArray();
        for (Habit h : list) {
            a.add(store.habitJson(h));
        }
        return obj("list", a);
    }

    private static Object addHabit(User u, Map<String, String> p) {
        String name = str(p, "habitName");
        if (name.isEmpty()) throw new Fail("请输入目标名称");
        int aim = (int) num(p, "aimSignDay");
        int scope = (int) num(p, "scopeSignDay");
        if (aim < 1 || scope < aim || scope > 3650) throw new Fail("打卡计划不合理：目标天数不能多于计划天数");
        int max = store.rule("maxActiveHabits");
        if (store.habits(u, true).size() >= max) throw new Fail("最多同时进行" + max + "个目标");
        Habit h = new Habit();
        h.habitId = ++store.seq;
        h.userId = u.userId;
        h.name = name;
        h.icon = str(p, "iconUrl");
        h.aim = aim;
        h.scope = scope;
        h.startTime = System.currentTimeMillis();
        store.habits.add(h);
        return store.habitJson(h);
    }

    private static void checkOpen(Habit h) {
        if (h.state == Store.FAIL) throw new Fail(HABIT_FAILED);
        if (h.state == Store.DONE) throw new Fail("该目标已完成");
        if (h.state == Store.ABANDON) throw new Fail("该目标已放弃");
    }

    /** Sign today, or make up yesterday (VIP only); today's sign must fall in the habit's time window. */
    private static Object sign(User u, Map<String, String> p, boolean yesterday) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        if (yesterday && !u.isVip()) throw new Fail("补签为VIP功能，请先开通VIP");
        checkOpen(h);
        LocalDate day = LocalDate.now().minusDays(yesterday ? 1 : 0);
        if (!h.inScope(day)) throw new Fail(yesterday ? "昨天不在该目标的打卡计划内" : "今天不在该目标的打卡计划内");
        if (h.signs.containsKey(day)) throw new Fail(yesterday ? "昨天已经打过卡了" : "今天已经打过卡了");
        long now = System.currentTimeMillis();
        if (!yesterday && h.limitStart != h.limitEnd) {
            long t = LocalTime.now().toNanoOfDay() / 1000000;
            boolean in = h.limitStart < h.limitEnd ? t >= h.limitStart && t < h.limitEnd : t >= h.limitStart || t < h.limitEnd;
            if (!in) throw new Fail("现在不在该目标设定的打卡时段内");
        }
        int streak = 1;
        while (h.signs.containsKey(day.minusDays(streak))) {
            streak++;
        }
        Sign s = new Sign();
        s.time = yesterday ? now - DAY : now;
        s.exp = store.rule("signExp") + Math.min(streak - 1, store.rule("streakBonusMax"));
        h.signs.put(day, s);
        store.note(u, yesterday ? Store.NOTE_MAKE_UP : Store.NOTE_SIGN, s.exp, h.habitId);
        if (h.signs.size() >= h.aim) {
            h.state = Store.DONE;
            h.endTime = now;
        }
        return store.habitJson(h);
    }

    private static Object cancelSign(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        if (h.state != Store.ING) throw new Fail("该目标已结束，无法取消打卡");
        Sign s = h.signs.remove(LocalDate.now());
        if (s == null) throw new Fail("今天还没有打卡");
        store.note(u, Store.NOTE_CANCEL, -s.exp, h.habitId);
        return store.habitJson(h);
    }

    private static Object abandon(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        checkOpen(h);
        h.state = Store.ABANDON;
        h.endTime = System.currentTimeMillis();
        store.lose(u, Store.NOTE_ABANDON, store.rule("abandonExp"), h.habitId);
        return store.habitJson(h);
    }

    private static Object deleteLost(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        if (h.state != Store.FAIL || h.removed) throw new Fail("只能删除已失败的目标");
        h.removed = true;
        return null;
    }

    private static Object updateHabit(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        String name = str(p, "habitName");
        if (name.isEmpty() || name.equals("null")) throw new Fail("请输入目标名称");
        h.name = name;
        if (!str(p, "iconUrl").isEmpty() && !str(p, "iconUrl").equals("null")) h.icon = str(p, "iconUrl");
        return store.habitJson(h);
    }

    /** Both ends are milliseconds after midnight; equal ends mean no limit. */
    private static Object limitTime(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        long start = num(p, "limitStartTime");
        long end = num(p, "limitEndTime");
        if (start < 0 || end < 0 || start > DAY || end > DAY) throw new Fail("打卡时段不合理");
        h.limitStart = start;
        h.limitEnd = end;
        h.lastSetLimit = System.currentTimeMillis();
        return store.habitJson(h);
    }

    private static Object basicChart(User u) {
        int done = 0, signs = 0;
        for (Habit h : store.habits) {
            if (h.userId != u.userId) continue;
            if (h.state == Store.DONE) done++;
            signs += h.signs.size();
        }
        return obj("okHabitNum", done, "signTotal", signs);
    }

    /** Exp gained or lost on each of the last seven days. */
    private static Object expChart(User u) {
        JSONArray a = new JSONArray();
        SimpleDateFormat label = new SimpleDateFormat("MM-dd");
        for (int i = 6; i >= 0; i--) {
            LocalDate d = LocalDate.now().minusDays(i);
            int sum = 0;
            for (Note n : store.notes) {
                if (n.userId == u.userId && Store.day(n.time).equals(d)) sum += n.notes;
            }
            a.add(obj("label", label.format(new Date(Store.millis(d))), "value", String.valueOf(sum)));
        }
        return obj("list", a);
    }

    // ---------------------------------------------------------------- diaries

    private static Diary todayDiaryOf(Habit h) {
        for (Diary d : store.diaries) {
            if (d.habitId == h.habitId && !d.delete && Store.day(d.time).equals(LocalDate.now())) return d;
        }
        return null;
    }

    private static Object todayDiary(User u, Map<String, String> p) {
        Diary d = todayDiaryOf(store.habit(u, (int) num(p, "habitId")));
        return d == null ? null : store.diaryJson(d);
    }

    private static String image(User u, String image) {
        if (!image.isEmpty() && !image.equals("null") && !u.isVip()) throw new Fail("日记配图为VIP功能，请先开通VIP");
        return image.equals("null") ? "" : image;
    }

    /** One diary per habit and signed day; adding again today rewrites it. */
    private static Object addDiary(User u, Map<String, String> p) {
        Habit h = store.habit(u, (int) num(p, "habitId"));
        if (!h.signs.containsKey(LocalDate.now())) throw new Fail("今天打卡后才能写日记");
        if (str(p, "diaryContent").isEmpty() && str(p, "diaryImage").isEmpty()) throw new Fail("日记内容不能为空");
        String image = image(u, str(p, "diaryImage"));
        Diary d = todayDiaryOf(h);
        if (d == null) {
            d = new Diary();
            d.diaryId = ++store.seq;
            d.habitId = h.habitId;
            d.userId = u.userId;
            d.time = System.currentTimeMillis();
            store.diaries.add(d);
        }
        d.content = str(p, "diaryContent");
        d.image = image;
        return store.diaryJson(d);
    }

    private static Diary diary(User u, Map<String, String> p) {
        int id = (int) num(p, "diaryId");
        for (Diary d : store.diaries) {
            if (d.diaryId == id && d.userId == u.userId && !d.delete) return d;
        }
        throw new Fail("日记不存在");
    }

    private static Object updateDiary(User u, Map<String, String> p) {
        Diary d = diary(u, p);
        if (p.containsKey("diaryImage")) d.image = image(u, str(p, "diaryImage"));
        if (p.containsKey("diaryContent")) d.content = str(p, "diaryContent");
        return store.diaryJson(d);
    }

    /** One habit's diaries, or all of the user's (optionally only habits in the given state); newest first. */
    private static Object diaryList(User u, Map<String, String> p, boolean oneHabit) {
        Habit only = oneHabit ? store.habit(u, (int) num(p, "habitId")) : null;
        JSONArray a = new JSONArray();
        for (int i = store.diaries.size() - 1; i >= 0; i--) {
            Diary d = store.diaries.get(i);
            if (d.userId != u.userId || d.delete || (only != null && d.habitId != only.habitId)) continue;
            JSONObject o = store.diaryJson(d);
            if (p.containsKey("state") && o.getIntValue("state") != num(p, "state")) continue;
            a.add(o);
        }
        return obj("list", a);
    }

    // ---------------------------------------------------------------- exp, shop, board

    private static Object usedExp(User u) {
        return obj("exp", u.exp, "usedExp", u.usedExp);
    }

    /** The user's exp notes (type < 0: all types), newest first. */
    private static Object noteList(User u, int type) {
        List<Note> list = new ArrayList<>();
        for (Note n : store.notes) {
            if (n.userId == u.userId && (type < 0 || n.type == type)) list.add(n);
        }
        Collections.sort(list, new Comparator<Note>() {
            @Override
            public int compare(Note a, Note b) {
                return Long.compare(b.time, a.time);
            }
        });
        JSONArray a = new JSONArray();
        for (Note n : list) {
            a.add(store.noteJson(n));
        }
        return obj("list", a);
    }

    private static JSONObject goods(int goodsId) {
        JSONArray goods = store.data.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getIntValue("goodsId") == goodsId) return goods.getJSONObject(i);
        }
        throw new Fail("商品不存在");
    }

    /** Spends exp (usedExp grows; exp, the total earned, stays). */
    private static void spend(User u, int price) {
        if (store.available(u) < price) throw new Fail("阳光不足，还需要" + (price - store.available(u)) + "阳光");
        u.usedExp += price;
    }

    private static Object exchangeGoods(User u, Map<String, String> p) {
        JSONObject g = goods((int) num(p, "goodsId"));
        if (g.getIntValue("inventory") <= 0) throw new Fail("库存暂时不足");
        if (str(p, "personName").isEmpty() || str(p, "personPhone").isEmpty()) throw new Fail("请填写收货人姓名和电话");
        if (g.getIntValue("goodsType") == 3 && str(p, "personAddress").isEmpty()) throw new Fail("请填写收货地址");
        spend(u, g.getIntValue("expPrice"));
        g.put("inventory", g.getIntValue("inventory") - 1);
        g.put("beenSale", g.getIntValue("beenSale") + 1);
        JSONObject e = obj("id", ++store.seq, "userId", u.userId, "goodsId", g.getIntValue("goodsId"),
                "goodsName", g.getString("goodsName"), "exchangePrice", g.getIntValue("expPrice"),
                "exchangeTime", System.currentTimeMillis(), "personName", str(p, "personName"),
                "personPhone", str(p, "personPhone"), "personMail", str(p, "personMail"),
                "personAddress", str(p, "personAddress"), "exchangeDescription", g.getString("exchangeDescription"));
        store.exchanges.add(e);
        return e;
    }

    private static Object exchangeList(User u) {
        JSONArray a = new JSONArray();
        for (int i = store.exchanges.size() - 1; i >= 0; i--) {
            if (store.exchanges.get(i).getIntValue("userId") == u.userId) a.add(store.exchanges.get(i));
        }
        return obj("list", a);
    }

    /** A spin costs turntableCost exp; the prize (by weight) is paid as a type 8 note. */
    private static Object turntable(User u) {
        spend(u, store.rule("turntableCost"));
        JSONArray prizes = store.data.getJSONArray("turntable");
        int total = 0;
        for (int i = 0; i < prizes.size(); i++) {
            total += prizes.getJSONObject(i).getIntValue("weight");
        }
        int r = random.nextInt(total), index = 0;
        while (r >= prizes.getJSONObject(index).getIntValue("weight")) {
            r -= prizes.getJSONObject(index).getIntValue("weight");
            index++;
        }
        JSONObject prize = prizes.getJSONObject(index);
        if (prize.getIntValue("exp") > 0) store.note(u, Store.NOTE_LOTTERY, prize.getIntValue("exp"), 0);
        return obj("index", index, "name", prize.getString("name"), "exp", prize.getIntValue("exp"));
    }

    /** Users by exp gained since startTime (0: by total exp), top 50; no private fields. */
    private static Object expBoard(long startTime) {
        final Map<Integer, Integer> gained = new HashMap<>();
        for (User u : store.users) {
            int sum = u.exp;
            if (startTime > 0) {
                sum = 0;
                for (Note n : store.notes) {
                    if (n.userId == u.userId && n.time >= startTime) sum += n.notes;
                }
            }
            gained.put(u.userId, sum);
        }
        List<User> list = new ArrayList<>(store.users);
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return gained.get(b.userId) - gained.get(a.userId);
            }
        });
        JSONArray a = new JSONArray();
        for (User u : list.subList(0, Math.min(50, list.size()))) {
            JSONObject o = store.userJson(u, "");
            o.put("exp", gained.get(u.userId));
            o.put("deviceId", "");
            o.put("deviceType", "");
            o.put("phoneNumber", "");
            o.put("weChatId", "");
            o.put("userAccount", "");
            a.add(o);
        }
        return obj("list", a);
    }

    /** Moves up to stealExp unspent exp from another user to this one, once a day per pair; type 6 notes on both sides. */
    private static Object steal(User u, int victimId) {
        User v = store.user(victimId);
        if (v == null) throw new Fail("用户不存在");
        if (v == u) throw new Fail("不能偷取自己的阳光");
        String pair = u.userId + ":" + v.userId;
        if (LocalDate.now().equals(store.steals.get(pair))) throw new Fail("今天已经偷过TA的阳光了");
        int amount = Math.min(store.rule("stealExp"), store.available(v));
        if (amount <= 0) throw new Fail("TA的阳光已经被偷光了");
        store.steals.put(pair, LocalDate.now());
        Note lost = store.note(v, Store.NOTE_STEAL, -amount, 0);
        Note got = store.note(u, Store.NOTE_STEAL, amount, 0);
        lost.stealUserId = u.userId;
        lost.stealUserName = u.name;
        lost.stealUserHead = u.head;
        got.stealUserId = v.userId;
        got.stealUserName = v.name;
        got.stealUserHead = v.head;
        lost.stealTime = got.stealTime = got.time;
        return store.noteJson(got);
    }

    // ---------------------------------------------------------------- vip, coupons, soups

    private static Object vipSet(int monNum) {
        JSONArray sets = store.data.getJSONArray("vipSetList");
        for (int i = 0; i < sets.size(); i++) {
            if (sets.getJSONObject(i).getIntValue("monNum") == monNum) return sets.getJSONObject(i);
        }
        throw new Fail("没有该会员套餐");
    }

    /** A code from the data file, once per user and up to its count: VIP days and/or exp (a type 4 note). */
    private static Object coupon(User u, Map<String, String> p) {
        String code = str(p, "couponsCode");
        JSONArray coupons = store.data.getJSONArray("coupons");
        for (int i = 0; i < coupons.size(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (!c.getString("code").equalsIgnoreCase(code)) continue;
            List<Integer> used = store.couponUsers.get(c.getString("code"));
            if (used == null) {
                used = new ArrayList<>();
                store.couponUsers.put(c.getString("code"), used);
            }
            if (used.contains(u.userId)) throw new Fail("您已使用过该兑换码");
            if (used.size() >= c.getIntValue("count")) throw new Fail("该兑换码已被领完");
            used.add(u.userId);
            if (c.getIntValue("vipDays") > 0) {
                u.vipDeadTime = Math.max(u.vipDeadTime, System.currentTimeMillis()) + c.getIntValue("vipDays") * DAY;
            }
            if (c.getIntValue("exp") > 0) store.note(u, Store.NOTE_OTHER, c.getIntValue("exp"), 0);
            return obj("vip", u.isVip(), "vipDeadTime", u.vipDeadTime, "exp", u.exp);
        }
        throw new Fail("兑换码无效");
    }

    /** Shown soups by sortId, plus the user's own submissions awaiting review (isShow false). */
    private static Object soupList(User u) {
        JSONArray soups = store.data.getJSONArray("soups");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < soups.size(); i++) {
            JSONObject s = soups.getJSONObject(i);
            if (s.getBooleanValue("isShow") || s.getIntValue("userId") == u.userId) list.add(s);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getIntValue("sortId") - b.getIntValue("sortId");
            }
        });
        return obj("list", list);
    }

    private static Object soupPv(Map<String, String> p) {
        JSONArray soups = store.data.getJSONArray("soups");
        for (int i = 0; i < soups.size(); i++) {
            JSONObject s = soups.getJSONObject(i);
            if (s.getIntValue("soupId") == num(p, "soupId")) {
                s.put("pv", s.getIntValue("pv") + 1);
                return obj("pv", s.getIntValue("pv"));
            }
        }
        throw new Fail("文章不存在");
    }

    private static Object submitSoup(User u, Map<String, String> p) {
        String url = str(p, "url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Fail("请输入正确的文章链接");
        JSONObject s = obj("soupId", ++store.seq, "userId", u.userId, "userName", u.name, "head", u.head,
                "createTime", System.currentTimeMillis(), "type", 0, "image", "", "url", url, "title", url,
                "subTitle", "待审核", "pv", 0, "sortId", 1000, "isShow", false);
        store.data.getJSONArray("soups").add(s);
        return s;
    }

    // ---------------------------------------------------------------- pictures

    private static Object upToken(User u) {
        String token = "up-" + randomHex(16);
        store.upTokens.put(token, u.userId);
        return obj("token", token);
    }

    /** The picture host: multipart fields token, key, file -> {"key","hash"}; GET /pic/<key> serves the bytes. */
    private static void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!"POST".equals(ex.getRequestMethod()) || !m.find()) {
            send(ex, 400, "application/json", "{\"error\":\"multipart POST expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Store.Pic pic = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                pic = new Store.Pic();
                pic.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                Matcher ct = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                pic.type = ct.find() ? ct.group(1) : "application/octet-stream";
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String reply;
        int status;
        synchronized (store) {
            if (!store.upTokens.containsKey(fields.get("token"))) {
                status = 401;
                reply = "{\"error\":\"bad token\"}";
            } else if (pic == null) {
                status = 400;
                reply = "{\"error\":\"file is empty\"}";
            } else {
                String hash = Store.hex("SHA-1", pic.bytes);
                String key = fields.get("key") == null || fields.get("key").isEmpty() ? hash : fields.get("key");
                store.pics.put(key, pic);
                status = 200;
                reply = obj("key", key, "hash", hash).toJSONString();
                log("upload " + key + " (" + pic.bytes.length + " bytes)");
            }
        }
        send(ex, status, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- pay orders (never paid)

    private static JSONObject order(User u, Map<String, String> p, String habitKey, String channel) {
        JSONObject payType = store.data.getJSONObject("payTypes").getJSONObject(str(p, "type"));
        if (payType == null) throw new Fail("不支持的支付类型");
        int habitId = p.containsKey(habitKey) ? (int) num(p, habitKey) : 0;
        if (payType.getBooleanValue("deposit") && store.habit(u, habitId).state != Store.ING) {
            throw new Fail("只能为进行中的目标缴纳契约金");
        }
        JSONObject o = obj("orderId", "HB" + System.currentTimeMillis() + (++store.seq), "userId", u.userId,
                "type", str(p, "type"), "habitId", habitId, "fee", payType.getString("fee"),
                "subject", payType.getString("subject"), "channel", channel, "createTime", System.currentTimeMillis(),
                "paid", false);
        store.orders.add(o);
        log("pay order " + o.getString("orderId") + " " + o.getString("subject") + " ¥" + o.getString("fee") + " via " + channel + " (unpaid)");
        return o;
    }

    private static Object wxPrePay(User u, Map<String, String> p) {
        JSONObject o = order(u, p, "habitId", "wechat");
        JSONObject wx = store.data.getJSONObject("wechat");
        String nonce = randomHex(16);
        // The prepay id is made locally from the order id; WeChat Pay would issue it from its own
        // unified-order call, so no payment can follow.
        String prepayId = "wx" + o.getString("orderId");
        long timestamp = System.currentTimeMillis() / 1000;
        // The text follows WeChat Pay's app-sign layout (fields in name order, then key, MD5,
        // upper case), but the key is a fixed literal, not a merchant API key.
        String signText = "appid=" + wx.getString("appId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + wx.getString("mchId") + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=stand-in";
        return obj("appId", wx.getString("appId"), "mch_id", wx.getString("mchId"), "prepayid", prepayId,
                "packageValue", "Sign=WXPay", "nonce_str", nonce, "sign", Store.hex("MD5", signText.getBytes(StandardCharsets.UTF_8)).toUpperCase(),
                "timestamp", timestamp);
    }

    private static Object aliPay(User u, Map<String, String> p) {
        JSONObject o = order(u, p, "habitId", "alipay");
        try {
            String biz = obj("out_trade_no", o.getString("orderId"), "total_amount", o.getString("fee"),
                    "subject", o.getString("subject"), "product_code", "QUICK_MSECURITY_PAY").toJSONString();
            String text = "app_id=" + store.data.getJSONObject("alipay").getString("appId") + "&biz_content="
                    + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8") + "&version=1.0";
            // sign_type says RSA2, which Alipay verifies as an RSA signature made with the
            // merchant's private key; here the sign is Store.sha of the text.
            return obj("response", text + "&sign=" + Store.sha(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object payUrl(User u, Map<String, String> p, String habitKey) {
        JSONObject o = order(u, p, habitKey, "paysapi");
        return obj("url", store.baseUrl + "pay", "param", "orderId=" + o.getString("orderId") + "&price=" + o.getString("fee")
                + "&type=" + o.getString("type"));
    }

    /** The pay page the pay url points at: it shows the order, which nobody pays. */
    private static JSONObject payPage(Map<String, String> p) {
        for (JSONObject o : store.orders) {
            if (o.getString("orderId").equals(str(p, "orderId"))) {
                return obj("ret", true, "msg", "订单待支付", "data", obj("orderId", o.getString("orderId"), "fee", o.getString("fee"), "paid", false));
            }
        }
        return obj("ret", false, "msg", "订单不存在", "data", null);
    }
}
