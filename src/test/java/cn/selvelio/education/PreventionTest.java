/*
 * Robolectric tests that drive the hazard-prevention screens as a teacher, an admin, a parent and
 * a supervisor, then check both what the screens show and what the server() tables hold. Most
 * tests reach a school board through board() and fromMore(), which walk the home screen's more
 * menu and wait until the board shows its school name. Records made during a test get a
 * System.nanoTime() suffix so server().first() finds only that record. row() scrolls lists between
 * polls because such new rows can push seeded rows off screen. tab() and page() find a ViewPager
 * page's fragment by its position argument, and dialog() waits for an InputTextDialog under that
 * page.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.call;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.menuNames;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.ui.activity.EditSchoolYinHuanActivity;
import cn.selvelio.education.ui.activity.FindSchoolSCYFActivity;
import cn.selvelio.education.ui.activity.FinishSchoolYinHuanActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.SchoolYinHuanActivity;
import cn.selvelio.education.ui.activity.SchoolYinHuanJzJsActivity;
import cn.selvelio.education.ui.activity.ScyfAdminActivity;
import cn.selvelio.education.ui.activity.ScyfZhiBanActivity;
import cn.selvelio.education.ui.activity.ShuangChongYuFangActivity;
import cn.selvelio.education.ui.fragment.FragmentSchoolYinHuan;
import cn.selvelio.education.ui.fragment.dialog.InputTextDialog;

/** Hazard prevention: the school's hazard board, reports, reviews, repairs and the supervisor's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PreventionTest extends ScreenTest {
    /**
     * Login phone of the supervisor account. For this account the home screen's 双重预防 entry leads
     * to ShuangChongYuFangActivity, not to a school board.
     */
    static final String SUPERVISOR = "13800002701";

    @Test
    public void teacherOpensTheSchoolsHazardBoard() {
        Activity board = board(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        ViewPager pager = board.findViewById(R.id.viewPager);
        // The first and last page titles fix the tab order that the index arguments to tab() in
        // the later tests depend on: 0 is the first page, 1 repairs, 2 reported records, 3 solved.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("待检查", pager.getAdapter().getPageTitle(0));
        assertEquals("已解决", pager.getAdapter().getPageTitle(3));
    }

    @Test
    public void dutyTeacherReportsFromACheckItem() {
        Activity board = board(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        // row() returns the ancestor of this check item that holds an addReport view, so the click
        // lands on this item's own button and not on the board-level addReport button that
        // teacherReportsAHazard clicks.
        View row = row(board, "教学楼一楼 消防通道畅通", R.id.addReport);
        // The board lists only the logged-in teacher's check items, so an item seeded for another
        // teacher must not appear.
        assertNull("another teacher's item", findText(root(board), "电闸箱上锁"));
        click(row, R.id.addReport);
        Activity edit = next(board, EditSchoolYinHuanActivity.class);
        // The edit screen fills the name from the item after it opens, so this waits instead of
        // asserting at once; the location is checked only after the name has arrived.
        waitFor("prefilled", () -> "消防通道畅通".equals(text(root(edit), R.id.name)));
        assertEquals("教学楼一楼", text(root(edit), R.id.location));
    }

    @Test
    public void teacherReportsAHazard() {
        Activity board = board(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        click(root(board), R.id.addReport);
        Activity edit = next(board, EditSchoolYinHuanActivity.class);
        View form = root(edit);
        // Clicking before the save view exists would find nothing, so this waits for the form to
        // be built first.
        waitFor("form", () -> form.findViewById(R.id.save) != null);
        // An empty form must be refused with the missing-item toast before any field is filled.
        click(form, R.id.save);
        waitForToast("请输入隐患项目");
        String name = "插座外露" + System.nanoTime();
        type(form, R.id.name, name);
        type(form, R.id.location, "实验室");
        // This choice is what the server stores as urgency 较大风险, as asserted below.
        click(form, R.id.level_3_view);
        type(form, R.id.desc, "插座面板脱落");
        click(form, R.id.save);
        waitForToast("保存成功");
        // A new report carries school 1 and status 1, and its receiver is the board's duty
        // teacher. Later tests move a record to 0 when it is passed or closed, and to 2 when it is
        // sent on.
        JSONObject stored = server().first("preventionRecord", "projectName", name);
        assertEquals("较大风险", stored.getString("urgency"));
        assertEquals("李明", stored.getString("receiverName"));
        assertEquals("1", stored.getString("schoolId"));
        assertEquals(1, stored.getIntValue("status"));
    }

    @Test
    public void teacherViewsHazardsByStatusAndDay() {
        Activity board = board(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        // Tab 1 holds records under repair. A record that has only been reported must not appear
        // on it.
        View repair = tab(board, 1);
        row(repair, "窗户玻璃破裂", R.id.cardView);
        assertNull("a reported record", findText(repair, "楼梯扶手松动"));
        View solved = tab(board, 3);
        View row = row(solved, "路灯不亮", R.id.cardView);
        assertEquals("已更换灯泡", text(row, R.id.descResponse));
        // The previous-day button reloads the solved list for yesterday, where today's solved
        // record is absent.
        click(solved, R.id.tv_last_day);
        waitFor("yesterday's list", () -> findText(solved, "路灯不亮") == null);
    }

    @Test
    public void reviewerPassesOneRecordAndSendsAnotherOn() {
        // Logging in first makes the report() API calls below run as this teacher.
        openMain(TestSupport.TEACHER);
        String passed = report("门禁失灵" + System.nanoTime());
        String sent = report("水管漏水" + System.nanoTime());
        Activity board = board(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        View reported = tab(board, 2);
        // Passing a record on the reported tab (index 2) sets its status to 0.
        click(row(reported, passed, R.id.tongGuo), R.id.tongGuo);
        waitForToast("已通过");
        assertEquals(0, server().first("preventionRecord", "projectName", passed).getIntValue("status"));

        click(row(reported, sent, R.id.shangBao), R.id.shangBao);
        // The send-on dialog is a child fragment of the reported page, so it is looked up through
        // that page.
        InputTextDialog dialog = dialog(page(board, 2));
        type(dialog.getView(), R.id.dialog_input, "需要专业维修");
        click(dialog.getView(), R.id.dialog_ok);
        waitForToast("已上报");
        JSONObject stored = server().first("preventionRecord", "projectName", sent);
        // Sending a record on stores status 2 and the dialog's text as reportDescription.
        assertEquals(2, stored.getIntValue("status"));
        assertEquals("需要专业维修", stored.getString("reportDescription"));
    }

    @Test
    public void adminClosesARepair() {
        openMain(TestSupport.ADMIN);
        String name = "电线老化" + System.nanoTime();
        report(name);
        // Moves the record straight to status 2 through the API, with no reviewer step, so that it
        // appears on the admin board's repair tab.
        Map<String, Object> params = new HashMap<>();
        params.put("id", server().first("preventionRecord", "projectName", name).getString("id"));
        params.put("status", "2");
        params.put("reportDescription", "请维修");
        assertTrue(call("/preventionRecord/updateStatus", params).isSuccess());

        Activity board = board(TestSupport.ADMIN, ScyfAdminActivity.class);
        View repair = tab(board, 1);
        View row = row(repair, name, R.id.save);
        // The row's save view exists before it is shown, so this waits until it is visible before
        // clicking.
        waitFor("save button", () -> row.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        click(row, R.id.save);
        Activity finish = next(board, FinishSchoolYinHuanActivity.class);
        waitFor("item", () -> findText(root(finish), name) != null);
        click(root(finish), R.id.save);
        // Closing a repair without a description is refused before anything is stored.
        waitForToast("请输入具体描述");
        type(root(finish), R.id.desc, "已更换电线");
        click(root(finish), R.id.save);
        waitForToast("保存成功");
        JSONObject stored = server().first("preventionRecord", "projectName", name);
        // Closing sets status 0 and stores the description and the closing admin's name as solver.
        assertEquals(0, stored.getIntValue("status"));
        assertEquals("已更换电线", stored.getString("solveDescription"));
        assertEquals("王芳", stored.getString("solvePersonnelName"));
    }

    @Test
    public void adminViewsTheDaysDutyStatistics() {
        Activity board = board(TestSupport.ADMIN, ScyfAdminActivity.class);
        // On the admin board, page(board, 0) returns the statistics fragment, which is not a
        // FragmentSchoolYinHuan list page.
        View stats = tab(board, 0);
        View row = row(stats, "李明", R.id.item_main);
        // The statistics page has one row per duty teacher with that teacher's count for the day;
        // the seeded teacher has 2.
        assertEquals("2", text(row, R.id.number));
    }

    @Test
    public void parentViewsTheSchoolsHazards() {
        MainActivity main = openMain(TestSupport.PARENT);
        Activity list = fromMore(main, SchoolYinHuanJzJsActivity.class);
        row(root(list), "楼梯扶手松动", R.id.cardView);
        // The parent's list shows only the child's school, so a record seeded for another school
        // must stay absent.
        assertNull("another school's record", findText(root(list), "围墙裂缝"));
        ViewPager pager = list.findViewById(R.id.viewPager);
        // Page titles hold a count in parentheses. Waiting until the first one stops reading zero
        // shows the counts have loaded.
        waitFor("count", () -> !"已排查（0）".contentEquals(pager.getAdapter().getPageTitle(0)));
    }

    @Test
    public void supervisorViewsDayTotalsAndSchools() {
        MainActivity main = openMain(SUPERVISOR);
        menu(main, "双重预防").performClick();
        // The menu entry starts its screen only after an asynchronous step, so next() is called
        // once an activity start is pending.
        waitFor("position", () -> shadowOf(main).peekNextStartedActivity() != null);
        ShuangChongYuFangActivity home = next(main, ShuangChongYuFangActivity.class);
        View row = row(root(home), "明德中学", R.id.item_main);
        // The hazard total is digits only once it has loaded. Until then the text does not match,
        // and the parse below would fail.
        waitFor("totals", () -> text(root(home), R.id.yin_huan).matches("\\d+"));
        assertTrue(Integer.parseInt(text(root(home), R.id.yin_huan)) >= 2);
        row(root(home), "阳光实验小学", R.id.item_main);

        // The area label opens a picker built from NumberPicker wheels.
        click(root(home), R.id.cityTv);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root(home), NumberPicker.class, wheels);
        // collect() visits views in tree order, so wheels.get(2) is the third visible wheel. It is
        // set to the position of 天河区 among its displayed values.
        wheels.get(2).setValue(Arrays.asList(wheels.get(2).getDisplayedValues()).indexOf("天河区"));
        List<TextView> texts = new ArrayList<>();
        collect(root(home), TextView.class, texts);
        // Every visible 确定 view is clicked, which confirms the picker whichever of those views
        // belongs to it.
        for (TextView t : texts) {
            if ("确定".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        // After confirming, schools outside the chosen district leave the list, and the label
        // joins the three levels with slashes.
        waitFor("the area's schools", () -> findText(root(home), "阳光实验小学") == null);
        assertEquals("广东省/广州市/天河区", text(root(home), R.id.cityTv));
        // The row is looked up again because the list was rebuilt for the new area.
        row = row(root(home), "明德中学", R.id.item_main);
        click(row, R.id.item_main);
        SchoolYinHuanActivity school = next(home, SchoolYinHuanActivity.class);
        // Opening a school from the supervisor's list shows that school's records, including one
        // that the teacher's school never lists.
        row(root(school), "围墙裂缝", R.id.cardView);
    }

    @Test
    public void supervisorFindsASchoolByName() {
        MainActivity main = openMain(SUPERVISOR);
        menu(main, "双重预防").performClick();
        waitFor("position", () -> shadowOf(main).peekNextStartedActivity() != null);
        ShuangChongYuFangActivity home = next(main, ShuangChongYuFangActivity.class);
        click(root(home), R.id.search_edit);
        FindSchoolSCYFActivity find = next(home, FindSchoolSCYFActivity.class);
        click(root(find), R.id.actionView);
        // An empty search is refused with a toast, and nothing is listed.
        waitForToast("请输入学校名称");
        type(root(find), R.id.search_edit, "明德");
        click(root(find), R.id.actionView);
        row(root(find), "明德中学", R.id.item_main);
        // A partial name lists only the schools whose names contain it.
        assertNull(findText(root(find), "阳光实验小学"));
    }

    // ---- helpers ----

    /** The hazard board, opened from 双重预防 in the MORE menu. */
    private static Activity board(String phone, Class<? extends Activity> cls) {
        Activity board = fromMore(openMain(phone), cls);
        // The board fills the school name after it loads. The tests treat that name as the sign
        // that the board's data is ready.
        waitFor("school", () -> "阳光实验小学".equals(text(root(board), R.id.school)));
        return board;
    }

    private static Activity fromMore(MainActivity main, Class<? extends Activity> cls) {
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        // The more menu loads its entries after it opens; without this wait menu() could miss
        // 双重预防.
        waitFor("more menus", () -> menuNames(more).contains("双重预防"));
        menu(more, "双重预防").performClick();
        // Which screen opens depends on the user's position, so each caller passes the class its
        // role is expected to get.
        waitFor("position", () -> shadowOf(more).peekNextStartedActivity() != null);
        return next(more, cls);
    }

    /** Reports a hazard as the logged-in teacher; returns its name. */
    private static String report(String name) {
        // Saves a record straight through the API with no form. The server's message becomes the
        // failure text if the save is refused.
        Map<String, Object> params = new HashMap<>();
        params.put("projectName", name);
        params.put("position", "二楼");
        params.put("urgency", "一般风险");
        params.put("dangerDescription", "待处理");
        HttpRes res = call("/preventionRecord/savePreventionRecord", params);
        assertTrue(res.getMessage(), res.isSuccess());
        return name;
    }

    /** Shows the board's tab and returns its page's view. */
    private static View tab(Activity board, int index) {
        ((ViewPager) board.findViewById(R.id.viewPager)).setCurrentItem(index);
        // Pages are created lazily after the switch, so this waits until the fragment and its view
        // both exist.
        waitFor("tab " + index, () -> page(board, index) != null && page(board, index).getView() != null);
        return page(board, index).getView();
    }

    /**
     * List pages (FragmentSchoolYinHuan) match when their "position" argument equals the index.
     * Any other fragment that has arguments matches only index 0. For example, index 2 returns the
     * list fragment whose position is 2, and index 0 on the admin board returns the statistics
     * fragment.
     */
    private static Fragment page(Activity board, int index) {
        for (Fragment f : ((FragmentActivity) board).getSupportFragmentManager().getFragments()) {
            boolean list = f instanceof FragmentSchoolYinHuan;
            if (f.getArguments() != null && (list ? f.getArguments().getInt("position") == index : index == 0)) {
                return f;
            }
        }
        return null;
    }

    static PopupWindow popup() {
        // Returns the popup window shown most recently in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static InputTextDialog dialog(Fragment page) {
        // A one-slot array lets the polling lambda hand its result out. Each poll keeps the last
        // InputTextDialog it sees.
        InputTextDialog[] found = new InputTextDialog[1];
        waitFor("dialog", () -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                found[0] = f instanceof InputTextDialog ? (InputTextDialog) f : found[0];
            }
            // The dialog must have its view too, because callers type into dialog.getView().
            return found[0] != null && found[0].getView() != null;
        });
        return found[0];
    }

    /**
     * Waits for the text under the root, scrolling its lists through their rows (other tests add
     * rows above), and returns the nearest view around it that holds the id.
     */
    static View row(View root, String text, int id) {
        // The step counter lives across polls, so each failed poll scrolls every list one position
        // further. A list of 5 items is shown at positions 0, 1, 2, 3, 4, then 0 again.
        int[] step = {0};
        waitFor("row " + text, () -> {
            if (findText(root, text) != null) {
                return true;
            }
            scroll(root, step[0]++);
            return false;
        });
        View v = findText(root, text);
        // Climbs from the text view through its parents until one contains the id. The assertion
        // fails once the parent is no longer a View, that is, at the top of the hierarchy.
        while (v.findViewById(id) == null) {
            assertTrue("no view " + id + " around " + text, v.getParent() instanceof View);
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Recurses through the whole tree and scrolls every RecyclerView that has a non-empty adapter.
     * The modulo keeps the position in range: step 7 on 3 items scrolls to 1.
     */
    private static void scroll(View v, int step) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
            ((RecyclerView) v).scrollToPosition(step % ((RecyclerView) v).getAdapter().getItemCount());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scroll(((ViewGroup) v).getChildAt(i), step);
        }
    }

    static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Adds matching visible views in pre-order, parent before children, so list order follows
        // the screen's tree order.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /**
     * Shortcut that searches from the activity's root view.
     */
    private static View row(Activity a, String text, int id) {
        return row(root(a), text, id);
    }

}
