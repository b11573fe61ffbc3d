/*
 * Shows a paged list of training-background entries with their review status, building on
 * TitleRefreshRecyclerActivity. It supplies the adapter, title, item spacing and page loading.
 * initNet(page) fetches one page: page 1 replaces the list, later pages are appended, and
 * currentPage records the last page that loaded. The "添加" action opens the edit screen, and an
 * ACTION_BEI_JING_ADDED local broadcast reloads from page 1.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShouXunBeiJing;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShouXunBeiJingActivity extends TitleRefreshRecyclerActivity<ShouXunBeiJing> {

    /**
     * Registered in initIntentFilter; when received, onReceiveLocalBroadcast calls loadDatas,
     * which reloads from page 1.
     */
    public static final String ACTION_BEI_JING_ADDED = "ACTION_BEI_JING_ADDED";

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, ShouXunBeiJingActivity.class));
    }


    @Override
    protected void initIntentFilter(final IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_BEI_JING_ADDED);
    }

    @Override
    protected void onReceiveLocalBroadcast(final BaseActivity activity, final Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_BEI_JING_ADDED.equals(intent.getAction())) {
            // Reloading starts again from page 1, so a newly added entry shows up and the paging
            // state resets.
            loadDatas();
        }
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ShouXunBeiJing, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Every item gets 16 dp of space on the left, right and bottom and none on top, so cards
        // sit 16 dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        actionText.setText("添加");
        actionIcon.setImageResource(R.mipmap.add_green);

        actionIcon.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditShouXunBeiJingActivity.startActivity(activity);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that loaded; a failed or empty load leaves
                // currentPage as it was, so the next request retries the same page.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts from page 1, which replaces the adapter data.
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ShouXunBeiJing, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Last page that loaded successfully. It is set when page 1 succeeds, including an empty
     * reply, or when a later page returns rows.
     */
    private int currentPage;


    private void initNet(final int page) {
        final String api = Api.getApi("/psyTrainingBackground/findAllTrainingBackground");
        final Map<String, String> params = new HashMap<>();
        // The page number is sent as a string, for example "2".
        params.put("page", "" + page);
        NetworkTask.getInstance()
                .OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {

                    @Override
                    public void onError(final String errorMsg) {
                        S.stopRefresh(swipeRefreshLayout);
                        showToast(errorMsg);

                        // The empty view is switched on only after a reply or error arrives, so it
                        // does not flash before the first load.
                        adapter.isUseEmpty(true);
                        // A failed page 1 only shows a toast and keeps the current rows; only
                        // load-more requests report failure to the adapter.
                        if (page > 1) {
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onResponse(final HttpRes res) {
                        S.stopRefresh(swipeRefreshLayout);
                        adapter.isUseEmpty(true);
                        if (res.isSuccess()) {
                            final List<ShouXunBeiJing> data = JSON.parseArray(res.getData(), ShouXunBeiJing.class);
                            // Example: page 1 sets the rows and currentPage = 1; page 2 with 10
                            // rows appends them and sets currentPage = 2; an empty page 3 calls
                            // loadMoreEnd and leaves currentPage at 2.
                            if (page == 1) {
                                adapter.setNewData(data);
                                currentPage = page;
                            } else {
                                if (S.isNotEmpty(data)) {
                                    adapter.addData(data);
                                    currentPage = page;
                                    adapter.loadMoreComplete();
                                } else {
                                    adapter.loadMoreEnd();
                                }
                            }
                        } else {
                            //系统返回错误信息
                            showToast(res.getMessage());
                            if (page > 1) {
                                adapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    private class MyAdapter extends BaseQuickAdapter<ShouXunBeiJing, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_shou_xun_bei_jing);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShouXunBeiJing item) {
            helper.setText(R.id.date, item.getStrDate());
            helper.setText(R.id.content, item.getTrainingProjec());

            // Status 0 shows "审核中" and 2 shows "审核不通过". Any other value is treated as approved,
            // and its label is hidden.
            if (item.getStatus() == 0) {
                helper.setText(R.id.status, "审核中");
                helper.setVisible(R.id.status, true);
            } else if(item.getStatus() == 2) {
                helper.setText(R.id.status, "审核不通过");
                helper.setVisible(R.id.status, true);
            } else{
                helper.setText(R.id.status, "审核通过");
                helper.setVisible(R.id.status, false);
            }

            // Clicking the card does nothing, because the list sets no item click handling.
            helper.getView(R.id.cardView).setClickable(false);
        }
    }

    @Override
    protected String getTitleText() {
        return "受训背景";
    }

}
