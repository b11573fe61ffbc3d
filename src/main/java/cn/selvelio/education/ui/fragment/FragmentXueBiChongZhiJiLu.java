/*
 * Lists currency recharge bill records for one month, one page at a time, with pull-to-refresh and
 * load-more. newInstance sets the month and the fragment's position as arguments, and onCreate
 * reads them back. initView sets up the list, its empty view and a local broadcast receiver.
 * onFirstUserVisible, onRefresh and onLoadMoreRequested all load through initNet, which sends the
 * month as yyyy-MM with a page number and then replaces the list, appends to it or ends it,
 * recording the last loaded page in currentPage. An "action_notify_date" broadcast changes the
 * month in every registered instance: the instance whose position matches reloads at once, and the
 * others reload the next time they become visible.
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
import cn.selvelio.education.bean.ZhangDanItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXueBiChongZhiJiLu extends FragmentRefreshRecycler
        implements BaseQuickAdapter.RequestLoadMoreListener {
    private Calendar selectedCalendar;
    private MyAdapter adapter;
    private int position;

    /**
     * Delegates to FragmentZhangDanList.notifyDate. The receiver at the end of this class handles
     * intents with action "action_notify_date" and the extras "date" and "position".
     */
    public static void notifyDate(Context context, Calendar calendar, int position) {
        FragmentZhangDanList.notifyDate(context, calendar, position);
    }

    /**
     * @param selectedCalendar 查询时间
     * @param position         fragment的位置
     */
    public static FragmentXueBiChongZhiJiLu newInstance(Calendar selectedCalendar, int position) {
        FragmentXueBiChongZhiJiLu pay = new FragmentXueBiChongZhiJiLu();
        Bundle args = new Bundle();
        // The Calendar is stored as a Serializable and read back in onCreate. The position later
        // decides which instance reloads straight away when a date broadcast arrives.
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
     * Nothing is loaded here. Requests start from onFirstUserVisible, onRefresh and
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
        // The empty view reuses the order-list empty layout, inflated without a parent, with its
        // own message and the add button hidden.
        View empty = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = empty.findViewById(R.id.textView);
        TextView add = empty.findViewById(R.id.add);
        tv.setText("暂无账单明细哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        // The empty view stays off until the first response or error turns it on, so the list does
        // not show "no bills" while the first page is still loading.
        adapter.isUseEmpty(false);
        // When the list reaches its end, onLoadMoreRequested asks for page currentPage + 1.
        adapter.setOnLoadMoreListener(this, recyclerView);


        IntentFilter intentFilter = new IntentFilter("action_notify_date");
        // The receiver is registered with LocalBroadcastManager, so it receives only broadcasts
        // sent inside this app, and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onFirstUserVisible() {
        // Passes the page-1 load to S.startRefresh together with the refresh layout. A page-1
        // result replaces everything the list held.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * The receiver sets this when the month changes while this instance is not at the broadcast
     * position. onVisible clears it and reloads.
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
        final String api = Api.getApi("/treasuryBillForm/findYearBillForm");
        Map<String, String> params = new HashMap<>();
        params.put("orderType", "CURRENCY_RECHARGE");
        // Only the year and month are sent, so any day within a month produces the same yyyy-MM
        // value and the same records.
        params.put("transactionTime", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        params.put("page", "" + page);

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String error) {
                // Every error ends the spinner and turns on the empty view. Only a load-more (page
                // > 1) is marked failed, and currentPage is not advanced, so the next load-more
                // asks for the same page again.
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
                    List<ZhangDanItem> zhangDanItems = JSON.parseArray(httpRes.getData(), ZhangDanItem.class);

                    // Page 1 replaces the data and turns load-more off if that page does not fill
                    // the screen. A later non-empty page is appended and becomes currentPage, and
                    // an empty later page ends loading. For example, after pages 1 and 2 load,
                    // currentPage is 2 and the next request is for page 3; if page 3 comes back
                    // empty, loadMoreEnd is called and currentPage stays 2.
                    if (page == 1) {
                        adapter.setNewData(zhangDanItems);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else if (S.isNotEmpty(zhangDanItems)) {
                        adapter.addData(zhangDanItems);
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
     * The highest page loaded successfully. Every successful page-1 response resets it to 1.
     */
    private int currentPage = 1;

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<ZhangDanItem, BaseViewHolder> {
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ZhangDanItem item) {
            ImageView headIv = helper.getView(R.id.headIv);
            // Known payment types use bundled icons, matched by exact, case-sensitive comparison.
            // Any other type, including null, falls back to the login avatar, which Glide loads,
            // crops to a circle and ties to this fragment's lifecycle.
            if ("AliPay".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_zfb);
            } else if ("WeiXin".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_wx);
            } else if ("SMALLVAULT".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_xjk_pay);
            } else if ("ApplePay".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_ios_pay);
            } else {
                Glide.with(FragmentXueBiChongZhiJiLu.this).load(item.getLoginAvatar()).apply(requestOptions).into(headIv);
            }

            helper.setText(R.id.name, item.getTitle());

            // setGone with true shows the description and with false hides it, so the row
            // collapses when S.isNotEmpty finds no content.
            if (S.isNotEmpty(item.getContent())) {
                helper.setGone(R.id.desc, true);
                helper.setText(R.id.desc, item.getContent());
            } else {
                helper.setGone(R.id.desc, false);
            }

            helper.setText(R.id.time, item.getStrDate());

            helper.setText(R.id.money, S.getPriceString(item.getMoney()));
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
            // matches reloads now; the others set needRefresh and reload in onVisible. A missing
            // "position" extra reads as 0. For example, a broadcast for position 1 reloads that
            // instance at once, while the instance at position 0 waits until it is shown again.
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
