/*
 * Drives the electricity-safety screens under Robolectric, with the admin as the responsible
 * officer and a teacher as a refused user. Each officer test opens YongDianAnQuanActivity from the
 * home menu entry 用电安全 and waits for its data to load. It then checks the latest alarm, the hourly
 * line chart for today or a picked day, the pending and resolved alarm tabs, and the device list
 * with a device's details. The chart helpers go together: charted must be true before hour is
 * called, because hour reads chart data that stays null until loading ends.
 */
package cn.selvelio.education;

import static cn.selvelio.education.DormTest.day;
import static cn.selvelio.education.DormTest.open;
import static cn.selvelio.education.DormTest.pickDay;
import static cn.selvelio.education.DormTest.tab;
import static cn.selvelio.education.DormTest.tap;
import static cn.selvelio.education.DormTest.tappable;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.SafetyTest.waitForRow;
import static cn.selvelio.education.SafetyTest.waitForText;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.selvelio.education.ui.activity.BaoJingXinXiActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.SheBeiInfoActivity;
import cn.selvelio.education.ui.activity.WoDeSheBeiActivity;
import cn.selvelio.education.ui.activity.YongDianAnQuanActivity;
import cn.selvelio.education.ui.fragment.FragmentBaoJingXinXi;

/** Electricity safety: the officer's state of today, a day's consumption, alarms and devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ElectricTest extends ScreenTest {
    /**
     * Goes through DormTest.open with the admin account and the menu label, and returns the
     * electricity screen that the tap started.
     */
    private static YongDianAnQuanActivity officer() {
        return open(TestSupport.ADMIN, "用电安全", YongDianAnQuanActivity.class);
    }

    /** The chart's value at the hour, once the chart holds data. */
    private static float hour(YongDianAnQuanActivity a, int hour) {
        LineChart chart = a.findViewById(R.id.lineChart);
        // Reads the entry at list position hour of the first data set. That matches the clock hour
        // only while the set holds one entry per hour starting at 0, as the asserted values for
        // hours 8, 10 and 11 expect.
        return ((LineDataSet) chart.getData().getDataSets().get(0)).getEntryForIndex(hour).getY();
    }

    private static boolean charted(YongDianAnQuanActivity a) {
        // True once the chart has been given data; until then getData() is null.
        return ((LineChart) a.findViewById(R.id.lineChart)).getData() != null;
    }

    @Test
    public void officerChecksTodayState() {
        YongDianAnQuanActivity state = officer();
        waitForText(root(state), R.id.device, "设备：教学楼配电箱");
        assertEquals("异常：过压", text(root(state), R.id.desc));
        assertEquals(day(0, "yyyy-MM-dd") + " 09:15:00", text(root(state), R.id.time));
        assertEquals(day(0, "yyyy.MM.dd"), text(root(state), R.id.date));
        // Waiting here keeps hour from running against a chart with no data yet.
        waitFor("chart", () -> charted(state));
        assertEquals(5.5f, hour(state, 8), 0.01f);
        assertEquals(6.5f, hour(state, 11), 0.01f);
        // Hour 10 has no reading today and plots as zero rather than being left out.
        assertEquals(0f, hour(state, 10), 0.01f);
    }

    @Test
    public void officerLooksAtAnotherDay() {
        YongDianAnQuanActivity state = officer();
        waitFor("chart", () -> charted(state));
        // Tapping the chart title opens a date picker, and pickDay(-1) picks yesterday in it.
        click(root(state), R.id.chartTitle);
        pickDay(state, -1);
        assertEquals(day(-1, "yyyy.MM.dd"), text(root(state), R.id.date));
        // charted is already true from today's data, so the test waits on a value instead: hour 10
        // above 6.4 shows yesterday's data has replaced today's.
        waitFor("yesterday's chart", () -> hour(state, 10) > 6.4f);
        assertEquals(3f, hour(state, 14), 0.01f);
        assertEquals(0f, hour(state, 8), 0.01f);
    }

    @Test
    public void officerReviewsAlarms() {
        YongDianAnQuanActivity state = officer();
        BaoJingXinXiActivity alarms = tap(state, state.findViewById(R.id.baoJingXinXi), BaoJingXinXiActivity.class);
        // Page 0 of the alarm pager is the pending list.
        View pending = tab(alarms, FragmentBaoJingXinXi.class, 0);
        View row = waitForRow((RecyclerView) pending.findViewById(R.id.recyclerView), R.id.name, "设备：教学楼配电箱");
        assertEquals("异常", text(row, R.id.guoYa));
        assertEquals("正常", text(row, R.id.qianYa));
        assertEquals("异常", text(waitForRow((RecyclerView) pending.findViewById(R.id.recyclerView), R.id.name, "设备：食堂配电箱"), R.id.wd));

        ((ViewPager) alarms.findViewById(R.id.viewPager)).setCurrentItem(1);
        View resolved = tab(alarms, FragmentBaoJingXinXi.class, 1);
        row = waitForRow((RecyclerView) resolved.findViewById(R.id.recyclerView), R.id.name, "设备：教学楼配电箱");
        assertEquals("异常", text(row, R.id.louDianLiu));
        assertEquals("正常", text(row, R.id.guoYa));
        // The canteen box has a pending alarm but no resolved one.
        assertNull(findText(resolved, "食堂配电箱"));
    }

    @Test
    public void officerManagesDevices() {
        YongDianAnQuanActivity state = officer();
        WoDeSheBeiActivity devices = tap(state, state.findViewById(R.id.woDeSheBei), WoDeSheBeiActivity.class);
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        assertEquals("在线", text(waitForRow(list, R.id.name, "设备：食堂配电箱"), R.id.statusTv));
        assertEquals("离线", text(waitForRow(list, R.id.name, "设备：宿舍配电箱"), R.id.statusTv));
        // The list holds only distribution boxes, with no camera rows.
        assertNull(findText(list, "摄像头"));

        SheBeiInfoActivity info = tap(devices, tappable(list, "设备：教学楼配电箱"), SheBeiInfoActivity.class);
        // The details load after the screen opens, so the test waits for the power line before
        // reading the leakage line.
        waitFor("details", () -> findText(root(info), "功率：1350W") != null);
        assertEquals("漏电流：11mA", findText(root(info), "漏电流：").getText().toString());
    }

    @Test
    public void teacherWithoutPositionIsRefused() {
        MainActivity main = openMain(TestSupport.TEACHER);
        menu(main, "用电安全").performClick();
        // The teacher holds no position, so the tap shows this toast instead of opening the
        // screen.
        waitForToast("您不是负责人，暂无权限查看");
    }
}
