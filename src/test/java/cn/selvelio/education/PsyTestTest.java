/*
 * Robolectric tests for the psychology-test screens: a test's detail page, buying with the wallet
 * or for free, the my-tests tabs split by order state, taking a test, and its report. Setup and
 * lookups use CounselTest helpers. Orders are seeded with CounselTest.order from a test paper id,
 * an amount and a status number; open() starts a screen from an intent; page() and action() read a
 * tab's order rows. The asserts tie the status numbers together this way. Status 0 is unpaid and
 * its action reads 支付. Cancelling it gives 1. Status 2 is paid with the action 立即测试. Finishing the
 * quiz gives 3, and its action reads 查看报告.
 */
package cn.selvelio.education;

import static cn.selvelio.education.CounselTest.action;
import static cn.selvelio.education.CounselTest.badge;
import static cn.selvelio.education.CounselTest.open;
import static cn.selvelio.education.CounselTest.order;
import static cn.selvelio.education.CounselTest.orderView;
import static cn.selvelio.education.CounselTest.page;
import static cn.selvelio.education.CounselTest.waitForText;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zyyoona7.popup.EasyPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.selvelio.education.ui.activity.BuyXinLiCeShiActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.WoDeCeShiActivity;
import cn.selvelio.education.ui.activity.WoDeFaBuActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiDaTiActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoUserActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiBaoGaoActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiInfoActivity;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentWoDeCeShi;

/** Psychology tests: a test's page, buying, my tests by state, reports. */
@RunWith(RobolectricTestRunner.class)
public class PsyTestTest extends ScreenTest {
    /**
     * Order type key passed to order() and badge(), so only psychology-test orders are seeded and
     * counted.
     */
    private static final String TEST = "PSYCHOLOGY_TEST";

    private static XinLiCeShiInfoActivity detail(String id) {
        return open(XinLiCeShiInfoActivity.class, new Intent().putExtra("id", id).putExtra("action", true));
    }

    @Test
    public void testPageMarksWantToTestAndOpensBuyingButItsCreatorIsRefused() {
        login(TestSupport.PARENT);
        // Test 2362 belongs to another user, so the parent sees the full page with its price and
        // both counters at zero.
        XinLiCeShiInfoActivity a = detail("2362");
        View root = a.getWindow().getDecorView();
        waitForText(root, "考试焦虑测评");
        waitForText(root, "¥9.90");
        waitForText(root, "0人测过");
        waitForText(root, "0人想测");
        // Tapping the like view raises the want-to-test counter from 0 to 1 on the page.
        click(root, R.id.likeView);
        waitForText(root, "1人想测");
        click(root, R.id.buy);
        // The intent is peeked before next() takes the started activity, so its id extra can still
        // be checked afterwards.
        Intent buy = shadowOf(a).peekNextStartedActivity();
        next(a, BuyXinLiCeShiActivity.class);
        assertEquals("2362", buy.getStringExtra("id"));

        // Test 2361 is the counsellor's own. The buy click is refused with a toast and starts no
        // screen.
        login(CounselTest.COUNSELLOR);
        XinLiCeShiInfoActivity own = detail("2361");
        View ownRoot = own.getWindow().getDecorView();
        waitForText(ownRoot, "情绪状态自评");
        click(ownRoot, R.id.buy);
        assertEquals("咨询师不能进行购买", TestSupport.lastToast());
        assertNull(shadowOf(own).peekNextStartedActivity());
    }

    @Test
    public void reportFromScoreThenMyTestsReopenIt() {
        login(TestSupport.PARENT);
        // A test taken to its report, as the report screen leaves it.
        String paid = order(TEST, "2361", 0, 3).getString("orders");
        JSONObject record = new JSONObject();
        record.put("creatorId", "1");
        record.put("orderId", paid);
        record.put("score", 5);
        record.put("content", "<p>你近期情绪有些波动。</p>");
        server().insert("psyUserTestReportRecord", record);

        // A second order with status 2 should appear on the to-test tab instead.
        String toTest = order(TEST, "2361", 0, 2).getString("orders");
        // The index extra picks the starting tab. Pages 1 and 2 are both read, so the same order
        // can be shown on one tab and absent on the other.
        WoDeCeShiActivity mine = open(WoDeCeShiActivity.class, new Intent().putExtra("index", 2));
        View done = page(mine, FragmentWoDeCeShi.class, 2);
        View open = page(mine, FragmentWoDeCeShi.class, 1);
        waitFor("reported order", () -> "查看报告".equals(action(done, paid)));
        waitFor("paid order", () -> "立即测试".equals(action(open, toTest)));
        // The reported order does not also appear among the orders still to be taken.
        assertNull(action(open, paid));
        orderView(done, R.id.action, paid).performClick();
        // The report screen starts asynchronously after the click, so next() waits for the pending
        // start.
        waitFor("report screen", () -> shadowOf(mine).peekNextStartedActivity() != null);
        XinLiCeShiBaoGaoActivity report = next(mine, XinLiCeShiBaoGaoActivity.class);
        waitForText(report.getWindow().getDecorView(), "您目前的测试得分：5分");
    }

