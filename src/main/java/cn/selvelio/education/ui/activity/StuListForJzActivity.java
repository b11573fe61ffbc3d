/*
 * Lists the students linked to the signed-in parent and sends taps to face collection, a check
 * screen or the detail screen. Data arrives only through pull-to-refresh: onResume calls
 * autoRefresh, and the refresh listener runs findAllStudentInfo(true). So the list reloads on
 * first display and again each time the user returns, for example after adding a student. The
 * response callback ends the refresh animation, hands the parsed rows to the adapter and toggles
 * the no-data view. loadDatas is left empty, so nothing loads through that hook.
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
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.StuListAdapter;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:  学生信息 -- 家长
 */

public class StuListForJzActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private RecyclerView mList;
    private SmartRefreshLayout mRefreshLayout;
    private StuListAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * Passed to the adapter at construction; the network callback never writes to this field.
     */
    private List<StuEntity> list = new ArrayList<>();
    private TextView mNoData;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f5f5f5)
                .init();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mList = (RecyclerView) findViewById(R.id.list);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // ClassicsHeader supplies the pull-down indicator, and a completed pull fires the listener
        // below.
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mNoData = (TextView) findViewById(R.id.no_data);

        //下拉刷新
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // This is the only call site, so isRefresh is always true in this file.
            findAllStudentInfo(true);
        });
        //禁用加载更多
        mRefreshLayout.setEnableLoadMore(false);
        //加载更多
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> refreshLayout.finishLoadMore(2000));

        mTitle.setText("学生信息");
        mTitleRight.setText("添加学生");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));

        mBack.setOnClickListener(view -> finish());

        mTitleRight.setOnClickListener(view -> {
            //添加学生
            startActivityForResult(new Intent(StuListForJzActivity.this, AddStuInfoActivity.class), 1001);
        });


        layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // relayout of itself when rows change.
        mList.setHasFixedSize(true);
        mList.setItemAnimator(new DefaultItemAnimator());
        adapter = new StuListAdapter(this,list);
        mList.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position, entity) -> {
            // 只有面部采集没完成的时候，可以点击面部采集
            if (view.getId() == R.id.tv_face_collection && entity.getFaceRecognitionStatus() != 1) {
                Intent imageIntent = new Intent(StuListForJzActivity.this, FaceRecognitionActivity.class);
                imageIntent.putExtra("sourceId", entity.getId());
                imageIntent.putExtra("sourceType", "STUDEND");
                startActivity(imageIntent);
            } else if (view.getId() == R.id.active ){
                // The static helper receives the whole entity rather than just its id.
                CheckStudentInfoActivity.startActivity(StuListForJzActivity.this,entity);
            } else {
                Intent intent = new Intent(StuListForJzActivity.this, StuInfoActivity.class);
                intent.putExtra("studentId", entity.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first; the refresh listener then performs the
        // request.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void loadDatas() {
    }

    private void findAllStudentInfo(boolean isRefresh) {
        String api = Api.getApi("/schStudentInfo/findAllStudentInfo");
        // No parameters are added, so the request carries an empty map.
        final Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(this, api, map) {
            @Override
            public void onError(String e) {
                // Called with success=true on both outcomes, so the header animation always ends.
                mRefreshLayout.finishRefresh(true);
                showToast(e);
                // On a failed refresh the no-data view appears, but the adapter keeps its previous
                // rows.
                if (isRefresh) {
                    mNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                mRefreshLayout.finishRefresh(true);
                if (httpRes.isSuccess()) {
                    // This local list shadows the field, and the field is never updated. A null or
                    // empty result on refresh clears the adapter and shows the no-data view.
                    List<StuEntity> list = JSON.parseArray(httpRes.getData(), StuEntity.class);
                    if (list != null && list.size() > 0) {
                        // The parsed rows go to the adapter together with the refresh flag, and
                        // the no-data view is hidden.
                        adapter.updateData(list,isRefresh);
                        mNoData.setVisibility(View.GONE);
                    } else {
                        if (isRefresh) {
                            adapter.updateData(new ArrayList<>(), isRefresh);
                            mNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                    // A non-success reply shows the server message and the no-data view, and
                    // leaves existing rows in place.
                    if (isRefresh) {
                        mNoData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_stu_list_for_jz;
    }
}
