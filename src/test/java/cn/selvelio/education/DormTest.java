/*
 * Drives the 宿舍安全 module under Robolectric: as a teacher through the abnormal-record list, the
 * building's rooms by date, a room's residents, and the beds and schedule; and as a parent through
 * the children's daily records and the notice to the dorm keeper. Screens are reached from the
 * home menu by open(), and later ones through a click plus the intent it queued, by tap(). Rows
 * are found through SafetyTest's waitForRow and read from the adapter's data. Notices are checked
 * in the conversationMessage table by record id and recipient. The tall screen qualifier gives
 * lists room to lay out many rows at once.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.SafetyTest.waitForRow;
import static cn.selvelio.education.SafetyTest.waitForText;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.selvelio.education.bean.FloorItem;
import cn.selvelio.education.bean.RoomItem;
import cn.selvelio.education.bean.XiaoSheYiChang;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.RoomInfoActivity;
import cn.selvelio.education.ui.activity.XiaoSheAnQuanJsActivity;
import cn.selvelio.education.ui.activity.XiaoSheAnQuanJzActivity;
import cn.selvelio.education.ui.activity.XiaoSheMoreActivity;
import cn.selvelio.education.ui.activity.ZhuSuInfoActivity;
import cn.selvelio.education.ui.fragment.FragmentXiaoSheQuanBu;
import cn.selvelio.education.ui.fragment.FragmentXiaoSheYiChang;

/** Dormitory safety: the teacher's abnormal records, rooms, beds and schedule; the parent's records and notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DormTest extends ScreenTest {
    /** Opens 宿舍安全 from the home menu as the phone's user. */
    static <T extends Activity> T open(String phone, String name, Class<T> screen) {
        // Opens the main screen as the phone's user, then follows the module's launched intent to
        // the screen expected for that role.
        MainActivity main = openMain(phone);
        menu(main, name).performClick();
        waitFor("the module", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, screen);
    }

    static <T extends Activity> T tap(Activity from, View view, Class<T> expected) {
        view.performClick();
        // Waits until the click has actually queued an intent before next() turns it into the
        // expected activity.
        waitFor("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    static String day(int offset, String pattern) {
        // Moves today's date by offset days in the default calendar; for example, day(-1,
        // "yyyy.MM.dd") gives yesterday in the form the date labels show.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Sets the shown date picker's year, month and day wheels to the day and confirms. */
    static void pickDay(Activity a, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        List<NumberPicker> wheels = new ArrayList<>();
        // Gathers the shown pickers in tree order and takes the first three as year, month and
        // day.
        wheels(a.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added to match a month wheel that runs from 1 to
        // 12; for example, March is 2 and becomes 3.
        wheels.get(1).setValue(c.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(c.get(Calendar.DATE));
        findText(a.getWindow().getDecorView(), "确定").performClick();
        // Runs the confirm's posted work, so the new date and any reload it starts are under way
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the activity's nth fragment of the class (a pager's tab). */
    static View tab(FragmentActivity a, Class<? extends Fragment> cls, int n) {
        List<Fragment> tabs = new ArrayList<>();
        // Keeps fragments in the fragment manager's order, so n is the position among fragments of
        // this class, not the pager index.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                tabs.add(f);
            }
        }
        // requireView throws when the fragment has no view yet, for example a tab the pager has
        // not created.
        return tabs.get(n).requireView();
    }

    /** The nearest view around the text under the root that takes taps. */
    static View tappable(View root, String text) {
        View v = findText(root, text);
        // Climbs from the text to its first ancestor with a click listener, which is where the
        // room or building tile handles taps.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        }
        // Does not descend into a NumberPicker, so only the picker is collected and not the views
        // inside it.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof NumberPicker) && i < ((ViewGroup) v).getChildCount(); i++) {
            wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    private static <T> List<T> data(RecyclerView list) {
        // Unchecked cast of the list that SafetyTest.data reads from the RecyclerView; the caller
        // picks the element type.
        return (List<T>) SafetyTest.data(list);
    }

    private static RoomItem room(FragmentXiaoSheQuanBu all, String name) {
        // Each list item is a floor holding its rooms; the first room with this name is returned,
        // or null while the data is not loaded yet.
        for (Object f : data(list(all.requireView()))) {
            for (RoomItem r : ((FloorItem) f).getRoomList()) {
                if (name.equals(r.getRoomName())) {
                    return r;
                }
            }
        }
        return null;
    }

    private static boolean notified(String recordId, String userId) {
        // A notice counts only when its message is of type SCHOOL_BUILDING, carries the record id
        // as extraData, and is addressed to this user id.
        for (JSONObject m : TestSupport.server().where("conversationMessage", "extraData", recordId)) {
            if ("SCHOOL_BUILDING".equals(m.getString("extraType")) && userId.equals(m.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void teacherReviewsAbnormalRecords() {
        XiaoSheAnQuanJsActivity js = open(TestSupport.TEACHER, "宿舍安全", XiaoSheAnQuanJsActivity.class);
        RecyclerView list = list(TestSupport.fragment(js, FragmentXiaoSheYiChang.class).requireView());
        View row = waitForRow(list, R.id.name, "张小明");
        // The status text and the reason line, which puts the reason, four spaces, and today's
        // date with the time, on one line.
        assertEquals("异常", text(row, R.id.status));
        assertEquals("未按时归寝    " + day(0, "yyyy-MM-dd") + " 22:10:00", text(row, R.id.statusDesc));
        assertEquals("1号宿舍楼101", text(row, R.id.position));
        for (Object r : data(list)) {
            // No record with status 10 is ever shown in the abnormal list.
            assertTrue(((XiaoSheYiChang) r).getStatus() != 10);
        }
    }

    @Test
    public void teacherNotifiesParent() {
        XiaoSheAnQuanJsActivity js = open(TestSupport.TEACHER, "宿舍安全", XiaoSheAnQuanJsActivity.class);
        RecyclerView list = list(TestSupport.fragment(js, FragmentXiaoSheYiChang.class).requireView());
        View row = waitForRow(list, R.id.name, "刘小红");
        assertEquals("通知家长", text(row, R.id.action));
        click(row, R.id.action);
        waitForToast("已发送通知提醒该学生家长");
        // Record 2632 produces a message to user 8, and the row's action then changes to 已通知.
        assertTrue(notified("2632", "8"));
        waitFor("row notified", () -> "已通知".equals(text(waitForRow(list, R.id.name, "刘小红"), R.id.action)));
    }

    @Test
    public void teacherChecksBuildingRoomsOnDate() {
        XiaoSheAnQuanJsActivity js = open(TestSupport.TEACHER, "宿舍安全", XiaoSheAnQuanJsActivity.class);
        ((ViewPager) js.findViewById(R.id.viewPager)).setCurrentItem(1);
        FragmentXiaoSheQuanBu all = TestSupport.fragment(js, FragmentXiaoSheQuanBu.class);
        // The second pager page shows all rooms of a building for today, starting with 1号宿舍楼.
        waitForText(all.requireView(), R.id.buildingTv, "1号宿舍楼");
        waitFor("rooms", () -> room(all, "201") != null);
        assertEquals(0, room(all, "101").getStatus());
        assertEquals(1, room(all, "102").getStatus());
        View floor = waitForRow(list(all.requireView()), R.id.number, "一层");
        assertTrue(findText(floor, "102") != null);

        click(all.requireView(), R.id.dateView);
        // Choosing yesterday in the picker changes the date label and reloads the rooms, after
        // which room 101 has status 1.
        pickDay(js, -1);
        assertEquals(day(-1, "yyyy.MM.dd"), text(all.requireView(), R.id.dateTv));
        waitFor("yesterday's rooms", () -> room(all, "101") != null && room(all, "101").getStatus() == 1);
    }

    @Test
    public void teacherOpensRoomRecords() {
        XiaoSheAnQuanJsActivity js = open(TestSupport.TEACHER, "宿舍安全", XiaoSheAnQuanJsActivity.class);
        ((ViewPager) js.findViewById(R.id.viewPager)).setCurrentItem(1);
        FragmentXiaoSheQuanBu all = TestSupport.fragment(js, FragmentXiaoSheQuanBu.class);
        View floor = waitForRow(list(all.requireView()), R.id.number, "一层");
        waitFor("room 101", () -> findText(floor, "101") != null);
        // Tapping the 101 tile on the first floor opens that room's record screen, titled with the
        // building and room.
        RoomInfoActivity room = tap(js, tappable(floor, "101"), RoomInfoActivity.class);
        assertEquals("1号宿舍楼101室", text(room.getWindow().getDecorView(), R.id.titleTv));
        View row = waitForRow(list(room.getWindow().getDecorView()), R.id.name, "陈思远");
        assertEquals("正常", text(row, R.id.status));
        assertEquals("未知", text(waitForRow(list(room.getWindow().getDecorView()), R.id.name, "刘小红"), R.id.status));
        // Residents of this room show no action button, and the room lists exactly three people.
        assertEquals(View.GONE, row.findViewById(R.id.action).getVisibility());
        assertEquals(3, data(list(room.getWindow().getDecorView())).size());
    }

    @Test
    public void teacherChecksBedsAndSchedule() {
        XiaoSheAnQuanJsActivity js = open(TestSupport.TEACHER, "宿舍安全", XiaoSheAnQuanJsActivity.class);
        XiaoSheMoreActivity more = tap(js, js.findViewById(R.id.actionView), XiaoSheMoreActivity.class);
        View root = more.getWindow().getDecorView();
        // The schedule shows the time for being back in the dorm and the time for getting up, and
        // the buildings load with their bed totals.
        waitForText(root, R.id.jiu_qin, "21:30");
        assertEquals("06:30", text(root, R.id.qi_chuang));
        waitFor("buildings", () -> findText(root, "1号宿舍楼") != null);
        View building = tappable(root, "1号宿舍楼");
        // The building's line gives total and empty beds together, here 14 beds with 9 empty.
        assertEquals("总床位：14    空床位：9", text(building, R.id.desc));

        ZhuSuInfoActivity info = tap(more, building, ZhuSuInfoActivity.class);
        View infoRoot = info.getWindow().getDecorView();
        assertEquals("1号宿舍楼住宿详情", text(infoRoot, R.id.titleTv));
        assertEquals("空床位：9", text(infoRoot, R.id.empty));
        View floor = waitForRow(list(infoRoot), R.id.number, "二层");
        // Rooms on each floor show their number followed by the count of empty beds, for example
        // 201 with 6 free.
        waitFor("empty beds", () -> findText(floor, "201 （空6）") != null);
        assertTrue(findText(waitForRow(list(infoRoot), R.id.number, "一层"), "101 （空1）") != null);
    }

    @Test
    public void parentChecksChildrenRecordsByDay() {
        XiaoSheAnQuanJzActivity jz = open(TestSupport.PARENT, "宿舍安全", XiaoSheAnQuanJzActivity.class);
        View root = jz.getWindow().getDecorView();
        // The parent's screen opens on today's date, showing each child's status for that day.
        assertEquals(day(0, "yyyy.MM.dd"), text(root, R.id.tv_select_date));
        assertEquals("异常", text(waitForRow(list(root), R.id.name, "张小明"), R.id.status));
        assertEquals("请假", text(waitForRow(list(root), R.id.name, "张小华"), R.id.status));
        assertEquals("正常", text(waitForRow(list(root), R.id.name, "张小军"), R.id.status));

        click(root, R.id.tv_last_day);
        // The previous-day button moves the date back by one, after which the records for that day
        // are loaded.
        waitForText(root, R.id.tv_select_date, day(-1, "yyyy.MM.dd"));
        waitFor("yesterday's records", () -> "正常".equals(text(waitForRow(list(root), R.id.name, "张小明"), R.id.status)));
        View row = waitForRow(list(root), R.id.name, "张小华");
        assertEquals("夜间外出    " + day(-1, "yyyy-MM-dd") + " 23:40:00", text(row, R.id.statusDesc));
        assertEquals(View.GONE, row.findViewById(R.id.action).getVisibility());
        // A child with no record that day is missing from the list, and the shown records have
        // their action hidden.
        assertFalse(findText(list(root), "张小军") != null);
    }

    @Test
    public void parentNotifiesDormKeeper() {
        XiaoSheAnQuanJzActivity jz = open(TestSupport.PARENT, "宿舍安全", XiaoSheAnQuanJzActivity.class);
        RecyclerView list = list(jz.getWindow().getDecorView());
        click(waitForRow(list, R.id.name, "张小华"), R.id.action);
        // A record whose building has no dorm keeper is refused with a prompt, without sending
        // anything.
        assertEquals("该宿舍楼未设置宿管，暂无法通知", TestSupport.lastToast());

        View row = waitForRow(list, R.id.name, "张小明");
        assertEquals("通知宿管", text(row, R.id.action));
        click(row, R.id.action);
        waitForToast("已发送通知提醒该学生宿管");
        // Record 2631 produces a message to user 2, and the row's action then changes to 已通知.
        assertTrue(notified("2631", "2"));
        waitFor("row notified", () -> "已通知".equals(text(waitForRow(list, R.id.name, "张小明"), R.id.action)));
    }
}
