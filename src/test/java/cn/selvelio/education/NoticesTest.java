/*
 * Drives the class-notice screens under Robolectric against the in-process backend, and checks
 * both what the screens show and the rows the backend stores. notice() seeds a notice through the
 * app's own API as the teacher. The tests then open screens that read it back, using helpers that
 * find a fragment's list, wait for a row by its text, confirm the latest dialog and hand a
 * picker's result back to the activity that asked for it. Every call runs as whichever account
 * logged in last, so parent steps log in first and notice() always logs the teacher back in. List
 * fragments are told apart by their "type" argument: 0 holds pending notices and 1 published ones.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.call;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.selvelio.education.ui.activity.AddClassNoticeActivity;
import cn.selvelio.education.ui.activity.ClassNoticeActivity;
import cn.selvelio.education.ui.activity.ClassNoticeInfoActivity;
import cn.selvelio.education.ui.activity.InfoReadStatusActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.NoticeInfoActivity;
import cn.selvelio.education.ui.fragment.FragmentClassNoticeList;
import cn.selvelio.education.ui.fragment.FragmentInfoReadStatus;

/** Class notices: write, edit, publish, delete, open, read lists and reminders, a parent's reading. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends ScreenTest {
    private static BackendServer server() {
        return TestSupport.server();
    }

    /** Saves (or publishes) a notice to class 21 as the seeded teacher; returns its stored row. */
    private static JSONObject notice(String title, boolean release, String imageSplit) {
        // Logs in as the teacher on every call, so a test that later needs the parent must log in
        // again after seeding, as two tests do.
        login(TestSupport.TEACHER);
        Map<String, Object> params = new HashMap<>();
        params.put("classId", "21");
        params.put("title", title);
        params.put("content", title + "的内容");
        // A null split leaves the notice without pictures; a comma-joined pair such as
        // "sport_a.png,sport_b.png" gives two stored pictures, which is why the edit test counts
        // three grid cells.
        if (imageSplit != null) {
            params.put("imageSplit", imageSplit);
        }
        // release chooses the endpoint: saveReleaseClass stores and publishes (status 1), while
        // saveClass keeps the notice pending (status 0).
        assertTrue(call(release ? "/schNotificationManager/saveReleaseClass" : "/schNotificationManager/saveClass", params).isSuccess());
        // Looks the row up by title, so each test seeds titles that no other row shares. Later
        // assertions read this object again after the screens act, so they expect it to show the
        // server's changes.
        return server().first("classNotice", "title", title);
    }

    /** The list of the fragment whose argument (type, or list mode's tab) is the given one. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> cls, int type) {
        // A ViewPager keeps several list fragments alive at once, so the "type" argument picks
        // one. A fragment without arguments matches any type, and fragments whose view is not yet
        // created are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && (f.getArguments() == null || f.getArguments().getInt("type") == type)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Fails at the lookup itself and names the fragment class and type, instead of handing a
        // null list on.
        throw new AssertionError("no " + cls.getSimpleName() + " " + type);
    }

    /** Waits for the row of the list that shows the text in the view with the given id. */
    static View row(RecyclerView list, int id, String text) {
        // A one-element array lets the lambda pass the found row out, since captured locals must
        // be effectively final.
        View[] found = new View[1];
        // Polls because rows arrive from asynchronous backend calls. Only attached children are
        // searched, so a row scrolled out of the list is not found.
        waitFor("row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView v = list.getChildAt(i).findViewById(id);
                if (v != null && text.contentEquals(v.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void confirm() {
        // Clicks OK on the most recently shown dialog, so call it right after the tap that opens
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
    }

    /** Taps the view, which starts a picker for a result, and hands the picker's result back. */
    static void pick(Activity activity, View tap, Intent result) {
        // The click must start the picker for a result first. getNextStartedActivityForResult then
        // takes that queued start, so each pick needs its own tap.
        tap.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", started);
        // Delivers RESULT_OK with the given data to the activity's result handling, as the real
        // picker would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    static Intent pictures(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
        }
        // The key "selectedPicList" is the extra the forms read the chosen paths from; the
        // open-class tests use it as well.
        return new Intent().putStringArrayListExtra("selectedPicList", list);
    }

    static String picture() throws Exception {
        // A real 16×16 PNG on disk, so upload code reads an actual image; deleteOnExit removes it
        // when the JVM ends.
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void teacherWritesNoticeAndSavesItPendingOrPublishesIt() throws Exception {
        // Starts from the main menu, so the navigation to the list and then to the add form is
        // checked as well.
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "班级通知").performClick();
        ClassNoticeActivity notices = next(main, ClassNoticeActivity.class);
        click(notices.getWindow().getDecorView(), R.id.title_right);
        AddClassNoticeActivity add = next(notices, AddClassNoticeActivity.class);
        View form = add.getWindow().getDecorView();
        waitFor("class preselected", () -> "一年级(1)班".equals(text(form, R.id.className)));
        type(form, R.id.contentInput, "明天美术课请带水彩笔。");
        // Saving with content but no title must be refused with a toast before anything reaches
        // the server.
        click(form, R.id.save);
        assertEquals("请输入标题", lastToast());

        type(form, R.id.titleInput, "美术课通知");
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // The grid's first cell is the add cell; tapping it starts the picture picker.
        pick(add, grid.getChildAt(0).findViewById(R.id.cardView), pictures(picture()));
        click(form, R.id.save);
        waitForToast("保存成功");
        JSONObject saved = server().first("classNotice", "title", "美术课通知");
        assertEquals(0, saved.getIntValue("status"));
        String name = saved.getJSONArray("imageName").getString(0);
        // The saved picture name must start with "classNotice_2_", and its URL must go through the
        // perpetual-file path.
        assertTrue(name, name.startsWith("classNotice_2_") && server().fileUrl(name).contains("perpetual-file"));

        // A freshly built form, not navigation, so the class must still be preselected on its own.
        AddClassNoticeActivity again = Robolectric.buildActivity(AddClassNoticeActivity.class).setup().get();
        View form2 = again.getWindow().getDecorView();
        waitFor("class preselected", () -> "一年级(1)班".equals(text(form2, R.id.className)));
        type(form2, R.id.titleInput, "家长会通知");
        type(form2, R.id.contentInput, "周五下午三点开家长会。");
        click(form2, R.id.commit);
        waitForToast("提交成功");
        JSONObject published = server().first("classNotice", "title", "家长会通知");
        assertEquals(1, published.getIntValue("status"));
        // Publishing writes one readRecord per parent of class 21, and the seed data has two.
        assertEquals("both parents of class 21 reached", 2, server().where("readRecord", "sourceId", published.getString("id")).size());
        // Publishing also sends a conversation message that carries the notice id.
        assertNotNull(server().first("conversationMessage", "extraData", published.getString("id")));
    }

    @Test
    public void teacherEditsPendingNoticeAndRemovesStoredPictures() {
        JSONObject row = notice("运动会通知", false, "sport_a.png,sport_b.png");
        ClassNoticeActivity notices = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        View card = row(list(notices, FragmentClassNoticeList.class, 0), R.id.tv_title, "运动会通知");
        // followView on a pending card opens the add form in edit mode for that notice.
        card.findViewById(R.id.followView).performClick();
        AddClassNoticeActivity edit = next(notices, AddClassNoticeActivity.class);
        RecyclerView grid = edit.findViewById(R.id.recyclerView);
        assertEquals("two stored pictures and the add cell", 3, grid.getAdapter().getItemCount());

        // Each remove goes through a confirm dialog and deletes the stored picture on the server
        // at once, so the stored name list is already empty before any save.
        grid.getChildAt(0).findViewById(R.id.remove).performClick();
        confirm();
        waitFor("first picture deleted", () -> grid.getAdapter().getItemCount() == 2);
        grid.getChildAt(0).findViewById(R.id.remove).performClick();
        confirm();
        waitFor("second picture deleted", () -> grid.getAdapter().getItemCount() == 1);
        assertTrue(row.getJSONArray("imageName").isEmpty());

        type(edit.getWindow().getDecorView(), R.id.titleInput, "运动会改期通知");
        click(edit.getWindow().getDecorView(), R.id.save);
        waitForToast("保存成功");
        // Saving after the edit updates the same row instead of adding one, and the notice stays
        // pending.
        assertEquals("运动会改期通知", row.getString("title"));
        assertEquals(0, row.getIntValue("status"));
    }

    @Test
    public void teacherPublishesOnePendingNoticeAndDeletesAnother() {
        JSONObject toPublish = notice("春游通知", false, null);
        JSONObject toDelete = notice("作废的通知", false, null);
        ClassNoticeActivity notices = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        RecyclerView pending = list(notices, FragmentClassNoticeList.class, 0);
        // The ok button on a pending card publishes it after confirmation.
        row(pending, R.id.tv_title, "春游通知").findViewById(R.id.ok).performClick();
        confirm();
        waitForToast("已发布");
        assertEquals(1, toPublish.getIntValue("status"));
        // Once published, the notice must appear in the published list (type 1).
        row(list(notices, FragmentClassNoticeList.class, 1), R.id.tv_title, "春游通知");

        // The pending list is the same view as before and still holds the other notice.
        row(pending, R.id.tv_title, "作废的通知").findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("已删除");
        assertNull(server().find("classNotice", toDelete.getString("id")));
    }

    @Test
    public void teacherOpensOneNotice() {
        notice("图书角通知", true, null);
        ClassNoticeActivity notices = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        ((ViewPager) notices.findViewById(R.id.viewPager)).setCurrentItem(1);
        View card = row(list(notices, FragmentClassNoticeList.class, 1), R.id.tv_title, "图书角通知");
        // The count of parents reached is 2, matching the two readRecords that publishing creates.
        assertEquals("2", text(card, R.id.noticeCount));
        card.findViewById(R.id.item_main).performClick();
        ClassNoticeInfoActivity info = next(notices, ClassNoticeInfoActivity.class);
        // The single-notice screen lists the notice in its type-0 list, with the count and menu
        // areas hidden.
        View one = row(list(info, FragmentClassNoticeList.class, 0), R.id.tv_title, "图书角通知");
        assertEquals(View.GONE, one.findViewById(R.id.noticeLayout).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.menuView).getVisibility());
    }

    @Test
    public void teacherSeesWhoReadNoticeAndRemindsTheOthers() {
        JSONObject row = notice("体检通知", true, null);
        login(TestSupport.PARENT);
        Map<String, Object> params = new HashMap<>();
        params.put("Id", row.getString("id"));
        // A parent fetching the notice through findOne counts as reading it, which gives one read
        // and one unread below.
        assertTrue(call("/schNotificationManager/findOne", params).isSuccess());

        login(TestSupport.TEACHER);
        ClassNoticeActivity notices = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        ((ViewPager) notices.findViewById(R.id.viewPager)).setCurrentItem(1);
        View card = row(list(notices, FragmentClassNoticeList.class, 1), R.id.tv_title, "体检通知");
        assertEquals("1", text(card, R.id.readCount));
        assertEquals("1", text(card, R.id.unreadCount));
        card.findViewById(R.id.unreadView).performClick();
        InfoReadStatusActivity status = next(notices, InfoReadStatusActivity.class);
        // The unread tab lists the parent who has not fetched the notice; the reminder button has
        // not been used yet.
        View unread = row(list(status, FragmentInfoReadStatus.class, 0), R.id.name, "刘洋");
        assertEquals("提    醒", text(unread, R.id.noticeText));
        unread.findViewById(R.id.noticeView).performClick();
        waitForToast("已发送通知提醒该学生家长");
        // The row is looked up again on each poll because the list rebinds after the reminder
        // call.
        waitFor("reminded", () -> "已提醒".equals(text(row(list(status, FragmentInfoReadStatus.class, 0), R.id.name, "刘洋"), R.id.noticeText)));
        // The unread parent's record (userId 8) still has status 0 after the reminder.
        assertTrue(server().where("readRecord", "sourceId", row.getString("id")).stream()
                .anyMatch(r -> "8".equals(r.getString("userId")) && r.getIntValue("status") == 0));
        ((ViewPager) status.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The parent who fetched the notice appears on the read tab.
        row(list(status, FragmentInfoReadStatus.class, 1), R.id.name, "张丽");
    }

    @Test
    public void parentReadsClassNoticeAndSchoolNotice() {
        JSONObject row = notice("防溺水通知", true, null);
        login(TestSupport.PARENT);
        // Opens the detail straight from an intent carrying the notice id, as a parent would from
        // a message.
        Intent intent = new Intent(TestSupport.app(), ClassNoticeInfoActivity.class).putExtra("id", row.getString("id"));
        ClassNoticeInfoActivity info = Robolectric.buildActivity(ClassNoticeInfoActivity.class, intent).setup().get();
        row(list(info, FragmentClassNoticeList.class, 0), R.id.tv_title, "防溺水通知");
        // Showing the notice marks the parent's record (userId 1) as read on the server.
        waitFor("read mark", () -> server().where("readRecord", "sourceId", row.getString("id")).stream()
                .anyMatch(r -> "1".equals(r.getString("userId")) && r.getIntValue("readStatus") == 1));

        // Notice 602 comes from the seed data; this screen reads its id from the "noticeId" extra.
        Intent school = new Intent(TestSupport.app(), NoticeInfoActivity.class).putExtra("noticeId", "602");
        NoticeInfoActivity notice = Robolectric.buildActivity(NoticeInfoActivity.class, school).setup().get();
        View root = notice.getWindow().getDecorView();
        waitFor("notice", () -> "雨季出行安全提醒".equals(text(root, R.id.tv_name)));
        assertEquals("安全通知", text(root, R.id.title));
        // Opening the school notice marks its noticeRecord as read.
        waitFor("marked read", () -> server().find("noticeRecord", "602").getIntValue("readStatus") == 1);

        // Without a noticeId extra the screen only shows a toast.
        Robolectric.buildActivity(NoticeInfoActivity.class).setup();
        assertEquals("noticeId 为空", lastToast());
    }
}
