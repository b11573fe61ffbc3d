/*
 * Shows one student's per-subject scores for a given exam as a pull-to-refresh list, with a header
 * naming the student's grade and class. newInstance stores the student and exam. The first request
 * starts from onFirstUserVisible, or right away from setData if the view already exists. initNet
 * posts the exam id and student code and fills the adapter from the returned records. Tapping a
 * card opens KeMuChengJiInfoActivity for that record.
 */
package cn.selvelio.education.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.KaoShi;
import cn.selvelio.education.bean.KaoShiChengJi;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.KeMuChengJiInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//学生成绩
public class FragmentChengJiStudent extends FragmentRefreshRecycler {
    /**
     * Last page that loaded successfully; it is set only in the success paths of initNet.
     */
    private int currentPage;
    private MyAdapter adapter;
    private KaoShi kaoShi;
    private NameId student;

    public static FragmentChengJiStudent newInstance(NameId student, KaoShi kaoShi) {
        FragmentChengJiStudent f = new FragmentChengJiStudent();
        // Runs before the view exists, so adapter is still null and the first load is left to
        // onFirstUserVisible.
        f.setData(student, kaoShi);
        return f;
    }

    private void setData(NameId student, KaoShi kaoShi) {
        this.student = student;
        this.kaoShi = kaoShi;
        // The first load starts here only once the view exists; otherwise it waits until the fragment is first visible.
        if (adapter != null) onFirstUserVisible();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the "暂无内容哦" view hidden until a request has finished; both callbacks switch it on,
        // so an empty result then shows it instead of flashing it during the first load.
        adapter.isUseEmpty(false);
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_cheng_ji_student_header, null);
        adapter.setHeaderView(headerView);
    }

    @Override
    public void onFirstUserVisible() {
        // Shows the refresh spinner and loads page 1; each callback of initNet stops the spinner
        // again.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    private void initNet(final int page) {
        String url = Api.getApi("/examinationAchievementRecord/findAllAchievementRecord");
        Map<String, String> params = new HashMap<>();
        // A missing exam or student is sent as an empty string rather than omitted; the student is
        // identified by its code, not an id.
        params.put("examinationId", kaoShi == null ? "" : kaoShi.getId() + "");
        params.put("studentId", student != null ? student.getCode() + "" : "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // The load-more failure state applies only to pages after the first. In this file
                // initNet is only called with page 1.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes r) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (r.isSuccess()) {
                    List<KaoShiChengJi> s = JSON.parseArray(r.getData(), KaoShiChengJi.class);
                    if (page == 1) {
                        // Page 1 replaces the list, and load-more is disabled when the results do
                        // not fill the screen.
                        adapter.setNewData(s);
                        adapter.disableLoadMoreIfNotFullPage();
                        if (S.isNotEmpty(s)) {
                            // The header text joins the first record's grade and class names; for
                            // example, "高一" and "3班" give "高一3班". An empty result leaves the
                            // header text unchanged.
                            String className = s.get(0).getGradeName() + s.get(0).getClassName();
                            S.setText(adapter.getHeaderLayout(), R.id.className, className);
                        }
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(s)) {
                            adapter.addData(s);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), r.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<KaoShiChengJi, BaseViewHolder> {
        /**
         * One listener is shared by all cards; it finds the record through the view tag that
         * convert sets on each card.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaoShiChengJi tag = (KaoShiChengJi) v.getTag();
                KeMuChengJiInfoActivity.startActivity(activity, tag);
            }
        };
        /**
         * Resolved once when the adapter is built in initView, which needs the fragment to be
         * attached for getResources.
         */
        private int colorStatus = getResources().getColor(R.color.colorStatus2);

        public MyAdapter() {
            super(R.layout.item_student_cheng_ji);
        }

        @Override
        protected void convert(BaseViewHolder helper, KaoShiChengJi item) {
            helper.setText(R.id.keMu, item.getSubjectName())
                    .setText(R.id.score, item.getScore() + "")
                    .setTextColor(R.id.score, item.getScoreType() == 1 ? 0xff333333 : colorStatus)
                    .setText(R.id.date, item.getStrDate());
            // The tag is reset on every bind, so a recycled card always opens the record it
            // currently shows.
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
}
