/*
 * Shows one device's details, using an "id" extra that the static startActivity helper puts into
 * the intent. init builds a three-column grid with an inflated header view kept in a field.
 * loadDatas then requests the equipment record, parses its data into SheBeiItem, and
 * notifyDataChanged writes name, serial, place, date and status into that header. The same method
 * also turns five electrical readings into grid cells. notifyDataChanged depends on the header and
 * adapter created in init, and the swipe-refresh layout is configured but disabled.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.HomeMenu;
import cn.selvelio.education.bean.SheBeiItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheBeiInfoActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    private View headerView;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Opaque light grey window background set before the content view is attached.
        setWindowBgColor(0xFFEEEEEE);
        // A transparent status bar with fitsSystemWindows false lets content draw under the status
        // bar, which is why the spinner offset below adds the status bar height.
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
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("设备信息");
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Start offset plus status bar height, truncated to int, then plus title height, truncated
        // again. For example, an offset of -120, a bar of 72.5 and a title of 144 give
        // (int)(-47.5) = -47, then 97. The spinner then travels from 97 to 277.
        int distance = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() +
                getResources().getDimension(R.dimen.status_bar_height)) +
                getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, distance, distance + 180);
        // Pulling is disabled, so the offset above only applies if refreshing is turned on
        // elsewhere.
        swipeRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with no parent and kept in a field because notifyDataChanged writes the device
        // fields into it after the response arrives.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_activity_shi_bei_info_header, null);
        adapter.addHeaderView(headerView);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/foodMonEquipment/findOnedEquipment");
        Map<String, Object> params = new HashMap<>();
        // The extra is passed as is and is null if the activity was opened without the helper
        // below.
        params.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                // A successful response that parses to null updates nothing and shows no toast.
                if (res.isSuccess()) {
                    SheBeiItem sheBeiItem = JSON.parseObject(res.getData(), SheBeiItem.class);
                    if (sheBeiItem != null) {
                        notifyDataChanged(sheBeiItem);
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void notifyDataChanged(SheBeiItem sheBeiItem) {
        S.setText(headerView, R.id.name, "设备：" + sheBeiItem.getEquipmentName());
        S.setText(headerView, R.id.code, sheBeiItem.getSerialNumber());
        S.setText(headerView, R.id.address, sheBeiItem.getEquipmentPlace());
        S.setText(headerView, R.id.time, sheBeiItem.getStrDate());

        ImageView statusIv = headerView.findViewById(R.id.statusIv);

        int mCustomAccentColor = getResources().getColor(R.color.colorAccent);
        int mCustomStatusColor = getResources().getColor(R.color.colorStatus2);
        // Status 0 alone gets the online styling; every other value gets the offline background,
        // icon and colour. Its text is chosen below: 2 is under repair, 3 is damaged, and any
        // other value, including 1 or a negative number, shows offline.
        if (sheBeiItem.getStatus() == 0){
            S.setBackgroundRes(headerView, R.id.statusView, R.drawable.selector_c_2_line_bg_01d89c);
            statusIv.setImageResource(R.mipmap.ic_online);
            S.setTextColor(headerView, R.id.statusTv, mCustomAccentColor);
            S.setText(headerView, R.id.statusTv, "在线");
        }else {
            S.setBackgroundRes(headerView, R.id.statusView, R.drawable.shape_c_2_line_fe7533);
            statusIv.setImageResource(R.mipmap.ic_offline);
            S.setTextColor(headerView, R.id.statusTv, mCustomStatusColor);
            if (sheBeiItem.getStatus() == 2){
                S.setText(headerView, R.id.statusTv, "维修中");
            }else if (sheBeiItem.getStatus() == 3){
                S.setText(headerView, R.id.statusTv, "损坏");
            }else {
                S.setText(headerView, R.id.statusTv, "离线");
            }
        }

        // Five cells with types 0 to 4. When the detail object is null, each shows "0", for
        // example "功率：0W". A null individual reading still formats through %s as "null".
        List<HomeMenu> homeMenus = new ArrayList<>();
        HomeMenu homeMenu;
        homeMenu = new HomeMenu();
        homeMenu.type = 0;
        homeMenu.name = String.format("功率：%sW", sheBeiItem.getElectEquipmentDetailed() != null ? sheBeiItem.getElectEquipmentDetailed().getPower():"0");
        homeMenu.iconResId = R.mipmap.ic_gong_lv;
        homeMenus.add(homeMenu);
        homeMenu = new HomeMenu();
        homeMenu.type = 1;
        homeMenu.name = String.format("电流：%sA", sheBeiItem.getElectEquipmentDetailed() != null ? sheBeiItem.getElectEquipmentDetailed().getElectricCurrent():"0");
        homeMenu.iconResId = R.mipmap.ic_dian_liu;
        homeMenus.add(homeMenu);
        homeMenu = new HomeMenu();
        homeMenu.type = 2;
        homeMenu.name = String.format("电压：%sV", sheBeiItem.getElectEquipmentDetailed() != null ? sheBeiItem.getElectEquipmentDetailed().getVoltage():"0");
        homeMenu.iconResId = R.mipmap.ic_dian_ya;
        homeMenus.add(homeMenu);
        homeMenu = new HomeMenu();
        homeMenu.type = 3;
        homeMenu.name = String.format("温度：%s°C", sheBeiItem.getElectEquipmentDetailed() != null ? sheBeiItem.getElectEquipmentDetailed().getTemperature():"0");
        homeMenu.iconResId = R.mipmap.ic_wen_du;
        homeMenus.add(homeMenu);
        homeMenu = new HomeMenu();
        homeMenu.type = 4;
        homeMenu.name = String.format("漏电流：%smA", sheBeiItem.getElectEquipmentDetailed() != null ? sheBeiItem.getElectEquipmentDetailed().getLeakageCurrent():"0");
        homeMenu.iconResId = R.mipmap.ic_lou_dian_kiu;
        homeMenus.add(homeMenu);
        // Replaces the grid items; the header view added in init stays in place.
        adapter.setNewData(homeMenus);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, SheBeiInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Each cell shows an icon and its label text.
     */
    private class MyAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_main_menu_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeMenu item) {
            helper.setImageResource(R.id.icon, item.iconResId);
            helper.setText(R.id.textView, item.name);
            // The cell body is made non-clickable, so the grid is display only.
            helper.getView(R.id.body).setClickable(false);
        }
    }
}
