/*
 * Shows the school's equipment for the human body safety module as a list with one switch per row,
 * and saves each switch change to the server straight away. loadDatas fetches the list and hands
 * it to MyAdapter. convert binds each row and stores its item in the switch's tag, so one shared
 * listener can tell which item changed, set its jurisdictionStatus to 1 or 0 and post it.
 * Pull-to-refresh is turned off; the refresh layout is kept so the fetch callbacks can stop its
 * indicator.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校人身安全权限设置
 */
public class RenShenAnQuanSettingActivity extends BaseActivity {
    /**
     * Only used to place and stop the progress indicator, because the pull gesture is disabled in
     * init.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the fetched list; initNet replaces its data and the switch listener reads items back
     * from it.
     */
    private MyAdapter adapter;

    /**
     * Plain launcher with no extras; the screen loads everything itself in loadDatas.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RenShenAnQuanSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The status bar is transparent and the layout is not fitted to system windows, so content
        // draws under the status bar; the spinner offsets in init make up for that.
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
        ((TextView) findViewById(R.id.titleTv)).setText("权限设置");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pushes the spinner below both bars: its default start offset plus main_title_height plus
        // status_bar_height, each cast to whole pixels.
        int statusHeight = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset()+getResources().getDimension(R.dimen.main_title_height))+getResources().getDimension(R.dimen.status_bar_height));
        // The spinner then travels a fixed 180 px further down.
        int endOffset = (int) (statusHeight+180);
        swipeRefreshLayout.setProgressViewOffset(false, statusHeight, endOffset);
        // Disables the pull gesture, so the list is only loaded once, by loadDatas.
        swipeRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // The adapter is bound before the header is added, so addHeaderView can attach the header
        // to this RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        View header = LayoutInflater.from(activity).inflate(R.layout.layout_activity_ren_shen_an_quan_setting_header, null);
        adapter.addHeaderView(header);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/foodMonEquipment/findSchoolAllEquipment");
        Map<String, String> map = new HashMap<>();
        map.put("equipmentType", "0");//设备类型
        map.put("modularType", "HUMAN_BODY_SAFETY");//模块类型
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {

            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                if (httpRes.isSuccess()) {
                    // Parses the data string as a JSON array of SheBeiItem; setNewData swaps the
                    // whole list in one step.
                    List<SheBeiItem> post = JSON.parseArray(httpRes.getData(), SheBeiItem.class);
                    adapter.setNewData(post);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    private class MyAdapter extends BaseQuickAdapter<SheBeiItem, BaseViewHolder> {
        /**
         * Shared by every row; the item comes from the switch's tag rather than from a position,
         * so recycled rows still report the item they show.
         */
        private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object o = buttonView.getTag();
                if (o != null) {
                    SheBeiItem item = (SheBeiItem) o;
                    // The item is updated before the request is sent, so a later rebind of this
                    // row shows the new state.
                    item.setJurisdictionStatus(isChecked ? 1 : 0);
                    doSaveNet(item);
                }
            }
        };

        public MyAdapter() {
            super(R.layout.item_ren_shen_an_quan_setting);
        }

        /**
         * Sends only the id and the new status as strings, with a blocking loading dialog shown
         * until either callback closes it.
         */
        private void doSaveNet(SheBeiItem item) {
            activity.showLoading();
            String url = Api.getApi("/foodMonEquipment/updateEquipmentJurisdictionStatus");
            Map<String, String> map = new HashMap<>();
            map.put("id", item.getId() + "");
            map.put("jurisdictionStatus", item.getJurisdictionStatus() + "");
            NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
                @Override
                public void onError(String msg) {
                    activity.closeLoading();
                    activity.showToast(msg);
                }

                @Override
                public void onResponse(HttpRes httpRes) {
                    activity.closeLoading();
                    if (httpRes.isSuccess()) {
                        // MyAdapter is an inner class, so this calls the activity's own showToast,
                        // the same as activity.showToast.
                        showToast("更改已保存");
                    } else {
                        activity.showToast(httpRes.getMessage());
                    }
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, SheBeiItem item) {
            helper.setText(R.id.name, item.getEquipmentName()+"    "+item.getEquipmentPlace());
            Switch switchView = helper.getView(R.id.switchView);
            switchView.setTag(item);
            // Removing the listener first stops setChecked from firing it while a row is bound or
            // recycled; without this, every scroll could post a save request.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(item.getJurisdictionStatus() == 1);
            switchView.setOnCheckedChangeListener(listener);
        }
    }
}
