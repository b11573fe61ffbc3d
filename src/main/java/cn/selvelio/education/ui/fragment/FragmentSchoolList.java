/*
 * Shows the list of schools from the server in a pull-to-refresh RecyclerView, opens
 * SchoolInfoActivity for a tapped school, and keeps the list in step with local broadcasts.
 * initView sets up the adapter and empty view and registers localReceiver for two actions, which
 * onDestroy unregisters. A refresh broadcast, sent by refreshList, reruns onFirstUserVisible to
 * load page 1 again. A delete broadcast removes the row whose id matches the "id" extra without
 * any request. initNet replaces the rows on page 1 and appends on later pages, moving currentPage
 * only when a later page brings data.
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
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.SchoolInfoEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.FindSchoolActivity;
import cn.selvelio.education.ui.activity.SchoolInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 学校列表的Fragment
 */

public class FragmentSchoolList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Built from the class's simple name plus "_refresh", giving "FragmentSchoolList_refresh".
     */
    public final static String ACTION_REFRESH_LIST = FragmentSchoolList.class.getSimpleName() + "_refresh";
    public final static String ACTION_DELETE_SCHOOL = "action_delete_school";

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers registered in this app's
     * process, such as localReceiver below.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 创建Fragment
     */
    public static FragmentSchoolList newInstance() {
        return new FragmentSchoolList();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are in raw pixels. Only the first row gets a top gap, so every row has
                // 25 px on the sides and below, and neighbouring rows are 25 px apart, not 50.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 25 : 0;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tip = emptyView.findViewById(R.id.textView);
        TextView btn = emptyView.findViewById(R.id.add);
        tip.setText("还未添加学校信息哦");
        btn.setText("添加学校");
        btn.setVisibility(View.VISIBLE);
        // With no schools, the empty view offers a button that opens FindSchoolActivity.
        btn.setOnClickListener(v -> FindSchoolActivity.startActivity(activity));
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden until the first response, so the no-schools message does not
        // show before anything was loaded.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        intentFilter.addAction(ACTION_DELETE_SCHOOL);
        // Registered with the fragment's context here and removed in onDestroy with the same
        // context; both actions go to the one receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);


    }

    /**
     * Nothing is loaded here; the first load starts in onFirstUserVisible.
     */
    @Override
    protected void loadDatas() {

    }

    /**
     * 第一次对用户可见时开启刷新
     */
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
     * 获取学校列表数据
     *
     * @param page int page
     */
    private void initNet(final int page) {
        // The request carries no parameters, not even the page; page only decides whether the
        // result replaces or extends the rows.
        String url = Api.getApi("/schInformation/findAll");
        HashMap<String, String> maps = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(getActivity(), url, maps) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // Page 1 comes from refresh, so only later pages report a load-more failure.
                if (page > 1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    // Each element of the data array becomes a SchoolInfoEntity shown by convert.
                    List<SchoolInfoEntity> dataList = JSON.parseArray(response.getData(), SchoolInfoEntity.class);
                    if (page == 1) {
                        adapter.setNewData(dataList);
                        adapter.disableLoadMoreIfNotFullPage();//预加载完成后进行判断是否要关闭上拉加载
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(dataList)) {
                            adapter.addData(dataList);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), response.getMessage());
                    if (page > 1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * Last page that delivered rows; load-more asks for currentPage + 1, for example 2 after only
     * page 1 arrived.
     */
    private int currentPage = 1;

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    private MyAdapter adapter;

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                // A refresh broadcast goes through the same path as the first showing and reloads
                // page 1.
                onFirstUserVisible();
            }else if (ACTION_DELETE_SCHOOL.equals(intent.getAction())){
                String id = intent.getStringExtra("id");
                // A missing extra becomes an empty string so id.equals cannot throw; it then
                // matches only a school whose id is an empty string.
                if(id==null) id = "";
                for (int i = 0; i < adapter.getData().size(); i++) {
                    SchoolInfoEntity item = adapter.getData().get(i);
                    if(id.equals(item.getId())){
                        // The loop stops at the first match, so with duplicate ids only the
                        // earliest row is removed and no index shifts under the loop.
                        adapter.remove(i);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the receiver would keep this
        // fragment and its adapter reachable after destroy.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private class MyAdapter extends BaseQuickAdapter<SchoolInfoEntity, BaseViewHolder> {
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolInfoEntity school = (SchoolInfoEntity) v.getTag();
                Intent intent = new Intent(context, SchoolInfoActivity.class);
                // SchoolInfoActivity receives the whole entity under the "schoolInfoEntity" extra.
                intent.putExtra("schoolInfoEntity", school);
                startActivity(intent);
            }
        };

        public MyAdapter() {
            super(R.layout.item_school);
        }

        @Override

        protected void convert(BaseViewHolder holder, SchoolInfoEntity item) {
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_type, item.getSchoolTypeName());
            // The start time comes from getSchoolTime and the end time from getHomeTime.
            holder.setText(R.id.tv_time_start, item.getSchoolTime());
            holder.setText(R.id.tv_phone, item.getContactsTel());
            holder.setText(R.id.tv_lxr, item.getContacts());
            holder.setText(R.id.tv_time_end, item.getHomeTime());

            // The whole item view carries the entity as its tag for the shared click listener.
            holder.getView(R.id.item_main).setTag(item);
            holder.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

}
