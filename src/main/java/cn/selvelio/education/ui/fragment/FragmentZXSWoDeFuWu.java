/*
 * Shows a paged list of consultation orders for the status code passed to newInstance, and lets
 * the user mark a paid order as finished. initNet loads one page. Page 1 replaces the adapter data
 * and later pages are appended. currentPage moves forward only after a page loads successfully, so
 * load-more always asks for the page after the last good one. MyAdapter.convert sets each row's
 * action button label, background and click handler from the order's status fields. Finishing an
 * order goes through a confirm dialog and then a request, and on success the item is updated in
 * place and the list is redrawn.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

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
import cn.selvelio.education.ui.activity.FuWuZiXunInfoActivity;
import cn.selvelio.education.ui.activity.ZiXunFuWuInfoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询师-服务-我的
 */
public class FragmentZXSWoDeFuWu extends FragmentRefreshRecycler {

    /**
     * Read from the arguments in onCreate, sent as findStatus on every request, and checked in
     * moreClick, where only 0 opens the delete popup.
     */
    private int type;

    private MyAdapter adapter;
    /**
     * Last page loaded successfully; it starts at 0 and becomes 1 after the first good page-1
     * response, and load-more always requests currentPage + 1.
     */
    private int currentPage;
    /**
     * Built on the first showDelete call and reused after that.
     */
    private EasyPopup popupDelete;
    /**
     * The order the popup was last opened for; showDelete replaces it before each show.
     */
    private ZiXunOrder actionItem;

