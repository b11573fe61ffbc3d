/*
 * Robolectric tests that log in as admin, teacher or parent, open the 考试成绩 module from the home
 * menu and check the score figures, charts and lists against the seeded exams. Every test starts
 * with openModule, directly or through teacherScores. openModule follows the activity that the
 * menu tap starts. Other screens are reached with next after a click, and search results are
 * passed back by hand with receiveResult. Data loads asynchronously, so each check waits for a
 * loaded value before asserting. Rows are found through texts, which flattens visible TextView
 * text, and row, which matches an id plus a substring; pick drives popup lists.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.activity.ChengJiAdminActivity;
import cn.selvelio.education.ui.activity.ChengJiHistoryActivity;
import cn.selvelio.education.ui.activity.ChengJiHistorySelectGradeActivity;
import cn.selvelio.education.ui.activity.ChengJiHistorySelectKaoShiActivity;
import cn.selvelio.education.ui.activity.ChengJiInfoActivity;
import cn.selvelio.education.ui.activity.ChengJiJSActivity;
import cn.selvelio.education.ui.activity.ChengJiJZActivity;
import cn.selvelio.education.ui.activity.KeMuChengJiInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.SearchKaoShiActivity;
import cn.selvelio.education.ui.fragment.FragmentChengJiAdmin;
import cn.selvelio.education.ui.fragment.FragmentChengJiStudent;

/** Exam scores, from the home menu's 考试成绩, on the seeded exams (期中 before 期末). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScoresTest extends ScreenTest {
    /**
     * The later of the two seeded exams, which the module shows by default; tests wait until
     * kaoShiName shows it before reading any figures.
     */
    private static final String RECENT = "第一学期期末考试";

    /** Logs in, taps the menu entry and opens the screen that it starts (after the position check). */
    static <T extends Activity> T openModule(String phone, String menuName, Class<T> cls) {
        MainActivity main = openMain(phone);
        menu(main, menuName).performClick();
        // The tap does not start the screen synchronously, so this polls until an intent is queued
        // before next takes it.
        waitFor("module", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, cls);
    }

    /** The texts of the view's TextViews, in tree order, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only visible TextViews count, and each text is preceded by '|', so a row showing 1 and
        // 刘小红 yields "|1|刘小红"; a searched string spanning two views must include that separator.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append('|').append(((TextView) v).getText());
        }
        // Recursing child by child gives depth-first tree order, which the ordered string in the
        // student-list test relies on.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view with this id whose subtree shows the text. */
    static View row(View root, int id, String text) {
        // The root is tested before its children, so the outermost matching view wins; the match
        // is a substring test, so "期中" also matches "第一学期期中考试".
        if (root.getId() == id && texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the popup list that a tap opened and taps its entry with this text. */
    static void pick(String text) {
        waitFor("popup with " + text, () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A popup counts only once it is showing and already lists the entry, since the list
            // may fill after the popup appears.
            return p != null && p.isShowing() && row(p.getContentView(), R.id.textView, text) != null;
        });
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.textView, text).performClick();
        // Waiting for the popup to close keeps a following pick from finding this same popup,
        // which is still the latest one while it shows.
        waitFor("popup closed", () -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A class row's figures: max, at max, average, above average, failed. */
    private static String figures(View row) {
        // Joined with single spaces, a row with max 95 twice, average 95, no one above and no one
        // failing reads "95.0 2人 95.0 0人高于平均分 0人".
        return text(row, R.id.maxScore) + " " + text(row, R.id.maxDesc) + " " + text(row, R.id.avgScore) + " "
                + text(row, R.id.avgDesc) + " " + text(row, R.id.lowDesc);
    }

    /**
     * Each subject has its own FragmentChengJiAdmin, told apart by the name of the NameId in its
     * "data" argument; a missing subject fails the test with an AssertionError.
     */
    private static FragmentChengJiAdmin subjectPage(FragmentActivity a, String subject) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentChengJiAdmin && subject.equals(((NameId) f.getArguments().getSerializable("data")).getName())) {
                return (FragmentChengJiAdmin) f;
            }
        }
        throw new AssertionError("no page " + subject);
    }

    @Test
    public void adminSeesLatestExamPerSubject() {
        ChengJiAdminActivity admin = openModule(TestSupport.ADMIN, "考试成绩", ChengJiAdminActivity.class);
        waitFor("exam", () -> RECENT.equals(text(admin.getWindow().getDecorView(), R.id.kaoShiName)));
        View page = subjectPage(admin, "语文").getView();
        // lowDesc and huaiName are among the last values to load, so waiting on them avoids
        // reading half-filled figures.
        waitFor("figures", () -> page != null && "1人".equals(text(page, R.id.lowDesc)) && "二年级(1)班".equals(text(page, R.id.huaiName)));
        // 语文 in 期末: 95 95 88 72 60 45.
        assertEquals("95", text(page, R.id.maxScore));
        assertEquals("2人", text(page, R.id.maxDesc));
        // Six scores sum to 455; 455 / 6 is about 75.8, shown as "75", and the three scores 95, 95
        // and 88 lie above it.
        assertEquals("75", text(page, R.id.avgScore));
        assertEquals("3人高于平均分", text(page, R.id.avgDesc));
        assertEquals("一年级(1)班", text(page, R.id.haoName));
        BarChart chart = TestSupport.fragment(admin, FragmentChengJiAdmin.class).getChildFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.chart);
        waitFor("bands", () -> chart.getData() != null);
        // The four band counts add up to the six 语文 scores of the exam.
        float[] bands = new float[4];
        for (int i = 0; i < 4; i++) {
            bands[i] = chart.getData().getDataSets().get(0).getEntryForIndex(i).getY();
        }
        assertEquals("[2.0, 1.0, 2.0, 1.0]", java.util.Arrays.toString(bands));
    }

    @Test
    public void adminComparesClassesOfAGrade() {
        ChengJiAdminActivity admin = openModule(TestSupport.ADMIN, "考试成绩", ChengJiAdminActivity.class);
        waitFor("exam", () -> RECENT.equals(text(admin.getWindow().getDecorView(), R.id.kaoShiName)));
        View page = subjectPage(admin, "语文").getView();
        waitFor("page", () -> page != null);
        click(page, R.id.infoView);
        ChengJiHistorySelectGradeActivity detail = next(admin, ChengJiHistorySelectGradeActivity.class);
        View root = detail.getWindow().getDecorView();
        // The detail title joins subject and exam name with "~".
        assertEquals("语文~" + RECENT, text(root, R.id.kaoShiName));
        click(root, R.id.njView);
        pick("一年级");
        waitFor("classes", () -> texts(root).contains("一年级(2)班"));
        View first = row(root, R.id.infoView, "一年级(1)班");
        // Class 1's 语文 scores are 95 and 95, giving average 95 and no one above it. Class 2's are
        // 88 and 72, giving average 80 and one score above.
        assertEquals("95.0 2人 95.0 0人高于平均分 0人", figures(first));
        assertEquals("88.0 1人 80.0 1人高于平均分 0人", figures(row(root, R.id.infoView, "一年级(2)班")));
        // With 一年级 picked, classes of other grades are left out.
        assertFalse(texts(root).contains("二年级(1)班"));
    }

    @Test
    public void adminLooksUpAPastExam() {
        ChengJiAdminActivity admin = openModule(TestSupport.ADMIN, "考试成绩", ChengJiAdminActivity.class);
        click(admin.getWindow().getDecorView(), R.id.actionView);
        ChengJiHistoryActivity history = next(admin, ChengJiHistoryActivity.class);
        View root = history.getWindow().getDecorView();
        click(root, R.id.kmView);
        // The subject picker refuses to open until an exam is chosen.
        assertEquals("请先选择考试", lastToast());

        click(root, R.id.kaoShiView);
        // The request intent is read before next consumes it, because receiveResult needs it to
        // route the search result back to this screen.
        Intent searchIntent = shadowOf(history).peekNextStartedActivityForResult().intent;
        SearchKaoShiActivity search = next(history, SearchKaoShiActivity.class);
        View form = search.getWindow().getDecorView();
        click(form, R.id.search);
        assertEquals("请输入考试名称", lastToast());
        type(form, R.id.kaoShiName, "期中");
        click(form, R.id.search);
        waitFor("found", () -> row(form, R.id.item_main, "期中") != null);
        // Searching "期中" lists only the midterm exam, not the final.
        assertFalse(texts(form).contains(RECENT));
        row(form, R.id.item_main, "期中").performClick();
        assertTrue(search.isFinishing());
        // Finishing the search screen does not hand its result back here by itself, so the test
        // delivers the result intent to the history screen.
        shadowOf(history).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("第一学期期中考试", text(root, R.id.kaoShiName));

        click(root, R.id.kmView);
        pick("数学");
        click(root, R.id.njView);
        pick("一年级");
        // 数学 in 期中: class 1 scored 75 and 70, class 2 88 and 60.
        waitFor("classes", () -> texts(root).contains("一年级(2)班"));
        // The averages are (75+70)/2 = 72.5 and (88+60)/2 = 74, each with one score above.
        assertEquals("75.0 1人 72.5 1人高于平均分 0人", figures(row(root, R.id.infoView, "一年级(1)班")));
        assertEquals("88.0 1人 74.0 1人高于平均分 0人", figures(row(root, R.id.infoView, "一年级(2)班")));
    }

    private static ChengJiJSActivity teacherScores() {
        ChengJiJSActivity teacher = openModule(TestSupport.TEACHER, "考试成绩", ChengJiJSActivity.class);
        View root = teacher.getWindow().getDecorView();
        // 79.0 is class 1's 数学 average, (58+100)/2, so its row appearing shows the teacher's data
        // has loaded.
        waitFor("own classes", () -> row(root, R.id.infoView, "79.0") != null);
        return teacher;
    }

    @Test
    public void teacherSeesLatestExamOfOwnClasses() {
        ChengJiJSActivity teacher = teacherScores();
        View root = teacher.getWindow().getDecorView();
        assertEquals(RECENT, text(root, R.id.kaoShiName));
        // Class 1 only: 语文 95 95, 数学 58 100.
        assertEquals("95.0 2人 95.0 0人高于平均分 0人", figures(row(root, R.id.infoView, "0人高于平均分")));
        // One failing score, 58, sits below 60.
        assertEquals("100.0 1人 79.0 1人高于平均分 1人", figures(row(root, R.id.infoView, "79.0")));
        assertTrue(texts(row(root, R.id.infoView, "79.0")).contains("一年级(1)班"));
        assertFalse(texts(root).contains("一年级(2)班"));
    }

    @Test
    public void teacherSeesEachStudentsScoreInAClass() {
        ChengJiJSActivity teacher = teacherScores();
        row(teacher.getWindow().getDecorView(), R.id.infoView, "79.0").performClick();
        ChengJiInfoActivity info = next(teacher, ChengJiInfoActivity.class);
        View root = info.getWindow().getDecorView();
        waitFor("students", () -> texts(root).contains("张小明"));
        // Students are listed by rank with score and pass state: 100 passes and 58 fails. The
        // flattened text is given as the failure message.
        assertTrue(texts(root), texts(root).contains("|1|刘小红|100.0|及格|2|张小明|58.0|不及格"));
        assertTrue(texts(root).contains("数学"));
    }

    private static FragmentChengJiStudent childScores(ChengJiJZActivity parent) {
        waitFor("child's scores", () -> {
            // Until the fragment or its view exists, the lookup throws, which is treated as not
            // ready yet.
            try {
                return texts(TestSupport.fragment(parent, FragmentChengJiStudent.class).getView()).contains("数学");
            } catch (AssertionError | NullPointerException e) {
                return false;
            }
        });
        return TestSupport.fragment(parent, FragmentChengJiStudent.class);
    }

    @Test
    public void parentSeesEachChildsScoresInTheLatestExam() {
        ChengJiJZActivity parent = openModule(TestSupport.PARENT, "考试成绩", ChengJiJZActivity.class);
        View list = childScores(parent).getView();
        assertEquals(RECENT, text(parent.getWindow().getDecorView(), R.id.kaoShiName));
        assertTrue(texts(parent.getWindow().getDecorView()).contains("张小明"));
        // "一年级一年级(1)班" has no '|' separator, so it must come from a single TextView that holds
        // grade and class together.
        assertTrue(texts(list), texts(list).contains("一年级一年级(1)班"));
        assertTrue(texts(row(list, R.id.cardView, "语文")).contains("95.0"));
        assertTrue(texts(row(list, R.id.cardView, "数学")).contains("58.0"));
    }

    @Test
    public void parentSeesASubjectsAnalysisForAChild() {
        ChengJiJZActivity parent = openModule(TestSupport.PARENT, "考试成绩", ChengJiJZActivity.class);
        row(childScores(parent).getView(), R.id.cardView, "数学").performClick();
        KeMuChengJiInfoActivity info = next(parent, KeMuChengJiInfoActivity.class);
        View root = info.getWindow().getDecorView();
        // Second of two in class 1 (58 after 100), first in 期中 (75 before 70).
        waitFor("rank change", () -> "排名下降了1名".equals(text(root, R.id.mingci)));
        waitFor("analysis", () -> "100.0".equals(text(root, R.id.maxScore)));
        assertEquals("79.0", text(root, R.id.avgScore));
        assertEquals("张小明 · 数学", text(root, R.id.keMu));
        BarChart chart = info.getSupportFragmentManager().findFragmentById(R.id.quJianFragment).getView().findViewById(R.id.chart);
        waitFor("class bands", () -> chart.getData() != null);
        // Band entries 0 and 3 hold one score each, matching the two 数学 scores in class 1.
        assertEquals(1f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(1f, chart.getData().getDataSets().get(0).getEntryForIndex(3).getY(), 0f);
    }

    @Test
    public void teacherLooksUpAPastExamOfOwnClasses() {
        ChengJiJSActivity teacher = teacherScores();
        click(teacher.getWindow().getDecorView(), R.id.actionView);
        ChengJiHistorySelectKaoShiActivity history = next(teacher, ChengJiHistorySelectKaoShiActivity.class);
        View root = history.getWindow().getDecorView();
        click(root, R.id.kaoShiView);
        Intent searchIntent = shadowOf(history).peekNextStartedActivityForResult().intent;
        SearchKaoShiActivity search = next(history, SearchKaoShiActivity.class);
        View form = search.getWindow().getDecorView();
        type(form, R.id.kaoShiName, "期中");
        click(form, R.id.search);
        waitFor("found", () -> row(form, R.id.item_main, "期中") != null);
        row(form, R.id.item_main, "期中").performClick();
        shadowOf(history).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("第一学期期中考试", text(root, R.id.kaoShiName));
        // Class 1 only, in 期中: 语文 80 92, 数学 75 70.
        waitFor("own classes", () -> row(root, R.id.infoView, "72.5") != null);
        // Rows are found by average: 语文 (80+92)/2 = 86 and 数学 (75+70)/2 = 72.5, each with one
        // score above average.
        assertEquals("92.0 1人 86.0 1人高于平均分 0人", figures(row(root, R.id.infoView, "86.0")));
        assertEquals("75.0 1人 72.5 1人高于平均分 0人", figures(row(root, R.id.infoView, "72.5")));
        assertFalse(texts(root).contains("一年级(2)班"));
    }
}
