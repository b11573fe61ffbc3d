/*
 * Loads a paged list of news entries from the safety-knowledge endpoint and shows them in a
 * refreshable list. Subclasses supply the knowledge type, the title, optional label and creator
 * filters, and what happens when an entry is opened. First visibility and pull-to-refresh request
 * page 1 and replace the list, while the adapter's load-more callback requests the page after
 * currentPage and appends it. Each row is bound by onConvertItem, which hands the row's nested
 * grid to MyAdapter.initRecyclerView to show either one cover image or video, or up to three
 * content images. Taps on the card, including touches forwarded from the nested grid, reach
 * onInfoClick with the entry's id.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.BaseNews;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own load-more listener. The network callbacks dereference adapter, which is only
 * created in initView, so requests are expected only after the view is built.
 */
public abstract class FragmentBaseNewsList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    protected MyAdapter adapter;
    /**
     * Last page that loaded with data. It starts at 1 and advances only inside the response
     * handler, so a failed load-more asks for the same page number again.
     */
    private int currentPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.fragment_title_refresh_recycler;
    }

    protected abstract String getTitle();

    protected abstract String getType();

    /**
     * The empty default is still sent as the label parameter when a subclass does not filter by
     * label.
     */
    protected String getLabelId() {
        return "";
    }


    /**
     * The same empty default is sent as creatorId.
     */
    protected String getCreatorId() {
        return "";
    }

    @Override
    public void onRefresh() {
        this.initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the page after the last successful one. For example, with currentPage 2 this
        // requests page 3, and currentPage becomes 3 only if that page returns items.
        this.initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        // Shows the refresh indicator and loads page 1 the first time the fragment becomes visible
        // to the user.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Fetches one page with the current filters. Page 1 replaces the list and decides whether
     * load-more stays on. Later pages append, end load-more on an empty page, or mark it failed.
     * Every outcome stops the refresh indicator and enables the empty view.
     */
    protected void initNet(final int page){
        String url = Api.getApi("/infoSafetyKnowledge/findAllInfoSafetyKnowledge");
        Map<String, String> params = new HashMap<>();
        params.put("knowledgeType", getType());
        params.put("label", getLabelId());
        params.put("creatorId", getCreatorId());
        // The page number is sent as a decimal string, so 3 becomes "3".
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), msg);
                // Turns on the empty placeholder that initView held back, so it can only appear
                // once a request has finished.
                adapter.isUseEmpty(true);
                // Load-more failure is reported only for pages after the first, because page 1
                // comes from a refresh whose indicator was already stopped above.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<BaseNews> list = JSON.parseArray(res.getData(), BaseNews.class);
                    if (page == 1) {
                        // Replacing the data drops any pages appended earlier.
                        // disableLoadMoreIfNotFullPage switches load-more off when the first page
                        // does not fill the screen, so it does not fire at once.
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means the list has ended: loadMoreEnd stops further
                        // requests and currentPage stays unchanged. A non-empty page is appended
                        // and becomes currentPage.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // When the server rejects the request, its message is shown. For later pages
                    // the footer switches to failed so the user can retry the same page.
                    BaseFragment.showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View mRootView) {
        super.initView(mRootView);

        // Created before the title branch, because setAdapterHeaderView adds its header to this
        // adapter.
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // With a title bar, the back arrow closes the host activity, the refresh spinner is moved
        // below the bar and a header view is added. Without one, the whole title view is hidden.
        if (hasTitleLayout()) {
            View backView = mRootView.findViewById(R.id.backIv);
            TextView titleText = mRootView.findViewById(R.id.titleTv);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().finish();
                }
            });
            titleText.setText(getTitle());

            setSwipeRefreshLayoutOffset();
            setAdapterHeaderView();
        } else {
            mRootView.findViewById(R.id.titleView).setVisibility(View.GONE);
        }

        LinearLayoutManager manager = new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        // Inflated with a null parent, so layout attributes on the layout's root are not applied.
        // The add button in this shared empty layout is hidden and only the message shows.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addItem = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        addItem.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept off until a response or error arrives, so the empty message does not show while the
        // first load is running.
        adapter.isUseEmpty(false);

        // Registers this fragment so that onLoadMoreRequested fires when the list is scrolled to
        // its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    protected void setAdapterHeaderView(){
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_header, null);
        adapter.addHeaderView(headerView);
    }

    protected void setSwipeRefreshLayoutOffset(){
        // Pushes the pull-to-refresh spinner below the status bar and the title bar. The start is
        // the default offset plus both dimensions, and the end sits 180 px lower. For example, a
        // default of -40 px, a bar of 24 px and a title of 48 px give a start of 32 and an end of
        // 212.
        int startOffset = (int) swipeRefreshLayout.getProgressViewStartOffset();
        startOffset += getResources().getDimension(R.dimen.status_bar_height);
        startOffset += getResources().getDimension(R.dimen.main_title_height);
        swipeRefreshLayout.setProgressViewOffset(false, startOffset, startOffset + 180);
    }

    protected abstract boolean hasTitleLayout();

    protected abstract void onInfoClick(String id);

    /**
     * Row adapter whose layout comes from getItemLayoutId and whose binding is delegated to
     * onConvertItem, so subclasses can change rows without replacing the adapter.
     */
    protected class MyAdapter extends BaseQuickAdapter<BaseNews, BaseViewHolder> {

        /**
         * One decoration is shared by every nested image grid and adds 16 dp to the right and
         * bottom of each image. It is added only when a grid first gets its ImageAdapter, so
         * recycled rows do not pile up extra spacing.
         */
        private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = outRect.bottom = space;
            }
        };

        public MyAdapter() {
            super(getItemLayoutId());
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BaseNews item) {
            onConvertItem(helper, item, infoClick);
        }

        /**
         * Rows are recycled, so a nested grid keeps the ImageAdapter made on its first bind and
         * only its data changes afterwards. A header image takes priority over content images, and
         * with neither the grid is hidden.
         */
        public void initRecyclerView(final BaseViewHolder helper, final RecyclerView recyclerView, BaseNews item){
            ImageAdapter adapter = (ImageAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                adapter = new ImageAdapter();
                adapter.bindToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(itemDecoration);
                // Touches on the nested grid are rebuilt in the parent's coordinates by adding the
                // grid's left and top, then handed to the card. This makes a press on the images
                // still act as a card press. The copy keeps the original times, action and meta
                // state.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX();
                        x += recyclerView.getLeft();
                        float y = event.getY();
                        y += recyclerView.getTop();
                        MotionEvent event1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                        return helper.getView(R.id.cardView).onTouchEvent(event1);
                    }
                });
            }
            // Remembers the row's entry so that every image bound afterwards can be tagged with
            // it.
            adapter.bigItem = item;

            // Span sizes, images and visibility are updated only when the grid has a
            // GridLayoutManager; otherwise the grid is left as it was.
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            if(manager != null){
                MySpanSizeLookUp mySpanSizeLookUp;
                // Reuses the lookup installed on an earlier bind instead of creating a new one on
                // every bind.
                if(manager.getSpanSizeLookup() instanceof MySpanSizeLookUp){
                    mySpanSizeLookUp = (MySpanSizeLookUp) manager.getSpanSizeLookup();
                }else{
                    mySpanSizeLookUp = new MySpanSizeLookUp();
                    manager.setSpanSizeLookup(mySpanSizeLookUp);
                }
                if (S.isNotEmpty(item.getHeaderImageUrl())) {

                    recyclerView.setVisibility(View.VISIBLE);

                    // A single cover takes a span size of 6. It becomes a video tile when the
                    // entry has a video URL and a plain image otherwise.
                    mySpanSizeLookUp.size = 6;

                    List<Image> datas = new ArrayList<>(1);
                    Image image = new Image();
                    image.url = item.getHeaderImageUrl();
                    if (S.isNotEmpty(item.getVideoNameUrl())) {
                        //视频 videoNameUrl
                        image.type = 1;
                        image.urlVideo = item.getVideoNameUrl();
                    } else {
                        //封面 headerImageUrl
                        image.type = 0;
                    }

                    datas.add(image);
                    adapter.setNewData(datas);

                } else if (S.isNotEmpty(item.getContentsImageList())) {

                    recyclerView.setVisibility(View.VISIBLE);

                    List<String> urlList = item.getContentsImageList();
                    List<Image> datas = new ArrayList<>(urlList.size());
                    // At most three images are shown, and they split 6 spans evenly: one image
                    // gets 6, two get 3 each, and three or more get 2 each. For example, 5 URLs
                    // show only the first three, each at span 2.
                    int size = Math.min(urlList.size(), 3);
                    mySpanSizeLookUp.size = 6 /size;
                    for (int i = 0; i < size; i++) {
                        Image image = new Image();
                        image.type = 0;
                        image.url = urlList.get(i);
                        datas.add(image);
                    }
                    adapter.setNewData(datas);

                } else {

                    recyclerView.setVisibility(View.GONE);

                }
            }

        }

    }

    /**
     * Row layout used by MyAdapter. A subclass may return another layout, which must still contain
     * the views that onConvertItem looks up.
     */
    protected int getItemLayoutId() {
        return R.layout.item_base_news;
    }

    /**
     * Binds one row: the title, its colour by read status, the nested image grid, and the card's
     * tag and click listener. The card's tag carries the entry to infoClick.
     */
    protected void onConvertItem(BaseViewHolder helper, BaseNews item, View.OnClickListener infoClick){
        helper.setText(R.id.title, item.getSubject());

        // A read status of 1 greys the title; any other value uses the dark grey 0xFF333333.
        helper.setTextColor(R.id.title, item.getReadStatus() == 1 ? Color.GRAY : 0xFF333333);

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        this.adapter.initRecyclerView(helper, recyclerView, item);

        helper.getView(R.id.cardView).setTag(item);
        helper.getView(R.id.cardView).setOnClickListener(infoClick);
    }

    /**
     * Returns the same span size for every position. initRecyclerView rewrites size on each bind,
     * before the new data is set.
     */
    private static class MySpanSizeLookUp extends GridLayoutManager.SpanSizeLookup{
        private int size;

        @Override
        public int getSpanSize(int position) {
            return size;
        }
    }

    /**
     * Reads the tapped card's entry from its tag and passes its id to the subclass.
     */
    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseNews item = (BaseNews) v.getTag();
            onInfoClick(item.getId());
        }
    };

    /**
     * Binds Image items into the nested grid. bigItem is the row entry that initRecyclerView sets
     * before applying the new data.
     */
    private class ImageAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

        private BaseNews bigItem;
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseNews news = (BaseNews) v.getTag(R.id.tag_001);
                Image image =  (Image) v.getTag(R.id.tag_002);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if(image.type == 1){
                    MyGPreviewVideoActivity.startVideo(requireActivity(), rect, image.url, image.urlVideo, news.getSubject(), 0L);
                }else{
                    List<String> urls = Collections.singletonList(image.url);
                    MyGPreviewActivity.start(FragmentBaseNewsList.this, rect, urls, 0);
                }
            }
        };

        /**
         * Built once per adapter and reused for every image load, with a placeholder shown until
         * the image arrives.
         */
        private RequestOptions imageR = new RequestOptions()
        .placeholder(R.drawable.default_image)
        .transform(new RoundTransform(context, 5));

        public ImageAdapter() {
            super(R.layout.item_image_or_video);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Image item) {
            ImageView imageView = helper.getView(R.id.imageView);

            Glide.with(FragmentBaseNewsList.this)
                    .load(item.url)
                    .apply(imageR)
                    .into(imageView);

            // Each image carries its row entry and its own Image item as tags. It is made
            // non-focusable and non-clickable so touches fall through to the grid, which forwards
            // them to the card.
            imageView.setTag(R.id.tag_001, bigItem);
            imageView.setTag(R.id.tag_002, item);
            imageView.setFocusable(false);
            imageView.setClickable(false);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            int type = item.type;
            String ratio = "7:4";
            // Every tile uses a 7:4 width-to-height ratio whatever its type; the play icon is
            // shown only for video tiles.
            layoutParams.dimensionRatio = ratio;
            helper.setGone(R.id.play, item.type == 1);
        }
    }

    private class Image{
        public int type;//0是图片1是视频
        public String url;               //图片或视频封面
        public String urlVideo;          //视频地址
    }
}
