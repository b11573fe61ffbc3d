/*
 * Tests the travel-path screens under Robolectric: children's pins on the map, their home and
 * school addresses, walk history, tracking cards and two settings screens. Each test logs in
 * through TestSupport, drives the screens with clicks and typing, and then checks both what is
 * shown and what the back end stored, using server().where, first and find. travel() opens the
 * screen from the home menu and waits for the pager's adapter, tab() brings a child's page to the
 * front and returns its fragment, and pin() finds a map marker by its title. The row and popup
 * helpers come from PreventionTest.
 */
package cn.selvelio.education;

import static cn.selvelio.education.PreventionTest.popup;
import static cn.selvelio.education.TestSupport.root;
import static cn.selvelio.education.PreventionTest.row;
import static cn.selvelio.education.TestSupport.text;
import static cn.selvelio.education.TestSupport.call;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.login;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.server;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.selvelio.education.ui.activity.AddHistoryTimeActivity;
import cn.selvelio.education.ui.activity.AddHomeToSchoolTimeActivity;
import cn.selvelio.education.ui.activity.EditTravelPathSheBeiActivity;
import cn.selvelio.education.ui.activity.HistoryPathActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.SearchAddressActivity;
import cn.selvelio.education.ui.activity.TravelPathActivity;
import cn.selvelio.education.ui.activity.TravelPathSheBeiActivity;
import cn.selvelio.education.ui.activity.WalkingPathListActivity;

