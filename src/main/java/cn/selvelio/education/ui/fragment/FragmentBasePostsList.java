/*
 * Shows a vertical, card-per-post list of PostsItem objects and handles the taps on each card.
 * MyAdapter binds each item to an avatar, a follow button, a media thumbnail, overlapping liker
 * avatars, up to three comment previews and the counters. Follow and like taps post to the server
 * and, on success, broadcast the returned status. localReceiver, registered in initView and
 * removed in onDestroy, applies that status to every matching item and redraws. The reward popup
 * keeps the chosen amount in selected and the target post in actionItem until doDaShangNet sends
 * the request. Subclasses supply onItemCloseClick and may override onItemHeadClick and
 * onAdapterConvert.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsComment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.GongKaiKeXiaoHuaActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.PostsInfoActivity;
import cn.selvelio.education.ui.activity.UserPostsCenterActivity;
import cn.selvelio.education.ui.activity.XueBiActivity;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for post lists. The refresh and recycler plumbing comes from
 * FragmentRefreshRecycler, and the load-more listener interface is declared here.
 */
public abstract class FragmentBasePostsList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Created in initView. localReceiver walks its data, so broadcasts only make sense once
     * initView has run.
     */
    protected MyAdapter adapter;
    protected int currentPage = 1;

    @Override
    protected void initView(View view) {
        // The parent runs first because recyclerView and context, used below, come from it.
        super.initView(view);

        adapter = new MyAdapter();
        // bindToRecyclerView attaches the adapter to the list, which must happen before the
        // adapter can find views through the list.
        adapter.bindToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a fixed 25 px gap under every card. The value is raw pixels, not dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = 25;
            }
        });

        // One filter carries both actions, so a single receiver handles follow and like updates.
        IntentFilter intentFilter = new IntentFilter(ACTION_NOTIFY_FOLLOW_STATUS);
        intentFilter.addAction(ACTION_NOTIFY_ZAN_STATUS);
        // Registered on the process-wide LocalBroadcastManager. It has to be paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the LocalBroadcastManager singleton would keep a reference to the
        // receiver, and through it to this fragment and its adapter.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    /**
     * Opens a bottom popup of reward amounts for one post. The post is stored in actionItem
     * because the confirm click runs later and reads it from there.
     */
    private void showDaShangPopup(PostsItem item) {
        actionItem = item;

        // Full-width, content-high popup that closes on outside touch and dims the activity's
        // decor view at half strength.
        EasyPopup popupDaShang = EasyPopup.create()
                .setContentView(requireContext(), R.layout.layout_popup_gong_kai_ke_da_shang)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(0xff000000)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();

        // This local recyclerView is the popup's own list. It hides the fragment's list field
        // inside this method.
        RecyclerView recyclerView = popupDaShang.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Gives 4 dp of padding on all four sides of each amount tile, converted once when the
            // decoration is created.
            private int space = S.dp2px(activity, 4f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        // The option adapter highlights whichever JSONObject is the same instance as selected. No
        // other per-row state is kept.
        BaseQuickAdapter<JSONObject, BaseViewHolder> optionAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_xue_bi_option_2) {

            private View.OnClickListener infoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's tag is its option object. Replacing selected and redrawing
                    // every row moves the highlight and clears the old one.
                    selected = (JSONObject) v.getTag();
                    notifyDataSetChanged();
                }
            };

            @Override
            protected void convert(@NonNull BaseViewHolder helper, JSONObject item) {
                // This is a reference comparison. It works because selected is always set to one
                // of the objects held in options.
                if (item == selected) {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_2201d89c);
                } else {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_fff);
                }
                // currencyNumber is stored as an int but read back with getString; for example, 30
                // becomes "30" before the unit text is appended.
                helper.setText(R.id.xueBi, item.getString("currencyNumber") + "学币");
                helper.getView(R.id.item_main).setTag(item);
                helper.getView(R.id.item_main).setOnClickListener(infoClick);
            }
        };
        optionAdapter.bindToRecyclerView(recyclerView);

        // Six fixed amounts are built locally: 10, 30, 60, 100, 150 and 200.
        List<JSONObject> options = new ArrayList<>();
        JSONObject o1 = new JSONObject();
        o1.put("currencyNumber", 10);
        options.add(o1);

        JSONObject o2 = new JSONObject();
        o2.put("currencyNumber", 30);
        options.add(o2);

        JSONObject o3 = new JSONObject();
        o3.put("currencyNumber", 60);
        options.add(o3);

        JSONObject o4 = new JSONObject();
        o4.put("currencyNumber", 100);
        options.add(o4);

        JSONObject o5 = new JSONObject();
        o5.put("currencyNumber", 150);
        options.add(o5);

        JSONObject o6 = new JSONObject();
        o6.put("currencyNumber", 200);
        options.add(o6);

        // The first amount is preselected on every opening. Confirming without tapping therefore
        // sends 10, and a choice from an earlier popup does not carry over.
        selected = options.get(0);
        optionAdapter.setNewData(options);

        popupDaShang.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the popup closes before the request starts, and the request uses the
                // post saved in actionItem.
                if (selected == null) {
                    showToast("请选择打赏金额");
                } else {
                    popupDaShang.dismiss();
                    doDaShangNet(actionItem);
                }
            }
        });

        popupDaShang.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDaShang.dismiss();
            }
        });

        // Anchored to the decor view with bottom gravity, so the popup rises from the screen's
        // bottom edge.
        popupDaShang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * The amount currently chosen in the reward popup. It is shared between the option adapter's
     * click handler and doDaShangNet.
     */
    private JSONObject selected;

    /**
     * Sends a reward for one post: modularType CIRCLE_POST, the post id as sourceId, and the
     * selected amount as a string. A loading dialog covers the call, and both callbacks close it.
     */
    private void doDaShangNet(PostsItem item) {
        showLoading(context);
        String url = Api.getApi("/treasuryCurrencyTransactionRecords/rewardCurrency");
        Map map = new HashMap();
        map.put("modularType", "CIRCLE_POST");
        map.put("sourceId", item.getId());
        map.put("currencyNumber", selected.getString("currencyNumber"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
            @Override
            public void onError(String errorMsg) {
                BaseFragment.closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                BaseFragment.closeLoading();
                if (res.isSuccess()) {
                    showToast("打赏成功");
                    // Updates the item in memory instead of refetching it. The reward flag becomes
                    // 1 and the count goes up by one, for example from 4 to 5, then the list
                    // redraws.
                    item.setWhetherReward(1);
                    item.setRewardCount(item.getRewardCount() + 1);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the data field is parsed. A null parse result gives a null status
                    // and falls through to the server's message.
                    JSONObject object = JSON.parseObject(res.getData());
                    String ft = object == null ? null : object.getString("status");
                    // A status of "0" is handled apart from other failures: after a toast,
                    // XueBiActivity is opened.
                    if ("0".equals(ft)) {
                        showToast("您的学币余额不足");
                        XueBiActivity.startActivity(activity);
                    } else {
                        showToast(res.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Used both as the receiver's filter action and as the action of the intent sent by
     * notifyUserFollowStatus, so the two must stay equal.
     */
    public static final String ACTION_NOTIFY_FOLLOW_STATUS = "action_follow_status";

    public static final String ACTION_NOTIFY_ZAN_STATUS = "action_zan_status";

    /**
     * sendBroadcastSync runs every registered receiver on the calling thread before it returns.
     * Every live list fragment therefore updates its copy of this user's posts right away.
     */
    public static void notifyUserFollowStatus(Context context, String cuserId, int status) {
        Intent intent = new Intent(ACTION_NOTIFY_FOLLOW_STATUS);
        intent.putExtra("userId", cuserId);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Applies broadcast follow or like states to the posts currently in the adapter. Items not in
     * the list are ignored.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY_FOLLOW_STATUS.equals(intent.getAction())) {
                String userId = intent.getStringExtra("userId");
                // A missing status extra reads as -1, and the whole broadcast is then skipped, as
                // it is for an empty user id.
                int status = intent.getIntExtra("status", -1);
                if (status != -1 && S.isNotEmpty(userId)) {
                    // Every post by that author is updated, not just the one tapped, so all of the
                    // author's cards show the same follow state.
                    for (PostsItem p : adapter.getData()) {
                        if (userId.equals(p.getCuserId())) {
                            p.setFollowStatus(status);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (ACTION_NOTIFY_ZAN_STATUS.equals(intent.getAction())) {
                String postsId = intent.getStringExtra("postsId");
                int status = intent.getIntExtra("status", -1);
                if (status != -1 && S.isNotEmpty(postsId)) {
                    for (PostsItem p : adapter.getData()) {
                        if (postsId.equals(p.getId())) {
                            // The like count changes only when the flag really flips. For example,
                            // whetherLiked 0, status 1 and count 7 gives 8; a repeated status 1
                            // leaves it at 8.
                            if (p.getWhetherLiked() == 0 && status == 1) {
                                p.setLikedCount(p.getLikedCount() + 1);
                            } else if (p.getWhetherLiked() == 1 && status == 0) {
                                // Unliking is clamped at zero, so a count of 0 never goes
                                // negative.
                                p.setLikedCount(Math.max(0, p.getLikedCount() - 1));
                            }

                            // The flag is written in every case, including when the count was left
                            // unchanged.
                            p.setWhetherLiked(status);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Same synchronous delivery as notifyUserFollowStatus, keyed by post id instead of author id.
     */
    public static void notifyUserZanStatus(Context context, String postsId, int status) {
        Intent intent = new Intent(ACTION_NOTIFY_ZAN_STATUS);
        intent.putExtra("postsId", postsId);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Inner, non-static adapter. Its field initializers read the fragment's context, activity and
     * resources, so it must be built after the fragment is attached, as initView does.
     */
    protected class MyAdapter extends BaseQuickAdapter<PostsItem, BaseViewHolder> {
        /**
         * One circle-crop option set is shared by the author avatar and every liker avatar.
         */
        RequestOptions circleOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_posts_list);
        }

        /**
         * Opens the media viewer from the thumbnail. Its on-screen rectangle is passed as the
         * start bounds.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                Rect rectFl = new Rect();
                v.getGlobalVisibleRect(rectFl);

                if (S.isNotEmpty(item.getVideoAccessUrl())) {
                    // When a video list is present, the first image is used as the cover and the
                    // first video is played, with the title, starting at index 0.
                    MyGPreviewVideoActivity.startVideo(requireActivity(), rectFl, item.getImageAccessUrl().get(0), item.getVideoAccessUrl().get(0), item.getTitle(), 0);
                } else {
                    // Without a video, the full image list opens as a gallery at its first image.
                    MyGPreviewActivity.start(FragmentBasePostsList.this, rectFl, item.getImageAccessUrl(), 0);
                }
            }
        };

        /**
         * Forwards to onItemHeadClick so subclasses can change what tapping an avatar does.
         */
        private View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                onItemHeadClick(item.getCuserId());
            }
        };

        /**
         * Reads the untagged setTag value, not tag_001, and opens the detail screen by post id. It
         * is shared by the comment area and the whole card.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag();
                PostsInfoActivity.startActivity(context, item.getId());
            }
        };

        /**
         * The close button's action is left entirely to the subclass through onItemCloseClick.
         */
        private View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag();
                onItemCloseClick(item);
            }
        };

        /**
         * Liker avatars are 22 dp wide but placed 14 dp apart, so each one overlaps the previous
         * by 8 dp.
         */
        private int dp22 = S.dp2px(context, 22f);
        private int dp14 = S.dp2px(context, 14f);

        /**
         * Thumbnail options: a placeholder while loading and corners rounded by 5.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));

        /**
         * Toggles a like on the server. Nothing changes locally until the response arrives; the
         * returned status is then broadcast so every list applies it.
         */
        private View.OnClickListener zanClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                String url = Api.getApi("/circleLikedDetails/circleLiked");
                Map map = new HashMap();
                map.put("id", item.getId());
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int status = 0;
                            try {
                                // If the data cannot be parsed, the exception is caught and status
                                // stays 0, which the receiver applies as not liked.
                                status = JSON.parseObject(res.getData()).getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            notifyUserZanStatus(context, item.getId(), status);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });

            }
        };
        /**
         * The current user's id is read once, when the adapter is created, with an empty default.
         * Later changes to the stored value are not seen by this adapter.
         */
        private String myUuid = (String) SPUtils.get(activity, "cuserId", "");
        /**
         * Resolved once per adapter; it is used for the text of the follow button in its
         * not-followed state.
         */
        private int colorGreen = getResources().getColor(R.color.colorAccent);

        /**
         * Sends isData "1" for the post's author, then broadcasts the follow status the server
         * returns, 0 if parsing fails.
         */
        private View.OnClickListener followClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                String url = Api.getApi("/circleFansAttention/save");
                Map map = new HashMap();
                map.put("newcuserId", item.getCuserId());
                map.put("isData", "1");
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int status = 0;
                            try {
                                status = JSON.parseObject(res.getData()).getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            notifyUserFollowStatus(context, item.getCuserId(), status);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });

            }
        };

        /**
         * Same endpoint as followClick but with isData "0". The resulting status again comes from
         * the response, not from this handler.
         */
        private View.OnClickListener disFollowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                String url = Api.getApi("/circleFansAttention/save");
                Map map = new HashMap();
                map.put("newcuserId", item.getCuserId());
                map.put("isData", "0");
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int status = 0;
                            try {
                                status = JSON.parseObject(res.getData()).getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            notifyUserFollowStatus(context, item.getCuserId(), status);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });

            }
        };
        private View.OnClickListener likeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                // Own posts open the reward list, others open the reward popup
                if (myUuid.equals(item.getCuserId())) {
                    // The post's current reward count is passed along with its module type and id.
                    GongKaiKeXiaoHuaActivity.startActivity(activity,
                            "CIRCLE_POST",
                            item.getId(),
                            item.getRewardCount());
                } else {
                    showDaShangPopup(item);
                }


            }
        };

        /**
         * Grey text color for the comment-count footer added under the previews.
         */
        private int commentColor = Color.parseColor("#666666");
        private int nameColor = Color.parseColor("#333333");

        /**
         * Holders are recycled, so each view's state is set on every bind, in both branches, and
         * dynamically added children are cleared first.
         */
        @Override
        protected void convert(BaseViewHolder helper, PostsItem item) {
            ImageView headIv = helper.getView(R.id.headIv);
            Glide.with(FragmentBasePostsList.this).load(item.getHeadImageName()).apply(circleOptions).into(headIv);
            headIv.setTag(R.id.tag_001, item);
            headIv.setOnClickListener(headClick);

            helper.setText(R.id.nick, item.getCuserName());
            helper.setText(R.id.time, item.getStrDate());
            helper.setText(R.id.time2, item.getStrDate());
            // The first time view is shown, while time2, money and moneyHint are hidden.
            // Subclasses can change this in onAdapterConvert, which runs last.
            helper.setGone(R.id.time, false);
            helper.setGone(R.id.time2, true);
            helper.setGone(R.id.money, false);
            helper.setGone(R.id.moneyHint, false);

            View followView = helper.getView(R.id.followView);
            // The follow button is hidden for the user's own posts and for posts with no author
            // id. INVISIBLE keeps its space in the layout.
            if (item.getCuserId() != null && !item.getCuserId().equals(myUuid)) {
                followView.setVisibility(View.VISIBLE);
            }else{
                followView.setVisibility(View.INVISIBLE);
            }
            ImageView followIcon = helper.getView(R.id.followIcon);
            TextView followText = helper.getView(R.id.followText);
            // Follow statuses 1 and 2 both show the followed style with the unfollow action. Any
            // other value shows the follow action.
            if (item.getFollowStatus() == 1 || item.getFollowStatus() == 2) {
                followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.mipmap.ic_yes_grey);
                followText.setTextColor(Color.GRAY);
                followText.setText("已关注");
                // The item and holder go into keyed tags because the shared click listeners read
                // them back by these ids.
                followView.setTag(R.id.tag_001, item);
                followView.setTag(R.id.tag_002, helper);
                followView.setOnClickListener(disFollowClick);
            } else {
                followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageResource(R.mipmap.add_green);
                followText.setTextColor(colorGreen);
                followText.setText("关注");
                followView.setTag(R.id.tag_001, item);
                followView.setTag(R.id.tag_002, helper);
                followView.setOnClickListener(followClick);
            }

            helper.getView(R.id.close).setTag(item);
            helper.getView(R.id.close).setOnClickListener(closeClick);
            // The close button appears only on the current user's own posts.
            if (item.getCuserId() != null && item.getCuserId().equals(myUuid)) {
                helper.setGone(R.id.close, false);
            } else {
                helper.setGone(R.id.close, true);
            }

            ImageView imageView = helper.getView(R.id.imageView);
            TextView picCount = helper.getView(R.id.picCount);
            // The image count is reset to invisible on each bind, so a recycled card does not show
            // a stale count.
            picCount.setVisibility(View.INVISIBLE);
            if (S.isNotEmpty(item.getImageAccessUrl())) {
                imageView.setVisibility(View.VISIBLE);

                // Only the first image loads, at immediate priority, into the single thumbnail.
                RequestBuilder builder = Glide.with(FragmentBasePostsList.this).load(item.getImageAccessUrl().get(0)).priority(Priority.IMMEDIATE);
                builder.apply(imageR).into(imageView);
                // Video posts show the play icon and no count. Image posts with more than one
                // image show "1/N"; for example, 4 images give "1/4".
                if (S.isNotEmpty(item.getVideoAccessUrl())) {
                    helper.setGone(R.id.play, true);
                } else {
                    helper.setGone(R.id.play, false);
                    if (item.getImageAccessUrl().size() > 1) {
                        picCount.setVisibility(View.VISIBLE);
                        picCount.setText("1/" + item.getImageAccessUrl().size());
                    }
                }

                imageView.setTag(R.id.tag_001, item);
                imageView.setOnClickListener(imageClick);

            } else {
                // With no images, both the thumbnail and the play icon are hidden.
                imageView.setVisibility(View.GONE);
                helper.setGone(R.id.play, false);
            }
            helper.setText(R.id.title, item.getTitle());
            helper.setText(R.id.content, item.getContent());

            FrameLayout zanUserLayout = helper.getView(R.id.zanUserLayout);
            // Cleared first because this container is refilled on every bind.
            zanUserLayout.removeAllViews();

            // At most 5 liker avatars are drawn, with left margins of i times 14 dp: 0, 14, 28, 42
            // and 56 dp.
            if (S.isNotEmpty(item.getLikedheadImageNameList())) {
                int last = 5;
                int end = Math.min(item.getLikedheadImageNameList().size(), last);
                for (int i = 0; i < end; i++) {
                    String headUrl = item.getLikedheadImageNameList().get(i);
                    ImageView imageView2 = new ImageView(context);
                    imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(FragmentBasePostsList.this).load(headUrl).apply(circleOptions).into(imageView2);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp22, dp22);
                    params.leftMargin = i * dp14;
                    zanUserLayout.addView(imageView2, params);
                }

                // A trailing more icon is added whenever the liker list is non-empty. Its offset
                // is the child count times 14 dp; after 3 avatars that is 42 dp.
                ImageView imageView2 = new ImageView(context);
                imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView2.setImageResource(R.mipmap.ic_head_more);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp22, dp22);
                params.leftMargin = zanUserLayout.getChildCount() * dp14;
                zanUserLayout.addView(imageView2, params);
            }

            // Counts are concatenated with an empty string to give text, not passed as ints that
            // setText would read as resource ids.
            helper.setText(R.id.zanCount, item.getLikedCount() + "");
            helper.setText(R.id.commentCount, item.getCommentCount() + "");
            if (item.getWhetherLiked() == 1) {
                helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan_red);
            } else {
                helper.setImageResource(R.id.zanIv, R.mipmap.ic_zan);
            }

            if (item.getWhetherReward() == 1) {
                helper.setImageResource(R.id.likeIv, R.mipmap.ic_like_yes);
            } else {
                helper.setImageResource(R.id.likeIv, R.mipmap.ic_like);
            }

            helper.setText(R.id.likeCount, item.getRewardCount() + "");

            helper.getView(R.id.likeView).setTag(R.id.tag_001, item);
            helper.getView(R.id.likeView).setTag(R.id.tag_002, helper);
            helper.getView(R.id.likeView).setOnClickListener(likeClick);

            LinearLayout commentBody = helper.getView(R.id.commentBody);
            commentBody.removeAllViews();
            // Up to 3 comment previews are inflated, followed by a footer line showing the post's
            // total comment count.
            if (S.isNotEmpty(item.getCircleCommentDetailsDtosList())) {
                int last = 3;
                int end = Math.min(item.getCircleCommentDetailsDtosList().size(), last);
                for (int i = 0; i < end; i++) {
                    PostsComment comment = item.getCircleCommentDetailsDtosList().get(i);
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_posts_simple_comment, commentBody, false);
                    S.setText(view, R.id.name, comment.getName() + "：");
                    TextView textView = view.findViewById(R.id.content);
                    // The SPANNABLE buffer type keeps any spans the comment content carries.
                    textView.setText(comment.getContent(), TextView.BufferType.SPANNABLE);
                    commentBody.addView(view);
                }
                TextView textView = new TextView(context);
                textView.setTextSize(13);
                textView.setTextColor(commentColor);
                textView.setText(String.format("查看全部%s条评论", item.getCommentCount()));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the 35 px top margin separates the
                // footer from the previews.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = 35;

                commentBody.addView(textView, params);
            }

            // The like area gets the same two-tag scheme that zanClick reads back.
            helper.getView(R.id.zanView).setTag(R.id.tag_001, item);
            helper.getView(R.id.zanView).setTag(R.id.tag_002, helper);
            helper.getView(R.id.zanView).setOnClickListener(zanClick);
            helper.getView(R.id.commentView).setTag(item);
            helper.getView(R.id.commentView).setOnClickListener(infoClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);

            // Called last, so anything a subclass sets here overrides the default binding above.
            onAdapterConvert(helper, item);
        }
    }

    /**
     * The post that the open reward popup acts on. It is set when the popup opens and read on
     * confirm.
     */
    private PostsItem actionItem;

    /**
     * Default avatar action: opens that user's post center. Subclasses may override it.
     */
    protected void onItemHeadClick(String cuserId) {
        UserPostsCenterActivity.startActivity(context, cuserId);
    }


    /**
     * Empty hook, called at the end of each bind for subclass-specific views.
     */
    protected void onAdapterConvert(BaseViewHolder helper, PostsItem item) {

    }

    /**
     * Each subclass decides what closing one of the user's own posts does.
     */
    protected abstract void onItemCloseClick(PostsItem postsItem);
}
