/*
 * Drives the VIP purchase screen, the habit deposit screen and the two WeChat entry activities
 * under Robolectric against HabitServer, checking what each payment path shows on screen and what
 * it hands to the payment SDKs. Each test signs up a fresh user, builds screens, clicks through
 * the pay dialog and waits on toasts, log lines or captured SDK requests. Screens hand state to
 * each other through static Application fields, which the @Before method clears. recordWechat
 * wraps Application.api to capture outgoing WeChat requests, fromWechat replays WeChat's answers
 * through the SDK's own channel, and startSale restarts the server with a live VIP sale before a
 * screen is built.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cytaro.silver.acty.DepositActivity;
import com.cytaro.silver.acty.GetVipActivity;
import com.cytaro.silver.acty.HabitDetailActivity;
import com.cytaro.silver.api.ApiAddHabit;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.User;
import com.cytaro.silver.wxapi.WXEntryActivity;
import com.cytaro.silver.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import habitserver.HabitServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaymentJobsTest extends AppTestBase {
    /**
     * Filled only by the proxy that recordWechat installs, one entry per sendReq call, so a size
     * of 1 means exactly one request reached WeChat's SDK in that test.
     */
    private final List<BaseReq> toWechat = new ArrayList<>();

    @Before
    public void clearHandOvers() {
        // These statics outlive a single test, so a flag or habit left by an earlier test could
        // otherwise satisfy this test's assertions or change which view a screen builds.
        Application.WechatPayRequest = false;
        Application.WechatLoginCode = null;
        Application.tempNeedRefreshUser = false;
        Application.tempNeedRefreshDetail = false;
        Application.tempDepositHabit = null;
    }

    @Test
    public void vipSaleWithCountdownThenWechatAndAlipay() throws Exception {
        // The sale ends two hours from now and, as startSale computes its start, began a minute
        // ago, so the screen's countdown starts just under 02:00:00.
        startSale(2 * 3600 * 1000L);
        signUp("vipbuyer");
        recordWechat();
        GetVipActivity a = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        final TextView time = a.findViewById(R.id.cunt_down_time);
        final TextView right = a.findViewById(R.id.right_sale);
        // The price text is only complete once the server's answer has arrived, so both conditions
        // are awaited before any screen text is read.
        waitFor(() -> time.length() > 0 && right.getText().toString().equals("¥ 47.00"));
        String screen = texts(a.getWindow().getDecorView());
        assertTrue(screen, screen.contains("限时特惠，仅剩") && screen.contains("¥ 12.00") && screen.contains("超值！优惠51元"));
        String before = time.getText().toString();
        // Two hours minus the few seconds spent signing up and loading, so 01:59:xx, or 01:58:xx
        // if loading crosses a minute boundary.
        assertTrue(before, before.matches("01:5[89]:\\d\\d"));
        // Real time has to pass because the countdown is computed from the wall clock; the looper
        // is then run for a second so the next tick's update reaches the view.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(before, time.getText().toString());

        // 12 months in the sale: WeChat gets the server's prepay order
        a.findViewById(R.id.right_click).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay-by-page option is hidden in this dialog, unlike the deposit screen's dialog
        // where it is shown.
        assertEquals(View.GONE, pay.findViewById(R.id.url_pay).getVisibility());
        pay.findViewById(R.id.wechat_pay).performClick();
        waitFor(() -> toWechat.size() == 1);
        assertPrepayOrder(toWechat.get(0));
        // Set when the WeChat request is sent, so the VIP state is refreshed once the user comes
        // back from paying.
        assertTrue(Application.tempNeedRefreshUser);

        // the same through Alipay, which the test lets answer paid: the sale's order goes to Alipay
        PayTask.setNextResultForTest("9000", "ok", "");
        a.findViewById(R.id.right_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // orderInfo is private, so reflection reads the order string that went to Alipay; it is
        // URL-encoded, hence the decode before looking for the sale price of 47.00.
        Field order = GetVipActivity.class.getDeclaredField("orderInfo");
        order.setAccessible(true);
        assertTrue(URLDecoder.decode((String) order.get(a), "UTF-8").contains("\"total_amount\":\"47.00\""));
        // no order is ever paid on the server: nobody became VIP
        assertFalse(((User) call(new ApiUser(a)).object).isVip());
    }

    @Test
    public void vipScreenRulesAndPayFailures() throws Exception {
        signUp("vipviewer");
        GetVipActivity a = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        final TextView right = a.findViewById(R.id.right_sale);
        // Without a sale the twelve-month price is the regular 98.00 and the countdown bar stays
        // hidden.
        waitFor(() -> right.getText().toString().equals("¥ 98.00"));
        String screen = texts(a.getWindow().getDecorView());
        assertTrue(screen, screen.contains("¥ 15.00") && screen.contains("超值！优惠82元"));
        assertEquals(View.GONE, a.findViewById(R.id.count_down_bar).getVisibility());

        // Alipay cancelled (the stand-in's own answer): no toast; any other failure: "支付失败"
        a.findViewById(R.id.left_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay).performClick();
        // No answer was queued with setNextResultForTest here, so PayTask returns 6001, which the
        // screen only logs.
        waitFor(() -> ShadowLog.getLogs().toString().contains("resultStatus=6001"));
        PayTask.setNextResultForTest("4000", "", "");
        a.findViewById(R.id.left_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Only the 4000 failure produced a toast; the 6001 attempt added none.
        assertEquals(1, ShadowToast.shownToastCount());

        // an order the server refuses: its message
        HabitSharedPre.instance().setString("token", "stale");
        a.findViewById(R.id.right_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_pay).performClick();
        waitFor(() -> "用户登录Token过期".equals(ShadowToast.getTextOfLatestToast()));

        // a sale ending: the countdown bar goes at zero; a VIP is offered nothing to buy
        long end = startSale(4000);
        signUp("saleviewer");
        GetVipActivity b = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        waitFor(() -> b.findViewById(R.id.count_down_bar).getVisibility() == View.VISIBLE);
        // Sleeps until half a second before the end; the one-second looper run that follows
        // carries the countdown past zero, which hides the bar.
        Thread.sleep(Math.max(0, end - 500 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, b.findViewById(R.id.count_down_bar).getVisibility());
        becomeVip();
        GetVipActivity c = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        // The price starts as "¥ --" until the server answers; only after that is the buy button's
        // visibility final.
        waitFor(() -> !((TextView) c.findViewById(R.id.right_sale)).getText().toString().equals("¥ --"));
        assertEquals(View.GONE, c.findViewById(R.id.vip_get).getVisibility());
    }

    @Test
    public void depositAmountUrlAlipayAndWechat() throws Exception {
        signUp("depositor");
        recordWechat();
        // The habit is created directly on the server so the detail screen can load it by id.
        Habit habit = (Habit) call(new ApiAddHabit(Application.sContext, "早起", "", "21", "30")).object;
        HabitDetailActivity detail = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent().putExtra("habitId", habit.getHabitId())).setup().get();
        final TextView title = detail.findViewById(R.id.title);
        waitFor(() -> title.getText().toString().equals("早起"));
        detail.findViewById(R.id.deposit).performClick();
        // The deposit screen is built from the intent the detail screen started, so it receives
        // whatever the detail screen handed over.
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class, nextStarted(detail)).setup();
        DepositActivity a = c.get();
        assertTrue(texts(a.getWindow().getDecorView()).contains("早起 | 习惯激励计划"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unpay_layout).getVisibility());

        // 20 yuan, paid on the pay page the server gave: the page shows the order, unpaid
        a.findViewById(R.id.deposit_num_select).performClick();
        // Item index 1 of the amount list is the 20-yuan choice, as the next assertion checks.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("20", ((TextView) a.findViewById(R.id.deposit_num)).getText().toString());
        a.findViewById(R.id.pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.url_pay).getVisibility());
        pay.findViewById(R.id.url_pay).performClick();
        // The page order is only logged, so the log is searched for the unpaid status and the fee
        // formatted with two decimals.
        waitFor(() -> ShadowLog.getLogs().toString().contains("订单待支付"));
        assertTrue(ShadowLog.getLogs().toString().contains("\"fee\":\"20.00\""));

        // Alipay answers as it does here (cancelled): still unpaid
        a.findViewById(R.id.pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay).performClick();
        waitFor(() -> ShadowLog.getLogs().toString().contains("resultStatus=6001"));

        // WeChat: the prepay order goes to WeChat's SDK, WeChat reports it paid, the screen shows it
        a.findViewById(R.id.pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_pay).performClick();
        waitFor(() -> toWechat.size() == 1);
        assertPrepayOrder(toWechat.get(0));
        // Sending the WeChat request alone does not mark the deposit paid; only WeChat's answer
        // below does.
        assertEquals(View.VISIBLE, a.findViewById(R.id.unpay_layout).getVisibility());
        // The deposit screen is paused and stopped as it would be while WeChat is in front, so
        // coming back runs its restart and resume path.
        c.pause().stop();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's success answer goes to the pay entry activity, which shows the toast and
        // finishes at once.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat(paid, "WXPayEntryActivity")).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Coming back to the front is what makes the deposit screen show the paid layout, since
        // nothing else refreshes it.
        c.restart().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.payed_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.unpay_layout).getVisibility());
    }

    @Test
    public void depositViewsByHabitState() throws Exception {
        signUp("keeper");
        Habit habit = (Habit) call(new ApiAddHabit(Application.sContext, "读书", "", "21", "30")).object;

        // Alipay paid (the test's own answer): the paid view
        Application.tempDepositHabit = habit;
        DepositActivity a = Robolectric.buildActivity(DepositActivity.class).setup().get();
        PayTask.setNextResultForTest("9000", "ok", "");
        a.findViewById(R.id.pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_pay).performClick();
        // Queued answer 9000 is a paid result, so the screen switches to the paid layout by itself
        // without any WeChat round trip.
        waitFor(() -> a.findViewById(R.id.payed_layout).getVisibility() == View.VISIBLE);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Application.tempNeedRefreshDetail);

        // Each deposit(habit) call builds a new screen, so changes to the same Habit object pick
        // which layout it shows: paid, then refund pending once done, then refund returned.
        habit.setRechargeSucceed(true);
        assertEquals(View.VISIBLE, deposit(habit).findViewById(R.id.payed_layout).getVisibility());
        habit.setState(Habit.HABIT_STATE_DONE);
        assertTrue(texts(deposit(habit).findViewById(R.id.refund_layout)).contains("契约金退款中..."));
        habit.setRefund(true);
        assertTrue(texts(deposit(habit).findViewById(R.id.refund_layout)).contains("契约金已归还"));

        // no habit handed over
        Application.tempDepositHabit = null;
        // Without a habit the screen shows an error toast and finishes during setup.
        assertTrue(Robolectric.buildActivity(DepositActivity.class).setup().get().isFinishing());
        assertEquals("发生异常，无法获取到目标数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatCallbacks() throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-auth-code";
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat(auth, "WXEntryActivity")).setup().get();
        // The login code reaches the app only through this static field, which the login flow
        // reads afterwards.
        assertEquals("wx-auth-code", Application.WechatLoginCode);
        assertTrue(entry.isFinishing());

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        Application.WechatPayRequest = true;
        // WechatPayRequest is set first so the check below shows that a failed payment clears it.
        entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat(failed, "WXPayEntryActivity")).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(Application.WechatPayRequest);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatLoginCancelled() throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat(auth, "WXEntryActivity")).setup();
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled login leaves the code unset, so nothing downstream sees a login.
        assertNull(Application.WechatLoginCode);
    }

    /**
     * Sets the handed-over habit before the build because the screen reads it while being created.
     */
    private static DepositActivity deposit(Habit habit) {
        Application.tempDepositHabit = habit;
        return Robolectric.buildActivity(DepositActivity.class).setup().get();
    }

    /** The pay request the app hands WeChat carries the server's prepay order, with its time in seconds. */
    private static void assertPrepayOrder(BaseReq sent) {
        PayReq req = (PayReq) sent;
        // The prefix and partner id must match the server's order data, and checkArgs is the SDK's
        // own validation of the request's fields.
        assertTrue(req.prepayId.startsWith("wxHB") && req.partnerId.equals("1900000000") && req.checkArgs());
        // The timestamp is in seconds and is allowed to differ from now by up to 60 seconds.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(req.timeStamp), 60);
    }

    /** Restarts the server replacement with its data file's sale active from now on; returns the sale's end. */
    private static long startSale(long length) throws Exception {
        // The server data path comes from a system property, with a default path when the property
        // is unset.
        String path = System.getProperty("habit.serverData", "stubs/server-data.json");
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        JSONObject sale = data.getJSONObject("vipSale");
        long end = System.currentTimeMillis() + length;
        sale.put("activate", true);
        // startTime works out to a minute before now (end minus length is now), so the sale is
        // already running when the server restarts.
        sale.put("startTime", end - length - 60000);
        sale.put("endTime", end);
        File file = File.createTempFile("sale", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The property points at the temporary copy only while HabitServer.start runs; the finally
        // block puts it back afterwards.
        System.setProperty("habit.serverData", file.getPath());
        try {
            HabitServer.start(Integer.getInteger("habit.port"));
        } finally {
            // If the path came from the default, the property is cleared rather than set, so later
            // reads go back to the default.
            if (path.equals("stubs/server-data.json")) System.clearProperty("habit.serverData");
            else System.setProperty("habit.serverData", path);
        }
        return end;
    }

    /** Keeps what the app hands to WeChat's SDK, which still gets it (and finds no WeChat app here). */
    private void recordWechat() {
        // The previous SDK object is kept so every call, sendReq included, is still passed on to
        // it.
        final IWXAPI sdk = Application.api;
        Application.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only sendReq is recorded; its single argument is the request the app
                        // built.
                        if (method.getName().equals("sendReq")) toWechat.add((BaseReq) args[0]);
                        // Whatever the SDK returns is passed back to the app unchanged, so the app
                        // sees the same outcome as without the proxy.
                        return method.invoke(sdk, args);
                    }
                });
    }

    /** WeChat's answer to the app, sent to the app's entry activity the way WeChat's SDK channel sends it. */
    private static Intent fromWechat(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK channel expects this token key in the bundle, alongside the fields the response
        // itself wrote.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = Application.sContext.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + entry;
        args.content = "weixin";
        args.bundle = bundle;
        // send starts the named entry activity; the assertion fails the test if the SDK could not
        // send.
        assertTrue(MMessageActV2.send(Application.sContext, args));
        // Robolectric records the started intent instead of launching it, so the test builds the
        // entry activity from that intent itself.
        return Shadows.shadowOf((android.app.Application) Application.sContext).getNextStartedActivity();
    }
}
