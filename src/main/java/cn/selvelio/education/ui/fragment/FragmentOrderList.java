/*
 * Shows a paged list of orders filtered by the status type given at creation, and lets the user
 * pay still-open orders through WeChat. initNet posts the status and page number and fills the
 * adapter: page 1 replaces the list, later pages append. The page field records the last page that
 * loaded successfully. A local broadcast receiver, registered in initView and removed in
 * onDestroyView, either reloads page 1 or passes a WeChat payment result to onResp. Tapping the
 * price on a type-0 list runs doPayOrderNet, which fetches payment parameters from the server and
 * hands them to the WeChat SDK through startWXPay.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.OrderItem;
import cn.selvelio.education.bean.WXPayInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.OrderInfoActivity;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表Fragment
 */
public class FragmentOrderList extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key for the order status type. The same value is sent as the "status" request
     * parameter and decides whether rows show a pay button.
     */
    private static final String ARG_TYPE = "type";

    public static FragmentOrderList newInstance(int type) {
        FragmentOrderList fragment = new FragmentOrderList();
        Bundle args = new Bundle();

        args.putInt(ARG_TYPE, type);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built from the class name, so every instance of this fragment listens for the same action.
     */
    private static final String ACTION_REFRESH_LIST = FragmentOrderList.class.getSimpleName() + "_refresh";

    /**
     * Lets other code make every registered instance of this fragment reload page 1.
     */
    public static void refreshList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_LIST));
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Last page that loaded successfully. It starts at 1 and only moves forward when a later page
     * returns items.
     */
    private int page = 1;
    private int type;
    private IWXAPI api;

    public FragmentOrderList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }

        // The WeChat API handle is created once per fragment. startWXPay later uses it to send
        // payment requests.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        adapter = new MyAdapter();
        // bindToRecyclerView attaches the adapter to the list. The load-more listener below also
        // needs the RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last successful one. For example, if page 2 loaded
                // and page 3 fails, page stays 2 and the retry asks for 3 again.
                initNet(page + 1);
            }
        }, recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        adapter.setEmptyView(R.layout.layout_order_list_empty);
        // The empty view stays hidden until the first response or error, so "no orders" doesn't
        // flash while the first load is running.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Pixel offsets: 30 px above the first row only, and 30 px left, right and below every
        // row, which gives a 30 px gap between rows.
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

        // One receiver handles both list refreshes and payment results. It is registered here and
        // unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_LIST);
        filter.addAction("action_wx_pay_response");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(localReceiver, filter);
    }

    @Override
    public void onFirstUserVisible() {
        // Posted to the layout so setRefreshing runs after the view is laid out, which lets the
        // spinner show before the page-1 request starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                initNet(1);
            }
        });
    }

    /**
     * The parameter shadows the page field. The field is written through FragmentOrderList.this
     * only after a successful load.
     */
    private void initNet(int page) {
        String url = Api.getApi("/paymentOrder/findOrder");
        Map<String, String> map = new HashMap<>();
        // Both values are sent as strings, for example type 0 and page 3 become "0" and "3".
        map.put("status", "" + type);
        map.put("pages", "" + page);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String errorMessage) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), errorMessage);
                adapter.isUseEmpty(true);

                // Only load-more requests (page above 1) have a footer to mark as failed. A failed
                // page-1 load just stops the spinner.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);

                if (response.isSuccess()) {
                    List<OrderItem> list = JSON.parseArray(response.getData(), OrderItem.class);

                    if (page == 1) {
                        adapter.setNewData(list);
                        // After a fresh page 1, load-more is turned off if the rows don't fill the
                        // screen, so a short list doesn't immediately ask for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        FragmentOrderList.this.page = page;
                    } else {
                        // An empty later page means the end of the data: loadMoreEnd stops further
                        // requests and the page field is left unchanged.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            FragmentOrderList.this.page = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), response.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_refresh_recycler;
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, so a destroyed view no longer gets refresh or
        // payment broadcasts.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(localReceiver);

        super.onDestroyView();
    }

    private class MyAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag is set to its OrderItem in convert, which is how the shared
                // listener knows which order was tapped.
                OrderItem item = (OrderItem) v.getTag();
                OrderInfoActivity.startActivity(activity, item);
            }
        };

        private View.OnClickListener payClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                // The tag is null on non-pay rows, so the check skips them. Only "WeiXin" orders
                // start a request here, and any type other than "WeiXin" or "AliPay" shows the
                // Apple Pay notice.
                if (item != null) {
                    String payType = item.getPaymentType();
                    if ("WeiXin".equals(payType)) {
                        doPayOrderNet(item.getOrderNo());
                    } else if ("AliPay".equals(payType)) {

                    } else {
                        showToast("Apple Pay订单只能在IOS设备支付");
                    }
                }
            }
        };

        private int colorGreen;
        private int colorBlack;

        public MyAdapter() {
            super(R.layout.item_order_list);

            // Colours are read once here. The adapter is built in initView, while the fragment is
            // attached and its resources are available.
            colorGreen = getResources().getColor(R.color.colorGreen);
            colorBlack = Color.parseColor("#333333");
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {
            String payType = item.getPaymentType();
            // Any payment type other than "WeiXin" or "AliPay", including null, gets the Apple Pay
            // icon.
            if ("WeiXin".equals(payType)) {
                helper.setImageResource(R.id.payIcon, R.mipmap.ic_wx);
            } else if ("AliPay".equals(payType)) {
                helper.setImageResource(R.id.payIcon, R.mipmap.ic_zfb);
            } else {
                helper.setImageResource(R.id.payIcon, R.mipmap.ic_ios_pay);
            }

            helper.setText(R.id.title, item.getStudentName() + " 续费" + item.getSetMealString());
            helper.setText(R.id.desc, item.getOrderTime());

            // Type 0 turns the price into a green "继续支付" pay button. Every other type shows the
            // plain price in dark grey.
            if (type == 0) {
                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()) + "  继续支付");
                helper.setBackgroundRes(R.id.price, R.drawable.pay_menu_bg_3);
                helper.setTextColor(R.id.price, colorGreen);

                helper.getView(R.id.price).setTag(item);
                helper.getView(R.id.price).setOnClickListener(payClick);
            } else {
                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()));
                helper.setBackgroundRes(R.id.price, 0);
                helper.setTextColor(R.id.price, colorBlack);

                // The tag is cleared and the view made unclickable, so taps on the price do
                // nothing and payClick's null check would skip the row anyway.
                helper.getView(R.id.price).setTag(null);
                helper.getView(R.id.price).setClickable(false);
            }

            // Tapping anywhere on the row opens the order detail screen for this item.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered instance of this fragment receives the broadcast. Any other action
            // that reaches this receiver can only be ACTION_REFRESH_LIST, which reloads page 1.
            if ("action_wx_pay_response".equals(intent.getAction())) {
                // If the extras are missing, errCode defaults to 100 and type to -1, which shows
                // nothing.
                int errCode = intent.getIntExtra("errCode", 100);
                int type = intent.getIntExtra("type", -1);

                onResp(type, errCode);
            } else {
                // Posted so the spinner state change and reload run on the layout's message queue,
                // in the same way as onFirstUserVisible.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        initNet(1);
                    }
                });
            }
        }
    };

    /**
     * Only type 5 is handled, and any errCode other than 0, -4, -3, -2 or -1 shows nothing.
     */
    public void onResp(int type, int errCode) {
        L.w("onPayFinish, errCode = " + errCode);
        // The parameter type is the command type from the broadcast. this.type is the fragment's
        // order status.
        switch (type) {
            // WeChat pay response
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    // All instances receive the result, but only the type-0 list shows toasts, so
                    // the user sees one message rather than one per open list.
                    if (this.type == 0) showToast("支付完成");
                    // A successful payment makes each receiving instance reload page 1 with its
                    // spinner showing.
                    onFirstUserVisible();
                } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    if (this.type == 0) showToast("支付失败，请确认账号是否已登录");
                } else if (errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                    if (this.type == 0) showToast("支付失败，请检查网络连接");
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (this.type == 0) showToast("支付取消");
                } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
                    if (this.type == 0) showToast("支付取消");
                }

                break;
        }
    }



    /**
     * The loading dialog is closed on both the error path and the response path.
     */
    private void doPayOrderNet(String orderNo) {
        showLoading(activity);
        final String url = Api.getApi("/paymentOrder/createPaymentOrder");
        Map<String, String> map = new HashMap<>();
        // The order number is sent as the "jsonData" parameter.
        map.put("jsonData", orderNo);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String errorMessage) {
                BaseFragment.closeLoading();
                showToast(errorMessage);
            }

            @Override
            public void onResponse(HttpRes response) {
                BaseFragment.closeLoading();

                // A failed response, or a successful one whose data parses to null, falls through
                // to show the server's message.
                if (response.isSuccess()) {
                    WXPayInfo payInfo = JSON.parseObject(response.getData(), WXPayInfo.class);
                    if (payInfo != null) {
                        startWXPay(payInfo);
                        return;
                    }
                }

                showToast(response.getMessage());
            }
        });
    }

    /**
     * Copies the server-supplied fields into the WeChat PayReq one by one. The payment result is
     * handled by onResp when the action_wx_pay_response broadcast arrives.
     */
    private void startWXPay(WXPayInfo payInfo) {
        PayReq req = new PayReq();
        req.appId = payInfo.getAppid();
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getPackages();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        api.sendReq(req);
    }
}
