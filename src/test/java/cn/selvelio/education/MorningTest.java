/*
 * Robolectric tests for the parents' morning class. They cover the home list, one class's detail
 * (clock-in, likes and comments), an unknown class id, and the monthly clock-in record. open()
 * reaches the home list through the more menu. today() opens today's class from that list and
 * returns its controller, so tests can pause and resume the screen. Server counts are read before
 * a tap so assertions check the change rather than fixed totals. collect() gathers visible views
 * of a given type to drive the date pickers.
 */
package cn.selvelio.education;

import static cn.selvelio.education.SafetyTest.data;
import static cn.selvelio.education.SafetyTest.popup;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.SafetyTest.waitForRow;
import static cn.selvelio.education.SafetyTest.waitForText;
import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.menuNames;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import cn.selvelio.education.bean.BaMaZaoKeItem;
import cn.selvelio.education.ui.activity.BaMaZaoKeActivity;
import cn.selvelio.education.ui.activity.BaMaZaoKeHistoryActivity;
import cn.selvelio.education.ui.activity.BaMaZaoKeInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;

/** The parents' morning class: the home list, a class and its clock-in, and the clock-in record. */
@RunWith(RobolectricTestRunner.class)
public class MorningTest extends ScreenTest {
    /** A parent (and teacher) whose clock-ins only this test class makes. */
    private static final String OTHER_PARENT = "13800000008";

    /**
     * Logs in, opens 更多, waits for its async menu to list 爸妈早课, taps it, and returns the home list
     * activity.
     */
    private static BaMaZaoKeActivity open(String phone) {
        MainActivity main = openMain(phone);
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        waitFor("more menus", () -> menuNames(more).contains("爸妈早课"));
        menu(more, "爸妈早课").performClick();
        return next(more, BaMaZaoKeActivity.class);
    }

