/*
 * Lists the people recorded for one room on one date. startActivity packs building name, room id,
 * date string and room name into the Intent. onCreateBeforeSetContentView copies them into fields
 * so that init can title the screen and iniNet can send them as request parameters. loadDatas
 * starts a refresh that calls iniNet(1), whose callbacks stop the spinner and fill MyAdapter with
 * parsed XiaoSheYiChang rows. Each row shows a photo, name, class, location and a status badge
 * colored by the numeric status.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.Map;

public class RoomInfoActivity extends BaseActivity {

    /**
     * All four values are passed through unchanged; time is later sent to the server as strDate as
     * is.
     */
    public static void startActivity(Context context, String buildingName, String roomId, String time, String roomName) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("buildingName", buildingName);
        intent.putExtra("roomId", roomId);
        intent.putExtra("time", time);
        intent.putExtra("roomName", roomName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the layout is set so the fields are ready when init and iniNet run; a
        // missing extra comes back null.
        buildingName = getIntent().getStringExtra("buildingName");
        roomId = getIntent().getStringExtra("roomId");
        time = getIntent().getStringExtra("time");
        roomName = getIntent().getStringExtra("roomName");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    private MyAdapter adapter;

    private String buildingName;
    private String roomId;
    private String time;
    private String roomName;

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = ((TextView) findViewById(R.id.titleTv));
        // The screen title is the room name taken from the Intent.
        title.setText(roomName);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });

        // Moves the refresh spinner below the status bar and title bar. The start is the layout's
        // default start offset plus both heights, and the end is 150 px lower: with a default
        // offset of -100 px, a 72 px status bar and a 144 px title, the spinner travels from 116
        // to 266 px.
        int statusBarHeight = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height));
        float mainTitleHeight = getResources().getDimension(R.dimen.main_title_height);
        int total = (int) (statusBarHeight + mainTitleHeight);
        swipeRefreshLayout.setProgressViewOffset(false, total, total + 150);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // A header from the main fragment layout is placed above the rows.
        final View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headerView);

        // The placeholder text says there is no room information, and its add button is hidden.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        ((TextView) emptyView.findViewById(R.id.textView)).setText("暂无房间信息哦");
        ((TextView) emptyView.findViewById(R.id.add)).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept off until the first callback turns it on, so the placeholder does not appear while
        // loading.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Starts the first load through S.startRefresh, with the same iniNet(1) call that
        // pull-to-refresh uses.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private int currentPage = 1;

    /**
     * Requests the room's records by building name, room id and date. Page 1 replaces the rows;
     * larger pages append, and an empty one ends paging.
     */
    private void iniNet(final int page) {
        String api = Api.getApi("/campusFloorPersonnelRecordApp/findAllFloorSetId");
        Map<String, String> params = new HashMap<>();
        params.put("floorSetName", buildingName);
        params.put("floorSetId", roomId);
        params.put("strDate", time);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                // Both callbacks stop the spinner before anything else.
                S.stopRefresh(swipeRefreshLayout);
                RoomInfoActivity.this.showToast(msg);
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
                    // Parsed from the data string as a JSON array.
                    List<XiaoSheYiChang> list = JSON.parseArray(res.getData(), XiaoSheYiChang.class);

                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // On a non-success response the rows are left as they were and the server
                    // message is shown.
                    RoomInfoActivity.this.showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }


    /**
     * color1 (orange) marks every non-normal state and color2 (green) marks normal.
     */
    private class MyAdapter extends BaseQuickAdapter<XiaoSheYiChang, BaseViewHolder> {
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#3a6bbc");
        private int color4 = Color.parseColor("#999999");
        /**
         * Placeholder while loading, corners rounded by RoundTransform with 5; no error image is
         * set.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        public MyAdapter() {
            super(R.layout.item_stu_zhu_su_list);
        }

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a one-URL preview list from the tag_001 tag and opens it at index 0,
                // starting from the view's on-screen rectangle.
                String imageUrl = (String) v.getTag(R.id.tag_001);
                final Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                List<String> urls = Collections.singletonList(imageUrl);
                MyGPreviewActivity.start(activity, bounds, urls, 0);
            }
        };

        private View.OnClickListener noticeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, XiaoSheYiChang item) {
            ImageView iconImg = (ImageView) helper.getView(R.id.icon);
            Glide.with(RoomInfoActivity.this).load(item.getFacePath()).priority(Priority.IMMEDIATE).apply(imageR).into(iconImg);
            helper.setText(R.id.name, item.getStudentName());
            helper.setText(R.id.bj, item.getClassName());
            helper.setText(R.id.position, item.getFloorSetName());
            // Status 10 is normal: green text and outline. The description is cleared so a
            // recycled row drops an earlier abnormal row's text.
            if (item.getStatus() == 10) {
                helper.setText(R.id.status, "正常");
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_01d89c);
                helper.setText(R.id.statusDesc, "");
            } else {
                // Any other status is orange: 1 shows leave, 2 shows unknown, and everything else
                // shows abnormal, so for example status 3 falls to abnormal.
                if (item.getStatus() == 1) {
                    helper.setText(R.id.status, "请假");
                } else if (item.getStatus() == 2) {
                    helper.setText(R.id.status, "未知");
                } else {
                    helper.setText(R.id.status, "异常");
                }
                helper.setTextColor(R.id.status, color1);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_fe7533);
                // The description is set first and the date is appended after four spaces, so
                // status 1 with a date shows description, spaces, date. setText resets the view on
                // each bind, so the appended date does not pile up.
                helper.setText(R.id.statusDesc, item.getDescriptions());
                if (S.isNotEmpty(item.getStrDate())) {
                    ((TextView) helper.getView(R.id.statusDesc)).append("    " + item.getStrDate());
                }
            }
            // The action view is hidden on every row.
            helper.setGone(R.id.action, false);
        }
    }
}
