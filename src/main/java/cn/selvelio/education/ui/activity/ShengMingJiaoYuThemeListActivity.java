/*
 * Shows a two-column grid of themes loaded page by page from "/lifeTestPaper/findAllTestPaper",
 * laid over a full-width background image under a transparent title bar. The parent list activity
 * supplies swipeRefreshLayout, recyclerView and adapter, and this class adds a grid layout
 * manager, its adapter and a paged loader. initNet is the single loader: onResume and onRefresh
 * ask for page 1, which replaces the list, while the load-more listener asks for currentPage + 1,
 * which is appended. currentPage moves forward only when a later page arrives with items, so
 * retrying after a failed load-more requests the same page again. Tapping a card opens
 * ShengMingJiaoYuDaTiActivity with that item's id.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ShengMingJiaoYuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生命教育问答
 */
public class ShengMingJiaoYuThemeListActivity extends TitleRefreshRecyclerActivity<ShengMingJiaoYuItem> {
    /**
     * Last page whose data is on screen. It is reset to 1 whenever page 1 loads, and load-more
     * always asks for the page after it.
     */
    private int currentPage = 1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShengMingJiaoYuThemeListActivity.class);
        context.startActivity(intent);
    }

    /**
     * One listener is shared by every card. The item comes from the view tag set in convert, and
     * its id is turned into a string by concatenation, so 7 becomes "7".
     */
    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShengMingJiaoYuItem item = (ShengMingJiaoYuItem) v.getTag();
            ShengMingJiaoYuDaTiActivity.startActivity(activity, item.getId() + "");
        }
    };

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The window background is set before the content view exists, so it already shows the
        // theme colour behind the layout.
        setWindowBgColor(Color.rgb(59, 70, 241));
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.mipmap.ic_da_ti_bg);
        // Inserting at index 0 puts the image beneath the list in the frame layout. It spans the
        // full width and takes the image's own height.
        frameLayout.addView(imageView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The pull gesture is turned off. Page 1 is reloaded from onResume instead.
        swipeRefreshLayout.setEnabled(false);

        View titleView = findViewById(R.id.titleView);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setColorFilter(Color.WHITE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        S.setTextColor(this, R.id.titleTv, Color.WHITE);
        S.setGone(this, R.id.titleLine, false);

        // Top padding equals the status bar height plus the title height, so the first row starts
        // below the transparent status bar and title bar that sit over the background image.
        float height = getResources().getDimension(R.dimen.status_bar_height) + getResources().getDimension(R.dimen.main_title_height);
        recyclerView.setPadding(0, (int) height, 0, 0);

        // two columns: full spacing on the outer edge, a third of it between the columns
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 16dp converted to pixels. On a 3x screen this is 48px.
            private int space2 = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header rows get a negative index and are left without offsets. Data rows are
                // counted from 0 after the headers.
                int index = parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
                if (index >= 0) {
                    // With two spans, even indexes fall in the left column. With 48px, a left item
                    // gets 48 on the left and 16 on the right, and a right item gets 16 and 48, so
                    // the two columns are 32px apart.
                    int m = index % 2;
                    outRect.left = m == 0 ? space2 : space2 / 3;
                    outRect.right = m == 0 ? space2 / 3 : space2;
                    outRect.bottom = space2;
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that arrived with data.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes back to the front, so the list and each item's status
        // are fetched again after returning from the answering screen.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(int page) {
        final String api = Api.getApi("/lifeTestPaper/findAllTestPaper");
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // Lets the adapter show its empty view once any reply has come back.
                adapter.isUseEmpty(true);
                // Only load-more requests report failure to the adapter. A failed first page just
                // shows the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<ShengMingJiaoYuItem> list = JSON.parseArray(response.getData(),
                            ShengMingJiaoYuItem.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // If the first page does not fill the screen, load-more is turned off, so
                        // no request for page 2 is made.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // A later page with items is appended and completes the load. An empty or
                        // null page marks the end, so no further pages are requested.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "全部主题";
    }

    private class MyAdapter extends BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_sheng_ming_jiao_yu);
        }

        /**
         * A status of 0 shows "待解锁". Any other value leaves the status text blank.
         */
        @Override
        protected void convert(BaseViewHolder helper, ShengMingJiaoYuItem item) {
            ((TextView) helper.getView(R.id.title)).setText(item.getName());
            ((TextView) helper.getView(R.id.status)).setText(item.getAnswerStatus() == 0 ? "待解锁" : "");

            // The item is stored on the card so the shared infoClick can find which theme was
            // tapped.
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }
}
