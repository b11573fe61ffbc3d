/*
 * Lets the user mark which weekdays they work and set a daily order count, then saves both to the
 * server. `init` fills the list with seven unselected day rows, Sunday first. `loadDatas` then
 * fetches the stored profile, and `notifyDataChanged` rebuilds the rows from its service-time
 * string and fills the count field. Row taps toggle the `NameId` objects held in the adapter's
 * data list, and `save` reads that same list through `getDate`. A successful save closes the
 * screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.ZiXunShiInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetFuWuTimeActivity extends BaseActivity {

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, SetFuWuTimeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Set only when the profile request succeeds, and stays null until then, which is why
     * `notifyDataChanged` checks it before use.
     */
    private ZiXunShiInfo info;
    /**
     * The adapter's data list is the one place where day selections live: `infoClick` flips items
     * in it and `getDate` reads it back.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_fu_wu_time;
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

        S.setText(this, R.id.titleTv, "设置服务时间");

        S.setText(this, R.id.actionText, "保存");
        S.setTextColor(this, R.id.actionText, getResources().getColor(R.color.colorAccent));
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Default rows shown before the profile arrives, so saving with nothing chosen sends an
        // empty day string.
        List<NameId> list = new ArrayList<>();
        list.add(new NameId("周日", false));
        list.add(new NameId("周一", false));
        list.add(new NameId("周二", false));
        list.add(new NameId("周三", false));
        list.add(new NameId("周四", false));
        list.add(new NameId("周五", false));
        list.add(new NameId("周六", false));
        adapter.setNewData(list);
    }

    private void save() {
        // The trimmed text must parse as a non-negative int: "-3" is rejected, "abc" throws and
        // lands in the catch, and "0" passes. The trimmed text itself, not the parsed number, is
        // what gets sent, so "007" goes out as "007".
        String count = S.getText(SetFuWuTimeActivity.this, R.id.count).trim();
        if (TextUtils.isEmpty(count)) {
            showToast("请输入每天接单数量");
            return;
        }
        try {
            int countI = Integer.parseInt(count);
            if (countI < 0) {
                showToast("接单数量不合法");
                return;
            }
        } catch (Exception e) {
            showToast("接单数量不合法");
            return;
        }
        showLoading();

        String url = "/psyConsultant/updateServiceTime";
        url = Api.getApi(url);
        // "content" carries the comma-joined selected day names and "orderNumber" carries the
        // count. `getDate` runs twice, once for the map and once for the log, and both calls read
        // the same adapter data.
        Map<String, String> map = new HashMap<>();
        map.put("content", getDate());
        map.put("orderNumber", count);
        L.w(getDate());
        // Loading is closed on both the error and response paths, and the screen only finishes
        // when the server reports success.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    showToast("修改成功");
                    finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Walks the rows in display order (Sunday to Saturday), appends each selected name followed by
     * a comma, then drops the trailing comma. For example, with Monday and Wednesday selected the
     * result is "周一,周三"; with nothing selected it is "".
     */
    private String getDate() {
        StringBuilder stringBuilder = new StringBuilder();
        for (NameId nameId : adapter.getData()) {
            if (nameId.isSelected()) {
                stringBuilder.append(nameId.getName());
                stringBuilder.append(",");
            }
        }
        String str = stringBuilder.toString();
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initInfo();
    }

    /**
     * Sends an empty parameter map and parses the response data into a `ZiXunShiInfo`. On failure
     * only a toast is shown and the default rows remain.
     */
    private void initInfo() {
        String url = "/psyConsultant/findOneConsultant";
        url = Api.getApi(url);
        Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    info = JSON.parseObject(httpRes.getData(), ZiXunShiInfo.class);
                    notifyDataChanged();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Each day is marked selected if the stored string contains its label anywhere, so a value
     * like "周一,周三" selects exactly those two. Replacing the data throws away any toggles made
     * before the response arrived. When the service time is empty, the rows are left untouched but
     * the count is still written.
     */
    private void notifyDataChanged() {
        if (info != null) {
            if (S.isNotEmpty(info.getServiceTime())) {
                List<NameId> list = new ArrayList<>();
                list.add(new NameId("周日", info.getServiceTime().contains("周日")));
                list.add(new NameId("周一", info.getServiceTime().contains("周一")));
                list.add(new NameId("周二", info.getServiceTime().contains("周二")));
                list.add(new NameId("周三", info.getServiceTime().contains("周三")));
                list.add(new NameId("周四", info.getServiceTime().contains("周四")));
                list.add(new NameId("周五", info.getServiceTime().contains("周五")));
                list.add(new NameId("周六", info.getServiceTime().contains("周六")));
                adapter.setNewData(list);
            }
            S.setText(this, R.id.count, "" + info.getOrderNumber());
        }
    }

    /**
     * Binds each `NameId` to a row showing its label, a selected or unselected icon, and a work or
     * rest status text.
     */
    private class MyAdapter extends BaseQuickAdapter<NameId, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_set_fu_wu_time);
        }

        @Override
        protected void convert(BaseViewHolder helper, NameId item) {
            helper.setText(R.id.date, item.getName());
            helper.setImageResource(R.id.selectedIv, item.isSelected() ? R.mipmap.ic_select : R.mipmap.ic_no_select);
            helper.setText(R.id.status, item.isSelected() ? "工作" : "休息");

            // The row view carries its item as a tag so that the single shared `infoClick`
            // listener knows which entry was tapped.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

    /**
     * Flips the tapped item in place and redraws the whole list. Because that item object lives in
     * the adapter's data, `getDate` sees the change without any copying.
     */
    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NameId info = (NameId) v.getTag();
            info.setSelected(!info.isSelected());
            adapter.notifyDataSetChanged();
        }
    };

}
