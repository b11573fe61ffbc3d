/*
 * Lists the inspection areas for the "type" extra, grouped into rows by area type, with each row
 * holding a nested list of area tags. The list is reloaded from the server on every onResume and
 * whenever the "action_delete_area" local broadcast arrives. Tapping a tag does one of two things,
 * set by selectMode. It either returns that area to the caller as a result or opens the area
 * detail screen. The add button appears only when the user's position reported by the application
 * is 1.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ReportAreaItem;
import cn.selvelio.education.bean.ReportAreaType;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerAreaActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Tracks the last page that loaded; it is updated only when a page succeeds.
     */
    private int currentPage = 1;
    /**
     * Read in onCreateBeforeSetContentView and checked by infoClick whenever a tag is tapped.
     */
    private boolean selectMode = false;

    private MyAdapter adapter;

    /**
     * Select mode: the chosen ReportAreaItem comes back to the fragment as the "data" extra with
     * RESULT_OK.
     */
    public static void startActivityForResult(Fragment fragment, String type, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), OwnerAreaActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("selectMode", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, String type) {
        Intent intent = new Intent(context, OwnerAreaActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("selectMode", false);
        context.startActivity(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter filter) {
        super.initIntentFilter(filter);
        // Registers for the broadcast so that deleting an area elsewhere leads to a reload here.
        filter.addAction("action_delete_area");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_delete_area".equals(intent.getAction())) {
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    iniNet(1);
                }
            });
        }
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the layout is built so it is ready before any click can happen.
        selectMode = getIntent().getBooleanExtra("selectMode", false);
        // ARGB value: fully opaque light grey behind the window.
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
        //标题
        TextView title = findViewById(R.id.titleTv);
        title.setText("已有检查区域");
        //右标
        ImageView actionIcon = findViewById(R.id.actionIcon);
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.ic_menu_add);
        TextView actionText = findViewById(R.id.actionText);
        actionText.setText("添加");

        //默认隐藏
        findViewById(R.id.actionView).setVisibility(View.GONE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a null area id together with the type, which asks the info screen to
                // create a new area of this type.
                OwnerAreaInfoActivity.startActivity(activity, null, getIntent().getStringExtra("type"));
            }
        });
        //根据当前用户的类型动态显示添加按钮
        ((MyApplication) getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int position) {
                if (position != 1) {
                    // INVISIBLE keeps the button's space in the title bar while hiding it.
                    findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.actionView).setVisibility(View.VISIBLE);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The status bar is transparent and the window does not fit system windows, so the spinner
        // is pushed below the status bar and title bar. For example, a default start of 0, a 150px
        // title and a 75px status bar give a start of 225 and an end of 395.
        int startOffset = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.main_title_height));
        startOffset = (int) (startOffset + getResources().getDimension(R.dimen.status_bar_height));
        // The spinner travels 170 pixels past its start when pulled.
        int endOffset = startOffset + 170;
        swipeRefreshLayout.setProgressViewOffset(false, startOffset, endOffset);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //占位view
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(header);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Header positions get no side insets. With one header, position 0 gets only the
                // 30px bottom gap, and positions 1 and up get 30px left, right and bottom.
                if (position >= adapter.getHeaderLayoutCount()) {
                    outRect.left = 30;
                    outRect.right = 30;
                }
                outRect.bottom = 30;
            }
        });
        View noDataView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView text = noDataView.findViewById(R.id.textView);
        TextView add = noDataView.findViewById(R.id.add);
        text.setText("暂无检查区域哦");
        add.setVisibility(View.GONE);
        // The empty view is off until the first response, so the "no areas" text does not flash
        // before data arrives.
        adapter.setEmptyView(noDataView);
        adapter.isUseEmpty(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次回到页面时刷新数据
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    /**
     * The request is the same for every page. page only chooses whether the result replaces the
     * list or is appended to it, and every call here passes 1.
     */
    private void iniNet(final int page) {
        String url = Api.getApi("/foodCanteenAreaApp/findPersonelIdArea");
        HashMap<String, String> params = new HashMap<>();
        params.put("inspectType", getIntent().getStringExtra("type"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorMsg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorMsg);
                // Turns the empty view on after a failure too, so an empty list shows its message
                // instead of a blank screen.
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
                    List<ReportAreaType> newData = JSON.parseArray(res.getData(), ReportAreaType.class);
                    // Type groups with no areas are dropped. For example, three types where one
                    // has an empty areaList give two rows.
                    List<ReportAreaType> temp = new ArrayList<>();
                    if (S.isNotEmpty(newData)) {
                        for (ReportAreaType data : newData) {
                            if (S.isNotEmpty(data.getAreaList())) {
                                temp.add(data);
                            }
                        }
                    }

                    // The first page replaces everything. disableLoadMoreIfNotFullPage stops
                    // load-more when the rows do not fill the screen.
                    if (page == 1) {
                        adapter.setNewData(temp);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(temp)) {
                            adapter.addData(temp);
                            currentPage = page;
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
     * One decoration instance is shared by every nested tag list. It puts a gap on the right and
     * bottom of each tag.
     */
    RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        private int space = 0;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Worked out once, on first use, as 16dp converted to pixels with the first parent's
            // context, then reused.
            if (space == 0) {
                space = S.dp2px(parent.getContext(), 16);
            }
            outRect.right = outRect.bottom = space;
        }
    };

    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was attached in TagAdapter.convert, so every tag view carries its own
            // ReportAreaItem.
            ReportAreaItem item = (ReportAreaItem) view.getTag();
            if (selectMode) {
                Intent intent = new Intent();
                intent.putExtra("data", item);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                //跳转区域详情
                OwnerAreaInfoActivity.startActivity(activity, item.getAreaId(), null);
            }
        }
    };

    private class MyAdapter extends BaseQuickAdapter<ReportAreaType, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_owner_area_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportAreaType item) {
            helper.setText(R.id.title, item.getName());
            // When the code is empty no icon is set, so the view keeps whatever image it already
            // shows.
            if (S.isNotEmpty(item.getCode())) {
                switch (item.getCode()) {
                    case "CANTEEN_HYGIENC":
                        helper.setImageResource(R.id.icon, R.mipmap.ic_qing_sao);
                        break;
                    case "DISINFECT":
                        helper.setImageResource(R.id.icon, R.mipmap.ic_xiao_du);
                        break;
                    case "PERSONNEL":
                        helper.setImageResource(R.id.icon, R.mipmap.ic_gzry);
                        break;
                    default:
                        helper.setImageResource(R.id.icon, R.mipmap.ic_shi_cai_jian_cha);
                        break;
                }
            }

            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            TagAdapter adapter;
            // A nested list gets its decoration and adapter only on its first bind. Later binds of
            // a recycled row reuse that adapter and only swap the data, so decorations are not
            // added twice.
            if (recyclerView.getAdapter() == null) {
                recyclerView.addItemDecoration(decor);
                recyclerView.setHasFixedSize(true);
                adapter = new TagAdapter();
                adapter.bindToRecyclerView(recyclerView);
            } else {
                adapter = (TagAdapter) recyclerView.getAdapter();
            }
            adapter.setNewData(item.getAreaList());
        }
    }

    private class TagAdapter extends BaseQuickAdapter<ReportAreaItem, BaseViewHolder> {

        public TagAdapter() {
            super(R.layout.item_owner_area_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportAreaItem item) {
            helper.setText(R.id.name, item.getAreaName());
            helper.getView(R.id.item_main).setTag(item);
            // Every tag shares the same listener, which reads the item from the view's tag instead
            // of a captured variable.
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }
}
