/*
 * Lists the staff of one canteen, identified by the stId extra, in a pull-to-refresh RecyclerView
 * with paging. iniNet(page) fetches one page: page 1 replaces the list and later pages append.
 * currentPage records the last page that loaded, so load-more asks for currentPage + 1. Pull-down,
 * loadDatas and received local broadcasts all restart from page 1. The add button and the row tap
 * both depend on the user position from MyApplication: position 1 shows the add button and opens
 * rows in the edit screen, while any other value keeps the button invisible and opens the
 * read-only info screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.YuanGongItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;

public class ShiPinAnQuanYuanGongListActivity extends BaseActivity {
    public static void startActivity(Context context, String stid) {
        Intent intent = new Intent(context, ShiPinAnQuanYuanGongListActivity.class);
        intent.putExtra("stId", stid);
        context.startActivity(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intFilter) {
        super.initIntentFilter(intFilter);
        intFilter.addAction("action_yuan_gongS_changed");
        intFilter.addAction("action_delete_yuan_gong");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        // The intent's action is not checked, so any broadcast delivered here reloads the whole
        // list from page 1 through loadDatas.
        loadDatas();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Last page that loaded successfully. It starts at 1 and only changes in onResponse when a
     * page actually arrives.
     */
    private int currentPage = 1;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("工作人员");

        ImageView menuIv = (ImageView) findViewById(R.id.actionIcon);
        menuIv.setVisibility(View.VISIBLE);
        menuIv.setImageResource(R.mipmap.ic_menu_add);
        ((TextView) findViewById(R.id.actionText)).setText("添加");
        // The add button starts invisible and only becomes visible once getUserPosition reports
        // position 1. An invisible view takes no clicks, so it cannot be tapped before the role is
        // known.
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditYuanGongInfoActivity.startActivity(activity, null);
            }
        });

        ((MyApplication) getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int position) {
                if (position != 1) {
                    findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.actionView).setVisibility(View.VISIBLE);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // The empty view is attached but disabled with isUseEmpty(false), so the empty message
        // stays hidden while the first page is still loading. Both callbacks re-enable it.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        TextView addTv = (TextView) emptyView.findViewById(R.id.add);
        textView.setText("暂无人员信息哦");
        addTv.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that loaded. If page 2 fails, currentPage
                // stays 1 and the next request again asks for page 2.
                iniNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private void iniNet(final int page) {
        String url = Api.getApi("/foodCanteenStaffApp/findAllCanteenStaff");
        HashMap<String, String> params = new HashMap<>();
        // Parameters are the canteen id from the stId extra and the 1-based page number as a
        // string.
        params.put("canteenId", getIntent().getStringExtra("stId"));
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                ShiPinAnQuanYuanGongListActivity.this.showToast(msg);
                adapter.isUseEmpty(true);
                // Load-more state is only touched for later pages. A failed page 1 just stops the
                // refresh and leaves the current list as it was.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<YuanGongItem> datas = JSON.parseArray(response.getData(), YuanGongItem.class);
                    // Page 1 replaces the data. disableLoadMoreIfNotFullPage turns off load-more
                    // when the rows do not fill the list, so a short list does not ask for page 2.
                    if (page == 1) {
                        adapter.setNewData(datas);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page marks the end with loadMoreEnd and leaves
                        // currentPage unchanged. For example, with two pages loaded, an empty page
                        // 3 keeps currentPage at 2.
                        if (S.isNotEmpty(datas)) {
                            adapter.addData(datas);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    ShiPinAnQuanYuanGongListActivity.this.showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_yuan_gong_list;
    }

    private class MyAdapter extends BaseQuickAdapter<YuanGongItem, BaseViewHolder> {
        private int color1 = Color.parseColor("#FE8956");
        private int color2 = Color.parseColor("#333333");

        public MyAdapter() {
            super(R.layout.item_spaq_yuan_gong_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, YuanGongItem item) {
            // The row number shown is the adapter position plus one, so the first row reads 1. The
            // same position picks alternating backgrounds: even positions (rows 1, 3, 5…) use the
            // eee selector and odd ones the fff selector.
            int pos = helper.getAdapterPosition();

            helper.setText(R.id.index, (pos + 1) + "");
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.job, item.getPosition());
            // Health-check status 0 shows the first label in color1; every other value shows the
            // second label in color2.
            helper.setText(R.id.status, item.getPhysicalExaStatus() == 0 ? "已延期" : "正常");
            helper.setTextColor(R.id.status, item.getPhysicalExaStatus() == 0 ? color1 : color2);

            if (pos % 2 == 0) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
            }

            // The item is set on the row view at each bind, so a recycled row's click listener
            // still reads that row's current item.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        /**
         * One listener is shared by every row, and the role is looked up on each tap. Position 1
         * opens the edit screen and any other position the read-only info screen, both keyed by
         * the item's id.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YuanGongItem entity = (YuanGongItem) v.getTag();

                ((MyApplication) getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
                    @Override
                    public void onGetUserPosition(int position) {
                        if (position != 1) {
                            ShiPinAnQuanYuanGongInfoActivity.startActivity(activity, entity.getId());
                        } else {
                            EditYuanGongInfoActivity.startActivity(activity, entity.getId());
                        }
                    }
                });
            }
        };
    }
}
