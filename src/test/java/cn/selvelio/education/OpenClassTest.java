/*
 * Drives the open-class screens under Robolectric against the in-process backend, with a tall
 * screen so every list row is laid out as an attached child that row() and titles() can see. Tests
 * reach the list through the MORE menu of the account they log in with; teachers and parents get
 * different list activities. Helpers fill the publish form, choose from popup pickers, feed
 * picture results back and confirm dialogs. They idle the main looper after steps that post work,
 * and pause() spaces out repeated taps on the same action. Some tests seed rows through the app's
 * own API calls; assertions read the stored rows back through stored().
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import java.util.ArrayList;
import java.util.List;

import cn.selvelio.education.ui.activity.AddGKKCommentActivity;
import cn.selvelio.education.ui.activity.AddGongKaiKeActivity;
import cn.selvelio.education.ui.activity.DraftActivity;
import cn.selvelio.education.ui.activity.GongKaiKeInfoActivity;
import cn.selvelio.education.ui.activity.GongKaiKeJsActivity;
import cn.selvelio.education.ui.activity.GongKaiKeJzActivity;
import cn.selvelio.education.ui.activity.GongKaiKeXiaoHuaActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.XueBiActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.fragment.FragmentDraftGKK;
import cn.selvelio.education.ui.fragment.FragmentGongKaiKeList;
import cn.selvelio.education.ui.fragment.FragmentMine;

/** Open classes: browse, filter, publish, drafts, detail, likes, comments, rewards, scope. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class OpenClassTest extends ScreenTest {
    /** Opens 公开课 from the MORE menu of the phone's user. */
    private static <T extends Activity> T openClasses(String phone, Class<T> screen) {
        // openMain logs in as the phone's user, so the rest of the test runs as that account.
        MainActivity main = openMain(phone);
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        // The MORE menu entries load asynchronously, so the open-class entry is awaited before
        // tapping it.
        waitFor("more menus", () -> TestSupport.menuNames(more).contains("公开课"));
        menu(more, "公开课").performClick();
        // The caller passes the list activity it expects for the logged-in role
        // (GongKaiKeJsActivity for the teacher, GongKaiKeJzActivity for the parent).
        return next(more, screen);
    }

    /** The titles of the list's rows on screen. */
    static List<String> titles(RecyclerView list) {
        // Only attached children are read, and rows without a title view are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    static View row(RecyclerView list, String title) {
        // Does not wait, so callers first waitFor the title in titles().
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        // Lists the titles that are on screen in the failure message.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The content of the popup shown last. */
    static View popup() {
        // The application's latest popup, so it must follow the tap that opens the wanted popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The comments on the detail screen. */
    static List<String> comments(Activity info) {
        RecyclerView list = info.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows with item_main count as comments; other rows in the same list are skipped.
            if (row.findViewById(R.id.item_main) != null) {
                out.add(text(row, R.id.content));
            }
        }
        return out;
    }

    /**
     * Writes a comment from the detail screen on the comment screen of the class given: an empty
     * one is refused, the written one shows on the detail when it reloads.
     */
    static void comment(Activity info, Class<? extends Activity> screen, String content) {
        click(info.getWindow().getDecorView(), R.id.commentView);
        Activity add = next(info, screen);
        View root = add.getWindow().getDecorView();
        // A single space must be refused like an empty comment.
        type(root, R.id.commentEt, " ");
        click(root, R.id.submit);
        assertEquals("请输入评论内容", lastToast());
        type(root, R.id.commentEt, content);
        click(root, R.id.submit);
        waitForToast("评论成功");
        // Robolectric does not pass results between separately built activities, so the comment
        // screen's result code is handed to the detail by hand to trigger its reload.
        shadowOf(info).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitFor("comment shown", () -> comments(info).contains(content));
    }

    /** Long-presses the comment on the detail screen, deletes it and waits until it is gone. */
    static void deleteComment(Activity info, String content) {
        RecyclerView list = info.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.item_main) != null && content.equals(text(row, R.id.content))) {
                // Long-pressing a matching row opens its action popup; the delete below uses
                // whichever popup opened last.
                row.findViewById(R.id.item_main).performLongClick();
            }
        }
        popup().findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("已删除");
        waitFor("comment gone", () -> !comments(info).contains(content));
    }

    /** Taps the popup's row with this text (the grade and subject pickers). */
    static void pick(String name) {
        // A one-element array lets the polling lambda pass the chosen view out.
        TextView[] choice = new TextView[1];
        waitFor("choice " + name, () -> {
            // Reads the latest popup again on every poll, since the picker list fills
            // asynchronously and may not be shown yet.
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = shown == null ? null : shown.getContentView().findViewById(R.id.recyclerView);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.textView);
                // When several rows carry the name, the last one found is kept.
                if (name.contentEquals(t.getText())) {
                    choice[0] = t;
                }
            }
            return choice[0] != null;
        });
        choice[0].performClick();
    }

    /** Taps OK on the confirm dialog shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        // Runs the work the OK handler posted, so the next step sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small picture file on the phone, as the image picker hands it on. */
    static String picture(String name) {
        try {
            // Written into the app's cache directory, where a path from the image picker would
            // point.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(f.toPath(), Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
            return f.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks a picture as SelectImageActivity would, for the screen that started it. */
    static void pickPicture(Activity screen, String name) {
        // The preceding tap must have started SelectImageActivity for a result; anything else
        // fails the assertion below.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), asked.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(picture(name)));
        // The chosen paths travel under "selectedPicList", as the picker returns them.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPicList", paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's double-tap guard (S.isFastClick) pass the next tap. */
    static void pause() {
        try {
            // Waits on the real clock and also advances the main looper's clock by the same 600
            // ms, so a time check on either clock sees the gap.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Returns null when no row matches, which the delete tests assert on.
     */
    static JSONObject stored(String table, String field, String value) {
        return TestSupport.server().first(table, field, value);
    }

    /** Fills the form of AddGongKaiKeActivity: subject, grade, title and content. */
    static void fillClass(AddGongKaiKeActivity add, String title) {
        View root = add.getWindow().getDecorView();
        // Subject and grade are chosen from popup pickers; pick waits for each list to fill.
        click(root, R.id.keMuView);
        pick("数学");
        click(root, R.id.njView);
        pick("一年级");
        type(root, R.id.titleInput, title);
        type(root, R.id.contentInput, "课堂实录");
    }

    /** Saves a class of the logged-in teacher through the app's own call; returns its id. */
    static String saveClass(String title, String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", "课堂实录");
        // Subject 52 and grade 11 are shown as 数学 and 一年级 when the draft is resumed below.
        params.put("subjectTypeId", "52");
        params.put("gradeId", "11");
        params.put("publicScope", "0");
        params.put("image", "oc_phonics.png");
        // "1" stores a draft and "0" is the status a sent class gets, as the publish and draft
        // tests check.
        params.put("status", status);
        assertTrue(TestSupport.call("/openClassList/save", params).isSuccess());
        // Reads the stored id back by title, which each test keeps unique.
        return stored("openClassList", "title", title).getString("id");
    }

    /** Opens a class's detail from the 发现 list of the parent's screen. */
    static GongKaiKeInfoActivity openDetail(String phone, String title) {
        GongKaiKeJzActivity jz = openClasses(phone, GongKaiKeJzActivity.class);
        // The list lives in a FragmentGongKaiKeList hosted by the screen.
        RecyclerView list = TestSupport.fragment(jz, FragmentGongKaiKeList.class).getView().findViewById(R.id.recyclerView);
        waitFor("classes", () -> titles(list).contains(title));
        row(list, title).findViewById(R.id.cardView).performClick();
        GongKaiKeInfoActivity info = next(jz, GongKaiKeInfoActivity.class);
        // Waits until the detail has loaded this class's title.
        waitFor("detail", () -> title.equals(text(info.getWindow().getDecorView(), R.id.title)));
        return info;
    }

    @Test
    public void parentBrowsesApprovedClasses() {
        GongKaiKeJzActivity jz = openClasses(TestSupport.PARENT, GongKaiKeJzActivity.class);
        RecyclerView list = TestSupport.fragment(jz, FragmentGongKaiKeList.class).getView().findViewById(R.id.recyclerView);
        waitFor("classes", () -> titles(list).contains("绘本阅读公开课"));
        View reading = row(list, "绘本阅读公开课");
        assertEquals("语文", text(reading, R.id.keMu));
        // "1/2": the row shows the first of the class's two pictures.
        assertEquals("1/2", text(reading, R.id.picCount));
        ViewGroup comments = reading.findViewById(R.id.commentBody);
        // The comment block's first child is the summary line, and its later children are the
        // comments.
        assertEquals("查看全部1条评论", ((TextView) comments.getChildAt(0)).getText().toString());
        assertEquals("孩子很喜欢这节课。", text(comments.getChildAt(1), R.id.content));
        // The play mark is visible on the class used here as the video class.
        assertEquals(View.VISIBLE, row(list, "趣味数学：认识图形").findViewById(R.id.play).getVisibility());
    }

    @Test
    public void parentFiltersByGrade() {
        GongKaiKeJzActivity jz = openClasses(TestSupport.PARENT, GongKaiKeJzActivity.class);
        RecyclerView list = TestSupport.fragment(jz, FragmentGongKaiKeList.class).getView().findViewById(R.id.recyclerView);
        waitFor("classes", () -> titles(list).contains("绘本阅读公开课"));
        click(jz.getWindow().getDecorView(), R.id.njView);
        pick("二年级");
        assertEquals("二年级", text(jz.getWindow().getDecorView(), R.id.nj));
        // After the filter only the one grade-two class is left in the list.
        waitFor("grade 2 classes", () -> titles(list).equals(Collections.singletonList("趣味数学：认识图形")));
    }

    @Test
    public void teacherPublishesAClassWithAPicture() {
        GongKaiKeJsActivity js = openClasses(TestSupport.TEACHER, GongKaiKeJsActivity.class);
        click(js.getWindow().getDecorView(), R.id.actionView);
        AddGongKaiKeActivity add = next(js, AddGongKaiKeActivity.class);
        View root = add.getWindow().getDecorView();
        // Spaces the taps out so each one on actionView is acted on.
        pause();
        // An empty form is refused with a toast before anything is sent.
        click(root, R.id.actionView);
        assertEquals("\u8bf7\u9009\u62e9\u79d1\u76ee", lastToast());
        fillClass(add, "认识钟表");
        pause();
        click(root, R.id.actionView);
        // A filled form without a picture or video is still refused.
        assertEquals("\u8bf7\u4e0a\u4f20\u56fe\u7247\u6216\u89c6\u9891\u5185\u5bb9", lastToast());

        RecyclerView tiles = root.findViewById(R.id.recyclerView);
        // The first tile is the add tile; it opens a popup to choose between picture and video.
        tiles.getChildAt(0).findViewById(R.id.cardView).performClick();
        popup().findViewById(R.id.image).performClick();
        pickPicture(add, "clock.png");
        View addTile = tiles.getChildAt(tiles.getChildCount() - 1);
        // With one picture there are two tiles, and the add tile must still fit inside the list's
        // width.
        assertTrue("the picture and the add tile side by side", tiles.getChildCount() == 2 && addTile.getRight() <= tiles.getWidth());
        pause();
        click(root, R.id.actionView);
        waitForToast("\u53d1\u9001\u6210\u529f\uff0c\u7b49\u5f85\u5ba1\u6838");
        // Sending closes the form.
        assertTrue(add.isFinishing());
        JSONObject row = stored("openClassList", "title", "认识钟表");
        // A sent class waits with status "0".
        assertEquals("0", row.getString("status"));
        assertEquals("11", row.getString("gradeId"));
        // The uploaded picture is renamed to openClass_2_<number>_ and is stored under
        // perpetual-file.
        assertTrue(row.getString("image").matches("openClass_2_\\d+_.*"));
        assertTrue("uploaded", TestSupport.server().file("/perpetual-file/" + row.getString("image")) != null);
    }

    @Test
    public void teacherSavesADraftThenDeletesItFromTheDraftBox() {
        GongKaiKeJsActivity js = openClasses(TestSupport.TEACHER, GongKaiKeJsActivity.class);
        click(js.getWindow().getDecorView(), R.id.actionView);
        AddGongKaiKeActivity add = next(js, AddGongKaiKeActivity.class);
        View root = add.getWindow().getDecorView();
        fillClass(add, "草稿：认识人民币");
        ((RecyclerView) root.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.cardView).performClick();
        popup().findViewById(R.id.image).performClick();
        pickPicture(add, "money.png");
        // Leaving a filled form opens a popup that offers to save it as a draft.
        add.onBackPressed();
        popup().findViewById(R.id.save).performClick();
        waitForToast("\u4fdd\u5b58\u8349\u7a3f\u6210\u529f");
        // The draft is stored with status "1".
        assertEquals("1", stored("openClassList", "title", "草稿：认识人民币").getString("status"));

        // A new main screen opens the draft box from the 我的 tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        click(TestSupport.fragment(main, FragmentMine.class).getView(), R.id.caoGaoView);
        DraftActivity drafts = next(main, DraftActivity.class);
        RecyclerView list = TestSupport.fragment(drafts, FragmentDraftGKK.class).getView().findViewById(R.id.recyclerView);
        waitFor("drafts", () -> titles(list).contains("草稿：认识人民币"));
        View bar = drafts.getWindow().getDecorView();
        click(bar, R.id.actionView);
        // Deleting with nothing selected only shows a toast.
        assertEquals("请先选中要删除的草稿", lastToast());
        row(list, "草稿：认识人民币").findViewById(R.id.cardView).performClick();
        // Tapping a card selects it, and the action text counts the selection.
        assertEquals("删除(1)", text(bar, R.id.actionText));
        click(bar, R.id.actionView);
        confirm();
        waitForToast("已删除");
        waitFor("reload", () -> !titles(list).contains("草稿：认识人民币"));
        assertEquals(null, stored("openClassList", "title", "草稿：认识人民币"));
    }

    @Test
    public void teacherResumesADraftRemovesItsPictureAndSendsIt() {
        TestSupport.login(TestSupport.TEACHER);
        // Seeds a draft directly so this test starts at the draft box.
        String id = saveClass("草稿：二十四节气", "1");
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = TestSupport.fragment(drafts, FragmentDraftGKK.class).getView().findViewById(R.id.recyclerView);
        waitFor("drafts", () -> titles(list).contains("草稿：二十四节气"));
        // followView resumes the draft in the add form.
        row(list, "草稿：二十四节气").findViewById(R.id.followView).performClick();
        // The draft loads before the form is started, so the test waits for the started activity.
        waitFor("draft loaded", () -> shadowOf(drafts).peekNextStartedActivity() != null);
        AddGongKaiKeActivity add = next(drafts, AddGongKaiKeActivity.class);
        View root = add.getWindow().getDecorView();
        assertEquals("草稿：二十四节气", text(root, R.id.titleInput));
        assertEquals("数学", text(root, R.id.keMuTv));
        assertEquals("一年级", text(root, R.id.njTv));

        RecyclerView tiles = root.findViewById(R.id.recyclerView);
        // Removing a stored picture clears it on the server right away, before the class is sent.
        tiles.getChildAt(0).findViewById(R.id.remove).performClick();
        confirm();
        waitFor("picture removed", () -> stored("openClassList", "id", id).getString("image").isEmpty());
        // Only the add tile is left.
        waitFor("tile removed", () -> tiles.getChildCount() == 1);
        tiles.getChildAt(0).findViewById(R.id.cardView).performClick();
        popup().findViewById(R.id.image).performClick();
        pickPicture(add, "season.png");
        pause();
        click(root, R.id.actionView);
        waitForToast("\u53d1\u9001\u6210\u529f\uff0c\u7b49\u5f85\u5ba1\u6838");
        JSONObject row = stored("openClassList", "id", id);
        assertEquals("0", row.getString("status"));
        // The same row is sent, not a new one, and it gets the newly uploaded picture.
        assertTrue(row.getString("image").matches("openClass_2_\\d+_.*"));
    }

    @Test
    public void detailShowsTheClassAndItsComments() {
        GongKaiKeInfoActivity info = openDetail(TestSupport.PARENT, "绘本阅读公开课");
        View root = info.getWindow().getDecorView();
        assertEquals("王校长", text(root, R.id.userNick));
        assertEquals("语文", text(root, R.id.keMu));
        assertEquals("1", text(root, R.id.zanCount));
        waitFor("comments", () -> comments(info).contains("孩子很喜欢这节课。"));
        // A viewer who is not the author does not see the scope menu.
        assertEquals("not the author: no scope menu", View.INVISIBLE, root.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void likeThenTakeTheLikeBack() {
        GongKaiKeInfoActivity info = openDetail(TestSupport.PARENT, "趣味数学：认识图形");
        View root = info.getWindow().getDecorView();
        // The check compares with the count shown before the tap, so it holds whatever the seeded
        // count is.
        String before = text(root, R.id.zanCount);
        click(root, R.id.zanView);
        waitFor("liked", () -> "已赞".equals(text(root, R.id.zanTv)));
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(text(root, R.id.zanCount)));
        click(root, R.id.zanView);
        waitFor("unliked", () -> "赞".equals(text(root, R.id.zanTv)));
        assertEquals(before, text(root, R.id.zanCount));
    }

    @Test
    public void commentNeedsTextThenShowsOnTheDetail() {
        GongKaiKeInfoActivity info = openDetail(TestSupport.PARENT, "趣味数学：认识图形");
        comment(info, AddGKKCommentActivity.class, "图形课讲得真清楚");
    }

    @Test
    public void longPressOwnCommentDeletesIt() {
        TestSupport.login(TestSupport.PARENT);
        Map<String, Object> params = new HashMap<>();
        // sourceId is the class that the detail opened below shows.
        params.put("sourceId", "6002");
        params.put("modularType", "OPENCLASS");
        params.put("content", "想再听一遍");
        assertTrue(TestSupport.call("/circleCommentDetails/save", params).isSuccess());
        GongKaiKeInfoActivity info = openDetail(TestSupport.PARENT, "趣味数学：认识图形");
        waitFor("comments", () -> comments(info).contains("想再听一遍"));
        deleteComment(info, "想再听一遍");
        // Deleting on screen removes the stored comment.
        assertEquals(null, stored("circleCommentDetails", "content", "想再听一遍"));
    }

    @Test
    public void rewardMovesCoinsToTheAuthorsFlowersOrAsksForCoins() {
        // Wallets are read before the reward; the later asserts read the same objects and expect
        // them to show the server's updates.
        JSONObject giver = stored("wallet", "userId", "1");
        JSONObject author = stored("wallet", "userId", "3");
        int coins = giver.getIntValue("learningCurrency");
        int flowers = author.getIntValue("totalFlowers");
        GongKaiKeInfoActivity info = openDetail(TestSupport.PARENT, "绘本阅读公开课");
        View root = info.getWindow().getDecorView();
        String count = text(root, R.id.likeCount);
        click(root, R.id.likeView);
        popup().findViewById(R.id.ok).performClick();
        waitForToast("打赏成功");
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(text(root, R.id.likeCount)));
        // One reward moves 10 coins from the giver to 10 flowers for the author.
        assertEquals(coins - 10, giver.getIntValue("learningCurrency"));
        assertEquals(flowers + 10, author.getIntValue("totalFlowers"));

        // This account has too few coins: the reward is refused and the coin screen opens instead.
        GongKaiKeInfoActivity poor = openDetail("13800000008", "绘本阅读公开课");
        click(poor.getWindow().getDecorView(), R.id.likeView);
        popup().findViewById(R.id.ok).performClick();
        waitForToast("您的学币余额不足");
        next(poor, XueBiActivity.class);
    }

    @Test
    public void authorSeesTheFlowersOfAClass() {
        GongKaiKeJsActivity js = openClasses(TestSupport.TEACHER, GongKaiKeJsActivity.class);
        RecyclerView list = TestSupport.fragment(js, FragmentGongKaiKeList.class).getView().findViewById(R.id.recyclerView);
        waitFor("my classes", () -> titles(list).contains("英语自然拼读"));
        row(list, "英语自然拼读").findViewById(R.id.likeView).performClick();
        GongKaiKeXiaoHuaActivity flowers = next(js, GongKaiKeXiaoHuaActivity.class);
        View root = flowers.getWindow().getDecorView();
        // The title counts the records shown and the sum adds their flowers: one record of 20.
        assertEquals("喜欢 1", text(root, R.id.titleTv));
        waitFor("total", () -> "共计20朵".equals(text(root, R.id.sum)));
        RecyclerView records = root.findViewById(R.id.recyclerView);
        waitFor("records", () -> records.getChildCount() > 0 && "20".equals(text(records.getChildAt(0), R.id.money)));
    }

    @Test
    public void authorSetsTheScopeThenDeletesTheClass() {
        TestSupport.login(TestSupport.TEACHER);
        // Status "0" makes the class appear among the teacher's classes right away.
        String id = saveClass("植物的一生", "0");
        GongKaiKeJsActivity js = openClasses(TestSupport.TEACHER, GongKaiKeJsActivity.class);
        RecyclerView list = TestSupport.fragment(js, FragmentGongKaiKeList.class).getView().findViewById(R.id.recyclerView);
        waitFor("my classes", () -> titles(list).contains("植物的一生"));
        row(list, "植物的一生").findViewById(R.id.moreIv).performClick();
        // Choosing the school scope sets publicScope to "1".
        popup().findViewById(R.id.schoolTv).performClick();
        waitForToast("设置成功");
        assertEquals("1", stored("openClassList", "id", id).getString("publicScope"));

        // The more menu is opened again, since the earlier popup closed after the scope was set.
        row(list, "植物的一生").findViewById(R.id.moreIv).performClick();
        popup().findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("已删除");
        waitFor("row removed", () -> !titles(list).contains("植物的一生"));
        assertEquals(null, stored("openClassList", "id", id));
    }
}
