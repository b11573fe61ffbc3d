/*
 * Shows one order, passed in through the fragment arguments, as a single-row list with its price,
 * status, payment method, time and order number. newInstance stores the order, onCreate reads it
 * back, and initView builds the list and its adapter. onFirstUserVisible then wraps the order in a
 * one-element list and hands it to the adapter, so it depends on initView having created the
 * adapter first. Pull-to-refresh is wired up but switched off, so the row is never reloaded here.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.OrderItem;
import cn.selvelio.education.utils.S;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情的订单列表
 */
public class FragmentOrderInfoList extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key written by newInstance and read back in onCreate; both sides must use the same
     * key.
     */
    private static final String ARG_ORDER = "order";

    public static FragmentOrderInfoList newInstance(OrderItem order) {
        FragmentOrderInfoList fragment = new FragmentOrderInfoList();
        Bundle args = new Bundle();

        // putSerializable takes a Serializable, so OrderItem has to implement it for this call to
        // compile.
        args.putSerializable(ARG_ORDER, order);

        fragment.setArguments(args);
        return fragment;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    private OrderItem order;

    public FragmentOrderInfoList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, order stays null.
            order = (OrderItem) getArguments().getSerializable(ARG_ORDER);
        }
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The listener is attached, but the layout is disabled, so the swipe gesture never reaches
        // onRefresh.
        swipeRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // The list only ever holds one order, so load-more paging is turned off.
        adapter.setEnableLoadMore(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // Offsets are in pixels. The first row gets 30 px above it, and every row gets 30 px left,
        // right and below. Rows therefore sit 30 px apart rather than 60, because only the bottom
        // offset separates them.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 30;
                } else {
                    outRect.top = 0;
                }
                outRect.left = 30;
                outRect.right = 30;
                outRect.bottom = 30;
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        // Capacity 1 because the list carries exactly the one order. setNewData replaces whatever
        // the adapter held before.
        List<OrderItem> list = new ArrayList<>(1);
        list.add(order);
        adapter.setNewData(list);
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_refresh_recycler;
    }

    @Override
    public void onRefresh() {
    }

    private class MyAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_order_info_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {
            helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()));
            helper.setText(R.id.status, item.getStatusString());

            // The payment type is matched as an exact, case-sensitive string. Null or any value
            // other than the three listed falls through to the launcher icon and the "未知" label.
            if ("WeiXin".equals(item.getPaymentType())) {
                helper.setImageResource(R.id.typeIcon, R.mipmap.ic_wx);
                helper.setText(R.id.type, "微信支付");
            } else if ("AliPay".equals(item.getPaymentType())) {
                helper.setImageResource(R.id.typeIcon, R.mipmap.ic_zfb);
                helper.setText(R.id.type, "支付宝支付");
            } else if ("ApplePay".equals(item.getPaymentType())) {
                helper.setImageResource(R.id.typeIcon, R.mipmap.ic_ios_pay);
                helper.setText(R.id.type, "Apple Pay");
            } else {
                helper.setImageResource(R.id.typeIcon, R.mipmap.ic_launcher);
                helper.setText(R.id.type, "未知");
            }

            helper.setText(R.id.time, item.getOrderTime());
            helper.setText(R.id.orderNumber, item.getOrderNo());
        }
    }
}
