/*
 * Shows a pull-to-refresh list of supplier qualification warnings loaded from one server endpoint.
 * init builds the title bar, the refresh layout, the RecyclerView with its header and an empty
 * view that starts hidden, and loadDatas then starts the first refresh, which calls iniNet(1).
 * iniNet either replaces the list (page 1) or appends to it (later pages), and records currentPage
 * only after a successful load. MyAdapter binds each warning to a rounded licence thumbnail that
 * opens a full-screen preview, several labelled text rows, and a phone row that starts a call to
 * the stored number.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.selvelio.education.bean.GongYingShangYuJing;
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
import java.util.Map;

public class GongYingShangYuJingAdminActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Page number of the last successful load; it starts at 1 and is written only in onResponse.
     */
    private int currentPage = 1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GongYingShangYuJingAdminActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The status bar is transparent and the content does not fit system windows, so the
        // content draws under the status bar; the offset computed in init adds the status bar
        // height for this reason.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        ((TextView) findViewById(R.id.titleTv)).setText("供应商资质预警");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Start offset = default progress start + title height + status bar height, with each
        // dimension truncated to int. For example, -40 + 96 + 48 gives 104, so the spinner travels
        // from 104 to 254 px and appears below the title bar instead of behind it.
        int offset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.main_title_height)) + getResources().getDimension(R.dimen.status_bar_height));
        swipeRefreshLayout.setProgressViewOffset(false, offset, offset + 150);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from page 1.
                iniNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Gap below each item, converted from 10 dp once when the decoration is created.
            int space = S.dp2px(activity, 10);

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The whole canvas is filled with light grey before the items draw, so the 10 dp
                // gaps show as grey separators.
                c.drawColor(0xffeeeeee);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = space;
            }
        });

        // The layout is inflated with a null parent, so the layout params on its root are not
        // applied; the adapter's header container lays it out.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headerView);

        View empty = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = empty.findViewById(R.id.textView);
        TextView tv = empty.findViewById(R.id.add);
        textView.setText("暂无预警信息哦");
        tv.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        // The empty view stays off until the first reply or error turns it on, so the "no
        // warnings" text does not appear before any data has arrived.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                // The runnable issues the first page request.
                iniNet(1);
            }
        });
    }

    private void iniNet(final int page) {
        String api = Api.getApi("/foodCanteenApp/findBySchoolIdCanteenBeOverdue");
        // The map is left empty, so the request carries no page number; the page argument only
        // decides how the reply is applied to the list.
        Map<String, String> params = new HashMap<>(1);

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                // Load-more failure is signalled only for later pages; a failed first load leaves
                // just the toast and the empty view.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    List<GongYingShangYuJing> models = JSON.parseArray(httpRes.getData(), GongYingShangYuJing.class);
                    if (page == 1) {
                        adapter.setNewData(models);
                        // Stops load-more when the first page does not fill the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // On a later page, a non-empty result is appended and ends this load-more
                        // round, while an empty one marks the end of the data.
                        if (S.isNotEmpty(models)) {
                            adapter.addData(models);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }


    private class MyAdapter extends BaseQuickAdapter<GongYingShangYuJing, BaseViewHolder> {
        /**
         * Shared Glide options: the default image serves as both placeholder and error image, and
         * RoundTransform is given 5.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image).transform(new RoundTransform(activity, 5));
        /**
         * Reads the image URL stored under tag_001 and, if it is present, opens the preview with a
         * one-item list at index 0, passing the thumbnail's visible screen bounds.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(path)) {
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    List<String> paths = Collections.singletonList(path);
                    MyGPreviewActivity.start(activity, rect, paths, 0);
                }
            }
        };
        /**
         * Dials whatever was stored in the tag. That is the raw contact number, so it may be empty
         * or the text "null".
         */
        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                S.startCall(activity, path);
            }
        };

        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, GongYingShangYuJing item) {
            ImageView imageView = (ImageView) helper.getView(R.id.icon);
            Glide.with(GongYingShangYuJingAdminActivity.this)
                    .load(item.getBusinessLicenseImage())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageR)
                    .into(imageView);

            // The URL is kept on the view itself so that a single shared listener can serve every
            // row; rebinding a recycled view overwrites it.
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getBusinessLicenseImage());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            String phone = item.getContactNumber();
            // An empty number, or one that came through as the literal string "null", is shown as
            // a placeholder text instead.
            if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
                phone = "暂无联系电话";
            }
            helper.setText(R.id.title, item.getEnterpriseName());
            // In BaseViewHolder, true here means visible, so the status row is always shown for
            // this list.
            helper.setGone(R.id.status, true);
            helper.setText(R.id.status, String.format("过期日期：%s", (TextUtils.isEmpty(item.getContractExpirationTime()) ? "暂无" : item.getContractExpirationTime())));
            helper.setText(R.id.temp, String.format("负  责  人：%s", TextUtils.isEmpty(item.getLegalPersonName()) ? "暂无负责人" : item.getLegalPersonName()));
            helper.setText(R.id.phone, String.format("联系电话：%s", phone));
            // There is no fallback here, so a null name is formatted by %s as the text null.
            helper.setText(R.id.area, String.format("所属区域：%s", item.getName()));

            // The warning-time row is hidden when there is no date string.
            helper.setGone(R.id.time, S.isNotEmpty(item.getStrDate()));
            helper.setText(R.id.time, String.format("预警时间：%s", item.getStrDate()));
            // Stores the original number, not the placeholder text, so the phone listener receives
            // the raw value.
            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);

        }
    }


}
