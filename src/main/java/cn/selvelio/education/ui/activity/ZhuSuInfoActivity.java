/*
 * Shows the beds of one building, grouped by floor, together with the building's total and empty
 * bed counts handed in by the caller. startActivity packs the building id, name and both counts
 * into the Intent. onCreateBeforeSetContentView reads them back, init builds the header and the
 * list, and loadDatas starts the first fetch. initNet posts the building id and turns the reply
 * into FloorItem rows. Each floor row holds its own nested grid of RoomItem cells, so there are
 * two adapters, one inside the other.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.FloorItem;
import cn.selvelio.education.bean.RoomItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuSuInfoActivity extends BaseActivity {

    /**
     * Sent as the "pid" parameter of the room query; buildingName only feeds the title.
     */
    private String buildingId;
    private String buildingName;
    private String sum; //总床位
    private String empty;   //空床位

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;

    /**
     * The counts travel as strings and are shown exactly as given, so the caller decides their
     * format. The extra keys must match the ones read back in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, String buildingId, String buildingName, String bedCount, String bedEmptyCount) {
        Intent intent = new Intent(context, ZhuSuInfoActivity.class);
        intent.putExtra("id", buildingId);
        intent.putExtra("name", buildingName);
        intent.putExtra("sum", bedCount);
        intent.putExtra("empty", bedEmptyCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the content view is set so that init can already use the name and counts;
        // each value is null if the caller left that extra out.
        buildingId = getIntent().getStringExtra("id");
        buildingName = getIntent().getStringExtra("name");
        sum = getIntent().getStringExtra("sum");
        empty = getIntent().getStringExtra("empty");

        // Gives a transparent status bar with dark icons, and the layout is not padded for the
        // bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zhu_su_info;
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
        ((TextView) findViewById(R.id.titleTv)).setText(buildingName + "住宿详情");
        // The cut-off date is the device's current date when the screen opens, formatted for
        // example as "截止2024-05-01"; it is not updated on pull-to-refresh.
        S.setText(this,R.id.time,"截止" + S.getTimeString(Calendar.getInstance().getTime(),"yyyy-MM-dd"));
        S.setText(this,R.id.empty,"空床位：" + empty);
        S.setText(this,R.id.sum,"总床位：" + sum);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // A manual pull reloads the whole floor list through the same request as the first load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNet();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // 空页面
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.textView);
        TextView addView = (TextView) emptyView.findViewById(R.id.add);
        emptyText.setText("暂无住宿信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until the first reply or error arrives, so "暂无住宿信息哦" does not
        // flash while loading.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        /*
         开始刷新
         */
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet();
            }
        });
    }

    /**
     * Each call requests every floor of the building in one go; there is no paging, and a success
     * replaces the whole list.
     */
    private void initNet() {
        final String api = Api.getApi("/campusSchoolFloorSetApp/findAllRoomPeopleQtyStatus");
        Map<String, String> params = new HashMap<>();
        params.put("pid",buildingId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {

            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // Turning the empty view on after an error means an empty list now shows the
                // placeholder instead of a blank area.
                adapter.isUseEmpty(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                // The spinner is stopped and the empty view enabled before the success check, so
                // both happen even when the server reports a failure.
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    // The "data" field is parsed as a JSON array of floors, and each floor brings
                    // its own room list for the nested grid.
                    List<FloorItem> data = JSON.parseArray(res.getData(), FloorItem.class);
                    adapter.setNewData(data);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Binds one room cell inside a floor's grid; cells only display and are not clickable.
     */
    private class RoomAdapter extends BaseQuickAdapter<RoomItem, BaseViewHolder> {
        public RoomAdapter() {
            super(R.layout.item_xiao_she_quan_bu_room);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomItem item) {

            TextView textView = helper.getView(R.id.room);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            // Clearing the layout's aspect ratio and setting height -2 (WRAP_CONTENT) lets the
            // cell grow with its text instead of keeping the fixed ratio from the item layout.
            layoutParams.dimensionRatio = null;
            layoutParams.height = -2;
            textView.setPadding(0, 15, 0, 15);

            // Builds the label from room name and empty count; for example, a room "301" with
            // count 2 reads "301 （空2）".
            helper.setText(R.id.room, String.format("%s （空%s）", item.getRoomName(), item.getRoomPersonnelQtyCount()));
            helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_bg_fe7533);
            // The background is a selector, so turning clicks off keeps it in its non-pressed
            // state when touched.
            helper.getView(R.id.item_main).setClickable(false);
        }
    }

    /**
     * Binds one floor row: its name plus a nested three-column grid of its rooms.
     */
    private class MyAdapter extends BaseQuickAdapter<FloorItem, BaseViewHolder> {

        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");

        public MyAdapter() {
            super(R.layout.item_xiao_she_quan_bu);
        }

        @Override
        protected void convert(BaseViewHolder helper, FloorItem item) {
            helper.setText(R.id.number, item.getFloorName());

            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            RoomAdapter adapter;
            // A recycled row already has its grid set up. Only the first bind of a row adds the
            // layout manager, decoration and RoomAdapter, so a rebind never adds the spacing
            // decoration a second time.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(decor);
                recyclerView.setHasFixedSize(true);

                adapter = new RoomAdapter();
                adapter.bindToRecyclerView(recyclerView);
            } else {
                adapter = (RoomAdapter) recyclerView.getAdapter();
            }
            // Replaces the grid's rooms with this floor's list, which clears rooms left over from
            // the floor the row showed before.
            adapter.setNewData(item.getRoomList());
        }

        /**
         * One decoration instance is shared by all floor grids and puts 15 px below and to the
         * right of every room cell.
         */
        private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 15;
                outRect.right = 15;
            }
        };
    }
}
