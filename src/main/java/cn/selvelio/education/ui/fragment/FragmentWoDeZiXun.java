/*
 * Shows the user's consultation orders as a paged, pull-to-refresh card list, filtered by the type
 * given to newInstance and sent to the server as findStatus. initNet loads one page: page 1
 * replaces the list and is reloaded on every resume and refresh, while later pages are appended
 * through the adapter's load-more callback using currentPage. The adapter's convert picks each
 * card's price, appointment text, QR code and single action button from the order's status fields,
 * and shared click listeners read the order back from view tags. Closing an order, finishing a
 * service and cancelling an appointment each confirm first, call an order endpoint, then remove,
 * reload or patch the row.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.BuyZiXunFuWuActivity;
import cn.selvelio.education.ui.activity.EditZiXunPingJiaActivity;
import cn.selvelio.education.ui.activity.FuWuZiXunInfoActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoYuYueActivity;
import cn.selvelio.education.ui.activity.ZiXunFuWuInfoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的咨询订单列表
 */
public class FragmentWoDeZiXun extends FragmentRefreshRecycler {
    /**
     * Filter sent as findStatus on every list request; stays 0 when the fragment was created
     * without arguments.
     */
    private int type;
    /**
     * Last page that loaded successfully; load-more asks for currentPage + 1, so it only advances
     * after a page actually returns data.
     */
    private int currentPage;

    /**
     * Created in initView, so initNet and the row actions must not run before the view exists.
     */
    private MyAdapter adapter;
    /**
     * Built lazily on the first showClose and reused afterwards, so its click listeners are
     * attached only once.
     */
    private EasyPopup popupDelete;//订单关闭

