/*
 * Builds the owner's food-safety home screen as a four-column grid of menu entries under a header,
 * and re-fetches per-canteen inspection status from the server on every resume. Each canteen
 * becomes a block of HomeMenu entries. The HomeMenu type field drives three things that must stay
 * in step: the layout the adapter inflates, the span the grid gives the entry and the spacing the
 * item decoration adds. Every tap goes through one shared listener, which reads the HomeMenu
 * stored on the view's tag and opens a report editor, staff list or recipe screen for that
 * canteen. The top-right action opens the "more" screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaoGaoData;
import cn.selvelio.education.bean.HomeMenu;
import cn.selvelio.education.bean.OwnerStatusItem;
import cn.selvelio.education.bean.StatusItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiPinAnQuanOwnerActivity extends BaseActivity {

    /**
     * Item type codes stored in HomeMenu.type. They are the adapter's view types and also the keys
     * for span size and spacing, so each value needs its own layout registered in MyAdapter.
     */
    private static final int TYPE_BIG_MENU = 0;
    private static final int TYPE_SMALL_MENU_TITLE = 1;
    private static final int TYPE_SMALL_MENU = 2;
    private static final int TYPE_LINE = 3;


    /**
     * Opens this screen with a bare intent; no extras are read.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ShiPinAnQuanOwnerActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("食品安全");

        ((TextView) findViewById(R.id.actionText)).setText("更多");
        // The action area shows only its text label, with the icon hidden. Tapping anywhere in the
        // area opens the "more" screen.
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShiPinAnQuanOwnerMoreActivity.startActivity(activity);
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is off, so the list reloads only through onResume.
        swipeRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // With clipChildren false, item views may draw outside their own bounds inside the list.
        recyclerView.setClipChildren(false);

        // Four columns is the unit the span lookup below works in: small menus take 1 column, big
        // menus take 2, and everything else takes all 4.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new MyAdapter();
        // The adapter starts empty and is filled only by initNet. It must exist before the span
        // lookup and decoration below, because both read it on every layout pass.
        adapter.bindToRecyclerView(recyclerView);
        // Inflated without a parent and added as a header, which shifts every data position by
        // getHeaderLayoutCount.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headerView);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Grid positions count the header, so the header count is subtracted to index the
                // data list. A negative result means the header, which falls through to a full
                // row.
                int pos = position - adapter.getHeaderLayoutCount();

                if (pos >= 0) {
                    HomeMenu homeMenu = adapter.getItem(pos);
                    if (homeMenu != null) {
                        int itemType = homeMenu.type;

                        // Example: a canteen with three enabled checks gives a full-width title,
                        // then three 1-span tiles sharing one row. Its two big entries later sit
                        // side by side at 2 spans each.
                        switch (itemType){
                            case TYPE_SMALL_MENU:
                                return 1;
                            case TYPE_BIG_MENU:
                                return 2;
                            case TYPE_SMALL_MENU_TITLE:
                            case TYPE_LINE:
                            default:
                                return 4;
                        }
                    }
                }
                // The header, or a position with no item, spans the whole row.
                return 4;
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
                if (pos >= 0) {
                    HomeMenu homeMenu = adapter.getItem(pos);
                    if (homeMenu != null) {
                        int itemType = homeMenu.type;
                        // Only the separator line and big menus get extra space; titles, small
                        // menus and unknown types keep zero offsets. The values are raw pixels, so
                        // the gaps are the same pixel count on every screen density.
                        switch (itemType){
                            case TYPE_SMALL_MENU_TITLE:

                            case TYPE_SMALL_MENU:

                            default:
                                break;
                            case TYPE_LINE:
                                outRect.top = 40;
                                outRect.bottom = 20;
                                break;
                            case TYPE_BIG_MENU:
                                outRect.top = 20;
                                outRect.right = 20;
                                outRect.bottom = 20;
                                outRect.left = 20;
                                break;

                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is fetched again each time the screen returns to the foreground, for example
        // after a report screen closes, and the whole list is rebuilt.
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/foodInspectionRecord/findInspectStatus");
        Map<String, Object> map = new HashMap<>();
        // Sends an empty parameter map. The response data is parsed as a JSON array of
        // OwnerStatusItem, one per canteen.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {

                    List<OwnerStatusItem> items = null;
                    try {
                        // A parse failure is only logged. Items stays null, the check below skips
                        // the rebuild, and the list keeps what it showed before, with no message
                        // to the user.
                        items = JSON.parseArray(res.getData(), OwnerStatusItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing or empty list also leaves the adapter unchanged rather than
                    // clearing it.
                    if (S.isNotEmpty(items)) {

                        List<HomeMenu> datas = new ArrayList<>();

                        // First pass: for every canteen, add a full-width title followed by up to
                        // four small tiles, in the fixed order of the calls below.
                        for (OwnerStatusItem item : items) {
                            if (TextUtils.isEmpty(item.getCanName())) {
                                // An empty name is replaced on the item itself, so the second pass
                                // below also sees the default.
                                item.setCanName("食堂");
                            }

                            HomeMenu menu_title = new HomeMenu();
                            menu_title.name = item.getCanName() + ".日常检查";
                            menu_title.type = TYPE_SMALL_MENU_TITLE;
                            datas.add(menu_title);

                            // canShow returns -1 for a check that is absent or not enabled, and
                            // that tile is then dropped. Any other value is kept as the tile's
                            // status for its badge. The tag carries the canteen id as a string,
                            // later sent as the report's stId.
                            int sc_status = canShow("FOOD_INGREDIENTS", item);
                            if (sc_status > -1) {
                                HomeMenu homeMenu2 = new HomeMenu();
                                homeMenu2.name = "食材检查";
                                homeMenu2.tag = item.getCanId() + "";
                                homeMenu2.iconResId = R.mipmap.ic_menu_scjc;
                                homeMenu2.type = TYPE_SMALL_MENU;
                                homeMenu2.status = sc_status;
                                datas.add(homeMenu2);
                            }

                            int stws_status = canShow("CANTEEN_HYGIENC", item);
                            if (stws_status > -1) {
                                HomeMenu homeMenu2 = new HomeMenu();
                                homeMenu2.name = "食堂卫生";
                                homeMenu2.tag = item.getCanId() + "";
                                homeMenu2.iconResId = R.mipmap.ic_menu_stws;
                                homeMenu2.type = TYPE_SMALL_MENU;
                                homeMenu2.status = stws_status;
                                datas.add(homeMenu2);
                            }

                            int xdqk_status = canShow("DISINFECT", item);
                            if (xdqk_status > -1) {
                                HomeMenu homeMenu2 = new HomeMenu();
                                homeMenu2.name = "消毒情况";
                                homeMenu2.tag = item.getCanId() + "";
                                homeMenu2.iconResId = R.mipmap.ic_menu_xdqk;
                                homeMenu2.type = TYPE_SMALL_MENU;
                                homeMenu2.status = xdqk_status;
                                datas.add(homeMenu2);
                            }


                            int ygrc_status = canShow("PERSONNEL", item);
                            if (ygrc_status > -1) {
                                HomeMenu homeMenu2 = new HomeMenu();
                                homeMenu2.name = "员工日常";
                                homeMenu2.tag = item.getCanId() + "";
                                homeMenu2.iconResId = R.mipmap.ic_menu_ygrc;
                                homeMenu2.type = TYPE_SMALL_MENU;
                                homeMenu2.status = ygrc_status;
                                datas.add(homeMenu2);
                            }
                        }


                        // Adds one nameless separator row between all the canteens' daily checks
                        // and the big entries.
                        HomeMenu menu_title2 = new HomeMenu();
                        menu_title2.type = TYPE_LINE;
                        datas.add(menu_title2);

                        // Second pass: two half-width entries per canteen, told apart by name2.
                        // Example: two canteens with all checks enabled give 2 × (1 + 4) + 1 + 2 ×
                        // 2 = 15 items.
                        for (OwnerStatusItem item : items) {
                            HomeMenu homeMenu5 = new HomeMenu();
                            homeMenu5.name = item.getCanName();
                            homeMenu5.name2 = "工作人员";
                            homeMenu5.tag = item.getCanId() + "";
                            homeMenu5.iconResId = R.mipmap.ic_gzry;
                            homeMenu5.type = TYPE_BIG_MENU;
                            datas.add(homeMenu5);

                            HomeMenu homeMenu51 = new HomeMenu();
                            homeMenu51.name = item.getCanName();
                            homeMenu51.name2 = "食谱记录";
                            homeMenu51.tag = item.getCanId() + "";
                            homeMenu51.iconResId = R.mipmap.ic_bzsp;
                            homeMenu51.type = TYPE_BIG_MENU;
                            datas.add(homeMenu51);
                        }

                        // Replaces the whole data set, so entries do not pile up across resumes.
                        adapter.setNewData(datas);


                    }

                } else {
                    // The server reported failure: its message is shown and the list is left as it
                    // is.
                    showToast(res.getMessage());
                }
            }
        });

    }

    // Status of the first entry with the given code, or -1 if it is missing or disabled.
    private int canShow(String code, OwnerStatusItem item) {

        int ret = -1;

        // An item with no status list gets only its title, with no tiles.
        if (S.isNotEmpty(item.getMap())) {
            for (StatusItem statusItem : item.getMap()) {
                if (code.equals(statusItem.getCode())) {
                    if (statusItem.getEnable() == 1) {
                        ret = statusItem.getStatus();
                    }
                    // The search stops at the first matching code even when that entry is
                    // disabled, so a later entry with the same code is never consulted.
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Shared by every clickable tile. Big entries carry their HomeMenu under tag_001 as well as
     * under the plain tag, while small tiles carry only the plain tag. The presence of tag_001
     * therefore tells the two kinds apart.
     */
    private View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Object tag = view.getTag(R.id.tag_001);
            if (tag != null) {
                HomeMenu homeMenu = (HomeMenu) view.getTag(R.id.tag_001);
                // Big entries are dispatched by name2 and pass the canteen id from tag to the next
                // screen. Any other name2 does nothing.
                switch (homeMenu.name2) {
                    case "工作人员":
                        ShiPinAnQuanYuanGongListActivity.startActivity(activity, homeMenu.tag);
                        break;
                    case "食谱记录":
                        ShiPuActivity.startActivity(activity, homeMenu.tag);
                        break;
                }
            } else {
                HomeMenu homeMenu = (HomeMenu) view.getTag();

                // Small tiles open the report editor for the canteen in tag, with the check code
                // chosen from the tile's label. These codes are the same ones canShow looks up, so
                // a label and its code must be changed together.
                BaoGaoData data = new BaoGaoData();
                data.stId = homeMenu.tag;
                switch (homeMenu.name) {
                    case "食材检查":
                        data.type = "FOOD_INGREDIENTS";
                        JianChaBaoGaoEditActivity.startActivity(activity, data);
                        break;
                    case "食堂卫生":
                        data.type = "CANTEEN_HYGIENC";
                        JianChaBaoGaoEditActivity.startActivity(activity, data);
                        break;
                    case "消毒情况":
                        data.type = "DISINFECT";
                        JianChaBaoGaoEditActivity.startActivity(activity, data);
                        break;
                    case "员工日常":
                        data.type = "PERSONNEL";
                        JianChaBaoGaoEditActivity.startActivity(activity, data);
                        break;
                }

            }

        }
    };

    /**
     * Assigned in init, then read by the span lookup, the decoration and the network callback.
     */
    private MyAdapter adapter;

    private class MyAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {

        public MyAdapter() {
            super(null);
            // The view type is taken straight from HomeMenu.type, so every type that appears in
            // the data needs a layout registered below.
            setMultiTypeDelegate(new MultiTypeDelegate<HomeMenu>() {
                @Override
                protected int getItemType(HomeMenu homeMenu) {
                    return homeMenu.type;
                }
            });

            getMultiTypeDelegate().registerItemType(TYPE_SMALL_MENU_TITLE, R.layout.item_sqaq_owner_menu_title)
                    .registerItemType(TYPE_SMALL_MENU, R.layout.item_spaq_owner_menu_item)
                    .registerItemType(TYPE_LINE, R.layout.item_sqaq_owner_line)
                    .registerItemType(TYPE_BIG_MENU, R.layout.item_spaq_owner_menu_bottom_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeMenu homeMenu) {
            // Binding dispatches on view type; the separator row has nothing to bind.
            int itemViewType = helper.getItemViewType();
            switch (itemViewType) {
                case TYPE_BIG_MENU:
                    helper.setText(R.id.textView, homeMenu.name);
                    helper.setText(R.id.textView2, homeMenu.name2);
                    helper.setImageResource(R.id.icon, homeMenu.iconResId);
                    // Both tags hold the same HomeMenu object; menuClick checks only the keyed
                    // one.
                    helper.getView(R.id.body).setTag(homeMenu);
                    helper.getView(R.id.body).setTag(R.id.tag_001, homeMenu);
                    helper.getView(R.id.body).setOnClickListener(menuClick);
                    break;
                case TYPE_SMALL_MENU:
                    helper.setText(R.id.textView, homeMenu.name);
                    helper.setImageResource(R.id.icon, homeMenu.iconResId);
                    // The two flags are opposite, so exactly one of statusIv and statusTv is
                    // visible, depending on whether status equals 1.
                    helper.setGone(R.id.statusIv, homeMenu.status == 1);
                    helper.setGone(R.id.statusTv, homeMenu.status != 1);
                    helper.getView(R.id.body).setTag(homeMenu);
                    helper.getView(R.id.body).setOnClickListener(menuClick);
                    break;
                case TYPE_SMALL_MENU_TITLE:
                    helper.setText(R.id.textView, homeMenu.name);
                    break;

                case TYPE_LINE:
                default:
                    break;
            }
        }
    }

}
