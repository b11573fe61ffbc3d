/*
 * Robolectric tests for the posts circle: browsing the recommended and followed lists, writing
 * posts and drafts, the draft box, the detail page, likes, comments, rewards, follows, blocks,
 * complaints and user pages. The static helpers find fragments in nested managers and switch the
 * circle's outer and inner pagers. They hand back a list's RecyclerView once it has a view, and
 * other tests reuse them together with the row, popup and stored helpers from OpenClassTest. Each
 * test logs a user in, drives screens by view id, waits for asynchronous loads with waitFor, and
 * then checks screen text and the test server's rows. Several checks reread a row object fetched
 * before the action, so they pass only if that object shows the later change.
 */
package cn.selvelio.education;

import static cn.selvelio.education.OpenClassTest.comment;
import static cn.selvelio.education.OpenClassTest.comments;
import static cn.selvelio.education.OpenClassTest.confirm;
import static cn.selvelio.education.OpenClassTest.deleteComment;
import static cn.selvelio.education.OpenClassTest.pause;
import static cn.selvelio.education.OpenClassTest.pickPicture;
import static cn.selvelio.education.OpenClassTest.popup;
import static cn.selvelio.education.OpenClassTest.row;
import static cn.selvelio.education.OpenClassTest.stored;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.OpenClassTest.titles;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import cn.selvelio.education.ui.activity.AddPostsActivity;
import cn.selvelio.education.ui.activity.AddPostsCommentActivity;
import cn.selvelio.education.ui.activity.DraftActivity;
import cn.selvelio.education.ui.activity.FindUserActivity;
import cn.selvelio.education.ui.activity.FollowAndFansActivity;
import cn.selvelio.education.ui.activity.HuoShangActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.PostsComplaintActivity;
import cn.selvelio.education.ui.activity.PostsInfoActivity;
import cn.selvelio.education.ui.activity.UserPostsCenterActivity;
import cn.selvelio.education.ui.activity.WoDeTouGaoActivity;
import cn.selvelio.education.ui.activity.XiaoJinKuActivity;
import cn.selvelio.education.ui.activity.ZhangDanActivity;
import cn.selvelio.education.ui.fragment.FragmentDraftPosts;
import cn.selvelio.education.ui.fragment.FragmentFindUser;
import cn.selvelio.education.ui.fragment.FragmentFollowAndFansList;
import cn.selvelio.education.ui.fragment.FragmentJiaXiaoGongYu;
import cn.selvelio.education.ui.fragment.FragmentShengHuo;
import cn.selvelio.education.ui.fragment.FragmentYuEr;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentMyPosts;
import cn.selvelio.education.ui.fragment.FragmentPostsList;
import cn.selvelio.education.ui.fragment.FragmentUserPostsCenter;
import cn.selvelio.education.ui.fragment.FragmentZhangDanList;

