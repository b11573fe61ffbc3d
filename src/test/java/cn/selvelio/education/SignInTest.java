/*
 * Checks sign-in lists and attendance counts for parents, teachers and the school admin against
 * records seeded in BackendServer. Its today() and day(n) give dates relative to the run, so every
 * expected row is built from them rather than fixed. The helpers read rows straight from adapter
 * data after settle() and check that the header counts add up. They also lay recycler views out at
 * a fixed size so that Robolectric creates child views, and pick entries from popup lists. The
 * tests move between days with tv_last_day and reach screens through the home menu. For the
 * monthly figures, a leave is created and approved through API calls first.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.call;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.settle;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.bean.SignInListEntity;
import cn.selvelio.education.bean.SignTotalGroupEntity;
import cn.selvelio.education.ui.activity.AdminStudentSignListActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.SignListActivity;
import cn.selvelio.education.ui.activity.WorkAttendanceActivity;
import cn.selvelio.education.ui.fragment.FragmentQianDaoTongJi;

/** Sign-ins and attendance by day and month, for parents, teachers and the school admin. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ScreenTest {
    /** The "name type time" of each row the screen's list holds, after the replies it started. */
    private static List<String> rows(Activity activity) {
        // Settling first ensures the reply started by the last click is already in the adapter.
        settle();
        List<String> out = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Reading adapter data rather than child views also counts rows that would lie off screen.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            SignInListEntity.DataBean row = (SignInListEntity.DataBean) o;
            // A missing sign time prints as the word null, which the missing-student check relies
            // on.
            out.add(row.getPeopleName() + " " + row.getSignInTypeName() + " " + row.getSignInTime());
        }
        return out;
    }

    /** The header's count of signed people; the class size is that plus the missing and those on leave. */
    private static int signed(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // parseInt throws if a header shows non-numeric text; the sum check passes e.g. for a
        // class size of 30 with 27 signed, 2 missing and 1 on leave.
        int signed = Integer.parseInt(text(root, R.id.cdrsTv));
        assertEquals(Integer.parseInt(text(root, R.id.bjrsTv)), signed + Integer.parseInt(text(root, R.id.wdrsTv))
                + Integer.parseInt(text(root, R.id.qjrsTv)));
        return signed;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> expected) {
        // Some screens start their next activity only after a reply, so the test polls with peek
        // before next() consumes the intent.
        waitFor("screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** Lays the list out on a tall screen, so that all its rows are views. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Without an explicit measure and layout, a RecyclerView under Robolectric has no child
        // views; an exact 600x2400 pixel size gives every row room.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2400);
        return list;
    }

    /** Picks the entry with this name from the popup list that is showing. */
    private static void pick(String name) {
        // A one-slot array lets the lambda hand the matched view out, since it cannot assign a
        // local variable.
        TextView[] found = new TextView[1];
        waitFor("popup entry " + name, () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup may not be showing yet after the click, so the poll keeps waiting instead
            // of failing.
            if (popup == null || !popup.isShowing()) {
                return false;
            }
            // The list is laid out again on each poll, because its rows can arrive after the popup
            // opens.
            RecyclerView list = laidOut(popup.getContentView().findViewById(R.id.recyclerView));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView item = list.getChildAt(i).findViewById(R.id.textView);
                // If two entries share the name, the last one found is clicked.
                if (name.contentEquals(item.getText())) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        });
        // Settling after the click lets the reply for the chosen grade or class fill the screen.
        found[0].performClick();
        settle();
    }

    @Test
    public void parentSeesAChildsSignInsOfOneDay() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "学生签到").performClick();
        SignListActivity sign = next(main, SignListActivity.class);
        View root = sign.getWindow().getDecorView();
        assertEquals("签到", text(root, R.id.titleTv));
        // Today holds one normal sign-in for the child.
        assertEquals("[张小明 正常 " + BackendServer.today() + " 07:52:10]", rows(sign).toString());

        click(root, R.id.tv_last_day);
        // One day back holds two rows; two days back, the late morning row is listed before the
        // normal afternoon one.
        assertEquals(2, rows(sign).size());
        click(root, R.id.tv_last_day);
        String day = BackendServer.day(-2);
        assertEquals("late first", "[张小明 迟到 " + day + " 08:16:40, 张小明 正常 " + day + " 16:30:12]", rows(sign).toString());
        // The date label shows the day with dots in place of dashes, e.g. yyyy-MM-dd becomes
        // yyyy.MM.dd.
        assertEquals(day.replace('-', '.'), text(root, R.id.tv_select_date));

        click(root, R.id.tv_last_day);
        // Three days back has no rows, and after layout the empty-state text appears exactly once.
        assertEquals(0, rows(sign).size());
        ArrayList<View> empty = new ArrayList<>();
        laidOut(sign.findViewById(R.id.recyclerView)).findViewsWithText(empty, "暂无签到信息哦", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, empty.size());
    }

    /** With a leave approved over the whole month, each day of it with no pass counts as leave. */
    @Test
    public void parentSeesAChildsMonthlyAttendance() {
        // The first seven characters of today, yyyy-MM, give the current month.
        YearMonth thisMonth = YearMonth.parse(BackendServer.today().substring(0, 7));
        login(TestSupport.PARENT);
        Map<String, Object> params = new HashMap<>();
        params.put("studentId", "301");
        // The leave runs from 08:00 on the month's first day to 17:00 on its last, so it covers
        // every day of the month.
        params.put("beginDate", thisMonth.atDay(1) + " 08:00");
        params.put("endDate", thisMonth.atEndOfMonth() + " 17:00");
        params.put("vacateReason", "整月请假");
        assertTrue(call("/schVacateManage/save", params).isSuccess());
        // The leave must be approved by the teacher before it counts; its id is looked up in the
        // server's vacateManage table by the reason text.
        login(TestSupport.TEACHER);
        params.put("vacateManageId", TestSupport.server().first("vacateManage", "vacateReason", "整月请假").getString("id"));
        assertTrue(call("/schVacateManage/reviewVacateManage", params).isSuccess());
        login(TestSupport.PARENT);
        SignListActivity sign = Robolectric.buildActivity(SignListActivity.class,
                new Intent(TestSupport.app(), SignListActivity.class).putExtra("type", 0)).setup().get();
        click(sign.getWindow().getDecorView(), R.id.actionView);
        WorkAttendanceActivity month = next(sign, WorkAttendanceActivity.class);
        FragmentQianDaoTongJi[] tab = new FragmentQianDaoTongJi[1];
        // The first FragmentQianDaoTongJi found is kept; the loop repeats until the tab's fragment
        // exists.
        waitFor("child tab", () -> {
            for (Fragment f : month.getSupportFragmentManager().getFragments()) {
                tab[0] = tab[0] == null && f instanceof FragmentQianDaoTongJi ? (FragmentQianDaoTongJi) f : tab[0];
            }
            return tab[0] != null;
        });
        ExpandableListView groups = tab[0].getView().findViewById(R.id.list);
        // The count checks read four groups: normal at 0, late at 1 and leave at 3.
        waitFor("groups", () -> groups.getExpandableListAdapter().getGroupCount() == 4);
        settle();
        // Today's normal day always counts, and yesterday only if it is still in this month; e.g.
        // on the 1st, normal is 1 and late is 0.
        int normal = (BackendServer.day(-1).startsWith(thisMonth + "-") ? 1 : 0) + 1;
        int late = BackendServer.day(-2).startsWith(thisMonth + "-") ? 1 : 0;
        SignTotalGroupEntity normalDays = (SignTotalGroupEntity) groups.getExpandableListAdapter().getGroup(0);
        SignTotalGroupEntity lateDays = (SignTotalGroupEntity) groups.getExpandableListAdapter().getGroup(1);
        assertEquals("正常天数", normalDays.getName());
        assertEquals(normal, normalDays.getCount());
        assertEquals(normal, groups.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(late, lateDays.getCount());
        assertEquals(late, groups.getExpandableListAdapter().getChildrenCount(1));
        SignTotalGroupEntity leaveDays = (SignTotalGroupEntity) groups.getExpandableListAdapter().getGroup(3);
        assertEquals("请假天数", leaveDays.getName());
        // Every remaining day of the month counts as leave, including days not yet come; in a
        // 31-day month on the 15th, that is 31 - 2 - 1 = 28.
        assertEquals(thisMonth.lengthOfMonth() - normal - late, leaveDays.getCount());
        assertEquals(thisMonth.lengthOfMonth() - normal - late, groups.getExpandableListAdapter().getChildrenCount(3));
    }

    @Test
    public void teacherSeesOwnAttendanceOfOneDay() {
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "教师考勤").performClick();
        SignListActivity sign = opened(main, SignListActivity.class);
        assertEquals("教师考勤", text(sign.getWindow().getDecorView(), R.id.titleTv));
        assertEquals("[李明 正常 " + BackendServer.today() + " 07:31:05]", rows(sign).toString());
    }

    @Test
    public void teacherSeesTheClassSignInsAndWhoIsMissing() {
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "学生签到").performClick();
        SignListActivity sign = opened(main, SignListActivity.class);
        View root = sign.getWindow().getDecorView();
        assertEquals("学生签到", text(root, R.id.titleTv));
        assertTrue(rows(sign).contains("张小明 正常 " + BackendServer.today() + " 07:52:10"));
        // Two students signed today, and signed() also checks that the header counts add up.
        assertEquals(2, signed(sign));

        click(root, R.id.tv_last_day);
        String day = BackendServer.day(-1);
        assertEquals("[张小明 正常 " + day + " 07:48:20, 张小明 正常 " + day + " 16:35:02]", rows(sign).toString());
        // Yesterday holds two sign-ins by one student, and the header counts one signed person, so
        // the header counts people, not rows.
        assertEquals(1, signed(sign));
        // wdrs switches the list to the missing students, whose rows have no time.
        click(root, R.id.wdrs);
        assertTrue(rows(sign).contains("刘小红 未签到 null"));
        // After layout, the second row shows dashes where the time would be.
        assertEquals("--:--", text(laidOut(sign.findViewById(R.id.recyclerView)).getChildAt(1), R.id.time));
    }

    @Test
    public void adminSeesSchoolSignInsAndAttendanceByGradeAndClass() {
        MainActivity main = openMain(TestSupport.ADMIN);
        menu(main, "学生签到").performClick();
        AdminStudentSignListActivity students = opened(main, AdminStudentSignListActivity.class);
        View root = students.getWindow().getDecorView();
        assertTrue(rows(students).contains("刘小红 迟到 " + BackendServer.today() + " 08:21:45"));
        assertEquals(2, signed(students));

        // Choosing a class before a grade is refused with a toast.
        click(root, R.id.bjView);
        assertEquals("请先选择年级", lastToast());
        click(root, R.id.njView);
        pick("一年级");
        click(root, R.id.bjView);
        pick("一年级(2)班");
        // The chosen class has no sign-ins today, so both the rows and the signed count drop to
        // zero.
        assertEquals(0, rows(students).size());
        assertEquals(0, signed(students));

        menu(main, "教师考勤").performClick();
        // Teacher attendance for the admin opens the same activity class as student sign-ins, with
        // its own title and rows.
        AdminStudentSignListActivity teachers = opened(main, AdminStudentSignListActivity.class);
        assertEquals("教师考勤", text(teachers.getWindow().getDecorView(), R.id.titleTv));
        assertEquals("[李明 正常 " + BackendServer.today() + " 07:31:05, 王芳 正常 " + BackendServer.today() + " 07:42:18]",
                rows(teachers).toString());
        assertEquals(2, signed(teachers));
        // The leave count view is hidden on the teachers' screen.
        assertEquals("no leave count for teachers", View.GONE, teachers.findViewById(R.id.qjrs).getVisibility());
    }
}
