/*
 * Shows one month's list of JiFenItem records in a paged RecyclerView, fetched from the server
 * with the selected month sent as a yyyy-MM string. The position argument picks which list of the
 * parsed month data is shown and which heading each row carries, so several instances can share
 * one month selection. A local broadcast with a new month reaches every live instance. Each stores
 * the month; the one whose position matches reloads at once, and the rest mark themselves stale
 * and reload when next made visible. Refresh, first visibility and load-more all go through
 * initNet, whose callback stops the refresh indicator, enables the empty view and either replaces
 * or appends rows.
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

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.JiFenItem;
import cn.selvelio.education.bean.JiFenMonthData;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJiFenMingXiList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    private MyAdapter adapter;
    private int currentPage = 1;

    /**
     * Built from the class's simple name; notifyDate and the registered filter both use this
     * constant, so sender and receivers always agree.
     */
    public static final String ACTION_NOTIFY_DATE = "action_notify_date_" + FragmentJiFenMingXiList.class.getSimpleName();

    private Calendar selectedCalendar;
    private int position;
    /**
     * Set when a month broadcast targets another position; onVisible consumes it.
     */
    private boolean needRefresh = false;

    /**
     * Every registered instance receives this, whatever its position; the Calendar travels as a
     * Serializable extra under "date".
     */
    public static void notifyDate(Context context, Calendar calendar, int position) {
        Intent intent = new Intent(ACTION_NOTIFY_DATE);
        intent.putExtra("date", calendar);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The "date" and "position" keys here must match the ones onCreate reads back.
     */
    public static FragmentJiFenMingXiList newInstance(Calendar calendar, int position) {
        FragmentJiFenMingXiList fragment = new FragmentJiFenMingXiList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", calendar);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read in onCreate, before initView runs and before any load needs the
        // month.
        if (getArguments() != null) {
            selectedCalendar = (Calendar) getArguments().getSerializable("date");
            position = getArguments().getInt("position");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tv_central_main = emptyView.findViewById(R.id.textView);
        TextView textView = emptyView.findViewById(R.id.add);
        tv_central_main.setText("暂无积分明细哦");
        textView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden until the first request finishes; both onError and
        // onResponse switch it on.
        adapter.isUseEmpty(false);

        IntentFilter intentFilter = new IntentFilter(ACTION_NOTIFY_DATE);
        // Registered per fragment instance and removed in onDestroy, not tied to the view's
        // lifetime.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onFirstUserVisible() {
        // Also reused by onVisible and the broadcast receiver to reload from page 1.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onVisible() {
        // The flag is cleared before reloading, so one pending month change causes only one
        // reload.
        if (needRefresh) {
            needRefresh = false;
            onFirstUserVisible();
        }
    }

    private void initNet(int page) {
        String api = Api.getApi("/integralRecord/findIntegralGenerateRecord");
        Map<String, Object> map = new HashMap<>();
        // Only the month is sent; the day and time in selectedCalendar are dropped by the yyyy-MM
        // pattern.
        map.put("monthStr", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));

        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(getActivity(), api, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                // Only later pages report a load-more failure; a failed first page just stops the
                // refresh indicator and shows the empty view.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    JiFenMonthData data = JSON.parseObject(res.getData(), JiFenMonthData.class);

                    // Page 1 replaces the list, and null data clears it.
                    // disableLoadMoreIfNotFullPage then turns load-more off when the first page
                    // doesn't fill the screen.
                    if (page == 1) {
                        adapter.setNewData(data == null ? null : getList(data));
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else if (data != null) {
                        adapter.addData(getList(data));
                        currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private List<JiFenItem> getList(JiFenMonthData data) {
        // Position 1 selects the obtained list, and any other value selects the cash list. The
        // adapter's heading uses the same test.
        if (position == 1) {
            return data.getObtainIntegralDetail();
        }
        return data.getCashIntegralDetail();
    }

    @Override
    protected void loadDatas() {
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // currentPage moves only on a successful response, so a retry asks for the same page
        // again. For example, with currentPage 2 this requests 3, and after a failure it requests
        // 3 again.
        initNet(currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private class MyAdapter extends BaseQuickAdapter<JiFenItem, BaseViewHolder> {
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JiFenItem item) {
            ImageView imageView = helper.getView(R.id.headIv);

            imageView.setImageResource(R.mipmap.ic_ji_fen);

            helper.setText(R.id.name, position == 1 ? "积分获取" : "积分兑现");
            helper.setText(R.id.desc, item.getDescription());
            helper.setText(R.id.time, item.getCreateTime());
            // A non-negative value gets a leading plus: 5 becomes "+5", 0 becomes "+0", and -3
            // stays "-3".
            helper.setText(R.id.money, item.getIntegral() >= 0 ? "+" + item.getIntegral() : item.getIntegral() + "");
        }
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY_DATE.equals(intent.getAction())) {
                // Every instance stores the new month, even if it doesn't reload now, so its later
                // reload uses it.
                selectedCalendar = (Calendar) intent.getSerializableExtra("date");

                // A missing position extra reads as 0.
                if (intent.getIntExtra("position", 0) == position) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };

}
