/*
 * Lists every teacher in a pull-to-refresh RecyclerView and opens the detail screen when a row is
 * tapped. Each onResume calls autoRefresh, whose refresh listener runs findAllTeacherInfo(true),
 * so the list is rebuilt after the user returns from the add or detail screens. Load-more is
 * disabled, and the whole list comes from one request with no paging.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.TeacherListAdapter;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherListActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mList;
    private TextView mNoData;

    private LinearLayoutManager layoutManager;
    private TeacherListAdapter adapter;

    /**
     * Initial backing list handed to the adapter; later results reach the adapter through
     * updateData.
     */
    private List<TeacherInfo> list = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_teacher_list;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mList = findViewById(R.id.list);
        mNoData = findViewById(R.id.no_data);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setOnRefreshListener(refreshlayout -> findAllTeacherInfo(true));
        mRefreshLayout.setEnableLoadMore(false);
        // Load-more is off, so this listener only ends the footer animation after 2000 ms if it
        // ever runs.
        mRefreshLayout.setOnLoadMoreListener(refreshlayout -> refreshlayout.finishLoadMore(2000));

        mTitle.setText("教师信息");
        mTitleRight.setText("添加教师");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));

        mBack.setOnClickListener(v -> finish());

        mTitleRight.setOnClickListener(v -> {
            // Request code 1001 is passed, but the list reloads through onResume on return
            // whatever the result.
            startActivityForResult(new Intent(this, AddOrEditTeacherActivity.class), 1001);
        });

        layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        mList.setHasFixedSize(true);
        mList.setItemAnimator(new DefaultItemAnimator());
        adapter = new TeacherListAdapter(this, list);
        mList.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position, data) -> {
            Intent intent = new Intent(this, TeacherInfoForJZActivity.class);
            // Only the id is passed; the detail screen fetches the full record itself.
            intent.putExtra("teacherId", data.getId());
            startActivity(intent);
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the refresh header, which calls the refresh listener and so
        // findAllTeacherInfo(true).
        mRefreshLayout.autoRefresh();
    }

    /**
     * isRefresh decides how an empty or failed result is shown. On a refresh the empty view
     * appears, and an empty result hands the adapter an empty list; otherwise the current rows
     * stay. The refresh animation is finished on every path.
     */
    private void findAllTeacherInfo(boolean isRefresh) {
        String api = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String errorMsg) {
                mRefreshLayout.finishRefresh(true);
                showToast(errorMsg);
                if (isRefresh)
                    mNoData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(HttpRes response) {
                // Hidden first on every response, then shown again below for an empty refresh or a
                // failed request.
                mNoData.setVisibility(View.GONE);
                mRefreshLayout.finishRefresh(true);
                if (response.isSuccess()) {
                    List<TeacherInfo> list = JSON.parseArray(response.getData(), TeacherInfo.class);
                    if (list != null && list.size() > 0) {
                        adapter.updateData(list, isRefresh);
                    } else if (isRefresh) {
                        adapter.updateData(new ArrayList<>(), isRefresh);
                        mNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(response.getMessage());
                    if (isRefresh)
                        mNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
