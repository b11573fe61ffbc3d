/*
 * Searches users by name, pages through the results and lets the user follow or unfollow each
 * listed user; tapping a row opens UserPostsCenterActivity. The search action stores the trimmed
 * text in searchInput and refreshes from page 1. initNet posts name and page to
 * findAllCircleUserInfo, and its callback replaces or appends rows while currentPage records the
 * last page applied. Follow buttons post to circleFansAttention/save and hand the returned status
 * to FragmentBasePostsList.notifyUserFollowStatus without touching the row. Rows change only when
 * localReceiver, registered in initView and unregistered in onDestroy, gets an
 * action_follow_status broadcast and writes the new status into matching items.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.UserPostsCenterActivity;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现用户
 */
public class FragmentFindUser extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Ignores a status of -1 (the default when the extra is missing) and an empty userId.
     * Otherwise every loaded item with that id gets the status, so duplicates all update, and the
     * whole list is redrawn even when no item matched.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_follow_status".equals(intent.getAction()))
            {
                String userId = intent.getStringExtra("userId");
                int status = intent.getIntExtra("status",-1);
                if (status != -1 && S.isNotEmpty(userId))
                {
                    List<PostsUserInfo> data = adapter.getData();
                    for (PostsUserInfo item : data)
                    {
                        if (userId.equals(item.getId()))
                        {
                            item.setFollowStatus(status);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initView, so broadcasts stop reaching this
        // fragment's adapter once the fragment is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    /**
     * Last page applied to the list. It advances only on success, so a failed load-more is retried
     * with the same number: with currentPage at 2, the footer asks for 3 again.
     */
    private int currentPage=1;
    /**
     * Null until the first tap on the search action. It is sent as the name parameter and is also
     * read by convert for every row.
     */
    private String searchInput;

    private EditText search_edit;

    public static FragmentFindUser newInstance()
    {
        return new FragmentFindUser();
    }

    @Override protected int getContentView() {
        return R.layout.fragment_find_user;
    }

    @Override protected void loadDatas() {

    }


    private MyAdapter adapter;

    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });
        ((TextView) view.findViewById(R.id.titleTv)).setText("发现好友");
        view.findViewById(R.id.titleLine).setVisibility(View.GONE);

        View actionView = view.findViewById(R.id.actionView);
        ImageView actionIcon = view.findViewById(R.id.actionIcon);
        TextView actionText = view.findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("搜索");
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput = search_edit.getText().toString().trim();
                S.startRefresh(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        initNet(1);
                    }
                });
            }
        });

        LinearLayoutManager fManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(fManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty,null);
        TextView emptyText= emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无用户信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty placeholder is held back until the first response or error calls
        // isUseEmpty(true), so the no-users message does not appear before any search.
        adapter.isUseEmpty(false);

        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Registers this fragment as the load-more listener, so the footer calls
        // onLoadMoreRequested when the list is scrolled to its end.
        adapter.setOnLoadMoreListener(this,recyclerView);

        search_edit = view.findViewById(R.id.search_edit);

        // Deferred through post so focus is requested after the current setup and layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
               search_edit.requestFocus();
            }
        });
        // The receiver is registered only after the adapter exists, because onReceive reads
        // adapter.getData().
        IntentFilter intentFilter = new IntentFilter("action_follow_status");
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    private void initNet(final int page) {
        String url = Api.getApi("/circleUserInfo/findAllCircleUserInfo");
        Map<String,String> map=new HashMap<>();
        map.put("name",searchInput);
        // The page number is sent as text. Page 1 replaces the list, and any higher page appends
        // to it.
        map.put("page",""+page);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String err) {
                // Both callbacks stop the spinner and allow the empty placeholder; loadMoreFail
                // applies only to page > 1, the requests that come from the footer.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), err);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);

                if (response.isSuccess())
                {
                    List<PostsUserInfo> list = JSON.parseArray(response.getData(),PostsUserInfo.class);
                    if (page == 1)
                    {
                        adapter.setNewData(list);
                        // Switches load-more off when the first page does not fill the screen, so
                        // a short result does not trigger an immediate request for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage=page;
                    }
                    else
                    {
                        if (S.isNotEmpty(list))
                        {
                            adapter.addData(list);
                            currentPage=page;
                            adapter.loadMoreComplete();
                        }
                        else
                        {
                            // An empty later page leaves currentPage as it is and tells the footer
                            // that no more data follows.
                            adapter.loadMoreEnd();
                        }
                    }
                }
                else
                {
                    BaseFragment.showToast(getActivity(), response.getMessage());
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
        initNet(currentPage+1);
    }

    private class MyAdapter extends BaseQuickAdapter<PostsUserInfo,BaseViewHolder>{

        /**
         * Read once from SPUtils under cuserId when the adapter is built, with an empty default;
         * rows whose id equals it get no follow button.
         */
        private String myUuid = (String) SPUtils.get(activity, "cuserId","");
        private int colorGreen = getResources().getColor(R.color.colorAccent);
        /**
         * One circle-crop option object is shared by all avatar loads.
         */
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CircleCrop());

        public MyAdapter( ) {
            super(R.layout.item_follow_and_fans_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostsUserInfo item) {
            ImageView headIv = helper.getView(R.id.headIv);
            // Glide is bound to the fragment, so these loads follow its lifecycle.
            Glide.with(FragmentFindUser.this).load(item.getHeadImageName()).apply(requestOptions).into(headIv);

            helper.setText(R.id.name, S.getSearchText(item.getName(), searchInput));

            View followView = helper.getView(R.id.followView);
            ImageView followIcon = helper.getView(R.id.followIcon);
            TextView followText = helper.getView(R.id.followText);

            // Storing the item on the button at each bind lets the shared follow listeners find
            // the right user in recycled rows.
            followView.setTag(item);

            if (item.getId().equals(myUuid))
            {
                // INVISIBLE rather than GONE keeps the button's space, so the current user's row
                // lines up with the others.
                followView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Status 1 and status 2 both count as followed and show the grey button wired to
                // disFollowClick; any other value shows the green button wired to followClick.
                if (item.getFollowStatus() == 1 || item.getFollowStatus() == 2)
                {
                    followView.setVisibility(View.VISIBLE);
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.mipmap.ic_yes_grey);
                    followText.setTextColor(Color.GRAY);
                    followText.setText("已关注");
                    followView.setOnClickListener(disFollowClick);
                }
                else
                {
                    followView.setVisibility(View.VISIBLE);
                    followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.mipmap.add_green);
                    followText.setTextColor(colorGreen);
                    followText.setText("关注");
                    followView.setOnClickListener(followClick);
                }
            }

            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsUserInfo item = (PostsUserInfo)v.getTag();
                UserPostsCenterActivity.startActivity(context, item.getId());
            }
        };

        private View.OnClickListener followClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostsUserInfo item = (PostsUserInfo) v.getTag();
                // Follow and unfollow use the same endpoint: isData 1 asks to follow and 0 to
                // unfollow, with newcuserId naming the target user.
                String url = Api.getApi("/circleFansAttention/save");
                Map<String,String> map=new HashMap<>();
                map.put("newcuserId",item.getId());
                map.put("isData","1");
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String err) {
                        FragmentFindUser.this.showToast(err);
                    }

                    @Override
                    public void onResponse(HttpRes response) {
                        if (response.isSuccess()){
                            // If the data cannot be read as an object with a status field, the
                            // exception is only printed and status stays 0, which is still passed
                            // on.
                            int status = 0;
                            try {
                                status = JSON.parseObject(response.getData()).getIntValue("status");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The row itself is not changed here; its button redraws only once
                            // localReceiver gets an action_follow_status broadcast for this id.
                            FragmentBasePostsList.notifyUserFollowStatus(activity,item.getId(),status);
                        }else{
                            FragmentFindUser.this.showToast(response.getMessage());
                        }
                    }
                });
            }
        };


        private View.OnClickListener disFollowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostsUserInfo item = (PostsUserInfo) v.getTag();
                String url = Api.getApi("/circleFansAttention/save");
                Map<String,String> map=new HashMap<>();
                map.put("newcuserId",item.getId());
                // Same request as followClick except that isData is 0; the response is handled the
                // same way.
                map.put("isData","0");
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String err) {
                        FragmentFindUser.this.showToast(err);
                    }

                    @Override
                    public void onResponse(HttpRes response) {
                        if (response.isSuccess()){
                            int status = 0;
                            try {
                                status = JSON.parseObject(response.getData()).getIntValue("status");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            FragmentBasePostsList.notifyUserFollowStatus(activity,item.getId(),status);
                        }else{
                            FragmentFindUser.this.showToast(response.getMessage());
                        }
                    }
                });
            }
        };
    }
}
