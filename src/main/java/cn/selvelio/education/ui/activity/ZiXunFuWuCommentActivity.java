/*
 * Slides up a panel listing the comments on one item, which is identified by the "id" extra, and
 * pages through them. startActivity turns off the system transitions, and onCreate hides the panel
 * until its height is known. startOpenAnim then slides the panel in, and only when the slide ends
 * does refreshList load page 1. Pull-to-refresh reloads page 1 and scrolling to the end asks
 * initNet for currentPage + 1. Back and the back icon play startCloseAnim, and the activity
 * finishes only when that slide ends. A long press on the user's own comment opens a bottom popup,
 * then a confirm dialog, then the delete request. That request either reloads the list or removes
 * the comment in place.
 */
package cn.selvelio.education.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.FuWuComment;
import cn.selvelio.education.bean.PostsComment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunFuWuCommentActivity extends FragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;

    private View contentView;
    /**
     * Built on the first close and reused, so the running check in startCloseAnim can see a close
     * already in progress.
     */
    private ObjectAnimator animClose;
    private String id;

    /**
     * Keeps the screen out of the recents list. Passing 0 to overridePendingTransition removes the
     * system enter animation, so only the panel's own slide is seen.
     */
    public static void startActivity(Activity activity, String id){
        Intent intent = new Intent(activity,ZiXunFuWuCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("id",id);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        setContentView(R.layout.activity_xlcs_comment);

        // init is called by hand after setContentView, so the views it looks up already exist.
        init();
    }

    protected void init() {
        initUi();
        // Posting delays the slide until the panel has been laid out, so contentView.getHeight()
        // gives a real start offset instead of 0.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                startOpenAnim();
            }
        });
    }

    public void initUi() {
        ((ImageView) findViewById(R.id.backIv)).setOnClickListener(this);
        contentView = findViewById(R.id.contentLayout);
        // Hidden here and shown only when the open slide starts, so the panel never appears in
        // place before it slides in.
        contentView.setVisibility(View.INVISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Leaves a 1 px gap under each comment row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 1;
            }
        });

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // 空页面
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.textView);
        TextView addView = (TextView) emptyView.findViewById(R.id.add);
        emptyText.setText("暂无评价哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The placeholder stays off until initNet has answered at least once.
        adapter.isUseEmpty(false);

        // Load-more events from this RecyclerView go to onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    /**
     * The first page is loaded only after the slide-in finishes.
     */
    private void onContentOpened() {
        refreshList();
    }

    private void refreshList() {
        // Posting to the swipe layout shows the spinner and starts page 1 from the main thread's
        // queue. This also holds when the call comes from the network callback in doDeleteNet.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                initNet(1);
            }
        });
    }

    private void onContentClosed() {
        finish();
    }

    private void startOpenAnim() {
        // Slides from one panel height below its resting spot to 0 in 300 ms. For example, an 800
        // px panel starts 800 px down.
        ObjectAnimator transInAnim = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0);
        transInAnim.setDuration(300);
        transInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onContentOpened();
            }
        });
        transInAnim.start();
    }

    private void startCloseAnim() {
        // The close slide is the open slide in reverse: it ends one panel height down, and its end
        // closes the activity.
        if (animClose == null) {
            animClose = ObjectAnimator.ofFloat(contentView, "translationY", 0, contentView.getHeight());
            animClose.setDuration(300);
            animClose.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onContentClosed();
                }
            });
        } else {
            // A second back press during the close slide is ignored, so the animation is not
            // restarted and finish is not reached twice.
            if (animClose.isRunning()) return;
        }
        animClose.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIv) {
            onBackPressed();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back never closes the screen at once; it always goes through the close slide, which finishes
     * the activity at its end.
     */
    @Override
    public void onBackPressed() {
        startCloseAnim();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Requests one page of comments for the "id" extra; page numbers start at 1. Page 1 replaces
     * the list and later pages append.
     */
    private void initNet(final int page) {

        final String api = Api.getApi("/psyEvaluate/findAllEvaluate");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId",getIntent().getStringExtra("id"));
        params.put("page", page + "");

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // Only a load-more call has a load-more footer to reset; a failed page 1 just
                // stops the spinner.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<FuWuComment> data = JSON.parseArray(res.getData(), FuWuComment.class);
                    // A first page resets paging to 1. If it does not fill the screen, load-more
                    // is switched off so it does not fire right away.
                    if (page == 1) {
                        adapter.setNewData(data);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // A non-empty later page is appended and becomes the new currentPage. An
                        // empty one marks the list as ended and leaves currentPage alone.
                        if(S.isNotEmpty(data)) {
                            adapter.addData(data);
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
     * The last page that loaded with success. A failed or empty load leaves it unchanged, so the
     * next load-more asks for the same number again. For example, if page 3 fails at 2, the retry
     * requests page 3 once more.
     */
    private int currentPage;

    @Override
    public void onRefresh() {
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for the page after the last one that succeeded.
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<FuWuComment, BaseViewHolder> {

        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());
        /**
         * Consumes the long press only when the comment's cuserId equals the "cuserId" saved for
         * this user, read with "" as the default. Any other long press returns false and is left
         * unhandled.
         */
        private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final PostsComment comment = (PostsComment) v.getTag();
                String userId = (String) SPUtils.get(ZiXunFuWuCommentActivity.this, "cuserId", "");
                // 只能删除自己的
                if (comment.getCuserId().equals(userId)) {
                    showDelete(comment);
                    return true;
                }
                return false;
            }
        };

        public MyAdapter() {
            super(R.layout.item_comment_list_for_xlcs);
        }

        @Override
        protected void convert(BaseViewHolder helper, FuWuComment item) {
            // Each avatar is loaded by Glide and cropped to a circle.
            ImageView imageView = (ImageView) helper.getView(R.id.headIconComment);
            Glide.with(ZiXunFuWuCommentActivity.this)
                    .load(item.getUserHeadImage())
                    .transform(new CircleCrop()).into(imageView);
            TextView nickName=(TextView)helper.getView(R.id.nickNameComment);
            nickName.setText(item.getUserName());
            TextView content=(TextView)helper.getView(R.id.contentComment);
            content.setText(item.getContent());
            // The satisfaction value is shown with a "星" suffix, for example "4星".
            helper.setText(R.id.xing,item.getSatisfaction()+"星");
            helper.setGone(R.id.timeComment,true);
            helper.setText(R.id.timeComment, item.getStrDate());

            // The row stores its item as a tag, so the shared long-click listener can find which
            // comment was pressed.
            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnLongClickListener(itemLongClick);

        }
    }
    
    /**
     * The popup is created once and reused. actionComment remembers which comment the popup and
     * dialog are acting on.
     */
    private EasyPopup popupDelete;
    private PostsComment actionComment;
    private void showDelete(PostsComment item) {
        // Set on every call, because the popup's click handlers are created only once and reach
        // the current comment through this field.
        actionComment = item;
        if (popupDelete == null) {
            EasyPopup easyPopup = EasyPopup.create()
                    .setContentView(ZiXunFuWuCommentActivity.this, R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) getWindow().getDecorView())
                    .apply();
            popupDelete = easyPopup;
            
            // Delete closes the popup and then asks for confirmation; nothing is sent until the
            // dialog confirms.
            easyPopup.getContentView().findViewById(R.id.delete).setOnClickListener(view -> {
                easyPopup.dismiss();
                doDelete();
            });
            easyPopup.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> easyPopup.dismiss());
        }

        popupDelete.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Confirmation step; it can be dismissed with the back key or by tapping outside.
     */
    private void doDelete() {
        BasicDialog dialog = new BasicDialog(ZiXunFuWuCommentActivity.this);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后不可恢复，确定要删除吗");
        dialog.setCancelText("取消");
        dialog.setOkText("删除");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int position, BasicDialog dialog) {
                // Only button position 1 sends the request; any other position does nothing here.
                if (position == 1) {
                    doDeleteNet(actionComment);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes one comment on the server by its id, then brings the list into line with the server.
     */
    private void doDeleteNet(final PostsComment comment) {

        final String api = Api.getApi("/circleCommentDetails/deleteCircleCommentDetails");
        Map<String, String> params = new HashMap<>();
        params.put("id", comment.getId());

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    showToast("已删除");

                    // With fewer than 20 rows the list is simply reloaded from page 1. With 20 or
                    // more, a reload would lose the pages already loaded, so only the deleted row
                    // is removed.
                    if(adapter.getData().size() < 20){
                        refreshList();
                    } else {
                        int i = adapter.getData().indexOf(comment);
                        // If the comment is no longer in the list, indexOf returns -1 and nothing
                        // is removed.
                        if(i >= 0){
                            adapter.remove(i);
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
