/*
 * Shows the user's paged list of test orders, filtered by the type passed in at creation, and lets
 * each row pay, start the test, view its report or cancel. Every resume and pull-to-refresh
 * reloads page 1 through initNet, and scrolling to the end asks for currentPage + 1, so
 * currentPage must only advance when a page actually arrives. Row buttons share listeners that
 * read the bound order from the view tag. Cancelling goes through showDelete, which records
 * actionItem, then doDelete, which calls the server and removes that row.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.XinLiCeShiReport;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.BuyXinLiCeShiActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiBaoGaoActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiDaTiActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWoDeCeShi extends FragmentRefreshRecycler {

    /**
     * The type is stored under the "type" key, which onCreate reads back; a fragment made without
     * this factory keeps type at 0.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new FragmentWoDeCeShi();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Last page that loaded successfully; failures and empty pages leave it unchanged, so the next
     * load-more retries the same page number.
     */
    private int currentPage;
    /**
     * Sent to the server as findStatus to choose which orders this list shows.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from page 1, which replaces the list rather than
        // appending.
        initNet(1);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Gives each item 16dp on the left, right and bottom, but a top gap only for the first
        // item. This keeps the space between rows at 16dp rather than 32dp while the list still
        // has 16dp above its first row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //be used in LinearLayoutManager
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

        // Reuses the order-list empty layout with its own message and hides its add button,
        // because this list offers nothing to add.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept off until the first response arrives, so the empty placeholder does not flash while
        // page 1 is still loading; both network callbacks turn it back on.
        adapter.isUseEmpty(false);

        // For example, after pages 1 and 2 have loaded, currentPage is 2 and the next scroll to
        // the end asks for page 3.
        adapter.setOnLoadMoreListener(() -> initNet(currentPage + 1), recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from paying, testing or a report reloads the list
        // from page 1 and shows each order's changed status.
        S.startRefresh(swipeRefreshLayout, () -> initNet(1));
    }

    private MyAdapter adapter;

    private void initNet(int page) {
        String url = Api.getApi("/paymentOrder/findOrderTest");
        Map<String, String> param = new HashMap<>();
        param.put("findStatus", "" + type);
        param.put("page", "" + page);
        // Both callbacks stop the refresh spinner first, so a failed request does not leave it
        // spinning.
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // Only a load-more request has a footer to mark as failed; a failed page 1 just
                // keeps whatever rows were already showing.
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
                    // Page 1 replaces all rows. disableLoadMoreIfNotFullPage switches load-more
                    // off when the first page does not fill the screen, so a short list does not
                    // keep requesting page 2.
                    if (page == 1) {
                        // 刷新数据
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page is taken as the end of the data: loadMoreEnd stops
                        // further requests, and currentPage stays on the last page that had rows.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            // 历史数据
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
     * One instance of each click listener is shared by every row. Each listener finds its order
     * through the clicked view's tag, so convert must set the tags on more, action and cardView
     * for every bind.
     */
    private class MyAdapter extends BaseQuickAdapter<ZiXunOrder, BaseViewHolder> {

        private View.OnClickListener moreClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                showDelete(item);
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                XinLiCeShiInfoActivity.startActivity(activity, item.getProjectsId() + "");
            }
        };

        private View.OnClickListener payClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                BuyXinLiCeShiActivity.startActivity(activity, item.getProjectsName(), item.getSetMealAmount(), item.getProjectsId() + "", item.getOrderNo());
            }
        };

        private View.OnClickListener testClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                XinLiCeShiDaTiActivity.startActivity(activity, item.getProjectsId() + "", item.getOrderNo(), item.getProjectsName());
            }
        };

        private View.OnClickListener reportClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiXunOrder item = (ZiXunOrder) v.getTag();
                getReportNet(item);
            }
        };

        /**
         * Shows a blocking loading dialog and fetches the report by order number, then opens the
         * report screen. Each branch closes the dialog first. A successful response whose data
         * parses to null is shown as a failure toast instead of opening an empty report.
         */
        private void getReportNet(ZiXunOrder item) {
            BaseFragment.showLoading(activity);
            String url = Api.getApi("/psyUserTestReportRecord/findByOrderId");
            Map<String, String> param = new HashMap<>();
            param.put("orderId", item.getOrderNo());
            NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
                @Override
                public void onError(String msg) {
                    BaseFragment.closeLoading();
                    showToast(msg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    BaseFragment.closeLoading();
                    if (res.isSuccess()) {
                        XinLiCeShiReport report = JSON.parseObject(res.getData(), XinLiCeShiReport.class);
                        if (report != null) {
                            XinLiCeShiBaoGaoActivity.startActivity(activity, report);
                        } else {
                            showToast("获取失败，请稍后重试");
                        }
                    } else {
                        showToast(res.getMessage());
                    }
                }
            });
        }

        public MyAdapter() {
            super(R.layout.item_wo_de_ce_shi);
        }

        @Override
        protected void convert(BaseViewHolder helper, ZiXunOrder item) {
            // Rows are recycled, so the more button's listener is cleared on every bind; only a
            // status-0 row attaches moreClick again.
            helper.getView(R.id.more).setTag(item);
            helper.getView(R.id.more).setOnClickListener(null);

            helper.setText(R.id.name, item.getProjectsName());
            // The action listener is also cleared on every bind so a recycled row never keeps a
            // previous row's action. The frozen and closed branches then call setClickable(false)
            // after this call.
            helper.getView(R.id.action).setOnClickListener(null);
            // A toBeConfirmedStatus of 3 is checked before status, so such a row shows the frozen
            // label and a marked price whatever its status is.
            if (item.getToBeConfirmedStatus() == 3) {
                // 已冻结
                helper.setVisible(R.id.action, true);
                helper.getView(R.id.action).setClickable(false);
                helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                helper.setText(R.id.action, "已冻结");
                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()) + "（冻结）");
                helper.setVisible(R.id.more, false);
            } else {
                helper.setText(R.id.price, S.getPriceString(item.getSetMealAmount()));
                // 0：待支付、1：已关闭、2：待测试、3：已生成报告
                if (item.getStatus() == 0) {
                    helper.setVisible(R.id.more, true);
                    helper.getView(R.id.more).setOnClickListener(moreClick);

                    helper.setVisible(R.id.action, true);
                    helper.setText(R.id.action, "支付");
                    helper.getView(R.id.action).setOnClickListener(payClick);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                } else if (item.getStatus() == 2) {
                    helper.setVisible(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.setText(R.id.action, "立即测试");
                    helper.getView(R.id.action).setOnClickListener(testClick);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                } else if (item.getStatus() == 3) {
                    helper.setVisible(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.setText(R.id.action, "查看报告");
                    helper.getView(R.id.action).setOnClickListener(reportClick);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.selector_c_100_bg_00d784);
                } else if (item.getStatus() == 1) {
                    helper.setVisible(R.id.more, false);

                    helper.setVisible(R.id.action, true);
                    helper.getView(R.id.action).setClickable(false);
                    helper.getView(R.id.action).setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
                    helper.setText(R.id.action, "已关闭");
                } else {
                    // Any status outside 0–3 hides both buttons and leaves only the card click.
                    helper.setVisible(R.id.more, false);
                    helper.setVisible(R.id.action, false);
                }
            }

            // Set after the branches so that whichever listener was attached to action finds this
            // row's order.
            helper.getView(R.id.action).setTag(item);

            helper.getView(R.id.cardView).setTag(item);
            // Tapping anywhere on the card opens the project's info screen by project id, whatever
            // the order's state.
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }

    /**
     * Built once on first use and reused. Its delete button is wired a single time, so it cannot
     * capture a row; the order it acts on is kept in actionItem instead.
     */
    private EasyPopup popupDelete;
    private ZiXunOrder actionItem;

    private void showDelete(ZiXunOrder item) {
        if (popupDelete == null) {
            popupDelete = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            // The popup is dismissed before the cancel request starts, so a second tap cannot
            // cancel twice from the same popup.
            popupDelete.getContentView().findViewById(R.id.delete).setOnClickListener(view -> {
                popupDelete.dismiss();
                doDelete();
            });

            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> {
                popupDelete.dismiss();
            });
        }

        // Must be set on every show, before the user can press delete, because doDelete reads this
        // field and not a parameter.
        this.actionItem = item;
        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Cancels actionItem's order on the server by order number. On success it finds the row with
     * indexOf, which compares with equals, and removes it. If a refresh has replaced the list in
     * the meantime and the order is not found, position is -1 and no row is removed.
     */
    private void doDelete() {
        showLoading(activity);
        final String api = Api.getApi("/paymentOrder/cancelOrder");
        final Map<String, String> params = new HashMap<>();
        params.put("orderId", "" + actionItem.getOrderNo());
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
                    showToast("已取消");
                    int position = adapter.getData().indexOf(actionItem);
                    if (position >= 0) {
                        adapter.remove(position);
                    }
                } else
                    showToast(response.getMessage());
            }
        });
    }
}
