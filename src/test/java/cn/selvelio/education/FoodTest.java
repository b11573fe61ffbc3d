/*
 * Drives the food-safety module under Robolectric against the local backend, as a parent, a
 * teacher, the canteen owner and the admin. Screens are reached through open(), which taps 食品安全 on
 * the home menu, and tap(), which clicks a list row. Each waits for the started activity, takes it
 * as the expected class and settles pending work. Outcomes are checked on screen and also on the
 * backend through list(), row() and status(), while popups and confirm dialogs are driven by
 * pick() and confirm(). Several tests remove what they add, and the paging test deletes its
 * inserted rows in a finally block. The h2000dp qualifier makes the screen 2000dp tall, so long
 * lists lay out more rows at once.
 */
package cn.selvelio.education;

import static cn.selvelio.education.TestSupport.app;
import static cn.selvelio.education.TestSupport.click;
import static cn.selvelio.education.TestSupport.findText;
import static cn.selvelio.education.TestSupport.lastToast;
import static cn.selvelio.education.TestSupport.menu;
import static cn.selvelio.education.TestSupport.next;
import static cn.selvelio.education.TestSupport.openMain;
import static cn.selvelio.education.TestSupport.type;
import static cn.selvelio.education.TestSupport.waitFor;
import static cn.selvelio.education.TestSupport.waitForRow;
import static cn.selvelio.education.TestSupport.waitForToast;
import static cn.selvelio.education.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import cn.selvelio.education.ui.activity.EditCaiPinActivity;
import cn.selvelio.education.ui.activity.EditYuanGongInfoActivity;
import cn.selvelio.education.ui.activity.GongYingShangYuJingAdminActivity;
import cn.selvelio.education.ui.activity.JianChaBaoGaoActivity;
import cn.selvelio.education.ui.activity.JianChaBaoGaoEditActivity;
import cn.selvelio.education.ui.activity.JianKangZhengYuJingAdminActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.OwnerAreaActivity;
import cn.selvelio.education.ui.activity.OwnerAreaInfoActivity;
import cn.selvelio.education.ui.activity.RiChangYuJingAdminActivity;
import cn.selvelio.education.ui.activity.SPAQAdminMenuEditActivity;
import cn.selvelio.education.ui.activity.SearchCaiPinActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanAdminActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanOwnerActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanOwnerMoreActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanOwnerSettingActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanYuanGongInfoActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanYuanGongListActivity;
import cn.selvelio.education.ui.activity.ShiPuActivity;
import cn.selvelio.education.ui.activity.ShiTangInfoActivity;
import cn.selvelio.education.ui.activity.TiWenJiLuActivity;
import cn.selvelio.education.ui.activity.TiWenYuJingAdminActivity;
import cn.selvelio.education.ui.activity.YuanCaiLiaoActivity;
import cn.selvelio.education.ui.fragment.FragmentJianChaBaoGao;
import cn.selvelio.education.ui.fragment.FragmentJianChaBaoGaoEdit;

