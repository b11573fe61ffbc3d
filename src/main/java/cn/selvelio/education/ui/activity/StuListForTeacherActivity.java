/*
 * Shows a teacher's student list with a name search box. The initial load and an emptied search
 * box both call findAllStudentInfo, while typed text calls findClassStudentInfo with a
 * studentName. Both post to the same findClassStudentInfo endpoint and pass the parsed result to
 * the adapter as a full replacement. A local broadcast with action action_delete_student lets
 * another screen remove one student from the visible list by id, without a reload.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.StuListForTeacherAdapter;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师端学生信息主页面
 */

public class StuListForTeacherActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private EditText mEditSearch;
    private RecyclerView mRecyclerView;
    /**
     * Holds the last parsed response. The adapter was built with a separate list, so this field is
     * not the list handed to the adapter.
     */
    private List<StuEntity> list = new ArrayList<>();
    protected LinearLayoutManager layoutManager;
    private StuListForTeacherAdapter adapter;
    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Registering the action here is what lets onReceiveLocalBroadcast below see it.
        intentFilter.addAction("action_delete_student");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_delete_student".equals(intent.getAction())) {
            String studentId = intent.getStringExtra("studentId");
            // A missing or empty studentId is ignored, so the adapter is asked to delete only a
            // real id.
            if (S.isNotEmpty(studentId)) {
                adapter.delete(studentId);
            }

        }
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight =  findViewById(R.id.title_right);
        mEditSearch =  findViewById(R.id.edit_search);
        mRecyclerView =  findViewById(R.id.recyclerView);


        mTitle.setText("学生信息");

        mBack.setOnClickListener(view -> finish());
        // The adapter starts empty; rows appear only after loadDatas or a search response.
        List<StuEntity> mList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StuListForTeacherAdapter(this,mList);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position, entity) -> {

            Intent intent = new Intent(StuListForTeacherActivity.this,StuInfoActivity.class);
            intent.putExtra("studentId",entity.getId());
            startActivity(intent);
        });
        // Fires on every change, so each keystroke sends a request; deleting back to an empty box
        // reloads the unfiltered list.
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
                // Only emptiness is checked here; findClassStudentInfo reads the query again from
                // mEditSearch.
                if (TextUtils.isEmpty(charSequence.toString())){
                    findAllStudentInfo(true);
                }else {
                    findClassStudentInfo();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_stu_list_for_teacher;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Initial load with the refresh flag, replacing whatever the adapter holds.
        findAllStudentInfo(true);
    }

    /**
     * This calls the same findClassStudentInfo endpoint with no studentName. Like the search, it
     * cancels an earlier request on that tag.
     */
    private void findAllStudentInfo(boolean isRefresh) {
        // Both callbacks close this indicator, so it does not stay up after an error.
        showLoading();
        String api = Api.getApi("/schStudentInfo/findClassStudentInfo");
        // 取消同一接口上尚未返回的请求
        NetworkTask.getInstance().cancelTag(api);
        // Left empty, so the server receives no studentName filter.
        final Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(this, api, map) {
            @Override
            public void onError(String e) {
                closeLoading();
                showToast(e);

            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // Overwrites the field with the parsed rows; the next check treats null and an
                    // empty list alike.
                    list = JSON.parseArray(httpRes.getData(), StuEntity.class);
                    if (list != null && list.size() > 0) {
                        adapter.updateData(list,isRefresh);
                    } else {
                        if (isRefresh) {
                            // With isRefresh true, an empty result still reaches the adapter so
                            // stale rows are replaced, and the toast below reports that nothing
                            // was found.
                            adapter.updateData(list,isRefresh);
                        }
                        showToast("未查询到数据");
                    }
                } else {
                    // A non-success reply only shows the server message; the current rows stay.
                    showToast(httpRes.getMessage());

                }
            }
        });
    }

    private void findClassStudentInfo() {
        // Same endpoint as findAllStudentInfo; the request differs only by the studentName
        // parameter.
        String api = Api.getApi("/schStudentInfo/findClassStudentInfo");
        // 取消同一接口上尚未返回的请求
        NetworkTask.getInstance().cancelTag(api);
        final Map<String, String> map = new HashMap<>();
        // Read when the request is built, so the query matches the box's text at that moment.
        map.put("studentName", mEditSearch.getText().toString());
        // Unlike findAllStudentInfo, this shows no loading indicator.
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(this, api, map) {
            @Override
            public void onError(String e) {
                showToast(e);

            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    list = JSON.parseArray(httpRes.getData(), StuEntity.class);
                    // Both branches replace the rows with refresh=true; an empty result also shows
                    // a toast.
                    if (list != null && list.size() > 0) {
                        adapter.updateData(list,true);
                    } else {
                        adapter.updateData(list,true);
                        showToast("未查询到数据");
                    }
                } else {
                    showToast(httpRes.getMessage());

                }
            }
        });
    }
}