/** The posts circle: browse, write, drafts, detail, likes, comments, rewards, follows, blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PostsTest extends ScreenTest {
    /** The fragment of the class at any depth of the manager, with the given arguments, or null. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls, String type, int status) {
        // Searches depth first through this manager and then each added fragment's child manager.
        // It returns the first fragment of the class that matches. With type null, any instance
        // matches. Otherwise the arguments must carry an equal "type" string and the given
        // "status" int. Bundle.getInt returns 0 for a missing key, so status 0 also matches
        // fragments without a status argument. Children are searched only for added fragments,
        // because getChildFragmentManager throws on a fragment that is not attached.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && (type == null || f.getArguments() != null
                    && type.equals(f.getArguments().getString("type")) && status == f.getArguments().getInt("status"))) {
                return cls.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), cls, type, status) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static RecyclerView list(Fragment f) {
        // getView() is null until the fragment's view exists. Every caller waits for a non-null
        // view before calling this.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The circle tab of the phone's user, on the posts list of the type and status (0 推荐, 1 关注). */
    static RecyclerView circle(MainActivity main, String type, int status) {
        // The first tap opens the posts tab of the main screen.
        click(main.getWindow().getDecorView(), R.id.tab_posts);
        // The outer tab comes from the type: "LIFE" is 1 and "ADVERTISEMENT" is 2. Anything else,
        // such as "PARENTING", is 0.
        int tab = "LIFE".equals(type) ? 1 : "ADVERTISEMENT".equals(type) ? 2 : 0;
        ((ViewPager) TestSupport.fragment(main, FragmentJiaXiaoGongYu.class).getView().findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Tabs 0 and 1 each hold a topic fragment whose own pager is set to the status page. Tab 2
        // has no inner pager. For example, ("LIFE", 1) selects outer tab 1, FragmentShengHuo, and
        // its inner page 1.
        if (tab < 2) {
            Class<? extends Fragment> topic = tab == 0 ? FragmentYuEr.class : FragmentShengHuo.class;
            // The one-element array lets the lambda keep the fragment it found. A lambda can only
            // capture effectively final locals.
            Fragment[] f = new Fragment[1];
            waitFor("topic", () -> (f[0] = find(main.getSupportFragmentManager(), topic, null, 0)) != null && f[0].getView() != null);
            ((ViewPager) f[0].getView().findViewById(R.id.viewPager)).setCurrentItem(status);
        }
        FragmentPostsList[] found = new FragmentPostsList[1];
        // The final wait needs a FragmentPostsList whose arguments carry this type and status. A
        // list of another topic or page that is already loaded will not match.
        waitFor("posts list", () -> (found[0] = find(main.getSupportFragmentManager(), FragmentPostsList.class, type, status)) != null
                && found[0].getView() != null);
        return list(found[0]);
    }

    /** The parent's 育儿 推荐 list with the post on screen. */
    static RecyclerView parenting(MainActivity main, String title) {
        RecyclerView list = circle(main, "PARENTING", 0);
        // The list loads asynchronously, so the wait ends only when the named post is among the
        // titles.
        waitFor("posts", () -> titles(list).contains(title));
        return list;
    }

    static PostsInfoActivity detail(MainActivity main, RecyclerView list, String title) {
        // The row's card opens the detail screen. The title check then waits for its data, since
        // the screen starts before the post is loaded.
        row(list, title).findViewById(R.id.cardView).performClick();
        PostsInfoActivity info = next(main, PostsInfoActivity.class);
        waitFor("detail", () -> title.equals(text(info.getWindow().getDecorView(), R.id.title)));
        return info;
    }

    /** Saves a post of the logged-in user through the app's own call; returns its id. */
    static String savePost(String title, String status) {
        // The post is saved through the same call the app makes. In these tests status "1" is a
        // draft and "0" is a post waiting for review. The type is always LIFE with no reward.
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", "随手记");
        params.put("postType", "LIFE");
        params.put("rewardAmount", "0");
        params.put("publicScope", "0");
        params.put("status", status);
        assertTrue(TestSupport.call("/circlePost/save", params).isSuccess());
        // The id is read back by title, so each title saved here must be unique among the stored
        // posts.
        return stored("circlePost", "title", title).getString("id");
    }

    /** The draft box on its 家校共育 tab. */
    static RecyclerView postDrafts(DraftActivity drafts) {
        ((ViewPager) drafts.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the draft box's pager holds the posts drafts.
        FragmentDraftPosts[] f = new FragmentDraftPosts[1];
        waitFor("draft tab", () -> (f[0] = find(drafts.getSupportFragmentManager(), FragmentDraftPosts.class, null, 0)) != null
                && f[0].getView() != null);
        return list(f[0]);
    }

    @Test
    public void browseRecommendedAndFollowedPosts() {
        MainActivity main = openMain(TestSupport.PARENT);
        // The parent's recommended 育儿 list is opened and waits for this post. The checks then read
        // the author, follow state, picture count, likes and comments on its row.
        RecyclerView recommended = parenting(main, "如何培养孩子的阅读习惯");
        assertTrue(titles(recommended).contains("孩子考试前焦虑怎么办"));
        View reading = row(recommended, "如何培养孩子的阅读习惯");
        assertEquals("李老师", text(reading, R.id.nick));
        assertEquals("已关注", text(reading, R.id.followText));
        assertEquals("1/2", text(reading, R.id.picCount));
        assertEquals("1", text(reading, R.id.zanCount));
        assertEquals("1", text(reading, R.id.commentCount));

        RecyclerView followed = circle(main, "PARENTING", 1);
        waitFor("followed posts", () -> titles(followed).contains("如何培养孩子的阅读习惯"));
        // The followed list keeps the post whose author the parent follows and drops the one whose
        // author is not followed.
        assertFalse(titles(followed).contains("孩子考试前焦虑怎么办"));
    }

    @Test
    public void writeAPostNeedsATitleThenWaitsForReview() {
        MainActivity main = openMain(TestSupport.PARENT);
        circle(main, "PARENTING", 0);
        click(main.getWindow().getDecorView(), R.id.actionIcon);
        // The pop-up menu of the action icon picks the 生活 topic, which the form's title and the
        // stored LIFE type confirm.
        popup().findViewById(R.id.shenghuo).performClick();
        AddPostsActivity add = next(main, AddPostsActivity.class);
        View root = add.getWindow().getDecorView();
        assertEquals("生活专题投稿", text(root, R.id.titleTv));
        pause();
        click(root, R.id.actionView);
        // A send with no title is refused with a toast and stores nothing.
        assertEquals("请输入标题", lastToast());
        type(root, R.id.titleInput, "雨天接送小贴士");
        type(root, R.id.contentInput, "提前十分钟出门，带好雨具。");
        pause();
        click(root, R.id.actionView);
        waitForToast("发送成功，等待审核");
        JSONObject post = stored("circlePost", "title", "雨天接送小贴士");
        assertEquals("LIFE", post.getString("postType"));
        assertEquals("0", post.getString("status"));
        // The stored post must be LIFE, waiting for review, and owned by the logged-in parent's
        // id.
        assertEquals("101", post.getString("cUserId"));
    }

    @Test
    public void saveADraftWithAPictureThenResumeRemoveThePictureAndSend() {
        TestSupport.login(TestSupport.PARENT);
        AddPostsActivity add = Robolectric.buildActivity(AddPostsActivity.class).setup().get();
        View root = add.getWindow().getDecorView();
        type(root, R.id.titleInput, "草稿：亲子手工");
        type(root, R.id.contentInput, "用纸盒做小汽车");
        ((RecyclerView) root.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.cardView).performClick();
        popup().findViewById(R.id.image).performClick();
        pickPicture(add, "car.png");
        // Pressing back on a filled form offers to save a draft instead of just closing.
        add.onBackPressed();
        popup().findViewById(R.id.save).performClick();
        waitForToast("保存草稿成功");
        JSONObject draft = stored("circlePost", "title", "草稿：亲子手工");
        assertEquals("1", draft.getString("status"));
        // The draft keeps status 1, and its stored image name begins with the table name and the
        // draft's id.
        assertTrue(draft.getString("image").startsWith("circlePost_1_"));

        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = postDrafts(drafts);
        waitFor("drafts", () -> titles(list).contains("草稿：亲子手工"));
        // Robolectric keeps one queue of started screens for the app: the picker's is done with.
        while (shadowOf(drafts).getNextStartedActivity() != null) {
            continue;
        }
        // In a draft row, followView loads the draft back into a new form.
        row(list, "草稿：亲子手工").findViewById(R.id.followView).performClick();
        // Loading the draft is asynchronous. The wait ends only once the form's start is queued,
        // since next() would otherwise find nothing.
        waitFor("draft loaded", () -> shadowOf(drafts).peekNextStartedActivity() != null);
        AddPostsActivity again = next(drafts, AddPostsActivity.class);
        View form = again.getWindow().getDecorView();
        assertEquals("用纸盒做小汽车", text(form, R.id.contentInput));
        RecyclerView tiles = form.findViewById(R.id.recyclerView);
        tiles.getChildAt(0).findViewById(R.id.remove).performClick();
        confirm();
        // The draft row fetched earlier is polled until removing the tile and confirming has
        // cleared its image field.
        waitFor("picture removed", () -> draft.getString("image").isEmpty());
        pause();
        click(form, R.id.actionView);
        waitForToast("发送成功，等待审核");
        // Sending the resumed draft moves the same row to status 0, waiting for review. No new
        // post is made.
        assertEquals("0", draft.getString("status"));
    }

    @Test
    public void deleteSelectedDrafts() {
        TestSupport.login(TestSupport.PARENT);
        String first = savePost("草稿：一", "1");
        String second = savePost("草稿：二", "1");
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = postDrafts(drafts);
        waitFor("drafts", () -> titles(list).contains("草稿：一") && titles(list).contains("草稿：二"));
        View bar = drafts.getWindow().getDecorView();
        // With nothing selected, the delete action only warns.
        click(bar, R.id.actionView);
        assertEquals("请先选中要删除的草稿", lastToast());
        row(list, "草稿：一").findViewById(R.id.cardView).performClick();
        row(list, "草稿：二").findViewById(R.id.cardView).performClick();
        // Each tapped card toggles its selection, and the action text counts the selected drafts.
        assertEquals("删除(2)", text(bar, R.id.actionText));
        click(bar, R.id.actionView);
        confirm();
        waitForToast("已删除");
        waitFor("reload", () -> !titles(list).contains("草稿：一") && !titles(list).contains("草稿：二"));
        // After the deletion and reload, neither id is left on the server.
        assertEquals(null, stored("circlePost", "id", first));
        assertEquals(null, stored("circlePost", "id", second));
    }

    @Test
    public void myPostsListsSentPostsAndDeletesOne() {
        MainActivity main = openMain(TestSupport.PARENT);
        String id = savePost("等待审核的帖子", "0");
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        click(TestSupport.fragment(main, FragmentMine.class).getView(), R.id.tou_gao_view);
        WoDeTouGaoActivity mine = next(main, WoDeTouGaoActivity.class);
        ((ViewPager) mine.findViewById(R.id.viewPager)).setCurrentItem(1);
        FragmentMyPosts[] f = new FragmentMyPosts[1];
        waitFor("my posts tab", () -> (f[0] = find(mine.getSupportFragmentManager(), FragmentMyPosts.class, null, 0)) != null
                && f[0].getView() != null);
        RecyclerView list = list(f[0]);
        waitFor("my posts", () -> titles(list).contains("等待审核的帖子"));
        // The list shows both the post just sent and a post of this parent already on the server.
        assertTrue(titles(list).contains("孩子学会了自己整理书包"));
        // The row's close icon opens a menu. Deleting from it asks for confirmation and then
        // removes the post.
        row(list, "等待审核的帖子").findViewById(R.id.close).performClick();
        popup().findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("帖子已删除");
        waitFor("row removed", () -> !titles(list).contains("等待审核的帖子"));
        assertEquals(null, stored("circlePost", "id", id));
    }

    @Test
    public void detailShowsThePostAndItsComments() {
        MainActivity main = openMain(TestSupport.PARENT);
        PostsInfoActivity info = detail(main, parenting(main, "如何培养孩子的阅读习惯"), "如何培养孩子的阅读习惯");
        View root = info.getWindow().getDecorView();
        assertEquals("李老师", text(root, R.id.userNick));
        // The count line reflects the single comment stored for this post.
        assertEquals("1 条评论", text(root, R.id.commentCount));
        waitFor("comments", () -> comments(info).contains("很实用，已经开始试了。"));
    }

    @Test
    public void likeThenTakeTheLikeBack() {
        MainActivity main = openMain(TestSupport.PARENT);
        PostsInfoActivity info = detail(main, parenting(main, "孩子考试前焦虑怎么办"), "孩子考试前焦虑怎么办");
        View root = info.getWindow().getDecorView();
        click(root, R.id.zanView);
        // The like toggles. The first tap marks the post liked and counts 1, and the second tap
        // takes both back to the starting state of 0.
        waitFor("liked", () -> "已赞".equals(text(root, R.id.zanTv)));
        assertEquals("1 次赞", text(root, R.id.zanCount));
        click(root, R.id.zanView);
        waitFor("unliked", () -> "赞".equals(text(root, R.id.zanTv)));
        assertEquals("0 次赞", text(root, R.id.zanCount));
    }

    @Test
    public void commentNeedsTextThenShowsOnTheDetail() {
        MainActivity main = openMain(TestSupport.PARENT);
        PostsInfoActivity info = detail(main, parenting(main, "孩子考试前焦虑怎么办"), "孩子考试前焦虑怎么办");
        // The shared helper checks that an empty comment is refused and that a typed one appears
        // on the detail.
        comment(info, AddPostsCommentActivity.class, "谢谢分享");
    }

    @Test
    public void authorDeletesAnyCommentOnTheirPost() {
        MainActivity main = openMain(TestSupport.PARENT);
        RecyclerView list = circle(main, "LIFE", 0);
        waitFor("posts", () -> titles(list).contains("孩子学会了自己整理书包"));
        PostsInfoActivity info = detail(main, list, "孩子学会了自己整理书包");
        waitFor("comments", () -> comments(info).contains("好办法，学习了。"));
        // As author, the parent may delete a comment written by someone else, and its stored row
        // is gone afterwards.
        deleteComment(info, "好办法，学习了。");
        assertEquals(null, stored("circleCommentDetails", "id", "7103"));
    }

    @Test
    public void rewardAnotherUsersPost() {
        // Balances are read before the reward: the giver's learning coins and the author's
        // flowers.
        JSONObject giver = stored("wallet", "userId", "1");
        JSONObject author = stored("wallet", "userId", "3");
        int coins = giver.getIntValue("learningCurrency");
        int flowers = author.getIntValue("totalFlowers");
        MainActivity main = openMain(TestSupport.PARENT);
        RecyclerView list = circle(main, "LIFE", 0);
        waitFor("posts", () -> titles(list).contains("周末亲子活动推荐"));
        // On a row, likeView is the reward button, and its pop-up's ok sends the reward.
        row(list, "周末亲子活动推荐").findViewById(R.id.likeView).performClick();
        popup().findViewById(R.id.ok).performClick();
        waitForToast("打赏成功");
        assertEquals("1", text(row(list, "周末亲子活动推荐"), R.id.likeCount));
        // The same objects read before the reward must now show 10 coins fewer for the giver and
        // 10 flowers more for the author.
        assertEquals(coins - 10, giver.getIntValue("learningCurrency"));
        assertEquals(flowers + 10, author.getIntValue("totalFlowers"));

        // Each side's bill, at 60 coins for ¥6.00: 获赏 for the author, the 打赏 tab of the giver's 账单.
        XiaoJinKuActivity authorWallet = WalletTest.fromMine(TestSupport.ADMIN, R.id.xjkView, XiaoJinKuActivity.class);
        click(authorWallet.getWindow().getDecorView(), R.id.huo_shang_view);
        View got = SafetyTest.waitForRow(next(authorWallet, HuoShangActivity.class).findViewById(R.id.recyclerView), R.id.desc, "周末亲子活动推荐");
        assertEquals("张丽打赏了你的帖子", text(got, R.id.name));
        // 10 coins at 60 coins for ¥6.00 is shown as ¥1.00.
        assertEquals("¥1.00", text(got, R.id.money));
        XiaoJinKuActivity giverWallet = WalletTest.fromMine(TestSupport.PARENT, R.id.xjkView, XiaoJinKuActivity.class);
        click(giverWallet.getWindow().getDecorView(), R.id.actionView);
        ZhangDanActivity bills = next(giverWallet, ZhangDanActivity.class);
        ((ViewPager) bills.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2 of the bills pager is found by its "position" argument. get() fails the test if
        // that page's fragment has not been created.
        Fragment rewards = bills.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentZhangDanList && f.getArguments().getInt("position") == 2).findFirst().get();
        View paid = SafetyTest.waitForRow(list(rewards), R.id.desc, "周末亲子活动推荐");
        assertEquals("打赏了王校长的帖子", text(paid, R.id.name));
        assertEquals("¥1.00", text(paid, R.id.money));
    }

    @Test
    public void followThenUnfollowAnAuthor() {
        // This user is logged in by phone number and does not yet follow the author of this post.
        MainActivity main = openMain("13800000006");
        RecyclerView list = parenting(main, "放学路上注意交通安全");
        row(list, "放学路上注意交通安全").findViewById(R.id.followView).performClick();
        waitFor("followed", () -> "已关注".equals(text(row(list, "放学路上注意交通安全"), R.id.followText)));
        // Following stores a circleFansAttention row for this user's id.
        assertTrue(stored("circleFansAttention", "cuserId", "106") != null);
        row(list, "放学路上注意交通安全").findViewById(R.id.followView).performClick();
        waitFor("unfollowed", () -> "关注".equals(text(row(list, "放学路上注意交通安全"), R.id.followText)));
    }

    @Test
    public void blockAnAuthorHidesTheirPosts() {
        MainActivity main = openMain("13800000008");
        RecyclerView list = parenting(main, "放学路上注意交通安全");
        row(list, "放学路上注意交通安全").findViewById(R.id.close).performClick();
        popup().findViewById(R.id.removeUser).performClick();
        confirm();
        waitForToast("已屏蔽该用户");
        // Blocking stores a row from the blocking user's id to the author's id.
        JSONObject block = stored("circleBlacklist", "cuserId", "108");
        assertEquals("105", block.getString("newcuserId"));
        // The list is refreshed by hand. The reload must then drop every post of the blocked
        // author while keeping other authors' posts.
        find(main.getSupportFragmentManager(), FragmentPostsList.class, "PARENTING", 0).onRefresh();
        waitFor("reload", () -> !titles(list).contains("放学路上注意交通安全") && titles(list).contains("孩子考试前焦虑怎么办"));
    }

    @Test
    public void complainNeedsContentThenIsStored() {
        MainActivity main = openMain(TestSupport.PARENT);
        RecyclerView list = parenting(main, "孩子考试前焦虑怎么办");
        row(list, "孩子考试前焦虑怎么办").findViewById(R.id.close).performClick();
        popup().findViewById(R.id.complaint).performClick();
        PostsComplaintActivity complaint = next(main, PostsComplaintActivity.class);
        View root = complaint.getWindow().getDecorView();
        // The complaint screen quotes the post as author nickname, then a colon, then the title.
        assertEquals("周老师：孩子考试前焦虑怎么办", text(root, R.id.content));
        click(root, R.id.btn_commit);
        // A submit without text is refused with a toast.
        assertEquals("请输入投诉内容", lastToast());
        type(root, R.id.contentInput, "内容与标题不符");
        click(root, R.id.btn_commit);
        waitForToast("投诉成功，我们将会尽快处理");
        // The complaint is stored against the post's id as a circle-post complaint with some
        // complaint type set.
        JSONObject row = stored("circleComplaintdDetails", "sourceId", "7004");
        assertEquals("CIRCLE_POST", row.getString("modularType"));
        assertFalse(row.getString("complaintType").isEmpty());
    }

    @Test
    public void avatarOpensTheUsersPage() {
        MainActivity main = openMain(TestSupport.PARENT);
        RecyclerView list = parenting(main, "如何培养孩子的阅读习惯");
        row(list, "如何培养孩子的阅读习惯").findViewById(R.id.headIv).performClick();
        UserPostsCenterActivity page = next(main, UserPostsCenterActivity.class);
        // The user page's content sits in its FragmentUserPostsCenter, so its views are looked up
        // there.
        View root = TestSupport.fragment(page, FragmentUserPostsCenter.class).getView();
        waitFor("user", () -> "李老师".equals(text(root, R.id.tv_name)));
        assertEquals("1", text(root, R.id.tou_gao_count));
        assertEquals("1", text(root, R.id.huo_zan_count));
        assertEquals("已关注", text(root, R.id.followText));
        RecyclerView posts = root.findViewById(R.id.recyclerView);
        waitFor("posts", () -> titles(posts).contains("如何培养孩子的阅读习惯"));
    }

    @Test
    public void followAndFansListsShowTheStatuses() {
        MainActivity main = openMain(TestSupport.PARENT);
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        click(TestSupport.fragment(main, FragmentMine.class).getView(), R.id.fen_si_view);
        FollowAndFansActivity lists = next(main, FollowAndFansActivity.class);
        FragmentFollowAndFansList[] fans = new FragmentFollowAndFansList[1];
        waitFor("fans tab", () -> {
            for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
                // The follow and fans pager can hold several list fragments. Only the one visible
                // to the user is taken, and the last match wins.
                if (f instanceof FragmentFollowAndFansList && f.isVisible() && f.getUserVisibleHint()) {
                    fans[0] = (FragmentFollowAndFansList) f;
                }
            }
            return fans[0] != null;
        });
        RecyclerView list = list(fans[0]);
        // The first fan row must be 周老师, who follows this parent while this parent does not follow
        // back.
        waitFor("fans", () -> list.getChildCount() > 0 && "周老师".equals(text(list.getChildAt(0), R.id.name)));
        assertEquals("关注", text(list.getChildAt(0), R.id.followText));
        list.getChildAt(0).findViewById(R.id.followView).performClick();
        // Following a fan turns the state into mutual following, and a second tap turns it back
        // into a plain fan.
        waitFor("each other", () -> "互相关注".equals(text(list.getChildAt(0), R.id.followText)));
        list.getChildAt(0).findViewById(R.id.followView).performClick();
        waitFor("fan again", () -> "关注".equals(text(list.getChildAt(0), R.id.followText)));
    }

    @Test
    public void findUsersByName() {
        TestSupport.login(TestSupport.PARENT);
        FollowAndFansActivity lists = Robolectric.buildActivity(FollowAndFansActivity.class).setup().get();
        click(lists.getWindow().getDecorView(), R.id.actionView);
        FindUserActivity find = next(lists, FindUserActivity.class);
        View root = TestSupport.fragment(find, FragmentFindUser.class).getView();
        // The search term matches exactly one user, shown as not yet followed.
        type(root, R.id.search_edit, "赵");
        click(root, R.id.actionView);
        RecyclerView list = root.findViewById(R.id.recyclerView);
        waitFor("found", () -> list.getChildCount() == 1 && "赵强".equals(text(list.getChildAt(0), R.id.name)));
        assertEquals("关注", text(list.getChildAt(0), R.id.followText));
    }
}
