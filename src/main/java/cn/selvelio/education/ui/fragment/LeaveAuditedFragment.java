/*
 * Shows the teacher leave requests that have already been reviewed, in a pull-to-refresh list.
 * Each time the fragment becomes visible it scrolls to the top and starts a refresh, which posts
 * peopleType and status to the leave list endpoint. The callback parses the returned data into
 * LeaveListEntity items and either hands them to the adapter or shows the no-data label. The same
 * layout, adapter type and endpoint serve LeaveToBeAuditedFragment, which differs in the status
 * value and the adapter's third argument.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.LeaveListEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.LeaveAuditedAdapter;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveAuditedFragment extends BaseFragment {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Kept as a field so the RecyclerView and any subclass share one manager instance.
     */
    protected LinearLayoutManager layoutManager;
    private LeaveAuditedAdapter adapter;

    /**
     * Shown whenever a refresh yields no rows or fails, and hidden only when a non-empty list
     * arrives.
     */
    private TextView mNoData;

    @Override
    protected int getContentView() {
        return R.layout.fragment_leave_to_be_audited;
    }

    @Override
    protected void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        mNoData = view.findViewById(R.id.no_data);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Every pull, and every autoRefresh from onVisible, reloads from scratch, since true is
        // the only value passed in this class.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> findAllVacateManage(true));
        // Load-more is turned off, so the listener below is not reached through the normal pull-up
        // gesture.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            refreshLayout.finishLoadMore(2000);
        });
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Every item gets 30 px left, right and bottom, and only position 0 also gets 30 px top;
        // giving every item a top margin would make the gap between two items 30 + 30 = 60 px
        // instead of 30.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 30;
                }
                outRect.left = 30;
                outRect.right = 30;
                outRect.bottom = 30;
            }
        });
        // The adapter is only created when the host is a BaseActivity, because its constructor
        // takes that type.
        if (requireActivity() instanceof BaseActivity){
            // The third argument, 2 here, is passed as is to the adapter; the pending-list
            // fragment passes 1.
            adapter = new LeaveAuditedAdapter((BaseActivity) getActivity(),new ArrayList<>(), 2);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void loadDatas() {
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Scrolling first means the refreshed list is shown from the top rather than at the
        // position left by an earlier visit.
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }

    /**
     * <p>功能描述教师请假列表接口</p>
     */
    private void findAllVacateManage(boolean isRefresh) {
        String url = Api.getApi("/schVacateManage/findAllVacateManage");
        Map<String, Object> map = new HashMap<>();
        map.put("peopleType", "TEACHER");//教师
        // This value selects which status group the server returns for this tab.
        map.put("status", "1");//0待审核 1已审核
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String message) {
                // The header is marked as failed on a transport error, while a server reply with
                // an error code still closes it as a success below.
                mRefreshLayout.finishRefresh(false);
                showToast(getActivity(), message);

                // The empty list plus the no-data label replace whatever the previous load
                // displayed; isRefresh is always true from this class's listener.
                if (isRefresh) {
                    mNoData.setVisibility(View.VISIBLE);
                    adapter.updateData(new ArrayList<>(), true);
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                mRefreshLayout.finishRefresh(true);
                if (httpRes.isSuccess()) {
                    // The data field is parsed as a JSON array, so a null or empty payload falls
                    // into the empty branch rather than throwing on size().
                    List<LeaveListEntity> list = JSON.parseArray(httpRes.getData(), LeaveListEntity.class);

                    if (list == null || list.size() <= 0) {
                        if (isRefresh) {
                            mNoData.setVisibility(View.VISIBLE);
                            adapter.updateData(new ArrayList<>(), true);
                        }
                    } else {
                        mNoData.setVisibility(View.GONE);
                        // Non-empty results hide the label and pass the refresh flag through so
                        // the adapter receives the full new list.
                        adapter.updateData(list, isRefresh);
                    }
                } else {
                    // A non-success reply shows the server's message and is then handled like an
                    // empty refresh.
                    showToast(getActivity(), httpRes.getMessage());

                    if (isRefresh) {
                        mNoData.setVisibility(View.VISIBLE);
                        adapter.updateData(new ArrayList<>(), true);
                    }
                }
            }
        });
    }

}
