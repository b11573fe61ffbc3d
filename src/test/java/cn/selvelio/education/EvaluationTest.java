/*
 * Drives the teacher-evaluation module under Robolectric for the admin, a parent and a teacher.
 * Each screen is kept as an ActivityController so it can be paused and resumed, which makes it
 * reload its lists. A test reaches the module through module, from the home menu or, for the
 * parent, through 更多. Each later screen comes from next, which builds the activity from the intent
 * its caller started. Setup the UI does not need goes straight to the backend through call:
 * evaluation creates a two-criterion evaluation, and stored reads the admin's record back to check
 * what the screens saved. serial gives each new evaluation a fresh name, so rows made by different
 * tests sharing the backend stay apart.
 */
package cn.selvelio.education;

import static cn.selvelio.education.ScoresTest.pick;
import static cn.selvelio.education.ScoresTest.row;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.ScoresTest.texts;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.menuNames;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.ui.activity.EditPingJiaoInfoAdminActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.PingJiaoAdminActivity;
import cn.selvelio.education.ui.activity.PingJiaoHistoryAdminActivity;
import cn.selvelio.education.ui.activity.PingJiaoHistoryJSActivity;
import cn.selvelio.education.ui.activity.PingJiaoHistoryJZActivity;
import cn.selvelio.education.ui.activity.PingJiaoInfoAdminActivity;
import cn.selvelio.education.ui.activity.PingJiaoInfoJSActivity;
import cn.selvelio.education.ui.activity.PingJiaoInfoJZActivity;
import cn.selvelio.education.ui.activity.PingJiaoInputJZActivity;
import cn.selvelio.education.ui.activity.PingJiaoJSActivity;
import cn.selvelio.education.ui.activity.PingJiaoJZActivity;

