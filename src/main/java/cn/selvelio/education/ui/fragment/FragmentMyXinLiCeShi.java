/*
 * Shows the user's own tests from the "PSYCHOLOGY" module in a refreshable, paged list, where each
 * row has a button that opens the detail screen. initView builds the adapter, the empty view and
 * the load-more listener. A refresh or first visibility loads page 1, which replaces the data, and
 * load-more requests currentPage + 1, which is appended. currentPage advances only when a page
 * arrives non-empty, so after a failure the same page is requested again on retry.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ShengMingJiaoYuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.XinLiCeShiInfoActivity;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMyXinLiCeShi extends FragmentRefreshRecycler {

    public static Fragment newInstance() {
        return new FragmentMyXinLiCeShi();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is attached to recyclerView first, and the empty view and load-more listener
        // are then set on that attached adapter.
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Stays hidden until the first response, since both callbacks turn it on, so the
        // placeholder does not show during the initial load.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    public void onRefresh() {
        initNet(1);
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
     * The last page loaded successfully; it is 0 until the first page arrives, so an early
     * load-more asks for page 1 and takes the replace branch.
     */
    private int currentPage;
    private void initNet(final int page) {
        String url = Api.getApi("/lifeTestPaper/findAllTestPaper");
        Map<String, String> params = new HashMap<>();
        params.put("modularType", "PSYCHOLOGY");
        // Filters by the stored "userId" preference, with an empty string if none is stored.
        params.put("creatorId", (String) SPUtils.get(activity, "userId", ""));
        params.put("page", "" + page);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                // Only later pages report failure to the load-more footer; a failed first page
                // just stops the refresh.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<ShengMingJiaoYuItem> orderList = JSON.parseArray(response.getData(), ShengMingJiaoYuItem.class);
                    if (page == 1) {
                        adapter.setNewData(orderList);
                        // Example: if page 1 returns too few rows to fill the screen, load-more is
                        // disabled and onLoadMoreRequested is not called.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page calls loadMoreEnd and keeps currentPage, so paging
                        // stops at the last non-empty page.
                        if (S.isNotEmpty(orderList)) {
                            adapter.addData(orderList);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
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

    private MyAdapter adapter;
    private class MyAdapter extends BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> {
        /**
         * One listener is shared by all rows and takes the item from the view tag set in convert,
         * so a recycled view opens the item it currently shows.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShengMingJiaoYuItem item = (ShengMingJiaoYuItem) v.getTag();
                // The id is turned into a string by concatenation, and the false flag is passed as
                // given.
                XinLiCeShiInfoActivity.startActivity(activity, item.getId() + "", false);
            }
        };

        public MyAdapter() {
            super(R.layout.item_wo_de_ce_shi);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShengMingJiaoYuItem item) {
            helper.setText(R.id.name, item.getName());
            TextView textView = helper.getView(R.id.price);
            // Adding the fake-bold flag and then calling setFakeBoldText(false) leaves fake bold
            // off, whatever the paint had before.
            textView.getPaint().setFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            textView.getPaint().setFakeBoldText(false);
            textView.setText(item.getTestedCount() + "人测过");
            // Size and color are reset on every bind, so the count always shows in this style
            // whatever the layout defines.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(0xFF666666);
            helper.setText(R.id.action, "查看");
            // The card itself is made non-clickable, which leaves the action button as the only
            // way to open the detail screen.
            helper.getView(R.id.cardView).setClickable(false);
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.action).setOnClickListener(infoClick);
        }
    }
}
