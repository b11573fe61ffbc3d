/*
 * Shows a parent's leave requests in a pull-to-refresh list. init wires the views, adds a spacing
 * decoration and sets up an adapter with an empty list. Each onResume scrolls to the top and calls
 * autoRefresh, whose refresh listener calls findAllVacateManage(true). That request sends
 * peopleType RELATIVES; a success with a non-empty array goes to the adapter and hides the no-data
 * view, and every other outcome passes an empty list and shows the no-data view when isRefresh is
 * true. The title-bar action opens AddLeaveActivity, and coming back from it runs onResume and so
 * reloads the list.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.LeaveListEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.LeaveListAdapter;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe: 家长- 请假列表
 */
public class LeaveListForJzActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private RecyclerView mList;
    private SmartRefreshLayout mRefreshLayout;
    private LeaveListAdapter adapter;
    private TextView mNoData;
    protected LinearLayoutManager layoutManager;
    /**
     * Set once in init from S.dp2px, then read by the item decoration on every offset pass.
     */
    private int dp15;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mList = findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mNoData = findViewById(R.id.no_data);
        // The refresh listener always passes isRefresh true, so each pull or autoRefresh hands
        // updateData the refresh flag.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> findAllVacateManage(true));
        // Load-more is switched off, so the listener on the next line, which only ends the load
        // after 2000 ms, does not run while this stays false.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> refreshLayout.finishLoadMore(2000));

        mTitle.setText("请假列表");
        mTitleRight.setText("添加请假");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));

        mBack.setOnClickListener(v -> finish());
        mTitleRight.setOnClickListener(v -> startActivity(new Intent(LeaveListForJzActivity.this, AddLeaveActivity.class)));


        layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself on updates.
        mList.setHasFixedSize(true);
        mList.setItemAnimator(new DefaultItemAnimator());// 设置添加删除动画

        //在RecyclerView的item间增加15dp的padding
        dp15 = S.dp2px(this,15);
        mList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item also gets top spacing, and every item gets bottom spacing. For
                // example, on a screen where dp15 is 45 px, the first item has 45 px above it and
                // each item has 45 px below, so items sit 45 px apart.
                int position = parent.getChildAdapterPosition(view);
                if(position == 0){
                    outRect.top =dp15;
                }
                outRect.bottom = dp15;
            }
        });

        // The list starts empty; rows arrive only through updateData in the request callbacks.
        adapter = new LeaveListAdapter(this,new ArrayList<>());

        mList.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Jumps back to the first row and then autoRefresh shows the header and fires the refresh
        // listener, so the reload is seen from the start of the list.
        mList.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }

    private void findAllVacateManage(boolean isRefresh) {
        String api = Api.getApi("/schVacateManage/findAllVacateManage");
        Map<String, String> params = new HashMap<>();
        params.put("peopleType", "RELATIVES");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String msg) {
                // Every callback branch ends the refresh first, so the header collapses whether
                // the request fails or succeeds.
                mRefreshLayout.finishRefresh(true);

                showToast(msg);

                // After an error the adapter still gets an empty list together with isRefresh, and
                // the no-data view appears only for a refresh.
                if (isRefresh) mNoData.setVisibility(View.VISIBLE);
                adapter.updateData(new ArrayList<>(), isRefresh);
            }

            @Override
            public void onResponse(HttpRes res) {
                mRefreshLayout.finishRefresh(true);

                if (res.isSuccess()) {
                    List<LeaveListEntity> list = JSON.parseArray(res.getData(), LeaveListEntity.class);
                    // A null or empty result is passed to the adapter as an empty list. It only
                    // shows the no-data view when isRefresh is true.
                    if (list != null && list.size() > 0) {
                        mNoData.setVisibility(View.GONE);
                        adapter.updateData(list, isRefresh);
                    } else {
                        if (isRefresh) mNoData.setVisibility(View.VISIBLE);
                        adapter.updateData(new ArrayList<>(), isRefresh);
                    }
                } else {
                    // A response that is not a success shows the server message and then takes the
                    // same empty-list path as a network error.
                    showToast(res.getMessage());

                    if (isRefresh) mNoData.setVisibility(View.VISIBLE);
                    adapter.updateData(new ArrayList<>(), isRefresh);
                }
            }
        });
    }

    /**
     * Left empty because loading happens from onResume, so the list reloads on every return to
     * this screen.
     */
    @Override
    protected void loadDatas() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_leave_list_for_jz;
    }
}
