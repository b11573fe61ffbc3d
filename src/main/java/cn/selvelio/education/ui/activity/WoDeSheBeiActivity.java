/*
 * Lists the devices of one type, chosen by the "type" extra, in a swipe-to-refresh RecyclerView
 * with a header and an empty view. Each resume and each pull-down calls iniNet(1). iniNet posts
 * the type to the equipment endpoint, and its callback parses the data into SheBeiItem rows for
 * MyAdapter. The add button opens EditSheBeiActivity with the same type. Tapping a card opens
 * SheBeiInfoActivity for that device's id.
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
import cn.selvelio.education.bean.SheBeiItem;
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
import java.util.Map;

/**
 * 我的设备
 */
public class WoDeSheBeiActivity extends BaseActivity {

    /**
     * The type is sent as equipmentType and also chooses modularType: 2 gives ELECTRICITY_SAFETY,
     * and any other value gives HUMAN_BODY_SAFETY.
     */
    public static void startActivity(Context context,int type) {
        Intent intent = new Intent(context, WoDeSheBeiActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * The last page that loaded successfully. A page-1 response sets it back to 1; a non-empty
     * later page advances it.
     */
    private int currentPage = 1;
    private int type;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The type is read before the content view, so it is ready for init and for every request.
        type = getIntent().getIntExtra("type",0);
        setWindowBgColor(0xffeeeeee);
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
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("我的设备");

        ImageView actionIcon = findViewById(R.id.actionIcon);
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.ic_menu_add);
        ((TextView)findViewById(R.id.actionText)).setText("添加");
        View actionView = findViewById(R.id.actionView);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditSheBeiActivity.startActivity(activity,type);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The spinner is pushed down by the status bar and title heights so it shows below the
        // transparent status bar and the header. For example, a start offset of -40 with heights
        // of 60 and 120 gives 140, with an end of 320. The compound += converts the float back to
        // int, truncating any fraction.
        int offset = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height));
        offset += getResources().getDimension(R.dimen.main_title_height);
        swipeRefreshLayout.setProgressViewOffset(false, offset, offset + 180);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // With a null parent, the header's root layout params are not taken from the RecyclerView.
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(header);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every child gets 35 px on the left, right and bottom, including the header and
                // the empty view.
                outRect.left = 35;
                outRect.right = 35;
                outRect.bottom = 35;
            }
        });

        View empty = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView orderTv = (TextView) empty.findViewById(R.id.textView);
        TextView order = (TextView) empty.findViewById(R.id.add);
        orderTv.setText("暂无设备信息哦");
        order.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        // The empty view stays hidden until the first response or error, so "暂无设备信息哦" does not
        // flash while the first load is running. Both callbacks turn it on.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, the first one included, refreshes the list after returning
        // from the add or detail screens.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private void iniNet(final int page) {
        String url = Api.getApi("/foodMonEquipment/findSchoolAllEquipment");
        Map<String,String> params = new HashMap<>();
        params.put("equipmentType",type+"");
        // Any type other than 2, including the default 0, maps to HUMAN_BODY_SAFETY.
        String modularType = type == 2 ? "ELECTRICITY_SAFETY" : "HUMAN_BODY_SAFETY";
        params.put("modularType", modularType);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity,url,params) {
            @Override
            public void onError(String error) {
                // The spinner is stopped first on both paths. Only requests for pages after 1 also
                // mark load-more as failed.
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                if (page > 1) adapter.loadMoreFail();
            }
            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    // The data field is parsed as a JSON array of SheBeiItem.
                    List<SheBeiItem> beiItems = JSON.parseArray(httpRes.getData(), SheBeiItem.class);
                    // Page 1 replaces the whole list. disableLoadMoreIfNotFullPage then turns off
                    // load-more when the rows don't fill the screen.
                    if (page == 1) { // 刷新
                        adapter.setNewData(beiItems);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    }else { // 加载更多
                        // An empty later page calls loadMoreEnd to mark that there is no more
                        // data, and currentPage stays unchanged.
                        if (S.isNotEmpty(beiItems)) {
                            adapter.addData(beiItems);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        }else {
                            adapter.loadMoreEnd();
                        }
                    }
                }else {
                    // A reply that is not a success shows the server message; the list is kept as
                    // it was.
                    showToast(httpRes.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<SheBeiItem,BaseViewHolder> {
        /**
         * The two status colors are resolved once per adapter, not for each row.
         */
        private int color1 = getResources().getColor(R.color.colorAccent);
        private int color2 = getResources().getColor(R.color.colorStatus2);

        public MyAdapter() {
            super(R.layout.item_wo_de_she_bei);
        }

        @Override
        protected void convert(BaseViewHolder helper, SheBeiItem item) {
            helper.setText(R.id.name,"设备："+item.getEquipmentName());
            helper.setText(R.id.code,item.getSerialNumber());
            helper.setText(R.id.address,item.getEquipmentPlace());
            helper.setText(R.id.time,item.getStrDate());
            ImageView statusIv = helper.getView(R.id.statusIv);
            // Status 0 is online, shown in the accent color with the online icon. Status 2 is
            // under repair and 3 is damaged. Any other value is offline. All non-zero statuses use
            // the second color and the offline icon.
            if(item.getStatus() == 0){
                helper.setBackgroundRes(R.id.statusView,R.drawable.selector_c_2_line_bg_01d89c);
                statusIv.setImageResource(R.mipmap.ic_online);
                helper.setTextColor(R.id.statusTv,color1);
                helper.setText(R.id.statusTv, "在线");
            }else {
                helper.setBackgroundRes(R.id.statusView,R.drawable.shape_c_2_line_fe7533);
                statusIv.setImageResource(R.mipmap.ic_offline);
                helper.setTextColor(R.id.statusTv,color2);
                if (item.getStatus() == 2){
                    helper.setText(R.id.statusTv, "维修中");
                }else if (item.getStatus() == 3){
                    helper.setText(R.id.statusTv, "损坏");
                }else{
                    helper.setText(R.id.statusTv, "离线");
                }
            }
            // The row's item is stored as the card's tag so one shared listener can tell which
            // device was tapped.
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }

        /**
         * One listener instance serves every row. It reads the item back from the clicked view's
         * tag and passes the id as a string.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheBeiItem item = (SheBeiItem) v.getTag();
                SheBeiInfoActivity.startActivity(activity,item.getId()+"");
            }
        };

    }
}
