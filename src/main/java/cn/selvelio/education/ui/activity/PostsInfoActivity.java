/*
 * Shows one circle post with its author, media, like, reward and follow controls above a paged
 * comment list, and lets the viewer like, reward, follow, report the post or delete comments. The
 * post id arrives as the "id" extra. loadDatas or a pull-to-refresh runs two requests: initInfo
 * fetches the post into the item field and renders the header through notifyDataChanged, and
 * initNet(1) loads the first comment page into MyAdapter. Later pages come from the adapter's
 * load-more callback, using currentPage. Like and follow changes are applied from local
 * broadcasts, and the notify…Changed methods redraw only their own part of the header.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.PostsComment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentBasePostsList;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    个人帖子详情
 */
public class PostsInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pull-to-refresh container. initNet stops its spinner on every response, but initInfo never
     * touches it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Id of the shown post. It is read from the launch intent and sent with the post, comment and
     * reward requests.
     */
    private String postsId;
    /**
     * Header row added to the comment adapter. It holds the media, title, content, like avatars
     * and counters that notifyDataChanged fills in.
     */
    private View headerView;
    private MyAdapter adapter;
    /**
     * Post returned by initInfo. It stays null until the first successful response, so the
     * broadcast handlers and several click listeners check it before use.
     */
    private PostsItem item;

    /**
     * Keeps the loaded post in step with like and follow changes broadcast from elsewhere. It
     * mutates item and redraws only the affected controls.
     */
    @Override
    protected void onReceiveLocalBroadcast(BaseActivity context, Intent intent) {
        super.onReceiveLocalBroadcast(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            // A status of -1 is the default used when the extra is missing, so such broadcasts and
            // those without a user id are ignored. The change applies only when the broadcast user
            // is this post's author.
            case "action_follow_status": {
                String userId = intent.getStringExtra("userId");
                int status = intent.getIntExtra("status", -1);
                if (status == -1) {
                    break;
                }
                if (!S.isNotEmpty(userId)) {
                    break;
                }
                if (this.item == null) {
                    break;
                }
                if (userId.equals(item.getCuserId())) {
                    item.setFollowStatus(status);
                    notifyFollowStatusChanged();
                }
            }
            break;
            // The like count changes only on a real transition. With whetherLiked 0 and status 1,
            // a count of 5 becomes 6. With whetherLiked 1 and status 0, a count of 0 stays 0
            // because of Math.max. A repeated broadcast with the same status leaves the count as
            // it is.
            case "action_zan_status": {
                String id = intent.getStringExtra("postsId");
                int status = intent.getIntExtra("status", -1);
                if (status == -1) {
                    break;
                }
                if (!S.isNotEmpty(id)) {
                    break;
                }
                if (this.item == null) {
                    break;
                }
                if (!id.equals(item.getId())) {
                    break;
                }
                if (item.getWhetherLiked() == 0 && status == 1) {
                    item.setLikedCount(item.getLikedCount() + 1);
                } else if (item.getWhetherLiked() == 1 && status == 0) {
                    item.setLikedCount(Math.max(0, item.getLikedCount() - 1));
                }
                item.setWhetherLiked(status);
                notifyZanStatusChanged();
            }
            break;
        }
    }

    /**
     * Launches this screen for a post id, which onCreateBeforeSetContentView reads back under the
     * same "id" key.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, PostsInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        postsId = getIntent().getStringExtra("id");
        // Cached here because notifyFollowStatusChanged uses it as the text colour of the
        // not-yet-followed state.
        colorGreen = getResources().getColor(R.color.colorAccent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_posts_info;
    }

    /**
     * Sets up the status bar, back button, refresh spinner, the comment list with its header, and
     * the custom load-more footer. No network call happens here; data is loaded by loadDatas or
     * onRefresh.
     */
    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is pushed below the transparent status bar and the title bar. Each sum is
        // truncated to int: with a start offset of -40, a status bar of 24 and a title of 48
        // pixels, the spinner starts at 32 and is pulled to 182, which is 150 further.
        int startDistance = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height)) + getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, startDistance, startDistance + 150);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Inflated with no parent and then handed to the adapter, which places it above every
        // comment row.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_activity_posts_info_header, null);
        adapter.addHeaderView(headerView);
        // Footer that toggles four child views by the adapter's load-more status. For each status
        // handled, exactly one of the loading, failed, end and default views is shown. A status
        // outside the four cases leaves the visibilities as they were.
        LoadMoreView myLoadMoreView = new LoadMoreView() {
            private int mLoadMoreStatus;

            // Tapping the idle footer raises the preload distance to 1 and forces a load, so the
            // next page is fetched without scrolling. Preloading starts at 0 in init.
            private View.OnClickListener defaultViewClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setPreLoadNumber(1);
                    adapter.notifyLoadMoreToLoading();
                }
            };

            @Override
            public void setLoadMoreStatus(int loadMoreStatus) {
                this.mLoadMoreStatus = loadMoreStatus;
            }

            @Override
            public int getLoadMoreStatus() {
                return mLoadMoreStatus;
            }

            @Override
            public void convert(BaseViewHolder holder) {
                switch (mLoadMoreStatus) {
                    case 2://加载中
                        visibleLoading(holder, true);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, false);
                        break;
                    case 4://没有更多
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, true);
                        visibleDefault(holder, false);
                        break;
                    case 3://加载失败
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, true);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, false);
                        break;
                    case 1://默认
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, true);
                        break;
                }
            }

            private void visibleLoading(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadingViewId(), visible);
            }

            // The click listener is re-attached on every bind, because footer views can be
            // recycled.
            private void visibleDefault(BaseViewHolder holder, boolean visible) {
                holder.setGone(getDefaultViewId(), visible);
                holder.getView(getDefaultViewId()).setOnClickListener(defaultViewClick);
            }

            private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadFailViewId(), visible);
            }

            private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
                holder.setGone(getLoadEndViewId(), visible);
            }

            private int getDefaultViewId() {
                return R.id.load_more_default_view;
            }

            @Override
            public int getLayoutId() {
                return R.layout.posts_info_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        };
        adapter.setLoadMoreView(myLoadMoreView);
        // Zero means load-more fires only when the footer itself is reached. Routed through
        // MyAdapter's reflective setter.
        adapter.setPreLoadNumber(0);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after the last one that returned data. If a page comes back
                // empty, currentPage does not move.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    /**
     * Registers the two actions handled by onReceiveLocalBroadcast, on top of whatever the base
     * class adds.
     */
    @Override
    protected void initIntentFilter(IntentFilter filter) {
        super.initIntentFilter(filter);
        filter.addAction("action_follow_status");
        filter.addAction("action_zan_status");
    }

    /**
     * Report popup for the post. It is built once on first use and reused afterwards.
     */
    private EasyPopup popupDelete;

    /**
     * Opens the bottom sheet with report and cancel. The remove-user entry is hidden on this
     * screen.
     */
    protected void onItemCloseClick() {
        if (popupDelete == null) {
            popupDelete = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(0xff000000)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            popupDelete.getContentView().findViewById(R.id.removeUser).setVisibility(View.GONE);
            popupDelete.getContentView().findViewById(R.id.complaint).setOnClickListener(v -> {
                popupDelete.dismiss();
                // Reads the item field at tap time, so the complaint screen receives the currently
                // loaded post.
                PostsComplaintActivity.startActivity(activity, item);
            });
            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupDelete.dismiss();
            });
        }
        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Number of the last comment page whose data was shown. Page 1 always resets it, and later
     * pages advance it only when they add rows.
     */
    private int currentPage;

    /**
     * Fetches one page of comments for postsId. Page 1 replaces the list and ends the refresh. For
     * later pages, a non-empty result appends and completes load-more, an empty result marks the
     * list as ended, and an error or failed response marks load-more as failed so the footer
     * offers a retry. Failures on page 1 only show a toast.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/circleCommentDetails/findAllCircleComment");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", postsId);
        params.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes t) {
                S.stopRefresh(swipeRefreshLayout);
                if (t.isSuccess()) {
                    // A null or empty parse result on page 1 is still passed to setNewData, which
                    // clears the list.
                    List<PostsComment> data = JSON.parseArray(t.getData(), PostsComment.class);
                    if (page == 1) {//刷新
                        adapter.setNewData(data);
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(t.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Fetches the post itself. On success with a parsable body it stores item and renders the
     * header. An unsuccessful response leaves the previous item and header untouched.
     */
    private void initInfo() {
        String api = Api.getApi("/circlePost/findOneCirclePost");
        Map<String, String> params = new HashMap<>();
        params.put("id", postsId);
        params.put("page", "" + 1);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(PostsInfoActivity.this, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes t) {
                if (t.isSuccess()) {
                    item = JSON.parseObject(t.getData(), PostsItem.class);
                    if (item != null) {
                        notifyDataChanged();
                    }
                }
            }
        });
    }

    //加载数据
    private void notifyDataChanged() {
        // The response can arrive after the screen is closed, so nothing is bound to destroyed
        // views.
        if (isDestroyed()) {
            return;
        }
        //----------------------------------------------------------------------------------
        //头像
        ImageView headIv = findViewById(R.id.headIv);
        // The same circle-crop options are reused below for the liked-user avatars.
        RequestOptions circleOptions = new RequestOptions().transform(new CircleCrop());
        Glide.with(this).load(item.getHeadImageName()).apply(circleOptions).into(headIv);
        // Opens the author's profile page using the author id taken from the post.
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPostsCenterActivity.startActivity(activity, item.getCuserId());
            }
        });
        //昵称
        TextView userNick = findViewById(R.id.userNick);
        userNick.setText(item.getCuserName());
        //时间
        TextView time = findViewById(R.id.time);
        if (time != null) {
            time.setText(item.getStrDate());
        }
        //关闭按钮
        final String myUuid = (String) SPUtils.get(activity, "cuserId", "");
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                onItemCloseClick();
            }
        });
        // The report button is hidden on the viewer's own post. INVISIBLE keeps its space in the
        // layout.
        if (item.getCuserId() != null && item.getCuserId().equals(myUuid)) {
            close.setVisibility(View.INVISIBLE);
        } else {
            close.setVisibility(View.VISIBLE);
        }
        //----------------------------------------------------------------------------------
        //图片视频
        ImageView imageView = headerView.findViewById(R.id.imageView);
        TextView picCount = headerView.findViewById(R.id.picCount);
        // The counter is hidden first and shown again only when there is no video and more than
        // one image, so a refresh never keeps a stale count.
        picCount.setVisibility(View.INVISIBLE);
        if (S.isNotEmpty(item.getImageAccessUrl())) {
            imageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(activity, 5));
            // Only the first image is shown in the header; it also serves as the video cover.
            Glide.with(this).load(item.getImageAccessUrl().get(0)).priority(Priority.IMMEDIATE).apply(options).into(imageView);
            if (S.isNotEmpty(item.getVideoAccessUrl())) {
                headerView.findViewById(R.id.play).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.play).setVisibility(View.GONE);
                //是否有多张图片
                if (item.getImageAccessUrl().size() > 1) {
                    picCount.setVisibility(View.VISIBLE);
                    // Always shows the first image of the total; for 3 images this reads "1/3".
                    picCount.setText("1/" + item.getImageAccessUrl().size());
                }
            }
            imageView.setTag(R.id.tag_001, item);
            // The on-screen bounds of the image are passed to the preview, which is then shown
            // from position 0. A post with a video plays its first video with the first image as
            // cover; otherwise all images open in the gallery.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    if (S.isNotEmpty(item.getVideoAccessUrl())) {
                        MyGPreviewVideoActivity.startVideo(PostsInfoActivity.this, bounds, item.getImageAccessUrl().get(0), item.getVideoAccessUrl().get(0), item.getTitle(), 0);
                    } else {
                        MyGPreviewActivity.start(PostsInfoActivity.this, bounds, item.getImageAccessUrl(), 0);
                    }
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
            headerView.findViewById(R.id.play).setVisibility(View.GONE);
        }
        //主题
        S.setText(headerView, R.id.title, item.getTitle());
        //内容
        S.setText(headerView, R.id.content, item.getContent());
        //点点头像
        FrameLayout zanUserLayout = headerView.findViewById(R.id.zanUserLayout);
        // Cleared first, so a second render after a refresh does not stack avatars on top of old
        // ones.
        zanUserLayout.removeAllViews();
        // Avatars are 22dp wide but placed 14dp apart, so they overlap by 8dp.
        int wh = S.dp2px(activity, 22);
        int jj = S.dp2px(activity, 14);
        if (S.isNotEmpty(item.getLikedheadImageNameList())) {
            // At most five liked-user avatars are drawn. Each one is offset by its index times
            // 14dp, so the fifth sits at 56dp.
            int max = Math.min(item.getLikedheadImageNameList().size(), 5);
            for (int i = 0; i < max; i++) {
                String headUrl = item.getLikedheadImageNameList().get(i);
                ImageView headImageView = new ImageView(activity);
                headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this).load(headUrl).apply(circleOptions).into(headImageView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
                params.leftMargin = i * jj;
                zanUserLayout.addView(headImageView, params);
            }
        }
        //箭头
        ImageView headImageView = new ImageView(activity);
        headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImageView.setImageResource(R.mipmap.ic_head_more);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
        // The "more" arrow always follows the last avatar. With three avatars it sits at 3 × 14 =
        // 42dp, and with none it sits at 0.
        params.leftMargin = zanUserLayout.getChildCount() * jj;
        zanUserLayout.addView(headImageView, params);
        //评论总数
        S.setText(headerView, R.id.commentCount, item.getCommentCount() + " 条评论");
        //赞次数 这里 已经处理 final Ui 以及事件 event
        notifyZanStatusChanged();
        //打赏人次 这里 已经处理 final Ui 以及事件 event
        notifyLikeStatusChanged();
        //点赞
        findViewById(R.id.zanView).setOnClickListener(new View.OnClickListener() {
            // Sends the like toggle to the server. Nothing on screen changes here: the status from
            // the response, or 0 if the body cannot be read, is handed to
            // FragmentBasePostsList.notifyUserZanStatus. This screen's count and icon change only
            // when an action_zan_status broadcast reaches onReceiveLocalBroadcast.
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                String api = Api.getApi("/circleLikedDetails/circleLiked");
                Map<String, String> params = new HashMap<>();
                params.put("id", item.getId());
                NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                    @Override
                    public void onError(String error) {
                        showToast(error);
                    }

                    @Override
                    public void onResponse(HttpRes t) {
                        if (t.isSuccess()) {
                            int status = 0;
                            try {
                                JSONObject jsonObject = JSON.parseObject(t.getData());
                                status = jsonObject.getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            FragmentBasePostsList.notifyUserZanStatus(activity, item.getId(), status);
                        } else {
                            showToast(t.getMessage());
                        }
                    }
                });
            }
        });
        //打赏
        findViewById(R.id.likeView).setOnClickListener(new View.OnClickListener() {
            // Does nothing until the post is loaded and a user id is stored. The author is sent to
            // the reward-history screen with the current reward count; anyone else gets the amount
            // picker.
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                if (TextUtils.isEmpty(myUuid)) {
                    return;
                }
                if (myUuid.equals(item.getCuserId())) {
                    GongKaiKeXiaoHuaActivity.startActivity(activity, "CIRCLE_POST", item.getId(), item.getRewardCount());
                } else {
                    showDaShangPopup(item);
                }
            }
        });
        //评论
        findViewById(R.id.commentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses item without a null check, so it relies on the header having been rendered.
                // onActivityResult handles the result through REQUEST_CODE_COMMENT.
                AddPostsCommentActivity.startActivityForResult(activity, item.getId(), REQUEST_CODE_COMMENT);
            }
        });
        //关注状态 这里 已经处理 final Ui 以及事件 event;
        notifyFollowStatusChanged();
    }

    private static final int REQUEST_CODE_COMMENT = 1;

    /**
     * Amount chosen in the reward popup. The row adapter writes it and doDaShangNet reads it, so
     * it must be set before the OK button calls the request.
     */
    private JSONObject selected;

    /**
     * Builds a new reward popup on every call, unlike the cached report and delete popups. The
     * local adapter shadows the comment adapter field inside this method.
     */
    private void showDaShangPopup(final PostsItem item) {
        EasyPopup popupDaShang = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_gong_kai_ke_da_shang)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(0xff000000)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView recyclerView = popupDaShang.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 4);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });

        // Rows are compared with selected by reference. A tap stores the row's tag as selected and
        // rebinds all rows, so only one row shows the highlighted background.
        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_xue_bi_option_2) {
            private View.OnClickListener infoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = (JSONObject) v.getTag();
                    notifyDataSetChanged();
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                if (item == selected) {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_2201d89c);
                } else {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_fff);
                }
                helper.setText(R.id.xueBi, item.getString("currencyNumber") + "学币");
                helper.getView(R.id.item_main).setTag(item);
                helper.getView(R.id.item_main).setOnClickListener(infoClick);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        // Six fixed amounts: 10, 30, 60, 100, 150 and 200. The first one is preselected, so OK
        // works without a tap.
        List<JSONObject> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currencyNumber", 10);
        list.add(jsonObject);

        JSONObject jsonObject30 = new JSONObject();
        jsonObject30.put("currencyNumber", 30);
        list.add(jsonObject30);

        JSONObject jsonObject60 = new JSONObject();
        jsonObject60.put("currencyNumber", 60);
        list.add(jsonObject60);

        JSONObject jsonObject100 = new JSONObject();
        jsonObject100.put("currencyNumber", 100);
        list.add(jsonObject100);

        JSONObject jsonObject150 = new JSONObject();
        jsonObject150.put("currencyNumber", 150);
        list.add(jsonObject150);

        JSONObject jsonObject200 = new JSONObject();
        jsonObject200.put("currencyNumber", 200);
        list.add(jsonObject200);

        selected = list.get(0);
        adapter.setNewData(list);

        popupDaShang.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard only fires if selected was cleared elsewhere, since the popup always
                // starts with a selection.
                if (selected == null) {
                    showToast("请选择打赏金额");
                    return;
                }
                popupDaShang.dismiss();
                doDaShangNet(item);
            }
        });
        popupDaShang.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDaShang.dismiss();
            }
        });
        popupDaShang.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the reward for the given post with the selected amount. On success it marks the post
     * as rewarded and adds 1 to the reward count, counting people rather than coins, then redraws
     * the reward area.
     */
    private void doDaShangNet(final PostsItem actionItem) {
        showLoading();
        String api = Api.getApi("/treasuryCurrencyTransactionRecords/rewardCurrency");
        Map<String, String> params = new HashMap<>();
        params.put("modularType", "CIRCLE_POST");
        params.put("sourceId", actionItem.getId());
        params.put("currencyNumber", selected.getString("currencyNumber"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes t) {
                closeLoading();
                if (t.isSuccess()) {
                    showToast("打赏成功");
                    actionItem.setWhetherReward(1);
                    actionItem.setRewardCount(actionItem.getRewardCount() + 1);
                    notifyLikeStatusChanged();
                } else {
                    // A failed response whose data has status "0" is treated as an insufficient
                    // balance, and the user is sent to the coin top-up screen. Any other failure
                    // shows the server message.
                    JSONObject jsonObject = JSON.parseObject(t.getData());
                    if (jsonObject != null && "0".equals(jsonObject.getString("status"))) {
                        showToast("您的学币余额不足");
                        XueBiActivity.startActivity(activity);
                    } else {
                        showToast(t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Redraws the like count and the like button from item alone. It can be called whenever item
     * is set and the header views exist.
     */
    private void notifyZanStatusChanged() { //可以独立使用
        S.setText(headerView, R.id.zanCount, item.getLikedCount() + " 次赞");
        ImageView zanIv = findViewById(R.id.zanIv);
        TextView zanTv = findViewById(R.id.zanTv);
        if (item.getWhetherLiked() == 1) {
            zanIv.setImageResource(R.mipmap.ic_zan_red);
            zanTv.setText("已赞");
        } else {
            zanIv.setImageResource(R.mipmap.ic_zan);
            zanTv.setText("赞");
        }
    }

    /**
     * Redraws the reward count and icon from item's rewardCount and whetherReward.
     */
    private void notifyLikeStatusChanged() { //可以独立使用
        S.setText(headerView, R.id.likeCount, item.getRewardCount() + "");
        ImageView likeIv = headerView.findViewById(R.id.likeIv);
        if (item.getWhetherReward() == 1) {
            likeIv.setImageResource(R.mipmap.ic_like_yes);
        } else {
            likeIv.setImageResource(R.mipmap.ic_like);
        }
    }

    private int colorGreen;

    /**
     * Chooses the follow button state. It is hidden on the viewer's own post. A follow status of 1
     * or 2 shows the grey followed state, whose tap unfollows. Any other value shows the green
     * follow state, whose tap follows. The listener is replaced each time, so the tap action
     * always matches the shown state.
     */
    private void notifyFollowStatusChanged() { //可以独立使用
        final View followView = findViewById(R.id.followView);
        final ImageView followIcon = findViewById(R.id.followIcon);
        final TextView followText = findViewById(R.id.followText);
        final String myCuserId = (String) SPUtils.get(activity, "cuserId", "");
        if (item.getCuserId().equals(myCuserId)) {
            followView.setVisibility(View.INVISIBLE);
        } else if (item.getFollowStatus() == 1 || item.getFollowStatus() == 2) {
            followView.setVisibility(View.VISIBLE);
            followView.setBackgroundResource(R.drawable.selector_c_100_line_bg_ccc);
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.mipmap.ic_yes_grey);
            followText.setTextColor(Color.GRAY);
            followText.setText("已关注");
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
     * Sends isData "0" to the shared save endpoint to stop following the author. As with liking,
     * the result goes out through FragmentBasePostsList.notifyUserFollowStatus, and the button
     * changes when the follow broadcast comes back to onReceiveLocalBroadcast. An unreadable body
     * yields status 0.
     */
    private void doDisFollow() { //可以独立使用
        String api = Api.getApi("/circleFansAttention/save");
        Map<String, String> params = new HashMap<>();
        params.put("newcuserId", item.getCuserId());
        params.put("isData", "0");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes t) {
                if (t.isSuccess()) {
                    int status = 0;
                    try {
                        JSONObject jsonObject = JSON.parseObject(t.getData());
                        status = jsonObject.getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FragmentBasePostsList.notifyUserFollowStatus(activity, item.getCuserId(), status);
                } else {
                    showToast(t.getMessage());
                }
            }
        });
    }

    /**
     * Same request as doDisFollow, but with isData "1" to start following. Its status is broadcast
     * the same way.
     */
    private void doFollow() { //可以独立使用
        String api = Api.getApi("/circleFansAttention/save");
        Map<String, String> params = new HashMap<>();
        params.put("newcuserId", item.getCuserId());
        params.put("isData", "1");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes t) {
                if (t.isSuccess()) {
                    int status = 0;
                    try {
                        JSONObject jsonObject = JSON.parseObject(t.getData());
                        status = jsonObject.getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FragmentBasePostsList.notifyUserFollowStatus(activity, item.getCuserId(), status);
                } else {
                    showToast(t.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a new comment, the lists are reloaded only while fewer than 20 comments are shown.
        // With 20 or more, the list and the count are left as they are.
        if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {//更新列表
                if (adapter.getData().size() < 20) {
                    loadDatas();
                }
            }
        }
    }

    /**
     * Shows the refresh spinner and runs both requests, post first and then comment page 1. Both
     * are asynchronous, so their responses can arrive in either order.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();

        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initInfo();
                initNet(1);
            }
        });
    }

    @Override
    public void onRefresh() { //下拉刷新
        initInfo();
        initNet(1);
    }

    /**
     * Comment row adapter. Every row shares one head-click listener and one long-click listener,
     * and each row finds its comment through a view tag.
     */
    private class MyAdapter extends BaseQuickAdapter<PostsComment, BaseViewHolder> {
        RequestOptions circleOptions = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_posts_info_comment);
        }

        private View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the comment stored under tag_001 in convert and opens the commenter's
                // profile.
                PostsComment tag = (PostsComment) v.getTag(R.id.tag_001);
                UserPostsCenterActivity.startActivity(activity, tag.getCuserId());
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, PostsComment item) {
            ImageView headComment = helper.getView(R.id.headComment);
            Glide.with(PostsInfoActivity.this).load(item.getHeadImageName()).apply(circleOptions).into(headComment);
            headComment.setTag(R.id.tag_001, item);
            headComment.setOnClickListener(headClick);
            helper.setText(R.id.nameComment, item.getName());
            helper.setText(R.id.timeComment, item.getCreateTime());
            helper.setText(R.id.content, item.getContent());
            helper.getView(R.id.item_main).setTag(item);
            // The default tag holds the same comment, which the long-click handler reads.
            helper.getView(R.id.item_main).setOnLongClickListener(itemLongClick);
        }

        private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletion is offered to the post's author for any comment, and to others only for
                // their own comments. Returning false lets the long press go on to other handlers.
                PostsComment tag = (PostsComment) v.getTag();
                String myCuserId = (String) SPUtils.get(activity, "cuserId", "");
                if (item != null && item.getCuserId().equals(myCuserId)) {
                    showDelete(tag);
                    return true;
                } else if (tag.getCuserId().equals(myCuserId)) {
                    showDelete(tag);
                    return true;
                }
                return false;
            }
        };

        /**
         * Writes the preload distance straight into BaseQuickAdapter's private mPreLoadNumber
         * field by reflection and ignores negative values. If the field is missing or cannot be
         * accessed, the stack trace is printed and the old value stays.
         */
        @Override
        public void setPreLoadNumber(int preLoadNumber) {
            if (preLoadNumber < 0) return;
            try {
                Field declaredField = BaseQuickAdapter.class.getDeclaredField("mPreLoadNumber");
                declaredField.setAccessible(true);
                declaredField.setInt(this, preLoadNumber);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    //delete
    private PostsComment actionComment;
    /**
     * Delete popup for comments. It is built once, so its listeners read actionComment rather than
     * a captured argument.
     */
    private EasyPopup popupCommentDelete;

    private void showDelete(PostsComment item) {
        // Stored before the popup is shown, because the cached popup's delete button and the
        // confirm dialog both read this field later.
        actionComment = item;
        if (popupCommentDelete == null) {
            popupCommentDelete = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(0xff000000)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            popupCommentDelete.getContentView().findViewById(R.id.delete).setOnClickListener(v -> {
                popupCommentDelete.dismiss();
                doDelete();
            });
            popupCommentDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                popupCommentDelete.dismiss();
            });
        }
        popupCommentDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks for confirmation; only button index 1, the delete button, sends the request.
     */
    private void doDelete() {
        BasicDialog dialog = new BasicDialog(activity);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后不可恢复，确定要删除吗");
        dialog.setCancelText("取消");
        dialog.setOkText("删除");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int buttonIndex, BasicDialog dialog) {
                if (buttonIndex == 1) {
                    doDeleteNet(actionComment);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the comment on the server. With fewer than 20 rows, both the post and the first page
     * are reloaded. Otherwise the count is decreased locally and the row is removed in place, so
     * scrolled pages stay loaded. A comment no longer found in the list is skipped.
     */
    private void doDeleteNet(final PostsComment actionComment) {
        showLoading();
        String api = Api.getApi("/circleCommentDetails/deleteCircleCommentDetails");
        Map<String, String> params = new HashMap<>();
        params.put("id", actionComment.getId());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes t) {
                closeLoading();
                if (t.isSuccess()) {
                    showToast("已删除");
                    //list -1s
                    if (adapter.getData().size() < 20) {
                        loadDatas();
                    } else {
                        // For example, a count of 35 becomes "34 条评论" without another request to
                        // the server.
                        item.setCommentCount(item.getCommentCount() - 1);
                        S.setText(headerView, R.id.commentCount, item.getCommentCount() + " 条评论");
                        int indexOf = adapter.getData().indexOf(actionComment);
                        if (indexOf >= 0) {
                            adapter.remove(indexOf);
                        }
                    }
                } else {
                    showToast(t.getMessage());
                }
            }
        });
    }
}
