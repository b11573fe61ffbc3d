/*
 * Lists one month's records of type FLORET_EXCHANGE in a pull-to-refresh list that loads further
 * pages as the user scrolls. The month comes from the "date" argument and can be changed later by
 * an "action_notify_date" local broadcast. A broadcast whose position matches this page reloads it
 * at once, while the other pages only mark themselves to reload on their next onVisible. Every
 * load goes through initNet, which fetches one page from the server and either replaces the list
 * (page 1) or appends to it, keeping the last loaded page in currentPage.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXiaoHuaDuiXianJiLu extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    private Calendar selectedCalendar;
    private MyAdapter adapter;
    /**
     * Last page that actually arrived; load-more asks for currentPage + 1, and the value only
     * moves when a page loads.
     */
    private int currentPage = 1;
    /**
     * Set when the month changes while another page is current; onVisible clears it and reloads.
     */
    private boolean needRefresh = false;
    /**
     * Index of this page among its siblings, compared with the "position" extra of each date
     * broadcast.
     */
    private int position;

    /**
     * Delegates wholly to FragmentZhangDanList.notifyDate with the same arguments.
     */
    public static void notifyDate(Context context, Calendar calendar, int position) {
        FragmentZhangDanList.notifyDate(context, calendar, position);
    }

    public static FragmentXiaoHuaDuiXianJiLu newInstance(Calendar date, int position) {
        FragmentXiaoHuaDuiXianJiLu fragment = new FragmentXiaoHuaDuiXianJiLu();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCalendar = (Calendar) getArguments().getSerializable("date");
            position = getArguments().getInt("position");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tip = ((TextView) emptyView.findViewById(R.id.textView));
        TextView button = ((TextView) emptyView.findViewById(R.id.add));
        tip.setText("暂无账单明细哦");
        button.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden until the first response or error, so the no-records tip
        // does not show while the first load is still running.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(this, recyclerView);
        IntentFilter intentFilter = new IntentFilter("action_notify_date");
        // Registered here and unregistered in onDestroy, so date broadcasts reach this page for as
        // long as the fragment exists, even while it is not on screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }


    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_notify_date".equals(intent.getAction())) {
                // Every page takes the new month whatever the position, so a page that reloads
                // later also uses it.
                selectedCalendar = (Calendar) intent.getSerializableExtra("date");
                // A broadcast without a position extra counts as position 0.
                int position = intent.getIntExtra("position", 0);
                if (position == FragmentXiaoHuaDuiXianJiLu.this.position) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };

    @Override
    public void onFirstUserVisible() {
        // The page-1 reload is handed to S.startRefresh as a Runnable; the receiver and onVisible
        // reuse this path.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onVisible() {
        if (needRefresh) {
            needRefresh = false;
            onFirstUserVisible();
        }
    }


    private void initNet(int page) {
        String findCatalogListURL = Api.getApi("/treasuryFloretTransactionRecords/findYearFloretTransactionRecords");
        Map<String, String> params = new HashMap<String, String>();
        params.put("floretOperationType", "FLORET_EXCHANGE");
        // Only the year and month of selectedCalendar are sent, in yyyy-MM form, so any day in the
        // month gives the same request. selectedCalendar must be non-null here, or getTime()
        // throws.
        params.put("currentsDate", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(findCatalogListURL, params, new FastJsonCallback(getActivity(), findCatalogListURL, params) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), message);
                // Turning on the empty view after a failure lets an empty list show the tip
                // instead of a blank area.
                adapter.isUseEmpty(true);
                // Only a load-more request has a footer to mark as failed. currentPage is
                // unchanged, so a retry asks for the same page again.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(httpRes.getData(), JSONObject.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Page 1 replaces the whole list and resets currentPage to 1, so a refresh
                        // after pages 1 to 3 were loaded restarts paging from page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page means there is no more data: the footer shows
                            // its end state and currentPage stays. For example, with pages 1 and 2
                            // loaded and page 3 empty, currentPage remains 2.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), httpRes.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        RequestOptions options;

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
            options = new RequestOptions()
                    .transform(new CircleCrop());
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
            ImageView headIv = ((ImageView) helper.getView(R.id.headIv));
            headIv.setImageResource(R.mipmap.ic_xjk_pay);
            helper.setText(R.id.name, item.getString("descriptions"));
            helper.setGone(R.id.desc, false);
            helper.setText(R.id.time, item.getString("strDate"));
            helper.setText(R.id.money, item.getString("floretNumber"));
        }
    }
}