    /**
     * The value goes into the arguments Bundle rather than a field, so Android can restore it when
     * the fragment is recreated.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new FragmentZXSWoDeFuWu();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type stays 0, which also enables the delete popup in moreClick.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 1, so the list is replaced rather than extended.
        initNet(1);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Every item gets 16dp on the left, right and bottom, but only position 0 gets a top
        // margin, so the gap between items is 16dp and not 32: item 0 has bottom 16 and item 1 has
        // top 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted once when the decoration is created, not on every getItemOffsets call.
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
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

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        addView.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        // The empty view stays off until a response or error arrives, so a list that is blank
        // while loading does not show the no-content text; both callbacks turn it back on.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Because currentPage only advances on success, a failed page is requested again
                // on the next load-more instead of being skipped.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The first load happens here and not in initView, and the Runnable asks for page 1.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(final int page) {
        String api = Api.getApi("/paymentOrder/findOrderPsychology");
        Map<String, String> params = new HashMap<>();
        // Both values are sent as strings; for example, type 2 and page 3 become "2" and "3".
        params.put("findStatus", type + "");
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(message);

                // Turned on even on error, so a failed first load shows the empty text and not a
                // blank list.
                adapter.isUseEmpty(true);
                // Only pages after the first use the load-more footer, so only they report
                // loadMoreFail; page-1 failures come from a refresh.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);

                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ZiXunOrder> list = JSON.parseArray(res.getData(), ZiXunOrder.class);

                    if (page == 1) {
                        adapter.setNewData(list);
                        // Stops load-more from firing when the first page does not fill the
                        // RecyclerView.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page marks the end of the data. For example, if pages 1
                        // and 2 have items and page 3 is empty, currentPage stays 2 and
                        // loadMoreEnd is called.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * The popup's listeners are attached only once, when it is created. Because the popup is
     * reused for different rows, per-order data has to come from actionItem, which is set before
     * every show.
     */
    private void showDelete(ZiXunOrder item) {
        if (popupDelete == null) {
            popupDelete = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)//设置动画
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)//允许背景变暗
                    .setDimValue(0.5f)//变暗的透明度（0-1），0为完全透明，1为全黑
                    .setDimColor(Color.BLACK)//变暗的背景颜色
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            View contentView = popupDelete.getContentView();
            contentView.findViewById(R.id.delete).setOnClickListener(v -> {
                popupDelete.dismiss();
                doDelete();
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
                popupDelete.dismiss();
            });
        }

        this.actionItem = item;
        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void doDelete() {

    }

    /**
     * Asks for confirmation first. Only which == 1 starts doFinishNet, and any other button value
     * does nothing further.
     */
    private void doFinishOrder(ZiXunOrder item) {
        final BasicDialog dialog = new BasicDialog(activity);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("完成服务后需用户确认才能结单，若服务未完成就结单可能遭用户投诉，确定完成？");
        dialog.setCancelText("取消");
        dialog.setOkText("完成");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog clickedDialog) {
                if (which == 1) {
                    //完成服务
                    doFinishNet(item);
                }
            }
        });
        dialog.show();
    }

    //完成服务
    private void doFinishNet(ZiXunOrder item) {
        // Both callbacks call closeLoading, so the loading indicator is cleared on success, server
        // error and network error.
        showLoading(activity);
        String api = Api.getApi("/payToBeConfirmedOrder/saveToBeConfirmedOrder");
        Map<String, String> params = new HashMap<>();
        // The server's orderId parameter is filled from the order number.
        params.put("orderId", item.getOrderNo());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                BaseFragment.closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                BaseFragment.closeLoading();
                if (res.isSuccess()) {
                    showToast("订单已服务完成，等待用户确认");
                    // The item is updated locally and not reloaded. On the next convert, a row
                    // with status 2 and toBeConfirmedStatus 1 shows the grey, non-clickable 已确认
                    // state in place of the finish button.
                    item.setToBeConfirmedStatus(1);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * An inner class, so its listeners can call the fragment's methods and read type.
     */
    private class MyAdapter extends BaseQuickAdapter<ZiXunOrder, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_wo_de_zi_xun);
        }

        @Override
        protected void convert(BaseViewHolder helper, ZiXunOrder item) {
            // The tag carries the row's order, so one shared listener can tell which order was
            // tapped.
            helper.getView(R.id.more).setTag(item);
            helper.getView(R.id.more).setOnClickListener(moreClick);

            helper.setText(R.id.name, item.getProjectsName());
            helper.setText(R.id.time, item.getProjectsDuration() + "分钟");

            // Uses getTimeName when it is non-empty and falls back to getUserName; the phone line
            // below falls back in the same way.
            helper.setText(R.id.ziXunShi, "咨询用户：" + (TextUtils.isEmpty(item.getTimeName()) ? item.getUserName() : item.getTimeName()));


            // In this adapter, setGone with true makes the view visible, so the phone line is
            // always shown.
            helper.setGone(R.id.phone, true);
            helper.setText(R.id.phone, "联系电话：" + (TextUtils.isEmpty(item.getTimeTelephone()) ? item.getUserTelephone() : item.getTimeTelephone()));


            // timeStatus 0 and 1 both show an orange not-yet-booked label (1 also says it was
            // cancelled), and 2 shows getTimeCurrentsDate in dark grey.
            if (item.getTimeStatus() == 0) {
                helper.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + "未预约", "未预约", "#fe7533"));
            } else if (item.getTimeStatus() == 1) {
                helper.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + "已取消，还未预约", "已取消，还未预约", "#fe7533"));
            } else if (item.getTimeStatus() == 2) {
                String timeCurrentsDate = item.getTimeCurrentsDate();
                helper.setText(R.id.yuYueTime, S.getSearchText("预约时间：" + timeCurrentsDate, timeCurrentsDate, "#333333"));
            }

            helper.setVisible(R.id.wxQRCode, false);
            helper.setGone(R.id.wxHint, false);

            // Rows are recycled, so the old listener is cleared first; only the 服务完成 branch
            // attaches finishClick again, and every other state stays non-actionable.
            helper.getView(R.id.action).setOnClickListener(null);

            //订单状态,0未付款 1已关闭 2已付款 3已完成
            if (item.getToBeConfirmedStatus() == 3) {
                // toBeConfirmedStatus 3 takes priority over getStatus: the row shows 已冻结 and the
                // price gets the frozen suffix whatever the order status is.
                helper.setVisible(R.id.action, true);
                helper.getView(R.id.action).setClickable(false);
                helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                helper.setText(R.id.action, "已冻结");

                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()) + "（冻结）");

                helper.setGone(R.id.more, false);
            } else {
                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()));

                if (item.getStatus() == 0) {
                    helper.setGone(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.getView(R.id.action).setClickable(false);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                    helper.setText(R.id.action, "待支付");
                } else if (item.getStatus() == 2) {
                    helper.setGone(R.id.more, false);

                    // This shows the button; the nested check then picks the finish button when
                    // toBeConfirmedStatus is 0, or a grey 已确认 label for any other value.
                    helper.setGone(R.id.action, true);
                    if (item.getToBeConfirmedStatus() == 0) {
                        helper.setText(R.id.action, "服务完成");
                        helper.getView(R.id.action).setOnClickListener(finishClick);
                        helper.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                    } else {
                        helper.setVisible(R.id.action, true);
                        helper.getView(R.id.action).setClickable(false);
                        helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                        helper.setText(R.id.action, "已确认");
                    }

                } else if (item.getStatus() == 3) {
                    helper.setGone(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.getView(R.id.action).setClickable(false);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                    helper.setText(R.id.action, "已完成");
                } else if (item.getStatus() == 1) {
                    helper.setGone(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.getView(R.id.action).setClickable(false);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                    helper.setText(R.id.action, "已关闭");
                } else {
                    // For a status outside 0–3 the action button is hidden.
                    helper.setGone(R.id.more, false);
                    helper.setGone(R.id.action, false);
                }
            }

            // Set after all branches so that every row's action button and card carry the current
            // order, whichever branch ran.
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);

        }

        private OnClickListener moreClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                if (type == 0) {
                    showDelete(item);
                }
            }
        };

        private OnClickListener infoClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();

                // A booked slot (timeStatus 2) opens the order detail with the whole item;
                // anything else opens the project detail by getProjectsId as a string, passing
                // false.
                if (item.getTimeStatus() == 2) {
                    FuWuZiXunInfoActivity.startActivity(activity, item);
                } else {
                    ZiXunFuWuInfoActivity.startActivity(activity, item.getProjectsId() + "", false);
                }
            }
        };

        private OnClickListener finishClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                doFinishOrder(item);
            }
        };
    }
}
