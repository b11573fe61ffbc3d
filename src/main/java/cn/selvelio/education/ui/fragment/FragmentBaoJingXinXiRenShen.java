/*
 * Shows a paged, pull-to-refresh list of alarms for one date and one alarm type, using the same
 * page-1-replaces, later-pages-append flow with a currentPage counter. Date changes arrive as
 * local broadcasts from BaoJingXinXiRenShenActivity: every instance takes the new date, the one
 * whose index matches reloads at once, and the rest set needRefresh so onVisible reloads them
 * later. The receiver is registered in initView and unregistered in onDestroy. Each row loads an
 * image with Glide that opens a preview when tapped, and the index decides whether a row shows
 * person fields or equipment fields.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.RenShenBaoJing;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.BaoJingXinXiRenShenActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentBaoJingXinXiRenShen extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    private MyAdapter adapter;
    /**
     * Last page that loaded successfully; failed or empty pages leave it unchanged, so load-more
     * retries the same next page.
     */
    private int currentPage = 1;

    /**
     * Alarm type sent as "alarmType"; also matched against the broadcast's index and used in
     * convert to pick the row layout.
     */
    private int index;
    /**
     * Formatted as yyyy-MM-dd for the "currentsDate" parameter; initNet dereferences it, so it
     * must be set before the first load.
     */
    private Calendar calendar;

    /**
     * Every instance stores the broadcast date, even when its index does not match, so a tab that
     * later becomes visible loads the newest date; an intent without an index extra yields -1,
     * which matches no fragment created with a non-negative index.
     */
    private BroadcastReceiver local = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaoJingXinXiRenShenActivity.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                calendar = (Calendar) intent.getSerializableExtra("date");
                if (intent.getIntExtra("index", -1) == index) {
                    onFirstUserVisible();
                } else {
                    needRefresh = true;
                }
            }
        }
    };
    /**
     * Set by the receiver for tabs that did not match; onVisible consumes it and
     * onFirstUserVisible clears it.
     */
    private boolean needRefresh = false;

    public FragmentBaoJingXinXiRenShen() {
    }

    public static FragmentBaoJingXinXiRenShen newInstance(Calendar calendar, int index) {
        FragmentBaoJingXinXiRenShen fragment = new FragmentBaoJingXinXiRenShen();
        Bundle args = new Bundle();
        args.putSerializable("date", calendar);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            calendar = (Calendar) getArguments().getSerializable("date");
            // Defaults to 0 when absent, which selects the person fields in convert.
            index = getArguments().getInt("index", 0);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 for the date and type currently held.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage + 1);
    }

    /**
     * Clearing needRefresh first means a pending broadcast-driven reload is satisfied by this load
     * and onVisible will not repeat it.
     */
    @Override
    public void onFirstUserVisible() {
        needRefresh = false;
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Sends the date, the alarm type and the 1-based page; for index 1 and page 2 the map holds
     * alarmType "1" and page "2".
     */
    private void initNet(final int page) {
        String api = Api.getApi("/personalAlarmInformation/findAllAlarmInformation");

        Map<String, String> map = new HashMap<>();
        map.put("currentsDate", S.getTimeString(calendar.getTime(), "yyyy-MM-dd"));
        map.put("alarmType", index + "");
        map.put("page", page + "");

        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(getActivity(), api, map) {
            @Override
            public void onError(String e) {
                S.stopRefresh(swipeRefreshLayout);
                FragmentBaoJingXinXiRenShen.showToast(getActivity(), e);
                adapter.isUseEmpty(true);
                // Only load-more requests have a footer to mark as failed; a failed page 1 keeps
                // the existing rows.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<RenShenBaoJing> list = JSON.parseArray(response.getData(), RenShenBaoJing.class);

                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns load-more off when the first page is too short to fill the screen;
                        // currentPage resets so the next load-more asks for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page calls loadMoreEnd, which stops further load-more
                        // requests until the next page-1 load.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    FragmentBaoJingXinXiRenShen.showToast(getActivity(), response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (needRefresh) {
            onFirstUserVisible();
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无报警信息哦");
        add.setVisibility(View.GONE);

        adapter.setEmptyView(emptyView);
        // Hidden until the first response or error so the placeholder does not show before data is
        // requested.
        adapter.isUseEmpty(false);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);

        // Registered with the same LocalBroadcastManager instance that onDestroy unregisters from,
        // so only in-process broadcasts with this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(BaoJingXinXiRenShenActivity.ACTION_DATE_CHANGED);
        LocalBroadcastManager.getInstance(context).registerReceiver(local, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(local);
    }

    private class MyAdapter extends BaseQuickAdapter<RenShenBaoJing, BaseViewHolder> {

        /**
         * Built once per adapter and reused for every row: the default image shows until loading
         * finishes, then RoundTransform is applied.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        public MyAdapter() {
            super(R.layout.item_bao_jing_xin_xi_ren_shen);
        }

        /**
         * One listener serves all rows; it reads the URL from the view's tag at click time, so
         * recycled views open the image of the row they currently show. A null or empty URL does
         * nothing; otherwise the icon's on-screen bounds and a one-item list starting at index 0
         * go to the preview.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(url)) {
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    List<String> stringList = Collections.singletonList(url);
                    MyGPreviewActivity.start(activity, bounds, stringList, 0);
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, RenShenBaoJing item) {
            ImageView icon = (ImageView) helper.getView(R.id.icon);
            // Binding the request to the fragment lets Glide stop it with the fragment's
            // lifecycle; IMMEDIATE asks Glide to load it ahead of lower-priority requests.
            Glide.with(FragmentBaoJingXinXiRenShen.this)
                    .load(item.getImageUrl())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageR)
                    .into(icon);
            // The tag is rewritten on every bind so the shared click listener never sees a URL
            // left over from a recycled row.
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getImageUrl());
            helper.getView(R.id.icon).setOnClickListener(imageClick);

            helper.setText(R.id.time, item.getStrDate());

            // Index 0 shows the person's name, class and description; every other index shows
            // equipment name, place and description, each prefixed with its label.
            if (index == 0) {
                helper.setText(R.id.name, item.getPersonalName());
                helper.setText(R.id.nj, item.getClassName());
                helper.setText(R.id.desc, item.getDescribes());
            } else {
                helper.setText(R.id.name, "设备：" + item.getEquipmentName());
                helper.setText(R.id.nj, "区域：" + item.getEquipmentPlace());
                helper.setText(R.id.desc, "成像：" + item.getDescribes());
            }

            // The bound item is kept as the row's tag so a click listener can read it from the
            // view alone.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}
