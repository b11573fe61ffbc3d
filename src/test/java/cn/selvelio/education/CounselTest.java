/*
 * Drives the counselling screens under Robolectric, as a parent and as a counsellor, then checks
 * both what the screens show and what they write back to the store behind server(). Tests seed
 * rows such as orders and projects straight into that store, log in, and open activities in one of
 * two ways: by following an intent a screen launched, through next(), or directly, through open().
 * Views are found by recursive walks over the decor view: texts() matches visible text,
 * orderView() matches an id plus a ZiXunOrder tag, and shown() matches a visible id. Private
 * popups and order numbers are read with field(). Counsellor rows are looked up by creatorId "6"
 * and the parent's by "1".
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.zyyoona7.popup.EasyPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.ui.activity.CounselorUserInfoActivity;
import cn.selvelio.education.ui.activity.EditShanChangLingYuActivity;
import cn.selvelio.education.ui.activity.EditShouXunBeiJingActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.ShouXunBeiJingActivity;
import cn.selvelio.education.ui.activity.EditZiXunPingJiaActivity;
import cn.selvelio.education.ui.activity.EditZiXunXiangMuActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.BuyZiXunFuWuActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.MyCounselorInfoActivity;
import cn.selvelio.education.ui.activity.QinZiJiaoYuActivity;
import cn.selvelio.education.ui.activity.QinZiJiaoYuInfoActivity;
import cn.selvelio.education.ui.activity.WoDeFaBuActivity;
import cn.selvelio.education.ui.activity.XinLiJianKangActivity;
import cn.selvelio.education.ui.activity.XinLiJianKangInfoActivity;
import cn.selvelio.education.ui.activity.SetFuWuTimeActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoCounselorActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoUserActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoYuYueActivity;
import cn.selvelio.education.ui.activity.XinLiZiXunActivity;
import cn.selvelio.education.ui.activity.WoDeZiXunActivity;
import cn.selvelio.education.ui.activity.ZXSWoDeFuWuActivity;
import cn.selvelio.education.ui.activity.ZiXunFuWuCommentActivity;
import cn.selvelio.education.ui.activity.ZiXunFuWuInfoActivity;
import cn.selvelio.education.ui.activity.ZiXunShiFuWuActivity;
import cn.selvelio.education.ui.activity.ZiXunShiInfoActivity;
import cn.selvelio.education.ui.activity.ZiXunShiListActivity;
import cn.selvelio.education.ui.activity.ZiXunShiXiangMuActivity;
import cn.selvelio.education.ui.activity.ZiXunShiZhengShuActivity;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentWoDeZiXun;
import cn.selvelio.education.ui.fragment.FragmentZXSWoDeFuWu;
import cn.selvelio.education.ui.fragment.FragmentZiXunYuYueInputContent;
import cn.selvelio.education.ui.fragment.FragmentZiXunYuYueSelectTime;
import cn.selvelio.education.utils.SPUtils;

/** Counselling: counsellors, services, orders, bookings, reviews; the counsellor's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CounselTest extends ScreenTest {
    /**
     * Phone number used to log in as the counsellor; the tests then look that account's rows up by
     * creatorId "6" and user id 6.
     */
    static final String COUNSELLOR = "13800000006";
    /**
     * Order type for counselling purchases; order() switches its reference key on this value, and
     * badge() counts by it.
     */
    static final String CONSULTING = "PSYCHOLOGY_CONSULTING";
    /**
     * Counter appended to every generated order number, so two orders made within one nanoTime
     * tick still differ.
     */
    private static int serial;

    /** An order of the parent's, as buying stores it (the wallet's createOrder, with its jsonDetail). */
    static JSONObject order(String orderType, String projectsId, double amount, int status) {
        // The true argument builds an ordered JSONObject, so fields keep the order they are put
        // in.
        JSONObject o = new JSONObject(true);
        // String concatenation joins the three parts as text: "T23", then the nanoTime digits,
        // then the serial, so nanoTime 1234 with serial 5 gives "T2312345".
        o.put("orders", "T23" + System.nanoTime() + serial++);
        o.put("orderType", orderType);
        o.put("creatorId", "1");
        // A consulting order refers to its service through projectsId; any other type stores the
        // id as testPaperId.
        o.put(CONSULTING.equals(orderType) ? "projectsId" : "testPaperId", projectsId);
        o.put("amount", amount);
        o.put("status", status);
        // Returns the inserted row, from which callers take the "orders" number to find the row
        // again in the lists.
        return server().insert("treasuryOrder", o);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; a null intent
        // becomes an empty Intent so screens reading extras still get one.
        T a = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent).setup().get();
        // Runs the tasks posted to the main looper during startup, so loads queued there finish
        // before the caller looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The views under root (itself included) whose text is the given one. */
    static List<TextView> texts(View root, String text) {
        // Depth-first pre-order walk, so get(0) on the result is the first match in tree order,
        // which tap() relies on.
        List<TextView> out = new ArrayList<>();
        // contentEquals compares against the CharSequence from getText() without needing a String;
        // isShown() keeps hidden copies of the text, such as views in other tabs or gone rows, out
        // of the result.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    static void waitForText(View root, String text) {
        // Polls through waitFor until at least one visible view shows exactly this text.
        waitFor(text, () -> !texts(root, text).isEmpty());
    }

    /** Taps the text, or its nearest ancestor that takes clicks. */
    static void tap(View root, String text) {
        waitForText(root, text);
        View v = texts(root, text).get(0);
        // Climbs to the first ancestor with a click listener, since list rows usually put the
        // listener on the row and not on the TextView; the loop expects such an ancestor to exist.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling the main looper lets the click's posted work, such as starting a screen, happen
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view with this id whose tag is the order. */
    static View orderView(View root, int id, String orderNo) {
        // Each matching row view carries its ZiXunOrder as the tag, so id plus order number picks
        // out one order's button among many rows.
        if (root.getId() == id && root.getTag() instanceof ZiXunOrder && orderNo.equals(((ZiXunOrder) root.getTag()).getOrderNo())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = orderView(((ViewGroup) root).getChildAt(i), id, orderNo);
                if (v != null) {
                    return v;
                }
            }
        }
        // Null when the order has no row in this subtree; tests use this to see a closed order
        // drop from its list.
        return null;
    }

    static String action(View root, String orderNo) {
        View v = orderView(root, R.id.action, orderNo);
        // Gives the label of the order's action button, or null when the row is absent, so a
        // waitFor comparing labels keeps polling until the row appears.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The page of a tab activity whose fragment was made with this type. */
    static View page(FragmentActivity a, Class<? extends Fragment> cls, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tab pages share one fragment class and differ only by the "type" argument, so a
            // fragment of this class without arguments would throw here.
            if (cls.isInstance(f) && f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        // Raised as an AssertionError so a missing page fails the test in the same way an
        // assertion does.
        throw new AssertionError("no page " + type);
    }

    /** A field of a screen or fragment (its popup, its order number). */
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and ends in an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            T value = (T) field.get(owner);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The popup that the page's fragment keeps for its "more" action. */
    static EasyPopup popup(FragmentActivity a, View page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() == page) {
                // Matches the fragment by its root view, then reads its private popupDelete field.
                return field(f, "popupDelete");
            }
        }
        throw new AssertionError("no fragment of this page");
    }

    static void confirmDialog() {
        // Clicks the OK button of the most recently shown dialog; it must be called after the
        // action that opens the dialog, or it presses an older one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T psychology(String phone, Class<T> expected) {
        // The 心理疏导 entry sits either on the main menu or behind 更多, so both paths are handled.
        MainActivity main = openMain(phone);
        Activity from = main;
        if (TestSupport.menuNames(main).contains("心理疏导")) {
            menu(main, "心理疏导").performClick();
        } else {
            menu(main, "更多").performClick();
            // From here on, the screen that will start the psychology activity is the more-menu
            // screen, not the main one.
            from = next(main, MoreMenuActivity.class);
            Activity more = from;
            waitFor("more menu", () -> TestSupport.menuNames(more).contains("心理疏导"));
            menu(more, "心理疏导").performClick();
        }
        // A final copy is needed because the lambda below cannot capture the reassigned variable
        // from.
        Activity start = from;
        // Waits until the launching screen has queued an intent, then turns that intent into the
        // expected activity.
        waitFor("psychology screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    @Test
    public void chooseCounsellorShowsProfileCertificatesAndServices() {
        XinLiShuDaoUserActivity home = psychology(TestSupport.PARENT, XinLiShuDaoUserActivity.class);
        // The counsellor card leads to the counsellor list; the next steps find a counsellor by
        // name and open that counsellor's profile.
        click(home.getWindow().getDecorView(), R.id.zxsCard);
        ZiXunShiListActivity list = next(home, ZiXunShiListActivity.class);
        View root = list.getWindow().getDecorView();
        waitForText(root, "吴敏");
        tap(root, "周静");
        ZiXunShiInfoActivity info = next(list, ZiXunShiInfoActivity.class);
        View infoRoot = info.getWindow().getDecorView();
        waitForText(infoRoot, "国家二级心理咨询师");
        waitForText(infoRoot, "从业年限：10年");

        // Pops the intent the profile screen queued, so it does not linger; the certificate and
        // service screens are then opened directly with counsellor id "6".
        shadowOf(info).getNextStartedActivity();
        Intent certs = new Intent().putExtra("id", "6");
        View certRoot = open(ZiXunShiZhengShuActivity.class, certs).getWindow().getDecorView();
        waitFor("certificate", () -> certificateImages(certRoot) > 0);
        View services = open(ZiXunShiFuWuActivity.class, certs).getWindow().getDecorView();
        waitForText(services, "学习压力一对一咨询");
        // The other service stays absent, which shows the service screen lists only this
        // counsellor's services.
        assertTrue(texts(services, "亲子沟通咨询").isEmpty());
    }

    static View shown(View root, int id) {
        // Returns the first visible view with this id in pre-order, or null; an invisible view
        // with the same id is passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static int certificateImages(View root) {
        int n = 0;
        // Counts each R.id.imageView that has a tag stored under R.id.tag_001; an image view
        // without that tag is not counted.
        if (root.getId() == R.id.imageView && root.getTag(R.id.tag_001) != null) {
            n++;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += certificateImages(((ViewGroup) root).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void servicesBySpecialty() {
        login(TestSupport.PARENT);
        XinLiZiXunActivity a = open(XinLiZiXunActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitForText(root, "周静");
        assertTrue(texts(root, "吴敏").isEmpty());
        androidx.recyclerview.widget.RecyclerView tags = root.findViewById(R.id.tagRecycler);
        // The RecyclerView creates rows only near the visible range, so the list is scrolled to
        // the third tag first; otherwise tap() could not find the 亲子关系 chip.
        tags.scrollToPosition(2);
        tap(root, "亲子关系");
        waitForText(root, "吴敏");
        // After the specialty chip is chosen, the list shows the other counsellor, and the one
        // shown before has dropped out.
        assertTrue(texts(root, "周静").isEmpty());
    }

    @Test
    public void serviceShowsRatingAndReviewsDeletesOwnReviewThenIsBoughtWithTheWallet() {
        login(TestSupport.PARENT);
        Map<String, Object> review = new HashMap<>();
        // The review is tied to a status-3 order for service 2341, which the save call uses as its
        // source order.
        review.put("orderId", order(CONSULTING, "2341", 99, 3).getString("orders"));
        review.put("sourceId", "2341");
        review.put("content", "老师很耐心，孩子放松多了。");
        review.put("satisfaction", "5");
        // Saves the review through the app's API rather than the store, so whatever that endpoint
        // records comes along with the comment.
        assertTrue(TestSupport.call("/psyEvaluate/saveEvaluate", review).isSuccess());
        // The "action" extra set to true is passed to the detail screen, which later offers the
        // buy button.
        ZiXunFuWuInfoActivity info = open(ZiXunFuWuInfoActivity.class, new Intent().putExtra("id", "2341").putExtra("action", true));
        View root = info.getWindow().getDecorView();
        waitForText(root, "学习压力一对一咨询");
        waitForText(root, "¥99.00");
        waitForText(root, "1条评论");
        click(root, R.id.commentBody);
        ZiXunFuWuCommentActivity comments = next(info, ZiXunFuWuCommentActivity.class);
        View commentRoot = comments.getWindow().getDecorView();
        waitForText(commentRoot, "老师很耐心，孩子放松多了。");
        View own = texts(commentRoot, "老师很耐心，孩子放松多了。").get(0);
        // Climbs from the comment text to its R.id.body row, which is where the long-click that
        // opens the delete popup is handled.
        while (own.getId() != R.id.body) {
            own = (View) own.getParent();
        }
        own.performLongClick();
        // The explicit type argument is needed because field() infers its return type and the call
        // chains straight into getContentView().
        CounselTest.<EasyPopup>field(comments, "popupDelete").getContentView().findViewById(R.id.delete).performClick();
        confirmDialog();
        waitForToast("已删除");
        assertNull(server().first("circleCommentDetails", "content", "老师很耐心，孩子放松多了。"));
        // Returns to the detail screen, still held as info, to buy the same service.
        click(root, R.id.buy);
        BuyZiXunFuWuActivity buy = next(info, BuyZiXunFuWuActivity.class);
        View buyRoot = buy.getWindow().getDecorView();
        // Balance before paying, so the check afterwards is a difference: for example, 500 before
        // a 99 purchase must leave 401.
        double cash = server().first("wallet", "userId", "1").getDoubleValue("cashTotal");
        // Chooses a payment option on the buy screen before pay, so payment then goes through the
        // password entry.
        click(buyRoot, R.id.xjkView);
        click(buyRoot, R.id.pay);
        PsyTestTest.enterPayPassword(buy);
        waitForToast("支付完成");
        next(buy, WoDeZiXunActivity.class);
        assertEquals(cash - 99, server().first("wallet", "userId", "1").getDoubleValue("cashTotal"), 1e-9);
        // The order number is read from the buy screen's private orders field, since it is made
        // inside the screen.
        JSONObject bought = server().first("treasuryOrder", "orders", (String) field(buy, "orders"));
        assertEquals("2341", bought.getString("projectsId"));
        assertEquals(2, bought.getIntValue("status"));

        // Opens the buy screen with an explicit price of 0 for a service that costs 99, to see
        // what the stored order carries.
        BuyZiXunFuWuActivity zero = open(BuyZiXunFuWuActivity.class, new Intent().putExtra("name", "学习压力一对一咨询")
                .putExtra("price", 0d).putExtra("id", "2341"));
        click(zero.getWindow().getDecorView(), R.id.pay);
        waitFor("order", () -> zero.isFinishing());
        JSONObject priced = server().first("treasuryOrder", "orders", (String) field(zero, "orders"));
        // The order stays at status 0 and its amount is 99, so the stored order takes the
        // service's own price rather than the 0 in the intent.
        assertEquals("a price of 0 sent for a paid service", 0, priced.getIntValue("status"));
        assertEquals(99, priced.getDoubleValue("amount"), 1e-9);
    }

    @Test
    public void myConsultationsCloseAnUnpaidOrder() {
        login(TestSupport.PARENT);
        String unpaid = order(CONSULTING, "2343", 150, 0).getString("orders");
        // Index 0 opens the tab built with type 0, where the new status-0 order shows a 支付 action.
        WoDeZiXunActivity a = open(WoDeZiXunActivity.class, new Intent().putExtra("index", 0));
        View tab = page(a, FragmentWoDeZiXun.class, 0);
        waitFor("unpaid order", () -> "支付".equals(action(tab, unpaid)));
        // The row's more button opens the fragment's popupDelete, whose close entry cancels the
        // order.
        orderView(tab, R.id.more, unpaid).performClick();
        popup(a, tab).getContentView().findViewById(R.id.close).performClick();
        waitForToast("已取消");
        assertNull(orderView(tab, R.id.action, unpaid));
        // The store marks a closed order with status 1.
        assertEquals(1, server().first("treasuryOrder", "orders", unpaid).getIntValue("status"));
    }

    @Test
    public void bookATimeThenCancelIt() {
        login(TestSupport.PARENT);
        String paid = order(CONSULTING, "2341", 99, 2).getString("orders");
        // Index 1 opens the page where a paid order, status 2, offers 预约.
        WoDeZiXunActivity list = open(WoDeZiXunActivity.class, new Intent().putExtra("index", 1));
        View tab = page(list, FragmentWoDeZiXun.class, 1);
        waitFor("paid order", () -> "预约".equals(action(tab, paid)));
        orderView(tab, R.id.action, paid).performClick();
        // A booking page left before its month's days come closes quietly.
        Robolectric.buildActivity(XinLiShuDaoYuYueActivity.class, shadowOf(list).peekNextStartedActivity()).create().start().stop().destroy();
        // Runs the work the destroyed page left pending, before the real booking screen is opened
        // from the same intent, which peekNextStartedActivity left in the queue.
        TestSupport.settle();
        XinLiShuDaoYuYueActivity booking = next(list, XinLiShuDaoYuYueActivity.class);
        View select = TestSupport.fragment(booking, FragmentZiXunYuYueSelectTime.class).getView();
        com.haibin.calendarview.CalendarView calendar = select.findViewById(R.id.calendarView);
        // Waits until the calendar's selected day carries scheme "1", which the next step needs
        // before the OK button can move to the form.
        waitFor("bookable today", () -> "1".equals(calendar.getSelectedCalendar().getScheme()));
        click(select, R.id.ok);
        View form = TestSupport.fragment(booking, FragmentZiXunYuYueInputContent.class).getView();
        type(form, R.id.realName, "张丽");
        type(form, R.id.age, "35");
        type(form, R.id.desc, "孩子考试前焦虑");
        click(form, R.id.ok);
        // With name, age and description filled in but no phone, submit stops with a prompt and
        // nothing is booked.
        assertEquals("请输入联系方式", lastToast());
        type(form, R.id.phone, TestSupport.PARENT);
        click(form, R.id.ok);
        waitForToast("预约成功");
        JSONObject stored = server().first("treasuryOrder", "orders", paid);
        // After booking, the order's timeStatus is 2.
        assertEquals(2, stored.getIntValue("timeStatus"));

        // A new list screen is opened so its rows load again and show the booked state.
        WoDeZiXunActivity again = open(WoDeZiXunActivity.class, new Intent().putExtra("index", 1));
        View tab2 = page(again, FragmentWoDeZiXun.class, 1);
        waitFor("booked order", () -> "取消预约".equals(action(tab2, paid)));
        orderView(tab2, R.id.action, paid).performClick();
        confirmDialog();
        waitForToast("预约已取消");
        assertEquals("重新预约", action(tab2, paid));
        // stored is the object fetched before the cancel, not fetched again, so this check relies
        // on it reflecting the store's update to timeStatus 1.
        assertEquals(1, stored.getIntValue("timeStatus"));
    }

    @Test
    public void counsellorServesOrderThenUserConfirmsAndRates() {
        // The order is created before either login, with amount 0 and status 2, for service 2342.
        String orderNo = order(CONSULTING, "2342", 0, 2).getString("orders");
        login(COUNSELLOR);
        ZXSWoDeFuWuActivity served = open(ZXSWoDeFuWuActivity.class, new Intent().putExtra("index", 1));
        View toServe = page(served, FragmentZXSWoDeFuWu.class, 1);
        waitFor("order to serve", () -> "服务完成".equals(action(toServe, orderNo)));
        orderView(toServe, R.id.action, orderNo).performClick();
        confirmDialog();
        waitForToast("订单已服务完成，等待用户确认");
        // After the counsellor finishes it, the counsellor's row shows 已确认, while the parent's row
        // still offers 服务完成 to confirm.
        assertEquals("已确认", action(toServe, orderNo));

        login(TestSupport.PARENT);
        WoDeZiXunActivity mine = open(WoDeZiXunActivity.class, new Intent().putExtra("index", 1));
        View paidTab = page(mine, FragmentWoDeZiXun.class, 1);
        waitFor("served order", () -> "服务完成".equals(action(paidTab, orderNo)));
        orderView(paidTab, R.id.action, orderNo).performClick();
        confirmDialog();
        waitForToast("订单已服务完成");
        // The parent's confirmation moves the order to status 3.
        assertEquals(3, server().first("treasuryOrder", "orders", orderNo).getIntValue("status"));

        View doneTab = page(mine, FragmentWoDeZiXun.class, 2);
        // The done page was built before the status changed, so every fragment is resumed by hand
        // to make its list load again.
        mine.getSupportFragmentManager().getFragments().forEach(Fragment::onResume);
        waitFor("finished order", () -> "评价".equals(action(doneTab, orderNo)));
        orderView(doneTab, R.id.action, orderNo).performClick();
        EditZiXunPingJiaActivity rate = next(mine, EditZiXunPingJiaActivity.class);
        View form = rate.getWindow().getDecorView();
        type(form, R.id.desc, "很有帮助");
        click(form, R.id.submit);
        // Submitting without stars is refused with a prompt, before any rating is stored.
        assertEquals("请选择满意度星级", lastToast());
        ((android.widget.ProgressBar) form.findViewById(R.id.ratingBar)).setProgress(4);
        // The rating bar is driven through ProgressBar.setProgress, which RatingBar inherits; this
        // sets a star value before submitting again.
        click(form, R.id.submit);
        waitForToast("评价成功");
        // A rated order gets evaluateStatus 1, and its comment is stored with the order number as
        // orderId.
        assertEquals(1, server().first("treasuryOrder", "orders", orderNo).getIntValue("evaluateStatus"));
        assertEquals("很有帮助", server().first("circleCommentDetails", "orderId", orderNo).getString("content"));
    }

    @Test
    public void counsellorHomeListsPaidAndFreeServices() {
        XinLiShuDaoCounselorActivity home = psychology(COUNSELLOR, XinLiShuDaoCounselorActivity.class);
        View root = home.getWindow().getDecorView();
        // The counsellor's home shows both the paid service and the free first session from the
        // store.
        waitForText(root, "学习压力一对一咨询");
        waitForText(root, "情绪疏导初次面谈");
    }

    @Test
    public void counsellorEditsThenDeletesAService() {
        JSONObject p = new JSONObject(true);
        p.put("creatorId", "6");
        p.put("projectName", "周末团体辅导");
        p.put("price", 50);
        p.put("duration", 90);
        // The project is owned by creatorId "6", so it appears in the counsellor's own list; after
        // insert, p has an id, which the delete check uses.
        server().insert("psyConsultingProjects", p);
        login(COUNSELLOR);
        ZiXunShiXiangMuActivity list = open(ZiXunShiXiangMuActivity.class, new Intent().putExtra("type", 1));
        View root = list.getWindow().getDecorView();
        waitForText(root, "周末团体辅导");
        View row = texts(root, "周末团体辅导").get(0);
        // View.findViewById also checks the view itself and its children, so this climbs to the
        // first ancestor that holds an edit button, which is the project's row.
        while (row.findViewById(R.id.edit) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.edit).performClick();
        EditZiXunXiangMuActivity edit = next(list, EditZiXunXiangMuActivity.class);
        View form = edit.getWindow().getDecorView();
        // An empty price is refused with a prompt before anything is saved.
        type(form, R.id.price, "");
        click(form, R.id.actionView);
        assertEquals("请输入服务价格", lastToast());
        type(form, R.id.price, "60");
        click(form, R.id.actionView);
        waitForToast("修改成功");
        // Reads p, the object that was inserted, so the check relies on the edit updating that
        // same row, storing the price as the text "60".
        assertEquals("60", p.getString("price"));

        // Reuses the row found before editing; its delete button, once the dialog is confirmed,
        // removes the project from the store.
        row.findViewById(R.id.delete).performClick();
        confirmDialog();
        waitForToast("已删除");
        assertNull(server().find("psyConsultingProjects", p.getString("id")));
        waitFor("list reloaded", () -> texts(root, "周末团体辅导").isEmpty());
    }

    @Test
    public void counsellorEditsSpecialties() {
        login(COUNSELLOR);
        EditShanChangLingYuActivity a = open(EditShanChangLingYuActivity.class, null);
        View root = a.getWindow().getDecorView();
        // Tapping a specialty toggles it; saving then stores the chosen codes in beGoodAt, each
        // followed by a comma.
        tap(root, "人际交往");
        click(root, R.id.actionView);
        waitForToast("已保存");
        String codes = server().first("psyConsultant", "creatorId", "6").getString("beGoodAt");
        // Both the newly chosen code and one already held must be present, so the save adds to the
        // list and keeps what was there.
        assertTrue(codes, codes.contains("RJJW,") && codes.contains("QXGL,"));
        // A second tap on the same specialty clears it, and saving removes its code again.
        tap(root, "人际交往");
        click(root, R.id.actionView);
        waitFor("saved again", () -> !server().first("psyConsultant", "creatorId", "6").getString("beGoodAt").contains("RJJW"));
    }

    @Test
    public void counsellorSetsWorkingDaysAndCapacity() {
        login(COUNSELLOR);
        SetFuWuTimeActivity a = open(SetFuWuTimeActivity.class, null);
        View root = a.getWindow().getDecorView();
        // The capacity field first shows 2 from the counsellor's stored settings.
        waitFor("capacity", () -> "2".contentEquals(((TextView) root.findViewById(R.id.count)).getText()));
        type(root, R.id.count, "");
        click(root, R.id.actionView);
        assertEquals("请输入每天接单数量", lastToast());
        // Tapping 周日 turns that day off, so the saved serviceTime lists the remaining six days,
        // comma-separated and in week order.
        tap(root, "周日");
        type(root, R.id.count, "3");
        click(root, R.id.actionView);
        waitForToast("修改成功");
        JSONObject me = server().first("psyConsultant", "creatorId", "6");
        assertEquals("周一,周二,周三,周四,周五,周六", me.getString("serviceTime"));
        assertEquals(3, me.getIntValue("orderNumber"));
        // The seed's days and capacity again, which the booking tests count on.
        me.put("serviceTime", "周日,周一,周二,周三,周四,周五,周六");
        me.put("orderNumber", 2);
    }
    /** A picture as SelectImageActivity hands it back: its path in selectedPicList. */
    static Intent picked(String name) {
        // Writes a real 40×40 PNG into the cache directory, so code that reads or uploads the
        // chosen file finds one there.
        java.io.File f = new java.io.File(TestSupport.app().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff3366cc);
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        // The path list goes under selectedPicList, the extra the receiving screens read as the
        // image chooser's result.
        return new Intent().putStringArrayListExtra("selectedPicList", paths);
    }

    @Test
    public void counsellorChangesAvatar() {
        login(COUNSELLOR);
        CounselorUserInfoActivity a = open(CounselorUserInfoActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitForText(root, "国家二级心理咨询师");
        click(root, R.id.editHead);
        // The avatar button starts SelectImageActivity for a result; that result is then delivered
        // by hand, with the made-up picture.
        Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, picked("avatar_new.png"));
        // The new avatar's name starts with sysUser_6_; the test waits for it in the saved login
        // preference, then checks it on the user row and as a stored file.
        waitFor("avatar saved", () -> ((String) SPUtils.get(a, "loginAvatar", "")).contains("sysUser_6_"));
        String name = server().find("sysUser", "6").getString("loginAvatar");
        assertTrue(name, name.startsWith("sysUser_6_"));
        assertTrue(server().file("/perpetualFile/" + name) != null);
    }

    @Test
    public void counsellorAddsCertificateShownAsPending() {
        login(COUNSELLOR);
        ZiXunShiZhengShuActivity a = open(ZiXunShiZhengShuActivity.class, new Intent().putExtra("id", "6").putExtra("add", true));
        View root = a.getWindow().getDecorView();
        waitFor("add tile", () -> shown(root, R.id.add) != null);
        // Counts this counsellor's certificate rows before adding, so the check is relative to
        // whatever is already stored.
        int before = server().where("psyCertificate", "creatorId", "6").size();
        shown(root, R.id.add).performClick();
        Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, picked("certificate_new.png"));
        waitFor("certificate saved", () -> server().where("psyCertificate", "creatorId", "6").size() == before + 1);
        List<JSONObject> rows = server().where("psyCertificate", "creatorId", "6");
        JSONObject added = rows.get(rows.size() - 1);
        // A newly added certificate is stored with status 0, and the screen shows one more
        // certificate image than before.
        assertEquals(0, added.getIntValue("status"));
        waitFor("new certificate shown", () -> certificateImages(root) == before + 1);
    }

    @Test
    public void counsellorAddsTraining() {
        login(COUNSELLOR);
        ShouXunBeiJingActivity list = open(ShouXunBeiJingActivity.class, null);
        View listRoot = list.getWindow().getDecorView();
        waitForText(listRoot, "青少年心理危机干预培训");
        click(listRoot, R.id.actionView);
        EditShouXunBeiJingActivity edit = next(list, EditShouXunBeiJingActivity.class);
        View root = edit.getWindow().getDecorView();
        click(root, R.id.endTimeView);
        // Choosing the end time before any start time is refused with a prompt.
        assertEquals("请先选择开始时间", lastToast());
        click(root, R.id.startTimeView);
        tap(root, "确定");
        click(root, R.id.endTimeView);
        tap(root, "确定");
        // Confirming both pickers without changes gives equal times, and the screen rejects an end
        // that is not later than the start.
        assertEquals("结束时间必须大于开始时间", lastToast());
        click(root, R.id.endTimeView);
        android.widget.NumberPicker year = firstWheel(root);
        // The first shown wheel in tree order is taken as the year; moving it one year ahead makes
        // the end time later than the start.
        year.setValue(year.getValue() + 1);
        tap(root, "确定");
        type(root, R.id.contentInput, "沙盘游戏治疗培训");
        click(root, R.id.ok);
        waitForToast("已保存");
        waitForText(listRoot, "沙盘游戏治疗培训");
        // The saved training row, found by its trainingProjec text, has status 0.
        assertEquals(0, server().first("psyTrainingBackground", "trainingProjec", "沙盘游戏治疗培训").getIntValue("status"));
    }

    private static android.widget.NumberPicker firstWheel(View root) {
        // Returns the first visible NumberPicker in pre-order, or null if the tree has none.
        if (root instanceof android.widget.NumberPicker && root.isShown()) {
            return (android.widget.NumberPicker) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.NumberPicker p = firstWheel(((ViewGroup) root).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void readParentChildArticles() {
        XinLiShuDaoUserActivity home = psychology(TestSupport.PARENT, XinLiShuDaoUserActivity.class);
        click(home.getWindow().getDecorView(), R.id.qzjy);
        QinZiJiaoYuActivity list = next(home, QinZiJiaoYuActivity.class);
        View root = list.getWindow().getDecorView();
        tap(root, "如何陪伴孩子度过考试季");
        QinZiJiaoYuInfoActivity article = next(list, QinZiJiaoYuInfoActivity.class);
        waitForText(article.getWindow().getDecorView(), "摘自心理疏导中心");
    }

    @Test
    public void readMentalHealthArticlesBySpecialty() {
        XinLiShuDaoUserActivity home = psychology(TestSupport.PARENT, XinLiShuDaoUserActivity.class);
        click(home.getWindow().getDecorView(), R.id.xljk);
        XinLiJianKangActivity list = next(home, XinLiJianKangActivity.class);
        View root = list.getWindow().getDecorView();
        waitForText(root, "认识和接纳自己的情绪");
        // The list opens with an article the other one leaves out, so the mental-health list is
        // filtered by specialty.
        assertTrue(texts(root, "亲子沟通的三个小技巧").isEmpty());
        tap(root, "认识和接纳自己的情绪");
        XinLiJianKangInfoActivity article = next(list, XinLiJianKangInfoActivity.class);
        waitForText(article.getWindow().getDecorView(), "摘自心理疏导中心");
    }

    @Test
    public void counsellorSeesOwnPublishedArticles() {
        login(COUNSELLOR);
        MyCounselorInfoActivity hub = open(MyCounselorInfoActivity.class, null);
        TestSupport.settle();
        // The hub's published-content button opens the list on its default tab; tab index 1 is
        // then opened directly to check the other list.
        click(hub.getWindow().getDecorView(), R.id.fbdnr);
        WoDeFaBuActivity parentChild = next(hub, WoDeFaBuActivity.class);
        waitForText(parentChild.getWindow().getDecorView(), "如何陪伴孩子度过考试季");
        View health = open(WoDeFaBuActivity.class, new Intent().putExtra("index", 1)).getWindow().getDecorView();
        waitForText(health, "认识和接纳自己的情绪");
        assertTrue(texts(health, "亲子沟通的三个小技巧").isEmpty());
    }

    /** Whether the mine tab's badge shows the count of the parent's orders of this type in this status (none: hidden). */
    static boolean badge(View mine, int id, String orderType, int status) {
        int n = 0;
        // Counts every stored order of creatorId "1" with this type and status; for example, one
        // consulting order at status 0 gives n = 1.
        for (JSONObject o : server().where("treasuryOrder", "creatorId", "1")) {
            n += orderType.equals(o.getString("orderType")) && o.getIntValue("status") == status ? 1 : 0;
        }
        TextView badge = mine.findViewById(id);
        // A zero count must leave the badge hidden; otherwise the badge must be shown with exactly
        // that number as its text.
        return n == 0 ? !badge.isShown() : badge.isShown() && ("" + n).contentEquals(badge.getText());
    }

    @Test
    public void myConsultationCountsOnTheMineTabOpenTheirLists() {
        // One order each at statuses 0, 2 and 3, matched by position with the three tab pages and
        // their actions below.
        String[] orders = {order(CONSULTING, "2343", 150, 0).getString("orders"),
                order(CONSULTING, "2341", 99, 2).getString("orders"), order(CONSULTING, "2342", 0, 3).getString("orders")};
        MainActivity main = openMain(TestSupport.PARENT);
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        View mine = TestSupport.fragment(main, FragmentMine.class).requireView();
        waitFor("counts", () -> badge(mine, R.id.daiZhiFuCount, CONSULTING, 0) && badge(mine, R.id.daiZiXunCount, CONSULTING, 2)
                && badge(mine, R.id.daiPingJiaCount, CONSULTING, 3));
        click(mine, R.id.daiZiXun);
        WoDeZiXunActivity list = next(main, WoDeZiXunActivity.class);
        // Opening the list through the daiZiXun entry starts it on page 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
        String[] actions = {"支付", "预约", "评价"};
        for (int i = 0; i < 3; i++) {
            View tab = page(list, FragmentWoDeZiXun.class, i);
            String order = orders[i];
            String action = actions[i];
            // Page i must show order i with its expected action: 支付 for the unpaid order, 预约 for
            // the paid one, and 评价 for the finished one.
            waitFor("order " + action, () -> action.equals(action(tab, order)));
        }
    }
}
