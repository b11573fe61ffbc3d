/*
 * Lists teachers fetched from the teacher-info endpoint in the inherited recycler with
 * pull-to-refresh and load-more; tapping a card opens JsInfoActivity for that teacher. Reloads
 * come from the swipe gesture, onFirstUserVisible or the refresh broadcast, and all end in
 * initNet, whose callback replaces or appends MyAdapter's data and updates currentPage. The
 * broadcast receiver is registered in initView and released in onDestroy.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.TeacherInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.JsInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的老师
 */
public class FragmentTeacherList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Resolves to "FragmentTeacherList_refresh", the only action localReceiver listens for;
     * refreshList sends it so other screens can reload this list without holding the fragment.
     */
    public static final String ACTION_REFRESH_LIST = FragmentTeacherList.class.getSimpleName() + "_refresh";

    public static void refreshList(Context context) {
        Intent broadcast = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    private MyAdapter adapter;
    /**
     * Last page applied to the adapter; load-more asks for currentPage + 1 and a successful page-1
     * load resets it to 1.
     */
    private int currentPage = 1;

    public static FragmentTeacherList newInstance() {
        FragmentTeacherList fragment = new FragmentTeacherList();
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 25px side and bottom spacing on every card plus 25px on top of the first only, so
        // adjacent cards sit 25px apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                int top = 0;
                if (itemPosition == 0)
                    top = 25;
                outRect.top = top;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        // Unlike the student list, the add button stays hidden for every role.
        textView.setText("还未添加教师信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Held back until initNet's first callback so the empty view does not flash while the
        // first request runs.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        IntentFilter filter = new IntentFilter(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored; a refresh broadcast restarts loading from page 1 with
            // the indicator shown.
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            }
        }
    };

    @Override
    public void onFirstUserVisible() {
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Page 1 replaces the list and may disable load-more if it does not fill the screen; a later
     * page is appended when non-empty and advances currentPage, or ends load-more when empty.
     * Example: after page 1, load-more calls initNet(2); an empty result calls loadMoreEnd and
     * currentPage stays 1.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map<String, Object> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), msg);
                adapter.isUseEmpty(true);
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<TeacherInfo> list = JSON.parseArray(res.getData(), TeacherInfo.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // 数据全部加载完毕
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A non-success response keeps the existing rows and only shows the server
                    // message.
                    showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<TeacherInfo, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_teacher_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, final TeacherInfo entity) {
            holder.setText(R.id.name, entity.getName());
            holder.setText(R.id.className, entity.getClassName());
            holder.setText(R.id.phone, entity.getTel());
            holder.setText(R.id.type, entity.getTeacherTypeName());
            holder.setText(R.id.job, entity.getTeacherPositionName());
            holder.setText(R.id.school, entity.getSchoolName());

            // Only the id string is stored as the tag, which the shared infoClick listener casts
            // back to String for the teacherId extra.
            holder.getView(R.id.cardView).setTag(entity.getId());
            holder.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teacherId = (String) v.getTag();
                Intent intent = new Intent(getActivity(), JsInfoActivity.class);
                intent.putExtra("teacherId", teacherId);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initView so no broadcast reaches this fragment after
        // it is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }
}