/** Travel path: the children on the map, their addresses, walks and tracking cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TravelTest extends ScreenTest {
    /**
     * A second parent account; its child 刘小红 has no cards, and the history-days record it saves
     * carries creatorId 8.
     */
    private static final String PARENT_TEACHER = "13800000008";

    @Test
    public void parentSeesTheChildrenOnTheMap() {
        TravelPathActivity travel = travel(TestSupport.PARENT);
        AMap map = ((MapView) travel.findViewById(R.id.map)).getMap();
        // Markers appear only after the children's replies, so the test waits until both pins are
        // present.
        waitFor("pins", () -> pin(map, "张小华") != null && pin(map, "张小军") != null);
        pin(map, "张小军").showInfoWindow();
        // Runs the work that showing the info window posted before the tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        View home = tab(travel, "张小华").getView();
        assertEquals("阳光花园", text(home, R.id.tv_home));
        assertEquals("阳光实验小学", text(home, R.id.tv_school));
    }

    @Test
    public void parentWithNoCardsSeesAnEmptyMap() {
        TravelPathActivity travel = travel(PARENT_TEACHER);
        // The tab is opened only so that its page loads; settle() then waits for every reply, so
        // an empty marker list is the final state and not one taken too early.
        tab(travel, "刘小红");
        TestSupport.settle();
        assertTrue(((MapView) travel.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty());
    }

    @Test
    public void parentSetsAChildsSchoolAddress() {
        TravelPathActivity travel = travel(TestSupport.PARENT);
        Fragment tab = tab(travel, "张小军");
        click(tab.getView(), R.id.tv_school);
        SearchAddressActivity search = next(travel, SearchAddressActivity.class);
        type(root(search), R.id.edit_search, "天河区实验");
        // Typing starts a tip search, whose suggestions arrive asynchronously.
        waitFor("tips", () -> findText(root(search), "广州市天河区实验小学") != null);
        row(root(search), "广州市天河区实验小学", R.id.item_main).findViewById(R.id.item_main).performClick();
        waitFor("saved", search::isFinishing);
        JSONObject stored = null;
        // The child has several address records; the loop keeps the last one with type 1, which is
        // the one this test set through the school field. The key addess is spelled as the record
        // stores it.
        for (JSONObject a : server().where("walkingAddress", "studentId", "304")) {
            stored = "1".equals(a.getString("type")) ? a : stored;
        }
        assertEquals("广州市天河区实验小学", stored.getString("addess"));
        assertEquals("113.3307,23.1367", stored.getString("location"));
        Intent result = shadowOf(search).getResultIntent();
        // Robolectric does not hand the finished activity's result back to the fragment, so the
        // result is delivered by hand with request code 1.
        tab.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("广州市天河区实验小学", text(tab.getView(), R.id.tv_school));
    }

    @Test
    public void parentViewsWalkingHistory() {
        TravelPathActivity travel = travel(TestSupport.PARENT);
        click(tab(travel, "张小华").getView(), R.id.tv_history);
        WalkingPathListActivity walks = next(travel, WalkingPathListActivity.class);
        // Both a running walk and a known place must be listed before the finished walk is picked.
        waitFor("walks", () -> findText(root(walks), "进行中") != null && findText(root(walks), "少年宫") != null);
        View row = row(root(walks), "已结束", R.id.item_main);
        row.findViewById(R.id.item_main).performClick();
        HistoryPathActivity path = next(walks, HistoryPathActivity.class);
        AMap map = ((MapView) path.findViewById(R.id.map)).getMap();
        // The history map shows at least a start and an end marker.
        waitFor("start and end", () -> map.getMapScreenMarkers().size() >= 2);
    }

    @Test
    public void parentChecksCardsAndBindsOne() {
        TravelPathActivity travel = travel(TestSupport.PARENT);
        click(root(travel), R.id.title_right);
        TravelPathSheBeiActivity cards = next(travel, TravelPathSheBeiActivity.class);
        // row climbs from the IMEI's text up to the nearest view with id statusTv, and the status
        // and battery are then read within it.
        View online = row(root(cards), "868000000002741", R.id.statusTv);
        assertEquals("在线", text(online, R.id.statusTv));
        assertEquals("80%", text(online, R.id.dianLiang));
        assertEquals("离线", text(row(root(cards), "868000000002742", R.id.statusTv), R.id.statusTv));

        click(root(cards), R.id.actionView);
        EditTravelPathSheBeiActivity edit = next(cards, EditTravelPathSheBeiActivity.class);
        click(root(edit), R.id.ok);
        // Saving with no student picked is refused with a toast.
        waitForToast("请选择学生");
        click(root(edit), R.id.studentNameView);
        waitFor("children", () -> popup() != null && findText(popup().getContentView(), "张小明") != null);
        findText(popup().getContentView(), "张小明").performClick();
        // nanoTime makes the IMEI unique, so cards saved by earlier tests cannot match it; the
        // saved card must point to child 301, the one picked.
        String imei = "86" + System.nanoTime();
        type(root(edit), R.id.code, imei);
        click(root(edit), R.id.ok);
        waitForToast("保存成功");
        assertEquals("301", server().first("studentCard", "imei", imei).getString("studentId"));
    }

    @Test
    public void parentUnbindsACard() {
        login(TestSupport.PARENT);
        String imei = "87" + System.nanoTime();
        Map<String, Object> params = new HashMap<>();
        params.put("studentId", "301");
        params.put("cardNo", imei);
        // The card is saved through the API first, so that the list has a row to delete.
        assertTrue(call("/schStudentCardInfo/saveStudentCardInfo", params).isSuccess());
        TravelPathActivity travel = travel(TestSupport.PARENT);
        click(root(travel), R.id.title_right);
        TravelPathSheBeiActivity cards = next(travel, TravelPathSheBeiActivity.class);
        click(row(root(cards), imei, R.id.delete), R.id.delete);
        // Confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        waitForToast("已删除");
        assertNull(server().first("studentCard", "imei", imei));
        waitFor("list reloaded", () -> findText(root(cards), imei) == null);
    }

    @Test
    public void parentSetsTheDaysOfHistoryKept() {
        login(PARENT_TEACHER);
        AddHistoryTimeActivity days = Robolectric.buildActivity(AddHistoryTimeActivity.class).setup().get();
        type(root(days), R.id.edit_time, "2");
        click(root(days), R.id.btn_save);
        // A value below 3 is rejected on the spot; click() has already idled the looper, so the
        // toast can be read directly without waiting.
        assertEquals("保存天数至少为3天", TestSupport.lastToast());
        type(root(days), R.id.edit_time, "7");
        click(root(days), R.id.btn_save);
        waitForToast("保存成功");
        assertEquals(7, server().first("newsSetting", "creatorId", "8").getIntValue("historyTrack"));
    }

    @Test
    public void parentSetsTheWalkingTimeToSchool() {
        login(TestSupport.PARENT);
        AddHomeToSchoolTimeActivity time = Robolectric.buildActivity(AddHomeToSchoolTimeActivity.class).setup().get();
        type(root(time), R.id.edit_time, "25");
        click(root(time), R.id.btn_save);
        // Without a student name the save is refused before any request is made.
        assertEquals("请输入学生姓名", TestSupport.lastToast());
        type(root(time), R.id.edit_stu_name, "张小华");
        click(root(time), R.id.btn_save);
        waitForToast("保存成功");
        // The minutes are stored on student 303's record.
        assertEquals(25, server().find("student", "303").getIntValue("homeToSchoolDateNo"));
    }

    // ---- helpers ----

    /** 行动轨迹 from the home menu, with the children's tabs loaded. */
    private static TravelPathActivity travel(String phone) {
        MainActivity main = openMain(phone);
        menu(main, "行动轨迹").performClick();
        TravelPathActivity travel = next(main, TravelPathActivity.class);
        // The adapter is set only after the children's reply arrives, so its presence means the
        // tabs exist.
        waitFor("children", () -> ((ViewPager) travel.findViewById(R.id.viewPager)).getAdapter() != null);
        return travel;
    }

    /** Shows the child's tab and returns its page. */
    private static Fragment tab(TravelPathActivity travel, String name) {
        SlidingTabLayout tabs = travel.findViewById(R.id.styleChoice_tab);
        ViewPager pager = travel.findViewById(R.id.viewPager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTitleView(i).getText())) {
                pager.setCurrentItem(i);
                // This is the tag format that FragmentPagerAdapter gives its pages, built from the
                // pager id and item id; here it assumes the item id equals the position.
                String tag = "android:switcher:" + R.id.viewPager + ":" + i;
                waitFor("tab " + name, () -> {
                    Fragment f = ((FragmentActivity) travel).getSupportFragmentManager().findFragmentByTag(tag);
                    // The page needs its view and not just a fragment, since callers read views
                    // from it at once.
                    return f != null && f.getView() != null;
                });
                return ((FragmentActivity) travel).getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private static Marker pin(AMap map, String name) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (name.equals(m.getTitle())) {
                return m;
            }
        }
        // Returns null rather than failing, so that waitFor can poll it.
        return null;
    }

}