    /** Taps the pay-password pad's digits, as the user enters 123456. */
    static void enterPayPassword(Object buyScreen) {
        // The pay-password popup is read from the buy screen's field by reflection. It exists only
        // after pay is clicked, hence the wait.
        waitFor("pay password pad", () -> CounselTest.<EasyPopup>field(buyScreen, "popupPayPwd") != null);
        View pad = CounselTest.<EasyPopup>field(buyScreen, "popupPayPwd").getContentView();
        // Presses the six digit keys in order, entering the 123456 that the seeded wallet accepts.
        for (int id : new int[]{R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6}) {
            click(pad, id);
        }
    }

    @Test
    public void buyTestWithTheWalletAndGetAFreeOneAtOnce() {
        login(TestSupport.PARENT);
        BuyXinLiCeShiActivity buy = open(BuyXinLiCeShiActivity.class, new Intent().putExtra("name", "考试焦虑测评")
                .putExtra("price", 9.9).putExtra("id", "2362"));
        View root = buy.getWindow().getDecorView();
        waitForText(root, "¥9.90");
        // Wallet balance before paying. After paying it must be exactly 9.9 lower, within a 1e-9
        // tolerance for the double.
        double cash = server().first("wallet", "userId", "1").getDoubleValue("cashTotal");
        // Chooses the wallet as the way to pay before pressing pay.
        click(root, R.id.xjkView);
        click(root, R.id.pay);
        enterPayPassword(buy);
        waitForToast("支付完成");
        assertEquals(cash - 9.9, server().first("wallet", "userId", "1").getDoubleValue("cashTotal"), 1e-9);
        // The order number is read from the screen's field because the screen creates the order
        // itself.
        String paid = CounselTest.<String>field(buy, "orders");
        assertEquals(2, server().first("treasuryOrder", "orders", paid).getIntValue("status"));

        BuyXinLiCeShiActivity free = open(BuyXinLiCeShiActivity.class, new Intent().putExtra("name", "情绪状态自评")
                .putExtra("price", 0d).putExtra("id", "2361"));
        View freeRoot = free.getWindow().getDecorView();
        waitForText(freeRoot, "免费");
        click(freeRoot, R.id.pay);
        // A free test needs no password: pay closes the screen, and the order is stored already
        // paid (status 2).
        waitFor("free order", () -> free.isFinishing());
        JSONObject row = server().first("treasuryOrder", "orders", CounselTest.<String>field(free, "orders"));
        assertEquals(2, row.getIntValue("status"));
        assertEquals("2361", row.getString("testPaperId"));

        // Test 2362 costs 9.9 on the server, but this intent claims a price of 0.
        BuyXinLiCeShiActivity zero = open(BuyXinLiCeShiActivity.class, new Intent().putExtra("name", "考试焦虑测评")
                .putExtra("price", 0d).putExtra("id", "2362"));
        click(zero.getWindow().getDecorView(), R.id.pay);
        waitFor("order", () -> zero.isFinishing());
        JSONObject priced = server().first("treasuryOrder", "orders", CounselTest.<String>field(zero, "orders"));
        // The order stays unpaid at the server's price, so the price in the intent does not make a
        // paid test free.
        assertEquals("a price of 0 sent for a paid test", 0, priced.getIntValue("status"));
        assertEquals(9.9, priced.getDoubleValue("amount"), 1e-9);
    }

