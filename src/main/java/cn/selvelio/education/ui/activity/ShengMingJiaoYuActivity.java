/*
 * Lists life-education test papers in a two-column grid, under a header that holds a horizontal
 * banner of this week's recommended papers and a tap target for a points hint. Each onResume
 * reloads the banner and starts a refresh that fetches page 1 of the list. Pull-to-refresh goes
 * through onRefresh to the same request. Tapping a grid card or a banner button reads the item
 * stored in the view's tag and opens the answering screen with that item's id, while the title-bar
 * action opens the theme list.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ShengMingJiaoYuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The superclass supplies the recyclerView, adapter, headerView, swipeRefreshLayout and title-bar
 * action views used below, and it calls the overridden hooks to build them.
 */
public class ShengMingJiaoYuActivity extends TitleRefreshRecyclerActivity<ShengMingJiaoYuItem> {

    /**
     * Found in the header view during init and filled only when the recommendation request returns
     * a non-empty list.
     */
    private BannerViewPager<ShengMingJiaoYuItem, MyViewHolder> bannerView;

    /**
     * No extras are passed, so the screen needs no input from its caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShengMingJiaoYuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.rgb(70, 70, 241));
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> adapter) {
        // Two columns; the item decoration in init depends on this count through position % 2.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
    }

    @Override
    protected View onCreateHeaderView() {
        // Inflated with a null parent, so the layout_* attributes on the header's root element are
        // not applied by the inflater.
        return LayoutInflater.from(activity).inflate(R.layout.layout_activity_sheng_ming_jiao_yu_header, null);
    }

    @Override
    protected void init() {
        super.init();
        // The title-bar action shows a grey menu icon labelled "分类" (category), and tapping it
        // opens the theme list.
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setImageResource(R.mipmap.ic_menu);
        actionIcon.setColorFilter(0xFF666666);
        actionText.setText("分类");
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShengMingJiaoYuThemeListActivity.startActivity(activity);
            }
        });

        // Unchecked cast; the header layout must contain a BannerViewPager with id banner_view.
        // The reveal width is 12% of the screen width, so on a 1080 px screen (int)(129.6) leaves
        // 129 px of the neighbouring pages visible. Auto play is off, the indicator is hidden and
        // a page click only logs its position.
        bannerView = (BannerViewPager<ShengMingJiaoYuItem, MyViewHolder>) headerView.findViewById(R.id.banner_view);
        bannerView.setIndicatorSlideMode(2)
                .setHolderCreator(new HolderCreator<MyViewHolder>() {
                    @Override
                    public MyViewHolder createViewHolder() {
                        return new MyViewHolder();
                    }
                })
                .setOnPageClickListener(position -> L.w(position + "======"))
                .setPageMargin(S.dp2px(activity, 16f))
                .setRevealWidth((int) (S.getScreenWidth(activity) * 0.12f))//设置左右padding
                .setPageStyle(8)
                .setAutoPlay(false)
                .setIndicatorVisibility(View.GONE);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 16 dp converted to pixels once, when the decoration is created.
            private int space = S.dp2px(activity, 16f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Subtracting the header count makes the first grid item index 0. The header
                // itself, and a view with no adapter position (-1), come out negative and get no
                // offset.
                int position = parent.getChildAdapterPosition(view) - adapter.getHeaderLayoutCount();
                if (position < 0) return;
                // Even index means left column: full space on the outer left and a third on the
                // inner right. Odd index is the mirror image. With space = 48 px, the left column
                // gets 48/16, the right column gets 16/48, and the two columns are 32 px apart.
                int offset = position % 2;

                outRect.left = offset == 0 ? space : space / 3;
                outRect.right = offset == 0 ? space / 3 : space;

                // Every grid item gets the full space below it, including the last row.
                outRect.bottom = space;
            }
        });

        headerView.findViewById(R.id.ji_fen_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJiFenHint();
            }
        });
    }

    // EasyPopup
    private EasyPopup popup;

    /**
     * On the first call this builds a full-width popup that dims the whole window to 50% black and
     * closes on an outside touch. Its close icon is tinted and dismisses it. Every call then shows
     * the same popup centred on the decor view.
     */
    private void showJiFenHint() {
        if (popup == null) {
            popup = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_smjy_ji_fen_hint)
                    .setAnimationStyle(R.style.RightInRightOutPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            ImageView close = popup.findViewById(R.id.close);
            close.setColorFilter(0xFF1A2C9E);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume() {
        // Both requests run on every return to the foreground, so coming back from another screen
        // reloads the banner and page 1.
        super.onResume();
        initTuiJian();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initTuiJian() {
        // Sends no parameters. On failure it only shows a toast, and an empty or null result
        // leaves the banner as it was.
        String url = Api.getApi("/lifeTestPaper/thisWeekrecommend");
        Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes data) {
                if (data.isSuccess()) {
                    List<ShengMingJiaoYuItem> list = JSON.parseArray(data.getData(), ShengMingJiaoYuItem.class);
                    if (S.isNotEmpty(list)) {
                        // The banner is filled inside post, so create runs on the UI thread after
                        // the messages already queued for the view.
                        bannerView.post(new Runnable() {
                            @Override
                            public void run() {
                                bannerView.create(list);
                            }
                        });
                    }
                } else {
                    showToast(data.getMessage());
                }
            }
        });
    }

