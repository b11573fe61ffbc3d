// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the default load-more row, built in code.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SimpleLoadMoreView extends LoadMoreView {
    private final int loadingId = View.generateViewId();
    private final int failId = View.generateViewId();
    private final int endId = View.generateViewId();

    public View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        int h = (int) (40 * context.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        addText(root, loadingId, "正在加载...");
        addText(root, failId, "加载失败，点击重试");
        addText(root, endId, "没有更多数据了");
        return root;
    }

    private static void addText(FrameLayout root, int id, String text) {
        TextView tv = new TextView(root.getContext());
        tv.setId(id);
        tv.setText(text);
        tv.setTextColor(0xff999999);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        root.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getLayoutId() {
        // This stub returns 0 where BRVAH returns its load-more layout resource. BaseQuickAdapter
        // therefore builds this row through createView instead of inflating it.
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return loadingId;
    }

    @Override
    protected int getLoadFailViewId() {
        return failId;
    }

    @Override
    protected int getLoadEndViewId() {
        return endId;
    }
}
