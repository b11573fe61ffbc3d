/*
 * Shows one tab of a paged bill list for a chosen month. The tab position picks the orderType sent
 * to the server, and selectedCalendar supplies the month as yyyy-MM. A local broadcast sent by
 * notifyDate updates the month in every live instance. The instance whose position matches reloads
 * at once, and the others set needRefresh and reload in onVisible. Paging works the same way as
 * the consultant order list: page 1 replaces the data, later pages append, and currentPage
 * advances only on a non-empty success. The receiver is registered in initView and unregistered in
 * onDestroy.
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

public class FragmentZhangDanList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shared by notifyDate when sending and by the IntentFilter when receiving, so the two must
     * stay equal.
     */
    public static final String ACTION_NOTIFY_DATE = "action_notify_date";

    private Calendar selectedCalendar;
    /**
     * Tab index, mapped to an order type in getOrderType and compared with the position carried by
     * each broadcast.
     */
    private int position;

    private MyAdapter adapter;
    /**
     * Load-more requests currentPage + 1, so after the first page the next request is page 2.
     */
    private int currentPage = 1;
    /**
     * Set when a broadcast targets another tab, and cleared by onVisible when it reloads.
     */
    private boolean needRefresh = false;

    /**
     * Every registered instance receives this broadcast, not only the one at position.
     */
    public static void notifyDate(Context context, Calendar date, int position) {
        Intent intent = new Intent(ACTION_NOTIFY_DATE);
        intent.putExtra("date", date);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static FragmentZhangDanList newInstance(Calendar selectedCalendar, int position) {
        FragmentZhangDanList fragment = new FragmentZhangDanList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", selectedCalendar);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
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

    /**
     * Left empty; loading is driven by onFirstUserVisible, onVisible, refresh and load-more
     * instead.
     */
    @Override
    protected void loadDatas() {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        //设置空视图
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        textView.setText("暂无账单明细哦");
        addView.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        // Hidden until the first callback, so the no-bills text does not show while the first page
        // is loading.
        adapter.isUseEmpty(false);

        adapter.setOnLoadMoreListener(this, recyclerView);

        //注册广播
        IntentFilter filter = new IntentFilter(ACTION_NOTIFY_DATE);
        // Registered with the context field and paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }

    @Override
    public void onFirstUserVisible() {
        // Also used by onVisible and the receiver as the single way to reload page 1.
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
            // Cleared before reloading, so a pending change causes only one reload.
            needRefresh = false;
            onFirstUserVisible();
        }
    }

    private void initNet(final int page) {
        String api = Api.getApi("/treasuryBillForm/findYearBillForm");
        Map<String, String> params = new HashMap<>();
        params.put("orderType", getOrderType());
        // Only the year and month are sent, so any day within the same month produces the same
        // request.
        params.put("transactionTime", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), message);

                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);

                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZhangDanItem> list = JSON.parseArray(res.getData(), ZhangDanItem.class);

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
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), res.getMessage());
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

    /**
     * Position 0, and any position outside 1–6, gives BALANCE_RECHARGE; for example, position 4
     * gives WITHDRAWAL and position 9 falls back to BALANCE_RECHARGE.
     */
    private String getOrderType() {
        String orderType = "BALANCE_RECHARGE";
        switch (position) {
            case 0:
                break;
            case 1:
                orderType = "POINT_EXCHANGE";
                break;
            case 2:
                orderType = "CIRCLE_REWARD";
                break;
            case 3:
                orderType = "CIRCLE_GETREWARD";
                break;
            case 4:
                orderType = "WITHDRAWAL";
                break;
            case 5:
                orderType = "PSYCHOLOGY_CONSULTING";
                break;
            case 6:
                orderType = "SERVICE_FEE";
                break;
        }

        return orderType;
    }

    private class MyAdapter extends BaseQuickAdapter<ZhangDanItem, BaseViewHolder> {

        /**
         * Built once per adapter, and reused so every avatar is cropped to a circle.
         */
        RequestOptions options;

        public MyAdapter() {
            super(R.layout.item_zhang_dan_list);
            options = new RequestOptions()
                    .transform(new CircleCrop());
        }

        @Override
        protected void convert(BaseViewHolder helper, ZhangDanItem item) {
            ImageView headIv = helper.getView(R.id.headIv);
            // The payment type is the receiver of equals only on the literal side, so a null type
            // falls through to the avatar branch without an exception.
            if ("AliPay".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_zfb);
            } else if ("WeiXin".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_wx);
            } else if ("SMALLVAULT".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_xjk_pay);
            } else if ("ApplePay".equals(item.getPaymentType())) {
                headIv.setImageResource(R.mipmap.ic_ios_pay);
            } else {
                // Glide is bound to the fragment, so the request follows the fragment's lifecycle.
                Glide.with(FragmentZhangDanList.this).load(item.getLoginAvatar()).apply(options).into(headIv);
            }

            helper.setText(R.id.name, item.getTitle());
            // The description view is removed when there is no content, so no blank line is left.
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

    /**
     * The month is updated on every instance whatever the position, so a tab that reloads later
     * already uses the new month.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY_DATE.equals(intent.getAction())) {
                selectedCalendar = (Calendar) intent.getSerializableExtra("date");
                // A broadcast without a position extra counts as position 0, so only tab 0 reloads
                // at once.
                if (intent.getIntExtra("position", 0) == position) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops destroyed instances from receiving later date broadcasts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }
}
