/*
 * Shows the score analysis for one student's subject result, passed in through the intent,
 * entirely inside the list's header view. Each refresh, automatic on load or by pull-down, sends
 * two independent requests. The first fills in the rank change. The second fills in class maximum
 * and average, the student's own score, and passes the exam/class/subject ids to an embedded
 * score-range fragment. Each request stops the refresh spinner on its own completion, so the
 * spinner may stop before the other request has answered.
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

/**
 * Nothing in this class adds rows, so all visible content lives in the header view.
 */
public class KeMuChengJiInfoActivity extends TitleRefreshRecyclerActivity<String> {
    /**
     * Read from the intent before the content view is set. initNet dereferences it without a null
     * check, while the second callback checks it.
     */
    private KaoShiChengJi chengJi;

    public static void startActivity(Context context, KaoShiChengJi chengJi) {
        Intent intent = new Intent(context, KeMuChengJiInfoActivity.class);
        // Passed as a Serializable extra and read back with getSerializableExtra.
        intent.putExtra("chengJi", chengJi);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        chengJi = (KaoShiChengJi) getIntent().getSerializableExtra("chengJi");
        // Opaque light grey window background (ARGB 0xffeeeeee).
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<String, BaseViewHolder> myAdapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false));
    }

    @Override
    protected View onCreateHeaderView() {
        // Inflated without a parent and returned as the list header; the result views below are
        // looked up in it.
        return LayoutInflater.from(activity).inflate(R.layout.layout_ke_mu_cheng_ji_info_header, null);
    }

    @Override
    protected void init() {
        super.init();

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // Shows the refresh spinner and then runs the first load.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet();
            }
        });
    }

    @Override
    protected void onRefresh() {
        initNet();
    }

    private void initNet() {
        // 个人成绩：排名升降
        String url = Api.getApi("/examinationAchievementRecord/studentPerformance");
        Map<String, String> requestParams = new HashMap<>();
        // Ids are turned into strings. The four of them identify one student's result for one
        // subject of one exam in one class.
        requestParams.put("examinationId", chengJi.getExaminationId() + "");
        requestParams.put("classId", chengJi.getClassId() + "");
        requestParams.put("subjectId", chengJi.getSubjectId() + "");
        requestParams.put("studentId", chengJi.getStudentId() + "");
        NetworkTask.getInstance().OkHttpApi(url, requestParams, new FastJsonCallback(activity, url, requestParams) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    // The data is a single signed rank difference. 5 shows "排名进步了5名" with the up
                    // icon, -3 shows "排名下降了3名" with the down icon, and null or 0 shows no change
                    // with image resource 0.
                    Integer diff = JSON.parseObject(res.getData(), Integer.class);
                    if (diff == null || diff == 0) {
                        S.setText(headerView, R.id.mingci, "排名无变化");
                        S.setImageRes(headerView, R.id.mingciIcon, 0);
                    } else if (diff < 0) {
                        S.setText(headerView, R.id.mingci, "排名下降了" + Math.abs(diff) + "名");
                        S.setImageRes(headerView, R.id.mingciIcon, R.mipmap.ic_pai_ming_down);
                    } else {
                        S.setText(headerView, R.id.mingci, "排名进步了" + Math.abs(diff) + "名");
                        S.setImageRes(headerView, R.id.mingciIcon, R.mipmap.ic_pai_ming_up);
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });

        // 成绩分析
        url = Api.getApi("/examinationAchievementRecord/findScoreAnalysis");
        // Uses a new map rather than clearing the old one, because the first callback was built
        // with the first map and still holds it.
        requestParams = new HashMap<>();
        requestParams.put("examinationId", chengJi.getExaminationId() + "");
        requestParams.put("classId", chengJi.getClassId() + "");
        requestParams.put("subjectId", chengJi.getSubjectId() + "");
        NetworkTask.getInstance().OkHttpApi(url, requestParams, new FastJsonCallback(activity, url, requestParams) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                // Stops the spinner regardless of whether the rank request has finished.
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<KaoShiChengJiClass> list = JSON.parseArray(res.getData(), KaoShiChengJiClass.class);
                    if (S.isNotEmpty(list)) {
                        // Only the first element is used; an empty list leaves the class figures
                        // untouched.
                        KaoShiChengJiClass kaoShiChengJiClass = list.get(0);
                        S.setText(KeMuChengJiInfoActivity.this, R.id.maxScore, kaoShiChengJiClass.getMaxScore() + "");
                        S.setText(KeMuChengJiInfoActivity.this, R.id.avgScore, kaoShiChengJiClass.getAvgScore() + "");
                        S.setText(KeMuChengJiInfoActivity.this, R.id.maxDesc, kaoShiChengJiClass.getCountMaxScore() + "人");
                        S.setText(KeMuChengJiInfoActivity.this, R.id.avgDesc, kaoShiChengJiClass.getCountAvgScore() + "人高于平均分");
                    }
                    // The student's own subject, date and score are only filled in when this
                    // second request succeeds; if it fails they stay empty.
                    if (chengJi != null) {
                        S.setText(adapter.getHeaderLayout(), R.id.keMu, chengJi.getStudentName() + " · " + chengJi.getSubjectName());
                        S.setText(adapter.getHeaderLayout(), R.id.date, chengJi.getStrDate());
                        S.setText(adapter.getHeaderLayout(), R.id.score, chengJi.getScore() + "");
                        S.setTextColor(adapter.getHeaderLayout(), R.id.score,
                                chengJi.getScoreType() == 1 ? 0xff333333 : getResources().getColor(R.color.colorStatus2));
                        // Looked up by id as a fragment declared in the layout; skipped if it is
                        // not found.
                        FragmentChengJiQuJian fragment = (FragmentChengJiQuJian) getSupportFragmentManager().findFragmentById(R.id.quJianFragment);
                        if (fragment != null) {
                            fragment.setData(chengJi.getClassId() + "", chengJi.getExaminationId() + "", chengJi.getSubjectId() + "");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Binds nothing for its rows; it only provides the item layout that onCreateAdapter hands to
     * the base class.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_stu_sign_for_teacher_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

        }
    }

    @Override
    protected BaseQuickAdapter<String, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        return "成绩分析";
    }
}