    @Override
    protected void onRefresh() {
        // A pull always restarts from page 1.
        initNet(1);
    }

    /**
     * Updated only when a page loads successfully with data, or on any successful page 1 response.
     */
    private int currentPage = 1;

    /**
     * Page 1 replaces the grid and later pages append to it. Every outcome stops the refresh
     * spinner, and for page > 1 failures are reported to the load-more footer.
     */
    private void initNet(int page) {
        String url = Api.getApi("/lifeTestPaper/findAllTestPaper");
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // The empty view is enabled only once a response or error arrives, on both the
                // error path and the response path.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes data) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (data.isSuccess()) {
                    List<ShengMingJiaoYuItem> list = JSON.parseArray(data.getData(), ShengMingJiaoYuItem.class);
                    if (page == 1) {
                        // Page 1 is capped at four items: if ten come back, subList(0, 4) keeps
                        // indices 0 to 3. A null list is passed through unchanged.
                        if (list != null && list.size() > 4) list = list.subList(0, 4);
                        adapter.setNewData(list);
                        currentPage = page;
                    } else {
                        // A later page with items appends them. A null or empty page calls
                        // loadMoreEnd, which marks the end of the data for the load-more footer.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(data.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Shared by the grid cards and the banner buttons. The view's tag must hold a
     * ShengMingJiaoYuItem, set during binding, and its id is passed on as a string.
     */
    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShengMingJiaoYuItem item = (ShengMingJiaoYuItem) view.getTag();
            ShengMingJiaoYuDaTiActivity.startActivity(activity, item.getId() + "");
        }
    };

    @Override
    protected BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected String getTitleText() {
        return "生命教育";
    }

    /**
     * Each grid card shows the item name, plus the status label "待解锁" when answerStatus is 0 or a
     * blank label otherwise.
     */
    private class MyAdapter extends BaseQuickAdapter<ShengMingJiaoYuItem, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_sheng_ming_jiao_yu);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShengMingJiaoYuItem item) {
            ((TextView) helper.getView(R.id.title)).setText(item.getName());
            ((TextView) helper.getView(R.id.status)).setText(item.getAnswerStatus() == 0 ? "待解锁" : "");

            // The tag is reset on every bind so a recycled card always carries its current item.
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }

    /**
     * Binds banner pages with the same name and status rules as the grid, but the click target is
     * the page's button and the layout is the theme item.
     */
    private class MyViewHolder implements ViewHolder<ShengMingJiaoYuItem> {
        @Override
        public void onBind(View itemView, ShengMingJiaoYuItem data, int position, int size) {
            ((TextView) itemView.findViewById(R.id.title)).setText(data.getName());
            ((TextView) itemView.findViewById(R.id.status)).setText(data.getAnswerStatus() == 0 ? "待解锁" : "");
            itemView.findViewById(R.id.button).setTag(data);
            itemView.findViewById(R.id.button).setOnClickListener(infoClick);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_sheng_ming_jiao_yu_theme;
        }
    }

}
