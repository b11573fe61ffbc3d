/*
 * Shows a paged, pull-to-refresh list of inspection reports, queried by the target id, the day
 * held in calendar and the inspection type chosen by index. Each network load goes through
 * initNet, which either replaces the list (page 1) or appends to it (later pages) and tracks the
 * last page that loaded. Local broadcasts that change the date or target either reload at once or
 * set needRefresh so that onVisible reloads later. Each report card holds a nested grid of images
 * or one video tile, with click paths to a call, an editor or a media preview.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.BaoGaoData;
import cn.selvelio.education.bean.BaoGaoItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.JianChaBaoGaoEditActivity;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJianChaBaoGao extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    private String target;
    private Calendar calendar;
    private int index;
    private MyAdapter adapter;
    private int currentPage = 1;

    /**
     * Packs the three query inputs into the fragment arguments under the keys that onCreate reads
     * back. The Calendar is stored as a Serializable.
     */
    public static FragmentJianChaBaoGao newInstance(String target, Calendar calendar, int index) {
        FragmentJianChaBaoGao fragment = new FragmentJianChaBaoGao();
        Bundle args = new Bundle();
        args.putString("target", target);
        args.putSerializable("date", calendar);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When no arguments were set, target, calendar and index keep their defaults.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            target = getArguments().getString("target");
            calendar = (Calendar) getArguments().getSerializable("date");
            index = getArguments().getInt("index", 0);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1, so a refresh discards the appended pages.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // currentPage moves only after a page loads with data. A failed or empty load-more
        // therefore asks for the same page again next time.
        initNet(currentPage + 1);
    }

    @Override
    public void onFirstUserVisible() {
        // Clears the pending flag before loading, so a broadcast that arrives during this load can
        // set it again. The receiver and onVisible also call this method to reload from page 1.
        needRefresh = false;
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Builds the query from the current target, the date formatted as yyyy-MM-dd and the type
     * string from getType, then posts it for the given page.
     */
    private void initNet(int page) {
        String api = Api.getApi("/foodInspectionRecord/findAllInspectionRecord");
        Map<String, String> params = new HashMap<>();
        params.put("canteenId", target);
        params.put("currentsDate", S.getTimeString(calendar.getTime(), "yyyy-MM-dd"));
        params.put("inspectType", getType(index));
        params.put("page", String.valueOf(page));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String error) {
                // Both callbacks stop the spinner and turn the empty view back on, which initView
                // left off so it would not show before the first answer.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // Only a load-more page has a pending load-more state to mark failed. A failed
                // page-1 load keeps the rows already shown.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<BaoGaoItem> data = JSON.parseArray(res.getData(), BaoGaoItem.class);
                    if (page == 1) {
                        //刷新
                        adapter.setNewData(data);
                        // Stops load-more from triggering when the first page does not fill the
                        // screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(data)) {
                            //加载更多
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            //没有更多的数据
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), res.getMessage());
                    // Any other server answer shows the server message, and a failed later page
                    // marks load-more failed so it can be retried.
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter is created here, so initNet's callbacks rely on initView having run first.
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(this, recyclerView);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 25 px under every report card.
                outRect.bottom = 25;
            }
        });
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        textView.setText("暂无报告信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Empty view stays hidden until the first response arrives.
        adapter.isUseEmpty(false);


        IntentFilter filter = new IntentFilter("action_date_changed");
        filter.addAction("action_target_changed");
        // Registered here and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(localReceiver, filter);
    }

    /**
     * For both actions the matching fragment, whose index equals the intent's "index", reloads at
     * once. Other instances only mark needRefresh. The new date or target is stored in every
     * instance either way, so each one queries with it on its next load. An intent without "index"
     * yields -1 and matches no instance.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_date_changed".equals(intent.getAction())) {
                calendar = (Calendar) intent.getSerializableExtra("date");
                if (intent.getIntExtra("index", -1) == index) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            } else if ("action_target_changed".equals(intent.getAction())) {
                target = intent.getStringExtra("target");
                if (intent.getIntExtra("index", -1) == index) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };

    /**
     * Set when a date or target change was broadcast for another index. onVisible consumes it.
     */
    private boolean needRefresh = false;

    @Override
    public void onVisible() {
        super.onVisible();
        if (needRefresh) {
            onFirstUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so the receiver lives exactly as long as the
        // view.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(localReceiver);
    }

    /**
     * Maps the tab index to the inspectType parameter. Indexes 0 to 3 have codes; any other index
     * sends an empty string.
     */
    private String getType(int index) {
        switch (index) {
            case 0:
                return "FOOD_INGREDIENTS";
            case 1:
                return "CANTEEN_HYGIENC";
            case 2:
                return "DISINFECT";
            case 3:
                return "PERSONNEL";
        }
        return "";
    }

    protected class MyAdapter extends BaseQuickAdapter<BaoGaoItem, BaseViewHolder> {
        /**
         * One decoration instance is shared by every nested image grid. It adds 16dp to the right
         * and bottom of each tile.
         */
        private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = outRect.bottom = space;
            }
        };
        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the tag that convert sets on phoneView for each bind.
                String phone = (String) v.getTag();
                S.startCall(activity, phone);
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report comes from the card's tag, set in convert. Only a user position of 1
                // can edit, and only a report whose currentsDate equals today's date, both
                // compared as midnight millis of yyyy-MM-dd. Other positions, and reports with an
                // empty date, get no response at all.
                final BaoGaoItem item = (BaoGaoItem) v.getTag();
                ((MyApplication) requireActivity().getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
                    @Override
                    public void onGetUserPosition(int position) {
                        if (position == 1) {
                            if (S.isNotEmpty(item.getCurrentsDate())) {
                                long millis = S.getTimeMillis(item.getCurrentsDate(), "yyyy-MM-dd");
                                long current = S.getTimeMillis(S.getTimeString("yyyy-MM-dd"), "yyyy-MM-dd");
                                if (millis == current) {
                                    BaoGaoData data = new BaoGaoData();
                                    // Appending "" turns the canteen id into the String stId.
                                    data.stId = item.getCanteenId() + "";
                                    data.type = item.getInspectType();
                                    data.reportId = item.getId();
                                    JianChaBaoGaoEditActivity.startActivity(activity, data);
                                } else {
                                    showToast("您只能编辑当日的报告");
                                }
                            }
                        }
                    }
                });
            }
        };
        /**
         * Text colour for a status of 1. color2 is used for every other status.
         */
        private int color1 = Color.parseColor("#01d89c");
        private int color2 = Color.parseColor("#fe7533");

        public MyAdapter() {
            super(R.layout.item_jian_cha_bao_gao);
        }

        @Override
        protected void convert(BaseViewHolder helper, final BaoGaoItem item) {

            helper.setText(R.id.title, "检查负责人： " + item.getPersonelName());
            helper.setText(R.id.phone, "联系电话： " + item.getContactNumber());
            helper.setText(R.id.area, "检查区域： " + item.getAreaName());
            helper.setText(R.id.time, "检查时间： " + item.getStrDate());
            // A leading space is put before the remarks text.
            helper.setText(R.id.desc, " " + item.getRemarks());

            // Only a status of exactly 1 shows the pass label. Any other value, including 0, shows
            // the fail style.
            if (item.getStatus() == 1) {
                helper.setText(R.id.status, "合格");
                helper.setTextColor(R.id.status, color1);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_2_line_bg_01d89c);
            } else {
                helper.setText(R.id.status, "不合格");
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.shape_c_2_line_fe7533);
            }

            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);

            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            ImageAdapter adapter = (ImageAdapter) recyclerView.getAdapter();
            // A recycled row keeps its inner adapter, touch listener and decoration. They are set
            // up only the first time, so the decoration is never added twice.
            if (adapter == null) {
                adapter = new ImageAdapter();
                adapter.bindToRecyclerView(recyclerView);
                recyclerView.addItemDecoration(itemDecoration);
                // Forward touches on the image grid to the card so the whole item stays clickable
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Shifts the touch by the grid's left and top offsets into the card's
                        // coordinates. For example, a touch at (10, 20) in a grid placed at left
                        // 30, top 100 becomes (40, 120).
                        float x = event.getX() + recyclerView.getLeft();
                        float y = event.getY() + recyclerView.getTop();
                        MotionEvent d = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                event.getAction(), x, y, event.getMetaState());
                        return helper.getView(R.id.cardView).onTouchEvent(d);
                    }
                });

            }
            // Must be assigned before setNewData, because ImageAdapter.convert copies baoGaoItem
            // into each tile's tag while binding. A recycled row would otherwise tag tiles with
            // the previous report.
            adapter.baoGaoItem = item;
            // Nothing below runs without a GridLayoutManager, so an item without one keeps its old
            // images and visibility.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                MySpanSizeLookUp lookUp;
                // The span lookup is reused across binds, and its size is reset on every bind.
                if (layoutManager.getSpanSizeLookup() instanceof MySpanSizeLookUp) {
                    lookUp = (MySpanSizeLookUp) layoutManager.getSpanSizeLookup();
                } else {
                    lookUp = new MySpanSizeLookUp();
                    layoutManager.setSpanSizeLookup(lookUp);
                }
                // The grid shows only when there are images. With a video present, it shows a
                // single tile whose span size is 3; the video URL is the first video, and the
                // first image is its cover.
                if (S.isNotEmpty(item.getInspectImageUrlList())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    List<Image> list;
                    if (S.isNotEmpty(item.getInspectVideoUrlList())) {
                        lookUp.size = 3;
                        list = new ArrayList<>(1);
                        Image image = new Image();
                        image.type = 1;
                        image.urlVideo = item.getInspectVideoUrlList().get(0);
                        if (S.isNotEmpty(item.getInspectImageUrlList())) image.url = item.getInspectImageUrlList().get(0);
                        list.add(image);
                    } else {
                        // Without a video, every image gets its own tile with span size 1.
                        lookUp.size = 1;
                        list = new ArrayList<>(item.getInspectImageUrlList().size());
                        for (int i = 0; i < item.getInspectImageUrlList().size(); i++) {
                            Image image = new Image();
                            image.type = 0;
                            image.url = item.getInspectImageUrlList().get(i);
                            list.add(image);
                        }
                    }
                    adapter.setNewData(list);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }

    private static class MySpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

        /**
         * Span width returned for every position. The adapter sets it per bind.
         */
        private int size;

        @Override
        public int getSpanSize(int position) {
            return size;
        }
    }

    private class Image {
        /**
         * 1 marks a video tile and 0 an image. url holds the image or cover URL, and urlVideo
         * holds the video URL.
         */
        public int type;
        public String url;
        public String urlVideo;
    }


    private class ImageAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

        /**
         * Shows the default image while loading and passes 5 to RoundTransform for every tile.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));
        private BaoGaoItem baoGaoItem;

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tags come from convert. tag_001 is the report the tile was bound with, and
                // tag_002 is the tile itself.
                BaoGaoItem item = (BaoGaoItem) v.getTag(R.id.tag_001);
                Image image = (Image) v.getTag(R.id.tag_002);

                Rect rect = new Rect();
                // The tile's on-screen bounds are passed to the preview.
                v.getGlobalVisibleRect(rect);

                if (image.type == 1) {
                    MyGPreviewVideoActivity.startVideo(requireActivity(), rect, image.url, image.urlVideo, "检查报告视频", 0);
                } else {
                    // Opens the gallery at the first position of this tile's URL in the report's
                    // list. indexOf returns -1 when the URL is missing, and Math.max turns that
                    // into 0.
                    int current = Math.max(0, item.getInspectImageUrlList().indexOf(image.url));
                    MyGPreviewActivity.start(FragmentJianChaBaoGao.this, rect, item.getInspectImageUrlList(), current);
                }
            }
        };


        public ImageAdapter() {
            super(R.layout.item_image_or_video);
        }

        @Override
        protected void convert(BaseViewHolder helper, Image item) {
            ImageView view = helper.getView(R.id.imageView);
            Glide.with(FragmentJianChaBaoGao.this).load(item.url).apply(imageR).into(view);
            view.setTag(R.id.tag_001, baoGaoItem);
            view.setTag(R.id.tag_002, item);
            view.setOnClickListener(imageClick);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

            // Video tiles are drawn 7:4 with the play badge; image tiles are drawn square without
            // it.
            layoutParams.dimensionRatio = item.type == 1 ? "7:4" : "1:1";
            helper.setGone(R.id.play, item.type == 1);
        }
    }
}
