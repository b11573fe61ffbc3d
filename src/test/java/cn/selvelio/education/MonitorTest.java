/*
 * Robolectric tests for camera monitoring, run as teacher, parent and staff logins. They cover the
 * classroom and public-area camera lists, live view and recording playback. Each test reaches
 * ShiShiJianKongActivity from a menu, finds a camera row by its place text, and taps its preview
 * or history view. The test then calls the player's surfaceCreated callback itself. The playing()
 * helper steps the main looper until the player flags its play button. Pickers and popups are
 * driven through the pick() helper and by searching the view tree for text.
 */
package cn.selvelio.education;

import static cn.selvelio.education.PreventionTest.collect;
import static cn.selvelio.education.PreventionTest.popup;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.PreventionTest.row;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.menuNames;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.selvelio.education.bean.JianKong;
import cn.selvelio.education.ui.activity.JianKongHistoryActivity;
import cn.selvelio.education.ui.activity.JianKongPlaybackActivityEZ;
import cn.selvelio.education.ui.activity.JianKongPreviewActivity;
import cn.selvelio.education.ui.activity.JianKongPreviewActivityEZ;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.ShiShiJianKongActivity;

/** Camera monitoring: classroom and public-area cameras, live view and recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MonitorTest extends ScreenTest {
    /**
     * Login phone of the staff user, who reaches 实时监控 straight from the main menu rather than the
     * more menu.
     */
    private static final String STAFF = "13800000005";

    @Test
    public void teacherFindsAClassroomCamera() {
        ShiShiJianKongActivity cameras = cameras(TestSupport.TEACHER);
        // The classroom tab lists the teacher's own class cameras first; the row is found by its
        // place text.
        View row = row(root(cameras), "教室前门", R.id.preview);
        assertEquals("一年级(1)班", text(row, R.id.name));
        assertNull("another class's camera", findText(root(cameras), "教室后方"));
        // Choosing a class before a grade is refused with a toast.
        click(root(cameras), R.id.cardViewBj);
        waitForToast("请先选择年级");
        click(root(cameras), R.id.cardViewNj);
        pick("一年级");
        click(root(cameras), R.id.cardViewBj);
        pick("一年级(1)班");
        // After the grade and class are picked, the test waits for the class label to update, then
        // looks up the camera row again.
        waitFor("class picked", () -> "一年级(1)班".equals(text(root(cameras), R.id.bj)));
        row(root(cameras), "教室前门", R.id.preview);
    }

    @Test
    public void staffFindsAPublicAreaCamera() {
        MainActivity main = openMain(STAFF);
        menu(main, "实时监控").performClick();
        ShiShiJianKongActivity cameras = next(main, ShiShiJianKongActivity.class);
        ((ViewPager) cameras.findViewById(R.id.viewPager)).setCurrentItem(1);
        row(root(cameras), "消毒柜旁", R.id.preview);
        click(root(cameras), R.id.cardViewQy);
        pick("后厨操作间");
        // Picking the kitchen area drops the disinfection-cabinet camera, which confirms the list
        // is filtered by area.
        waitFor("area's cameras", () -> findText(root(cameras), "消毒柜旁") == null);
        View row = row(root(cameras), "灶台上方", R.id.preview);
        // This camera allows replay, so its history view is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.history).getVisibility());
    }

    @Test
    public void teacherWatchesAHikvisionCameraLive() {
        ShiShiJianKongActivity cameras = cameras(TestSupport.TEACHER);
        click(row(root(cameras), "教室前门", R.id.preview), R.id.preview);
        JianKongPreviewActivity live = next(cameras, JianKongPreviewActivity.class);
        // The test calls the surface callback itself, with no holder, to start the player.
        live.surfaceCreated(null);
        playing(live);
        // The quality button starts on the main stream, and the device field shows the camera's
        // serial number.
        assertEquals("主码流", text(root(live), R.id.levelBut));
        assertEquals("DS-2CD2701", text(root(live), R.id.deviceNumber));
    }

    @Test
    public void aCameraWithAWrongPasswordIsNotWatched() {
        login(TestSupport.TEACHER);
        // Builds a camera record by hand like the classroom camera, but with the password "wrong".
        // It is passed straight to the preview activity, skipping the camera list.
        JSONObject camera = JSON.parseObject("{\"areaName\":\"一年级(1)班\",\"place\":\"教室前门\",\"serialNumber\":\"DS-2CD2701\","
                + "\"ipNumber\":\"127.0.0.1\",\"portNumber\":\"18080\",\"accountNumber\":\"admin\",\"password\":\"wrong\","
                + "\"channelNumber\":\"1\",\"monitoringType\":0,\"viewMonitoring\":1,\"viewReplay\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JianKongPreviewActivity.class)
                .putExtra("stationName", "一年级(1)班").putExtra("jianKong", camera.toJavaObject(JianKong.class));
        JianKongPreviewActivity live = Robolectric.buildActivity(JianKongPreviewActivity.class, intent).setup().get();
        live.surfaceCreated(null);
        // The player reports that it could not get device information, and the test waits for that
        // message.
        waitFor("refused", () -> "获取设备信息失败，请检查设备是否在线".equals(text(root(live), R.id.message)));
    }

    @Test
    public void parentWatchesAnEzCameraLiveButNoRecordings() {
        MainActivity main = openMain(TestSupport.PARENT);
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        waitFor("more menus", () -> menuNames(more).contains("实时监控"));
        menu(more, "实时监控").performClick();
        ShiShiJianKongActivity cameras = next(more, ShiShiJianKongActivity.class);
        View row = row(root(cameras), "教室后方", R.id.preview);
        // This parent's camera has no replay, so the history view is not visible.
        assertTrue(row.findViewById(R.id.history).getVisibility() != View.VISIBLE);
        click(row, R.id.preview);
        JianKongPreviewActivityEZ live = next(cameras, JianKongPreviewActivityEZ.class);
        ((SurfaceHolder.Callback) live).surfaceCreated(null);
        playing(live);
        // The EZ player starts on 高清.
        assertEquals("高清", text(root(live), R.id.levelBut));
    }

    @Test
    public void teacherWatchesRecordings() {
        ShiShiJianKongActivity cameras = cameras(TestSupport.TEACHER);
        click(row(root(cameras), "教室前门", R.id.history), R.id.history);
        JianKongHistoryActivity history = next(cameras, JianKongHistoryActivity.class);
        // Playback starts in the same way as live view: the surface callback is invoked directly,
        // then the test polls until the player is playing.
        history.surfaceCreated(null);
        playing(history);
    }

    @Test
    public void staffWatchesAnEzRecordingOfYesterday() {
        MainActivity main = openMain(STAFF);
        menu(main, "实时监控").performClick();
        ShiShiJianKongActivity cameras = next(main, ShiShiJianKongActivity.class);
        ((ViewPager) cameras.findViewById(R.id.viewPager)).setCurrentItem(1);
        click(row(root(cameras), "消毒柜旁", R.id.history), R.id.history);
        JianKongPlaybackActivityEZ playback = next(cameras, JianKongPlaybackActivityEZ.class);
        ((SurfaceHolder.Callback) playback).surfaceCreated(null);
        // Before a recording is chosen, the player shows a prompt instead of playing.
        waitFor("no file", () -> "请先选择一个录像文件".equals(text(root(playback), R.id.message)));

        // The target date is one day back, which may cross a month or year boundary. For example,
        // a run on March 1 picks February 28 (or 29), with the year taken from the same Calendar.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        click(root(playback), R.id.dateView);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root(playback), NumberPicker.class, wheels);
        // The wheels are collected in view order as year, month and day. Calendar months start at
        // 0, so 1 is added to match the month wheel.
        wheels.get(0).setValue(yesterday.get(Calendar.YEAR));
        wheels.get(1).setValue(yesterday.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(yesterday.get(Calendar.DAY_OF_MONTH));
        List<TextView> texts = new ArrayList<>();
        collect(root(playback), TextView.class, texts);
        // Taps every visible TextView that reads 确定, which confirms the date dialog.
        for (TextView t : texts) {
            if ("确定".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        // Picks the 08:00:00 recording from the day's file list, which starts playback.
        click(row(root(playback), "08:00:00", R.id.item_main), R.id.item_main);
        playing(playback);
    }

    // ---- helpers ----

    /** 实时监控 from the MORE menu; its first tab lists the classroom cameras. */
    private static ShiShiJianKongActivity cameras(String phone) {
        MainActivity main = openMain(phone);
        menu(main, "更多").performClick();
        MoreMenuActivity more = next(main, MoreMenuActivity.class);
        // The more menu loads its entries asynchronously, so the test waits before tapping one.
        waitFor("more menus", () -> menuNames(more).contains("实时监控"));
        menu(more, "实时监控").performClick();
        return next(more, ShiShiJianKongActivity.class);
    }

    /** Waits, letting the players' delayed steps run, until the screen plays. */
    private static void playing(Activity player) {
        waitFor("playing", () -> {
            // Each poll advances the main looper by 100 ms so steps the player posted with a delay
            // get to run. Boolean.TRUE.equals also handles a play button whose tag is still null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Boolean.TRUE.equals(player.findViewById(R.id.playBut).getTag());
        });
    }

    /** Taps the row of the latest popup that shows the text. */
    private static void pick(String text) {
        // popup() is called again on every poll, so the wait follows whichever popup is newest. It
        // waits until that popup exists, is showing and contains the text.
        waitFor("popup row " + text, () -> popup() != null && popup().isShowing() && findText(popup().getContentView(), text) != null);
        findText(popup().getContentView(), text).performClick();
        // Runs the work posted by the click before the caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
