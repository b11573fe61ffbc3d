/*
 * Shows score analysis for one exam and subject. onCreate reads both arguments back, and initView
 * embeds a FragmentChengJiQuJian child given the same exam and subject ids. loadDatas fires two
 * independent requests: one fills the summary figures and the other fills the best and weakest
 * class names. Tapping the info view opens the history grade selection, but only when both
 * arguments were given.
 */
package cn.selvelio.education.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.ChengJiHistorySelectGradeActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FragmentChengJiAdmin extends LazyFragment{

    private NameId kaoShi;
    private NameId bean;

    /**
     * Stores both values as Serializable arguments so they survive fragment recreation; either
     * value may be null.
     */
    public static FragmentChengJiAdmin newInstance(NameId kaoShi, NameId nameId){
        FragmentChengJiAdmin fragment = new FragmentChengJiAdmin();
        Bundle bundle = new Bundle();
        bundle.putSerializable("kaoShi", kaoShi);
        bundle.putSerializable("data", nameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the requests then send empty ids.
        if(getArguments() != null){
            kaoShi = (NameId) getArguments().getSerializable("kaoShi");
            bean = (NameId) getArguments().getSerializable("data");
        }
    }

    @Override
    protected int getContentView(){
        return R.layout.fragment_cheng_ji_admin;
    }

    @Override
    protected void initView(View mRootView){
        FragmentChengJiQuJian fragmentChengJiQuJian = FragmentChengJiQuJian.newInstance();
        // commitAllowingStateLoss does not throw if the state was already saved, and it runs
        // later. So setData below reaches the child before the child is attached, with its first
        // argument passed as null.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragmentChengJiQuJian)
                .commitAllowingStateLoss();
        fragmentChengJiQuJian.setData(null, kaoShi == null ? null : kaoShi.getId(), bean == null ? null : bean.getId());

        mRootView.findViewById(R.id.infoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless both the exam and the subject are known.
                if(kaoShi != null && bean != null){
                    ChengJiHistorySelectGradeActivity.startActivity(activity, kaoShi, bean);
                }
            }
        });
    }

    @Override
    protected void loadDatas(){
        // The two requests run independently. Neither waits for the other, and each one updates
        // only its own views.
        getNet();
        getNet2();
    }

    private void getNet(){
        String url = Api.getApi("/examinationAchievementRecord/findHomepageScoreAnalysis");
        Map<String, String> params = new HashMap<>();
        // A missing exam or subject is sent as an empty string rather than left out.
        params.put("examinationId", kaoShi == null ? "" : kaoShi.getId());
        params.put("subjectId", bean != null ? bean.getId() : "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                FragmentChengJiAdmin.this.showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if(res.isSuccess()){
                    JSONObject jsonObject = JSON.parseObject(res.getData());
                    // When a successful response carries no data, the views are left unchanged.
                    if(jsonObject == null) return;
                    S.setText(FragmentChengJiAdmin.this, R.id.date, jsonObject.getString("dateTime"));
                    // Scores and counts are read as ints, so a missing key shows 0. The counts are
                    // shown with fixed Chinese suffix text.
                    S.setText(FragmentChengJiAdmin.this, R.id.maxScore, "" + jsonObject.getIntValue("maxScore"));
                    S.setText(FragmentChengJiAdmin.this, R.id.avgScore, "" + jsonObject.getIntValue("avgScore"));

                    S.setText(FragmentChengJiAdmin.this, R.id.maxDesc, jsonObject.getIntValue("countMaxScore") + "人");
                    S.setText(FragmentChengJiAdmin.this, R.id.avgDesc, jsonObject.getIntValue("countAvgScore") + "人高于平均分");
                    S.setText(FragmentChengJiAdmin.this, R.id.lowDesc, jsonObject.getIntValue("failCount") + "人");
                }else{
                    FragmentChengJiAdmin.this.showToast(res.getMessage());
                }
            }
        });

    }

    private void getNet2(){
        String url = Api.getApi("/examinationAchievementRecord/classPerformance");
        Map<String, String> params = new HashMap<>();
        params.put("examinationId", kaoShi == null ? "" : kaoShi.getId());
        params.put("subjectId", bean != null ? bean.getId() : "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                FragmentChengJiAdmin.this.showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if(res.isSuccess()){
                    JSONObject jsonObject = JSON.parseObject(res.getData());
                    if(jsonObject == null) return;
                    // Fills the best and weakest class names from the bestClass and backwardClass
                    // fields.
                    S.setText(FragmentChengJiAdmin.this, R.id.haoName, jsonObject.getString("bestClass"));
                    S.setText(FragmentChengJiAdmin.this, R.id.huaiName, jsonObject.getString("backwardClass"));
                }else{
                    FragmentChengJiAdmin.this.showToast(res.getMessage());
                }
            }
        });

    }
}
