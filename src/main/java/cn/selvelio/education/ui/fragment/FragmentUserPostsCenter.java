/*
 * Shows one user's profile page: a header with the user's avatar, name, counts and follow button,
 * above a paged list of that user's posts taken from FragmentBasePostsList. onFirstUserVisible and
 * onRefresh each make two separate requests, one for the profile (userInfo) and one for page 1 of
 * the posts, and onLoadMoreRequested fetches the following pages. userInfo stays null until the
 * profile request succeeds, and the follow-status receiver ignores broadcasts until then. Follow
 * and unfollow requests pass their result to FragmentBasePostsList.notifyUserFollowStatus, and the
 * header button and fan count are redrawn only by localReceiver when an "action_follow_status"
 * broadcast arrives. A scroll listener fades in the title bar as the header scrolls out of view.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.PostsComplaintActivity;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页
 */

public class FragmentUserPostsCenter extends FragmentBasePostsList implements BaseQuickAdapter.RequestLoadMoreListener {

    /********************************************************************************
     *                                     变量
     *********************************************************************************/
    // 视图
    private ImageView backIv;
    private TextView titleTv;
    private View titleView;
    private View titleLine;
    private View headerView;
    // 传递数据
    private String userId;                              // 用户ID
    private PostsItem actionItem;
    private PostsUserInfo userInfo;
    // 其他
    private int colorGreen;
    private EasyPopup popupClose;

    /********************************************************************************
     *                                     初始化
     *********************************************************************************/

    public static FragmentUserPostsCenter newInstance(String userId) {
        // The user id is stored under the key "id", and onCreate reads it back from that same key.
        FragmentUserPostsCenter fragment = new FragmentUserPostsCenter();
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made transparent and the fragment does not fit system windows, so
        // content is drawn underneath the status bar; initView offsets the refresh spinner to
        // allow for this.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        this.colorGreen = getResources().getColor(R.color.colorAccent);
        // If no arguments were given, userId stays null.
        if (getArguments() != null) {
            this.userId = getArguments().getString("id");
        }
    }

