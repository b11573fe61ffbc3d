/*
 * Serves as the base for screens made of a title bar, pull-to-refresh and a RecyclerView driven by
 * a BaseQuickAdapter. Subclasses supply the title, the adapter, the RecyclerView setup and the
 * refresh action. init wires these in a fixed order: title bar, refresh layout, adapter creation,
 * initRecyclerView, binding, post-bind hook, header, then empty view. Back handling, the header
 * and the post-bind hook have defaults that subclasses can override, and the action view starts
 * hidden for subclasses to show.
 */
package cn.selvelio.education.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

public abstract class TitleRefreshRecyclerActivity<T> extends BaseActivity {
    protected ImageView backIv;
    protected TextView titleTv;
    protected View actionView;
    protected TextView actionText;
    protected ImageView actionIcon;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Set from onCreateAdapter in init and used straight away, so onCreateAdapter must return a
     * non-null adapter.
     */
    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    protected View headerView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_refresh_recycler;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        initImmersionBar();
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackIvClick();
            }
        });
        titleTv = findViewById(R.id.titleTv);
        titleTv.setText(getTitleText());
        actionView = findViewById(R.id.actionView);
        actionText = findViewById(R.id.actionText);
        actionIcon = findViewById(R.id.actionIcon);
        // Hidden by default; subclasses that use actionText or actionIcon must make it visible
        // themselves.
        actionView.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        setSwipeRefreshLayoutOffset();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TitleRefreshRecyclerActivity.this.onRefresh();
            }
        });
        // initRecyclerView runs before bindToRecyclerView, so a layout manager or decorations set
        // there are already in place when the adapter binds; onAdapterBindToRecyclerView runs
        // after the adapter is attached.
        adapter = onCreateAdapter();
        recyclerView = findViewById(R.id.recyclerView);
        initRecyclerView(recyclerView, adapter);
        adapter.bindToRecyclerView(recyclerView);
        onAdapterBindToRecyclerView();
        headerView = onCreateHeaderView();
        // Returning null from onCreateHeaderView skips the header.
        if (headerView != null)
            adapter.addHeaderView(headerView);
        View empty = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = empty.findViewById(R.id.textView);
        TextView add = empty.findViewById(R.id.add);
        emptyText.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        // The empty view stays off until a subclass calls isUseEmpty(true), so the no-content
        // message cannot appear before the first load completes.
        adapter.isUseEmpty(false);
    }

    protected View onCreateHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
    }

    /**
     * Pushes the refresh spinner below the status bar and title bar: start is the default start
     * offset plus the status bar height, end is start plus the title height, and the spinner
     * begins at end and settles 180 px lower. With a default of -40 px, a 60 px status bar and a
     * 120 px title, start is 20 and end is 140, so the spinner moves from 140 to 320; getDimension
     * returns pixels and the casts drop fractions.
     */
    protected void setSwipeRefreshLayoutOffset() {
        int start = (int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height));
        int end = (int) (start + getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, end, end + 180);
    }

    protected abstract String getTitleText();

    /**
     * The default back action only finishes the activity; override it to do something else first.
     */
    protected void onBackIvClick() {
        finish();
    }

    protected abstract void onRefresh();

    protected abstract BaseQuickAdapter<T, BaseViewHolder> onCreateAdapter();

    protected abstract void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<T, BaseViewHolder> adapter);

    /**
     * Empty hook, called right after the adapter is bound and before the header is added.
     */
    protected void onAdapterBindToRecyclerView() {

    }
}
