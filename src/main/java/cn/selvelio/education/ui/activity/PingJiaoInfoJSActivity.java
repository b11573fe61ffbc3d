/*
 * Lists answer counts per class for one evaluation, passed in as a JSON string extra. It builds on
 * TitleRefreshRecyclerActivity, which supplies the swipe layout, adapter and header fields used
 * here. The header shows the evaluation name, with the description hidden. The first load and
 * every pull-to-refresh call initNet(1). The request carries only the evaluation id, so the page
 * argument only decides whether results replace the list or are appended to it.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*查看评教记录：各班级答题统计*/
public class PingJiaoInfoJSActivity extends TitleRefreshRecyclerActivity<JSONObject> {


    /**
     * Parsed from the "pj" extra before the layout is set. While it is null, initNet only stops
     * the refresh indicators.
     */
    private JSONObject pingJiao;

    public static void startActivity(Context startContext, String data) {
        Intent intent = new Intent(startContext, PingJiaoInfoJSActivity.class);
        intent.putExtra("pj", data);
        startContext.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        pingJiao = JSON.parseObject(getIntent().getStringExtra("pj"));
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected BaseQuickAdapter<JSONObject, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        return "评教记录";
    }


    @Override
    protected View onCreateHeaderView() {
        // Inflated without a parent. init later fills this header by hiding the description and
        // setting the name.
        return LayoutInflater.from(activity).inflate(R.layout.layout_ping_jiao_js_header, null);
    }

    @Override
    protected void init() {
        super.init();
        headerView.findViewById(R.id.pjDesc).setVisibility(View.GONE);
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (pingJiao != null) {
            S.setText(headerView, R.id.pjName, pingJiao.getString("evaluationName"));
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The page-1 load is started through S.startRefresh with the swipe layout, the same
        // request a pull-to-refresh makes.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    /**
     * Last page whose response was applied. It is written on success and left unchanged on failure
     * or an empty later page.
     */
    private int currentPage;

    private void initNet(int page) {
        // Without an evaluation there is nothing to request, so the refresh spinner and the
        // load-more state are both cleared.
        if (pingJiao == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.loadMoreComplete();
            return;
        }
        String api = Api.getApi("/evaTeaEvaluationAnswer/findEvaluationStatistics");
        Map<String, String> params = new HashMap<>();
        // No page number is sent; every call requests the same statistics.
        params.put("evaluationId", pingJiao.getString("id"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                // Only later pages have a load-more footer to mark as failed. A failed page 1 just
                // stops the spinner and shows the toast.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(res.getData(), JSONObject.class);
                    // Page 1 replaces the list, and load-more is turned off when the rows do not
                    // fill the screen.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // For a later page, an empty or null result ends load-more; otherwise its
                        // rows are appended.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_js_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // One row per class, showing the counts for answers A, B and C as strings from the
            // server.
            helper.setText(R.id.name, item.getString("className"));
            helper.setText(R.id.aScore, item.getString("answerA"));
            helper.setText(R.id.bScore, item.getString("answerB"));
            helper.setText(R.id.cScore, item.getString("answerC"));
        }
    }


}
