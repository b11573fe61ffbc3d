/*
 * Shows one open-class post, fetched by the id in the launching intent, with a header of its
 * details above a paged list of its comments. From here the user can like it, tip it, comment on
 * it, change its visibility scope, or delete comments. loadDatas and onRefresh each start two
 * independent requests: initInfo replaces the shared item and redraws the header through
 * notifyDataChanged, while initNet(1) replaces the comment list. Later comment pages come from the
 * adapter's load-more callback, which uses currentPage. Like changes reach item through a local
 * broadcast handled in onReceiveLocalBroadcast, and a successful tip updates item directly.
 */
package cn.selvelio.education.ui.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.GongKaiKeItem;
import cn.selvelio.education.bean.PostsComment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentGongKaiKeList;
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

/**
 * Implements the refresh listener so that a pull-down gesture reloads both the post and the first
 * comment page.
 */
public class GongKaiKeInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to the comment screen; onActivityResult compares against it to recognise
     * that a comment was posted.
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    /**
     * Post id taken from the launching intent; every request about this post sends it as id or
     * sourceId.
     */
    private String itemId;
    /**
     * Post from the last successful initInfo response; it stays null until then, which is why
     * click handlers and the broadcast receiver check it first.
     */
    private GongKaiKeItem item;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Header row inflated in init and added to the adapter; several post views are looked up
     * through it rather than through the activity.
     */
    private View headerView;
    private int colorGreen;

    /**
     * Last comment page that returned data; it moves only on success, so a failed or empty page
     * leaves it unchanged and the next load-more asks for the same page again.
     */
    private int currentPage;
    private MyAdapter adapter;

    //根据广播同步点赞状态
    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);

        String action = intent.getAction();
        // Only the action registered in initIntentFilter is handled; a status of -1 means the
        // extra was missing, and such broadcasts are ignored below.
        if ("action_zan_status_gkk".equals(action)) {
            String postsId = intent.getStringExtra("postsId");
            int status = intent.getIntExtra("status", -1);

            // The count changes only on a real transition. For example, whetherLiked 0 and status
            // 1 moves likedCount from 5 to 6, and whetherLiked 1 and status 0 moves it from 6 to
            // 5, clamped at 0; a repeated status leaves the count as it is.
            if (status != -1 && S.isNotEmpty(postsId) && item != null && postsId.equals(item.getId())) {
                if (item != null) {
                    if (item.getWhetherLiked() == 0 && status == 1) {
                        item.setLikedCount(item.getLikedCount() + 1);
                    } else if (item.getWhetherLiked() == 1 && status == 0) {
                        item.setLikedCount(Math.max(0, item.getLikedCount() - 1));
                    }

                    // The new status is stored only after the comparison above, because that
                    // comparison needs the old value.
                    item.setWhetherLiked(status);
                    notifyZanStatusChanged();
                }
            }
        }
    }

    /**
     * Static launcher; the "id" extra is what onCreateBeforeSetContentView reads back into itemId.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, GongKaiKeInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_posts_info;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);

        itemId = getIntent().getStringExtra("id");
        colorGreen = getResources().getColor(R.color.colorAccent);
    }

    @Override
    protected void init() {
        super.init();

        // Transparent status bar with dark icons, and content is not fitted to the system windows,
        // so it draws beneath the bar; that is why the spinner offset below adds the status bar
        // height.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置旋转的图标的开始位置和结束位置
        int max = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height)) + getResources().getDimension(R.dimen.main_title_height));
        swipeRefreshLayout.setProgressViewOffset(false, max, max + 150);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        // Binding attaches the adapter to this recycler view, which the header and load-more setup
        // below rely on.
        adapter.bindToRecyclerView(recyclerView);

        // Inflated with no parent because the adapter, not a layout, hosts it as a header.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_activity_gkk_info_header, null);
        adapter.addHeaderView(headerView);

        // Custom load-more footer that keeps its own status and shows exactly one of four child
        // views; status values 1 to 4 map to the cases in convert.
        LoadMoreView loadMoreView = new LoadMoreView() {
            private int mLoadMoreStatus;

            //点击默认视图时开启预加载并触发加载更多
            private View.OnClickListener defaultViewClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the idle footer raises the preload count from its starting value of
                    // 0 to 1 and moves the adapter into the loading state.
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
                // Each known status shows one child view and hides the other three; any other
                // status value leaves visibility as it was last set.
                switch (mLoadMoreStatus) {
                    case 1://默认
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, true);
                        break;
                    case 2://加载中
                        visibleLoading(holder, true);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, false);
                        break;
                    case 3://加载失败
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, true);
                        visibleLoadEnd(holder, false);
                        visibleDefault(holder, false);
                        break;
                    case 4://没有更多
                        visibleLoading(holder, false);
                        visibleLoadFail(holder, false);
                        visibleLoadEnd(holder, true);
                        visibleDefault(holder, false);
                        break;
                }
            }

            private void visibleLoading(BaseViewHolder holder, boolean visible) {
                // The setGone flag means "visible": true shows the view and false sets it to GONE,
                // and the other three helpers follow the same convention.
                holder.setGone(getLoadingViewId(), visible);
            }

            private void visibleDefault(BaseViewHolder holder, boolean visible) {
                holder.setGone(getDefaultViewId(), visible);
                // The click listener is reattached on every convert because a holder can be
                // rebound.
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
        adapter.setLoadMoreView(loadMoreView);
        // Starts with a preload count of 0; only the footer click above raises it.
        adapter.setPreLoadNumber(0);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after the last successful one; currentPage advances only in
                // initNet's success path.
                initNet(currentPage + 1);
            }
        }, recyclerView);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);

        // Without this registration, onReceiveLocalBroadcast would never receive the like-status
        // action.
        intentFilter.addAction("action_zan_status_gkk");
    }






    /**
     * Scope popup, built on first use and reused afterwards.
     */
    private EasyPopup popupMore;

    /**
     * Bottom popup for changing the post's scope: the three options send scope codes 1, 0 and 2
     * for the current item through FragmentGongKaiKeList.doSetScopeNet.
     */
    protected void onItemCloseClick() {
        if (popupMore == null) {
            popupMore = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_gong_kai_ke_list_more)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            popupMore.getContentView().findViewById(R.id.schoolTv).setOnClickListener(v -> {
                popupMore.dismiss();

                FragmentGongKaiKeList.doSetScopeNet(activity, item.getId(), 1);
            });

            popupMore.getContentView().findViewById(R.id.allTv).setOnClickListener(v -> {
                popupMore.dismiss();

                FragmentGongKaiKeList.doSetScopeNet(activity, item.getId(), 0);
            });

            popupMore.getContentView().findViewById(R.id.selfTv).setOnClickListener(v -> {
                popupMore.dismiss();

                FragmentGongKaiKeList.doSetScopeNet(activity, item.getId(), 2);
            });

            // The layout's delete entry is relabelled and recoloured to act as a cancel button
            // that only dismisses the popup.
            TextView view = popupMore.getContentView().findViewById(R.id.delete);
            view.setTextColor(0xff333333);
            view.setText("取消");
            view.setOnClickListener(v -> popupMore.dismiss());
        }

        popupMore.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }




    /**
     * Loads one comment page for this post. Page 1 replaces the list and is the refresh path;
     * later pages append and report their load-more state. The spinner is stopped in both
     * callbacks, but the load-more state changes only for page 2 or later.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/circleCommentDetails/findAllCircleComment");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sourceId", itemId);
        paramsMap.put("modularType", "OPENCLASS");
        paramsMap.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (res.isSuccess()) {
                    List<PostsComment> list = JSON.parseArray(res.getData(), PostsComment.class);
                    // On page 1 even an empty list replaces the data, and currentPage resets to 1
                    // so load-more continues from page 2.
                    if (page == 1) {
                        adapter.setNewData(list);
                        currentPage = page;
                    } else {
                        // An empty later page ends load-more. For example, with currentPage 3, an
                        // empty page 4 calls loadMoreEnd and currentPage stays 3.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Fetches the post. Only a successful response that parses to a non-null object replaces item
     * and redraws the header; a failed status is silent, and a network error shows a toast.
     */
    private void initInfo() {
        String url = Api.getApi("/openClassList/findOneOpenClassList");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", itemId);
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(this, url, paramsMap) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    GongKaiKeItem loaded = JSON.parseObject(res.getData(), GongKaiKeItem.class);
                    if (loaded != null) {
                        item = loaded;
                        notifyDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Tip amount chosen in the tip popup; the adapter click handler and the OK button share it,
     * and doDaShangNet reads it.
     */
    private JSONObject selected;

    /**
     * Redraws the header and bottom bar from item and rewires their click handlers on every call;
     * the handlers read the item field at click time, so they see later reloads.
     */
    private void notifyDataChanged() {

        // A response can arrive after the activity is destroyed, and Glide rejects loads for a
        // destroyed activity, so the method returns early.
        if (isDestroyed()) {
            return;
        }

        //Glide加载圆形头像
        ImageView headIv = findViewById(R.id.headIv);
        // One shared circle-crop option for the poster's avatar.
        RequestOptions r = new RequestOptions().transform(new CircleCrop());
        Glide.with(this).load(item.getHeadImageName()).apply(r).into(headIv);

        ((TextView) findViewById(R.id.userNick)).setText(item.getCuserName());

        TextView time = findViewById(R.id.time);
        // The time view is optional and is skipped if the layout does not have it.
        if (time != null) {
            time.setText(item.getStrDate());
        }

        findViewById(R.id.keMu).setVisibility(View.VISIBLE);
        // An empty subject name falls back to a fixed label.
        if (S.isNotEmpty(item.getSubjectTypeName())) {
            S.setText(this, R.id.keMu, item.getSubjectTypeName());
        } else {
            S.setText(this, R.id.keMu, "其他");
        }


        // Logged-in user id from preferences, with an empty-string default; it is compared with
        // the post author to decide which actions are owner-only.
        String cuserId = (String) SPUtils.get(activity, "cuserId", "");

        //显示或隐藏关闭更多选项
        ImageView imageView = findViewById(R.id.close);
        imageView.setImageResource(R.mipmap.ic_more);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }

                onItemCloseClick();
            }
        });
        // Only the author sees the more button; INVISIBLE keeps its space in the layout.
        if (item.getCuserId() != null && item.getCuserId().equals(cuserId)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        ImageView imageView2 = headerView.findViewById(R.id.imageView);
        TextView textView = headerView.findViewById(R.id.picCount);

        // The counter is hidden by default and shown only for posts with images but no video and
        // more than one image, e.g. 3 images gives "1/3".
        textView.setVisibility(View.INVISIBLE);
        if (S.isNotEmpty(item.getImageUrlList())) {
            imageView2.setVisibility(View.VISIBLE);

            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(activity, 5));
            Glide.with(this).load(item.getImageUrlList().get(0)).priority(Priority.IMMEDIATE).apply(requestOptions).into(imageView2);
            // When there is a video, the first image serves as its cover and a play icon is shown
            // over it.
            if (S.isNotEmpty(item.getVideoUrlList())) {
                headerView.findViewById(R.id.play).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.play).setVisibility(View.GONE);


                if (item.getImageUrlList().size() > 1) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("1/" + item.getImageUrlList().size());
                }
            }


            imageView2.setTag(R.id.tag_001, item);
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }

                    // The tapped thumbnail's on-screen rectangle is passed to the preview. The
                    // video preview gets the first image and the first video; the image preview
                    // starts at index 0.
                    Rect r = new Rect();
                    v.getGlobalVisibleRect(r);
                    if (S.isNotEmpty(item.getVideoUrlList())) {
                        MyGPreviewVideoActivity.startVideo(activity, r, item.getImageUrlList().get(0), item.getVideoUrlList().get(0), item.getTitle(), 0);
                    } else {
                        MyGPreviewActivity.start(activity, r, item.getImageUrlList(), 0);
                    }
                }
            });
        } else {
            imageView2.setVisibility(View.GONE);
            headerView.findViewById(R.id.play).setVisibility(View.GONE);
        }

        S.setText(headerView, R.id.title, item.getTitle());
        S.setText(headerView, R.id.content, item.getContent());

        S.setText(headerView, R.id.commentCount, item.getCommentCount() + "");

        // The like and tip widgets have their own redraw methods because the broadcast handler and
        // a successful tip redraw them separately.
        notifyZanStatusChanged();
        notifyLikeStatusChanged();

        // Both like views share this handler. The server returns the new status in data, and it
        // stays 0 if parsing fails. item is not changed here: this screen's count and icon change
        // in onReceiveLocalBroadcast when the like broadcast arrives.
        View.OnClickListener zanClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }

                String url = Api.getApi("/circleLikedDetails/circleLiked");
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("modularType", "OPENCLASS");
                paramsMap.put("id", item.getId());
                NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {
                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            int num = 0;
                            try {
                                JSONObject object = JSON.parseObject(res.getData());
                                num = object.getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            FragmentGongKaiKeList.notifyUserZanStatus(activity, item.getId(), num);
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                });
            }
        };
        findViewById(R.id.zanView).setOnClickListener(zanClick);
        findViewById(R.id.zanView2).setOnClickListener(zanClick);


        // Does nothing without a logged-in user id. The author opens the tip record screen; anyone
        // else gets the tip popup.
        findViewById(R.id.likeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }

                if (TextUtils.isEmpty(cuserId)) {
                    return;
                }


                if (cuserId.equals(item.getCuserId())) {
                    //发布者查看打赏记录,其他人弹出打赏
                    GongKaiKeXiaoHuaActivity.startActivity(activity, "OPENCLASS", item.getId(), item.getRewardCount());
                } else {
                    showDaShangPopup(item);
                }
            }
        });
        // Both comment entries open the comment screen, whose result comes back in
        // onActivityResult.
        View.OnClickListener commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddGKKCommentActivity.startActivityForResult(activity, item.getId(), REQUEST_CODE_COMMENT);
            }
        };
        findViewById(R.id.commentView).setOnClickListener(commentClick);
        findViewById(R.id.commentView2).setOnClickListener(commentClick);
    }

    /**
     * Builds a new tip popup on each call with fixed amounts from 10 to 200, resetting selected to
     * the first amount. Confirming dismisses the popup and sends the tip through doDaShangNet.
     */
    private void showDaShangPopup(GongKaiKeItem item) {
        EasyPopup popupDaShang = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_gong_kai_ke_da_shang)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();


        RecyclerView recyclerView = popupDaShang.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 4 dp on every side, so neighbouring options end up 8 dp apart.
            private int space = S.dp2px(activity, 4);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_xue_bi_option_2) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                // Reference comparison works because selected always holds one of this list's own
                // objects; a tap redraws the whole list to move the highlight.
                if (item == selected) {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_2201d89c);
                } else {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_fff);
                }
                helper.setText(R.id.xueBi, item.getString("currencyNumber") + "学币");
                helper.getView(R.id.item_main).setTag(item);
                helper.getView(R.id.item_main).setOnClickListener(infoClick);
            }

            private View.OnClickListener infoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = (JSONObject) v.getTag();
                    notifyDataSetChanged();
                }
            };
        };
        adapter.bindToRecyclerView(recyclerView);

        List<JSONObject> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("currencyNumber", 10);
        list.add(object);
        object = new JSONObject();
        object.put("currencyNumber", 30);
        list.add(object);
        object = new JSONObject();
        object.put("currencyNumber", 60);
        list.add(object);
        object = new JSONObject();
        object.put("currencyNumber", 100);
        list.add(object);
        object = new JSONObject();
        object.put("currencyNumber", 150);
        list.add(object);
        object = new JSONObject();
        object.put("currencyNumber", 200);
        list.add(object);

        selected = list.get(0);
        adapter.setNewData(list);

        popupDaShang.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Sends the tip with the shared selected amount. On success it marks item as tipped and raises
     * the count, e.g. from 4 to 5, then redraws the tip widgets.
     */
    private void doDaShangNet(GongKaiKeItem item) {
        showLoading();
        String url = Api.getApi("/treasuryCurrencyTransactionRecords/rewardCurrency");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("modularType", "OPENCLASS");
        paramsMap.put("sourceId", item.getId());
        paramsMap.put("currencyNumber", selected.getString("currencyNumber"));
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("打赏成功");
                    item.setWhetherReward(1);
                    item.setRewardCount(item.getRewardCount() + 1);

                    notifyLikeStatusChanged();
                } else {
                    // A failure whose data status is "0" is reported as an insufficient balance
                    // and opens XueBiActivity; any other failure shows the server message. Null
                    // data parses to null, hence the check.
                    JSONObject object = JSON.parseObject(res.getData());
                    String status = object != null ? object.getString("status") : null;
                    if ("0".equals(status)) {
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
     * Writes the like count into the header and sets both like icons and the bottom label from
     * item; whetherLiked 1 means liked.
     */
    private void notifyZanStatusChanged() {
        S.setText(headerView, R.id.zanCount, item.getLikedCount() + "");

        ImageView zanIv = findViewById(R.id.zanIv);
        ImageView zanIv2 = headerView.findViewById(R.id.zanIv2);
        TextView zanTv = findViewById(R.id.zanTv);
        if (item.getWhetherLiked() == 1) {
            zanIv.setImageResource(R.mipmap.ic_zan_red);
            zanIv2.setImageResource(R.mipmap.ic_zan_red);
            zanTv.setText("已赞");
        } else {
            zanIv.setImageResource(R.mipmap.ic_zan);
            zanIv2.setImageResource(R.mipmap.ic_zan);
            zanTv.setText("赞");
        }
    }

    /**
     * Writes the tip count into the header and sets the icon from whetherReward, where 1 means
     * tipped.
     */
    private void notifyLikeStatusChanged() {
        S.setText(headerView, R.id.likeCount, item.getRewardCount() + "");

        ImageView likeIv = headerView.findViewById(R.id.likeIv);
        if (item.getWhetherReward() == 1) {
            likeIv.setImageResource(R.mipmap.ic_like_yes);
        } else {
            likeIv.setImageResource(R.mipmap.ic_like);
        }
    }

    /**
     * After a comment is posted, the post and first page reload only when fewer than 20 comments
     * are loaded; with 20 or more loaded, nothing reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == RESULT_OK) {
                if (adapter.getData().size() < 20) {
                    loadDatas();
                }
            }
        }
    }

    /**
     * Runs both requests through S.startRefresh, wrapped in a Runnable.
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

    /**
     * Same two requests as loadDatas; here the refresh gesture triggers them.
     */
    @Override
    public void onRefresh() {
        initInfo();
        initNet(1);
    }

    /**
     * Delete popup, built once; its listeners are created only once, so actionComment records
     * which comment they act on.
     */
    private EasyPopup popupDelete;

    private PostsComment actionComment;

    private void showDelete(PostsComment comment) {
        actionComment = comment;

        if (popupDelete == null) {
            popupDelete = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            popupDelete.getContentView().findViewById(R.id.delete).setOnClickListener(v -> {
                popupDelete.dismiss();
                doDelete();
            });
            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupDelete.dismiss());
        }

        popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Confirmation dialog; only button type 1 deletes, and it uses whatever actionComment holds at
     * that moment.
     */
    private void doDelete() {
        BasicDialog dialogTip = new BasicDialog(activity);
        dialogTip.setCancelable(true);
        dialogTip.setEanbleBackKey(true);
        dialogTip.setMsg("删除后不可恢复，确定要删除吗");
        dialogTip.setCancelText("取消");
        dialogTip.setOkText("删除");

        dialogTip.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int type, BasicDialog dialog) {
                if (type == 1) {
                    doDeleteNet(actionComment);
                }
            }
        });

        dialogTip.show();
    }

    private void doDeleteNet(PostsComment comment) {
        showLoading();
        String url = Api.getApi("/circleCommentDetails/deleteCircleCommentDetails");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("modularType", "OPENCLASS");
        paramsMap.put("id", comment.getId());
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("已删除");


                    // With fewer than 20 loaded, a full reload fetches the count and list again.
                    // Otherwise the count is decremented locally and the comment removed by
                    // position, e.g. a count of 30 becomes 29; if indexOf finds nothing, no row is
                    // removed.
                    if (adapter.getData().size() < 20) {
                        loadDatas();
                    } else {
                        item.setCommentCount(item.getCommentCount() - 1);
                        S.setText(headerView, R.id.commentCount, item.getCommentCount() + "");

                        int index = adapter.getData().indexOf(comment);
                        if (index >= 0) {
                            adapter.remove(index);
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Comment row adapter; a long press on a row can offer deletion.
     */
    private class MyAdapter extends BaseQuickAdapter<PostsComment, BaseViewHolder> {

        /**
         * One circle-crop option shared by every comment avatar.
         */
        RequestOptions r = new RequestOptions().transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_posts_info_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostsComment item) {
            ImageView headAvator = helper.getView(R.id.headComment);
            Glide.with(GongKaiKeInfoActivity.this).load(item.getHeadImageName()).apply(r).into(headAvator);
            // Stores the comment on the avatar so headClick can read it.
            headAvator.setTag(R.id.tag_001, item);
            headAvator.setOnClickListener(headClick);
            helper.setText(R.id.nameComment, item.getName());
            helper.setText(R.id.timeComment, item.getCreateTime());
            helper.setText(R.id.content, item.getContent());
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnLongClickListener(itemLongClick);
        }

        private View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        /**
         * A long press opens the delete popup when the user wrote the post, for any comment, or
         * wrote this comment; otherwise it returns false so the press is not consumed.
         */
        private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PostsComment item = (PostsComment) v.getTag();
                String cuserId = (String) SPUtils.get(activity, "cuserId", "");
                if (GongKaiKeInfoActivity.this.item != null && GongKaiKeInfoActivity.this.item.getCuserId().equals(cuserId)) {
                    showDelete(item);
                    return true;
                } else if (item.getCuserId().equals(cuserId)) {
                    showDelete(item);
                    return true;
                }
                return false;
            }
        };

        /**
         * Writes the library's private mPreLoadNumber field through reflection instead of calling
         * the superclass setter. Negative values are ignored; if the field is missing or
         * inaccessible, the stack trace is printed and the value stays unchanged.
         */
        @Override
        public void setPreLoadNumber(int preLoadNumber) {
            //通过反射直接设置预加载数量
            if (preLoadNumber >= 0) {
                try {
                    Field field = BaseQuickAdapter.class.getDeclaredField("mPreLoadNumber");
                    field.setAccessible(true);
                    field.setInt(this, preLoadNumber);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
