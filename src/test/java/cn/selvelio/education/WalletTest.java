/*
 * Drives the app's wallet screens under Robolectric against the in-process backend and checks both
 * what the screens show and what the backend stores. Navigation helpers (mine, fromMine,
 * fromWalletSettings) open a screen the way a user reaches it; popup, keypad and bindAlipay work
 * the popups; row and find locate list rows; wallet, lastOrder and monthTotal read backend rows to
 * compare against. A WeChat payment is played by marking the order paid on the server and then
 * handing a PayResp to WXPayEntryActivity. Most money checks compare against a balance read just
 * before the action, not a fixed amount.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Wallet;
import cn.selvelio.education.ui.activity.BindSettingActivity;
import cn.selvelio.education.ui.activity.ChongZhiXJKActivity;
import cn.selvelio.education.ui.activity.ConversationMessageActivity;
import cn.selvelio.education.ui.activity.HuoShangActivity;
import cn.selvelio.education.ui.activity.JiFenActivity;
import cn.selvelio.education.ui.activity.JiFenDuiHuanActivity;
import cn.selvelio.education.ui.activity.JiFenMingXiActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.OrderCenterActivity;
import cn.selvelio.education.ui.activity.PayForStudentActivity;
import cn.selvelio.education.ui.activity.SetXJKPayPwdActivity;
import cn.selvelio.education.ui.activity.SettingActivity;
import cn.selvelio.education.ui.activity.TiXianActivity;
import cn.selvelio.education.ui.activity.XianJinActivity;
import cn.selvelio.education.ui.activity.XiaoHuaHuaActivity;
import cn.selvelio.education.ui.activity.XiaoHuaZhangDanActivity;
import cn.selvelio.education.ui.activity.XiaoJinKuActivity;
import cn.selvelio.education.ui.activity.XiaoJinKuSettingActivity;
import cn.selvelio.education.ui.activity.XueBiActivity;
import cn.selvelio.education.ui.activity.XueBiZhangDanActivity;
import cn.selvelio.education.ui.activity.ZhangDanActivity;
import cn.selvelio.education.ui.activity.ZhangDanTongJiActivity;
import cn.selvelio.education.ui.fragment.FragmentOrderList;
import cn.selvelio.education.ui.fragment.FragmentXiaoHuaHuoDeJiLu;
import cn.selvelio.education.ui.fragment.FragmentXueBiXiaoFeiJiLu;
import cn.selvelio.education.ui.fragment.FragmentZhangDanList;
import cn.selvelio.education.ui.fragment.FragmentZhangDanTongJi;
import cn.selvelio.education.ui.fragment.dialog.InputTwoTextDialog;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.wxapi.WXEntryActivity;
import cn.selvelio.education.wxapi.WXPayEntryActivity;

/** The wallet: balances, recharge, withdrawal, bindings, pay password, fees, coins, flowers, bills, points, fee orders. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ScreenTest {
    /**
     * Login phones for users that TestSupport does not name; STUDENT's wallet is read below as
     * userId "7".
     */
    private static final String STAFF = "13800000005";
    private static final String STUDENT = "13800000007";
    /**
     * Indexed by digit value, so the order must stay 0 to 9: the character '7' gives '7' - '0' = 7
     * and so R.id.number7.
     */
    private static final int[] KEYS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};

    /**
     * Polls until the view's text equals want exactly; want also serves as the wait's description.
     */
    private static void waitText(Activity a, int id, String want) {
        waitFor(want, () -> want.equals(text(root(a), id)));
    }

    /**
     * The first wallet row for that userId. The tests read "1" for the parent, "2" for the
     * teacher, "4" for 13800000004 and "7" for STUDENT.
     */
    private static JSONObject wallet(String userId) {
        return server().first("wallet", "userId", userId);
    }

    /** This month's total of the parent's records of one kind (rewards of other tests count too). */
    private static String monthTotal(String table, String kindField, String kind, String numberField) {
        // Only the parent's records (userId "1") count. A record counts when its kind matches and
        // its currentsDate starts with the first seven characters of today, the year-and-month
        // part. Two matching records of 5 and 10 give "15". The result is a string so it can be
        // compared with the view text directly.
        int total = 0;
        for (JSONObject r : server().where(table, "userId", "1")) {
            if (kind.equals(r.getString(kindField)) && r.getString("currentsDate").startsWith(BackendServer.today().substring(0, 7))) {
                total += r.getIntValue(numberField);
            }
        }
        return "" + total;
    }

    /** The mine tab of the main screen, as the phone's user opens it. */
    private static MainActivity mine(String phone) {
        // Opening the mine tab is the shared first step of every navigation helper here.
        MainActivity main = openMain(phone);
        click(root(main), R.id.tab_mine);
        return main;
    }

    /**
     * Taps a view on the mine tab and returns the screen of the given class that the tap starts
     * from the main activity.
     */
    static <T extends Activity> T fromMine(String phone, int view, Class<T> screen) {
        MainActivity main = mine(phone);
        click(root(main), view);
        return next(main, screen);
    }

    /** The popup on screen now (pay ways, pay-password keypad). */
    private static View popup() {
        // Whichever popup window the app showed last, so call this only after the wanted popup is
        // up.
        return shadowOf((Application) app()).getLatestPopupWindow().getContentView();
    }

    /** Waits for the pay-password keypad with this title and types the digits on it. */
    private static void keypad(String title, String digits) {
        // A password entry shows a second keypad for confirmation. Checking the title, not just
        // that a popup exists, keeps the digits from going into the first keypad a second time.
        waitFor(title, () -> {
            PopupWindow shown = shadowOf((Application) app()).getLatestPopupWindow();
            TextView pwdTitle = shown == null ? null : shown.getContentView().findViewById(R.id.pwd_title);
            return shown != null && shown.isShowing() && pwdTitle != null && title.contentEquals(pwdTitle.getText());
        });
        View pad = popup();
        // Every character must be 0 to 9; any other character indexes outside KEYS.
        for (char d : digits.toCharArray()) {
            click(pad, KEYS[d - '0']);
        }
    }

    /** Fills the Alipay binding dialog and taps its ok button. */
    private static void bindAlipay(FragmentActivity a, String account, String name) {
        // The dialog fragment is added asynchronously, so the lookup waits until it is attached
        // before reaching its view.
        waitFor("binding dialog", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InputTwoTextDialog));
        InputTwoTextDialog dialog = TestSupport.fragment(a, InputTwoTextDialog.class);
        type(dialog.getView(), R.id.dialog_input, account);
        type(dialog.getView(), R.id.dialog_input_2, name);
        click(dialog.getView(), R.id.dialog_ok);
    }

    /** A row of the list whose text view shows this text. */
    private static View row(RecyclerView list, int id, String want) {
        // Matches by prefix. The row is searched again after the wait because the wait's lambda
        // gives back only a boolean.
        waitFor(want, () -> find(list, id, want) != null);
        return find(list, id, want);
    }

    /**
     * Only the rows the RecyclerView has laid out are searched. Returns the whole row, so callers
     * can tap buttons inside it; null when no row matches.
     */
    private static View find(RecyclerView list, int id, String want) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(want)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The caller's last order of this type. */
    private static JSONObject lastOrder(String userId, String type) {
        List<JSONObject> orders = server().table("treasuryOrder");
        // Scans from the end of the table so the newest matching order wins; null when the caller
        // has none of that type.
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (userId.equals(orders.get(i).getString("creatorId")) && type.equals(orders.get(i).getString("orderType"))) {
                return orders.get(i);
            }
        }
        return null;
    }

    /** WeChat's answer to a payment, as it reaches the app's WXPayEntryActivity. */
    private static void weChatPaid() {
        // Error code 0 is WeChat's success code.
        weChatAnswers(0);
    }

    private static void weChatAnswers(int errCode) {
        // A freshly built entry activity receives the response the way WeChat would deliver it.
        // Idling the main looper then runs the work it posts, such as toasts.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void walletShowsTheStoredBalances() {
        XiaoJinKuActivity xjk = fromMine(TestSupport.PARENT, R.id.xjkView, XiaoJinKuActivity.class);
        JSONObject w = wallet("1");
        // Waiting for the cash label first makes sure the balances have loaded before the other
        // labels are read.
        waitText(xjk, R.id.xian_jin, S.getPriceString(w.getDoubleValue("cashTotal")));
        // Total assets are cashTotal plus target, in the same price format.
        assertEquals(S.getPriceString(w.getDoubleValue("cashTotal") + w.getDoubleValue("target")), text(root(xjk), R.id.zzcTv));
        assertEquals("" + w.getIntValue("integralTotal"), text(root(xjk), R.id.ji_fen));
    }

    @Test
    public void rechargeStaysUnpaidUntilThePaymentIsMarkedPaid() {
        XianJinActivity xianJin = fromMine(TestSupport.PARENT, R.id.xianJinView, XianJinActivity.class);
        click(root(xianJin), R.id.chong_zhi);
        ChongZhiXJKActivity recharge = next(xianJin, ChongZhiXJKActivity.class);
        click(root(recharge), R.id.chong_zhi);
        // An empty amount is refused with a toast before any order is created.
        assertEquals("请输入充值金额", TestSupport.lastToast());

        double cash = wallet("1").getDoubleValue("cashTotal");
        type(root(recharge), R.id.money, "50");
        click(root(recharge), R.id.chong_zhi);
        // The recharge is expected to go out as a WeChat order, so the wait holds until that
        // order's paymentType is WeiXin.
        waitFor("WeChat order", () -> lastOrder("1", "BALANCE_RECHARGE") != null
                && "WeiXin".equals(lastOrder("1", "BALANCE_RECHARGE").getString("paymentType")));
        TestSupport.settle();
        // Creating the order alone must not credit the wallet.
        assertEquals("unpaid", cash, wallet("1").getDoubleValue("cashTotal"), 1e-9);

        // The backend row is marked paid before the app hears of success. The credit then comes
        // from the server, and the app's success message is what the toast and the closed screen
        // check.
        Wallet.markPaid(server(), lastOrder("1", "BALANCE_RECHARGE").getString("orders"));
        weChatPaid();
        waitForToast("充值成功，等待资金到账");
        assertTrue(recharge.isFinishing());
        assertEquals(cash + 50, wallet("1").getDoubleValue("cashTotal"), 1e-9);
    }

    @Test
    public void aRechargeCancelledInWeChatIsTold() {
        XianJinActivity xianJin = fromMine(TestSupport.PARENT, R.id.xianJinView, XianJinActivity.class);
        click(root(xianJin), R.id.chong_zhi);
        ChongZhiXJKActivity recharge = next(xianJin, ChongZhiXJKActivity.class);
        type(root(recharge), R.id.money, "50");
        click(root(recharge), R.id.chong_zhi);
        TestSupport.settle();
        // A cancel code, unlike success, must leave the recharge screen open so the user can try
        // again.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitForToast("支付取消");
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawalBindsAlipaySetsThePayPasswordAndPaysOut() throws Exception {
        XiaoJinKuActivity xjk = fromMine(TestSupport.TEACHER, R.id.xjkView, XiaoJinKuActivity.class);
        click(root(xjk), R.id.xian_jin_view);
        XianJinActivity xianJin = next(xjk, XianJinActivity.class);
        // The first pass uses an empty account, which is refused. The second pass binds the
        // account and moves on to the withdrawal screen.
        for (String account : new String[]{"", "liming@example.com"}) {
            click(root(xianJin), R.id.ti_xian);
            click(popup(), R.id.zfb);
            bindAlipay(xianJin, account, "李明");
        }
        // showedToast searches every toast shown, because later toasts replace the last one.
        assertTrue(ShadowToast.showedToast("请输入支付宝账号"));
        // The withdrawal screen is started asynchronously after the binding succeeds.
        waitFor("withdrawal screen", () -> shadowOf(xianJin).peekNextStartedActivity() != null);
        TiXianActivity tiXian = next(xianJin, TiXianActivity.class);
        waitText(tiXian, R.id.payTitle, "liming@example.com");
        // The teacher has ¥80.00 available. Below, 100 is refused and 30 goes through, leaving 80
        // - 30 = 50.
        waitText(tiXian, R.id.allMoney, "可提现金额¥80.00");

        type(root(tiXian), R.id.money, "100");
        click(root(tiXian), R.id.ok);
        assertEquals("超过可提现金额", TestSupport.lastToast());
        type(root(tiXian), R.id.money, "30");
        click(root(tiXian), R.id.ok);
        // With no pay password set yet, the first withdrawal asks for a new password twice instead
        // of checking one.
        keypad("设置小金库支付密码", "135790");
        keypad("请再次输入支付密码", "135790");
        waitForToast("提现成功，等待资金到账");
        // The wallet row is expected to store the password as typed.
        assertEquals(50.0, wallet("2").getDoubleValue("cashTotal"), 1e-9);
        assertEquals("135790", wallet("2").getString("paymentPassword"));

        Map<String, Object> reset = new HashMap<>();
        // Once a password exists, this quick-change call is refused with the message "已设置支付密码",
        // and the stored password stays the same.
        reset.put("paymentPassword", DES3.encode("YOUR_DES3_KEY", "000000"));
        assertEquals("a set password is changed with the SMS code only", "已设置支付密码",
                TestSupport.call("/sysUser/fastupdatePaymentPassword", reset).getMessage());
        assertEquals("135790", wallet("2").getString("paymentPassword"));
    }

    /**
     * Wallet settings are reached through mine, then settings, then the wallet row; the given view
     * is then tapped there.
     */
    private static <T extends Activity> T fromWalletSettings(String phone, int view, Class<T> screen) {
        MainActivity main = mine(phone);
        click(root(main), R.id.settingView);
        SettingActivity settings = next(main, SettingActivity.class);
        click(root(settings), R.id.layout_xjk);
        XiaoJinKuSettingActivity walletSettings = next(settings, XiaoJinKuSettingActivity.class);
        click(root(walletSettings), view);
        return next(walletSettings, screen);
    }

    @Test
    public void bindSettingBindsAndUnbindsAlipay() {
        BindSettingActivity bind = fromWalletSettings(TestSupport.ADMIN, R.id.bindSetting, BindSettingActivity.class);
        // The "去绑定" label shows that the binding state has loaded. The settle lets any pending
        // work finish before the tap.
        waitText(bind, R.id.zfbaction, "去绑定");
        TestSupport.settle();
        click(root(bind), R.id.zfbaction);
        bindAlipay(bind, "wangfang@example.com", "王芳");
        waitForToast("绑定成功");
        waitText(bind, R.id.contentZfb, "wangfang@example.com");

        click(root(bind), R.id.zfbaction);
        // Unbinding asks for confirmation in a dialog; tapping its ok button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        waitForToast("已解除绑定");
        waitText(bind, R.id.contentZfb, "支付宝账号");
        // The binding row of ADMIN (creatorId "3") must be gone from the backend, not just from
        // the screen.
        assertTrue(server().where("binding", "creatorId", "3").isEmpty());

        click(root(bind), R.id.wxaction);
        // A WeChat login answer with error code 0 and an auth code, delivered to WXEntryActivity,
        // completes the WeChat binding.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "auth0315";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(auth);
        waitForToast("绑定成功");
        waitText(bind, R.id.contentWx, "微信用户0315");
    }

    @Test
    public void payPasswordIsResetWithTheSmsCode() {
        SetXJKPayPwdActivity reset = fromWalletSettings("13800000004", R.id.changePwd, SetXJKPayPwdActivity.class);
        // Confirming before a code was requested is refused.
        click(root(reset), R.id.ok);
        assertEquals("请先获取验证码", TestSupport.lastToast());
        click(root(reset), R.id.sendCode);
        // The button's label changes to "已发送…" once the code request succeeds. Only after that
        // does the backend hold a code to read.
        waitFor("code sent", () -> text(root(reset), R.id.sendCode).startsWith("已发送"));
        type(root(reset), R.id.code, BackendServer.lastSmsCode("13800000004"));
        click(root(reset), R.id.ok);
        keypad("设置小金库支付密码", "246810");
        keypad("请再次输入支付密码", "246810");
        waitForToast("支付密码修改成功");
        assertEquals("246810", wallet("4").getString("paymentPassword"));
    }

    @Test
    public void parentPaysAServiceFeeFromTheWalletBehindThePayPassword() {
        PayForStudentActivity pay = fromMine(TestSupport.PARENT, R.id.jiao_fei_view, PayForStudentActivity.class);
        RecyclerView list = pay.findViewById(R.id.recyclerView);
        View child = row(list, R.id.studentName, "张小明");
        click(root(pay), R.id.commit);
        // Committing with no student package selected is refused.
        assertEquals("请至少选择一个要购买的学生和套餐", TestSupport.lastToast());

        double cash = wallet("1").getDoubleValue("cashTotal");
        // menu2 on 张小明's row picks the package that costs 45 here, and xjkView chooses the wallet
        // as the payment method.
        click(child, R.id.menu2);
        click(root(pay), R.id.xjkView);
        click(root(pay), R.id.commit);
        // A wrong password is refused, and the payment can then be retried with the right one,
        // 123456.
        keypad("输入小金库支付密码", "111111");
        waitForToast("支付密码错误");
        click(root(pay), R.id.commit);
        keypad("输入小金库支付密码", "123456");
        waitForToast("支付完成");
        assertEquals(cash - 45, wallet("1").getDoubleValue("cashTotal"), 1e-9);
        // Status 2 marks a paid order, matching the check in the order-centre test.
        assertEquals(2, lastOrder("1", "SERVICE_FEE").getIntValue("status"));
        // The payment is also expected to extend the student's service.
        assertTrue(server().find("student", "301").getString("serviceUntil") != null);
    }

    @Test
    public void coinsAreBoughtWithTheWallet() {
        XueBiActivity xueBi = fromMine(TestSupport.PARENT, R.id.xueBiView, XueBiActivity.class);
        JSONObject w = wallet("1");
        int coins = w.getIntValue("learningCurrency");
        double cash = w.getDoubleValue("cashTotal");
        waitText(xueBi, R.id.zzcTv, "" + coins);
        // This only waits for the 60-coin package to appear; the row is not tapped. Buying it
        // costs 6 in cash.
        row(xueBi.findViewById(R.id.recyclerView), R.id.xueBi, "60学币");
        click(root(xueBi), R.id.chong_zhi);
        click(popup(), R.id.xjk);
        keypad("输入小金库支付密码", "123456");
        waitForToast("支付完成，学币即将到账");
        // The coin label refreshes to the new total after the purchase.
        waitText(xueBi, R.id.zzcTv, "" + (coins + 60));
        assertEquals(cash - 6, wallet("1").getDoubleValue("cashTotal"), 1e-9);
    }

    @Test
    public void aShortBalanceIsRefused() {
        // STUDENT has too little cash for 6, so the purchase is refused and no coins are added.
        XueBiActivity xueBi = fromMine(STUDENT, R.id.xueBiView, XueBiActivity.class);
        row(xueBi.findViewById(R.id.recyclerView), R.id.xueBi, "60学币");
        click(root(xueBi), R.id.chong_zhi);
        click(popup(), R.id.xjk);
        keypad("输入小金库支付密码", "123456");
        waitForToast("小金库余额不足");
        assertEquals(0, wallet("7").getIntValue("learningCurrency"));
    }

    @Test
    public void coinAndFlowerBillsShowTheMonth() {
        XueBiActivity xueBi = fromMine(TestSupport.PARENT, R.id.xueBiView, XueBiActivity.class);
        click(root(xueBi), R.id.actionView);
        XueBiZhangDanActivity coinBill = next(xueBi, XueBiZhangDanActivity.class);
        // Coin rewards received this month, summed from the backend, must match the label.
        waitText(coinBill, R.id.xiao_fei, monthTotal("currencyRecord", "currencyOperationType", "CURRENCY_REWARD", "currencyNumber"));
        ((ViewPager) coinBill.findViewById(R.id.viewPager)).setCurrentItem(1);
        row(TestSupport.fragment(coinBill, FragmentXueBiXiaoFeiJiLu.class).getView().findViewById(R.id.recyclerView),
                R.id.name, "打赏帖子《春游记》");

        XiaoHuaHuaActivity flowers = fromMine(TestSupport.PARENT, R.id.duiXianView, XiaoHuaHuaActivity.class);
        click(root(flowers), R.id.actionView);
        XiaoHuaZhangDanActivity flowerBill = next(flowers, XiaoHuaZhangDanActivity.class);
        // Flowers received this month, summed from the backend, must match the label.
        waitText(flowerBill, R.id.huo_de, monthTotal("floretRecord", "floretOperationType", "FLORET_GETREWARD", "floretNumber"));
        row(TestSupport.fragment(flowerBill, FragmentXiaoHuaHuoDeJiLu.class).getView().findViewById(R.id.recyclerView),
                R.id.name, "李明送出小花花");
    }

    @Test
    public void flowersTurnIntoCash() {
        XiaoHuaHuaActivity flowers = fromMine(TestSupport.PARENT, R.id.duiXianView, XiaoHuaHuaActivity.class);
        JSONObject w = wallet("1");
        int count = w.getIntValue("totalFlowers");
        double cash = w.getDoubleValue("cashTotal");
        waitText(flowers, R.id.zzcTv, "" + count);
        type(root(flowers), R.id.count, "30");
        click(root(flowers), R.id.ok);
        // Fewer than 50 flowers are refused. 50 flowers are shown as ¥0.42 and credit exactly that
        // amount.
        assertEquals("兑现数量不能小于50", TestSupport.lastToast());
        type(root(flowers), R.id.count, "50");
        assertEquals("可兑现：¥0.42", text(root(flowers), R.id.allMoney));
        click(root(flowers), R.id.ok);
        waitForToast("兑换成功，零钱已入账");
        waitText(flowers, R.id.zzcTv, "" + (count - 50));
        assertEquals(cash + 0.42, wallet("1").getDoubleValue("cashTotal"), 1e-9);
    }

    @Test
    public void billsTotalTheMonthAndListEachKind() {
        XiaoJinKuActivity xjk = fromMine(STAFF, R.id.xjkView, XiaoJinKuActivity.class);
        click(root(xjk), R.id.actionView);
        ZhangDanActivity bills = next(xjk, ZhangDanActivity.class);
        // STAFF's bills are checked against fixed totals, so they rely on that user's backend
        // records.
        waitText(bills, R.id.shou_ru, "¥200.00");
        assertEquals("¥30.00", text(root(bills), R.id.zhi_chu));
        row(TestSupport.fragment(bills, FragmentZhangDanList.class).getView().findViewById(R.id.recyclerView),
                R.id.name, "零钱充值");
        click(root(bills), R.id.tong_ji);
        ZhangDanTongJiActivity stats = next(bills, ZhangDanTongJiActivity.class);
        View month = TestSupport.fragment(stats, FragmentZhangDanTongJi.class).getView();
        // The statistics line puts expense before income, separated by the spaces shown.
        waitFor("month totals", () -> "支出¥30.00        收入¥200.00".equals(text(month, R.id.desc)));
        assertEquals("缴费/4.3%", text(month, R.id.jiao_fei));
    }

    @Test
    public void rewardsReceivedAddUp() {
        XiaoJinKuActivity xjk = fromMine(TestSupport.TEACHER, R.id.xjkView, XiaoJinKuActivity.class);
        click(root(xjk), R.id.huo_shang_view);
        HuoShangActivity rewards = next(xjk, HuoShangActivity.class);
        // The teacher's rewards received are checked against a fixed total of ¥7.50.
        waitText(rewards, R.id.zzcTv, "¥7.50");
        row(rewards.findViewById(R.id.recyclerView), R.id.name, "张丽打赏了你的帖子");
    }

    @Test
    public void pointsOpenFromTheWalletAndTurnIntoCash() {
        XiaoJinKuActivity xjk = fromMine(TestSupport.PARENT, R.id.xjkView, XiaoJinKuActivity.class);
        click(root(xjk), R.id.ji_fen);
        JiFenActivity points = next(xjk, JiFenActivity.class);
        JSONObject w = wallet("1");
        int total = w.getIntValue("integralTotal");
        double cash = w.getDoubleValue("cashTotal");
        waitText(points, R.id.jfTv, "" + total);
        // Parents see the homework task and its points, but tapping it is refused.
        waitText(points, R.id.zy_desc, "可获得10积分");
        click(root(points), R.id.zy_next);
        assertEquals("只有教师端才可发布作业", TestSupport.lastToast());

        click(root(points), R.id.dui_xian);
        JiFenDuiHuanActivity cashOut = next(points, JiFenDuiHuanActivity.class);
        // 150 is refused as not a multiple of 100. 200 is accepted, costing 200 points and
        // crediting 2 in cash, which is 100 points per unit of cash.
        for (String amount : new String[]{"150", "200"}) {
            try {
                Thread.sleep(600); // the screen ignores a second tap within 500 ms
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            type(root(cashOut), R.id.ji_fen, amount);
            click(root(cashOut), R.id.ok);
        }
        assertTrue(ShadowToast.showedToast("请输入100的整数倍"));
        waitForToast("兑现成功");
        assertEquals(total - 200, wallet("1").getIntValue("integralTotal"));
        assertEquals(cash + 2, wallet("1").getDoubleValue("cashTotal"), 1e-9);
        click(root(points), R.id.ming_xi);
        // The points detail screen shows the 200 points just cashed out.
        waitText(next(points, JiFenMingXiActivity.class), R.id.duiHuan, "200");
    }

    /** A child the parent added in the app (张小华) is paid for; the order's card in 消息 opens the order centre. */
    @Test
    public void unpaidFeeOrderIsPaidAgainFromTheOrderCentre() {
        MainActivity main = mine(TestSupport.PARENT);
        click(root(main), R.id.jiao_fei_view);
        PayForStudentActivity pay = next(main, PayForStudentActivity.class);
        // menu1 on 张小华's row picks the package that costs 10 here.
        click(SafetyTest.waitForRow(pay.findViewById(R.id.recyclerView), R.id.studentName, "张小华"), R.id.menu1);
        click(root(pay), R.id.commit);
        waitFor("WeChat order", () -> lastOrder("1", "SERVICE_FEE") != null
                && "WeiXin".equals(lastOrder("1", "SERVICE_FEE").getString("paymentType")));
        // This is the row object the backend holds. The status checks below read this same object,
        // so they pass only if marking it paid updates the row in place.
        JSONObject order = lastOrder("1", "SERVICE_FEE");
        TestSupport.settle();

        click(root(main), R.id.tab_message);
        // The fee order sends a system notice. Its card leads to the order centre.
        TestSupport.waitForRow(main, "系统通知", R.id.item_main).performClick();
        ConversationMessageActivity messages = next(main, ConversationMessageActivity.class);
        TestSupport.waitForRow(messages, "您的缴费订单已生成", R.id.cardView).performClick();
        OrderCenterActivity centre = next(messages, OrderCenterActivity.class);
        FragmentOrderList unpaid = TestSupport.fragment(centre, FragmentOrderList.class);
        View item = row(unpaid.getView().findViewById(R.id.recyclerView), R.id.title, "张小华 续费月度套餐");
        // An unpaid order offers "继续支付"; tapping it starts the payment again.
        assertEquals("¥10.00  继续支付", text(item, R.id.price));
        click(item, R.id.price);
        TestSupport.settle();
        // Starting the payment again does not pay the order.
        assertEquals(0, order.getIntValue("status"));
        Wallet.markPaid(server(), order.getString("orders"));
        weChatPaid();
        waitForToast("支付完成");
        assertEquals(2, order.getIntValue("status"));
        // Once paid, the order must drop out of the unpaid list.
        waitFor("paid order leaves the list", () -> find(unpaid.getView().findViewById(R.id.recyclerView), R.id.title, "张小华 续费月度套餐") == null);
    }
}
