/*
 * Shows the morning-class home screen as one vertical card list built from a single request.
 * initNet flattens the response into today's items, the last-learned item and the weekly
 * selection, and tags them with layout types. The adapter uses those types to pick each row's
 * layout and header text. Loading starts on every onResume and on pull-to-refresh, and the swipe
 * gesture is enabled only while the app bar is fully expanded. Tapping a card opens the detail
 * screen, and the title-bar action opens the check-in history.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaMaZaoKeHome;
import cn.selvelio.education.bean.BaMaZaoKeItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaMaZaoKeActivity extends TitleRefreshRecyclerActivity<BaMaZaoKeItem> {

    /**
     * Launches this screen; it needs only a Context and passes no extras.
     */
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, BaMaZaoKeActivity.class));
    }

    @Override
    protected void initRecyclerView(RecyclerView mRecyclerView, BaseQuickAdapter<BaMaZaoKeItem, BaseViewHolder> adapter) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Each row gets 22dp of inset on the left, right and bottom and none on top, so
        // consecutive cards are separated by the bottom gap alone.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Converted to pixels once when the decoration is created, then reused for every row.
            private int space = S.dp2px(activity, 22);

            @Override
            public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
    }

    @Override
    protected BaseQuickAdapter<BaMaZaoKeItem, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    /**
     * Chooses each row's layout from BaMaZaoKeItem.getLayoutType, so every item needs a registered
     * type before it reaches setNewData.
     */
    private class MyAdapter extends BaseQuickAdapter<BaMaZaoKeItem, BaseViewHolder> {

        public MyAdapter() {
            // No default layout is passed; layouts come only from the types registered below.
            super(null);
            setMultiTypeDelegate(new MultiTypeDelegate<BaMaZaoKeItem>() {
                @Override
                protected int getItemType(BaMaZaoKeItem item) {
                    return item.getLayoutType();
                }
            });

            // 1: today, 2: last learned, 0: weekly selection
            getMultiTypeDelegate()
                    .registerItemType(1, R.layout.item_ba_ma_zao_ke_today)
                    .registerItemType(2, R.layout.item_ba_ma_zao_ke_last)
                    .registerItemType(0, R.layout.item_ba_ma_zao_ke_last);
        }

        /**
         * One listener is shared by all cards. It reads the item back from the view tag set at the
         * end of convert and turns the id into a string by concatenation.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaMaZaoKeItem item = (BaMaZaoKeItem) v.getTag();
                BaMaZaoKeInfoActivity.startActivity(activity, item.getId() + "");
            }
        };

        @Override
        protected void convert(@NonNull BaseViewHolder holder, BaMaZaoKeItem item) {
            // This screen supplies no header view, and convert uses this position directly as the
            // index into getData().
            int position = holder.getAbsoluteAdapterPosition();

            // topView is shown only when the previous row has the same layout type, so the first
            // card of each group has none. Example: types 1,1,2,0,0 give hidden, shown, hidden,
            // hidden, shown.
            if (position > 0) {
                try {
                    if (getData().get(position - 1).getLayoutType() != item.getLayoutType()) {
                        holder.setGone(R.id.topView, true);
                    } else {
                        holder.setGone(R.id.topView, false);
                    }

                } catch (Exception e) {
                    // If looking up the previous row throws, for instance on an index out of
                    // range, topView is hidden.
                    holder.setGone(R.id.topView, true);
                }
            } else {
                // Covers the first row and a NO_POSITION result of -1.
                holder.setGone(R.id.topView, true);
            }

            // Visibility is reset on every bind because holders are recycled; a holder last used
            // for type 2 would otherwise keep the status hidden.
            holder.setVisible(R.id.status, true);
            // clockStatus 1 shows the done label on the grey drawable; any other value shows the
            // go-check-in label on the green one. In both states the status view is set
            // non-clickable.
            if (item.getClockStatus() == 1) {
                holder.setText(R.id.status, "已打卡");
                holder.setBackgroundRes(R.id.status, R.drawable.shape_c_100_bg_bbbbbb);
                holder.getView(R.id.status).setClickable(false);
            } else {
                holder.setText(R.id.status, "去打卡");
                holder.setBackgroundRes(R.id.status, R.drawable.shape_c_100_bg_00d784);
                holder.getView(R.id.status).setClickable(false);
            }
            holder.setText(R.id.content, item.getTitle());
            // Type 1 sets only icon and title. desc and date are filled only for types 2 and 0,
            // which share one layout.
            switch (item.getLayoutType()) {
                case 1:
                    holder.setImageResource(R.id.icon, R.mipmap.ic_zao_ke);
                    holder.setText(R.id.title, "今日早课");
                    break;
                case 2:
                    holder.setImageResource(R.id.icon, R.mipmap.ic_shang_ci_xue_dao);
                    holder.setText(R.id.title, "上次学到");
                    holder.setText(R.id.desc, item.getClockCount() + "人已打卡");
                    holder.setText(R.id.date, item.getClockDate());
                    // The last-learned row hides its status, overriding the setVisible call above.
                    holder.setVisible(R.id.status, false);
                    break;
                case 0:
                    holder.setImageResource(R.id.icon, R.mipmap.ic_mei_zhou_jing_xuan);
                    holder.setText(R.id.title, "每周精选");
                    holder.setText(R.id.desc, item.getClockCount() + "人已打卡");
                    holder.setText(R.id.date, item.getClockDate());
                    break;
            }

            // Tag and listener are set on every bind, so a recycled card opens the item it now
            // shows.
            holder.getView(R.id.cardView).setTag(item);
            holder.getView(R.id.cardView).setOnClickListener(infoClick);
        }

    }

    @Override
    protected void init() {
        super.init();
        // The action area shows text only, with its icon hidden.
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("打卡记录");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaMaZaoKeHistoryActivity.startActivity(activity);
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Pull-to-refresh is enabled only at offset 0, meaning the app bar is fully expanded.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                swipeRefreshLayout.setEnabled(verticalOffset == 0);
            }
        });
    }

    @Override
    protected void onRefresh() {
        initNet(1);
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    protected void setSwipeRefreshLayoutOffset() {

    }

    @Override
    protected void onResume() {
        // Reloads each time the screen comes back to the front, so returning from the detail or
        // history screen shows the server's current list.
        super.onResume();
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * The page argument is not sent. The request carries no parameters, and its whole result
     * replaces the adapter data.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/morningKnowledge/findHomePageList");
        Map<String, String> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {

            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                // The empty view is enabled only once an error or a response arrives.
                adapter.isUseEmpty(true);
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    BaMaZaoKeHome bean = JSON.parseObject(res.getData(), BaMaZaoKeHome.class);

                    // The order of these blocks sets the display order: today's items as type 1,
                    // then the last-learned item as type 2, then the weekly selection.
                    List<BaMaZaoKeItem> list = new ArrayList<>();

                    if (S.isNotEmpty(bean.getMorningClassToday())) {
                        for (BaMaZaoKeItem item : bean.getMorningClassToday()) {
                            item.setLayoutType(1);
                            list.add(item);
                        }
                    }

                    if (bean.getLastTimeIIearned() != null) {
                        bean.getLastTimeIIearned().setLayoutType(2);
                        list.add(bean.getLastTimeIIearned());
                    }

                    if (S.isNotEmpty(bean.getWeeklySelection())) {
                        // Weekly items are added as parsed, with no setLayoutType call, so their
                        // row layout depends on the type each bean already holds; type 0 is the
                        // case that renders the weekly header.
                        list.addAll(bean.getWeeklySelection());
                    }

                    adapter.setNewData(list);

                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ba_ma_zao_ke;
    }

    @Override
    protected String getTitleText() {
        return "爸妈早课";
    }

    @Override
    protected View onCreateHeaderView() {
        // With no header, adapter positions match data indexes, which convert relies on.
        return null;
    }
}