/**
 * Teacher evaluation, from the home menu's 教师评教 (a parent's 更多). The seeded evaluation
 * 第一学期教师评教 is sent and holds another parent's answers for class 一年级(1)班.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EvaluationTest extends ScreenTest {
    /**
     * Seeded evaluation, already sent, whose answers give the fixed counts asserted in the result
     * tests.
     */
    private static final String SEEDED = "第一学期教师评教";
    /**
     * Starts at the current time modulo 100000, so names run like 评教12345, 评教12346. It is static,
     * so the counter is shared by every test in the JVM.
     */
    private static int serial = (int) (System.currentTimeMillis() % 100000);

    /** Starts the activity that the given one started last and keeps its controller (to pause and resume it). */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent queued, while getNextStartedActivity removes
        // it. Each started intent is therefore taken once, and a second call for the same start
        // waits for a new one.
        waitFor("started " + cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the caller started a different screen than the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs what those steps posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns the controller of the module's first screen, which depends on the account's role.
     */
    private static <T extends Activity> ActivityController<T> module(String phone, Class<T> cls) {
        MainActivity main = openMain(phone);
        // The parent's home menu has no 教师评教 entry; it sits under 更多.
        if (TestSupport.PARENT.equals(phone)) {
            menu(main, "更多").performClick();
            MoreMenuActivity more = TestSupport.next(main, MoreMenuActivity.class);
            // The more-menu loads its entries asynchronously, so menu() can only find the entry
            // once it appears.
            waitFor("more menus", () -> menuNames(more).contains("教师评教"));
            menu(more, "教师评教").performClick();
            return next(more, cls);
        }
        menu(main, "教师评教").performClick();
        return next(main, cls);
    }

    /**
     * Decor view of the controller's current activity, used as the search root for texts and ids.
     */
    private static View root(ActivityController<?> c) {
        return c.get().getWindow().getDecorView();
    }

    /**
     * Pause then resume runs the activity's onPause and onResume as if returning to it, and the
     * idle lets the reload they start run.
     */
    private static void resume(ActivityController<?> c) {
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the string,
     * or null. contentEquals compares characters, so a styled CharSequence still matches.
     */
    private static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * params alternate key and value, so call("/x", "id", "7") posts {id=7}; an odd count fails on
     * params[i + 1]. A failed response fails the test with the server's message.
     */
    private static HttpRes call(String path, Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        HttpRes res = TestSupport.call(path, map);
        assertTrue(res.getMessage(), res.isSuccess());
        return res;
    }

    /** The school's evaluation with this name, as the admin's list holds it. */
    private static JSONObject stored(String name) {
        // Logs in as the admin first, since the school list is the admin's; the session stays
        // switched for later calls. Returns the first record with this name, or null.
        TestSupport.login(TestSupport.ADMIN);
        for (Object o : JSON.parseArray(call("/evaTeaEvaluationRecord/findAllSchoolEvaluation").getData())) {
            if (name.equals(((JSONObject) o).getString("evaluationName"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** An evaluation of two criteria made by the admin (and sent), through the stand-in; its id. */
    private static String evaluation(String name, boolean send) {
        TestSupport.login(TestSupport.ADMIN);
        // The closing date is 30 days ahead. The two criteria go as one JSON array string in
        // jsonData, and the response data holds the saved record with its id.
        String id = JSON.parseObject(call("/evaTeaEvaluationRecord/save", "evaluationName", name, "closingDate", BackendServer.day(30),
                "jsonData", "[{\"id\":\"\",\"content\":\"讲解清楚\"},{\"id\":\"\",\"content\":\"作业批改认真\"}]").getData()).getString("id");
        if (send) {
            // Sending the record moves its status to 1, as
            // adminReviewsTheYearsEvaluationsAndSendsOne checks after sending from the screen.
            call("/evaTeaEvaluationRecord/updateStatus", "id", id);
        }
        return id;
    }

    private static String newName() {
        return "评教" + serial++;
    }

    private static ActivityController<PingJiaoInfoAdminActivity> openFromAdminList(ActivityController<PingJiaoAdminActivity> admin, String name) {
        // The admin list loads asynchronously, so the row is awaited before the click. The detail
        // screen is then awaited until its name shows.
        waitFor("row " + name, () -> row(root(admin), R.id.cardView, name) != null);
        row(root(admin), R.id.cardView, name).performClick();
        ActivityController<PingJiaoInfoAdminActivity> info = next(admin.get(), PingJiaoInfoAdminActivity.class);
        waitFor("evaluation", () -> name.equals(text(root(info), R.id.name)));
        return info;
    }

    @Test
    public void adminWritesAndEditsAStandard() {
        ActivityController<PingJiaoAdminActivity> admin = module(TestSupport.ADMIN, PingJiaoAdminActivity.class);
        click(root(admin), R.id.actionView);
        ActivityController<EditPingJiaoInfoAdminActivity> edit = next(admin.get(), EditPingJiaoInfoAdminActivity.class);
        View form = root(edit);
        // The form checks its fields in order — name, closing date, at least one criterion — and
        // toasts the first one missing.
        click(form, R.id.save);
        assertEquals("请输入评教名称", lastToast());
        String name = newName();
        type(form, R.id.name, name);
        click(form, R.id.save);
        assertEquals("请选择截止日期", lastToast());
        click(form, R.id.dateView);
        // The picker's confirm button is found by its text; accepting the default day gives today.
        byText(form, "确定").performClick();
        assertEquals(BackendServer.today(), text(form, R.id.date));
        click(form, R.id.save);
        assertEquals("请添加至少一条评教标准", lastToast());
        // The form starts with one blank criterion row, and adding another is refused while that
        // row is empty. That is why child 0 already exists to type into.
        click(form, R.id.add);
        assertEquals("请输入评教标准", lastToast());
        RecyclerView rows = form.findViewById(R.id.recyclerView);
        type(rows.getChildAt(0), R.id.content, "讲解清楚");
        click(form, R.id.add);
        type(rows.getChildAt(1), R.id.content, "作业批改认真");
        click(form, R.id.save);
        waitForToast("保存成功");
        assertTrue(edit.get().isFinishing());
        JSONObject saved = stored(name);
        // A saved but unsent evaluation has status 0.
        assertEquals(0, saved.getIntValue("status"));
        JSONArray criteria = JSON.parseArray(saved.getString("problemList"));
        assertEquals("作业批改认真", criteria.getJSONObject(1).getString("content"));

        // The list reloads on return; 重新编辑 on the unsent evaluation reopens the form filled.
        resume(admin);
        ActivityController<PingJiaoInfoAdminActivity> info = openFromAdminList(admin, name);
        assertEquals("未发送", text(root(info), R.id.sendStatus));
        click(root(info), R.id.action);
        ActivityController<EditPingJiaoInfoAdminActivity> again = next(info.get(), EditPingJiaoInfoAdminActivity.class);
        View form2 = root(again);
        RecyclerView rows2 = form2.findViewById(R.id.recyclerView);
        waitFor("criteria", () -> rows2.getChildCount() == 2 && name.equals(text(form2, R.id.name)));
        type(form2, R.id.name, name + "改");
        type(rows2.getChildAt(0), R.id.content, "讲解清楚，重点突出");
        click(form2, R.id.save);
        // The first save's toast is still the latest, so the edit's save is seen by its screen closing.
        waitFor("saved", again.get()::isFinishing);
        JSONArray edited = JSON.parseArray(stored(name + "改").getString("problemList"));
        // The edited first criterion keeps its id, so editing updates criteria in place; the count
        // stays 2 and no copy is added.
        assertEquals(criteria.getJSONObject(0).getString("id"), edited.getJSONObject(0).getString("id"));
        assertEquals("讲解清楚，重点突出", edited.getJSONObject(0).getString("content"));
        assertEquals(2, edited.size());
        // The detail screen reloads on resume and shows the new name.
        resume(info);
        waitFor("edited name", () -> (name + "改").equals(text(root(info), R.id.name)));
    }

    @Test
    public void adminReviewsTheYearsEvaluationsAndSendsOne() {
        String name = newName();
        String id = evaluation(name, false);
        ActivityController<PingJiaoAdminActivity> admin = module(TestSupport.ADMIN, PingJiaoAdminActivity.class);
        // The admin list is headed by a year, and its label ends with 年.
        assertTrue(text(root(admin), R.id.dateTv).endsWith("年"));
        ActivityController<PingJiaoInfoAdminActivity> info = openFromAdminList(admin, name);
        View root = root(info);
        assertEquals("未发送", text(root, R.id.sendStatus));
        // texts joins the screen's texts with bars, so this reads each criterion's number followed
        // by its content.
        assertTrue(texts(root).contains("|1：|讲解清楚|2：|作业批改认真"));
        click(root, R.id.send);
        waitForToast("发送成功");
        waitFor("sent", () -> "已发送".equals(text(root, R.id.sendStatus)));
        assertEquals("查看结果", text(root, R.id.action));
        // Once the evaluation is sent, the send button is hidden and the action turns to viewing
        // results.
        assertEquals(View.GONE, root.findViewById(R.id.send).getVisibility());
        assertEquals(1, stored(name).getIntValue("status"));
        // Sending keeps the same record id rather than creating a new record.
        assertEquals(id, stored(name).getString("id"));
    }

    @Test
    public void adminSeesResultsPerClass() {
        ActivityController<PingJiaoAdminActivity> admin = module(TestSupport.ADMIN, PingJiaoAdminActivity.class);
        ActivityController<PingJiaoInfoAdminActivity> info = openFromAdminList(admin, SEEDED);
        waitFor("sent", () -> "查看结果".equals(text(root(info), R.id.action)));
        click(root(info), R.id.action);
        ActivityController<PingJiaoHistoryAdminActivity> results = next(info.get(), PingJiaoHistoryAdminActivity.class);
        View root = root(results);
        assertEquals(SEEDED, text(root, R.id.pjName));
        // Choosing a class before a grade is refused with a toast.
        click(root, R.id.bjView);
        assertEquals("请先选择年级", lastToast());
        click(root, R.id.njView);
        pick("一年级");
        click(root, R.id.bjView);
        pick("一年级(1)班");
        waitFor("teachers", () -> texts(root).contains("李明"));
        // Each teacher's row gives the role and the A, B and C answer counts from the seeded
        // parent's answers.
        assertTrue(texts(root), texts(root).contains("|李明|班主任|A|1|B|1|C|0"));
        assertTrue(texts(root).contains("|王芳|数学老师|A|2|B|0|C|0"));
    }

    @Test
    public void parentEvaluatesAChildsTeachers() {
        String name = newName();
        evaluation(name, true);
        ActivityController<PingJiaoJZActivity> jz = module(TestSupport.PARENT, PingJiaoJZActivity.class);
        View root = root(jz);
        RecyclerView teachers = root.findViewById(R.id.teacherRecyclerView);
        // 张小华, added in the app, shares 张小明's class; 张小军's class has no teachers to evaluate.
        waitFor("evaluation", () -> name.equals(text(root, R.id.pingJiao)));
        TestSupport.settle();
        RecyclerView classes = root.findViewById(R.id.classRecyclerView);
        // The class row names every child in that class, joined by a slash.
        waitFor("classes", () -> row(classes, R.id.item_main, "|一年级(1)班|张小明/张小华") != null);
        row(classes, R.id.item_main, "|一年级(1)班|张小明/张小华").performClick();
        // The class rows of children that other tests add may push the teacher rows below the screen.
        waitFor("teachers", () -> JSON.toJSONString(((BaseQuickAdapter<?, ?>) teachers.getAdapter()).getData()).contains("王芳"));
        // The first tap on jiaoShiView leaves no teacher selected, as the refusal shows; the
        // second tap selects them again, and both teachers then appear in the input form.
        click(root, R.id.jiaoShiView);
        click(root, R.id.ok);
        assertEquals("请至少选择一个教师", lastToast());
        click(root, R.id.jiaoShiView);
        click(root, R.id.ok);

        ActivityController<PingJiaoInputJZActivity> input = next(jz.get(), PingJiaoInputJZActivity.class);
        View form = root(input);
        assertEquals("1：讲解清楚", text(form, R.id.pjName));
        int[] at = new int[2];
        form.findViewById(R.id.pjName).getLocationInWindow(at);
        // Checks the layout: the question's top in the window must not sit above the bottom of the
        // title bar.
        assertTrue("the question shows below the title bar", at[1] >= form.findViewById(R.id.titleView).getBottom());
        click(form, R.id.next);
        assertEquals("请对每个教师做出评教", lastToast());
        // Answering only the first row still leaves a teacher unanswered, so moving on is refused
        // again.
        row(form, R.id.aView, "A").performClick();
        click(form, R.id.next);
        assertEquals("请对每个教师做出评教", lastToast());
        // Both teachers get A on criterion 1. On criterion 2 one gets B and the other C, so the
        // expected counts are 1 1 0 and 1 0 1.
        for (String teacher : new String[]{"李明", "王芳"}) {
            click(rowOf(form, teacher), R.id.aView);
        }
        click(form, R.id.next);
        assertEquals("2：作业批改认真", text(form, R.id.pjName));
        // On the last criterion the next button reads 完成, and tapping it saves the answers.
        assertEquals("完成", text(form, R.id.next));
        click(rowOf(form, "李明"), R.id.bView);
        click(rowOf(form, "王芳"), R.id.cView);
        click(form, R.id.next);
        waitForToast("保存成功");
        assertTrue(input.get().isFinishing());

        // The answers count in the class's results, and the evaluated teachers drop out.
        resume(jz);
        // After the answers are saved, the class has no teacher left for this parent to evaluate.
        waitFor("no teacher left", () -> texts(teachers).contains("该班级无待评教师"));
        TestSupport.login(TestSupport.ADMIN);
        String results = call("/evaTeaEvaluationAnswer/findEvaluationStatistics", "evaluationId", stored(name).getString("id"),
                "className", "一年级(1)班").getData();
        for (Object o : JSON.parseArray(results)) {
            JSONObject t = (JSONObject) o;
            // The message is the whole statistics string, so a failure shows every teacher's
            // counts.
            assertEquals(results, "李明".equals(t.getString("teacherName")) ? "班主任 1 1 0" : "数学老师 1 0 1", t.getString("teacherType")
                    + " " + t.getIntValue("answerA") + " " + t.getIntValue("answerB") + " " + t.getIntValue("answerC"));
        }
    }

    /** The input row of this teacher. */
    private static View rowOf(View form, String teacher) {
        // Returns the first laid-out row whose joined texts contain the name between bars. The
        // bars keep the name from matching inside a longer name. When no row matches, the error
        // lists the texts that were found.
        RecyclerView list = form.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("|" + teacher + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + teacher + " in " + texts(list));
    }

    @Test
    public void parentSeesPastResultsOfAClass() {
        ActivityController<PingJiaoJZActivity> jz = module(TestSupport.PARENT, PingJiaoJZActivity.class);
        // actionView opens the parent's history of past evaluations.
        click(root(jz), R.id.actionView);
        ActivityController<PingJiaoHistoryJZActivity> history = next(jz.get(), PingJiaoHistoryJZActivity.class);
        View root = root(history);
        waitFor("class", () -> "一年级(1)班".equals(text(root, R.id.className)));
        // The history loads its class first and its evaluations after that, so both are awaited
        // before the seeded row is tapped.
        TestSupport.settle();
        waitFor("evaluations", () -> row(root, R.id.cardView, SEEDED) != null);
        row(root, R.id.cardView, SEEDED).performClick();
        ActivityController<PingJiaoInfoJZActivity> info = next(history.get(), PingJiaoInfoJZActivity.class);
        View list = root(info);
        waitFor("teachers", () -> texts(list).contains("王芳"));
        assertTrue(texts(list), texts(list).contains("|李明|班主任|A|1|B|1|C|0"));
        assertTrue(texts(list).contains("|王芳|数学老师|A|2|B|0|C|0"));
        assertTrue(texts(list).contains("一年级(1)班"));
    }

    @Test
    public void teacherSeesOwnResultsOfTheNewestEvaluation() {
        String name = newName();
        String id = evaluation(name, true);
        TestSupport.login(TestSupport.PARENT);
        // The answers need the criteria ids, so the parent fetches them for the new evaluation. It
        // then posts A for criterion 1 and C for criterion 2 straight to the backend.
        JSONArray problems = JSON.parseArray(call("/evaTeaEvaluationProblem/findEvaluationIdProblem", "evaluationId", id).getData());
        JSONArray answers = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject a = new JSONObject();
            a.put("evaluationId", id);
            a.put("problemId", problems.getJSONObject(i).getString("id"));
            a.put("answer", i == 0 ? "A" : "C");
            a.put("classId", "21");
            a.put("className", "一年级(1)班");
            a.put("teacherId", "201");
            a.put("schoolId", "1");
            answers.add(a);
        }
        call("/evaTeaEvaluationAnswer/saveEvaluationAnswer", "jsonData", answers.toJSONString());

        ActivityController<PingJiaoJSActivity> js = module(TestSupport.TEACHER, PingJiaoJSActivity.class);
        View root = root(js);
        // The teacher's screen shows the newest sent evaluation, which is the one just made. It
        // counts this class's answers as A 1, B 0, C 1.
        waitFor("results", () -> name.equals(text(root, R.id.pjName)) && texts(root).contains("一年级(1)班"));
        assertTrue(texts(root), texts(root).contains("|一年级(1)班|A|1|B|0|C|1"));
    }

    @Test
    public void teacherSeesOwnResultsOfPastEvaluations() {
        ActivityController<PingJiaoJSActivity> js = module(TestSupport.TEACHER, PingJiaoJSActivity.class);
        // actionView opens the teacher's history, where the seeded evaluation is listed.
        click(root(js), R.id.actionView);
        ActivityController<PingJiaoHistoryJSActivity> history = next(js.get(), PingJiaoHistoryJSActivity.class);
        waitFor("evaluations", () -> row(root(history), R.id.cardView, SEEDED) != null);
        row(root(history), R.id.cardView, SEEDED).performClick();
        ActivityController<PingJiaoInfoJSActivity> info = next(history.get(), PingJiaoInfoJSActivity.class);
        View root = root(info);
        waitFor("results", () -> texts(root).contains("一年级(1)班"));
        assertEquals(SEEDED, text(root, R.id.pjName));
        assertTrue(texts(root), texts(root).contains("|一年级(1)班|A|1|B|1|C|0"));
    }
}
