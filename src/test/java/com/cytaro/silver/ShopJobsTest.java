/*
 * Exercises the shop screen under Robolectric against the test server: the turntable spin and its
 * exp accounting, and goods exchange from the form's field checks through to the exchange list.
 * sunny logs in the seeded account and stores its id and token as the login screen does. usedExp
 * reads the server's total of spent exp, and toastAfter clicks a view and waits for the toast that
 * follows. Each test stores its login before building a screen, so that screen's loads run as that
 * user.
 */
package com.cytaro.silver;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.acty.GoodsDetailActivity;
import com.cytaro.silver.acty.GoodsExListActivity;
import com.cytaro.silver.acty.ShopActivity;
import com.cytaro.silver.api.ApiAccountLogin;
import com.cytaro.silver.api.ApiGetUsedExp;
import com.cytaro.silver.api.ApiGoodsList;
import com.cytaro.silver.api.ApiUser;
import com.cytaro.silver.model.Goods;
import com.cytaro.silver.model.UsedExp;
import com.cytaro.silver.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop, its turntable, and goods exchange ending in the exchange list. */
public class ShopJobsTest extends AppTestBase {

    /** The seeded account with 160 exp, signed in as the login screen stores it. */
    private static void sunny() throws Exception {
        // The cast fails if the login did not yield a User, so a broken seed account stops the
        // test here.
        User user = (User) call(new ApiAccountLogin(Application.sContext, "sunny", "sunny123")).object;
        HabitSharedPre.instance().setInt("userId", user.getUserId());
        HabitSharedPre.instance().setString("token", user.getToken());
    }

    private static UsedExp usedExp() throws Exception {
        // Spent exp read straight from the server, apart from what the screen shows.
        return (UsedExp) call(new ApiGetUsedExp()).object;
    }

    private static String toastAfter(View click) throws Exception {
        // Clearing first means the wait sees only a toast raised by this click, which matters when
        // two clicks give the same text.
        ShadowToast.reset();
        click.performClick();
        // The wait covers answers that arrive from a server call after the click returns.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }


    @Test
    public void turntableSpinsToTheDrawnPrizeAndReloadsTheExp() throws Exception {
        sunny();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        final RecyclerView list = shop.findViewById(R.id.recycler);
        final TextView info = row(list, 0).findViewById(R.id.info_text);
        // Row 0 fills in only after the exp loads: 160 in total and 160 available before anything
        // is spent.
        waitFor(() -> info.getText().toString().startsWith("总阳光：160       剩余可用阳光：160"));
        // Row 6 is a goods cell with name, price and its exp cost.
        assertTrue(texts(row(list, 6)).contains("手机话费 10元\n¥10.00\n阳光免费兑换：120"));

        View wheel = row(list, 1).findViewById(R.id.lotteryView);
        wheel.performClick();
        wheel.performClick(); // a second tap while the first spin is pending asks nothing
        waitFor(() -> { // the wheel turns for 4 s of the main looper's clock
            // Each poll moves the main looper on by 200 ms, so the 4 s spin ends after about 20
            // polls and the prize dialog appears.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null;
        });
        String prize = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
        // A miss counts as 0; otherwise the number before the unit is taken, so a prize of 10阳光
        // gives won = 10.
        int won = prize.equals("谢谢参与") ? 0 : Integer.parseInt(prize.replace("阳光", ""));
        User user = (User) call(new ApiUser(Application.sContext)).object;
        // The spin is booked as 15 spent exp rather than taken from total exp, so the total is 160
        // + won while used is 15.
        assertEquals(160 + won, user.getExp());
        assertEquals(15, usedExp().getUsedExp());
        // Scrolling back rebinds row 0; available exp is 160 + won - 15, which is 145 with no
        // prize.
        list.scrollToPosition(0);
        waitFor(() -> texts(list.findViewHolderForAdapterPosition(0).itemView).contains("剩余可用阳光：" + (145 + won)));
    }

    @Test
    public void aSpinWithoutEnoughExpShowsTheServersAnswerAndMayBeTriedAgain() throws Exception {
        // A fresh user has 0 exp, so all 15 exp that a spin needs are missing.
        signUp("poor");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.recycler);
        View wheel = row(list, 1).findViewById(R.id.lotteryView);
        assertEquals("阳光不足，还需要15阳光", toastAfter(wheel));
        // The same answer on a second tap shows a refused spin leaves the wheel usable and not
        // stuck pending.
        assertEquals("阳光不足，还需要15阳光", toastAfter(wheel));
    }

