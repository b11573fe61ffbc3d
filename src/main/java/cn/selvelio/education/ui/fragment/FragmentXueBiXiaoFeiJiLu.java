/*
 * Lists currency reward transaction records for one month, one page at a time, with
 * pull-to-refresh and load-more, and keeps each row as a raw JSONObject. newInstance stores the
 * month and the fragment's position as arguments, and onCreate reads them back. initView sets up
 * the list, its empty view and a local broadcast receiver. Refresh, first visibility and load-more
 * all go through initNet, which sends the month as yyyy-MM with a page number and then replaces
 * the list, appends to it or ends it, recording the last loaded page in currentPage. A date
 * broadcast changes the month in every registered instance: the instance at the broadcast position
 * reloads now, and the others reload when next visible.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXueBiXiaoFeiJiLu extends FragmentRefreshRecycler
        implements BaseQuickAdapter.RequestLoadMoreListener {
    private Calendar selectedCalendar;
    private MyAdapter adapter;
    private int position;

    /**
     * Delegates to FragmentZhangDanList.notifyDate. The receiver below handles intents with action
     * "action_notify_date" and the extras "date" and "position".
     */
    public static void notifyDate(Context context, Calendar calendar, int position) {
        FragmentZhangDanList.notifyDate(context, calendar, position);
    }

    /**
     * @param selectedCalendar 查询时间
     * @param position         fragment的位置
     */
    public static FragmentXueBiXiaoFeiJiLu newInstance(Calendar selectedCalendar, int position) {
        FragmentXueBiXiaoFeiJiLu pay = new FragmentXueBiXiaoFeiJiLu();
        Bundle args = new Bundle();
        // The Calendar goes in as a Serializable and is cast back in onCreate. The position is
        // compared with the "position" extra of each date broadcast.
        args.putSerializable("date", selectedCalendar);
        args.putInt("position", position);

        pay.setArguments(args);
        return pay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, selectedCalendar stays null and position stays 0.
        if (getArguments() != null) {
            selectedCalendar = (Calendar) getArguments().getSerializable("date");
            position = getArguments().getInt("position");
        }
    }

    /**
     * Nothing is loaded here. Requests come from onFirstUserVisible, onRefresh and
     * onLoadMoreRequested.
     */
    @Override
    protected void loadDatas() {

    }


    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The order-list empty layout is reused with its own message and its add button hidden.
        View empty = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = empty.findViewById(R.id.textView);
        TextView add = empty.findViewById(R.id.add);
        tv.setText("暂无账单明细哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        // The empty view stays off until a response or error turns it on, so "no bills" does not
        // appear while the first page is still loading.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(this, recyclerView);


        IntentFilter intentFilter = new IntentFilter("action_notify_date");
        // This is registered through LocalBroadcastManager, so only broadcasts inside this app
        // arrive, and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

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
     * The receiver sets this when the month changes while this instance is not at the broadcast
     * position. onVisible clears it and reloads page 1.
     */
    private boolean needRefresh = false;

    @Override
    public void onVisible() {
        if (needRefresh) {
            needRefresh = false;
            onFirstUserVisible();
        }
    }

    private void initNet(final int page) {
        // The operation type is fixed to CURRENCY_REWARD, and the month goes under the key
        // "currentsDate" as yyyy-MM, so every day within a month gives the same query.
        final String api = Api.getApi(  "/treasuryCurrencyTransactionRecords/findYearCurrencyTransactionRecords");
        Map<String, String> params = new HashMap<>();
        params.put("currencyOperationType", "CURRENCY_REWARD");
        params.put("currentsDate", S.getTimeString(selectedCalendar.getTime(),"yyyy-MM"));
        params.put("page", "" + page);

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {

            @Override
            public void onError(String error) {
                // Each error ends the spinner and turns on the empty view. Only a failed load-more
                // (page > 1) is marked, and currentPage stays where it was, so the next load-more
                // asks for the same page.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);

                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {

                    // Rows stay as raw JSONObject and convert reads them by key, so a key missing
                    // from the response gives null from getString.
                    List<JSONObject> data = JSON.parseArray(httpRes.getData(),JSONObject.class);

                    // Page 1 replaces the list and turns load-more off if it does not fill the
                    // screen. A later non-empty page is appended and stored in currentPage, and an
                    // empty one ends loading. For example, if pages 1 to 3 have loaded, the next
                    // request is for page 4, and an empty page 4 ends loading with currentPage
                    // left at 3.
                    if (page == 1) {
                        adapter.setNewData(data);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else if (S.isNotEmpty(data)) {
                        adapter.addData(data);
                        currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    BaseFragment.showToast(getActivity(), httpRes.getMessage());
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

    /**
     * The last page loaded successfully. Each successful page-1 response sets it back to 1.
     */
    private int currentPage = 1;

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView headIv = helper.getView(R.id.headIv);


            // Every row loads its "loginAvatar" through Glide, cropped to a circle and tied to
            // this fragment's lifecycle.
            Glide.with(FragmentXueBiXiaoFeiJiLu.this).load(item.getString("loginAvatar")).apply(requestOptions).into(headIv);


            helper.setText(R.id.name, item.getString("descriptions"));

            // The description line is always hidden; the row's text comes from the "descriptions"
            // key in the name view.
            helper.setGone(R.id.desc, false);

            helper.setText(R.id.time, item.getString("strDate"));

            // "currencyNumber" is shown exactly as the server sends it, with no price formatting.
            helper.setText(R.id.money, item.getString("currencyNumber"));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered instance takes the new month, but only the one whose position
            // matches reloads now; the others set needRefresh. A missing "position" extra reads as
            // 0. For example, a broadcast for position 2 reloads that instance at once, while the
            // instance at position 0 reloads only when it is shown again.
            if ("action_notify_date".equals(intent.getAction())) {

                selectedCalendar = (Calendar) intent.getSerializableExtra("date");

                int p = intent.getIntExtra("position", 0);
                if (p == position) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };
}
