/*
 * Shows the teacher-side evaluation results, with one row per class. loadDatas first asks for the
 * latest evaluation. setPingJiao then shows its name, or "暂无" when there is none, and starts a
 * page-1 load. initNet requests the statistics for that evaluation id, and each row shows the
 * class name and the values in answerA, answerB and answerC. A text action in the title bar opens
 * the evaluation history screen.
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

/**
 * @Desc: 教师-评教
 */
public class PingJiaoJSActivity extends TitleRefreshRecyclerActivity<JSONObject> {

    /**
     * 当前页数
     */
    private int currentPage;

    /**
     * Stays null until the latest-evaluation reply arrives. While it is null, initNet only ends
     * the loading state.
     */
    private JSONObject pingJiao;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PingJiaoJSActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<JSONObject, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected View onCreateHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_ping_jiao_js_header, null);
    }

    @Override
    protected void init() {
        super.init();

        // The title bar action is shown as text only, with the icon hidden.
        actionIcon.setVisibility(View.GONE);
        actionText.setText("评教记录");
        actionView.setVisibility(View.VISIBLE);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingJiaoHistoryJSActivity.startActivity(activity);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // Sent with an empty parameter map. The server picks the latest evaluation without any
        // filter from this screen.
        String url = Api.getApi("/evaTeaEvaluationRecord/findTeacherNewEvaluation");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes entity) {
                if (entity.isSuccess()) {
                    // The reply data is parsed as a single object, and setPingJiao also handles a
                    // null result.
                    JSONObject object = JSON.parseObject(entity.getData());
                    setPingJiao(object);

                } else {
                    showToast(entity.getMessage());
                }
            }
        });
    }

    /**
     * Stores the evaluation. When there is none, the header shows a placeholder and
     * setNewData(null) clears the rows. Otherwise the header shows its "name" and the statistics
     * load starts at page 1.
     */
    private void setPingJiao(JSONObject object) {
        pingJiao = object;
        if (pingJiao == null) {
            S.setText(headerView, R.id.pjName, "暂无");
            adapter.setNewData(null);

        } else {
            S.setText(headerView, R.id.pjName, pingJiao.getString("name"));
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet(1);
                }
            });
        }
    }

    @Override
    protected void onRefresh() {
        // A pull-to-refresh reloads statistics only. It does not ask again for the latest
        // evaluation.
        initNet(1);
    }

    /**
     * Requests statistics for the given page. Page 1 replaces the rows, and a higher page appends
     * them or ends load-more when it is empty.
     */
    private void initNet(final int page) {
        if (pingJiao == null) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.loadMoreComplete();
            return;
        }

        String url = Api.getApi("/evaTeaEvaluationAnswer/findEvaluationStatistics");
        Map<String, String> params = new HashMap<>();
        // Filters by evaluation id only, so the reply covers every class in that evaluation.
        params.put("evaluationId", pingJiao.getString("id"));

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // The empty view is turned on once a reply or an error comes back.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes entity) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (entity.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(entity.getData(), JSONObject.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // After page 1, load-more is disabled when the rows do not fill the
                        // screen.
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
                    // Only load-more pages report failure to the adapter. A page-1 failure just
                    // shows the message.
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
        return "教师评教";
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ping_jiao_info_js_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Rows are labelled by "className", and the answer counts are shown as text without
            // change.
            helper.setText(R.id.name, item.getString("className"));
            helper.setText(R.id.aScore, item.getString("answerA"));
            helper.setText(R.id.bScore, item.getString("answerB"));
            helper.setText(R.id.cScore, item.getString("answerC"));
        }
    }
}