    @Test
    public void goodsExchangeChecksTheFormThenEndsInTheExchangeList() throws Exception {
        sunny();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        RecyclerView list = shop.findViewById(R.id.recycler);
        row(list, 4).findViewById(R.id.cell_layout).performClick(); // 早睡眼罩, 150 exp, needs an address
        // The click only starts the detail screen, which is then built separately and shows the
        // goods the shop picked.
        assertEquals(GoodsDetailActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("早睡眼罩"));

        // Opens the address form; each send is refused at the first bad field, in the order name,
        // phone present, phone format, mail, address.
        detail.findViewById(R.id.exchange).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        View send = form.findViewById(R.id.exchange);
        assertEquals("请填写正确的收件人姓名", toastAfter(send));
        ((EditText) form.findViewById(R.id.name)).setText("张三");
        assertEquals("请填写手机号", toastAfter(send));
        ((EditText) form.findViewById(R.id.phone)).setText("1380013");
        assertEquals("请填写正确的手机号", toastAfter(send));
        ((EditText) form.findViewById(R.id.phone)).setText("13800138000");
        assertEquals("请填写正确的邮箱", toastAfter(send));
        ((EditText) form.findViewById(R.id.mail)).setText("z@x.cn");
        assertEquals("请填写正确的收货地址", toastAfter(send));
        ((EditText) form.findViewById(R.id.address)).setText("北京市海淀区");
        // With every field valid the exchange goes through, the form closes, and the detail screen
        // finishes and opens the exchange list.
        assertEquals("兑换成功", toastAfter(send));
        assertFalse(form.isShowing());
        assertTrue(detail.isFinishing());
        assertEquals(GoodsExListActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // 150 exp is now spent, which fits within the 160 total.
        assertEquals(150, usedExp().getUsedExp());

        GoodsExListActivity exchanges = Robolectric.buildActivity(GoodsExListActivity.class).setup().get();
        final RecyclerView rows = exchanges.findViewById(R.id.recycler);
        // Waits for the list load to bind the single exchange row.
        waitFor(() -> rows.getChildCount() == 1);
        String shown = texts(rows.getChildAt(0));
        assertTrue(shown, shown.contains("兑换奖品：早睡眼罩") && shown.contains("收货地址：北京市海淀区"));
        // The name entered in the form is stored under goods_ex_name.
        assertEquals("张三", HabitSharedPre.instance().getString("goods_ex_name"));
    }

    @Test
    public void exchangeIsRefusedWithoutStockOrEnoughExp() throws Exception {
        sunny();
        List<Goods> goods = (List<Goods>) call(new ApiGoodsList()).object;
        // Goods are picked by list index and handed over in Application.tempGoods, which the
        // detail screen reads when it is built.
        Application.tempGoods = goods.get(3); // 跳绳, none left
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        // With no stock, the button itself refuses before any form opens.
        assertEquals("库存暂时不足", toastAfter(detail.findViewById(R.id.exchange)));
        assertNull(ShadowDialog.getLatestDialog());

        Application.tempGoods = goods.get(1); // 保温杯, 600 exp
        detail = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        detail.findViewById(R.id.exchange).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name)).setText("张三");
        ((EditText) form.findViewById(R.id.phone)).setText("13800138000");
        ((EditText) form.findViewById(R.id.mail)).setText("z@x.cn");
        ((EditText) form.findViewById(R.id.address)).setText("北京市海淀区");
        // Stock is present but the cost is over the total: 600 - 160 = 440 missing, so the form
        // stays open and nothing is spent.
        assertEquals("阳光不足，还需要440阳光", toastAfter(form.findViewById(R.id.exchange)));
        assertFalse(detail.isFinishing());
        assertEquals(0, usedExp().getUsedExp());
    }
}
