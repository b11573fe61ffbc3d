/*
 * Shows a paged list of psychology test papers fetched from the server and opens a test's detail
 * screen when a row's action button is tapped. The initial load, pull-to-refresh and load-more all
 * go through initNet with a page number. Page 1 replaces the adapter's data and later pages append
 * to it. currentPage only moves forward once a requested page has actually returned items, so a
 * failed or empty load-more retries the same page next time. The recyclerView, adapter and
 * swipeRefreshLayout fields come from the base class.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ShengMingJiaoYuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     心理测试
 * </p>
 */
public class XinLiCeShiActivity extends TitleRefreshRecyclerActivity<ShengMingJiaoYuItem> {

    /**
     * No extras are passed, so the screen always starts by loading page 1.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XinLiCeShiActivity.class));
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> adapter) {
        // Uses a plain vertical list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void init() {
        // super.init runs first because the listener below is attached to the adapter and
        // recyclerView that the base class holds.
        super.init();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that loaded. For example, with currentPage
                // 2 this fetches page 3, and currentPage becomes 3 only if page 3 comes back
                // non-empty.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts from page 1, which replaces the whole list.
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    /**
     * 当前页数
     */
    private int currentPage;
    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Shows the refresh indicator and runs the first-page load through S.startRefresh; both
        // callbacks in initNet stop the indicator again.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(final int page) {
        // Every request is filtered to the PSYCHOLOGY modular type, and the page number is sent as
        // a decimal string.
        final String api = Api.getApi("/lifeTestPaper/findAllTestPaper");
        Map<String, String> params = new HashMap<>();
        params.put("modularType", "PSYCHOLOGY");
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                // The indicator is stopped on both outcomes, and isUseEmpty(true) lets the adapter
                // show its empty view once any request has finished.
                S.stopRefresh(swipeRefreshLayout);
                showToast(message);
                adapter.isUseEmpty(true);
                // Only load-more requests report a failure to the footer; a failed first page just
                // shows the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<ShengMingJiaoYuItem> list = JSON.parseArray(res.getData(), ShengMingJiaoYuItem.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns off load-more when the first page is too short to fill the screen,
                        // so a short list does not trigger a request for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page ends paging with loadMoreEnd and leaves currentPage
                        // unchanged.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A server-side failure is handled like a network error, except that the
                    // refresh indicator has already been stopped above.
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "心理测试";
    }

    /**
     * Binds each test paper into the item_wo_de_ce_shi layout and reuses its price view to show
     * the tested count.
     */
    private class MyAdapter extends BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_wo_de_ce_shi);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShengMingJiaoYuItem item) {
            helper.setText(R.id.name, item.getName());
            TextView price = helper.getView(R.id.price);
            price.getPaint().setFlags(price.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            // 取消加粗
            price.getPaint().setFakeBoldText(false);
            // For example, a tested count of 12 shows as "12人测过".
            price.setText(item.getTestedCount() + "人测过");
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            price.setTextColor(0xff666666);
            helper.setText(R.id.action, "立即测试");
            ///// 特殊处理
            helper.getView(R.id.cardView).setClickable(false);
            // The row's item rides on the button's tag so the single shared listener can tell
            // which row was tapped.
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.action).setOnClickListener(infoClick);
            ///// 特殊处理
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShengMingJiaoYuItem item = (ShengMingJiaoYuItem) v.getTag();
                // Opens the test detail screen, passing the item id converted to a string.
                XinLiCeShiInfoActivity.startActivity(activity, item.getId() + "");
            }
        };
    }
}
