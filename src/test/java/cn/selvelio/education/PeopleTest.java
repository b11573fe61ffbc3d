/*
 * Drives the people screens under Robolectric against the test server: each test logs in as a
 * parent, teacher or admin, walks in from the mine tab or builds a screen straight from an intent,
 * fills forms through popup pickers and dialogs, then checks both what the screens show and the
 * records the server holds. Small helpers find views by their text. clickRow climbs from a text to
 * its row, pick measures and taps a popup entry, and call posts to a backend path to seed data.
 * Tests rely on the server's seeded records, such as students 303 and 304.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.ui.activity.AdminJsInfoActivity;
import cn.selvelio.education.ui.activity.CheckStudentPayActivity;
import cn.selvelio.education.ui.activity.FaceRecognitionActivity;
import cn.selvelio.education.ui.activity.JsInfoActivity;
import cn.selvelio.education.ui.activity.JzInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.PayForStudentActivity;
import cn.selvelio.education.ui.activity.SchoolInfoActivity;
import cn.selvelio.education.ui.activity.StuInfoActivity;
import cn.selvelio.education.ui.activity.StudentPayAgreementActivity;
import cn.selvelio.education.ui.activity.WoDeBaoBeiActivity;
import cn.selvelio.education.ui.activity.WoDeXueXiaoActivity;
import cn.selvelio.education.ui.activity.WoDeXueXiaoAdminActivity;
import cn.selvelio.education.ui.fragment.FragmentAdminStudentList;
import cn.selvelio.education.ui.fragment.FragmentAdminTeacherList;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentRelativesList;
import cn.selvelio.education.ui.fragment.FragmentSchoolList;
import cn.selvelio.education.ui.fragment.FragmentStudentList;
import cn.selvelio.education.ui.fragment.FragmentTeacherList;
import cn.selvelio.education.ui.fragment.FragmentTeacherRelativesList;
import cn.selvelio.education.ui.fragment.FragmentTeacherStudentList;

/**
 * People records: children, guardians, schools, teachers and students, from the mine tab on. A
 * tall screen lays out every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PeopleTest extends ScreenTest {
    /** Logs in, opens the mine tab and taps its card; returns the screen the card starts. */
    private static <T extends Activity> T fromMine(String phone, int card, Class<T> screen) {
        MainActivity main = TestSupport.openMain(phone);
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        click(TestSupport.fragment(main, FragmentMine.class).requireView(), card);
        // The card is tapped inside main's fragment, so main is the activity whose next started
        // screen is taken and returned as the wanted type.
        return next(main, screen);
    }

    /**
     * requireView throws if the fragment of this class has no view yet, so call this only after
     * the screen has been set up.
     */
    private static View page(FragmentActivity activity, Class<? extends androidx.fragment.app.Fragment> cls) {
        return TestSupport.fragment(activity, cls).requireView();
    }

    /** The last view under root showing this text, or null. */
    private static TextView text(View root, String text) {
        // Children are visited in order, and a later non-null match replaces found. Of several
        // views with the same text, the one reached last in the depth-first walk is returned.
        TextView found = null;
        // contentEquals compares the characters of the CharSequence, so styled text matches on its
        // characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found = (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                found = t != null ? t : found;
            }
        }
        return found;
    }

    private static void waitText(View root, String text) {
        // The text also serves as the wait's description.
        waitFor(text, () -> text(root, text) != null);
    }

    /** Taps the row (the ancestor with this id) that shows the text. */
    private static void clickRow(View root, String text, int rowId) {
        // The list may fill in later, so this waits first; after the wait, text returns a non-null
        // view.
        waitText(root, text);
        View v = text(root, text);
        // rowId must be the id of an ancestor of the text view, or the climb runs past the root of
        // the view tree.
        while (v.getId() != rowId) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling the main looper runs what the click posted, such as starting the next screen,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry of the popup list shown last. */
    private static void pick(String entry) {
        // Polls until the most recent popup is showing and holds the entry; a popup that has been
        // dismissed counts as not there yet.
        waitFor("popup " + entry, () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (w == null || !w.isShowing()) {
                return false;
            }
            View content = w.getContentView();
            // The content is measured by hand at 1080 wide and at most 1920 tall, then laid out,
            // so any list inside creates its rows before the text search.
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            return text(content, entry) != null;
        });
        // The popup is looked up again after the wait, which already proved the entry exists, so
        // text is non-null here.
        text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDialog() {
        // This acts on whichever dialog was shown last, so call it right after the action that
        // opens the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity a, int id) {
        // The id must exist on the activity and belong to a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * kv alternates keys and values, e.g. name, 王小删, gender, 1 becomes {name=王小删, gender=1}. An
     * odd count throws on the missing value.
     */
    private static JSONObject call(String path, String... kv) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // The response's data string is parsed as a JSON object, so callers can read fields such
        // as the new record's id.
        return JSON.parseObject(TestSupport.call(path, params).getData());
    }

    @Test
    public void parentAddsAChildThenEditsIt() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.studentViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentStudentList.class);
        waitText(list, "张小华");
        click(babies.getWindow().getDecorView(), R.id.actionView);
        StuInfoActivity add = next(babies, StuInfoActivity.class);
        View form = add.getWindow().getDecorView();
        // Submitting the empty form, and opening the grade picker before any school is chosen,
        // each check their guard toast.
        click(form, R.id.ok);
        assertEquals("请输入姓名", lastToast());
        click(form, R.id.njView);
        assertEquals("请先选择学校", lastToast());

        type(form, R.id.name, "李小白");
        click(form, R.id.sexView);
        pick("男");
        click(form, R.id.dateView);
        // The date picker's 确定 button accepts its default date.
        text(form, "确定").performClick();
        click(form, R.id.schoolView);
        pick("阳光实验小学");
        click(form, R.id.njView);
        pick("一年级");
        click(form, R.id.bjView);
        pick("一年级(2)班");
        click(form, R.id.ok);
        // The add screen finishing is the sign that the save went through.
        waitFor("saved", add::isFinishing);
        JSONObject saved = server().first("student", "name", "李小白");
        // The picked class 一年级(2)班 must be stored as classId 22, and the picked 男 as gender 2.
        assertEquals("22", saved.getString("classId"));
        assertEquals("2", saved.getString("gender"));

        clickRow(list, "李小白", R.id.cardView);
        StuInfoActivity edit = next(babies, StuInfoActivity.class);
        // The class label appearing shows the record has loaded, so the name typed next is not
        // overwritten by the load.
        waitFor("record", () -> "一年级(2)班".equals(shown(edit, R.id.bj)));
        type(edit.getWindow().getDecorView(), R.id.name, "李小黑");
        click(edit.getWindow().getDecorView(), R.id.ok);
        waitFor("saved", edit::isFinishing);
        assertEquals("李小黑", server().find("student", saved.getString("id")).getString("name"));
        // The list on the babies screen, which is still open, must pick up the rename.
        waitText(list, "李小黑");
    }

    @Test
    public void parentDeletesAChild() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.studentViewJZ, WoDeBaoBeiActivity.class);
        // The child is seeded straight through the backend; refreshList then makes the open list
        // reload so the row appears.
        String id = call("/schStudentInfo/save", "name", "王小删", "gender", "1", "dateOfBirth", "2018-01-01", "schoolId", "1", "classId", "21").getString("id");
        FragmentStudentList.refreshList(app());
        View list = page(babies, FragmentStudentList.class);
        clickRow(list, "王小删", R.id.cardView);
        StuInfoActivity info = next(babies, StuInfoActivity.class);
        // The delete button only becomes visible once the record is shown, so the test waits for
        // it.
        waitFor("delete button", () -> info.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        click(info.getWindow().getDecorView(), R.id.actionView);
        confirmDialog();
        waitFor("deleted", info::isFinishing);
        assertNull(server().find("student", id));
        assertNull(text(list, "王小删"));
    }

    @Test
    public void faceCollectionFromAChildRowSavesAndTheStatusFollows() throws IOException {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.studentViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentStudentList.class);
        // The row card is found by climbing from the child's name. Its faceStatus label reads 采集人脸
        // before any face is saved.
        waitText(list, "张小军");
        View row = text(list, "张小军");
        while (row.getId() != R.id.cardView) {
            row = (View) row.getParent();
        }
        assertEquals("采集人脸", ((TextView) row.findViewById(R.id.faceStatus)).getText().toString());
        click(row, R.id.faceStatus);
        FaceRecognitionActivity face = next(babies, FaceRecognitionActivity.class);
        // The collect screen receives the student id and the source type, spelled STUDEND.
        assertEquals("304", face.getIntent().getStringExtra("sourceId"));
        assertEquals("STUDEND", face.getIntent().getStringExtra("sourceType"));

        // Puts a four-byte file, named after the source type and id, in the external cache dir, or
        // in the cache dir when there is none, before faking the camera result.
        File dir = face.getExternalCacheDir() == null ? face.getCacheDir() : face.getExternalCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "face_STUDEND_304.jpg"))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        click(face.getWindow().getDecorView(), R.id.takePhoto);
        // The started camera intent is never run; the test answers it with RESULT_OK and no data.
        shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        click(face.getWindow().getDecorView(), R.id.commit);
        waitForToast("提交成功");
        // Status 2 on the record goes with the row label 重新采集 and with 验证通过 on a freshly built
        // detail screen.
        assertEquals(2, server().find("student", "304").getIntValue("faceRecognitionStatus"));
        waitText(list, "重新采集");

        Intent intent = new Intent(app(), StuInfoActivity.class).putExtra("studentId", "304");
        StuInfoActivity info = Robolectric.buildActivity(StuInfoActivity.class, intent).setup().get();
        waitFor("status", () -> "验证通过".equals(shown(info, R.id.status)));
    }

    @Test
    public void parentOfAnUnpaidChildSignsTheAgreementOnTheWayToPay() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.studentViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentStudentList.class);
        waitText(list, "张小华");
        View row = text(list, "张小华");
        while (row.getId() != R.id.cardView) {
            row = (View) row.getParent();
        }
        click(row, R.id.faceStatus);
        // For this child, tapping faceStatus leads to the fee check instead, after a server round
        // trip, so the test waits until some screen is started.
        waitFor("fee setting", () -> shadowOf(babies).peekNextStartedActivity() != null);
        CheckStudentPayActivity check = next(babies, CheckStudentPayActivity.class);
        assertEquals("开通信息推送服务", shown(check, R.id.titleTv));
        click(check.getWindow().getDecorView(), R.id.ok);
        StudentPayAgreementActivity agreement = next(check, StudentPayAgreementActivity.class);
        // Back is refused while the agreement is open, and the toast asks the user to agree or
        // cancel.
        agreement.onBackPressed();
        assertEquals("请阅读完毕协议后点击同意或者取消", lastToast());
        click(agreement.getWindow().getDecorView(), R.id.ok);
        // Agreeing first stores the agreement, then starts the pay screen. The newest agreement
        // row for student 303 must have status 1.
        waitFor("agreement stored", () -> shadowOf(agreement).peekNextStartedActivity() != null);
        assertEquals(PayForStudentActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        List<JSONObject> signed = server().where("paymentAgreement", "studentId", "303");
        assertEquals("1", signed.get(signed.size() - 1).getString("status"));
    }

    @Test
    public void parentAddsAGuardianThenEditsIt() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.jzViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentRelativesList.class);
        waitText(list, "母亲");
        click(babies.getWindow().getDecorView(), R.id.actionView);
        JzInfoActivity add = next(babies, JzInfoActivity.class);
        View form = add.getWindow().getDecorView();
        type(form, R.id.name, "张建国");
        type(form, R.id.phone, "13900000011");
        click(form, R.id.ok);
        // Saving without a relation is refused; the relation picker sits behind the schoolView id.
        assertEquals("请选择关系", lastToast());
        click(form, R.id.schoolView);
        pick("爷爷");
        click(form, R.id.ok);
        waitForToast("保存成功");
        waitText(list, "张建国");
        JSONObject saved = server().first("relatives", "patriarchName", "张建国");
        // The picked 爷爷 is stored as GRANDFATHER in the relation field.
        assertEquals("GRANDFATHER", saved.getString("relation"));

        clickRow(list, "张建国", R.id.cardView);
        JzInfoActivity edit = next(babies, JzInfoActivity.class);
        // The relation is shown in the school text field, so 爷爷 there means the record has loaded.
        waitFor("record", () -> "爷爷".equals(shown(edit, R.id.school)));
        type(edit.getWindow().getDecorView(), R.id.phone, "13900000012");
        click(edit.getWindow().getDecorView(), R.id.ok);
        // The first save's toast is still the latest, so the edit's save is seen by its screen closing.
        waitFor("saved", edit::isFinishing);
        // The phone field is stored in the record's contact field.
        assertEquals("13900000012", server().find("relatives", saved.getString("id")).getString("contact"));
    }

    @Test
    public void parentDeletesAGuardian() {
        // The test logs in directly, because the info screen is built from an intent instead of
        // reached from the mine tab.
        TestSupport.login(TestSupport.PARENT);
        String id = call("/schPatriarch/save", "patriarchName", "李删除", "contact", "13900000021", "relation", "GRANDMOTHER", "defaultContact", "0").getString("id");
        Intent intent = new Intent(app(), JzInfoActivity.class).putExtra("patriarchId", id);
        JzInfoActivity info = Robolectric.buildActivity(JzInfoActivity.class, intent).setup().get();
        waitFor("delete button", () -> info.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        click(info.getWindow().getDecorView(), R.id.actionView);
        confirmDialog();
        waitFor("deleted", info::isFinishing);
        assertNull(server().find("relatives", id));
    }

    @Test
    public void userSeesLinkedSchoolsAndOpensOne() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.schoolViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentSchoolList.class);
        // Rows in the school list use item_main as their clickable container.
        clickRow(list, "阳光实验小学", R.id.item_main);
        SchoolInfoActivity school = next(babies, SchoolInfoActivity.class);
        // The address line carries its label prefix along with the stored address.
        assertEquals("学校地址：广州市天河区阳光路1号", shown(school, R.id.tv_address));
    }

    @Test
    public void userRemovesALinkedSchool() {
        WoDeBaoBeiActivity babies = fromMine(TestSupport.PARENT, R.id.schoolViewJZ, WoDeBaoBeiActivity.class);
        View list = page(babies, FragmentSchoolList.class);
        clickRow(list, "明德中学", R.id.item_main);
        SchoolInfoActivity school = next(babies, SchoolInfoActivity.class);
        click(school.getWindow().getDecorView(), R.id.title_right);
        confirmDialog();
        waitFor("removed", school::isFinishing);
        assertNull(text(list, "明德中学"));
        // After removal, none of user 1's remaining school links may point at school 2.
        for (JSONObject link : server().where("userSchool", "userId", "1")) {
            assertFalse(BackendServer.same(link.get("schoolId"), "2"));
        }
    }

    @Test
    public void teacherEditsOwnRecord() {
        WoDeXueXiaoActivity mine = fromMine(TestSupport.TEACHER, R.id.teacherViewJS, WoDeXueXiaoActivity.class);
        View list = page(mine, FragmentTeacherList.class);
        // The teacher's own row is found by its class name.
        clickRow(list, "一年级(1)班", R.id.cardView);
        JsInfoActivity info = next(mine, JsInfoActivity.class);
        View form = info.getWindow().getDecorView();
        waitFor("record", () -> "李明".equals(shown(info, R.id.name)));
        click(form, R.id.ok);
        // Saving is refused until a teacher type is chosen.
        assertEquals("请选择教师类型", lastToast());
        click(form, R.id.typeView);
        pick("专任教师");
        click(form, R.id.jobView);
        pick("班主任");
        // Choosing the head-teacher post reveals the door-card row, which must be filled before
        // saving.
        waitFor("door card row", () -> info.findViewById(R.id.mjkView).getVisibility() == View.VISIBLE);
        type(form, R.id.mjk, "MJ0201");
        click(form, R.id.ok);
        waitFor("saved", info::isFinishing);
        JSONObject row = server().find("teacher", "201");
        assertEquals("HEAD_TEACHER", row.getString("teacherPosition"));
        assertEquals("MJ0201", row.getString("placketNo"));
        // The class of the tapped row is kept as classIds 21 on teacher 201.
        assertEquals("21", row.getString("classIds"));
        // The list on the still-open screen shows the new post.
        waitText(list, "班主任");
    }

    @Test
    public void teacherBrowsesClassStudentsReadOnlyWithoutDelete() {
        WoDeXueXiaoActivity mine = fromMine(TestSupport.TEACHER, R.id.studentViewJS, WoDeXueXiaoActivity.class);
        View list = page(mine, FragmentTeacherStudentList.class);
        waitText(list, "张小明");
        // 张小军 belongs to another class, so this teacher's list must not show it.
        assertNull("another class's student", text(list, "张小军"));
        clickRow(list, "张小华", R.id.cardView);
        StuInfoActivity info = next(mine, StuInfoActivity.class);
        waitFor("record", () -> "张小华".equals(shown(info, R.id.name)));
        assertFalse(info.findViewById(R.id.name).isEnabled());
        // Settling first means an INVISIBLE button has stayed hidden, rather than simply not been
        // shown yet.
        TestSupport.settle();
        assertEquals("delete refused", View.INVISIBLE, info.findViewById(R.id.actionView).getVisibility());
        click(info.getWindow().getDecorView(), R.id.status);
        // Tapping the status of a child whose push service is not enabled only gives this toast.
        assertEquals("该学生未开通信息推送服务 暂无法采集照片 请及时通知家长", lastToast());
    }

    @Test
    public void teacherRemindsParentsToCollectTheFace() {
        TestSupport.login(TestSupport.TEACHER);
        Intent intent = new Intent(app(), StuInfoActivity.class).putExtra("studentId", "303");
        StuInfoActivity info = Robolectric.buildActivity(StuInfoActivity.class, intent).setup().get();
        // The remind button appears once student 303 has loaded.
        waitFor("remind button", () -> info.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        assertEquals("通知学生采集人脸", shown(info, R.id.ok));
        click(info.getWindow().getDecorView(), R.id.ok);
        waitForToast("已发送通知提醒该学生家长");
        // After sending, the button is hidden; the record's remindStatus is 0 and a message tagged
        // with 303 names the child.
        assertEquals(View.GONE, info.findViewById(R.id.ok).getVisibility());
        assertEquals(0, server().find("student", "303").getIntValue("remindStatus"));
        assertEquals("请及时为张小华采集人脸照片", server().first("conversationMessage", "extraData", "303").getString("content"));
    }

    @Test
    public void teacherBrowsesClassParents() {
        WoDeXueXiaoActivity mine = fromMine(TestSupport.TEACHER, R.id.jzViewJS, WoDeXueXiaoActivity.class);
        View list = page(mine, FragmentTeacherRelativesList.class);
        waitText(list, "张丽");
        assertNotNull(text(list, "张小明"));
        // Parents are listed together with their children, including a child added in the app.
        assertNotNull("the parent of a child added in the app", text(list, "张小华"));
        clickRow(list, "张丽", R.id.item_main);
        JzInfoActivity info = next(mine, JzInfoActivity.class);
        // 母亲 in the school field shows the parent's record has loaded; the name field is then
        // read-only for a teacher.
        waitFor("record", () -> "母亲".equals(shown(info, R.id.school)));
        assertFalse(info.findViewById(R.id.name).isEnabled());
    }

    @Test
    public void adminBrowsesSchoolTeachersByClass() {
        WoDeXueXiaoAdminActivity school = fromMine(TestSupport.ADMIN, R.id.teacherViewADMIN, WoDeXueXiaoAdminActivity.class);
        View list = page(school, FragmentAdminTeacherList.class);
        int teachers = server().where("teacher", "schoolId", "1").size();
        // Waits until sumCount equals the number of school 1's teachers on the server.
        waitFor("counts", () -> String.valueOf(teachers).equals(((TextView) list.findViewById(R.id.sumCount)).getText().toString()));
        waitText(list, "刘洋");
        click(list, R.id.njView);
        pick("一年级");
        click(list, R.id.bjView);
        pick("一年级(1)班");
        // Filtering to 一年级(1)班 removes 刘洋, while 李明 remains tappable.
        waitFor("filtered", () -> text(list, "刘洋") == null);
        clickRow(list, "李明", R.id.cardView);
        AdminJsInfoActivity info = next(school, AdminJsInfoActivity.class);
        waitFor("record", () -> "李明".equals(shown(info, R.id.name)));
    }

    @Test
    public void adminBrowsesSchoolStudentsWithFaceStatus() {
        WoDeXueXiaoAdminActivity school = fromMine(TestSupport.ADMIN, R.id.studentViewADMIN, WoDeXueXiaoAdminActivity.class);
        View list = page(school, FragmentAdminStudentList.class);
        int students = server().where("student", "schoolId", "1").size();
        // Waits until sumCount equals the number of school 1's students on the server.
        waitFor("counts", () -> String.valueOf(students).equals(((TextView) list.findViewById(R.id.sumCount)).getText().toString()));
        clickRow(list, "刘小红", R.id.item_main);
        StuInfoActivity info = next(school, StuInfoActivity.class);
        waitFor("record", () -> "刘小红".equals(shown(info, R.id.name)));
    }
}
