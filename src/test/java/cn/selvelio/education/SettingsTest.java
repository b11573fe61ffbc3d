/*
 * Drives the settings-related screens under Robolectric against the test back end, one user flow
 * per test. Each test logs a seeded account in through TestSupport, builds or follows activities,
 * and acts on their views with the click and type helpers. It then waits on toasts, view text or
 * preferences until the asynchronous replies have landed. Most results are checked twice: once on
 * screen, and again through a freshly built screen or a direct back-end call. That second check
 * proves the change was saved and not just displayed.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForRow;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.selvelio.education.ui.activity.EditNickActivity;
import cn.selvelio.education.ui.activity.FeedBackActivity;
import cn.selvelio.education.ui.activity.FeedBackListActivity;
import cn.selvelio.education.ui.activity.BlackListActivity;
import cn.selvelio.education.ui.activity.LoginActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.NewsSettingActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.SettingActivity;
import cn.selvelio.education.ui.activity.UserInfoActivity;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.dialog.InputTextDialog;
import cn.selvelio.education.utils.SPUtils;

/** Settings: the profile, nickname, avatar, notification switches, block list, feedback, cancellation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {
    /**
     * Account used for the profile and avatar tests; the avatar test expects the stored file name
     * of this account to contain sysUser_5_, so the two must stay in step.
     */
    private static final String STAFF = "13800000005";

    /** The mine tab of the main screen, once it shows the user's circle profile. */
    private static MainActivity mineTab(String phone, String nick) {
        MainActivity main = TestSupport.openMain(phone);
        click(root(main), R.id.tab_mine);
        // requireView throws if the fragment has no view yet, so the tab click above must have
        // shown it first.
        View mine = TestSupport.fragment(main, FragmentMine.class).requireView();
        // The nickname arrives from an asynchronous reply, so the test polls until it matches;
        // contentEquals compares the CharSequence without converting it to a String.
        waitFor("profile", () -> nick.contentEquals(((TextView) mine.findViewById(R.id.nick)).getText()));
        return main;
    }

    /**
     * Shared by both UserInfoActivity instances in the profile test, the one opened by the click
     * and the one rebuilt afterwards.
     */
    private static String nick(Activity a) {
        return ((TextView) a.findViewById(R.id.nick)).getText().toString();
    }

    @Test
    public void profileShowsRolePhoneAndNickThenNicknameChanges() {
        MainActivity main = mineTab(STAFF, "陈刚");
        // Tapping the head icon starts UserInfoActivity; next() takes that started intent and
        // builds the screen from it.
        TestSupport.fragment(main, FragmentMine.class).requireView().findViewById(R.id.headIcon).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitFor("nick", () -> "陈刚".equals(nick(info)));
        assertEquals(STAFF, ((TextView) info.findViewById(R.id.phone)).getText().toString());

        click(root(info), R.id.nickView);
        EditNickActivity edit = next(info, EditNickActivity.class);
        assertEquals("陈刚", ((TextView) edit.findViewById(R.id.editText)).getText().toString());
        // Input made only of spaces is refused with a toast and the screen stays open, so the
        // check trims before testing for emptiness.
        type(root(edit), R.id.editText, "  ");
        click(root(edit), R.id.actionView);
        assertEquals("请输入昵称", lastToast());
        // The padded value is accepted; the rebuilt screen later expects it without its spaces, so
        // it is trimmed before saving.
        type(root(edit), R.id.editText, " 陈师傅 ");
        click(root(edit), R.id.actionView);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        // A new UserInfoActivity loads the profile again, so seeing the new nickname here proves
        // the back end saved it.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor("new nick", () -> "陈师傅".equals(nick(again)));
    }

    @Test
    public void avatarIsUploadedAndBecomesTheLoginAvatar() throws Exception {
        TestSupport.login(STAFF);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(root(info), R.id.editHead);
        // editHead opens the picker for a result; the intent is kept because receiveResult must be
        // given the same one.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());

        // A 64x64 solid blue PNG in the cache dir serves as the picked picture, since the upload
        // needs a real readable file.
        File png = new File(app().getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        // Returning the path list under selectedPicList makes the screen behave as if the picker
        // finished, which starts the upload.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPicList", paths));
        // The loginAvatar preference changes only after the upload reply, so the test waits for it
        // to point at a stored file of this user.
        waitFor("the new avatar", () -> ((String) SPUtils.get(app(), "loginAvatar", "")).contains("/perpetualFile/sysUser_5_"));
        String url = (String) SPUtils.get(app(), "loginAvatar", "");
        // Fetching the URL and expecting 200 shows the file is really served, not just named.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
        // The circle user record, looked up by the cuserId preference, must carry the same URL as
        // headImageName.
        Map<String, Object> params = new HashMap<>();
        params.put("id", SPUtils.get(app(), "cuserId", ""));
        assertEquals(url, JSON.parseObject(TestSupport.call("/circleUserInfo/findOneCircleUserInfo", params).getData()).getString("headImageName"));
    }

    @Test
    public void notificationSwitchesAreSavedAndShownAgain() {
        TestSupport.login(TestSupport.ADMIN);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(root(settings), R.id.layout_news);
        NewsSettingActivity news = next(settings, NewsSettingActivity.class);
        // Settling first lets the switches show their loaded state before it is read.
        TestSupport.settle();
        SwitchCompat sign = news.findViewById(R.id.choice_sign_setting);
        // The prior state is recorded so the test holds whichever way the server started.
        boolean was = sign.isChecked();
        sign.performClick();
        // The save request must finish before the new screen reads the settings back.
        TestSupport.settle();

        NewsSettingActivity again = Robolectric.buildActivity(NewsSettingActivity.class).setup().get();
        SwitchCompat signAgain = again.findViewById(R.id.choice_sign_setting);
        // A freshly built screen shows the flipped value only if the toggle was stored; the
        // untouched notice switch must match between the two screens.
        waitFor("saved state", () -> signAgain.isChecked() != was);
        assertEquals(((SwitchCompat) news.findViewById(R.id.choice_notice_setting)).isChecked(),
                ((SwitchCompat) again.findViewById(R.id.choice_notice_setting)).isChecked());
    }

    @Test
    public void blockedUserIsUnblockedFromThePopup() {
        TestSupport.login(TestSupport.PARENT);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(root(settings), R.id.layout_black_list);
        BlackListActivity list = next(settings, BlackListActivity.class);
        // waitForRow returns the row's item_main view once the list reply has shown the blocked
        // user; clicking it opens the popup read below.
        waitForRow(list, "赵强", R.id.item_main).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView(), R.id.removeUser);
        waitForToast("已解除屏蔽");
        // The row is gone right after the toast, and the empty-list text then appears, so the list
        // holds no other blocked user.
        assertEquals(null, findText(root(list), "赵强"));
        waitFor("empty list", () -> findText(root(list), "暂无屏蔽信息哦") != null);
    }

    @Test
    public void feedbackFromTheMineTabIsCheckedSavedAndListed() {
        MainActivity main = mineTab(TestSupport.PARENT, "张丽");
        TestSupport.fragment(main, FragmentMine.class).requireView().findViewById(R.id.jianYiView).performClick();
        // The click only starts an intent; the list is built from that same intent so any extras
        // it carries reach the screen.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackListActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FeedBackListActivity> controller = Robolectric.buildActivity(FeedBackListActivity.class, open).setup();
        FeedBackListActivity list = controller.get();
        // A refresh asked for while one runs is dropped, so the list's first reply comes first.
        waitFor("the list", () -> findText(root(list), "正在刷新") == null);
        click(root(list), R.id.title_right);
        FeedBackActivity add = next(list, FeedBackActivity.class);
        type(root(add), R.id.eit_feed_content, "希望增加夜间模式");
        click(root(add), R.id.btn_commit);
        // Content without a title is refused with a toast and nothing is saved.
        assertEquals("请输入标题", lastToast());
        type(root(add), R.id.eit_feed_title, "功能建议");
        click(root(add), R.id.btn_commit);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        // Pausing and resuming the list is what makes it show the new entry, which is then
        // awaited.
        controller.pause().resume();
        waitFor("the new entry", () -> findText(root(list), "希望增加夜间模式") != null);
    }

    @Test
    public void cancellationRefusesAWrongPasswordThenEndsTheAccount() {
        // The phone is 1390000 plus the last four digits of the clock, e.g. a clock ending in 0427
        // gives 13900000427, so reruns likely register a new number.
        String phone = "1390000" + String.format("%04d", (int) (System.currentTimeMillis() % 10000));
        StartLoginMainTest.registered(phone);
        Map<String, Object> login = new HashMap<>();
        login.put("userCode", phone);
        login.put("pwd", "abc123");
        // Logging in through the API and storing the token and a userId lets the settings screen
        // act for this new account without the login screen.
        String token = JSON.parseObject(TestSupport.call("/sysUser/login", login).getData()).getString("token");
        SPUtils.put(app(), "token", token);
        SPUtils.put(app(), "userId", "x");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        cancelWith(settings, "654321");
        waitForToast("登录密码错误，注销失败");
        // After the wrong password, no screen has been started.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // The padded correct password is accepted, so the dialog trims its input.
        cancelWith(settings, " abc123 ");
        waitFor("login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        next(settings, LoginActivity.class);
        // Once the account is cancelled, logging in with its old credentials fails.
        assertFalse(TestSupport.call("/sysUser/login", login).isSuccess());
    }

    /**
     * Cancelling runs in three steps: confirm the first dialog, type into the password dialog
     * fragment, then press its ok.
     */
    private static void cancelWith(SettingActivity settings, String pwd) {
        click(root(settings), R.id.deleteAccountView);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is reached through its content view because its buttons live in the
        // dialog's window, not the activity's.
        click(confirm.findViewById(android.R.id.content), R.id.dialog_tv_ok);
        InputTextDialog input = TestSupport.fragment(settings, InputTextDialog.class);
        type(input.requireView(), R.id.dialog_input, pwd);
        click(input.requireView(), R.id.dialog_ok);
    }
}
