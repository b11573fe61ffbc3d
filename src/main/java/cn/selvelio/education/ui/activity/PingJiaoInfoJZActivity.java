/*
 * Shows one class's evaluation results. The "pj" and "class" extras are parsed into pingJiao and
 * classData before anything else runs. The header shows the evaluation name, and initNet asks the
 * statistics endpoint for rows filtered by evaluation id, class name and school id. A page-1 reply
 * replaces the list, and any later page is appended or ends the list. Each row shows a teacher's
 * image, name, type and the values in answerA, answerB and answerC.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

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
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc: 评教详情
 */
public class PingJiaoInfoJZActivity extends TitleRefreshRecyclerActivity<JSONObject> {

    /**
     * 当前页数
     */
    private int currentPage;

    /**
     * Parsed from the "pj" extra. Its "id" filters the request and its "evaluationName" fills the
     * header. Each use checks it for null, and initNet sends nothing while it is null.
     */
    private JSONObject pingJiao;
    /**
     * Parsed from the "class" extra. Its "name" is sent as className and used as the title, and
     * its "schoolId" is also sent.
     */
    private JSONObject classData;

    /**
     * Both strings must be JSON object text, because onCreateBeforeSetContentView parses them with
     * JSON.parseObject under the same "pj" and "class" keys.
     */
    public static void startActivity(Context context, String pj, String data) {
        Intent intent = new Intent(context, PingJiaoInfoJZActivity.class);
        intent.putExtra("pj", pj);
        intent.putExtra("class", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        pingJiao = JSON.parseObject(getIntent().getStringExtra("pj"));
        classData = JSON.parseObject(getIntent().getStringExtra("class"));
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected View onCreateHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_ping_jiao_info_jz_header, null);
    }

    @Override
    protected void init() {
        super.init();
        // A null evaluation leaves the header name empty instead of failing.
        S.setText(headerView, R.id.pjName, pingJiao == null ? "" : pingJiao.getString("evaluationName"));
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The runnable requests page 1, so the first load and a pull-to-refresh take the same
        // path.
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
     * Builds the statistics request for the given page. On success, page 1 replaces the adapter
     * data and higher pages append to it. Only this screen's own callers pass 1.
     */
    private void initNet(final int page) {
        // With no evaluation or no class, there is nothing to query. The refresh and load-more
        // state is still ended so the list does not stay in a loading state.
        if (pingJiao == null || classData == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.loadMoreComplete();
            return;
        }

        String url = Api.getApi("/evaTeaEvaluationAnswer/findEvaluationStatistics");
        Map<String, String> params = new HashMap<>();
        params.put("evaluationId", pingJiao.getString("id"));
        params.put("className", classData == null ? "" : classData.getString("name"));
        params.put("schoolId", classData == null ? "" : classData.getString("schoolId"));

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // Only load-more pages report the failure to the adapter. A page-1 failure just
                // ends the refresh and shows the message.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes entity) {
                S.stopRefresh(swipeRefreshLayout);
                if (entity.isSuccess()) {
                    // The reply data is expected to be a JSON array, with one object per row.
                    List<JSONObject> list = JSON.parseArray(entity.getData(), JSONObject.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // After a fresh page 1, load-more is disabled when the rows do not fill
                        // the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;

                    } else {
                        // An empty later page marks the end. For example, if page 2 returns [],
                        // loadMoreEnd is called and currentPage stays at 1.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();

                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(entity.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter<JSONObject, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        // Falls back to a fixed title when no class object was passed.
        return classData == null ? "评教" : classData.getString("name");
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_jz_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView headIcon = helper.getView(R.id.headIcon);
            // The "image" value is loaded by Glide as the teacher's picture. The three answer
            // counts are shown as text, exactly as they come back.
            Glide.with(PingJiaoInfoJZActivity.this).load(item.getString("image")).into(headIcon);
            helper.setText(R.id.name, item.getString("teacherName"));
            helper.setText(R.id.type, item.getString("teacherType"));
            helper.setText(R.id.aScore, item.getString("answerA"));
            helper.setText(R.id.bScore, item.getString("answerB"));
            helper.setText(R.id.cScore, item.getString("answerC"));
        }
    }
}
