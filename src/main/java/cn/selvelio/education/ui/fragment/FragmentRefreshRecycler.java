/*
 * Abstract base for list screens. initView binds the shared layout's pull-to-refresh view and
 * list, tints the spinner green and makes this fragment the refresh listener. Subclasses supply
 * onRefresh and set up the RecyclerView after calling super.initView.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;

public abstract class FragmentRefreshRecycler extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;

    @Override
    protected int getContentView() {
        return R.layout.fragment_refresh_recycler;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Guarded so a layout without this id skips the refresh setup instead of crashing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void loadDatas() {

    }
}
