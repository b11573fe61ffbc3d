/*
 * Shows a list of knowledge articles in a pull-to-refresh RecyclerView and opens the tapped
 * article's URL in WebViewActivity. The entries are built in memory in initView and handed to the
 * adapter. The refresh gesture only ends its animation and fetches nothing, and load-more is
 * switched off.
 */
package cn.selvelio.education.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.InformationEntity;
import cn.selvelio.education.ui.activity.WebViewActivity;
import cn.selvelio.education.ui.adapter.KnowledgeAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeFragment extends BaseFragment {
    protected LinearLayoutManager layoutManager;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private KnowledgeAdapter adapter;
    /**
     * Backing list for the rows. Clicks index into it, so it must match the adapter's order.
     */
    private List<InformationEntity> mList = new ArrayList<>();
    private int pageType;

    public static KnowledgeFragment newInstance(int pageType) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_leave_to_be_audited;
    }

    @Override
    protected void initView(View rootView) {
        pageType = getArguments().getInt("pageType");
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        /*ClassicsHeader 刷新头部*/
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        // Ends the refresh animation after 2000 ms without reloading anything.
        mRefreshLayout.setOnRefreshListener((refreshLayout) -> {
            refreshLayout.finishRefresh(2000);
        });
        // Load-more is disabled, so the load-more listener below never fires.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener((refreshLayout) -> {
            refreshLayout.finishLoadMore(2000);
        });
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list and gets its rows later from setData.
        adapter = new KnowledgeAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(adapter);

        // The clicked position is looked up in mList rather than in the adapter. The page opens
        // with an empty title and false as the last flag.
        adapter.setOnItemClickListener((((itemView, position) -> {
            WebViewActivity.start(getActivity(), mList.get(position).url, "", false);
        })));
        mList.add(new InformationEntity("https://www.toutiao.com/a6783679933332849156/", "这是测试标题", "2010-01-20 13:46", "http://file02.16sucai.com/d/file/2015/0128/8b0f093a8edea9f7e7458406f19098af.jpg", true));
        mList.add(new InformationEntity("https://www.toutiao.com/a6783679933332849156/", "这是测试标题", "2010-01-20 13:46", "http://file02.16sucai.com/d/file/2015/0128/8b0f093a8edea9f7e7458406f19098af.jpg", false));
        // Hands mList to the adapter only after both entries are added, so the first draw already
        // has both rows.
        adapter.setData(mList);
    }

    @Override
    protected void loadDatas() {

    }
}
