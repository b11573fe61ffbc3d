/*
 * Robolectric tests for safety news, safety knowledge, the question-and-answer board and the
 * school rules list. Each runs as a parent, teacher or admin and is checked against both the
 * screens and the server() tables. row() and waitForRow() find a RecyclerView row by the text in
 * one of its views, scrolling between polls because rows added by other tests can push seeded rows
 * out of view. comment() drives the comment panel that article and answer screens open, and
 * popup() returns the last popup window. Several tests reload a screen by pausing and resuming its
 * ActivityController, then wait for the counts it shows to change.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selvelio.education.bean.Answer;
import cn.selvelio.education.bean.QuestionAnswer;
import cn.selvelio.education.ui.activity.AnQuanWenDaActivity;
import cn.selvelio.education.ui.activity.AnQuanZhaoWenActivity;
import cn.selvelio.education.ui.activity.AnQuanZhaoWenInfoActivity;
import cn.selvelio.education.ui.activity.AnQuanZhiDuActivity;
import cn.selvelio.education.ui.activity.AnQuanZhiShiActivity;
import cn.selvelio.education.ui.activity.AnQuanZhiShiInfoActivity;
import cn.selvelio.education.ui.activity.BaseNewsCommentActivity;
import cn.selvelio.education.ui.activity.EditHuiDaActivity;
import cn.selvelio.education.ui.activity.EditWenTiActivity;
import cn.selvelio.education.ui.activity.HuiDaInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.PostsComplaintActivity;
import cn.selvelio.education.ui.activity.ScyfAdminActivity;
import cn.selvelio.education.ui.activity.ScyfZhiBanActivity;
import cn.selvelio.education.ui.activity.WenTiInfoActivity;
import cn.selvelio.education.ui.fragment.FragmentAnQuanZhaoWen;
import cn.selvelio.education.ui.fragment.FragmentAnQuanZhiShi;

/** Safety news and knowledge, questions and answers, and the school's safety rules. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest extends ScreenTest {
    /** The list's row whose view with this id reads the text; null when none is on screen. */
    static View row(RecyclerView list, int id, String text) {
        // Only rows attached as children are checked. A row that is scrolled off screen or not yet
        // bound is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row, scrolling the list through its rows (other tests add rows above). */
    static View waitForRow(RecyclerView list, int id, String text) {
        // Single-slot arrays let the polling lambda keep the found row and the next scroll
        // position between polls.
        View[] found = new View[1];
        int[] next = {0};
        waitFor("row " + text, () -> {
            found[0] = row(list, id, text);
            // With no adapter, or an empty one, nothing is scrolled and the poll just checks
            // again.
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (found[0] == null && count > 0) {
                // Each miss scrolls one position further, wrapping with modulo. With 4 items the
                // positions visited are 0, 1, 2, 3, 0.
                list.scrollToPosition(next[0]++ % count);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The rows that the list's adapter holds, shown or not. */
    static List<?> data(RecyclerView list) {
        // The cast expects the list to use a BaseQuickAdapter. getData() also includes rows that
        // are not laid out.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    static void waitForText(View root, int id, String text) {
        try {
            waitFor(text, () -> text.equals(text(root, id)));
        } catch (AssertionError e) {
            // Rethrows the timeout with the text currently shown and the last toast, which usually
            // says why the wait failed.
            throw new AssertionError(e.getMessage() + "; shows " + text(root, id) + ", last toast " + lastToast());
        }
    }

    /** Opens the comment panel that the screen started, refuses a blank comment, then posts one. */
    static BaseNewsCommentActivity comment(Activity from, String content) {
        BaseNewsCommentActivity panel = next(from, BaseNewsCommentActivity.class);
        // Advances the main looper by 400 ms so work posted while the panel opens has run before
        // the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        click(root(panel), R.id.submit);
        // A blank comment is refused on the spot, so the toast is checked at once without waiting.
        assertEquals("请输入内容", lastToast());
        type(root(panel), R.id.commentEt, content);
        click(root(panel), R.id.submit);
        waitForToast("评论成功");
        // The posted comment must show up in the panel's own list.
        waitForRow(panel.findViewById(R.id.recyclerView), R.id.contentComment, content);
        return panel;
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void readSafetyNewsRecordsTheRead() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "安全资讯").performClick();
        AnQuanZhaoWenActivity news = next(main, AnQuanZhaoWenActivity.class);
        // The news list lives inside the FragmentAnQuanZhaoWen fragment, not in the activity's
        // layout.
        RecyclerView list = TestSupport.fragment(news, FragmentAnQuanZhaoWen.class).getView().findViewById(R.id.recyclerView);
        waitForRow(list, R.id.title, "冬季取暖安全提示");
        waitForRow(list, R.id.title, "市教育局部署秋季校园安全检查").findViewById(R.id.cardView).performClick();

        AnQuanZhaoWenInfoActivity info = next(news, AnQuanZhaoWenInfoActivity.class);
        waitForText(root(info), R.id.title, "市教育局部署秋季校园安全检查");
        assertEquals("摘自市教育局", text(root(info), R.id.desc));
        // The read record is stored after the detail screen loads, so this waits for a row keyed
        // by the article's id, 601.
        waitFor("read stored", () -> !server().where("infoReadRecord", "sourceId", "601").isEmpty());
        assertEquals("1", server().where("infoReadRecord", "sourceId", "601").get(0).getString("creatorId"));
    }

    @Test
    public void knowledgeCategoryChosenFromThePopupShowsItsArticles() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "安全知识").performClick();
        AnQuanZhiShiActivity knowledge = next(main, AnQuanZhiShiActivity.class);
        SlidingTabLayout tabs = knowledge.findViewById(R.id.slidingTabLayout);
        // The category tabs load from the server; the test waits until all three are there.
        waitFor("categories", () -> tabs.getTabCount() == 3);
        click(root(knowledge), R.id.menuIv);
        // The menu icon opens a popup that lists the categories. Choosing the third one moves the
        // pager to index 2.
        RecyclerView types = popup().getContentView().findViewById(R.id.recyclerView);
        waitForRow(types, R.id.textView, "防溺水").findViewById(R.id.textView).performClick();
        assertEquals(2, ((ViewPager) knowledge.findViewById(R.id.viewPager)).getCurrentItem());

        for (androidx.fragment.app.Fragment f : knowledge.getSupportFragmentManager().getFragments()) {
            // The 防溺水 page is found by its type argument FNS rather than by tab position.
            if (f instanceof FragmentAnQuanZhiShi && "FNS".equals(f.getArguments().getString("type"))) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                waitForRow(list, R.id.title, "防溺水六不准").findViewById(R.id.cardView).performClick();
                // The list holds only this category's single article.
                assertEquals(1, data(list).size());
                AnQuanZhiShiInfoActivity info = next(knowledge, AnQuanZhiShiInfoActivity.class);
                waitForText(root(info), R.id.title, "防溺水六不准");
                assertEquals("防溺水", text(root(info), R.id.titleTv));
                return;
            }
        }
        // Reached only when no fragment carries the FNS type.
        throw new AssertionError("no 防溺水 tab");
    }

    @Test
    public void commentOnAnArticleThenDeleteIt() {
        TestSupport.login(TestSupport.PARENT);
        // The detail screen is built straight from its intent extras, without opening the
        // knowledge list.
        Intent intent = new Intent(app(), AnQuanZhiShiInfoActivity.class).putExtra("typeName", "交通安全")
                .putExtra("type", "JTAQ").putExtra("id", "611");
        ActivityController<AnQuanZhiShiInfoActivity> screen = Robolectric.buildActivity(AnQuanZhiShiInfoActivity.class, intent).setup();
        AnQuanZhiShiInfoActivity info = screen.get();
        waitForText(root(info), R.id.title, "过马路要走斑马线");
        assertEquals("0条评论", text(root(info), R.id.commentCount));
        click(root(info), R.id.commentView);
        BaseNewsCommentActivity panel = comment(info, "记住了，先看左再看右");
        // Pausing and resuming makes the screen reload, and the new comment count appears.
        screen.pause().resume();
        waitForText(root(info), R.id.commentCount, "1条评论");

        View row = row(panel.findViewById(R.id.recyclerView), R.id.contentComment, "记住了，先看左再看右");
        assertEquals("张丽", text(row, R.id.nickNameComment));
        // A long press on the comment body opens a popup with delete. Delete then asks for
        // confirmation in a dialog.
        row.findViewById(R.id.body).performLongClick();
        click(popup().getContentView(), R.id.delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_ok);
        waitForToast("已删除");
        // After the deletion no comment rows remain for article 611.
        assertTrue(server().where("circleCommentDetails", "sourceId", "611").isEmpty());
    }

    /** The parent's 安全问答 from the home menu. */
    private static AnQuanWenDaActivity questions() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "安全问答").performClick();
        return next(main, AnQuanWenDaActivity.class);
    }

    @Test
    public void askQuestionRefusesBlankAndShortThenPublishes() {
        AnQuanWenDaActivity qa = questions();
        click(root(qa), R.id.actionView);
        EditWenTiActivity edit = next(qa, EditWenTiActivity.class);
        click(root(edit), R.id.submit);
        assertEquals("请输入问题，以问号结尾", lastToast());
        // The text ends with a question mark but has only 5 characters, under the 6-character
        // minimum, so it is refused.
        type(root(edit), R.id.wen_ti, "放学去哪？");
        click(root(edit), R.id.submit);
        assertEquals("问题不能少于6个字符", lastToast());

        // The timestamp makes the question unique, so it cannot match an existing one and is
        // published.
        String problem = "放学后孩子在哪里等家长最安全？" + System.nanoTime();
        type(root(edit), R.id.wen_ti, problem);
        type(root(edit), R.id.desc, "校门口车很多");
        click(root(edit), R.id.submit);
        waitForToast("发布成功");
        // Publishing closes the form.
        assertTrue(edit.isFinishing());
        JSONObject saved = server().first("askAnswerProblem", "problem", problem);
        assertEquals("校门口车很多", saved.getString("supplement"));
        assertEquals("1", saved.getString("creatorId"));
    }

    @Test
    public void askingAnExistingQuestionOffersItInstead() {
        TestSupport.login(TestSupport.PARENT);
        EditWenTiActivity edit = Robolectric.buildActivity(EditWenTiActivity.class).setup().get();
        // Row count of the question table before submitting. The same count afterwards shows
        // nothing was saved.
        int before = server().table("askAnswerProblem").size();
        type(root(edit), R.id.wen_ti, "孩子上学路上遇到陌生人搭话怎么办？");
        click(root(edit), R.id.submit);
        // A question matching an existing one opens a hint popup instead of being published. The
        // popup shows the existing question's answer count.
        waitFor("hint popup", () -> popup() != null
                && popup().isShowing());
        View popup = popup().getContentView();
        assertEquals("1 回答", text(popup, R.id.desc));
        click(popup, R.id.open);
        // Opening from the hint starts the existing question, id 651, rather than making a new
        // one.
        Intent opened = shadowOf(edit).getNextStartedActivity();
        assertEquals("651", opened.getStringExtra("id"));
        assertEquals(before, server().table("askAnswerProblem").size());
    }

    @Test
    public void unansweredQuestionOpensReadAndIsMarkedGood() {
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "更多").performClick();
        Activity more = next(main, MoreMenuActivity.class);
        waitFor("more menus", () -> TestSupport.menuNames(more).contains("安全问答"));
        menu(more, "安全问答").performClick();
        AnQuanWenDaActivity qa = next(more, AnQuanWenDaActivity.class);
        RecyclerView list = qa.findViewById(R.id.recyclerView);
        waitForRow(list, R.id.title, "教室里的灭火器多久检查一次？").findViewById(R.id.cardView).performClick();

        WenTiInfoActivity info = next(qa, WenTiInfoActivity.class);
        waitForText(root(info), R.id.titleHeader, "教室里的灭火器多久检查一次？");
        assertEquals("陈刚", text(root(info), R.id.nameHeader));
        waitForText(root(info), R.id.haoWenTi, "好问题 0");
        // Runs pending work first, so the good-question click is handled by the screen after it
        // has loaded.
        TestSupport.settle();
        click(root(info), R.id.haoWenTi);
        waitForText(root(info), R.id.haoWenTi, "已好评 1");
        // The teacher's read is stored with creatorId 2 and the question module type. The loop
        // accepts any matching row among the records for question 652.
        waitFor("read stored", () -> {
            for (JSONObject r : server().where("infoReadRecord", "sourceId", "652")) {
                if ("2".equals(r.getString("creatorId")) && "ASKANSWER_PROBLEM".equals(r.getString("modularType"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void answerIsRefusedBlankThenListedOnTheQuestion() {
        TestSupport.login(TestSupport.TEACHER);
        Map<String, Object> params = new HashMap<>();
        params.put("problem", "体育课受伤了先找谁？" + System.nanoTime());
        // The question is created through the API, and its id is read from the response data, so
        // the test opens a question with no answers.
        String id = JSON.parseObject(TestSupport.call("/askAnswerProblem/saveProblem", params).getData()).getString("id");

        Intent intent = new Intent(app(), WenTiInfoActivity.class).putExtra("id", id);
        ActivityController<WenTiInfoActivity> screen = Robolectric.buildActivity(WenTiInfoActivity.class, intent).setup();
        WenTiInfoActivity info = screen.get();
        waitForText(root(info), R.id.titleHeader, (String) params.get("problem"));
        assertEquals("已回答 0", text(root(info), R.id.answerCount));
        click(root(info), R.id.actionView);
        EditHuiDaActivity edit = next(info, EditHuiDaActivity.class);
        // The answer form shows the question's text, carried over from the detail screen.
        assertEquals(params.get("problem"), text(root(edit), R.id.wen_ti));
        click(root(edit), R.id.submit);
        assertEquals("请输入回答", lastToast());
        type(root(edit), R.id.desc, "先告诉体育老师，再去校医室。");
        click(root(edit), R.id.submit);
        waitForToast("发布成功");

        // Reloading the detail screen updates the answer count and lists the new answer.
        screen.pause().resume();
        waitForText(root(info), R.id.answerCount, "已回答 1");
        waitForRow(info.findViewById(R.id.recyclerView), R.id.contentItem, "先告诉体育老师，再去校医室。");
    }

    @Test
    public void answerOpensFromItsRowIsLikedAndCommented() {
        AnQuanWenDaActivity qa = questions();
        View row = waitForRow(qa.findViewById(R.id.recyclerView), R.id.title, "孩子上学路上遇到陌生人搭话怎么办？");
        assertEquals("王校长", text(row, R.id.name));
        row.findViewById(R.id.cardView).performClick();

        HuiDaInfoActivity answer = next(qa, HuiDaInfoActivity.class);
        waitForText(root(answer), R.id.titleText, "孩子上学路上遇到陌生人搭话怎么办？");
        assertTrue(text(root(answer), R.id.content).startsWith("告诉孩子不接受陌生人的食物"));
        assertEquals("赞 0", text(root(answer), R.id.zanTv));
        click(root(answer), R.id.zanView);
        waitForText(root(answer), R.id.zanTv, "赞 1");
        // The list's adapter data must already show the like for answer 661 without a reload, so
        // the like is shared back to the list.
        for (Object item : data(qa.findViewById(R.id.recyclerView))) {
            Answer shown = ((QuestionAnswer) item).getAnswerAnswerDto();
            if (shown != null && "661".equals(shown.getId())) {
                assertEquals("the list hears of the like", 1, shown.getLikesCount());
            }
        }
        click(root(answer), R.id.commentView);
        comment(answer, "很实用的建议");
        // Comments on an answer are stored under the answer's id with the answer module type.
        assertEquals("ASKANSWER_ANSWER", server().first("circleCommentDetails", "sourceId", "661").getString("modularType"));
    }

    @Test
    public void complaintAboutAnAnswerNeedsTextThenIsStored() {
        AnQuanWenDaActivity qa = questions();
        View row = waitForRow(qa.findViewById(R.id.recyclerView), R.id.title, "孩子上学路上遇到陌生人搭话怎么办？");
        // The row's more button opens a popup; its complaint entry opens the complaint form.
        row.findViewById(R.id.more).performClick();
        click(popup().getContentView(), R.id.complaint);
        PostsComplaintActivity complaint = next(qa, PostsComplaintActivity.class);
        // The form names whose answer the complaint is about.
        assertEquals("王校长的回答", text(root(complaint), R.id.content));
        click(root(complaint), R.id.btn_commit);
        assertEquals("请输入投诉内容", lastToast());
        type(root(complaint), R.id.contentInput, "回答里有广告");
        click(root(complaint), R.id.btn_commit);
        waitForToast("投诉成功，我们将会尽快处理");
        // The complaint is stored against answer 661 with the answer module type.
        JSONObject stored = server().first("circleComplaintdDetails", "content", "回答里有广告");
        assertEquals("661", stored.getString("sourceId"));
        assertEquals("ASKANSWER_ANSWER", stored.getString("modularType"));
    }

    /** The school's rules, opened from 双重预防 (the MORE menu) through the screen that the user's position gets. */
    private static AnQuanZhiDuActivity rules(String phone, Class<? extends Activity> prevention) {
        MainActivity main = openMain(phone);
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        waitFor("more menus", () -> TestSupport.menuNames(more).contains("双重预防"));
        menu(more, "双重预防").performClick();
        // The more menu's entry starts its screen only after an asynchronous step, so next() waits
        // for the pending start.
        waitFor("position", () -> shadowOf(more).peekNextStartedActivity() != null);
        Activity school = next(more, prevention);
        // The school name shows that the board has loaded, so its rules entry is ready to use.
        waitForText(root(school), R.id.school, "阳光实验小学");
        click(root(school), R.id.zhiDu);
        return next(school, AnQuanZhiDuActivity.class);
    }

    @Test
    public void teacherDownloadsASchoolRule() {
        AnQuanZhiDuActivity rules = rules(TestSupport.TEACHER, ScyfZhiBanActivity.class);
        View row = waitForRow(rules.findViewById(R.id.recyclerView), R.id.name, "校园安全管理制度");
        assertEquals(".pdf", text(row, R.id.type));
        TextView action = row.findViewById(R.id.action);
        assertEquals("下载", action.getText().toString());
        action.performClick();
        // Once downloaded, the row's action changes from download to view.
        waitFor("downloaded", () -> "查看".contentEquals(action.getText()));
        // Teachers get no upload action on the rules screen.
        assertTrue(rules.findViewById(R.id.actionView).getVisibility() != View.VISIBLE);
    }

    @Test
    public void adminUploadsARuleThatIsThenListed() throws Exception {
        AnQuanZhiDuActivity rules = rules(TestSupport.ADMIN, ScyfAdminActivity.class);
        // For an admin the upload action appears after the screen loads, so the test waits for it
        // to become visible.
        waitFor("upload action", () -> rules.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        assertEquals("上传新制度", text(root(rules), R.id.actionText));
        click(root(rules), R.id.actionView);
        // The upload starts a picker for a result. The picker's intent is kept so results can be
        // fed back to the screen.
        Intent picker = shadowOf(rules).getNextStartedActivityForResult().intent;

        Intent missing = new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList("/no/such.pdf")));
        // A path that does not exist is refused with the unreadable-file toast.
        shadowOf(rules).receiveResult(picker, Activity.RESULT_OK, missing);
        assertEquals("选择的文件不可读", lastToast());

        // A real file in the cache directory. The timestamp makes its name unique in the list and
        // in the table.
        File file = new File(app().getCacheDir(), "值班制度" + System.nanoTime() + ".pdf");
        Files.write(file.toPath(), "rule".getBytes(StandardCharsets.UTF_8));
        Intent chosen = new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(file.getPath())));
        shadowOf(rules).receiveResult(picker, Activity.RESULT_OK, chosen);
        waitForToast("上传成功");
        // The stored and listed name drops the .pdf extension, which is shown separately in the
        // row's type view.
        String name = file.getName().replace(".pdf", "");
        View row = waitForRow(rules.findViewById(R.id.recyclerView), R.id.name, name);
        assertEquals(".pdf", text(row, R.id.type));
        JSONObject stored = server().first("securityFile", "fileName", name);
        assertEquals("1", stored.getString("schoolId"));
        // Downloads the stored object from the server's file URL and checks that it holds the
        // bytes that were written.
        try (InputStream in = new URL(server().fileUrl(stored.getString("object"))).openStream()) {
            assertEquals("rule", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