    /**
     * Puts the filter in the arguments Bundle rather than a constructor, so the value survives the
     * fragment being recreated by the system.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new FragmentWoDeZiXun();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here, before initView or onResume, so the first request already carries the
            // right findStatus.
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always starts over from page 1, which also resets currentPage once the
        // response arrives.
        initNet(1);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted once when the decoration is created, not on every layout pass.
            private int space = S.dp2px(activity, 16f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first card gets a top margin; every card gets a bottom margin, so the
                // gap between two cards is 16dp rather than 32dp.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });


        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Inflated without a parent because the adapter attaches it as its empty view; the extra
        // add button in this layout is hidden for this list.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        {
            TextView textView = emptyView.findViewById(R.id.textView);
            TextView add = emptyView.findViewById(R.id.add);

            textView.setText("暂无内容哦");
            add.setVisibility(View.GONE);
        }

        adapter.setEmptyView(emptyView);
        // Kept off until the first response arrives, so the empty text does not flash while page 1
        // is still loading; both initNet callbacks turn it back on.
        adapter.isUseEmpty(false);// 是否用Empty布局，默认true，因为 第一次初始化会先显示空布局
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last successful one; a failed or empty page leaves
                // currentPage unchanged, so a retry requests the same page again.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returning from the payment, appointment or evaluation
        // screens, so the list always reflects changes made there.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Page 1 means a fresh load; any larger page is a load-more. The same branching on page
     * decides whether the adapter's load-more state must be updated.
     */
    private void initNet(final int page) {
        final String api = Api.getApi("/paymentOrder/findOrderPsychology");
        final Map<String, String> p = new HashMap<>();
        p.put("findStatus", "" + type);
        p.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(api, p, new FastJsonCallback(activity, api, p) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                // A failed first page has no load-more in progress, so only later pages mark the
                // footer as failed, which lets the user tap to retry.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                // Turned on here as well so an empty page 1 now shows the empty view.
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<ZiXunOrder> list = JSON.parseArray(response.getData(), ZiXunOrder.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // If page 1 does not fill the screen, load-more is switched off so the
                        // adapter does not immediately request page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        FragmentWoDeZiXun.this.currentPage = page;
                    } else if (S.isNotEmpty(list)) {
                        adapter.addData(list);
                        FragmentWoDeZiXun.this.currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * The order the close popup is acting on; showClose sets it just before showing, and doDelete
     * reads it after the close button is tapped.
     */
    private ZiXunOrder actionItem;

    /**
     * The popup and its listeners are shared by all rows, so the target order is passed through
     * actionItem instead of being captured in the listeners.
     */
    private void showClose(ZiXunOrder item) {
        if (popupDelete == null) {
            popupDelete = EasyPopup.create().setContentView(requireContext(), R.layout.layout_popup_zi_xun_order_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            popupDelete.getContentView().findViewById(R.id.close).setOnClickListener(v -> {
                // Dismissed before the request starts, so the loading indicator shown by doDelete
                // is not hidden behind the popup.
                popupDelete.dismiss();
                doDelete();
            });

            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupDelete.dismiss());
        }
        actionItem = item;
        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the order number under the orderId key to close the unpaid order, and on success
     * removes that card locally instead of reloading the whole list.
     */
    private void doDelete() {
        showLoading(activity);
        final String api = Api.getApi("/paymentOrder/cancelOrder");
        final Map<String, String> params = new HashMap<>();
        params.put("orderId", "" + actionItem.getOrderNo());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(context, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("已取消");

                    // The card is looked up again because the list may have changed since the
                    // popup opened; if the order is no longer found (index -1) nothing is removed.
                    int position = adapter.getData().indexOf(actionItem);
                    if (position >= 0) {
                        adapter.remove(position);
                    }
                } else
                    showToast(response.getMessage());
            }
        });
    }

    /**
     * One row layout for every order; the click listeners below are single shared instances that
     * read the row's order from the tag set on the clicked view in convert.
     */
    private class MyAdapter extends BaseQuickAdapter<ZiXunOrder, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_wo_de_zi_xun);
        }

        private View.OnClickListener moreClick = new View.OnClickListener() {// 关闭订单
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                // The more button is shown only for status 0 rows, and this check keeps any other
                // order from opening the close popup.
                if (item.getStatus() == 0) {// 关闭订单
                    showClose(item);
                }
            }
        };
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                // Orders with timeStatus 2 open a detail screen with the whole order; all others
                // open the project detail screen with only projectsId.
                if (item.getTimeStatus() == 2) {//已预约 跳转以面谈详情
                    FuWuZiXunInfoActivity.startActivity(activity, item);
                } else {
                    ZiXunFuWuInfoActivity.startActivity(activity, "" + item.getProjectsId(), true);
                }

            }
        };
        private View.OnClickListener payClick = new View.OnClickListener() {// 支付
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                // Passes only the fields the payment screen needs, including orderNo, so payment
                // applies to this existing order rather than creating a new one.
                BuyZiXunFuWuActivity.startActivity(activity,
                        item.getConsultantHeadImageName(),
                        item.getProjectsName(),
                        item.getSetMealAmount(),
                        "" + item.getProjectsId(),
                        item.getOrderNo());
            }
        };
        private View.OnClickListener yuYueClick = new View.OnClickListener() {// 预约
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                XinLiShuDaoYuYueActivity.startActivity(activity, item);
            }
        };
        private View.OnClickListener yuYueCancelClick = new View.OnClickListener() {// 取消预约
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                if (item.getTimeStatus() == 2) {
                    showYuYueCancel(item);
                }
            }
        };
        private View.OnClickListener pingJiaClick = new View.OnClickListener() {// 评价
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                EditZiXunPingJiaActivity.startActivity(activity, item);
            }
        };
        private View.OnClickListener finishClick = new View.OnClickListener() {// 服务完成
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                doFinishOrder(item);
            }
        };
        private View.OnClickListener qrCodeClick = new View.OnClickListener() {// 预览咨询师二维码
            @Override
            public void onClick(View v) {
                // The QR code URL is stored under a keyed tag because the plain tag of the row's
                // other views holds the whole order.
                String url = (String) v.getTag(R.id.tag_001);

                final Rect bounds = new Rect();
                // The on-screen bounds of the thumbnail are passed to the preview screen, so the
                // preview can open from where the image sits; the list holds one URL, so index 0
                // is shown.
                v.getGlobalVisibleRect(bounds);

                List<String> urls = Collections.singletonList(url);
                MyGPreviewActivity.start(FragmentWoDeZiXun.this, bounds, urls, 0);
            }
        };

        private void doFinishOrder(final ZiXunOrder item) {
            BasicDialog d = new BasicDialog(FragmentWoDeZiXun.this.activity);
            d.setCancelable(true);
            d.setEanbleBackKey(true);
            d.setMsg("完成服务后该订单将会结单，请确认服务已完成？");
            d.setCancelText("取消");
            d.setOkText("完成");
            d.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog clickedDialog) {
                    // Only a callback with which equal to 1 sends the request; any other value
                    // does nothing here.
                    if (which == 1) {
                        doFinishNet(item);
                    }
                }
            });
            d.show();
        }

        /**
         * Marks the service as finished for this order number, then reloads page 1 on success,
         * because the card's status and action button change on the server.
         */
        private void doFinishNet(final ZiXunOrder item) {
            showLoading(activity);
            final String api = Api.getApi("/payToBeConfirmedOrder/updateCurrentsDateTimeAndStatus");
            final Map<String, String> params = new HashMap<>();
            params.put("orderId", item.getOrderNo());//订单编号
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    closeLoading();
                    if (response.isSuccess()) {
                        showToast("订单已服务完成");
                        S.startRefresh(swipeRefreshLayout, new Runnable() {
                            @Override
                            public void run() {
                                initNet(1);
                            }
                        });
                    } else
                        showToast(response.getMessage());
                }
            });
        }


        private void showYuYueCancel(final ZiXunOrder item) {
            BasicDialog d = new BasicDialog(FragmentWoDeZiXun.this.activity);
            d.setCancelable(true);
            d.setEanbleBackKey(true);
            d.setMsg("取消预约后可重新预约，确定取消？");
            d.setCancelText("取消");
            d.setOkText("确定");
            d.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog clickedDialog) {
                    if (which == 1) {
                        doCancelYuYueNet(item);
                    }
                }
            });
            d.show();
        }

        /**
         * Cancels the appointment for this order number and, on success, updates the row locally
         * rather than reloading.
         */
        private void doCancelYuYueNet(final ZiXunOrder item) {
            showLoading(activity);
            final String api = Api.getApi("/payTimeOfAppointment/updateStatusByOrderNo");
            final Map<String, String> params = new HashMap<>();
            params.put("orderId", item.getOrderNo());
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    closeLoading();
                    if (response.isSuccess()) {
                        showToast("预约已取消");

                        // Setting timeStatus to 1 and redrawing makes convert show the re-book
                        // button and the cancelled appointment text for this card without another
                        // request.
                        item.setTimeStatus(1);
                        {
                            FragmentWoDeZiXun.this.adapter.notifyDataSetChanged();
                        }
                    } else
                        showToast(response.getMessage());
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder h, ZiXunOrder it) {
            h.getView(R.id.more).setTag(it);
            h.getView(R.id.more).setOnClickListener(moreClick);

            h.setText(R.id.name, it.getProjectsName());
            h.setText(R.id.time, it.getProjectsDuration() + "分钟");
            h.setText(R.id.ziXunShi, "咨询师：" + it.getConsultantName());
            // The appointment text follows timeStatus: 0 and 1 show fixed text in orange, 2 shows
            // the booked time in dark grey.
            if (it.getTimeStatus() == 0) {
                h.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + "未预约", "未预约", "#fe7533"));///getTimeStatus {0:未预约，1:已取消，2:已预约}
            } else if (it.getTimeStatus() == 1) {
                h.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + "已取消，还未预约", "已取消，还未预约", "#fe7533"));
            } else if (it.getTimeStatus() == 2) {
                String time = it.getTimeCurrentsDate();
                h.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + time, time, "#333333"));
            }
            final ImageView qrCode = h.getView(R.id.wxQRCode);
            // The default image is shown when loading fails; binding through the fragment ties the
            // request to its lifecycle.
            Glide.with(FragmentWoDeZiXun.this).load(it.getConsultantQrCode()).error(R.drawable.default_image).into(qrCode);
            qrCode.setTag(R.id.tag_001, it.getConsultantQrCode());
            qrCode.setOnClickListener(qrCodeClick);


            {
                // Clears the listener left by a recycled row before the branches choose a new one.
                // Setting a listener also makes a view clickable again, which undoes
                // setClickable(false) from a greyed state.
                h.getView(R.id.action).setOnClickListener(null);
                // The frozen check comes before any status check, so a frozen order shows the
                // greyed button and a marked price whatever its status.
                if (it.getToBeConfirmedStatus() == 3) {//冻结
                    h.setVisible(R.id.action, true);
                    h.getView(R.id.action).setClickable(false);
                    h.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                    h.setText(R.id.action, "已冻结");

                    String price = S.getPriceString(it.getSetMealAmount());
                    h.setText(R.id.price, price + "（冻结）");

                    h.setVisible(R.id.more, false);
                } else {
                    // Non-frozen orders show the plain price.
                    h.setText(R.id.price, S.getPriceString(it.getSetMealAmount()));
                    if (it.getStatus() == 0) {// 显示更多 支付
                        h.setVisible(R.id.more, true);

                        {
                            h.setVisible(R.id.action, true);
                            h.setText(R.id.action, "支付");
                            h.getView(R.id.action).setOnClickListener(payClick);
                            h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                        }

                        // setVisible hides with INVISIBLE, keeping the space, while setGone hides
                        // with GONE; so rows without a QR code keep its room and drop the hint.
                        h.setVisible(R.id.wxQRCode, false);
                        h.setGone(R.id.wxHint, false);
                    } else if (it.getStatus() == 2) {// 不显示更多 预约
                        h.setVisible(R.id.more, false);

                        {
                            h.setVisible(R.id.action, true);
                            // For status 2 the button depends on toBeConfirmedStatus: 0 leads to
                            // booking, rebooking or cancelling by timeStatus, 1 offers finishing
                            // the service, and any other value hides the button.
                            if (it.getToBeConfirmedStatus() == 0) {
                                if (it.getTimeStatus() == 0) {
                                    h.setText(R.id.action, "预约");
                                    h.getView(R.id.action).setOnClickListener(yuYueClick);
                                    h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);

                                } else if (it.getTimeStatus() == 1) {
                                    h.setText(R.id.action, "重新预约");
                                    h.getView(R.id.action).setOnClickListener(yuYueClick);
                                    h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);

                                } else {
                                    h.setText(R.id.action, "取消预约");
                                    h.getView(R.id.action).setOnClickListener(yuYueCancelClick);
                                    h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);

                                }
                            } else if (it.getToBeConfirmedStatus() == 1) {
                                h.setText(R.id.action, "服务完成");
                                h.getView(R.id.action).setOnClickListener(finishClick);
                                h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                            } else {
                                h.setVisible(R.id.action, false);
                            }
                        }

                        h.setVisible(R.id.wxQRCode, true);
                        h.setGone(R.id.wxHint, true);
                    } else if (it.getStatus() == 3) {// 不显示更多 评价
                        h.setVisible(R.id.more, false);

                        // A status 3 order that is already evaluated shows a greyed, unclickable
                        // button; otherwise it opens the evaluation screen.
                        if (it.getEvaluateStatus() == 1) {
                            h.setVisible(R.id.action, true);
                            h.getView(R.id.action).setClickable(false);
                            h.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                            h.setText(R.id.action, "已评价");
                        } else {
                            h.setVisible(R.id.action, true);
                            h.setText(R.id.action, "评价");
                            h.getView(R.id.action).setOnClickListener(pingJiaClick);
                            h.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                        }

                        h.setVisible(R.id.wxQRCode, true);
                        h.setGone(R.id.wxHint, true);
                    } else if (it.getStatus() == 1) {// 不显示更多 关闭
                        // Status 1 orders show only a greyed, unclickable button and no QR code.
                        h.setVisible(R.id.more, false);

                        h.setVisible(R.id.action, true);
                        h.getView(R.id.action).setClickable(false);
                        h.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                        h.setText(R.id.action, "已关闭");

                        h.setVisible(R.id.wxQRCode, false);
                        h.setGone(R.id.wxHint, false);
                    } else {
                        // Any status not handled above hides every action and the QR code.
                        h.setVisible(R.id.more, false);
                        h.setVisible(R.id.action, false);

                        h.setVisible(R.id.wxQRCode, false);
                        h.setGone(R.id.wxHint, false);
                    }
                }
            }

            // Set on every row, whatever the branch, so the shared listeners always read the order
            // currently bound to this row.
            h.getView(R.id.action).setTag(it);


            // The whole card opens the detail screen through infoClick, which reads this tag.
            h.getView(R.id.cardView).setTag(it);
            h.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
}
