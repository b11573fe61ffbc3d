/*
 * Shows the user's submitted feedback in a pull-to-refresh list. init wires the refresh header,
 * the title bar and a RecyclerView whose adapter starts with an empty list. Every onResume starts
 * an automatic refresh, which calls findAll(true) to fetch all entries in one request with no
 * paging. The callback then either hands the parsed list to the adapter or clears it and shows the
 * no-data view. The title-bar action opens FeedBackActivity, and the list reloads when this screen
 * resumes afterwards.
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
import cn.selvelio.education.bean.FeedBackEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.FeedBackListAdapter;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedBackListActivity extends BaseActivity {

        private ImageView mBack;
        private TextView mTitle;
        private TextView mTitleRight;
        private RecyclerView mList;
        private TextView mNoData;
        private SmartRefreshLayout mRefreshLayout;
        private FeedBackListAdapter adapter;
        @Override
        protected void init() {
            super.init();
            ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).            statusBarColor(R.color.color_f5f5f5).init();
            mBack = (ImageView) findViewById(R.id.back);
            mTitle = (TextView) findViewById(R.id.title);
            mTitleRight = (TextView) findViewById(R.id.title_right);
            mList = (RecyclerView) findViewById(R.id.list);
            mRefreshLayout = findViewById(R.id.refreshLayout);
            mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
            mNoData = findViewById(R.id.no_data);

            // The pull gesture and autoRefresh both reach this listener; it is the only place
            // findAll is called, and it always passes true.
            mRefreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> {
                    findAll(true);
            });
            // Load-more is switched off, and its listener only ends the load-more animation after
            // 2000 ms without fetching anything.
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> {
                refreshLayout.finishLoadMore(2000);
            });


            mTitle.setText("反馈建议");
            mTitleRight.setText("添加反馈");
            mTitleRight.setTextColor(Color.parseColor("#00C6AF"));
            mBack.setOnClickListener( view -> finish());
            mTitleRight.setOnClickListener(v -> startActivity(new Intent(this,FeedBackActivity.class)));

            // Vertical linear list; setHasFixedSize tells RecyclerView that adapter changes do not
            // alter the list's own size.
            layoutManager = new LinearLayoutManager(this);
            mList.setLayoutManager(layoutManager);
            mList.setHasFixedSize(true);
            mList.setItemAnimator(new DefaultItemAnimator());
            adapter = new FeedBackListAdapter(this, new ArrayList<>());
            mList.setAdapter(adapter);

        }

        @Override
        protected void loadDatas() {

        }

        /**
         * Refreshing on every resume means new feedback added in FeedBackActivity appears after
         * returning here, without any result callback.
         */
        @Override
        protected void onResume() {
            super.onResume();
            mRefreshLayout.autoRefresh();

        }

        /**
         * Layout manager created in init and kept for the list.
         */
        protected LinearLayoutManager layoutManager;

        /**
         * 查询数据
         */
        private void findAll(boolean isRefresh) {

            // The request sends an empty parameter map, so the server decides what findAll
            // returns; the whole list is replaced on each refresh.
            String url = Api.getApi("/infoSuggestFeedback/findAll");
            HashMap<String, String> params = new HashMap<>();
            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
                @Override
                public void onError(String errorText) {
                    // finishRefresh is called first in every branch so the header never stays
                    // spinning, whatever the outcome.
                    mRefreshLayout.finishRefresh(true);
                    showToast(errorText);
                    if (isRefresh) {
                        mNoData.setVisibility(View.VISIBLE);
                        adapter.updateData(new ArrayList<>(),true);
                    }
                }

                @Override
                public void onResponse(HttpRes response) {
                    mRefreshLayout.finishRefresh(true);
                    if (response.isSuccess()) {
                        // response.getData() is parsed as a JSON array of FeedBackEntity. A null
                        // or empty result is handled by the else branch, not passed to the
                        // adapter.
                        List<FeedBackEntity> list = JSON.parseArray(response.getData(), FeedBackEntity.class);

                        if (list != null && list.size() > 0) {
                            mNoData.setVisibility(View.GONE);
                            adapter.updateData(list, isRefresh);
                        } else {
                            // With isRefresh false an empty result would leave the current list
                            // untouched. A refresh clears it instead, so old rows are not shown
                            // next to the no-data view.
                            if (isRefresh) {
                                mNoData.setVisibility(View.VISIBLE);
                                adapter.updateData(new ArrayList<>(),true);

                            }
                        }
                    } else {
                        showToast(response.getMessage());
                        if (isRefresh) {
                            mNoData.setVisibility(View.VISIBLE);
                            adapter.updateData(new ArrayList<>(),true);

                        }
                    }
                }
            });
        }

        @Override
        public int getContentViewId() {
            return R.layout.activity_feedback_list;
        }

}