    /**
     * Reads the text of the given id from each child the RecyclerView has laid out, in child
     * order. It sees only attached rows, not the whole adapter.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void homeListShowsTodayLastLearnedAndWeeklyPicks() {
        BaMaZaoKeActivity home = open(TestSupport.PARENT);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitForRow(list, R.id.content, "如何和孩子谈论安全");
        // The section titles appear in this order: today, last learned, then weekly picks.
        assertEquals("[今日早课, 上次学到, 每周精选]", rows(list, R.id.title).toString());
        List<String> titles = new ArrayList<>();
        // data() returns the adapter's items, each written as "layoutType title". For example, "1
        // 上学路上的安全约定" is the first item, with layout type 1.
        for (Object item : data(list)) {
            titles.add(((BaMaZaoKeItem) item).getLayoutType() + " " + ((BaMaZaoKeItem) item).getTitle());
        }
        assertEquals("[1 上学路上的安全约定, 2 上学路上的安全约定, 0 如何和孩子谈论安全, 0 孩子沉迷手机怎么办, 0 上学路上的安全约定]",
                titles.toString());
        assertEquals("已打卡", text(list.getChildAt(0), R.id.status));
        // The third row's date is formatted by BackendServer.day(-40), the server's date for 40
        // days ago.
        assertEquals(BackendServer.day(-40), text(list.getChildAt(2), R.id.date));
    }

    @Test
    public void clockInShowsTheStreakAndIsSentOnce() {
        BaMaZaoKeInfoActivity info = today(OTHER_PARENT).get();
        assertEquals("打卡", text(root(info), R.id.status));
        // The record count is read before the tap so the desc text can be checked relatively. With
        // 2 records, it must read "2人已打卡" now and "3人已打卡" after clocking in.
        int before = server().where("morningPunchInRecord", "sourceId", "755").size();
        assertEquals(before + "人已打卡", text(root(info), R.id.desc));

        click(root(info), R.id.status);
        waitForText(root(info), R.id.status, "已打卡");
        assertEquals((before + 1) + "人已打卡", text(root(info), R.id.desc));
        // A popup reports the streak after the clock-in.
        assertEquals("已连续打卡3天，加油！！!", text(popup().getContentView(), R.id.hint));
        // A second tap must not send another clock-in; the server still holds exactly one new
        // record.
        click(root(info), R.id.status);
        assertEquals(before + 1, server().where("morningPunchInRecord", "sourceId", "755").size());
    }

    /** The detail of today's class, opened from the home list's first card. */
    private static ActivityController<BaMaZaoKeInfoActivity> today(String phone) {
        BaMaZaoKeActivity home = open(phone);
        waitForRow(home.findViewById(R.id.recyclerView), R.id.title, "今日早课").findViewById(R.id.cardView).performClick();
        // The detail is built from the intent the home list started, and its controller is
        // returned so tests can drive its lifecycle.
        ActivityController<BaMaZaoKeInfoActivity> screen = Robolectric.buildActivity(BaMaZaoKeInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitForText(root(screen.get()), R.id.title, "上学路上的安全约定");
        // Both loads (create and resume) are in, so no late reply undoes a tap's result.
        TestSupport.settle();
        return screen;
    }

    @Test
    public void likeThenUnlikeTheClass() {
        BaMaZaoKeInfoActivity info = today(TestSupport.PARENT).get();
        // Liking and then unliking must bring the label back to 赞 0. It must also leave no like
        // rows for class 755 on the server.
        waitForText(root(info), R.id.zanTv, "赞 0");
        click(root(info), R.id.zanView);
        waitForText(root(info), R.id.zanTv, "已赞 1");
        click(root(info), R.id.zanView);
        waitForText(root(info), R.id.zanTv, "赞 0");
        assertTrue(server().where("circleLikedDetails", "sourceId", "755").isEmpty());
    }

    @Test
    public void commentOnTheClassIsCountedOnReturn() {
        ActivityController<BaMaZaoKeInfoActivity> screen = today(TestSupport.PARENT);
        waitForText(root(screen.get()), R.id.commentTv, "评论 0");
        click(root(screen.get()), R.id.commentView);
        // Posts a comment through the shared comment helper.
        SafetyTest.comment(screen.get(), "今天就和孩子走一遍");
        // The comment count is refreshed only when the screen resumes, so pause and resume are run
        // before reading 评论 1.
        screen.pause().resume();
        waitForText(root(screen.get()), R.id.commentTv, "评论 1");
    }

    @Test
    public void unknownClassShowsTheRefusalAndNoComments() {
        TestSupport.login(TestSupport.PARENT);
        // The id "0" matches no class, so the server refuses the request with 记录不存在.
        Intent intent = new Intent(app(), BaMaZaoKeInfoActivity.class).putExtra("id", "0");
        BaMaZaoKeInfoActivity info = Robolectric.buildActivity(BaMaZaoKeInfoActivity.class, intent).setup().get();
        waitForToast("记录不存在");
        click(root(info), R.id.commentView);
        // With no detail loaded, the comment tap shows a toast instead of opening the comments.
        assertEquals("未获取到详情，暂无法查看评论", lastToast());
    }

    @Test
    public void clockInRecordShowsTotalDaysAndTheChosenMonth() {
        BaMaZaoKeActivity home = open(TestSupport.PARENT);
        click(root(home), R.id.actionView);
        BaMaZaoKeHistoryActivity history = next(home, BaMaZaoKeHistoryActivity.class);
        // The record page shows a total of 4 clock-in days.
        waitForText(root(history), R.id.day, "4");
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertEquals(BackendServer.today(), text(waitForRow(list, R.id.title, "上学路上的安全约定"), R.id.desc));

        // The month is set 40 days back to reach the month holding the day(-40) record. Only the
        // year and month wheels are changed.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.DAY_OF_MONTH, -40);
        click(root(history), R.id.dateView);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root(history), NumberPicker.class, wheels);
        wheels.get(0).setValue(month.get(Calendar.YEAR));
        wheels.get(1).setValue(month.get(Calendar.MONTH) + 1);
        List<TextView> texts = new ArrayList<>();
        collect(root(history), TextView.class, texts);
        for (TextView t : texts) {
            if ("确定".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        // The chosen month is shown in yyyy.MM form, formatted here from the same Calendar value.
        assertEquals(new SimpleDateFormat("yyyy.MM").format(month.getTime()), text(root(history), R.id.dateTv));
        View record = waitForRow(list, R.id.title, "如何和孩子谈论安全");
        assertEquals(BackendServer.day(-40), text(record, R.id.desc));
        assertEquals(1, data(list).size());
        record.performClick();
        // Tapping the record starts the class detail with id 751.
        assertEquals("751", shadowOf(history).getNextStartedActivity().getStringExtra("id"));
    }

    /**
     * Walks the tree depth-first and adds matching views only when they are VISIBLE. It still
     * descends into non-visible groups, so a visible child of a hidden parent is collected.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
