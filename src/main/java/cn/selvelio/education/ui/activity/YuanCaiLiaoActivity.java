/*
 * Shows a pull-to-refresh vertical list of items fetched from one server endpoint, and each row
 * shows a rounded image loaded with Glide. init wires the back button, the refresh listener and
 * the adapter, which has a header and an empty view. loadDatas then starts the first fetch through
 * iniNet(1), and every pull-down runs the same call. The empty view stays disabled until the first
 * response or error arrives, so the "no data" text cannot show during the initial load. iniNet
 * replaces the list for page 1 and appends for later pages, reporting the load-more state back to
 * the adapter.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.XiaoSheYiChang;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// 原材料
public class YuanCaiLiaoActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Last page whose data was applied; it is written only after a response for that page
     * succeeds, so a failed request leaves it unchanged.
     */
    private int currentPage = 1;

    /**
     * Opens this screen with no extras, since all of its content comes from the network.
     */
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, YuanCaiLiaoActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The status bar is made transparent before the content view is set, so the layout draws
        // underneath it; that is why the spinner offset below adds the status bar height.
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

        ((TextView)findViewById(R.id.titleTv)).setText("原材料");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        // 设置下拉刷新按钮的位置
        int offset = (int) (swipeRefreshLayout.getProgressViewStartOffset()+getResources().getDimension(R.dimen.status_bar_height));
        // The spinner's resting position clears both the status bar and the title bar, and it can
        // be pulled 150 pixels further. Example: a start offset of -120 px plus a 72 px status bar
        // gives offset -48, and a 132 px title gives end 84, so the range is 84 to 234.
        int end = (int) (offset+ getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, end, end+150);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // Binding lets the adapter attach itself to the RecyclerView and keep a reference to it,
        // which the load-more handling relies on later.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // 顶部
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        // Inflated with a null parent, so the header keeps the layout params its own layout file
        // gives it.
        adapter.addHeaderView(headerView);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = view.findViewById(R.id.textView);
        TextView add = view.findViewById(R.id.add);
        tv.setText("暂无原材料信息哦");
        // The shared empty layout has an add button, but this list has no add action, so it is
        // hidden.
        add.setVisibility(View.GONE);
        adapter.setEmptyView(view);
        // Turned back on in both network callbacks, so the empty text appears only once a response
        // or error proves the list is empty.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The first load uses the same iniNet(1) path as a pull-down refresh, so both end in the
        // same callbacks.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    /**
     * page 1 means replace the whole list, and any higher page means append to it. The page
     * decides only how the result is applied and which load-more call the adapter gets.
     */
    private void iniNet(final int page) {
        String url = Api.getApi("/messageManagement/findAllMessageType");
        HashMap<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String s) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(s);
                adapter.isUseEmpty(true);
                // Only later pages mark load-more as failed, so the adapter can offer a retry; a
                // first-page failure just leaves the current list and the empty view.
                if (page>1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes t) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (t.isSuccess()) {
                    List<XiaoSheYiChang> data = JSON.parseArray(t.getData(), XiaoSheYiChang.class);
                    if (page==1) {
                        adapter.setNewData(data);
                        // If the first page does not fill the screen, load-more is switched off,
                        // so a short list never asks for more.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means there is no more data, so loadMoreEnd stops
                        // further requests; a non-empty one is appended and recorded in
                        // currentPage.
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(t.getMessage());
                    // A server-reported failure on a later page is handled like a network error.
                    if (page>1) adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    private class MyAdapter extends BaseQuickAdapter<XiaoSheYiChang, BaseViewHolder> {
        /**
         * Built once per adapter and reused for every row, so each bind does not create new
         * options.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = (String) view.getTag(R.id.tag_001);
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                List<String> list = Collections.singletonList(url);
                MyGPreviewActivity.start(YuanCaiLiaoActivity.this.activity,rect,list,0);
            }
        };

        public MyAdapter() {
            super(R.layout.item_yuan_cai_liao_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, XiaoSheYiChang t) {
            ImageView img = helper.getView(R.id.icon);
            // Glide is tied to the activity's lifecycle, so requests stop when it is destroyed.
            // IMMEDIATE priority puts row images ahead of other queued loads.
            Glide.with(YuanCaiLiaoActivity.this)
                    .load(t.getFacePath())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageR)
                    .into(img)
            ;
        }
    }
}
