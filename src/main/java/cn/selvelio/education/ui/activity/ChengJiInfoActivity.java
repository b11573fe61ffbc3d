/*
 * Shows the per-student results of one class for one exam subject. startActivity stores a
 * KaoShiChengJiClass under "item", and onCreateBeforeSetContentView reads it back. init fills the
 * header and hands the class, exam and subject ids to the FragmentChengJiQuJian. initNet requests
 * the record list with the same three ids and feeds the adapter. Both the first load and a refresh
 * ask for page 1; the page argument only decides whether results replace the list or are appended
 * to it. MyAdapter numbers the rows, colours them by pass state and alternates their backgrounds.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.KaoShiChengJi;
import cn.selvelio.education.bean.KaoShiChengJiClass;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiQuJian;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengJiInfoActivity extends TitleRefreshRecyclerActivity<KaoShiChengJi> {

    /**
     * Null when the activity was started without an "item" extra; the header then stays unfilled
     * and the request sends empty ids.
     */
    private KaoShiChengJiClass item;
    /**
     * Set only after a page has been applied successfully in onResponse.
     */
    private int currentPage;

    /**
     * The key "item" must match the one read in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, KaoShiChengJiClass item) {
        Intent in = new Intent(context, ChengJiInfoActivity.class);
        in.putExtra("item", item);
        context.startActivity(in);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Null when no "item" extra was passed.
        item = (KaoShiChengJiClass) getIntent().getSerializableExtra("item");
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, final BaseQuickAdapter<KaoShiChengJi, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected String getTitleText() {
        return "成绩详情";
    }

    @Override
    protected View onCreateHeaderView() {
        // Inflated with a null parent; init fills its keMu, date, kaoShiName and className views.
        return LayoutInflater.from(activity).inflate(R.layout.layout_cheng_ji_info_header, null);
    }

    @Override
    protected void init() {
        super.init();
        if (item != null) {
            S.setText(headerView, R.id.keMu, item.getSubjectName());
            S.setText(headerView, R.id.date, item.getDateTime());
            S.setText(headerView, R.id.kaoShiName, item.getExaminationName());
            S.setText(headerView, R.id.className, item.getClassName());

            // The fragment lookup is posted to run after the current work on the UI thread rather
            // than immediately; if no quJianFragment is found then, its data is never set.
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    FragmentChengJiQuJian fragmentChengJiQuJian = (FragmentChengJiQuJian) getSupportFragmentManager().findFragmentById(R.id.quJianFragment);
                    if (fragmentChengJiQuJian != null) {
                        // Ids become strings by concatenation, e.g. classId 12 becomes "12".
                        fragmentChengJiQuJian.setData(item.getClassId() + "", item.getExaminationId() + "", item.getSubjectId() + "");
                    }
                }
            });
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The initial load passes a page-1 request to S.startRefresh, while pull-to-refresh in
        // onRefresh requests the same page directly.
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
     * No page parameter is sent, so page only selects how the response is applied to the adapter.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/examinationAchievementRecord/findAllAchievementRecord");
        Map<String, String> params = new HashMap<>();
        // A null item yields empty strings here instead of a NullPointerException.
        params.put("examinationId", item == null ? "" : item.getExaminationId() + "");
        params.put("classId", item == null ? "" : item.getClassId() + "");
        params.put("subjectId", item == null ? "" : item.getSubjectId() + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    // The data field is parsed as a JSON array of KaoShiChengJi.
                    List<KaoShiChengJi> students = JSON.parseArray(response.getData(), KaoShiChengJi.class);
                    if (page == 1) {
                        // Page 1 replaces every row, and load-more is then switched off if the
                        // rows do not fill the list.
                        adapter.setNewData(students);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(students)) {
                            adapter.addData(students);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page means no more data, so load-more is ended rather
                            // than failed.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A server-reported failure shows its message, and on later pages load-more is
                    // marked failed so it can be retried.
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter<KaoShiChengJi, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    /**
     * Binds one item_cheng_ji_info_list row per KaoShiChengJi.
     */
    private class MyAdapter extends BaseQuickAdapter<KaoShiChengJi, BaseViewHolder> {

        private int colorStatus;

        public MyAdapter() {
            super(R.layout.item_cheng_ji_info_list);
            // The colour is resolved once here rather than on every bind.
            colorStatus = getResources().getColor(R.color.colorStatus2);
        }

        @Override
        protected void convert(BaseViewHolder helper, KaoShiChengJi item) {
            // Adapter positions include header rows. With one header, absolute position 1 gives
            // position 0, so the index shows "1".
            int position = helper.getAbsoluteAdapterPosition() - getHeaderLayoutCount();

            helper.setText(R.id.index, (position + 1) + "");
            helper.setText(R.id.name, item.getStudentName());
            helper.setText(R.id.score, item.getScore() + "");

            // Only scoreType 1 gets dark grey text. Any other value, such as 0, colours both the
            // type and score labels with colorStatus2.
            if (item.getScoreType() == 1) {
                helper.setText(R.id.type, "及格");
                helper.setTextColor(R.id.type, 0xFF333333);
                helper.setTextColor(R.id.score, 0xFF333333);
            } else {
                helper.setText(R.id.type, "不及格");
                helper.setTextColor(R.id.type, colorStatus);
                helper.setTextColor(R.id.score, colorStatus);
            }
            // Alternate row backgrounds
            if (position % 2 == 0) {
                // Position 0 is even, so the first data row uses the eee selector, the second the
                // fff one, and so on.
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            }
        }
    }
}
