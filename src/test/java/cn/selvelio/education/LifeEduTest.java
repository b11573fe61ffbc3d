/*
 * Robolectric tests that drive the life-education screens as a student and check both the UI and
 * the test server's stored data. Each test starts from open(), which logs in through the main
 * screen and follows the activity that the menu tap starts. Quiz pages are located by scanning the
 * quiz activity's fragment manager, not the view tree. The points test reads the wallet total
 * before it starts, so its final check works no matter what earlier tests have credited.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.SafetyTest.row;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.SafetyTest.waitForRow;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.ShengMingJiaoYuActivity;
import cn.selvelio.education.ui.activity.ShengMingJiaoYuDaTiActivity;
import cn.selvelio.education.ui.activity.ShengMingJiaoYuThemeListActivity;
import cn.selvelio.education.ui.fragment.FragmentSMJYDaTi;
import cn.selvelio.education.ui.fragment.FragmentShengMingJiaoYuEnd;

/** Life-education quizzes: the list, all themes, and a quiz that earns points. */
@RunWith(RobolectricTestRunner.class)
public class LifeEduTest extends ScreenTest {
    /**
     * Login phone of the student. The quiz test expects this student's points to be stored under
     * userId "7".
     */
    private static final String STUDENT = "13800000007";

    /**
     * Logs in through openMain, taps the 生命教育 menu entry, then uses next() to obtain the activity
     * that tap started.
     */
    private static ShengMingJiaoYuActivity open() {
        MainActivity main = openMain(STUDENT);
        menu(main, "生命教育").performClick();
        return next(main, ShengMingJiaoYuActivity.class);
    }

    /**
     * Keeps only the fragments of the given class, in the fragment manager's order. The list is
     * rebuilt on every call, so waitFor lambdas see the current set: three question pages while
     * answering, and none once the end page replaces them.
     */
    private static List<Fragment> pages(ShengMingJiaoYuDaTiActivity quiz, Class<?> type) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                out.add(f);
            }
        }
        return out;
    }

    @Test
    public void quizListShowsTheFirstFourLockedPapers() {
        ShengMingJiaoYuActivity list = open();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits for the card before reading its status
        // or the adapter count.
        View card = waitForRow(grid, R.id.title, "食品安全小常识");
        assertEquals("待解锁", text(card, R.id.status));
        assertEquals("four papers and the banner header", 5, grid.getAdapter().getItemCount());
        assertNull("older papers wait for 全部主题", row(grid, R.id.title, "认识我们的身体"));
    }

    @Test
    public void allThemesListsEveryPaper() {
        ShengMingJiaoYuActivity list = open();
        click(root(list), R.id.actionView);
        ShengMingJiaoYuThemeListActivity themes = next(list, ShengMingJiaoYuThemeListActivity.class);
        RecyclerView all = themes.findViewById(R.id.recyclerView);
        waitForRow(all, R.id.title, "认识我们的身体");
        // The check is "at least six" rather than an exact count, so more papers on the server
        // would not fail the test.
        waitFor("six papers", () -> all.getAdapter().getItemCount() >= 6);
    }

    @Test
    public void finishedQuizEarnsPointsAndUnlocksThePaper() {
        // Captured before the quiz so the last assertion checks a +5 difference, not an absolute
        // balance.
        int before = server().first("wallet", "userId", "7").getIntValue("integralTotal");
        ShengMingJiaoYuActivity list = open();
        // Lets pending loads finish before the banner row is looked up and tapped.
        TestSupport.settle();
        View banner = waitForRow(list.findViewById(R.id.recyclerView), R.id.title, "地震来了");
        assertTrue("this week's first pick", banner.findViewById(R.id.banner_view) != null);
        banner.findViewById(R.id.button).performClick();
        ShengMingJiaoYuDaTiActivity quiz = next(list, ShengMingJiaoYuDaTiActivity.class);
        // The question fragments are added after the activity starts, so the test waits until all
        // three exist before indexing pages.
        waitFor("questions", () -> pages(quiz, FragmentSMJYDaTi.class).size() == 3);

        List<Fragment> pages = pages(quiz, FragmentSMJYDaTi.class);
        View first = pages.get(0).getView();
        assertEquals("共3题", text(first, R.id.total));
        // The action button stays hidden until an option is chosen.
        assertTrue(first.findViewById(R.id.action).getVisibility() != View.VISIBLE);
        RecyclerView options = first.findViewById(R.id.recyclerView);
        // Choosing the wrong option B reveals the correct answer A and shows the action button.
        waitForRow(options, R.id.option, "B：").findViewById(R.id.body).performClick();
        assertEquals("正确答案：A", text(first, R.id.answer));
        assertEquals(View.VISIBLE, first.findViewById(R.id.action).getVisibility());
        // Only the last page's action reads 完成答题, which is the step that submits the quiz.
        assertEquals("完成答题", text(pages.get(2).getView(), R.id.action));
        // On each page, tapping the first option row and then the action moves forward. The third
        // action finishes the quiz and replaces the question pages with one end page.
        for (Fragment page : pages) {
            View v = page.getView();
            ((RecyclerView) v.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.body).performClick();
            click(v, R.id.action);
        }
        waitFor("end page", () -> pages(quiz, FragmentShengMingJiaoYuEnd.class).size() == 1);
        assertTrue(pages(quiz, FragmentSMJYDaTi.class).isEmpty());

        // The points record is keyed by the paper id "705", which is the same paper asserted later
        // in the paper list.
        JSONObject points = server().first("integralRecord", "sourceId", "705");
        assertEquals("7", points.getString("userId"));
        assertEquals(5, points.getIntValue("integral"));
        assertEquals(before + 5, server().first("wallet", "userId", "7").getIntValue("integralTotal"));
        // The fifth entry (index 4) of the point-task list is expected to be the life-education
        // task. addIntegral false means it can no longer award points today.
        JSONObject task = JSON.parseArray(TestSupport.call("/integralRecord/findFunctionIntegralSet", null).getData(), JSONObject.class).get(4);
        assertEquals("LIFEEDUCATION", task.getString("modularType"));
        assertFalse("the day's quiz task is done", task.getBooleanValue("addIntegral"));
        // The second paper (index 1) is 705, and answerStatus 1 marks it as answered.
        JSONObject paper = JSON.parseArray(TestSupport.call("/lifeTestPaper/findAllTestPaper", null).getData(), JSONObject.class).get(1);
        assertEquals("705", paper.getString("id"));
        assertEquals(1, paper.getIntValue("answerStatus"));
    }
}
