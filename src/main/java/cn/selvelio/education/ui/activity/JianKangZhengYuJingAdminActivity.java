/*
 * Shows a pull-to-refresh list of JianKangZhengYuJing entries fetched from the
 * /foodCanteenStaffApp/findAlPhysicalExaTimeBeOverdue endpoint. init sets up the title bar, the
 * refresh layout and a RecyclerView with a header, an empty view and gray gaps between rows.
 * loadDatas then starts the first fetch through S.startRefresh, and each pull calls iniNet(1)
 * again. iniNet parses the response data as a JSON array for MyAdapter. MyAdapter binds one row
 * per entry and keeps each row's image URL and phone number in view tags for two shared click
 * listeners.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.JianKangZhengYuJing;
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

public class JianKangZhengYuJingAdminActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last page applied to the list; iniNet sets it only after a successful response, and for
     * later pages only when they brought rows.
     */
    private int currentPage = 1;
    private MyAdapter adapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, JianKangZhengYuJingAdminActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before setContentView so the transparent status bar is in place at first layout;
        // fitsSystemWindows(false) lets content draw under the bar, which is why the spinner
        // offset below adds the status bar height.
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
        ((TextView) findViewById(R.id.titleTv)).setText("健康证预警");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // 设置刷新进度条的偏移量（标题栏 + 状态栏高度）
        int temp1 = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources()
                .getDimension(R.dimen.main_title_height));
        int temp2 = (int) (temp1 + getResources().getDimension(R.dimen.status_bar_height));
        // The spinner rests at temp2 and can be pulled 150 px further; for example, a start offset
        // of 0, a 132 px title and a 72 px status bar give a range of 204 to 354 px.
        swipeRefreshLayout.setProgressViewOffset(false, temp2, temp2 + 150);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // Binding gives the adapter its RecyclerView, which disableLoadMoreIfNotFullPage in iniNet
        // reads to tell whether the rows fill the screen.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Computed once, when the decoration is created, and used as the bottom gap under
            // every item, the header included.
            private int space = S.dp2px(activity, 10.0F);

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // onDraw runs before the items are drawn, so the opaque gray shows through the
                // gaps and wherever an item has no background of its own.
                c.drawColor(0xFFEEEEEE);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = space;
            }
        });

        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headerView);

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.textView);
        TextView addView = (TextView) emptyView.findViewById(R.id.add);
        tv.setText("暂无预警信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept hidden until the first response, so the empty message doesn't flash during the
        // initial load; both network callbacks turn it back on.
        adapter.isUseEmpty(false);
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
        String api = Api.getApi("/foodCanteenStaffApp/findAlPhysicalExaTimeBeOverdue");

        HashMap<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(message);
                // Errors also enable the empty view, so a failed first load with no rows shows the
                // empty message.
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
                    // If the data is null, fastjson returns null and setNewData treats it as an
                    // empty list.
                    List<JianKangZhengYuJing> list = JSON.parseArray(res.getData(), JianKangZhengYuJing.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns load-more off when the first page doesn't fill the visible area,
                        // so a short list shows no load-more footer.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page marks the end. For example, if pages 1 and 2 load
                        // and page 3 returns [], loadMoreEnd runs and currentPage stays 2.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // The server's message is shown, and for page 1 the rows already in the list
                    // are left as they were.
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<JianKangZhengYuJing, BaseViewHolder> {
        /**
         * Shared by every row: the default image covers both loading and failed loads, and each
         * picture gets RoundTransform with 5.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        private View.OnClickListener imageClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL comes from the keyed tag written in convert, so one listener serves
                // every recycled row; an empty URL does nothing, and otherwise the icon's
                // on-screen bounds and a one-item list at index 0 open the preview.
                String url = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(url)) {
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    List<String> list = Collections.singletonList(url);
                    MyGPreviewActivity.start(activity, bounds, list, 0);
                }
            }
        };

        private View.OnClickListener phoneClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                S.startCall(activity, url);
            }
        };

        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
        }

        @Override
        protected void convert(BaseViewHolder helper, JianKangZhengYuJing item) {
            ImageView imageView = helper.getView(R.id.icon);
            // Glide.with the activity ties the load to the activity's lifecycle, and IMMEDIATE
            // puts this load ahead of other queued loads.
            Glide.with(JianKangZhengYuJingAdminActivity.this).load(item.getPhysicalExaReportImageUrl()).priority(Priority.IMMEDIATE).apply(imageR).into(imageView);
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getPhysicalExaReportImageUrl());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            helper.setText(R.id.title, item.getName());//设置标题
            helper.setGone(R.id.status, true);
            helper.setText(R.id.status, String.format("职        位：%s", item.getPosition()));//设置内容
            helper.setText(R.id.temp, String.format("过期日期：%s", item.getPhysicalExaTime()));//设置内容
            helper.setText(R.id.phone, String.format("联系电话：%s", item.getContactNumber()));//设置内容
            helper.setText(R.id.area, String.format("所属区域：%s", item.getCanteenName()));//设置内容
            // The time row is shown or gone according to S.isNotEmpty(item.getStrDate()).
            helper.setGone(R.id.time, S.isNotEmpty(item.getStrDate()));
            helper.setText(R.id.time, String.format("预警时间：%s", item.getStrDate()));//设置内容
            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);
        }
    }
}