    @Override
    protected void initView(View rootView) {
        // 初始化基类视图
        super.initView(rootView);
        titleView = rootView.findViewById(R.id.titleView);
        titleLine = rootView.findViewById(R.id.titleLine);
        backIv = rootView.findViewById(R.id.backIv);
        titleTv = rootView.findViewById(R.id.titleTv);
        backIv.setOnClickListener(v -> requireActivity().finish());
        // A fixed placeholder title, which notifyDataChanged replaces with the real name once the
        // profile loads.
        titleTv.setText("用户名");

        // Moves the refresh spinner down by the status bar height and lets it travel 150 px
        // further; for example, a start offset of 10 with a 60 px bar gives a range of 70 to 220.
        int i = (int) swipeRefreshLayout.getProgressViewStartOffset();
        float dimension = getResources().getDimension(R.dimen.status_bar_height);
        i = (int) (i + dimension);
        swipeRefreshLayout.setProgressViewOffset(false, i, i + 150);
        // The pull gesture is turned off, so swiping cannot start onRefresh.
        swipeRefreshLayout.setEnabled(false);
        // The header is inflated without a parent and added as the adapter's header row;
        // notifyDataChanged and the receiver look up its child views later.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_fragment_user_posts_center_header, null);
        adapter.addHeaderView(headerView);
        adapter.setOnLoadMoreListener(this, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The running total of dy, which tracks how far the list has scrolled since this
            // listener was attached.
            private int scrollY;
            private int startColor = Color.parseColor("#00ffffff");
            private float topOffset = getResources().getDimension(R.dimen.status_bar_height) + getResources().getDimension(R.dimen.main_title_height);
            private int defaultTitleColor = getResources().getColor(R.color.colorMainTitle);

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                float maxHeight = headerView.getHeight() - topOffset;
                // Fade progress from 0 to 1 across the part of the header below the status and
                // title bars; for example, a 600 px header with a 200 px topOffset gives maxHeight
                // 400, so scrollY 100 gives 0.25 and any scrollY of 400 or more gives 1.
                float alpha = scrollY >= maxHeight ? 1.0F : 1.0F * scrollY / maxHeight;
                // The bar background blends from fully transparent white to the title color, and
                // the back icon goes from white to black, so the icon stays visible first over the
                // header and then over the solid bar.
                titleView.setBackgroundColor(ColorUtils.blendARGB(startColor, defaultTitleColor, alpha));
                titleLine.setAlpha(alpha);
                titleTv.setAlpha(alpha);
                backIv.setColorFilter(ColorUtils.blendARGB(Color.WHITE, Color.BLACK, alpha));
            }
        });
        // 关注按钮状态改变
        IntentFilter filter = new IntentFilter("action_follow_status");
        // Registered here and unregistered in onDestroy; LocalBroadcastManager.getInstance works
        // from the application context, so the activity and context arguments reach the same
        // manager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.localReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.localReceiver);
    }

    /**
     * Keeps the header in step with follow changes made through notifyUserFollowStatus.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_follow_status".equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                int status = intent.getIntExtra("status", -1);
                // Acts only on broadcasts that carry a status, name this page's user, and arrive
                // after the profile has loaded.
                if (status != -1 && S.isNotEmpty(userId) && userInfo != null && userId.equals(userInfo.getId())) {
                    // The fan count changes only when the status crosses between 0 and non-zero:
                    // with 10 fans, 0→1 gives 11, 1→2 leaves 10, and 2→0 gives 9, with the result
                    // never going below 0.
                    if (userInfo.getFollowStatus() == 0 && status != 0) {
                        userInfo.setFansCount(userInfo.getFansCount() + 1);
                    } else if (userInfo.getFollowStatus() != 0 && status == 0) {
                        userInfo.setFansCount(Math.max(0, userInfo.getFansCount() - 1));
                    }
                    S.setText(headerView, R.id.fen_si_count, "" + userInfo.getFansCount());
                    // The new status is stored only after the comparison above, which needs the
                    // old value.
                    userInfo.setFollowStatus(status);
                    notifyFollowStatusChanged();
                }
            }
        }
    };


    @Override
    protected void onItemCloseClick(PostsItem item) {
        // The popup is built only once, and its complaint listener reads actionItem when clicked,
        // so it always reports the item most recently passed in here.
        actionItem = item;
        if (popupClose == null) {
            popupClose = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            // The remove-user option is hidden in this popup.
            popupClose.getContentView().findViewById(R.id.removeUser).setVisibility(View.GONE);
            popupClose.getContentView().findViewById(R.id.complaint).setOnClickListener(v -> {
                popupClose.dismiss();
                // 跳转投诉
                PostsComplaintActivity.startActivity(context, actionItem);
            });
            popupClose.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupClose.dismiss());
        }
        popupClose.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /********************************************************************************
     *                                    数据请求
     *********************************************************************************/

    @Override
    public void onFirstUserVisible() {
        // The first time the page is shown, it loads the profile and page 1 of the posts together.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initInfo();
                initNet(1);
            }
        });
    }

    /**
     * On success this replaces userInfo and refills the header; if the response is unsuccessful or
     * parses to null, the header is left as it was and no message is shown.
     */
    private void initInfo() {
        String api = Api.getApi("/circleUserInfo/findOneCircleUserInfo");
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(context, api, params) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    userInfo = JSON.parseObject(res.getData(), PostsUserInfo.class);
                    if (userInfo != null) {
                        notifyDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Expects userInfo to be non-null; initInfo calls it only in that case.
     */
    private void notifyDataChanged() {
        ImageView headIcon = headerView.findViewById(R.id.img_head);
        RequestOptions options = new RequestOptions().transform(new CircleCrop());
        Glide.with(this).load(userInfo.getHeadImageName()).apply(options).into(headIcon); // 头像
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                // Passes the avatar's on-screen rectangle and a one-item image list, opened at
                // index 0, to the preview activity.
                List<String> images = Collections.singletonList(userInfo.getHeadImageName());
                MyGPreviewActivity.start(FragmentUserPostsCenter.this, rect, images, 0);
            }
        });
        S.setText(headerView, R.id.tv_name, userInfo.getName()); // 用户名
        titleTv.setText(userInfo.getName());
        S.setText(headerView, R.id.tou_gao_count, "" + userInfo.getContributionCount()); // 投稿
        S.setText(headerView, R.id.guan_zhu_count, "" + userInfo.getFollowCount()); // 关注
        S.setText(headerView, R.id.fen_si_count, "" + userInfo.getFansCount()); // 粉丝
        S.setText(headerView, R.id.huo_zan_count, "" + userInfo.getLikedCount()); // 获赞
        notifyFollowStatusChanged();
    }

    /**
     * Only status 1 or 2 counts as followed, and every other value shows the green follow button;
     * for the user's own page the button is INVISIBLE, so it still takes up its space in the
     * layout.
     */
    private void notifyFollowStatusChanged() {
        View followView = headerView.findViewById(R.id.followView);
        ImageView followIcon = headerView.findViewById(R.id.followIcon);
        TextView followText = headerView.findViewById(R.id.followText);

        if (isSelf()) {
            followView.setVisibility(View.INVISIBLE);
        } else if (userInfo.getFollowStatus() == 1 || userInfo.getFollowStatus() == 2) {
            followView.setVisibility(View.VISIBLE);
            followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.mipmap.ic_yes_grey);
            followText.setTextColor(Color.GRAY);
            followText.setText("已关注");
            // Each call replaces the click listener, so a tap always triggers the action that
            // matches the state currently drawn.
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDisFollow();
                }
            });
        } else {
            followView.setVisibility(View.VISIBLE);
            followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.mipmap.add_green);
            followText.setTextColor(colorGreen);
            followText.setText("关注");
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFollow();
                }
            });
        }
    }

    /**
     * Sends isData "0" to the save endpoint. The button is not redrawn here; it is updated in
     * localReceiver.
     */
    private void doDisFollow() {
        String api = Api.getApi("/circleFansAttention/save");
        Map<String, String> body = new HashMap<>();
        body.put("newcuserId", userInfo.getId());
        body.put("isData", "0");
        NetworkTask.getInstance().OkHttpApi(api, body, new FastJsonCallback(context, api, body) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // If parsing fails, status stays 0; getIntValue also gives 0 when the key is
                    // missing.
                    int status = 0;
                    try {
                        JSONObject json = JSON.parseObject(res.getData());
                        status = json.getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Passes on whatever status the server returned, not a fixed unfollowed value.
                    FragmentBasePostsList.notifyUserFollowStatus(activity, userInfo.getId(), status);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }


    /**
     * Uses the same endpoint as doDisFollow but with isData "1"; apart from that the two methods
     * handle responses identically.
     */
    private void doFollow() {
        String api = Api.getApi("/circleFansAttention/save");
        Map<String, String> body = new HashMap<>();
        body.put("newcuserId", userInfo.getId());
        body.put("isData", "1");
        NetworkTask.getInstance().OkHttpApi(api, body, new FastJsonCallback(context, api, body) {
            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    int status = 0;
                    try {
                        JSONObject json = JSON.parseObject(res.getData());
                        status = json.getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A successful response with no status still reports 0, which the follow
                    // button shows as not followed.
                    FragmentBasePostsList.notifyUserFollowStatus(activity, userInfo.getId(), status);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }


    /**
     * The stored id defaults to "", so when no id is stored this returns false for any non-empty
     * userId.
     */
    private boolean isSelf() {
        String selfId = (String) SPUtils.get(context, "cuserId", "");
        return selfId != null && selfId.equals(userId);
    }


    /**
     * Page 1 replaces the list and turns off load-more if the first page does not fill the screen;
     * later pages are appended, and an empty page ends load-more.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/circlePost/findUserAllCirclePost");
        Map<String, String> body = new HashMap<>();
        body.put("cUserId", userId);
        body.put("status", "0");
        body.put("page", "" + page);
        // The request body asks for posts with status "0" that belong to userId, using 1-based
        // page numbers.
        NetworkTask.getInstance().OkHttpApi(api, body, new FastJsonCallback(getActivity(), api, body) {
            @Override
            public void onError(String errorMsg) {
                // The spinner is stopped on every outcome; load-more failure is reported only for
                // pages after the first.
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), errorMsg);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<PostsItem> list = JSON.parseArray(res.getData(), PostsItem.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        // currentPage moves forward only after a successful load, so a failed page
                        // is retried with the same number.
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // For example, if currentPage is 2 and page 3 comes back empty,
                            // load-more ends and currentPage stays 2.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads both the profile and the first page of posts.
        initInfo();
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the page after the last one that loaded successfully.
        initNet(currentPage + 1);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_title_refresh_recycler;
    }

    /**
     * Tapping an avatar in a post row does nothing on this page.
     */
    @Override
    protected void onItemHeadClick(String userId) {

    }

    @Override
    protected void onAdapterConvert(BaseViewHolder helper, PostsItem item) {
        super.onAdapterConvert(helper, item);
        // The follow button in each post row is hidden; following is done only through the header.
        helper.setVisible(R.id.followView, false);
    }
}
