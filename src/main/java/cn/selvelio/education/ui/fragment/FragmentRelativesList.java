/*
 * Pull-to-refresh list of SchPatriarch records with load-more paging. initView sets up spacing,
 * the adapter, an empty view with an add button, and a local receiver whose refresh and delete
 * actions both reload page 1. initNet posts the request and parses the data. Page 1 replaces the
 * list, while later pages append their results or end paging. Each row's card opens
 * JzInfoActivity, and its face-status label opens FaceRecognitionActivity; the receiver is
 * unregistered in onDestroy.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.SchPatriarch;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.FaceRecognitionActivity;
import cn.selvelio.education.ui.activity.JzInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentRelativesList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Built from the simple class name, so the action is "FragmentRelativesList_refresh"; renaming
     * the class changes it for senders and receiver alike.
     */
    public static final String ACTION_REFRESH_LIST = FragmentRelativesList.class.getSimpleName() + "_refresh";
    private MyAdapter adapter;
    /**
     * Last page whose data arrived; it moves only on a successful response, so onLoadMoreRequested
     * asks again for the same next page after a failure.
     */
    private int currentPage = 1;

    public static void refreshList(Context context) {
        //List需要刷新
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        // sendBroadcast is asynchronous, so the reload runs later when the receiver is dispatched
        // on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static FragmentRelativesList newInstance() {
        return new FragmentRelativesList();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                //行间距25,
                outRect.top = pos == 0 ? 25 : 0;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View empty = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = empty.findViewById(R.id.textView);
        TextView add = empty.findViewById(R.id.add);
        textView.setText("还未添加家长信息哦");
        add.setText("添加家长");
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener((view1) -> {
            startActivity(new Intent(context, JzInfoActivity.class));
        });
        adapter.setEmptyView(empty);
        // The empty view is held back until the first response or error turns it on, so it does
        // not appear before any data has loaded.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        // Deletions use the same reload path as explicit refresh requests.
        intentFilter.addAction("action_delete_jz");
        //注册广播
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions take the same path: a full reload from page 1.
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            } else if ("action_delete_jz".equals(intent.getAction())) {
                onFirstUserVisible();
            }
        }
    };

    @Override
    public void onFirstUserVisible() {
        // The reload is passed as a Runnable, so this and pull-to-refresh both end in initNet(1).
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * 列表
     */
    private void initNet(int page) {
        String url = Api.getApi("/schPatriarch/findAllUserPatriarch");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String message) {
                // On error the spinner stops and the empty view is allowed. Only a load-more page
                // marks the adapter's load-more as failed; a page-1 failure keeps the current
                // items.
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), message);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<SchPatriarch> datas = JSON.parseArray(res.getData(), SchPatriarch.class);
                    // Page 1 replaces the whole list and resets currentPage;
                    // disableLoadMoreIfNotFullPage turns load-more off when the items do not fill
                    // the screen.
                    if (page == 1) {
                        adapter.setNewData(datas);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // Later pages append and advance currentPage only when S.isNotEmpty holds;
                        // otherwise loadMoreEnd stops further load-more requests.
                        if (S.isNotEmpty(datas)) {
                            adapter.addData(datas);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, if page 3 was the last loaded, page 4 is requested.
        initNet(currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so broadcasts stop reaching this fragment once
        // it is gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseQuickAdapter<SchPatriarch, BaseViewHolder> {
        /**
         * color1 styles rows whose status is not 2, and color2 styles rows with status 2, each
         * with a matching background.
         */
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#00d784");

        /**
         * One listener is shared by all rows; the clicked row's record comes from the view tag set
         * in convert.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchPatriarch patriarch = ((SchPatriarch) view.getTag());
                Intent intent = new Intent(context, JzInfoActivity.class);
                intent.putExtra("patriarchId", patriarch.getId());
                startActivity(intent);
            }
        };

        private View.OnClickListener faceClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchPatriarch patriarch = ((SchPatriarch) view.getTag());
                // A record without a name cannot start face capture; the toast asks the user to
                // complete the details first.
                if (TextUtils.isEmpty(patriarch.getPatriarchName())) {
                    showToast("请先完善家长信息");
                    return;
                }
                Intent intent = new Intent(context, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", patriarch.getId());
                // The record id and the RELATIVES type are passed together as the capture's
                // source.
                intent.putExtra("sourceType", "RELATIVES");
                startActivity(intent);
            }
        };

        public MyAdapter() {
            super(R.layout.item_reletives_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchPatriarch item) {
            ImageView icon = helper.getView(R.id.icon);
            // Memory and disk caching are both off, so every bind loads the image again; icon_face
            // shows while loading and on failure.
            Glide.with(FragmentRelativesList.this)
                    .load(item.getPatriarchImage())
                    .placeholder(R.mipmap.icon_face)
                    .error(R.mipmap.icon_face)
                    .skipMemoryCache(true) //设置跳过内存缓存，但是不保证一定不被缓存（比如请求已经在主内存中了）。
                    .diskCacheStrategy(DiskCacheStrategy.NONE) //设置磁盘缓存策略
                    .priority(Priority.IMMEDIATE) //设置优先级
                    .into(icon);
            helper.setText(R.id.name, item.getPatriarchName());
            helper.setText(R.id.phone, item.getContact());
            helper.setText(R.id.gx, item.getRelationName());

            // Status 2 shows the re-capture label; any other value, including 0, shows the
            // first-capture label.
            if (item.getStatus() == 2) {
                helper.setTextColor(R.id.faceStatus, color2);
                helper.setText(R.id.faceStatus, "重新采集");
                helper.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_00d784);
            } else {
                helper.setTextColor(R.id.faceStatus, color1);
                helper.setText(R.id.faceStatus, "采集人脸");
                helper.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_fe7533);
            }

            // Tags and listeners are reset on every bind because row views are recycled; a stale
            // tag would open another row's record.
            helper.getView(R.id.faceStatus).setTag(item);
            helper.getView(R.id.faceStatus).setOnClickListener(faceClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }

    @Override
    protected void loadDatas() {

    }
}
