/*
 * Shows a student's walking-track history records as a list that grows page by page. init reads
 * the student id and name from the Intent and wires the RecyclerView, adapter and load-more
 * listener. loadDatas requests page 1, and each load-more request asks for currentPage + 1. The
 * response callback either replaces the list (page 1) or appends to it, and records the page it
 * loaded. Tapping a row passes that record, tagged with the student name, to HistoryPathActivity.
 */
package cn.selvelio.education.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.WalkingPath;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalkingPathListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    //返回
    private ImageView mBack;
    //标题
    private TextView mTitle;
    //标题右边
    private TextView mTitleRight;
    private TextView mTvLabelTitle;

    private MyAdapter adapter;
    private String studentId;
    /**
     * Last page number loaded successfully; Java starts it at 0, and it is written only inside a
     * successful response.
     */
    private int currentPage;
    private String studentName;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_f5f5f5).init();
        // A missing extra falls back to 0, so the request then sends the string "0" as studentId.
        studentId = getIntent().getLongExtra("studentId", 0) + "";
        studentName = getIntent().getStringExtra("studentName");

        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTvLabelTitle = findViewById(R.id.tv_label_title);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        mBack.setOnClickListener(v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet(1);
    }

    //获取网络数据
    private void initNet(int page) {

        // Only the first page shows the loading dialog; later pages rely on the adapter's
        // load-more footer.
        if (page == 1)
            showLoading();

        String api = Api.getApi("/walkingTrack/findTrackHistoryRecord");
        Map<String, String> params = new HashMap<>();
        params.put("studentId", studentId);
        params.put("pages", page + "");

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String errorInfo) {
                showToast(errorInfo);
                // Only a failed later page puts the footer into its retry state; a failed first
                // page just shows the toast.
                if (page > 1)
                    adapter.loadMoreFail();
                closeLoading();
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    List<WalkingPath> list = JSON.parseArray(res.getData(), WalkingPath.class);
                    // A later page that returns an empty list ends paging, and true hides the end
                    // footer; page 1 always replaces the whole list, even when it is empty.
                    if (page > 1) {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            adapter.loadMoreComplete();
                        } else
                            adapter.loadMoreEnd(true);
                    } else
                        adapter.setNewData(list);
                    // Because the page is recorded only on success, a failed page is asked for
                    // again. Example: page 3 succeeds, so currentPage is 3; page 4 fails and
                    // currentPage stays 3; the retry asks for 4 again.
                    currentPage = page;
                } else
                    onError(res.getMessage());
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_walking_path_list;
    }

    private class MyAdapter extends BaseQuickAdapter<WalkingPath, BaseViewHolder> implements View.OnClickListener {

        public MyAdapter() {
            super(R.layout.item_walking_path);
        }

        @Override
        protected void convert(BaseViewHolder helper, WalkingPath item) {
            helper.setText(R.id.tv_time, item.getCreateTime());
            // Status 0 shows "进行中"; any other value shows "已结束".
            helper.setText(R.id.tv_status, item.getStatus() == 0 ? "进行中" : "已结束");
            helper.setText(R.id.tv_start_address, item.getStartPosition());
            helper.setText(R.id.tv_end_address, item.getEndPosition());

            // The tag is set on every bind because row views are recycled, so the shared click
            // handler always reads the record now shown in that row.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            WalkingPath item = (WalkingPath) v.getTag();
            // Writes the name into the list's own record object before handing it on.
            item.setStudentName(studentName);
            HistoryPathActivity.startActivity(mContext, item);
        }
    }

}
