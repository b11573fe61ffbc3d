/*
 * Robolectric tests for the message centre, run as the parent or teacher logins. They check which
 * activity each tapped row starts and how unread counts change. openPushed builds MainActivity
 * with a "type" extra to open a given list. started() takes the next intent recorded by
 * Robolectric's activity shadow. unread() asks the server for a conversation's unread count. The
 * h2000dp qualifier gives a tall screen for the lists these tests search.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.selvelio.education.ui.activity.ClassNoticeInfoActivity;
import cn.selvelio.education.ui.activity.ConversationMessageActivity;
import cn.selvelio.education.ui.activity.HomeworkInfoActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.NoticeInfoActivity;
import cn.selvelio.education.ui.activity.PushPopupActivity;
import cn.selvelio.education.ui.activity.WebViewActivity;

/** The message centre: news, notices, conversations and the opening of a push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest extends ScreenTest {

    /**
     * Logs in as the parent, then builds MainActivity directly with the "type" extra. setup() runs
     * the full create, start and resume sequence before returning.
     */
    private static MainActivity openPushed(String type) {
        TestSupport.login(TestSupport.PARENT);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through starts
     * in order. A null result fails the test with "nothing started".
     */
    private static Intent started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void newsListOpensAHomeworkItemOnly() {
        MainActivity main = openPushed("message");
        waitForRow(main, "本周五下午放假", R.id.cardView).performClick();
        // A null here confirms the notice tap queued no start, so started() below can only see the
        // homework tap's intent.
        assertEquals("a notice record opens nothing", null, shadowOf(main).getNextStartedActivity());
        waitForRow(main, "完成练习册第10页", R.id.cardView).performClick();
        Intent intent = started(main);
        assertEquals(HomeworkInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The homework page gets its record id through the "id" extra.
        assertEquals("601", intent.getStringExtra("id"));
    }

    @Test
    public void noticeListOpensClassNoticesAndOtherNotices() {
        MainActivity main = openPushed("notice");
        waitForRow(main, "运动会通知", R.id.item_main).performClick();
        Intent intent = started(main);
        assertEquals(NoticeInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Ordinary notices pass their id as "noticeId".
        assertEquals("701", intent.getStringExtra("noticeId"));

        // This row is a class notice and opens a different activity from the sports-meet notice
        // above.
        waitForRow(main, "家长会", R.id.item_main).performClick();
        intent = started(main);
        assertEquals(ClassNoticeInfoActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Walks every message type from the server and returns the unread count of the first one whose
     * sourceType matches. If none matches, it throws AssertionError so the test fails with the
     * missing type named.
     */
    private static int unread(String sourceType) {
        for (Object o : JSON.parseArray(TestSupport.call("/messageManagement/findAllMessageType", null).getData())) {
            if (sourceType.equals(((JSONObject) o).getString("sourceType"))) {
                return ((JSONObject) o).getIntValue("unreadCount");
            }
        }
        throw new AssertionError("no conversation " + sourceType);
    }

    @Test
    public void conversationIsReadAndItsMessagesOpenTheirPages() {
        MainActivity main = TestSupport.openMain(TestSupport.PARENT);
        click(main.getWindow().getDecorView(), R.id.tab_message);
        View row = waitForRow(main, "校园消息", R.id.item_main);
        // The 校园消息 row shows its own count of 2 before it is opened.
        assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());
        // Lets pending loads finish so the tab badge holds its loaded total before it is read.
        TestSupport.settle();
        int badge = Integer.parseInt(text(main.getWindow().getDecorView(), R.id.tv_unread));
        row.performClick();
        ConversationMessageActivity conversation = TestSupport.next(main, ConversationMessageActivity.class);
        waitForRow(conversation, "今天的数学作业请按时完成", R.id.cardView).performClick();
        // Opening the conversation should clear its 2 unread messages from the tab badge. For
        // example, a badge of 5 must become "3". The check polls because the update arrives
        // asynchronously.
        waitFor("badge", () -> String.valueOf(badge - 2).equals(text(main.getWindow().getDecorView(), R.id.tv_unread)));
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        assertEquals(HomeworkInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("601", intent.getStringExtra("id"));
        waitForRow(conversation, "点击查看应用的使用手册", R.id.cardView).performClick();
        intent = shadowOf(conversation).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Only the opened SCHOOL conversation is marked read on the server; CIRCLE keeps its 1
        // unread.
        assertEquals(0, unread("SCHOOL"));
        assertEquals(1, unread("CIRCLE"));
    }

    @Test
    public void conversationListOfAUserWithNoMessagesSaysSo() {
        // This teacher login has no messages, so the list should show its empty text.
        MainActivity main = TestSupport.openMain(TestSupport.TEACHER);
        click(main.getWindow().getDecorView(), R.id.tab_message);
        waitFor("empty list", () -> findText(main.getWindow().getDecorView(), "暂无消息哦") != null);
    }

    @Test
    public void pushOfANoticeOpensTheNoticesAndTheNotice() {
        TestSupport.login(TestSupport.PARENT);
        // extraMap carries a JSON string whose type and msgId tell the popup which list to open
        // and which notice to show.
        Intent tapped = new Intent(app(), PushPopupActivity.class).putExtra("title", "通知")
                .putExtra("summary", "运动会通知").putExtra("extraMap", "{\"type\":\"notice\",\"msgId\":\"701\"}");
        PushPopupActivity push = Robolectric.buildActivity(PushPopupActivity.class, tapped).setup().get();
        // The popup starts MainActivity, which in turn opens notice 701 once the notice list has
        // loaded.
        MainActivity main = TestSupport.next(push, MainActivity.class);
        waitForRow(main, "运动会通知", R.id.item_main);
        Intent intent = started(main);
        assertEquals(NoticeInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("701", intent.getStringExtra("noticeId"));
    }
}
