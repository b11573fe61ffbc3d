// Stand-in for SmartRefreshLayout 1.x: a vertical layout around its content that shows a header and calls the refresh / load-more listeners on a pull or autoRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    public static final int STATE_NONE = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;
    public static final int STATE_FINISH = 4;
    public static final int STATE_FINISH_FAIL = 5;

    private RefreshHeader mHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;

    private final int mTouchSlop;
    private final int mTrigger;
    private float mDownY;
    private int mDragDir; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    private RefreshHeader header() {
        if (mHeader == null) setRefreshHeader(new ClassicsHeader(getContext()));
        return mHeader;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * This stub shows the header and calls onRefresh at once, with no animation; the library
     * animates the header down first and calls the listener when that ends.
     */
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) return false;
        mRefreshing = true;
        showHeader(STATE_REFRESHING);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        return true;
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        endRefresh(0, success);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        endRefresh(delayed, true);
        return this;
    }

    private void endRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                header().onStateChanged(success ? STATE_FINISH : STATE_FINISH_FAIL);
                header().getView().setVisibility(GONE);
            }
        }, Math.max(delayed, 0));
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
            }
        }, Math.max(delayed, 0));
        return this;
    }

    private void showHeader(int state) {
        header().onStateChanged(state);
        header().getView().setVisibility(VISIBLE);
    }

    // ---- pull gesture ----

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && canScroll(child, direction)) return true;
        }
        return false;
    }

    private boolean startDrag(float dy) {
        if (mRefreshing || mLoading) return false;
        if (dy > mTouchSlop && mRefreshListener != null && !contentCanScroll(-1)) {
            mDragDir = 1;
        } else if (dy < -mTouchSlop && mEnableLoadMore && mLoadMoreListener != null && !contentCanScroll(1)) {
            mDragDir = -1;
        }
        return mDragDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragDir = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragDir == 0 && startDrag(ev.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDir == 0) startDrag(dy);
                if (mDragDir == 1) showHeader(dy > mTrigger ? STATE_RELEASE : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragDir == 1) {
                    if (released && dy > mTrigger) {
                        autoRefresh();
                    } else {
                        header().onStateChanged(STATE_NONE);
                        header().getView().setVisibility(GONE);
                    }
                } else if (mDragDir == -1 && released && dy < -mTrigger) {
                    // No footer is shown while loading more in this stub, unlike the library,
                    // which displays one until finishLoadMore.
                    mLoading = true;
                    mLoadMoreListener.onLoadMore(this);
                }
                mDragDir = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