    /** The row view around the text that holds a view with this id. */
    static View rowWith(View root, String text, int id) {
        // Climbs from the first view showing the text until an ancestor contains the id. It
        // returns the view with that id, not the row itself.
        waitForText(root, text);
        View v = CounselTest.texts(root, text).get(0);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    @Test
    public void browseTestsFromThePsychologyHome() {
        XinLiShuDaoUserActivity home = CounselTest.psychology(TestSupport.PARENT, XinLiShuDaoUserActivity.class);
        // The xlcs entry on the psychology home opens the test list.
        click(home.getWindow().getDecorView(), R.id.xlcs);
        XinLiCeShiActivity list = next(home, XinLiCeShiActivity.class);
        View root = list.getWindow().getDecorView();
        waitForText(root, "情绪状态自评");
        // On list rows the view with the price id shows the taken-count text.
        assertEquals("0人测过", ((android.widget.TextView) rowWith(root, "考试焦虑测评", R.id.price)).getText().toString());
        rowWith(root, "考试焦虑测评", R.id.action).performClick();
        XinLiCeShiInfoActivity info = next(list, XinLiCeShiInfoActivity.class);
        // The list passes the row's test id to the detail screen.
        assertEquals("2362", info.getIntent().getStringExtra("id"));
    }

    @Test
    public void takeABoughtTestAndGetTheReport() {
        login(TestSupport.PARENT);
        // A paid order (status 2) on the free test 2361, ready to be taken.
        String paid = order(TEST, "2361", 0, 2).getString("orders");
        WoDeCeShiActivity mine = open(WoDeCeShiActivity.class, new Intent().putExtra("index", 1));
        View tab = page(mine, FragmentWoDeCeShi.class, 1);
        waitFor("paid order", () -> "立即测试".equals(action(tab, paid)));
        orderView(tab, R.id.action, paid).performClick();
        XinLiCeShiDaTiActivity quiz = next(mine, XinLiCeShiDaTiActivity.class);
        View root = quiz.getWindow().getDecorView();
        // Picks one answer per question. These two answers add up to the score of 5 that the
        // report shows.
        CounselTest.tap(root, "一般");
        CounselTest.tap(root, "下一题");
        CounselTest.tap(root, "经常失眠");
        CounselTest.tap(root, "查看测评报告");
        waitFor("report screen", () -> shadowOf(quiz).peekNextStartedActivity() != null);
        XinLiCeShiBaoGaoActivity report = next(quiz, XinLiCeShiBaoGaoActivity.class);
        waitForText(report.getWindow().getDecorView(), "您目前的测试得分：5分");
        // Finishing the quiz moves the order to status 3 and stores a report record with the score
        // against the order.
        assertEquals(3, server().first("treasuryOrder", "orders", paid).getIntValue("status"));
        assertEquals(5, server().first("psyUserTestReportRecord", "orderId", paid).getIntValue("score"));
    }

    @Test
    public void counsellorViewsOwnTestsWithoutTheBuyBar() {
        login(CounselTest.COUNSELLOR);
        // Index 2 opens the counsellor's published tests tab, which lists only the counsellor's
        // own test.
        WoDeFaBuActivity mine = open(WoDeFaBuActivity.class, new Intent().putExtra("index", 2));
        View root = mine.getWindow().getDecorView();
        rowWith(root, "情绪状态自评", R.id.action).performClick();
        assertTrue(CounselTest.texts(root, "考试焦虑测评").isEmpty());
        XinLiCeShiInfoActivity info = next(mine, XinLiCeShiInfoActivity.class);
        waitForText(info.getWindow().getDecorView(), "情绪状态自评");
        // On the counsellor's own test the detail screen hides the bottom bar that holds the buy
        // button.
        assertEquals(View.GONE, info.findViewById(R.id.bottomView).getVisibility());
    }

    @Test
    public void myTestCountsOnTheMineTabOpenTheUnpaidOnesToClose() {
        // Orders are seeded before login: one unpaid, one to take and one done.
        String unpaid = order(TEST, "2362", 9.9, 0).getString("orders");
        order(TEST, "2361", 0, 2);
        order(TEST, "2361", 0, 3);
        login(TestSupport.PARENT);
        // The home screen is built directly so that the test can pause and resume it later to
        // refresh the Mine tab.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        click(home.get().getWindow().getDecorView(), R.id.tab_mine);
        View mine = TestSupport.fragment(home.get(), FragmentMine.class).requireView();
        // Each badge is checked against the orders with the status passed to badge(): 0 for
        // unpaid, 2 for to take, 3 for done.
        waitFor("counts", () -> badge(mine, R.id.daiZhiFuTestCount, TEST, 0) && badge(mine, R.id.daiCeShiTestCount, TEST, 2)
                && badge(mine, R.id.yiWanChengTestCount, TEST, 3));
        click(mine, R.id.daiZhiFuTest);
        WoDeCeShiActivity list = next(home.get(), WoDeCeShiActivity.class);
        View tab = page(list, FragmentWoDeCeShi.class, 0);
        waitFor("unpaid order", () -> "支付".equals(action(tab, unpaid)));
        // The row's more button opens a popup; its delete entry cancels the order.
        orderView(tab, R.id.more, unpaid).performClick();
        CounselTest.popup(list, tab).getContentView().findViewById(R.id.delete).performClick();
        waitForToast("已取消");
        assertNull(action(tab, unpaid));
        // Cancelling sets the order to status 1, so it leaves the unpaid tab.
        assertEquals(1, server().first("treasuryOrder", "orders", unpaid).getIntValue("status"));
        // Pausing and resuming makes the Mine tab load its counts again after the cancel.
        home.pause().resume();
        waitFor("count after closing", () -> badge(mine, R.id.daiZhiFuTestCount, TEST, 0));
    }
}
