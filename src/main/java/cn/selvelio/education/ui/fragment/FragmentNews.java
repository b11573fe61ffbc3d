/*
 * Shows a paged, pull-to-refresh list of message records fetched from
 * /messageManagement/findMessageRecord, drawn by the inner adapter into a RecyclerView with a
 * header and a custom load-more footer. Page 1 is requested by a swipe, by onFirstUserVisible, by
 * a local broadcast sent through refreshList, or by onUserVisible when the teacher flag has
 * changed; later pages come from the adapter's load-more callback. The page and isTeacher fields
 * are shared between these paths and the network callbacks, and they change only on a successful
 * response. initView must run before any load, since it creates swipeRefreshLayout and adapter and
 * registers the receiver that onDestroy removes.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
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
import cn.selvelio.education.bean.NewsEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.HomeworkInfoActivity;
import cn.selvelio.education.utils.DensityUtil;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentNews extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    private MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last page number loaded successfully; load-more asks for page + 1. It advances only on a
     * successful page 1 or a non-empty later page, so a failed page is requested again with the
     * same number.
     */
    private int page;
    /**
     * Teacher flag recorded in initView and after each successful response; onUserVisible reloads
     * the list when it no longer matches MyApplication.isTeacher.
     */
    private boolean isTeacher;

    public static FragmentNews newInstance() {
        return new FragmentNews();
    }

    /**
     * Built from the class's simple name, so FragmentNews and FragmentNotice each get their own
     * refresh action.
     */
    private static final String ACTION_REFRESH_LIST = FragmentNews.class.getSimpleName() + "_refresh";

    /**
     * Any caller with a Context can trigger a page-1 reload here, but only fragments whose
     * receiver is registered (between initView and onDestroy) receive it.
     */
    public static void refreshList(Context context){
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_LIST));
    }

    /**
     * Reloads from page 1 through onFirstUserVisible, so the spinner is shown as well.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFirstUserVisible();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View view) {
        isTeacher = MyApplication.isTeacher(activity);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);

        // The spinner's start is pushed down by the title bar and status bar heights on top of its
        // default start offset, and its end sits 150 px lower; e.g. default 0, title 144 px and
        // status bar 72 px give start 216 and end 366.
        int start = (int) (getResources().getDimension(R.dimen.main_title_height) + getResources().getDimension(R.dimen.status_bar_height));
        start = swipeRefreshLayout.getProgressViewStartOffset() + start;
        swipeRefreshLayout.setProgressViewOffset(false, start, start + 150);

        swipeRefreshLayout.setBackgroundColor(Color.parseColor("#eeeeee"));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new MyAdapter(R.layout.item_news_list);
        recyclerView.setAdapter(adapter);
        // Load-more always asks for the page after the last successful one, not a page derived
        // from the number of rows shown.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                findMessageRecord(page + 1);
            }
        }, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(header);
        // Footer that switches three child views from the status the adapter sets: exactly one is
        // shown for LOADING, FAIL and END, and none for DEFAULT.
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

            private void visibleLoading(BaseViewHolder holder, boolean visible) {
                // The flag passed to setGone is the visibility, so true shows the view and false
                // hides it.
                holder.setGone(getLoadingViewId(), visible);
            }

            private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadFailViewId(), visible);
            }

            private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
                int loadEndViewId = getLoadEndViewId();
                // A zero id would mean there is no end view, so the step is skipped; here the id
                // is a fixed resource.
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
        // Adds 30 px below every child the RecyclerView lays out, the header and footer included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 30;
            }
        });


        // Registered here and removed in onDestroy using the same localReceiver instance.
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, intentFilter);

    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onFirstUserVisible() {
        // Posted to the layout's queue so setRefreshing and the request run on the UI thread after
        // the current work, letting the spinner show even before layout has finished.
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
        // Compares the current role with the role recorded at the last successful load; e.g. a
        // stored false and a current true trigger a page-1 reload with the spinner, while equal
        // values do nothing.
        if(MyApplication.isTeacher(activity) != isTeacher){
            onFirstUserVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, refreshList broadcasts no longer reach this fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
    }

    /**
     * The parameter shadows the field: it is the requested page, and the field is copied from it
     * only after success. Page 1 replaces the list; other pages append.
     */
    private void findMessageRecord(final int page) {
        String url = Api.getApi("/messageManagement/findMessageRecord");
        Map<String, String> map = new HashMap<>();
        // The page number is sent as a string under the key pages.
        map.put("pages", page + "");

        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String errorMsg) {
                // The spinner is stopped on every outcome; a page-1 error only shows a toast,
                // since only load-more has a footer state to mark as failed.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(FragmentNews.this.getActivity(), errorMsg);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    isTeacher = MyApplication.isTeacher(FragmentNews.this.activity);
                    List<NewsEntity> list = JSON.parseArray(res.getData(), NewsEntity.class);
                    // Page 1 replaces all rows and resets the counter to 1, whichever path
                    // requested it.
                    if (page == 1) {
                        adapter.setNewData(list);
                        FragmentNews.this.page = page;
                    } else {
                        // A non-empty later page is appended and becomes the last page; an empty
                        // one ends load-more and leaves the field alone. E.g. field 2, request for
                        // 3 comes back empty: the footer shows its end view and page stays 2.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            FragmentNews.this.page = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(FragmentNews.this.getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });


    }


    @Override
    public void onRefresh() {
        // A swipe reloads from page 1; the layout has already started its own spinner.
        findMessageRecord(1);
    }


    /**
     * Binds one news record per row and acts as the shared click listener that opens the homework
     * screen for STUDENT_TASK cards.
     */
    private class MyAdapter extends BaseQuickAdapter<NewsEntity, BaseViewHolder> implements View.OnClickListener {

        public MyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, NewsEntity item) {
            helper.setText(R.id.tv_time_input, item.getCreateTime());
            // The title gets a first-line indent sized from the source type name, which is also
            // written into tv_tag.
            helper.setText(R.id.tv_title, getSpannableString(item.getSourceTypeName(),item.getTitle()));
            helper.setText(R.id.tv_tag, item.getSourceTypeName());
            helper.setText(R.id.tv_time, item.getCreateTime());
            helper.setText(R.id.tv_des, item.getContent());
            // Only STUDENT_TASK cards get the item as tag and this listener, since onClick reads
            // the item back from the tag; other cards are set non-clickable.
            if ("STUDENT_TASK".equals(item.getSourceType())) {
                helper.getView(R.id.cardView).setTag(item);
                helper.getView(R.id.cardView).setOnClickListener(this);
            }else{
                helper.getView(R.id.cardView).setClickable(false);
            }
        }

        /**
         * Null tag or title become empty strings so length and setSpan work. First-line indent =
         * dip2px(18) plus one dp_12 dimension per tag character; e.g. 54 px and 36 px with a
         * two-character tag give 54 + 72 = 126 px, and later lines get 0.
         */
        private SpannableString getSpannableString(String tag,String title) {
            if(tag == null){
                tag = "";
            }
            if(title == null){
                title = "";
            }
            SpannableString sp = new SpannableString(title);    //富文本控件
            int left = (int) (DensityUtil.dip2px(mContext,18) + tag.length() * mContext.getResources().getDimension(R.dimen.dp_12));
            sp.setSpan(new LeadingMarginSpan.Standard(left, 0), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  //列表首行缩进
            return sp;
        }

        @Override
        public void onClick(View v) {
            // The item comes from the tag set in convert; its type is checked again before
            // HomeworkInfoActivity is opened with the source id as text.
            NewsEntity item = (NewsEntity) v.getTag();
            if ("STUDENT_TASK".equals(item.getSourceType())) {
                HomeworkInfoActivity.startActivity(activity, item.getSourceId() + "");
            }
        }
    }


}
