/*
 * Exercises the personal-safety screens. The admin acts as the officer, who sees the latest alarm,
 * browses alarms by tab and day, checks and adds devices and switches a device's permission, while
 * a parent gets the school's camera page. Screens are opened, tapped and read through helpers
 * shared with DormTest and SafetyTest, and some tests also check the server's stored records.
 */
package cn.selvelio.education;

import static cn.selvelio.education.DormTest.day;
import static cn.selvelio.education.DormTest.open;
import static cn.selvelio.education.DormTest.tab;
import static cn.selvelio.education.DormTest.tap;
import static cn.selvelio.education.DormTest.tappable;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.SafetyTest.waitForRow;
import static cn.selvelio.education.SafetyTest.waitForText;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.selvelio.education.ui.activity.BaoJingXinXiRenShenActivity;
import cn.selvelio.education.ui.activity.EditSheBeiActivity;
import cn.selvelio.education.ui.activity.RenShenAnQuanActivity;
import cn.selvelio.education.ui.activity.RenShenAnQuanAdminActivity;
import cn.selvelio.education.ui.activity.RenShenAnQuanSettingActivity;
import cn.selvelio.education.ui.activity.ScanQRCodeActivity;
import cn.selvelio.education.ui.activity.SheBeiInfoActivity;
import cn.selvelio.education.ui.activity.WoDeSheBeiActivity;
import cn.selvelio.education.ui.fragment.FragmentBaoJingXinXiRenShen;

