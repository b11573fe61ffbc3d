/*
 * Lets the user choose which beGoodAt entries to keep and then saves them. initNet loads the full
 * list and orders it as selected items (status 1), then the FLAG sentinel, then unselected items
 * (status 0). The list is shown in a three-column grid. Tapping an item moves it to the other side
 * of FLAG, so an item's position relative to FLAG is the only record of whether it is selected.
 * doSave joins the codes that come before FLAG into a comma-separated string and posts it.
 * getItemType, convert and getBeGoodAt find FLAG by reference, so this exact instance must be the
 * one placed in the adapter data.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShanChangLingYu;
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

public class EditShanChangLingYuActivity extends BaseActivity {
    private MyAdapter adapter;
    /**
     * Sentinel item that marks the border between selected and unselected entries. It has no data
     * of its own and is drawn with the flag layout.
     */
    private final ShanChangLingYu FLAG = new ShanChangLingYu();

    public static void startActivity(Context activity){
        activity.startActivity(new Intent(activity, EditShanChangLingYuActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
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
        S.setText(this, R.id.titleTv, "编辑擅长领域");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final GridLayoutManager manager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The FLAG row (view type 1) spans all three columns, so it acts as a full-width divider.
        // Every other item takes one cell.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1)
                    return manager.getSpanCount();
                else
                    return 1;
            }
        });

        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        S.setText(this, R.id.actionText, "保存");
        S.setTextColor(this, R.id.actionText, getResources().getColor(R.color.colorAccent));
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until initNet has filled the adapter, its data is empty and the tap does
                // nothing. Once loaded, the data always holds at least FLAG, so a save still goes
                // out when nothing is selected, and it sends an empty beGoodAt.
                if (S.isNotEmpty(adapter.getData())) {
                    doSave();
                }
            }
        });

    }

    private void doSave() {
        showLoading();
        String url = Api.getApi("/psyConsultant/updateBeGoodAt");
        Map<String, String> params = new HashMap<>();
        params.put("beGoodAt", getBeGoodAt());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("已保存");
                    finish();
                } else
                    showToast(res.getMessage());
            }
        });
    }

    /**
     * Walks the adapter data and stops at FLAG. For example, codes [A, B, FLAG, C] give "A,B,"
     * with the trailing comma kept. With no selected items the result is "".
     */
    private String getBeGoodAt(){
        StringBuilder sb = new StringBuilder();
        for (ShanChangLingYu shanChangLingYu : adapter.getData()) {
            if (shanChangLingYu == FLAG)
                break;
            sb.append(shanChangLingYu.getCode()).append(",");
        }
        return sb.toString();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    /**
     * Asks for the full list with no parameters and rebuilds the adapter data from the response.
     */
    protected void initNet() {
        String url = Api.getApi("/psyConsultant/findBeGoodAtList");
        final Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    List<ShanChangLingYu> data = JSON.parseArray(res.getData(), ShanChangLingYu.class);
                    ArrayList<ShanChangLingYu> results = new ArrayList<>();
                    // Two passes over the same data keep the server's order inside each group. An
                    // item whose status is neither 0 nor 1 ends up in neither group and is not
                    // shown.
                    for (ShanChangLingYu shanChangLingYu : data) {
                        if (shanChangLingYu.getStatus() == 1)
                            results.add(shanChangLingYu);
                    }
                    results.add(FLAG);
                    for (ShanChangLingYu shanChangLingYu : data) {
                        if (shanChangLingYu.getStatus() == 0)
                            results.add(shanChangLingYu);
                    }
                    // setNewData replaces the whole list, so earlier moves the user made are
                    // discarded when this runs again.
                    adapter.setNewData(results);
                } else
                    showToast(res.getMessage());
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shang_chang_ling_yu;
    }

    /**
     * Grid adapter with two view types: 1 for FLAG and 0 for every other item.
     */
    private class MyAdapter extends BaseQuickAdapter<ShanChangLingYu, BaseViewHolder>{

        public MyAdapter() {
            super(null);
            setMultiTypeDelegate(new MultiTypeDelegate<ShanChangLingYu>() {
                @Override
                protected int getItemType(ShanChangLingYu shanChangLingYu) {
                    if (shanChangLingYu == FLAG)
                        return 1;
                    else
                        return 0;
                }
            });
            getMultiTypeDelegate().registerItemType(0, R.layout.item_shan_chang_ling_yu_edit)
                    .registerItemType(1, R.layout.item_shan_chang_ling_yu_edit_flag);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShanChangLingYu item) {
            // The flag row has nothing to bind and gets no click listener, so a tap never reaches
            // infoClick with FLAG.
            if (item == FLAG)
                return;
            helper.setText(R.id.textView, item.getName());
            // The tag holds the item bound to this view, so one shared listener can tell which
            // item was tapped even though view holders are recycled.
            helper.getView(R.id.textView).setTag(item);
            helper.getView(R.id.textView).setOnClickListener(infoClick);
        }

        /**
         * Moves the tapped item to the other side of FLAG. An item after FLAG is removed and
         * inserted at FLAG's index, which pushes FLAG down one place; for example, tapping D in
         * [A, FLAG, C, D] gives [A, D, FLAG, C], moved 3→1. An item before FLAG goes to the end of
         * the list; for example, tapping A in [A, D, FLAG, C] gives [D, FLAG, C, A], moved 0→3.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanChangLingYu shanChangLingYu = (ShanChangLingYu) v.getTag();
                int start = getData().indexOf(FLAG);
                int index = getData().indexOf(shanChangLingYu);
                if (index > start)
                {
                    getData().remove(index);
                    getData().add(start, shanChangLingYu);
                    MyAdapter.this.notifyItemMoved(index, start);

                } else {
                    getData().remove(index);
                    getData().add(shanChangLingYu);
                    MyAdapter.this.notifyItemMoved(index, MyAdapter.this.getData().size() - 1);
                }
            }
        };

    }

}
