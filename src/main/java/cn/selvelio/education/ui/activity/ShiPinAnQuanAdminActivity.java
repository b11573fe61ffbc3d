/*
 * Admin screen for food safety that fills two menu grids from the server and lets the user pick a
 * canteen. On each resume it reloads the warning statistics into the top grid and the enabled
 * features into the bottom grid, and loads the canteen list only if none is cached yet. The chosen
 * canteen's name and code are passed to S.setText for the view st, and several menu actions read
 * that view's tag as the canteen code for the next screen. Both grids share the menuClick
 * listener, which dispatches on each item's display name, so the names built in initNet and
 * initBottomNet must match its switch cases exactly.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.AdminStatusItem;
import cn.selvelio.education.bean.HomeMenu;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.ShiPinAnQuanSetting;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//食品安全-管理员
public class ShiPinAnQuanAdminActivity extends BaseActivity {
    /**
     * Holds the settings-driven menu; each successful initBottomNet replaces its whole list
     * through setNewData.
     */
    private BottomAdapter bottomAdapter;
    /**
     * Holds the warning menus with their counts; each successful initNet with a non-empty response
     * replaces its whole list.
     */
    private TopAdapter topAdapter;

    /**
     * Launches with no extras, because every piece of data the screen shows is fetched in
     * onResume.
     */
    public static void startActivity(Context ctx) {
        Intent starter = new Intent(ctx, ShiPinAnQuanAdminActivity.class);
        ctx.startActivity(starter);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_admin;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the layout is set, giving a transparent status bar with dark icons and
        // content drawn under it instead of fitted to the system windows.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("食品安全");

        ((TextView) findViewById(R.id.actionText)).setText("设置");
        // The header action shows text only: the icon is hidden, the container is made visible,
        // and a tap opens the menu settings screen, whose changes appear on return because
        // onResume reloads the bottom grid.
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPAQAdminMenuEditActivity.startActivity(activity);
            }
        });

        // Data for this list arrives later from initNet; until then it is empty.
        RecyclerView topRecyclerView = findViewById(R.id.topRecycler);
        topAdapter = new TopAdapter();
        topAdapter.bindToRecyclerView(topRecyclerView);

        RecyclerView bottomRecyclerView = findViewById(R.id.bottomRecycler);
        bottomAdapter = new BottomAdapter();
        bottomAdapter.bindToRecyclerView(bottomRecyclerView);

        // Every bottom item gets 16dp of space on its right and bottom only, with no left or top
        // offset.
        bottomRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = space;
                outRect.bottom = space;
            }
        });

        // A cached non-empty list opens the picker at once; otherwise the list is fetched with
        // showPopup true, so the picker opens once loading succeeds.
        findViewById(R.id.stView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isNotEmpty(stList))
                    showShiTang();
                else
                    getAllShiTang(true);
            }
        });
    }

    /**
     * Null until the first successful canteen request; each later success replaces it, even with
     * an empty list.
     */
    private List<NameId> stList;

    /**
     * The popup and its adapter are built only on the first call and reused afterwards, so the
     * adapter keeps the list it was given then, and a later reassignment of stList does not reach
     * it.
     */
    private void showShiTang() {
        hideSoftKeyboard();
        if (popupShiTang == null) {
            popupShiTang = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            // Each row is tagged with its NameId, so the single shared listener below can tell
            // which canteen was tapped without tracking positions.
            RecyclerView popupRecycler = (RecyclerView) popupShiTang.findViewById(R.id.recyclerView);
            BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupShiTang.dismiss();

                        NameId bean = (NameId) v.getTag();
                        // Closes the popup first, then writes the tapped canteen's name and code
                        // into the view st, replacing whatever canteen was shown before.
                        S.setText(ShiPinAnQuanAdminActivity.this, R.id.st, bean.getName(), bean.getCode());
                    }
                };
            };
            adapter.bindToRecyclerView(popupRecycler);
            adapter.setNewData(stList);

            // Cancel only dismisses; the current canteen selection stays as it was.
            popupShiTang.findViewById(R.id.cancel).setOnClickListener(v -> popupShiTang.dismiss());
        }
        // Anchored to the bottom of the window's decor view at full width, with the rest of the
        // window dimmed to half strength.
        popupShiTang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * With showPopup true a loading indicator appears and a successful result opens the picker;
     * with false, the silent path used by onResume, the first canteen is selected automatically.
     * An empty result shows the no-canteen toast on both paths, and closeLoading runs on every
     * outcome even when no loading was shown.
     */
    private void getAllShiTang(boolean showPopup) {
        if (showPopup) {
            showLoading();
        }
        final String url = Api.getApi("/foodCanteenApp/findUserfoodCanteen");
        final Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String data) {
                closeLoading();
                showToast(data);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // Example: a response of two canteens [A, B] with showPopup false shows A's
                    // name and code at once; the user can still switch to B through the picker.
                    stList = JSON.parseArray(response.getData(), NameId.class);
                    if (S.isNotEmpty(stList)) {
                        if (showPopup)
                            showShiTang();
                        else {
                            S.setText(ShiPinAnQuanAdminActivity.this, R.id.st, stList.get(0).getName(), stList.get(0).getCode());
                        }
                    } else {
                        showToast("暂无可选食堂");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Created lazily by the first showShiTang call and reused for the activity's lifetime.
     */
    private EasyPopup popupShiTang;

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching only when nothing is cached keeps a canteen the user picked, since a silent
        // fetch would reset the selection to the first entry.
        if (stList == null || stList.size() == 0) {
            getAllShiTang(false);
        }

        // Both grids are reloaded on every resume, so changes made on other screens show when the
        // user returns here.
        initNet();
        initBottomNet();
    }

    /**
     * Builds the bottom menu in a fixed order: four optional entries, each added only when its
     * setting flag equals 1, then two entries that are always added. Example: a realTimeMonitoring
     * of 1 with the other three flags at 0 gives [实时监控, 食谱记录, 食堂信息]. The initial capacity of 6
     * matches the largest possible list.
     */
    private void initBottomNet() {
        final String url = Api.getApi("/settingManagement/findByFoodSafetySettings");
        final Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String data) {
                activity.showToast(data);
            }

            @Override
            public void onResponse(HttpRes response) {
                activity.closeLoading();
                if (response.isSuccess()) {
                    ShiPinAnQuanSetting spaqs = JSON.parseObject(response.getData(), ShiPinAnQuanSetting.class);
                    // A settings object that fails to parse into anything leaves the previous
                    // bottom menu on screen.
                    if (spaqs != null) {
                        List<HomeMenu> list = new ArrayList<>(6);

                        if (spaqs.getRealTimeMonitoring() == 1) {
                            HomeMenu m = new HomeMenu();
                            m.name = "实时监控";
                            m.iconResId = R.mipmap.ic_ssjk;
                            list.add(m);
                        }
                        if (spaqs.getInspectionReport() == 1) {
                            HomeMenu m = new HomeMenu();
                            m.name = "检查报告";
                            m.iconResId = R.mipmap.ic_jcbg;
                            list.add(m);
                        }
                        if (spaqs.getTemperatureRecord() == 1) {
                            HomeMenu m = new HomeMenu();
                            m.name = "体温记录";
                            m.iconResId = R.mipmap.ic_twjl;
                            list.add(m);
                        }
                        if (spaqs.getStaffDaily() == 1) {
                            HomeMenu m = new HomeMenu();
                            m.name = "工作人员";
                            m.iconResId = R.mipmap.ic_gzry;
                            list.add(m);
                        }
                        // These two entries do not depend on any setting flag, so the bottom grid
                        // holds at least two items after any successful parse.
                        HomeMenu m = new HomeMenu();
                        m.name = "食谱记录";
                        m.iconResId = R.mipmap.ic_bzsp;
                        list.add(m);
                        HomeMenu yptyMenu = new HomeMenu();
                        yptyMenu.name = "食堂信息";
                        yptyMenu.iconResId = R.mipmap.ic_stxx;
                        list.add(yptyMenu);

                        bottomAdapter.setNewData(list);
                    }
                } else {
                    activity.showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Builds the top menu from the warning statistics by checking six codes in a fixed order; an
     * entry appears only when canShow returns a count of 0 or more. A null or empty list from the
     * server leaves the current top grid untouched.
     */
    private void initNet() {
        final String url = Api.getApi("/foodInspectionRecord/WarningStatistics");
        final Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String data) {
                showToast(data);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    List<AdminStatusItem> list = JSON.parseArray(response.getData(), AdminStatusItem.class);
                    if (S.isNotEmpty(list)) {
                        List<HomeMenu> menus = new ArrayList<>();
                        //体温预警
                        int count = canShow("temperature", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "体温预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_twyj;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }
                        //日常预警
                        count = canShow("daily", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "日常预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_rcyj;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }
                        //健康证预警
                        count = canShow("healthCertificate", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "健康证预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_jkzyj;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }
                        //消毒预警
                        count = canShow("disinfect", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "消毒预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_xdyj;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }
                        //食材预警
                        count = canShow("foodIngredients", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "食材预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_scyj;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }
                        //供应商资质预警
                        count = canShow("qualifications", list);
                        if (count > -1) {
                            HomeMenu homeMenu = new HomeMenu();
                            homeMenu.name = "供应商资质预警";
                            homeMenu.iconResId = R.mipmap.ic_menu_gyszz;
                            homeMenu.status = count;
                            menus.add(homeMenu);
                        }

                        // Replaces the top grid in full, so a warning whose status changed since
                        // the last resume disappears.
                        topAdapter.setNewData(menus);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    //返回-1表示不显示，否则返回该数量
    private int canShow(String code, List<AdminStatusItem> list) {
        // The first item whose code matches decides the result: status 1 returns its count, any
        // other status returns -1, and no match at all returns -1. Example: {code "daily", staus
        // 1, count 3} gives 3, and the same item with staus 0 gives -1. A status of 1 with a count
        // of 0 still shows the entry, but TopAdapter then hides its badge.
        for (AdminStatusItem item : list) {
            if (code.equals(item.getCode())) {
                return item.getStaus() == 1 ? item.getCount() : -1;
            }
        }
        return -1;
    }

    //操作项点击事件
    private View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the HomeMenu that an adapter set on the item's body view, and the switch
            // compares its display name with the literal strings used when the menus were built.
            HomeMenu tag = (HomeMenu) v.getTag();
            switch (tag.name) {
                case "体温预警": {
                    TiWenYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "日常预警": {
                    RiChangYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "健康证预警": {
                    JianKangZhengYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "消毒预警": {
                    XiaoDuYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "食材预警": {
                    ShiCaiYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "供应商资质预警": {
                    GongYingShangYuJingAdminActivity.startActivity(activity);
                }
                break;
                case "检查报告": {
                    // The canteen tag is passed as is here, so this screen opens even before any
                    // canteen has been chosen, receiving null.
                    JianChaBaoGaoActivity.startActivity(activity, (String) findViewById(R.id.st).getTag());
                }
                break;
                case "体温记录": {
                    // The break inside the block leaves the switch before the launch, so this
                    // screen opens only once a canteen code is set on the view st.
                    if (findViewById(R.id.st).getTag() == null) {
                        showToast("请先选择食堂");
                        break;
                    }
                    TiWenJiLuActivity.startActivity(activity, (String) findViewById(R.id.st).getTag());
                }
                break;
                case "工作人员": {
                    if (findViewById(R.id.st).getTag() == null) {
                        showToast("请先选择食堂");
                        break;
                    }
                    ShiPinAnQuanYuanGongListActivity.startActivity(activity, (String) findViewById(R.id.st).getTag());
                }
                break;
                case "食谱记录": {
                    // Like 检查报告, this and 食堂信息 pass the canteen tag without checking it for null.
                    ShiPuActivity.startActivity(activity, (String) findViewById(R.id.st).getTag());
                }
                break;
                case "食堂信息": {
                    ShiTangInfoActivity.startActivity(activity, (String) findViewById(R.id.st).getTag());
                }
                break;
            }
        }
    };

    /**
     * Shows the badge only for a positive count; counts above 9 get 8 raw pixels of horizontal
     * padding to widen the badge, and single digits get none. Example: a count of 12 shows "12"
     * with padding, 3 shows "3" without, and 0 hides the badge.
     */
    private class TopAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {
        public TopAdapter() {
            super(R.layout.item_spaq_admin_menu_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeMenu item) {
            helper.setText(R.id.textView, item.name);
            helper.setImageResource(R.id.icon, item.iconResId);

            // Padding is reset in both branches because recycled views may carry the padding from
            // an earlier item.
            if (item.status > 0) {
                if (item.status > 9) {
                    helper.getView(R.id.statusTv).setPadding(8, 0, 8, 0);
                } else {
                    helper.getView(R.id.statusTv).setPadding(0, 0, 0, 0);
                }
                helper.setVisible(R.id.statusTv, true);
                helper.setText(R.id.statusTv, "" + item.status);
            } else {
                helper.setVisible(R.id.statusTv, false);
            }

            // The item is stored on the body view so the shared menuClick can read it back on tap.
            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnClickListener(menuClick);
        }
    }

    /**
     * Same binding as TopAdapter but with a different row layout and no count badge, routing taps
     * to the same menuClick.
     */
    private class BottomAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {
        public BottomAdapter() {
            super(R.layout.item_spaq_admin_menu_bottom_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeMenu item) {
            helper.setText(R.id.textView, item.name);
            helper.setImageResource(R.id.icon, item.iconResId);

            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnClickListener(menuClick);
        }
    }
}