/** Food safety: the menu, canteen info, the owner's checks, areas, staff and switches, the admin's warnings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FoodTest extends ScreenTest {
    /**
     * The phone number the owner logs in with; open() passes it to openMain.
     */
    private static final String OWNER = "13800000004";

    /** Opens 食品安全 from the home menu as the phone's user; the role's screen of the module. */
    private static <T extends Activity> T open(String phone, Class<T> screen) {
        // Each role lands on a different screen of the module, so the caller names the class it
        // expects.
        MainActivity main = openMain(phone);
        menu(main, "食品安全").performClick();
        // The menu tap may start the module only after an asynchronous step, so this polls until a
        // started activity is pending before next() takes it.
        waitFor("the module", () -> shadowOf(main).peekNextStartedActivity() != null);
        T activity = next(main, screen);
        TestSupport.settle();
        return activity;
    }

    /**
     * Waits for a row showing the text inside a view with the given id, then clicks it. Once the
     * tap has started a screen, next() takes it as the expected class, and pending work settles
     * before it is returned.
     */
    private static <T extends Activity> T tap(Activity from, String text, int id, Class<T> expected) {
        waitForRow(from, text, id).performClick();
        waitFor(text + " opens", () -> shadowOf(from).peekNextStartedActivity() != null);
        T activity = next(from, expected);
        TestSupport.settle();
        return activity;
    }

    /** Taps the row of the latest popup that shows the text. */
    private static void pick(String text) {
        // The popup may not be shown yet, or its rows may fill in later, so both are polled;
        // popup() is null until a popup has been shown.
        waitFor("popup row " + text, () -> popup() != null && findText(popup().getContentView(), text) != null);
        findText(popup().getContentView(), text).performClick();
        // Runs the click's queued work before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        // Returns the most recently shown popup of the application, or null when none has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void confirm() {
        // Presses the OK button of the most recent dialog, as used after each delete prompt.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_tv_ok);
    }

    /**
     * The params alternate key and value: list(path, "canteenId", "2501") sends {canteenId=2501}.
     * An odd count makes params[i + 1] go past the end and throw. The reply's data is parsed as a
     * JSON array.
     */
    private static JSONArray list(String path, String... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return JSON.parseArray(TestSupport.call(path, map).getData());
    }

    /**
     * Returns the first row whose field equals the value, or null. A row without the field gives
     * null from getString and so never matches, and the value itself must not be null.
     */
    private static JSONObject row(JSONArray rows, String field, String value) {
        for (Object o : rows) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Hands a picked picture to the screen that asked SelectImageActivity for one. */
    private static void pickPicture(Activity host, String name) throws Exception {
        // The pending start is consumed here, and it must have been a request to
        // SelectImageActivity.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        // A 64×64 green PNG is written into the cache so that the screen gets a real file to
        // upload.
        File png = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        // The path goes back under the literal key "selectedPicList", as a one-item list.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPicList", paths));
        // Runs the result handling so the picture is in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the HTTP status of a GET on the URL, without reading the body, and disconnects
     * in the finally block even if the call throws. The tests use it to see that an uploaded image
     * is served with 200.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    private static String today() {
        // The date comes from the backend, so queries and inserted rows use the same day as the
        // server.
        return backend.BackendServer.today();
    }

    @Test
    public void parentViewsTheMenuByDayAndAMealOpensItsIngredients() {
        ShiPinAnQuanActivity home = open(TestSupport.PARENT, ShiPinAnQuanActivity.class);
        // The canteen name fills in once the canteen list loads, so the test polls for it.
        waitFor("default canteen", () -> "第一食堂".contentEquals(((TextView) home.findViewById(R.id.shi_tang)).getText()));
        click(root(home), R.id.shi_pu);
        ShiPuActivity menu = next(home, ShiPuActivity.class);
        waitForRow(menu, "红烧排骨", R.id.recyclerView);
        assertNotNull(findText(root(menu), "番茄炒蛋"));
        // The parent's menu shows dishes but has no row for adding one.
        assertNull("no adding for a parent", findText(root(menu), "+ 添加菜品"));
        // Moves the menu back one day; that day lists 清蒸鲈鱼 and not today's 红烧排骨.
        click(root(menu), R.id.tv_last_day);
        waitForRow(menu, "清蒸鲈鱼", R.id.recyclerView);
        assertNull(findText(root(menu), "红烧排骨"));

        waitForRow(menu, "晚餐", R.id.title).performClick();
        // Only the started class is checked; the ingredients screen is not built.
        assertEquals(YuanCaiLiaoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void canteenInfoShowsTheLicenceAndAnotherCanteenIsPicked() {
        ShiPinAnQuanActivity home = open(TestSupport.TEACHER, ShiPinAnQuanActivity.class);
        // A tag on the canteen view is the sign that the default canteen has loaded.
        waitFor("default canteen", () -> home.findViewById(R.id.shi_tang).getTag() != null);
        click(root(home), R.id.shi_tang_info);
        ShiTangInfoActivity info = next(home, ShiTangInfoActivity.class);
        waitForRow(info, "阳光餐饮管理有限公司", R.id.name);
        // tag_001 holds the licence image URL, which must point at the local backend.
        assertTrue(((String) info.findViewById(R.id.fa_ren_zheng_shu).getTag(R.id.tag_001)).startsWith("http://127.0.0.1"));
        // The action button opens a popup of canteens; picking the second one reloads the info for
        // that canteen.
        click(root(info), R.id.actionView);
        pick("第二食堂");
        waitForRow(info, "美味团餐服务有限公司", R.id.name);
        assertEquals("何敏", ((TextView) info.findViewById(R.id.frName)).getText().toString());
    }

    @Test
    public void ownerAddsADishFromTheLibraryThenRemovesIt() {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        ShiPuActivity menu = tap(owner, "食谱记录", R.id.body, ShiPuActivity.class);
        waitForRow(menu, "晚餐", R.id.title);
        // The action button sits in the row that holds the dinner title, so it is found through
        // the title's parent.
        View dinner = (View) findText(root(menu), "晚餐").getParent();
        dinner.findViewById(R.id.actionView).performClick();
        SearchCaiPinActivity search = next(menu, SearchCaiPinActivity.class);
        // A search cleared just after it goes out (at 600 ms), before its reply comes, lists nothing.
        type(root(search), R.id.searchInput, "鲈鱼");
        // The clearing is posted 1 ms after the search goes out. Idling for 601 ms runs both in
        // order, and settle lets the late reply arrive. The expected count of 0 means the cleared
        // search's reply is not shown.
        root(search).postDelayed(() -> type(root(search), R.id.searchInput, ""), 601);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(601));
        TestSupport.settle();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        type(root(search), R.id.searchInput, "鲈鱼");
        // Idling past the 600 ms delay sends the new search, so its result row can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitForRow(search, "清蒸鲈鱼", R.id.cardView).performClick();
        EditCaiPinActivity edit = next(search, EditCaiPinActivity.class);
        // An empty price is refused with a toast before anything is saved.
        type(root(edit), R.id.price, "");
        click(root(edit), R.id.save);
        assertEquals("请输入价格", lastToast());
        type(root(edit), R.id.price, "16.5");
        click(root(edit), R.id.save);
        waitForToast("保存成功");

        JSONObject saved = null;
        // Reads today's menu for canteen 2501 from the backend and looks for the dish in the meal
        // whose code is 3.
        for (Object meal : list("/foodRecipeRecordApp/findAllRecipeRecord", "canteenId", "2501", "currentsDate", today())) {
            if (((JSONObject) meal).getIntValue("code") == 3) {
                saved = row(((JSONObject) meal).getJSONArray("areaList"), "foodName", "清蒸鲈鱼");
            }
        }
        assertNotNull("stored in today's dinner", saved);
        // The price is stored as a number, so it is compared with a small tolerance.
        assertEquals(16.5, saved.getDoubleValue("foodMoney"), 0.001);

        // The delete button is in the same row as the dish name, so it is found through the name's
        // parent.
        TextView dish = (TextView) waitForRow(menu, "清蒸鲈鱼", R.id.name);
        ((View) dish.getParent()).findViewById(R.id.delete).performClick();
        confirm();
        waitForToast("已删除");
        waitFor("dish gone", () -> findText(root(menu), "清蒸鲈鱼") == null);
    }

    @Test
    public void ownerRecordsACheckWithAPicture() throws Exception {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        // The 食堂卫生 tile opens the check form directly, without a list of reports first.
        JianChaBaoGaoEditActivity edit = tap(owner, "食堂卫生", R.id.body, JianChaBaoGaoEditActivity.class);
        FragmentJianChaBaoGaoEdit form = TestSupport.fragment(edit, FragmentJianChaBaoGaoEdit.class);
        View view = form.requireView();
        click(view, R.id.save);
        // Saving with no area chosen is refused first.
        assertEquals("请选择区域", lastToast());

        click(view, R.id.areaView);
        Intent select = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The area picker is built from the intent the form started, so its result can be handed
        // back to that request.
        OwnerAreaActivity areas = Robolectric.buildActivity(OwnerAreaActivity.class, select).setup().get();
        waitForRow(areas, "后厨操作间", R.id.item_main).performClick();
        // Only areas of this tile's check type are listed, so an area of another type is absent.
        assertNull("only the tile's type is offered", findText(root(areas), "食材仓库"));
        shadowOf(edit).receiveResult(select, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        click(view, R.id.successView);
        type(view, R.id.desc, "地面干净");
        ((androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.cardView).performClick();
        // The first picture card opens a popup whose image option asks SelectImageActivity for a
        // picture.
        popup().getContentView().findViewById(R.id.image).performClick();
        pickPicture(edit, "check.png");
        click(view, R.id.save);
        waitForToast("保存成功");
        // A saved report adds a tab titled 报告1 to the view pager.
        waitFor("a tab for the report", () -> "报告1".contentEquals(((ViewPager) edit.findViewById(R.id.viewPager)).getAdapter().getPageTitle(0)));

        // The report is looked up by its remarks among today's CANTEEN_HYGIENC checks of canteen
        // 2501.
        JSONObject check = row(list("/foodInspectionRecord/findAllInspectionRecord", "canteenId", "2501",
                "currentsDate", today(), "inspectType", "CANTEEN_HYGIENC"), "remarks", "地面干净");
        // Status 1 matches the pass option tapped above.
        assertEquals(1, check.getIntValue("status"));
        assertEquals("后厨操作间", check.getString("areaName"));
        // The uploaded picture must be served from its stored URL.
        assertEquals(200, status(check.getJSONArray("inspectImageUrlList").getString(0)));
        JSONObject canteen = row(list("/foodInspectionRecord/findInspectStatus"), "canId", "2501");
        // After the save, the canteen's status for this check type reads 1.
        assertEquals(1, row(canteen.getJSONArray("map"), "code", "CANTEEN_HYGIENC").getIntValue("status"));
    }

    /** The owner's inspection reports, from 更多 → 检查记录, refreshed once the canteen is known. */
    private static JianChaBaoGaoActivity ownerReports() {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        click(root(owner), R.id.actionView);
        ShiPinAnQuanOwnerMoreActivity more = next(owner, ShiPinAnQuanOwnerMoreActivity.class);
        click(root(more), R.id.jcjl);
        JianChaBaoGaoActivity reports = next(more, JianChaBaoGaoActivity.class);
        // The pages may be made before the canteen list comes: the owner pulls the list to refresh it.
        TestSupport.settle();
        // Refresh is called directly, as a pull on the list would trigger it.
        TestSupport.fragment(reports, FragmentJianChaBaoGao.class).onRefresh();
        return reports;
    }

    @Test
    public void ownerCorrectsTodaysReportThenDeletesIt() {
        // The owner logs in first, so the report is made through the backend as the owner; its id
        // is kept for the lookups below.
        TestSupport.login(OWNER);
        Map<String, Object> params = new HashMap<>();
        params.put("canteenId", "2501");
        params.put("areaId", "2522");
        params.put("status", "1");
        params.put("remarks", "肉类冷藏正常");
        params.put("inspectImage", "check_meat.png");
        String id = JSON.parseObject(TestSupport.call("/foodInspectionRecord/saveInspectionRecord", params).getData()).getString("id");

        JianChaBaoGaoActivity reports = ownerReports();
        JianChaBaoGaoEditActivity edit = tap(reports, "肉类冷藏正常", R.id.cardView, JianChaBaoGaoEditActivity.class);
        View view = TestSupport.fragment(edit, FragmentJianChaBaoGaoEdit.class).requireView();
        // Area 2522 must show as 食材仓库 once the report has loaded.
        waitFor("the report", () -> "食材仓库".contentEquals(((TextView) view.findViewById(R.id.area)).getText()));
        // The remove button appears only once the report's picture is shown.
        waitFor("its picture", () -> view.findViewById(R.id.remove) != null);
        click(view, R.id.remove);
        confirm();
        // Removing the picture is stored at once: the record's image is empty before save is
        // tapped.
        waitFor("picture removed", () -> TestSupport.server().find("foodInspectionRecord", id).getString("inspectImage").isEmpty());
        click(view, R.id.failView);
        type(view, R.id.desc, "肉类冷藏温度偏高");
        click(view, R.id.save);
        waitForToast("保存成功");
        TestSupport.settle();
        params.clear();
        params.put("id", id);
        JSONObject stored = JSON.parseObject(TestSupport.call("/foodInspectionRecord/findOneInspectionRecord", params).getData());
        // Status 0 matches the fail option tapped above.
        assertEquals(0, stored.getIntValue("status"));
        assertEquals("肉类冷藏温度偏高", stored.getString("remarks"));

        // The delete button only becomes visible after the save, so the test waits for it.
        waitFor("delete offered", () -> view.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        click(view, R.id.delete);
        confirm();
        waitForToast("已删除");
        // After the delete, looking the id up no longer succeeds.
        assertTrue(!TestSupport.call("/foodInspectionRecord/findOneInspectionRecord", params).isSuccess());
    }

    /** The admin's screen after its warnings and entries have loaded. */
    private static ShiPinAnQuanAdminActivity admin() {
        ShiPinAnQuanAdminActivity admin = open(TestSupport.ADMIN, ShiPinAnQuanAdminActivity.class);
        // Waiting for both rows makes sure the entry list and the warnings have loaded.
        waitForRow(admin, "食堂信息", R.id.body);
        waitForRow(admin, "供应商资质预警", R.id.body);
        return admin;
    }

    @Test
    public void ownerScrollsTodaysReportsPageByPage() {
        List<JSONObject> added = new ArrayList<>();
        // Inserts PAGE_SIZE of today's reports for canteen 2501, enough to fill a whole first
        // page.
        for (int i = 0; i < BackendServer.PAGE_SIZE; i++) {
            added.add(TestSupport.server().insert("foodInspectionRecord", new JSONObject(true).fluentPut("canteenId", "2501")
                    .fluentPut("areaId", "2522").fluentPut("inspectType", "FOOD_INGREDIENTS").fluentPut("status", 1)
                    .fluentPut("remarks", "食材检查" + i).fluentPut("currentsDate", BackendServer.today()).fluentPut("creatorId", "4")));
        }
        try {
            FragmentJianChaBaoGao page = TestSupport.fragment(ownerReports(), FragmentJianChaBaoGao.class);
            RecyclerView rows = page.requireView().findViewById(R.id.recyclerView);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
            waitFor("the first page", () -> adapter.getData().size() == BackendServer.PAGE_SIZE);
            // Scrolling to the last row makes the list ask for the next page, which adds rows
            // beyond PAGE_SIZE.
            rows.scrollToPosition(adapter.getItemCount() - 1);
            waitFor("the next page", () -> adapter.getData().size() > BackendServer.PAGE_SIZE);
        } finally {
            // The inserted rows are removed even when an assertion fails, so later tests do not
            // list them.
            TestSupport.server().table("foodInspectionRecord").removeAll(added);
        }
    }

    @Test
    public void adminViewsReportsByDayAndType() {
        JianChaBaoGaoActivity reports = tap(admin(), "检查报告", R.id.body, JianChaBaoGaoActivity.class);
        View card = waitForRow(reports, "部分蔬菜不新鲜", R.id.cardView);
        // A failed report is labelled 不合格 on its card.
        assertEquals("不合格", ((TextView) card.findViewById(R.id.status)).getText().toString());
        // Goes back one day, then the third tab (index 2) must hold a passing report, labelled 合格.
        click(root(reports), R.id.tv_last_day);
        ((ViewPager) reports.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        card = waitForRow(reports, "消毒记录完整", R.id.cardView);
        assertEquals("合格", ((TextView) card.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void ownerAddsAnAreaThenDeletesIt() {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        click(root(owner), R.id.actionView);
        ShiPinAnQuanOwnerMoreActivity more = next(owner, ShiPinAnQuanOwnerMoreActivity.class);
        click(root(more), R.id.jcqy);
        Intent open = shadowOf(more).getNextStartedActivity();
        // The controller is kept so the list can be paused and resumed after the new area is
        // saved.
        ActivityController<OwnerAreaActivity> controller = Robolectric.buildActivity(OwnerAreaActivity.class, open).setup();
        OwnerAreaActivity areas = controller.get();
        waitForRow(areas, "员工更衣室", R.id.item_main);
        // The add button becomes visible only after loading, so the test waits for it.
        waitFor("add offered", () -> areas.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        click(root(areas), R.id.actionView);
        OwnerAreaInfoActivity add = next(areas, OwnerAreaInfoActivity.class);
        click(root(add), R.id.save);
        // A missing check type is refused first.
        assertEquals("请选择检查类目", lastToast());
        click(root(add), R.id.typeView);
        pick("消毒情况");
        type(root(add), R.id.time, "二,四");
        type(root(add), R.id.area, "洗碗间");
        click(root(add), R.id.save);
        waitForToast("保存成功");

        // Pausing and resuming the list screen runs its resume work, after which the new area is
        // expected to show.
        controller.pause().resume();
        OwnerAreaInfoActivity info = tap(areas, "洗碗间", R.id.item_main, OwnerAreaInfoActivity.class);
        // Waits until the area's details have loaded before reading its fields.
        waitFor("the area", () -> "赵强".contentEquals(((TextView) info.findViewById(R.id.name)).getText()));
        assertEquals("消毒情况", ((TextView) info.findViewById(R.id.type)).getText().toString());
        assertEquals("二,四", ((TextView) info.findViewById(R.id.time)).getText().toString());
        waitFor("delete offered", () -> info.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        click(root(info), R.id.actionView);
        confirm();
        waitFor("closed", info::isFinishing);
        // After the delete is confirmed, the info screen closes and the area leaves the list.
        waitFor("area gone", () -> findText(root(areas), "洗碗间") == null);
    }

    @Test
    public void ownerAddsAWorkerWithAReportThenDeletesThem() throws Exception {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        ShiPinAnQuanYuanGongListActivity staff = tap(owner, "工作人员", R.id.body, ShiPinAnQuanYuanGongListActivity.class);
        View overdue = waitForRow(staff, "李阿姨", R.id.item_main);
        // Seeded worker 李阿姨 is shown as 已延期 (overdue).
        assertEquals("已延期", ((TextView) overdue.findViewById(R.id.status)).getText().toString());
        waitFor("add offered", () -> staff.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        click(root(staff), R.id.actionView);
        EditYuanGongInfoActivity add = next(staff, EditYuanGongInfoActivity.class);
        TestSupport.settle();
        click(root(add), R.id.ok);
        // With every field empty, the name is the first one the form asks for.
        assertEquals("请输入姓名", lastToast());
        type(root(add), R.id.name, "赵阿姨");
        type(root(add), R.id.phone, "13900002599");
        type(root(add), R.id.age, "41");
        type(root(add), R.id.job, "保洁员");
        click(root(add), R.id.sexView);
        // Picks the nv option in the sex popup, which is stored as gender 1 in the check below.
        click(popup().getContentView(), R.id.nv);
        click(root(add), R.id.stView);
        pick("第一食堂");
        type(root(add), R.id.date, "2024-09-01");
        type(root(add), R.id.endDate, "2030-08-31");
        type(root(add), R.id.tiJian, "2030-01-01");
        // The report card asks for a picture, which pickPicture supplies.
        click(root(add), R.id.cardView1);
        pickPicture(add, "report.png");
        click(root(add), R.id.ok);
        waitFor("saved", add::isFinishing);

        JSONObject saved = row(list("/foodCanteenStaffApp/findAllCanteenStaff", "canteenId", "2501"), "name", "赵阿姨");
        assertEquals(1, saved.getIntValue("gender"));
        // The uploaded medical report must be served from its stored URL.
        assertEquals(200, status(saved.getString("physicalExaReportImageUrl")));
        EditYuanGongInfoActivity edit = tap(staff, "赵阿姨", R.id.item_main, EditYuanGongInfoActivity.class);
        waitFor("delete offered", () -> edit.findViewById(R.id.actionView).getVisibility() == View.VISIBLE);
        assertEquals("保洁员", ((TextView) edit.findViewById(R.id.job)).getText().toString());
        // The action button deletes the worker once the prompt is confirmed.
        click(root(edit), R.id.actionView);
        confirm();
        waitFor("closed", edit::isFinishing);
        waitFor("worker gone", () -> findText(root(staff), "赵阿姨") == null);
    }

    @Test
    public void ownerSwitchesATileOffAndOn() {
        ShiPinAnQuanOwnerActivity owner = open(OWNER, ShiPinAnQuanOwnerActivity.class);
        waitForRow(owner, "员工日常", R.id.body);
        click(root(owner), R.id.actionView);
        ShiPinAnQuanOwnerMoreActivity more = next(owner, ShiPinAnQuanOwnerMoreActivity.class);
        click(root(more), R.id.gnsz);
        ShiPinAnQuanOwnerSettingActivity settings = next(more, ShiPinAnQuanOwnerSettingActivity.class);
        CompoundButton daily = settings.findViewById(R.id.ygrcSwitch);
        // The switch is checked once the settings have loaded, so the first click turns the tile
        // off.
        waitFor("switches loaded", daily::isChecked);
        daily.performClick();
        waitForToast("更改已保存");
        JSONObject canteen = row(list("/foodInspectionRecord/findInspectStatus"), "canId", "2501");
        // Switching the tile off stores enable 0 for PERSONNEL.
        assertEquals(0, row(canteen.getJSONArray("map"), "code", "PERSONNEL").getIntValue("enable"));
        // A fresh owner screen, built without an intent, reads the setting and leaves the tile
        // out.
        ShiPinAnQuanOwnerActivity again = Robolectric.buildActivity(ShiPinAnQuanOwnerActivity.class).setup().get();
        waitForRow(again, "食堂卫生", R.id.body);
        assertNull(findText(root(again), "员工日常"));

        // Switching back on stores enable 1 again, which leaves the setting as it was before the
        // test.
        daily.performClick();
        TestSupport.settle();
        canteen = row(list("/foodInspectionRecord/findInspectStatus"), "canId", "2501");
        assertEquals(1, row(canteen.getJSONArray("map"), "code", "PERSONNEL").getIntValue("enable"));
    }

    @Test
    public void adminSwitchesAnEntryOffAndOn() {
        ShiPinAnQuanAdminActivity admin = admin();
        waitForRow(admin, "工作人员", R.id.body);
        click(root(admin), R.id.actionView);
        SPAQAdminMenuEditActivity settings = next(admin, SPAQAdminMenuEditActivity.class);
        CompoundButton staff = settings.findViewById(R.id.gzrySwitch);
        // The switch is checked once loaded, so the first click turns the entry off.
        waitFor("switches loaded", staff::isChecked);
        staff.performClick();
        waitForToast("更改已保存");
        // A fresh admin screen leaves the switched-off entry out.
        ShiPinAnQuanAdminActivity again = Robolectric.buildActivity(ShiPinAnQuanAdminActivity.class).setup().get();
        waitForRow(again, "食堂信息", R.id.body);
        assertNull(findText(root(again), "工作人员"));

        staff.performClick();
        TestSupport.settle();
        // Switching back on stores staffDaily as 1.
        assertEquals(1, JSON.parseObject(TestSupport.call("/settingManagement/findByFoodSafetySettings", null).getData()).getIntValue("staffDaily"));
    }

    @Test
    public void adminSeesWarningCounts() {
        ShiPinAnQuanAdminActivity admin = admin();
        // Each warning tile shows a count of 1 next to its title.
        assertEquals("1", ((TextView) waitForRow(admin, "体温预警", R.id.body).findViewById(R.id.statusTv)).getText().toString());
        assertEquals("1", ((TextView) waitForRow(admin, "供应商资质预警", R.id.body).findViewById(R.id.statusTv)).getText().toString());
        assertEquals("1", ((TextView) waitForRow(admin, "健康证预警", R.id.body).findViewById(R.id.statusTv)).getText().toString());
    }

    @Test
    public void adminSeesTodaysAbnormalTemperatures() {
        TiWenYuJingAdminActivity fevers = tap(admin(), "体温预警", R.id.body, TiWenYuJingAdminActivity.class);
        waitForRow(fevers, "李阿姨体温异常", R.id.title);
        assertNotNull(findText(root(fevers), "37.8"));
        // Only the abnormal reading is listed as a warning, so the normal one is absent.
        assertNull("a normal reading is no warning", findText(root(fevers), "36.5"));
    }

    @Test
    public void adminSeesTodaysFailedDailyChecks() {
        RiChangYuJingAdminActivity daily = tap(admin(), "日常预警", R.id.body, RiChangYuJingAdminActivity.class);
        waitForRow(daily, "一名员工未戴口罩", R.id.title);
        // A failed daily check is listed with its area.
        assertNotNull(findText(root(daily), "员工更衣室"));
    }

    @Test
    public void adminSeesOverdueHealthCertificates() {
        JianKangZhengYuJingAdminActivity health = tap(admin(), "健康证预警", R.id.body, JianKangZhengYuJingAdminActivity.class);
        waitForRow(health, "李阿姨", R.id.title);
        // Only the overdue certificate is listed, and its picture URL must point at the local
        // backend.
        assertNull(findText(root(health), "王师傅"));
        assertTrue(((String) health.findViewById(R.id.icon).getTag(R.id.tag_001)).startsWith("http://127.0.0.1"));
    }

    @Test
    public void adminSeesExpiredSupplierContracts() {
        GongYingShangYuJingAdminActivity suppliers = tap(admin(), "供应商资质预警", R.id.body, GongYingShangYuJingAdminActivity.class);
        waitForRow(suppliers, "美味团餐服务有限公司", R.id.title);
        // Only the supplier whose contract has expired is listed.
        assertNull(findText(root(suppliers), "阳光餐饮管理有限公司"));
    }

    @Test
    public void adminReadsTemperatureRecordsAndOpensAWorker() {
        TiWenJiLuActivity records = tap(admin(), "体温记录", R.id.body, TiWenJiLuActivity.class);
        View row = waitForRow(records, "李阿姨", R.id.item_main);
        // Each reading is labelled 异常 or 正常 according to its value.
        assertEquals("异常", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("正常", ((TextView) waitForRow(records, "王师傅", R.id.item_main).findViewById(R.id.status)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals(ShiPinAnQuanYuanGongInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping a row opens that worker's info screen, with the worker's id in the "id" extra.
        assertEquals("2512", intent.getStringExtra("id"));
    }
}
