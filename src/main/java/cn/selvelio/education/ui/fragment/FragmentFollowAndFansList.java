/*
 * A fragment that lists the current user's fans (type 1) or the users they follow (any other
 * type), loaded page by page from the server. Search text is debounced through the handler, and
 * pull-to-refresh, local broadcasts and visibility all reload page 1 via initNet, while load-more
 * asks for currentPage + 1. Follow-status broadcasts patch the matching row in place, or reload
 * the list when the followed list gains an unknown user. Rows post follow or unfollow requests and
 * pass the resulting status to FragmentBasePostsList.notifyUserFollowStatus. The receiver is
 * registered in initView and unregistered in onDestroy, so it is active only between those two
 * calls.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.SendScopeUser;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.UserPostsCenterActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粉丝、关注列表。
 */
public class FragmentFollowAndFansList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shared by refreshList and the receiver's filter; it evaluates to the class's simple name
     * plus "_refresh".
     */
    public static final String ACTION_REFRESH_LIST = FragmentFollowAndFansList.class.getSimpleName() + "_refresh";

    /**
     * Any caller can make every registered instance reload page 1; the broadcast is local to this
     * app.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The type stored here is read back in onCreate: 1 selects the fans list, and the code treats
     * 0 as the followed list.
     */
    public static FragmentFollowAndFansList newInstance(int type) {
        FragmentFollowAndFansList fragment = new FragmentFollowAndFansList();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private MyAdapter adapter;
    /**
     * Last page that returned data; load-more requests currentPage + 1, and the value only moves
     * when a page actually arrives.
     */
    private int currentPage = 1;
    private int type;
    /**
     * Null until the user types; it is sent as the "name" filter and also passed to row rendering
     * for the name text.
     */
    private String searchInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type keeps its default of 0, which the rest of the code treats as the
        // followed list.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_follow_and_fans_list;
    }


    @Override
    protected void initView(View rootview) {
        super.initView(rootview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // The empty text depends on type: type 1 gets the fans message, and every other value gets
        // the followed-list message.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        if (type == 1) {
            tv.setText("暂无粉丝信息哦");
        } else {
            tv.setText("暂无关注信息哦");
        }
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Hidden until the first request finishes (onResponse or onError turns it back on), so the
        // empty message does not show before any data has loaded.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        adapter.setOnLoadMoreListener(this, recyclerView);
        EditText searchEdit = rootview.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: each edit cancels the pending message 1 and schedules a new one 600 ms
                // later. Typing "abc" quickly therefore sends one request for "abc" 600 ms after
                // the last key.
                searchInput = editable.toString().trim();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 600);
            }
        });

        IntentFilter filter = new IntentFilter(ACTION_REFRESH_LIST);
        filter.addAction("action_follow_status");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, filter);
    }

    /**
     * Uses the looper of the thread that constructs the fragment. Every message reloads page 1,
     * and only message 1 is ever sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onFirstUserVisible();
        }
    };

    @Override
    public void onFirstUserVisible() {
        // Besides first visibility, this is also the reload path for the search debounce and the
        // refresh broadcast, and it always restarts from page 1.
        S.startRefresh(swipeRefreshLayout, () -> initNet(1));
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            } else if ("action_follow_status".equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                int status = intent.getIntExtra("status", -1);
                // A broadcast without a status (the default is -1) or without a userId is ignored.
                if (status == -1 || !S.isNotEmpty(userId)) {
                    return;
                }
                boolean exist = false;
                // Only the first row with the same user id is updated, and the bean is changed in
                // place so the next redraw shows the new status.
                for (SendScopeUser user : adapter.getData()) {
                    if (userId.equals(user.getNewcuserId())) {
                        user.setStatus(status);
                        exist = true;
                        break;
                    }
                }
                // 关注列表中新关注了不在列表里的用户时重新拉取数据，否则只刷新显示
                if (type == 0 && status != 0 && !exist) {
                    onFirstUserVisible();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the current searchInput and restarts from page 1.
        initNet(1);
    }

    private void initNet(int page) {
        String url = Api.getApi("/circleFansAttention/findAllCircleFansAttention");
        Map<String, String> params = new HashMap<>();
        // type 1 sends FANS; every other type sends ATTENTION.
        params.put("circleUserType", type == 1 ? "FANS" : "ATTENTION");
        params.put("name", searchInput);
        params.put("page", page + "");

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {

            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // Only load-more calls (page > 1) report failure to the adapter; a page-1 failure
                // just stops the refresh spinner and shows the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<SendScopeUser> opens = JSON.parseArray(res.getData(), SendScopeUser.class);
                    // Page 1 replaces all rows and resets currentPage to 1. Load-more is switched
                    // off if the first page does not fill the screen.
                    if (page == 1) {
                        adapter.setNewData(opens);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page ends load-more and leaves currentPage unchanged. For
                        // example, if page 3 is empty, currentPage stays 2.
                        if (S.isNotEmpty(opens)) {
                            adapter.addData(opens);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // 没数据了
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
    public void onLoadMoreRequested() {
        // Requests the page after the last one that returned data.
        initNet(currentPage + 1);
    }

    @Override
    protected void loadDatas() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounce message so initNet cannot run after destroy, then unregisters
        // the receiver that initView registered.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }


    private class MyAdapter extends BaseQuickAdapter<SendScopeUser, BaseViewHolder> {

        /**
         * One circle-crop option shared by every row's avatar.
         */
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_follow_and_fans_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SendScopeUser item) {
            ImageView imageView = helper.getView(R.id.headIv);
            // Binding Glide to the fragment ties the image loads to the fragment's lifecycle.
            Glide.with(FragmentFollowAndFansList.this).load(item.getHeadImageName()).apply(requestOptions).into(imageView);
            helper.setText(R.id.name, S.getSearchText(item.getName(), searchInput));

            View followView = helper.getView(R.id.followView);
            // The tag carries the row's bean to the shared click listeners, which read it back
            // with getTag.
            followView.setTag(item);

            ImageView followIcon = helper.getView(R.id.followIcon);
            TextView followText = helper.getView(R.id.followText);
            // Every branch sets the background, icon visibility, text color, text and listener,
            // because views are recycled and an unset property would keep the previous row's look.
            // Status 1 shows a grey unfollow button: "已关注" with a tick in the followed list, or
            // "互相关注" in the fans list.
            if (item.getStatus() == 1) {
                if (type == 0) {
                    // 取消关注
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.mipmap.ic_yes_grey);
                    followText.setTextColor(Color.GRAY);
                    followText.setText("已关注");
                    followView.setOnClickListener(disFollowClick);
                } else {
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
                    followIcon.setVisibility(View.GONE);
                    followText.setTextColor(Color.GRAY);
                    followText.setText("互相关注");
                    followView.setOnClickListener(disFollowClick);
                }
            } else if (item.getStatus() == 0) {
                // Status 0 gets a green follow button, and it looks the same in both lists.
                if (type == 0) {
                    // 关注
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.mipmap.add_green);
                    followText.setTextColor(colorGreen);
                    followText.setText("关注");
                    followView.setOnClickListener(followClick);
                } else {
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.mipmap.add_green);
                    followText.setTextColor(colorGreen);
                    followText.setText("关注");
                    followView.setOnClickListener(followClick);
                }
            } else {
                // Any other status value is drawn like a mutual follow and unfollows on click.
                followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
                followIcon.setVisibility(View.GONE);
                followText.setTextColor(Color.GRAY);
                followText.setText("互相关注");
                followView.setOnClickListener(disFollowClick);
            }

            // Tapping the row body opens that user's posts page with their id.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        /**
         * Posts isData=1 for the tagged user, then passes the status from the response to
         * notifyUserFollowStatus. This listener does not change the row itself.
         */
        private View.OnClickListener followClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendScopeUser item = (SendScopeUser) view.getTag();

                String url = Api.getApi("/circleFansAttention/save");
                Map<String, String> params = new HashMap<>();
                params.put("newcuserId", item.getNewcuserId());
                params.put("isData", "1");
                NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
                    @Override
                    public void onError(String error) {
                        showToast(error);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int status = 0;
                            // Any parse failure, including missing data, leaves status at 0
                            // instead of aborting the notification.
                            try {
                                JSONObject jo = JSON.parseObject(res.getData());
                                status = jo.getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            FragmentBasePostsList.notifyUserFollowStatus(context, item.getNewcuserId(), status);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });
            }
        };
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendScopeUser item = (SendScopeUser) view.getTag();
                UserPostsCenterActivity.startActivity(context, item.getNewcuserId());
            }
        };
        /**
         * Same request as followClick, but with isData=0.
         */
        private View.OnClickListener disFollowClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendScopeUser item = (SendScopeUser) view.getTag();

                String url = Api.getApi("/circleFansAttention/save");
                Map<String, String> params = new HashMap<>();
                params.put("newcuserId", item.getNewcuserId());
                params.put("isData", "0");
                NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
                    @Override
                    public void onError(String error) {
                        showToast(error);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int status = 0;
                            try {
                                JSONObject jo = JSON.parseObject(res.getData());
                                status = jo.getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            FragmentBasePostsList.notifyUserFollowStatus(context, item.getNewcuserId(), status);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });
            }
        };
        /**
         * Resolved when the adapter is constructed in initView, so the fragment must already be
         * attached to resources by then.
         */
        private int colorGreen = getResources().getColor(R.color.colorAccent);
    }
}
