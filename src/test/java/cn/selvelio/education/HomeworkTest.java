/*
 * Drives the homework screens under Robolectric against the shared back-end server and checks both
 * what the screens show and the rows the server stores. The helpers publish homework and mark it
 * read through direct API calls, so the list tests start from a known server state before any
 * screen opens. Each login call changes the acting user for all later calls: homework() leaves the
 * teacher logged in and markRead() leaves the parent logged in. Screens are then opened either
 * through the main menu or built directly, and rows are found by their content text.
 */
package cn.selvelio.education;

import static cn.selvelio.education.NoticesTest.pick;
import static cn.selvelio.education.NoticesTest.picture;
import static cn.selvelio.education.NoticesTest.pictures;
import static cn.selvelio.education.NoticesTest.row;
import static cn.selvelio.education.TestSupport.text;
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.leon.lfilepickerlibrary.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.ui.activity.AddHomeworkActivity;
import cn.selvelio.education.ui.activity.HomeworkActivity;
import cn.selvelio.education.ui.activity.HomeworkInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.fragment.FragmentHomeworkList;

/** Homework: publish with pictures and attachments, the teacher's and the parent's lists, read marks. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends ScreenTest {
    /**
     * Shared server from TestSupport, so rows written by earlier tests in the same run stay
     * visible.
     */
    private static BackendServer server() {
        return TestSupport.server();
    }

    /** Publishes homework to class 21 as the seeded teacher; returns its stored row. */
    private static JSONObject homework(String content, Map<String, Object> params) {
        // The save call acts as whoever is logged in, so the teacher must be logged in first.
        login(TestSupport.TEACHER);
        // The caller's map is modified in place, and classId and content overwrite any values
        // already under those keys.
        params.put("classId", "21");
        params.put("content", content);
        assertTrue(call("/schStudentTask/save", params).isSuccess());
        // The row is found by its content, so each test passes a content string no other test
        // uses. Otherwise an older row with the same text could be returned.
        return server().first("studentTask", "content", content);
    }

    private static void markRead(String id) {
        // The parent stays logged in after this, so callers log in again before acting as the
        // teacher.
        login(TestSupport.PARENT);
        Map<String, Object> params = new HashMap<>();
        params.put("studentTaskId", id);
        assertTrue(call("/schStudentTask/updateCount", params).isSuccess());
    }

    private static RecyclerView list(HomeworkActivity activity) {
        // The list lives inside the FragmentHomeworkList that TestSupport.fragment finds in this
        // activity, not in the activity's own layout.
        return TestSupport.fragment(activity, FragmentHomeworkList.class).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void teacherPublishesHomeworkWithPictureAndAttachment() throws Exception {
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "班级作业").performClick();
        HomeworkActivity homework = next(main, HomeworkActivity.class);
        click(homework.getWindow().getDecorView(), R.id.title_right);
        AddHomeworkActivity add = next(homework, AddHomeworkActivity.class);
        View form = add.getWindow().getDecorView();
        // The class name is filled in once the class list arrives, so the form is polled until the
        // first class shows.
        waitFor("class preselected", () -> "一年级(1)班".equals(text(form, R.id.className)));
        // Committing with empty content must stop at the validation toast before any request is
        // sent.
        click(form, R.id.commit);
        assertEquals("请输入内容", lastToast());

        type(form, R.id.contentInput, "背诵古诗两首");
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // The grid's first child is the card that opens the picture picker; pictures(picture()) is
        // handed back as that picker's result.
        pick(add, grid.getChildAt(0).findViewById(R.id.cardView), pictures(picture()));
        // The file sits in the system temp directory under a fixed name, so the stored
        // enclosureName can be compared with it exactly.
        File notes = new File(File.createTempFile("homework", "").getParentFile(), "古诗.txt");
        Files.write(notes.toPath(), "静夜思 春晓".getBytes(StandardCharsets.UTF_8));
        notes.deleteOnExit();
        Intent picked = new Intent().putStringArrayListExtra(Constant.RESULT_INFO, new ArrayList<>(Collections.singletonList(notes.getPath())));
        pick(add, form.findViewById(R.id.addFile), picked);
        // The same path is picked a second time; the screen must refuse the duplicate with the
        // toast checked next.
        pick(add, form.findViewById(R.id.addFile), picked);
        assertEquals("该附件已经存在，请勿重复添加", lastToast());
        click(form, R.id.commit);
        waitForToast("发布成功");

        JSONObject row = server().first("studentTask", "content", "背诵古诗两首");
        // One picture and one attachment were added, so each stored array must hold exactly one
        // entry.
        assertEquals(1, row.getJSONArray("imageName").size());
        assertEquals("古诗.txt", row.getJSONArray("enclosureName").getString(0));
        String stored = row.getJSONArray("enclosureAliyunName").getString(0);
        // The stored name is resolved to a URL on the server, and the downloaded bytes must match
        // the local file byte for byte.
        try (InputStream in = new URL(server().fileUrl(stored)).openStream()) {
            assertArrayEquals("the attachment is stored", Files.readAllBytes(notes.toPath()), in.readAllBytes());
        }
        // Publishing writes one readRecord per parent of the class, so two rows here means both
        // parents of class 21 were notified.
        assertEquals("both parents of class 21 reached", 2, server().where("readRecord", "sourceId", row.getString("id")).size());
        assertNotNull(server().first("messageRecord", "sourceId", row.getString("id")));
    }

    @Test
    public void teacherListsPublishedHomeworkWithReadCounts() {
        JSONObject row = homework("完成练习册第5页", new HashMap<>());
        // One of the two parents reads it, so the card should show 2 notified, 1 read and 1
        // unread.
        markRead(row.getString("id"));
        login(TestSupport.TEACHER);
        // Built directly rather than through the menu; the teacher login just above decides whose
        // list loads.
        HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        View card = row(list(homework), R.id.tv_content, "完成练习册第5页");
        assertEquals("一年级(1)班", text(card, R.id.tv_class));
        assertEquals("2", text(card, R.id.noticeCount));
        assertEquals("1", text(card, R.id.readCount));
        assertEquals("1", text(card, R.id.unreadCount));
    }

    @Test
    public void parentListsChildsHomeworkReadAndUnread() {
        JSONObject read = homework("预习第三课", new HashMap<>());
        // This second homework is never marked read, so it provides the unread case.
        homework("抄写生字", new HashMap<>());
        markRead(read.getString("id"));
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "班级作业").performClick();
        HomeworkActivity homework = next(main, HomeworkActivity.class);
        // The per-child tabs appear only after the children load, so the test waits for a list
        // fragment that has a view.
        waitFor("child tab", () -> homework.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentHomeworkList && f.getView() != null));
        assertNotNull("a tab for a child added in the app", TestSupport.findText(homework.findViewById(R.id.slidingTabLayout), "张小华"));
        View readCard = row(list(homework), R.id.tv_content, "预习第三课");
        // For a parent the tv_class field shows the subject rather than the class name the
        // teacher's card shows.
        assertEquals("语文", text(readCard, R.id.tv_class));
        assertEquals("已读", text(readCard, R.id.tv_status));
        assertEquals("未读", text(row(list(homework), R.id.tv_content, "抄写生字"), R.id.tv_status));
    }

    @Test
    public void parentOpensHomeworkWhichMarksItReadAndDownloadsAttachment() {
        // nanoTime makes the stored name unique, so repeated runs never reuse a file already on
        // the server.
        String name = "classTask_2_" + System.nanoTime() + "_words.txt";
        byte[] data = "第一课生字".getBytes(StandardCharsets.UTF_8);
        // The file is put on the server before publishing, so the attachment the homework names
        // can already be downloaded.
        server().putFile("/perpetual-file/" + name, data, "text/plain");
        Map<String, Object> params = new HashMap<>();
        // These are the split attachment fields that the save call expects: the stored name, the
        // display name and the size text.
        params.put("enclosureAliyunSplit", name);
        params.put("enclosureSplit", "words.txt");
        params.put("enclosureSizeSplit", "15B");
        JSONObject row = homework("听写第一课生字", params);

        login(TestSupport.PARENT);
        Intent intent = new Intent(TestSupport.app(), HomeworkInfoActivity.class).putExtra("id", row.getString("id"));
        // Only the homework id is passed; opening the detail as the parent is what marks it read.
        HomeworkInfoActivity info = Robolectric.buildActivity(HomeworkInfoActivity.class, intent).setup().get();
        RecyclerView list = TestSupport.fragment(info, FragmentHomeworkList.class).getView().findViewById(R.id.recyclerView);
        waitFor("marked read", () -> "已读".equals(text(row(list, R.id.tv_content, "听写第一课生字"), R.id.tv_status)));
        // The parent's user id is expected to be "1" with readStatus 1 on one of this homework's
        // read records.
        assertTrue(server().where("readRecord", "sourceId", row.getString("id")).stream()
                .anyMatch(r -> "1".equals(r.getString("userId")) && r.getIntValue("readStatus") == 1));

        RecyclerView files = row(list, R.id.tv_content, "听写第一课生字").findViewById(R.id.fileList);
        View file = row(files, R.id.fileName, "words.txt");
        // Tapping the file's action starts the download, and the same button's text changes once
        // the file is local.
        file.findViewById(R.id.action).performClick();
        waitFor("downloaded", () -> "查看".equals(text(row(files, R.id.fileName, "words.txt"), R.id.action)));
    }
}
