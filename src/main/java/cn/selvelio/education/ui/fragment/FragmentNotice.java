/*
 * Shows a paged, pull-to-refresh list of notices fetched from /messageManagement/findNoticeRecord,
 * drawn by the inner adapter into a RecyclerView with a header and a custom load-more footer. Page
 * 1 is loaded by a swipe, by onFirstUserVisible, by a local broadcast from refreshList, or by
 * onUserVisible when the teacher flag changed; the adapter's load-more callback fetches later
 * pages. The page and isTeacher fields are shared by these paths and the network callbacks and
 * change only on a successful response. initView must run first, because it creates the layout
 * fields, the adapter and the receiver registration that onDestroy undoes.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.NoticeEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.ClassNoticeInfoActivity;
import cn.selvelio.education.ui.activity.NoticeInfoActivity;
import cn.selvelio.education.utils.DensityUtil;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentNotice extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    private MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last page loaded successfully; load-more requests page + 1, so a failed or empty page is
     * asked for again with the same number.
     */
    private int page;

    public static FragmentNotice newInstance() {
        return new FragmentNotice();
    }

    /**
     * Named from this class's simple name, so it differs from the action FragmentNews listens for.
     */
    private static final String ACTION_REFRESH_LIST = FragmentNotice.class.getSimpleName() + "_refresh";

    /**
     * Triggers a page-1 reload in any instance whose receiver is registered, i.e. between initView
     * and onDestroy.
     */
    public static void refreshList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_LIST));
    }

    /**
     * Routes the broadcast through onFirstUserVisible, so the spinner shows while page 1 reloads.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFirstUserVisible();
        }
    };
    /**
     * Role recorded in initView and after each successful load; onUserVisible compares it with
     * MyApplication.isTeacher.
     */
    private boolean isTeacher;

    @Override
    protected int getContentView() {
        // Reuses the fragment_news layout, so it must contain the swipeRefreshLayout and
        // recyclerView ids looked up in initView.
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View view) {
        isTeacher = MyApplication.isTeacher(activity);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Spinner start = default start offset + title bar height + status bar height, and its end
        // sits 150 px below; e.g. 0 + 144 + 72 gives 216 and 366.
        int start = (int) (getResources().getDimension(R.dimen.main_title_height) + getResources().getDimension(R.dimen.status_bar_height));
        start = swipeRefreshLayout.getProgressViewStartOffset() + start;
        swipeRefreshLayout.setProgressViewOffset(false, start, start + 150);

        swipeRefreshLayout.setBackgroundColor(Color.parseColor("#eeeeee"));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Always asks for the page after the last successful one.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                findMessageRecord(page + 1);
            }
        }, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(header);
        // Footer that shows exactly one of the loading, fail and end views for LOADING, FAIL and
        // END, and none for DEFAULT.
        LoadMoreView loadMoreView = new LoadMoreView() {
            private int mLoadMoreStatus;

            @Override
            public void setLoadMoreStatus(int loadMoreStatus) {
                this.mLoadMoreStatus = loadMoreStatus;

            }

            @Override
            public int getLoadMoreStatus() {
                return mLoadMoreStatus;
            }

            @Override
            public void convert(BaseViewHolder holder) {
                switch (mLoadMoreStatus) {
                    case LoadMoreView.STATUS_DEFAULT:
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        break;
                    case LoadMoreView.STATUS_LOADING:
                        visibleLoading(holder, true);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        break;
                    case LoadMoreView.STATUS_FAIL:
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, true);
                        visibleLoadEnd(holder, false);
                        break;
                    case LoadMoreView.STATUS_END:
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, true);
                        break;
                }
            }

            // The flag passed to setGone is the visibility, so true shows the view.
            private void visibleLoading(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadingViewId(), visible);
            }

            private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadFailViewId(), visible);
            }

            private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
                int loadEndViewId = getLoadEndViewId();
                // A zero id would mean there is no end view; here a fixed resource id is returned.
                if (loadEndViewId != 0) {
                    holder.setGone(loadEndViewId, visible);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.main_view_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        };
        adapter.setLoadMoreView(loadMoreView);


        // Paired with the unregisterReceiver call in onDestroy, which uses the same receiver
        // instance.
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, intentFilter);

    }

    /**
     * Empty; loading comes from onFirstUserVisible and the refresh paths instead.
     */
    @Override
    protected void loadDatas() {

    }

    @Override
    public void onFirstUserVisible() {
        // Posted so setRefreshing and the request run on the UI thread after the current work,
        // letting the spinner show even before layout finishes.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                findMessageRecord(1);
            }
        });


    }

    @Override
    public void onUserVisible() {
        // Reloads page 1 only when the role differs from the one recorded at the last successful
        // load; e.g. stored true and current false triggers it.
        if (MyApplication.isTeacher(activity) != isTeacher) {
            onFirstUserVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops refreshList broadcasts from reaching this fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
    }


    /**
     * The parameter is the requested page and shadows the field, which takes its value only after
     * success; page 1 replaces rows and later pages append.
     */
    private void findMessageRecord(final int page) {
        String url = Api.getApi("/messageManagement/findNoticeRecord");
        Map<String, String> map = new HashMap<>();
        map.put("pages", page + "");

        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String errorMsg) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(FragmentNotice.this.getActivity(), errorMsg);
                // A page-1 failure only stops the spinner and shows a toast; later pages also
                // switch the footer to its fail view so it can be retried.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    isTeacher = MyApplication.isTeacher(FragmentNotice.this.activity);
                    List<NoticeEntity> list = JSON.parseArray(res.getData(), NoticeEntity.class);
                    // Any successful page 1 replaces the whole list and resets the counter to 1.
                    if (page == 1) {
                        adapter.setNewData(list);
                        FragmentNotice.this.page = page;
                    } else {
                        // An empty later page ends load-more and keeps the field; e.g. field 4,
                        // request for 5 returns nothing, the footer shows its end view and page
                        // stays 4.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            FragmentNotice.this.page = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(FragmentNotice.this.getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });


    }


    @Override
    public void onRefresh() {
        // A swipe reloads from page 1 while the layout shows its own spinner.
        findMessageRecord(1);
    }


    /**
     * Binds one notice per row; every row's item_main view carries its item as tag and uses this
     * adapter as its click listener.
     */
    private class MyAdapter extends BaseQuickAdapter<NoticeEntity, BaseViewHolder> implements View.OnClickListener {

        public MyAdapter() {
            super(R.layout.item_notice_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeEntity item) {
            // The title's first-line indent is sized from the type name, which is also written
            // into tv_tag.
            helper.setText(R.id.tv_title, getSpannableString(item.getTypeName(), item.getTitle()));
            helper.setText(R.id.tv_tag, item.getTypeName());
            helper.setText(R.id.tv_time, item.getCreateTime());
            helper.setText(R.id.tv_des, item.getContent());
            // onClick reads the item back from this tag, so the tag and the listener are set on
            // every row.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(this);
        }

        /**
         * Null tag or title become empty strings. The indent = dip2px(18) + tag length × dp_12;
         * e.g. 54 px plus 3 × 36 px for a three-character type name gives 162 px on the first line
         * only.
         */
        private SpannableString getSpannableString(String tag, String title) {
            if (tag == null) {
                tag = "";
            }
            if (title == null) {
                title = "";
            }
            SpannableString sp = new SpannableString(title);    //富文本控件
            int left = (int) (DensityUtil.dip2px(mContext, 18) + tag.length() * mContext.getResources().getDimension(R.dimen.dp_12));
            sp.setSpan(new LeadingMarginSpan.Standard(left, 0), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  //列表首行缩进
            return sp;
        }

        @Override
        public void onClick(View v) {
            NoticeEntity item = (NoticeEntity) v.getTag();
            // CLASS_NOTICE items open ClassNoticeInfoActivity with the id as text; every other
            // type opens NoticeInfoActivity with the id as the noticeId extra.
            if ("CLASS_NOTICE".equals(item.getType())) {
                ClassNoticeInfoActivity.startActivity(activity, item.getId() + "");
            } else {
                Intent intent = new Intent(getActivity(), NoticeInfoActivity.class);
                intent.putExtra("noticeId", item.getId());
                startActivity(intent);
            }
        }
    }


}