/** Personal safety: the officer's alarms and devices, everyone else's page of the school's cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PersonalTest extends ScreenTest {
    /**
     * Each of these screens keeps its list under the recyclerView id.
     */
    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    private static RenShenAnQuanAdminActivity officer() {
        // The officer reaches the admin variant of the 人身安全 entry, while a parent reaches
        // RenShenAnQuanActivity.
        return open(TestSupport.ADMIN, "人身安全", RenShenAnQuanAdminActivity.class);
    }

    @Test
    public void officerSeesLatestAlarm() {
        RenShenAnQuanAdminActivity admin = officer();
        waitForText(root(admin), R.id.device, "设备：东门摄像头");
        assertEquals("区域：学校东门", text(root(admin), R.id.desc));
        assertEquals("成像：人员聚集", text(root(admin), R.id.desc2));
        // The time shown is day(0, …) in yyyy-MM-dd followed by 10:20:00.
        assertEquals(day(0, "yyyy-MM-dd") + " 10:20:00", text(root(admin), R.id.time));
    }

    @Test
    public void officerBrowsesAlarmsByTypeAndDay() {
        RenShenAnQuanAdminActivity admin = officer();
        BaoJingXinXiRenShenActivity alarms = tap(admin, admin.findViewById(R.id.baoJingXinXi), BaoJingXinXiRenShenActivity.class);
        // The first tab shows a person's name, class and what was carried; 吴浩然 must not appear
        // there.
        View tab0 = tab(alarms, FragmentBaoJingXinXiRenShen.class, 0);
        View knife = waitForRow(list(tab0), R.id.name, "陈思远");
        assertEquals("一年级(2)班", text(knife, R.id.nj));
        assertEquals("携带管制刀具进校", text(knife, R.id.desc));
        assertNull(findText(list(tab0), "吴浩然"));

        ((ViewPager) alarms.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View tab1 = tab(alarms, FragmentBaoJingXinXiRenShen.class, 1);
        assertEquals("区域：学校东门", text(waitForRow(list(tab1), R.id.name, "设备：东门摄像头"), R.id.nj));

        // Stepping to the previous day updates the date label and reloads the list: the playground
        // alarm appears and the east-gate one is gone.
        click(root(alarms), R.id.tv_last_day);
        assertEquals(day(-1, "yyyy.MM.dd"), text(root(alarms), R.id.tv_select_date));
        assertEquals("成像：人员摔倒", text(waitForRow(list(tab1), R.id.name, "设备：操场摄像头"), R.id.desc));
        assertNull(findText(list(tab1), "东门摄像头"));
    }

    @Test
    public void officerChecksDevices() {
        RenShenAnQuanAdminActivity admin = officer();
        WoDeSheBeiActivity devices = tap(admin, admin.findViewById(R.id.woDeSheBei), WoDeSheBeiActivity.class);
        RecyclerView list = list(root(devices));
        assertEquals("在线", text(waitForRow(list, R.id.name, "设备：东门摄像头"), R.id.statusTv));
        assertEquals("维修中", text(waitForRow(list, R.id.name, "设备：操场摄像头"), R.id.statusTv));
        assertEquals("损坏", text(waitForRow(list, R.id.name, "设备：后门摄像头"), R.id.statusTv));
        assertEquals("离线", text(waitForRow(list, R.id.name, "设备：宿舍楼摄像头"), R.id.statusTv));
        // The list holds only this module's devices, so 配电箱 must not appear.
        assertNull(findText(list, "配电箱"));

        // tappable gives the clickable row for the device, and tapping it opens the detail screen.
        SheBeiInfoActivity info = tap(devices, tappable(list, "设备：东门摄像头"), SheBeiInfoActivity.class);
        waitForText(root(info), R.id.code, "RS-0001");
        waitFor("details", () -> findText(root(info), "功率：0W") != null);
    }

    @Test
    public void officerAddsDevice() {
        RenShenAnQuanAdminActivity admin = officer();
        WoDeSheBeiActivity devices = tap(admin, admin.findViewById(R.id.woDeSheBei), WoDeSheBeiActivity.class);
        EditSheBeiActivity edit = tap(devices, devices.findViewById(R.id.actionView), EditSheBeiActivity.class);
        // Each missing field is refused in turn: serial number, then location after the name is
        // typed.
        click(root(edit), R.id.ok);
        assertEquals("请输入设备序列号", TestSupport.lastToast());

        click(root(edit), R.id.sao);
        // The scan screen is started for a result; the test answers it with RS-0100 under
        // scanResult, which fills the serial field.
        Intent scan = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanResult", "RS-0100"));
        assertEquals("RS-0100", text(root(edit), R.id.code));
        type(root(edit), R.id.name, "图书馆摄像头");
        click(root(edit), R.id.ok);
        assertEquals("请输入设备所在地", TestSupport.lastToast());
        type(root(edit), R.id.address, "图书馆");
        click(root(edit), R.id.ok);
        waitForToast("保存成功");
        // The screen has finished by the time the save toast shows.
        assertTrue(edit.isFinishing());
        JSONObject stored = TestSupport.server().first("foodMonEquipment", "serialNumber", "RS-0100");
        // The new device is stored under the HUMAN_BODY_SAFETY module.
        assertEquals("HUMAN_BODY_SAFETY", stored.getString("modularType"));

        // A freshly opened device list shows the new device with its location.
        WoDeSheBeiActivity again = tap(admin, admin.findViewById(R.id.woDeSheBei), WoDeSheBeiActivity.class);
        assertEquals("图书馆", text(waitForRow(list(root(again)), R.id.name, "设备：图书馆摄像头"), R.id.address));
    }

    @Test
    public void officerSwitchesDevicePermission() {
        RenShenAnQuanAdminActivity admin = officer();
        RenShenAnQuanSettingActivity setting = tap(admin, admin.findViewById(R.id.actionView), RenShenAnQuanSettingActivity.class);
        // The row's name joins the device name and its place with four spaces.
        View row = waitForRow(list(root(setting)), R.id.name, "操场摄像头    操场");
        CompoundButton toggle = row.findViewById(R.id.switchView);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitForToast("更改已保存");
        // Switching the toggle on saves jurisdictionStatus 1 on device 2802.
        assertEquals(1, TestSupport.server().find("foodMonEquipment", "2802").getIntValue("jurisdictionStatus"));
    }

    @Test
    public void otherUsersOpenSchoolPage() {
        RenShenAnQuanActivity page = open(TestSupport.PARENT, "人身安全", RenShenAnQuanActivity.class);
        waitForText(root(page), R.id.school, "阳光实验小学");
        // The page opens on today's date, in yyyy.MM.dd.
        assertEquals(day(0, "yyyy.MM.dd"), text(root(page), R.id.tv_select_date));
        View row = waitForRow(list(root(page)), R.id.name, "学校东门");
        assertEquals("RS-CAM-2901", text(row, R.id.device));
        assertEquals("东门岗亭", text(row, R.id.address));
        // The preview control is visible on a parent's row, while the history control is not.
        assertEquals("a parent watches live", View.VISIBLE, row.findViewById(R.id.preview).getVisibility());
        assertTrue("but no recordings", row.findViewById(R.id.history).getVisibility() != View.VISIBLE);
    }
}
