/*
 * Runs the leave workflow end to end for the seeded parent and class teacher, checking both the
 * screens and the stored vacateManage rows. apply() and review() set up server state through the
 * same API calls the buttons make, and each one logs in as the user it needs, so the acting user
 * changes with every call. Every reason is made unique by reason(), which lets stored() and row()
 * find exactly one leave even though rows pile up across tests. List rows are found by polling
 * until their reason text appears.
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
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.ui.activity.AddLeaveActivity;
import cn.selvelio.education.ui.activity.LeaveListForJzActivity;
import cn.selvelio.education.ui.activity.LeaveListForTeacherActivity;
import cn.selvelio.education.ui.activity.LeaveMessageActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.fragment.LeaveAuditedFragment;
import cn.selvelio.education.ui.fragment.LeaveToBeAuditedFragment;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;

/** Leave: a parent applies, edits and deletes; the class teacher approves, rejects and comments. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends ScreenTest {
    /**
     * Static, so it keeps counting across all tests in the class and two reasons made within the
     * same millisecond still differ.
     */
    private static int serial;

    private static String reason(String what) {
        // For example, a clock reading ending in 56789 and a serial of 3 turn "what" into
        // what56789-3.
        return what + System.currentTimeMillis() % 100000 + "-" + serial++;
    }

    private static JSONObject stored(String reason) {
        // Returns the first stored row with this reason, or null once it is deleted.
        return TestSupport.server().first("vacateManage", "vacateReason", reason);
    }

    /** The parent applies for leave for the child 张小明, as AddLeaveActivity sends it. */
    private static void apply(String reason) {
        login(TestSupport.PARENT);
        Map<String, Object> params = new HashMap<>();
        params.put("peopleType", "RELATIVES");
        params.put("studentId", "301");
        // Both times fall on the same day from BackendServer.day(1), from 08:00 to 17:00.
        params.put("beginDate", BackendServer.day(1) + " 08:00");
        params.put("endDate", BackendServer.day(1) + " 17:00");
        params.put("vacateReason", reason);
        assertTrue(call("/schVacateManage/save", params).isSuccess());
    }

    /** The class teacher reviews the leave through the path that the button calls. */
    private static void review(String reason, String path) {
        login(TestSupport.TEACHER);
        Map<String, Object> params = new HashMap<>();
        params.put("peopleType", "TEACHER");
        // The leave must already exist, or stored() returns null and this line fails.
        params.put("vacateManageId", stored(reason).getString("id"));
        assertTrue(call(path, params).isSuccess());
    }

    /** The list's row of the leave with this reason, once the list shows it. */
    private static View row(RecyclerView list, String reason) {
        // A one-element array, so the polling lambda can hand the matching row back out.
        View[] found = new View[1];
        waitFor("row " + reason, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_reason);
                // contentEquals compares against the CharSequence that the TextView holds, without
                // turning it into a String first.
                if (reason.contentEquals(text.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView pending(LeaveListForTeacherActivity activity) {
        return TestSupport.fragment(activity, LeaveToBeAuditedFragment.class).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void parentAppliesForLeaveForAChild() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "请假管理").performClick();
        LeaveListForJzActivity list = next(main, LeaveListForJzActivity.class);
        click(list.getWindow().getDecorView(), R.id.title_right);
        AddLeaveActivity add = next(list, AddLeaveActivity.class);
        View root = add.getWindow().getDecorView();
        // Choosing an end time before a start time is refused with a toast.
        click(root, R.id.tv_end_time);
        assertEquals("请先选择开始日期", lastToast());
        // Saving with no student chosen stops at the student check first.
        click(root, R.id.btn_save);
        assertEquals("请选择学生", lastToast());

        // Lets the child list load before the student sheet is opened; otherwise the sheet would
        // have no rows.
        settle();
        click(root, R.id.tv_stu_name);
        BottomSheetFragment<?> sheet = (BottomSheetFragment<?>) add.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment");
        ListView children = sheet.getView().findViewById(R.id.listview);
        // The adapter builds the first row directly, so the test does not depend on the ListView
        // having laid out its children.
        View child = children.getAdapter().getView(0, null, children);
        assertEquals("张小明", text(child, R.id.tv_name));
        child.findViewById(R.id.tv_name).performClick();
        assertEquals("张小明", text(root, R.id.tv_stu_name));

        click(root, R.id.tv_start_time);
        ArrayList<View> ok = new ArrayList<>();
        // The first view labelled with that confirm text is taken as the date picker's confirm
        // button.
        root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        String start = text(root, R.id.tv_start_time);
        // Only the length is checked, because the picker's default value depends on the current
        // time.
        assertEquals(16, start.length());
        // The end time is typed straight into the field rather than set through the picker.
        type(root, R.id.tv_end_time, BackendServer.day(2) + " 18:00");
        String reason = reason("看病");
        type(root, R.id.edit_reason, reason);
        click(root, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(add.isFinishing());
        JSONObject leave = stored(reason);
        assertEquals(0, leave.getIntValue("status"));
        assertEquals("21", leave.getString("classId"));
        // The stored begin date must equal the exact text the screen showed.
        assertEquals(start, leave.getString("beginDate"));

        // A fresh list activity loads the list from the server, so the new leave must come back
        // from storage.
        LeaveListForJzActivity again = Robolectric.buildActivity(LeaveListForJzActivity.class).setup().get();
        View row = row(again.findViewById(R.id.list), reason);
        assertEquals("待审核", text(row, R.id.tv_status));
        assertEquals("一年级(1)班", text(row, R.id.tv_class));
    }

    @Test
    public void parentEditsARejectedLeaveBackToPending() {
        String reason = reason("发烧");
        apply(reason);
        // Rejection goes through the noReview path, which sets the status that shows as rejected
        // in the list.
        review(reason, "/schVacateManage/noReviewVacateManage");
        login(TestSupport.PARENT);
        LeaveListForJzActivity list = Robolectric.buildActivity(LeaveListForJzActivity.class).setup().get();
        View row = row(list.findViewById(R.id.list), reason);
        assertEquals("未通过", text(row, R.id.tv_status));
        // The row names the seeded teacher who reviewed it.
        assertEquals("李明", text(row, R.id.tv_actionUser));
        click(row, R.id.followView);
        AddLeaveActivity edit = next(list, AddLeaveActivity.class);
        View root = edit.getWindow().getDecorView();
        assertEquals(reason, text(root, R.id.edit_reason));
        assertEquals("张小明", text(root, R.id.tv_stu_name));
        // The id is kept before editing to prove that the save updates this row instead of adding
        // a new one.
        String id = stored(reason).getString("id");
        type(root, R.id.edit_reason, reason + "复诊");
        click(root, R.id.btn_save);
        waitForToast("提交成功");
        JSONObject leave = stored(reason + "复诊");
        assertEquals(id, leave.getString("id"));
        // Saving an edit puts the leave back to status 0, the pending state.
        assertEquals(0, leave.getIntValue("status"));
    }

    @Test
    public void parentDeletesARejectedLeave() {
        String reason = reason("外出");
        apply(reason);
        review(reason, "/schVacateManage/noReviewVacateManage");
        login(TestSupport.PARENT);
        LeaveListForJzActivity list = Robolectric.buildActivity(LeaveListForJzActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        click(row(rows, reason), R.id.delete);
        // The delete only happens after the confirmation dialog's OK button is clicked.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_ok);
        waitFor("leave deleted", () -> stored(reason) == null);
        settle();
        // The list may be empty afterwards, or else its first row must not be the deleted leave.
        assertTrue(rows.getChildCount() == 0 || !reason.equals(text(rows.getChildAt(0), R.id.tv_reason)));
    }

    @Test
    public void teacherApprovesOrRejectsPendingLeaves() {
        String stale = reason("旧");
        String denied = reason("拒");
        String allowed = reason("准");
        // Three leaves are used: one approved by button, one rejected by button, and one reviewed
        // behind the list's back.
        apply(stale);
        apply(denied);
        apply(allowed);
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "请假管理").performClick();
        LeaveListForTeacherActivity teacher = next(main, LeaveListForTeacherActivity.class);
        RecyclerView list = pending(teacher);

        click(row(list, allowed), R.id.allow);
        // The server status changes asynchronously, so the test polls until it reads 1.
        waitFor("approved", () -> stored(allowed).getIntValue("status") == 1);
        settle();
        // settle() lets the reply arrive before the last toast is read.
        assertEquals("操作成功", lastToast());
        assertEquals("李明", stored(allowed).getString("auditorName"));
        assertEquals("the parent hears of it", "您提交的请假已通过", TestSupport.server().first("conversationMessage", "extraData",
                stored(allowed).getString("id")).getString("content"));

        // stale is approved through the API while the list still shows it as pending, so its
        // button later meets an already-reviewed leave.
        review(stale, "/schVacateManage/reviewVacateManage");
        click(row(list, denied), R.id.deny);
        waitFor("rejected", () -> stored(denied).getIntValue("status") == 2);
        click(row(list, stale), R.id.allow);
        // Acting on a leave that someone else already reviewed is refused with its own toast, not
        // the success toast.
        waitForToast("该请假已审核");

        ((ViewPager) teacher.findViewById(R.id.viewPager)).setCurrentItem(1);
        View done = row(TestSupport.fragment(teacher, LeaveAuditedFragment.class).getView().findViewById(R.id.recyclerView), allowed);
        assertEquals("已通过", text(done, R.id.tv_status));
        assertEquals("李明", text(done, R.id.tv_actionUser));
    }

    @Test
    public void teacherCommentsOnAPendingLeave() {
        String reason = reason("家中有事");
        apply(reason);
        login(TestSupport.TEACHER);
        LeaveListForTeacherActivity teacher = Robolectric.buildActivity(LeaveListForTeacherActivity.class).setup().get();
        click(row(pending(teacher), reason), R.id.addDesc);
        LeaveMessageActivity message = next(teacher, LeaveMessageActivity.class);
        View root = message.getWindow().getDecorView();
        click(root, R.id.btn_commit);
        assertEquals("请输入评价内容", lastToast());
        type(root, R.id.followView, "请注意休息");
        click(root, R.id.btn_commit);
        waitForToast("操作成功");
        assertTrue(message.isFinishing());
        assertEquals("请注意休息", stored(reason).getString("auditorReviews"));
        // A comment alone stores auditorReviews but sets no auditor name.
        assertNull(stored(reason).get("auditorName"));
    }
}
