/*
 * Shows a slide-up comment panel for one source item: it loads that item's comments page by page
 * from the server, posts new comments, and lets the user delete their own comments after a long
 * press. onCreate reads the extras, and init then registers a layout listener that tracks the soft
 * keyboard and moves the input bar with it. After the first layout, the panel slides in; when the
 * animation ends, the keyboard may open and page 1 is requested. The field currentPage is shared
 * by initNet, onLoadMoreRequested and doCommentNet to track paging. Pressing back plays the
 * reverse slide and finishes the activity only when that animation ends.
 */
package cn.selvelio.education.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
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
import com.gyf.immersionbar.OnKeyboardListener;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, pull-to-refresh, load-more and keyboard-change listener, so every
 * callback routes back into the methods below.
 */
public class BaseNewsCommentActivity extends FragmentActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, OnKeyboardListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    private InputMethodManager mInput;
    /**
     * Source item id, sent as "sourceId" when listing comments and posting a new one.
     */
    private String id;
    /**
     * Sent as "modularType" with every request.
     */
    private String type;
    /**
     * Last page that loaded successfully; it stays 0 until the first successful response.
     */
    private int currentPage;
    /**
     * When true, the keyboard opens as soon as the open animation finishes.
     */
    private boolean isShow;
    /**
     * Comment picked by the last long press; the delete confirmation reads it later.
     */
    private PostsComment actionComment;
    private EditText commentInput;
    private View contentView;
    private View inputView;
    /**
     * Built on the first close and reused, so a running close cannot be started twice.
     */
    private ObjectAnimator animClose;
    /**
     * Keeps the keyboard hidden on entry and lets the window resize; showKeyboard reapplies it
     * each time it opens input.
     */
    private int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    /**
     * Opens the panel with no system transition, so the slide animation is the only visible
     * motion, and keeps it out of the recents list.
     */
    public static void startActivity(Activity activity, String type, String id, boolean isShow) {
        Intent intent = new Intent(activity, BaseNewsCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("isShow", isShow);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give false and null, so the panel then opens without a keyboard.
        isShow = getIntent().getBooleanExtra("isShow", false);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        // The layout listener in init does the keyboard tracking; the bar setup here only applies
        // the shared soft-input mode and transparent status bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .keyboardEnable(false)
                .keyboardMode(mode)
                .init();
        setContentView(R.layout.activity_posts_comment);
        init();
    }

    protected void init() {
        final View content = findViewById(android.R.id.content);
        // Reads the height hidden below the visible frame on every layout pass. A gap of more than
        // 100 px counts as a keyboard. Example: content height 2000 and r.bottom 1200 give a gap
        // of 800, so the input bar is shown 800 px higher. A gap of 0 hides the bar.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.graphics.Rect r = new android.graphics.Rect();
                content.getWindowVisibleDisplayFrame(r);
                if (content.getHeight() - r.bottom > 100) {
                    onKeyboardChange(true, content.getHeight() - r.bottom);
                } else {
                    onKeyboardChange(false, content.getHeight() - r.bottom);
                }
            }
        });
        initUi();
        // Posted so that contentView has been measured; run earlier, getHeight would be 0 and the
        // slide would start and end at the same place.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                startOpenAnim();
            }
        });
    }

    public void initUi() {
        inputView = findViewById(R.id.inputView);
        inputView.setFocusable(true);
        inputView.setClickable(true);
        // The input bar appears only while the keyboard is visible; onKeyboardChange switches it.
        inputView.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.send)).setColorFilter(Color.parseColor("#555555"));
        ((ImageView) findViewById(R.id.submit)).setColorFilter(Color.parseColor("#555555"));
        findViewById(R.id.backIv).setOnClickListener(this);
        contentView = findViewById(R.id.contentLayout);
        // INVISIBLE rather than GONE keeps the panel measured, which the open animation needs for
        // its start offset.
        contentView.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Any touch on the list closes the keyboard; returning false leaves scrolling and clicks
        // to the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 1 px gap under each row.
                outRect.bottom = 1;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        View emptyView = LayoutInflater.from(BaseNewsCommentActivity.this).inflate(R.layout.layout_order_list_empty,
                null);
        TextView emptyText = emptyView.findViewById(R.id.textView);
        TextView emptyAdd = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无评论哦");
        emptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Keeps the empty view hidden until the first response; both initNet callbacks turn it
        // back on.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(this, recyclerView);
        commentInput = findViewById(R.id.commentEt);
        // Tapping the input placeholder opens the keyboard for a top-level comment.
        findViewById(R.id.commentInputView).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Runs once the slide-in has finished, so loading starts only after the panel is in place.
     */
    private void onContentOpened() {
        if (isShow) {
            showKeyboard(false, null, 0);
        }
        refreshList();
    }

    private void refreshList() {
        // Posted so the spinner is set after layout; the spinner shows first, then page 1 is
        // requested.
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
        // Moves the panel from one full height below its place up to 0, so it rises from the
        // bottom edge.
        ObjectAnimator anim = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onContentOpened();
            }
        });
        anim.start();
    }

    private void startCloseAnim() {
        // The first back press builds the animator. Later presses while it runs return at once, so
        // onContentClosed and finish run once per close.
        if (animClose == null) {
            animClose = ObjectAnimator.ofFloat(contentView, "translationY", 0, contentView.getHeight());
            animClose.setDuration(300);
            animClose.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Closes the keyboard as the slide-out begins, so it does not stay above a
                    // closing panel.
                    hideKeyboard();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onContentClosed();
                }
            });
        } else if (animClose.isRunning()) return;
        animClose.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                onBackPressed();
                break;
            case R.id.commentInputView:
                showKeyboard(false, null, 0);
                break;
            case R.id.submit:
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        // Trimmed text is checked, so input of only spaces counts as empty and no request is sent.
        String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }
        // Reply mode depends only on the tag; showKeyboard sets it to a row position for replies
        // and clears it otherwise.
        if (isReplySubmit()) {
            int position = (int) commentInput.getTag();
            doReplyNet("", content, position);
        } else {
            doCommentNet(id, content);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(BaseNewsCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs an AsyncTask, and onPostExecute treats any non-empty result as success. A position of
     * -1 reloads page 1; any other position rebinds only that row.
     */
    private void doReplyNet(String superiorId, final String content, final int position) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (S.isNotEmpty(result)) {
                    hideKeyboard();
                    showToast("回复成功");
                    if (position == -1) {
                        refreshList();
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                } else onError();
            }

            private void onError() {
                showToast("提交失败，请稍后重试");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts a top-level comment for the given source id. On success it clears the input and
     * reloads page 1 only when no later page has been loaded. A user who has scrolled to page 3
     * keeps their place, and the new comment shows after the next refresh.
     */
    private void doCommentNet(String newId, final String content) {
        String api = Api.getApi("/circleCommentDetails/save");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", newId);
        params.put("content", content);
        params.put("modularType", type);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    hideKeyboard();
                    showToast("评论成功");
                    commentInput.setText("");
                    if (currentPage <= 1) {
                        refreshList();
                    }
                } else showToast(httpRes.getMessage());
            }
        });
    }

    /**
     * A non-null tag means the input was last opened for a reply.
     */
    private boolean isReplySubmit() {
        return commentInput.getTag() != null;
    }

    /**
     * Remembers whether the last opening was for a reply, so switching back to a plain comment
     * clears the reply draft, while a comment draft survives between openings.
     */
    private boolean replyLastInput = false;

    /**
     * For a reply, this clears the text, shows the name in the hint and stores the row position in
     * the tag. Otherwise it sets the default hint and clears the tag. In both cases it focuses the
     * field and shows the keyboard.
     */
    private void showKeyboard(final boolean isReply, String hint, int position) {
        if (!isReply && replyLastInput) commentInput.setText("");
        if (isReply) {
            commentInput.setText("");
            commentInput.setHint("回复 " + hint + "：");
            commentInput.setTag(position);
        } else {
            commentInput.setHint("你的评论是我的动力");
            commentInput.setTag(null);
        }
        replyLastInput = isReply;
        getWindow().setSoftInputMode(mode);
        commentInput.requestFocus();
        showSoftInput(commentInput);
    }

    private void hideKeyboard() {
        hideSoftInput(commentInput);
    }

    /**
     * 关闭软键盘
     *
     * @param editText 软键盘所依附的输入框
     */
    public void hideSoftInput(View editText) {
        // The InputMethodManager is fetched once and cached in mInput; showSoftInput uses the same
        // cache.
        if (mInput == null) mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInput != null) {
            mInput.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软件盘（软键盘）
     *
     * @param editText 获得焦点的EditText
     */
    public void showSoftInput(View editText) {
        if (mInput == null) mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInput != null) {
            //显示软键盘
            mInput.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; it runs the slide-out, and finish follows from
        // onContentClosed.
        startCloseAnim();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the system exit animation, since the panel has already slid away.
        overridePendingTransition(0, 0);
    }

    /**
     * Page 1 replaces the list; later pages append. currentPage advances only after a non-empty
     * page arrives, so a failed or empty request leaves it unchanged and the next load-more asks
     * for the same page.
     */
    private void initNet(final int page) {//获取说说下面的评论
        String api = Api.getApi("/circleCommentDetails/findAllCircleComment");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", id);
        params.put("modularType", type);
        params.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {

            @Override
            public void onError(String errorMessage) {
                // The spinner is stopped on every outcome, including for load-more requests.
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                showToast(errorMessage);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    // The data payload is parsed as a JSON array of comments.
                    List<PostsComment> comments = JSON.parseArray(httpRes.getData(), PostsComment.class);
                    if (page == 1) {
                        adapter.setNewData(comments);
                        // Turns off load-more when page 1 does not fill the screen, so a short
                        // list does not trigger a request for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(comments)) {
                            adapter.addData(comments);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page marks the end of the list, and the footer stops
                            // asking for more.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                    if (page > 1) {
                        // loadMoreFail leaves a retry footer, and the retry asks for currentPage +
                        // 1 again.
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts from page 1 and replaces the list.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, with currentPage 2 this requests page 3.
        initNet(currentPage + 1);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Shifts the input bar up by the keyboard height measured in init, so it sits just above
        // the keyboard.
        if (isShow) {
            inputView.setVisibility(View.VISIBLE);
            inputView.setTranslationY(-keyboardHeight);
        } else {
            inputView.setVisibility(View.GONE);
        }
    }

    private EasyPopup popupDelete;

    /**
     * Stores the chosen comment for the delete dialog. The popup is built once; later calls only
     * show it again at the bottom.
     */
    private void showDelete(PostsComment comment) {
        actionComment = comment;
        if (popupDelete == null) {
            popupDelete =
                    (EasyPopup) EasyPopup.create().setContentView(this,
                            R.layout.layout_popup_my_posts_list_close)
                            .setAnimationStyle(R.style.BottomPopAnim)
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setFocusAndOutsideEnable(true)
                            .setBackgroundDimEnable(true)
                            .setDimValue(0.5f)
                            .setDimColor(Color.BLACK)
                            .setDimView((ViewGroup) getWindow().getDecorView())
                            .apply();

            // Delete closes the popup and then asks for confirmation; nothing is sent to the
            // server before that.
            popupDelete.getContentView().findViewById(R.id.delete).setOnClickListener(v -> {
                popupDelete.dismiss();
                doDelete();
            });
            popupDelete.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupDelete.dismiss());
        }
        popupDelete.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void doDelete() { //弹出删除的提示框
        // Confirmation dialog; only button 1 sends the delete request, and it uses the comment
        // stored by showDelete.
        BasicDialog basicDialog = new BasicDialog(this);
        basicDialog.setCancelable(true);
        basicDialog.setEanbleBackKey(true);
        basicDialog.setMsg("删除后不可恢复，确定要删除吗");
        basicDialog.setCancelText("取消");
        basicDialog.setOkText("删除");
        basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                switch (which) {
                    case 1:
                        doDeleteNet(actionComment);
                        break;
                }
            }
        });
        basicDialog.show();
    }

    /**
     * Deletes the comment on the server. When fewer than 20 rows are loaded, the list reloads from
     * page 1; otherwise only that row is removed. Example: with 12 rows it refreshes, and with 40
     * rows it removes the row.
     */
    private void doDeleteNet(PostsComment comment) {
        String api = Api.getApi("/circleCommentDetails/deleteCircleCommentDetails");
        Map<String, String> params = new HashMap<>();
        params.put("id", comment.getId());
        params.put("modularType", type);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    showToast("已删除");
                    if (adapter.getData().size() < 20) {
                        refreshList();
                    } else {
                        // indexOf uses equals; when nothing matches, the list stays as it is.
                        int index = adapter.getData().indexOf(comment);
                        if (index >= 0) adapter.remove(index);
                    }
                } else showToast(httpRes.getMessage());
            }
        });
    }

    public static void initReplyUI(LinearLayout layout, List<String> replyList) {
    }

    /**
     * Binds each comment to a row and attaches the avatar click and long-press handlers.
     */
    private class MyAdapter extends BaseQuickAdapter<PostsComment, BaseViewHolder> implements View.OnClickListener {

        public MyAdapter() {
            super(R.layout.item_comment_list_for_posts);
        }

        RequestOptions requestOptions=new RequestOptions().transform(new CircleCrop());

        @Override
        protected void convert(BaseViewHolder helper, PostsComment item) {
            ImageView headIconComment = helper.getView(R.id.headIconComment);
            // Avatars are cropped to circles, and the row's comment is kept under tag_001 for
            // headClick.
            Glide.with(BaseNewsCommentActivity.this).load(item.getHeadImageName()).transform(new CircleCrop()).into(headIconComment);
            headIconComment.setTag(R.id.tag_001, item);
            headIconComment.setOnClickListener(headClick);
            ((TextView) helper.getView(R.id.nickNameComment)).setText(item.getName());
            ((TextView) helper.getView(R.id.contentComment)).setText(item.getContent());
            helper.setGone(R.id.timeComment, true);
            helper.setText(R.id.timeComment, item.getCreateTime());
            LinearLayout replyView = helper.getView(R.id.replyView);
            // The reply area is hidden on every bind, since rows are recycled.
            replyView.setVisibility(View.GONE);
            // The body view carries the comment so the shared long-press handler can read it.
            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnLongClickListener(itemLongClick);
        }


        /**
         * Compares the comment's author with the "cuserId" stored in preferences, which defaults
         * to "". Only the author gets the delete popup and the event is consumed; for anyone else
         * it returns false.
         */
        private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PostsComment comment = (PostsComment) v.getTag();
                String userId = (String) SPUtils.get(BaseNewsCommentActivity.this, "cuserId", "");
                if (comment.getCuserId().equals(userId)) {
                    showDelete(comment);
                    return true;
                }
                return false;
            }
        };


        /**
         * Opens the posts screen of the avatar's owner, using the comment stored on the view.
         */
        private View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsComment comment = (PostsComment) v.getTag(R.id.tag_001);
                UserPostsCenterActivity.startActivity(BaseNewsCommentActivity.this, comment.getCuserId());
            }
        };

        @Override
        public void onClick(View v) {
        }
    }
}
