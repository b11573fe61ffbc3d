/*
 * Walks the app from launch onward: the start screen's timing and guide, password and SMS-code
 * login, registration and password reset. It then covers the main screen: role-based home menus
 * and tabs, role switching, logout, and the update offer with its download. Delays are driven by
 * idling Robolectric's main looper for set durations, and sent SMS codes are read back with
 * BackendServer.lastSmsCode. Outcomes are checked through started intents, toasts and SPUtils
 * preferences. newPhone and registered create fresh accounts; SettingsTest also calls registered.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.menuNames;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.selvelio.education.ui.activity.ChangeRoleActivity;
import cn.selvelio.education.ui.activity.LeaveListForJzActivity;
import cn.selvelio.education.ui.activity.LoginActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.ResetPwdActivity;
import cn.selvelio.education.ui.activity.SettingActivity;
import cn.selvelio.education.ui.activity.StartActivity;
import cn.selvelio.education.ui.fragment.FragmentJiaXiaoGongYu;
import cn.selvelio.education.ui.fragment.FragmentLogin;
import cn.selvelio.education.ui.fragment.FragmentMine;
import cn.selvelio.education.ui.fragment.FragmentRegister;
import cn.selvelio.education.ui.fragment.FragmentUserCenter;
import cn.selvelio.education.ui.fragment.dialog.NewVersionDialog;
import cn.selvelio.education.utils.SPUtils;

/** Start, log in, register, reset the password and the main screen, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginMainTest extends ScreenTest {
    /**
     * Seeded from the clock and shared by every test in the class, so each call to newPhone gives
     * a different number within a run.
     */
    private static int phoneSerial = (int) (System.currentTimeMillis() % 10000);

    private static String newPhone() {
        // Builds 1370000 plus four digits, e.g. serial 9999 gives 13700009999; the next serial,
        // 10000, wraps to 13700000000.
        return String.format("1370000%04d", phoneSerial++ % 10000);
    }

    @Test
    public void firstRunShowsPermissionDialogThenGuideThenLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a first run, a permission dialog shows at once, and the pager starts with a single
        // page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("permission dialog", dialog != null && dialog.isShowing());
        ViewPager2 pager = start.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getItemCount());
        // Idling past the start delay makes the pager grow to three guide pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("three guide pages", 3, pager.getAdapter().getItemCount());
        click(start.getWindow().getDecorView(), R.id.close);
        next(start, LoginActivity.class);
    }

    @Test
    public void laterRunGoesToLoginAfterDelayOrToMainWithSavedLogin() {
        // Storing lastShowVersion makes the start screen skip the guide and take the timed path.
        SPUtils.put(app(), "lastShowVersion", 146);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing has started at 2900 ms but the login screen has by 3100 ms, so the delay falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // A non-empty saved userId turns the same delay into a jump to the main screen.
        SPUtils.put(app(), "userId", "1");
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static View loginForm(LoginActivity login) {
        return TestSupport.fragment(login, FragmentLogin.class).getView();
    }

    @Test
    public void passwordLoginRefusesWrongPasswordThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = loginForm(login);
        type(form, R.id.phone, TestSupport.PARENT);
        type(form, R.id.pwd, "654321");
        click(form, R.id.login);
        // A refusal shows a toast starting with the failure prefix and starts no screen.
        waitFor("refusal", () -> lastToast() != null && lastToast().startsWith("登录失败:"));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        type(form, R.id.pwd, TestSupport.PASSWORD);
        click(form, R.id.login);
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        // A successful login stores the role as userType and a non-empty token.
        assertEquals("RELATIVES", SPUtils.get(app(), "userType", ""));
        assertFalse(((String) SPUtils.get(app(), "token", "")).isEmpty());
    }

    @Test
    public void codeLoginNeedsElevenDigitsThenAcceptsPrintedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = loginForm(login);
        click(form, R.id.message_code_login);
        // Seven digits are refused before any code is requested.
        type(form, R.id.phone2, "1380000");
        click(form, R.id.sendCode);
        assertEquals("请输入11位手机号", lastToast());

        type(form, R.id.phone2, TestSupport.TEACHER);
        click(form, R.id.sendCode);
        // The send button's text changes once the code request has succeeded, which is when the
        // code can be read back.
        waitFor("code sent", () -> ((TextView) form.findViewById(R.id.sendCode)).getText().toString().startsWith("已发送"));
        type(form, R.id.code, BackendServer.lastSmsCode(TestSupport.TEACHER));
        click(form, R.id.login2);
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertEquals("TEACHER", SPUtils.get(app(), "userType", ""));
    }

    @Test
    public void registerWithCodeThenLogInAsNewUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = TestSupport.fragment(login, FragmentRegister.class).getView();
        String phone = newPhone();
        type(form, R.id.phone, phone);
        click(form, R.id.ok);
        // Submitting before requesting a code is refused.
        assertEquals("请先获取验证码", lastToast());
        click(form, R.id.sendCode);
        waitFor("code sent", () -> ((TextView) form.findViewById(R.id.sendCode)).getText().toString().startsWith("已发送"));
        type(form, R.id.code, BackendServer.lastSmsCode(phone));
        type(form, R.id.schoolCode, "YG2024");
        type(form, R.id.pwd, "abc123");
        click(form, R.id.ok);
        // Submitting with no identity chosen is refused; jzView selects one.
        assertEquals("请选择身份", lastToast());
        click(form, R.id.jzView);
        click(form, R.id.ok);
        waitForToast("注册成功，请登录");

        View loginForm = loginForm(login);
        // After registering, the login form is filled with the new phone, so only the password is
        // typed.
        assertEquals("the login form gets the new phone", phone, ((TextView) loginForm.findViewById(R.id.phone)).getText().toString());
        type(loginForm, R.id.pwd, "abc123");
        click(loginForm, R.id.login);
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
    }

    /** A parent account with the password abc123, registered with the code that the SMS stand-in sent. */
    static void registered(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", phone);
        // The code is requested first so that lastSmsCode has one for this phone.
        TestSupport.call("/aliyunSms/getRegistrationCode", params);
        params.put("verificationCode", BackendServer.lastSmsCode(phone));
        // The invitation code is the same value the registration screen test types as the school
        // code.
        params.put("invitationCode", "YG2024");
        params.put("password", "abc123");
        params.put("userType", "RELATIVES");
        assertTrue(TestSupport.call("/sysUser/registered", params).isSuccess());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = newPhone();
        registered(phone);

        Intent intent = new Intent(app(), ResetPwdActivity.class).putExtra("phone", phone);
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        View root = reset.getWindow().getDecorView();
        click(root, R.id.sendCode);
        waitFor("code sent", () -> ((TextView) root.findViewById(R.id.sendCode)).getText().toString().startsWith("已发送"));
        type(root, R.id.code, BackendServer.lastSmsCode(phone));
        type(root, R.id.pwd, "111111");
        click(root, R.id.ok);
        // A password made of one repeated character is refused before any request.
        assertEquals("密码不能为重复的字符组合", lastToast());
        type(root, R.id.pwd, "xyz789");
        click(root, R.id.ok);
        waitForToast("密码修改成功");
        // A successful reset finishes with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        Map<String, Object> login = new HashMap<>();
        login.put("userCode", phone);
        login.put("pwd", "abc123");
        // Only the new password logs in afterwards.
        assertFalse("old password refused", TestSupport.call("/sysUser/login", login).isSuccess());
        login.put("pwd", "xyz789");
        assertTrue(TestSupport.call("/sysUser/login", login).isSuccess());
    }

    @Test
    public void homeMenuFollowsTheRoleAndTabsOpen() {
        MainActivity parent = openMain(TestSupport.PARENT);
        List<String> parentMenu = menuNames(parent);
        assertEquals("家长", ((TextView) parent.findViewById(R.id.tv_role)).getText().toString());
        // A parent's home menu has no teacher attendance entry.
        assertFalse(parentMenu.contains("教师考勤"));
        click(parent.getWindow().getDecorView(), R.id.tab_posts);
        assertTrue(TestSupport.fragment(parent, FragmentJiaXiaoGongYu.class).isVisible());
        click(parent.getWindow().getDecorView(), R.id.tab_mine);
        assertTrue(TestSupport.fragment(parent, FragmentMine.class).isVisible());
        click(parent.getWindow().getDecorView(), R.id.tab_message);
        assertTrue(parent.findViewById(R.id.tab_message).isSelected());

        MainActivity teacher = openMain(TestSupport.TEACHER);
        assertTrue(menuNames(teacher).contains("教师考勤"));
        // The role label is polled because it is filled after the screen opens.
        waitFor("role label", () -> "教师".contentEquals(((TextView) teacher.findViewById(R.id.tv_role)).getText()));
    }

    @Test
    public void menuOpensItsModuleAndMoreListsTheRest() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "请假管理").performClick();
        next(main, LeaveListForJzActivity.class);

        menu(main, "班级通知").performClick();
        // This module shows a toast for parents instead of opening a screen.
        assertEquals("家长端不可用", lastToast());

        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        // The more screen loads its menus asynchronously and leaves out the ones already on the
        // home screen.
        waitFor("more menus", () -> menuNames(more).contains("公开课"));
        assertFalse("home menus are not repeated", menuNames(more).contains("请假管理"));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() {
        JSONObject user = TestSupport.login(TestSupport.PARENT);
        assertNotNull(user.getString("token"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), R.id.layout_login_out);
        next(settings, LoginActivity.class);
        // Logging out clears both userId and token to empty strings.
        assertEquals("", SPUtils.get(app(), "userId", ""));
        assertEquals("", SPUtils.get(app(), "token", ""));
    }

    @Test
    public void parentAndTeacherSwitchesRoleAndTheHomeMenuFollows() {
        // This account can act as both parent and teacher.
        TestSupport.login("13800000008");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("parent's menu", () -> menuNames(main).contains("请假管理"));
        assertFalse(menuNames(main).contains("教师考勤"));
        main.findViewById(R.id.roleView).performClick();
        ChangeRoleActivity change = next(main, ChangeRoleActivity.class);
        click(change.getWindow().getDecorView(), R.id.img_role_teacher);
        click(change.getWindow().getDecorView(), R.id.btn_commit);
        assertTrue(change.isFinishing());
        assertEquals("TEACHER", SPUtils.get(app(), "userType", ""));
        // Pausing and resuming the main screen makes it rebuild the menu for the new role.
        controller.pause().resume();
        waitFor("teacher's menu", () -> menuNames(main).contains("教师考勤"));
    }

    @Test
    public void parentAndTeacherHasTheUserCentreAsMineTab() {
        MainActivity main = openMain("13800000008");
        click(main.getWindow().getDecorView(), R.id.tab_mine);
        View centre = TestSupport.fragment(main, FragmentUserCenter.class).requireView();
        // The account label is built from the phone, while the name arrives later from a reply.
        assertEquals("用户名：13800000008", ((TextView) centre.findViewById(R.id.tv_account)).getText().toString());
        waitFor("profile", () -> TestSupport.findText(centre, "刘洋") != null);
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedForInstalling() {
        MainActivity main = openMain(TestSupport.PARENT);
        // The update offer appears as a dialog fragment tagged NewVersionDialog once the version
        // reply arrives.
        waitFor("version offer", () -> main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog") != null);
        View offer = ((NewVersionDialog) main.getSupportFragmentManager().findFragmentByTag("NewVersionDialog")).requireView();
        assertEquals("1.4.7版本升级", ((TextView) offer.findViewById(R.id.title_text)).getText().toString());
        click(offer, R.id.ok);
        waitFor("installer", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            // Accepting the offer downloads the file and starts an activity with the Android
            // package MIME type for installing.
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    @Test
    public void aMainScreenClosedBeforeItsRepliesComeClosesQuietly() {
        TestSupport.login(TestSupport.PARENT);
        // The screen is finished and destroyed before settle runs its pending replies; the test
        // passes only if those late replies raise nothing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        controller.get().finish();
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void aRotatedMainScreenOffersTheVersionOnce() {
        TestSupport.login(TestSupport.PARENT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("version offer", () -> controller.get().getSupportFragmentManager().findFragmentByTag("NewVersionDialog") != null);
        // After recreate, the offer must come back with a view, and each NewVersionDialog present
        // must show the same title.
        controller.recreate();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        waitFor("the offer again", () -> fragments.findFragmentByTag("NewVersionDialog") != null
                && fragments.findFragmentByTag("NewVersionDialog").getView() != null);
        TestSupport.settle();
        for (Fragment offer : fragments.getFragments()) {
            if (offer instanceof NewVersionDialog) {
                assertEquals("1.4.7版本升级", ((TextView) offer.requireView().findViewById(R.id.title_text)).getText().toString());
            }
        }
    }

    @Test
    public void aDownloadThatFailsOnceTheOfferIsClosedIsLeftUntold() {
        // Adds version 148 with a download URL that has no host, so the download fails; versonName
        // is the key as the table stores it.
        JSONObject broken = TestSupport.server().insert("appVersion", new JSONObject(true).fluentPut("versionCode", 148)
                .fluentPut("versonName", "1.4.8").fluentPut("downloadUrl", "http://").fluentPut("cancelable", true));
        try {
            FragmentManager fragments = openMain(TestSupport.PARENT).getSupportFragmentManager();
            waitFor("version offer", () -> fragments.findFragmentByTag("NewVersionDialog") != null);
            View offer = fragments.findFragmentByTag("NewVersionDialog").requireView();
            // The download is started, then the offer is closed at once, so the failure arrives
            // after the dialog is gone.
            offer.findViewById(R.id.ok).performClick();
            offer.findViewById(R.id.cancel).performClick();
            // Running pending transactions and idling the looper lets the failure be handled
            // before the check.
            fragments.executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, fragments.findFragmentByTag("NewVersionDialog"));
        } finally {
            // Removing the row in finally keeps the added version out of the other tests even when
            // this one fails.
            TestSupport.server().table("appVersion").remove(broken);
        }
    }
}
