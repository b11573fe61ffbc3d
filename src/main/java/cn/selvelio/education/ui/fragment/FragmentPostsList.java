/*
 * Shows a paged list of posts for one post type and one recommend/follow status, both taken from
 * the fragment arguments set by newInstance. The inherited refresh and load-more hooks, and the
 * first visibility, all call initNet with a page number; its callback either replaces the adapter
 * data (page 1) or appends to it, and records currentPage. A close action on an item opens a
 * bottom popup that is built once and reused; its remove choice goes through a confirm dialog and
 * then a blacklist request. actionItem is the state shared between the popup, the dialog and that
 * request.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.PostsComplaintActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子列表Fragment
 */
public class FragmentPostsList extends FragmentBasePostsList implements BaseQuickAdapter.RequestLoadMoreListener {

    public static final String TYPE_LIFE = "LIFE";
    public static final String TYPE_PARENTING = "PARENTING";
    public static final String TYPE_ADVERTISEMENT = "ADVERTISEMENT";

    public static final int STATUS_RECOMMEND = 0;//推荐
    public static final int STATUS_FOLLOW = 1;//关注

    /**
     * Sent as postType; TYPE_ADVERTISEMENT also removes the extra header spacing in initView.
     */
    private String type;
    /**
     * Sent as raStatus in every page request.
     */
    private int status;//0-推荐；1-关注

    public static FragmentPostsList newInstance(String type, int status) {
        FragmentPostsList fragment = new FragmentPostsList();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            status = getArguments().getInt("status");
        }
    }

    /**
     * Allows exactly one automatic retry when the very first page-1 response is empty; initNet
     * clears it before retrying, so the retry cannot loop.
     */
    private boolean isFirst = true;

    @Override
    protected void initView(View v) {
        super.initView(v);
        // The refresh spinner starts below the status bar and main title, adding their dimen
        // heights to the default start offset.
        int startOffset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset() + getResources().getDimension(R.dimen.status_bar_height)) + getResources().getDimension(R.dimen.main_title_height));
        // Non-advertisement lists get a further 44dp, so the spinner also clears the extra header
        // area those lists have.
        if(!TYPE_ADVERTISEMENT.equals(type)) {
            startOffset += S.dp2px(context, 44);
        }
        // The spinner's end position is 150px below its start.
        swipeRefreshLayout.setProgressViewOffset(false, startOffset, startOffset + 150);

        //子页面头部占位
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_fragment_posts_header, null);
        Space space = headerView.findViewById(R.id.space);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) space.getLayoutParams();
        // For advertisement lists the header placeholder has no bottom margin; the params object
        // is edited in place before the header is attached.
        if(TYPE_ADVERTISEMENT.equals(type)) {
            layoutParams.bottomMargin = 0;
        }

        // The header sits in front of the posts, so the first post appears below the overlaid
        // title area.
        adapter.addHeaderView(headerView);

        adapter.setOnLoadMoreListener(this, recyclerView);

        //emptyView
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无帖子信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until a response or error arrives, so "no posts" does not flash
        // while the first page is still loading.
        adapter.isUseEmpty(false);
    }

    /**
     * The popup listeners are created once and read this field, not the method argument, so they
     * always act on the most recently closed item.
     */
    private PostsItem actionItem;
    private View disFollow;
    private EasyPopup popupClose;

    @Override
    protected void onItemCloseClick(PostsItem item) {
        actionItem = item;
        // The popup is built on first use only and then shown again for later items.
        if (popupClose == null) {
            popupClose = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            popupClose.getContentView().findViewById(R.id.removeUser).setOnClickListener(v -> {
                popupClose.dismiss();
                doRemoveUser();
            });

            popupClose.getContentView().findViewById(R.id.complaint).setOnClickListener(v -> {
                popupClose.dismiss();
                PostsComplaintActivity.startActivity(context, actionItem);
            });

            popupClose.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupClose.dismiss());
        }
        popupClose.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void doRemoveUser() {
        BasicDialog dialog = new BasicDialog(activity);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("您将不会在推荐列表看到该用户的帖子，确定拉黑？");
        dialog.setCancelText("取消");
        dialog.setOkText("不看TA");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                // Only button index 1 (the OK button "不看TA") sends the request; cancel and back do
                // nothing.
                if (which == 1) {
                    doRemoveUserNet(actionItem);
                }
            }
        });
        dialog.show();
    }

    private void doRemoveUserNet(PostsItem item) {
        showLoading(activity);
        String url = Api.getApi("/circleBlacklist/save");
        Map<String, String> params = new HashMap<>();
        // The blacklist entry is keyed by the post author's user id, not the post id.
        params.put("id", item.getCuserId());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorMsg) {
                BaseFragment.closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes result) {
                BaseFragment.closeLoading();
                if (result.isSuccess()) {
                    // The list is not reloaded here, so the blocked user's posts stay on screen
                    // until the next refresh.
                    showToast("已屏蔽该用户");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        // Starts the refresh animation and loads page 1. onFirstUserVisible is also used for the
        // single empty-first-page retry.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(final int page) {
        String url = Api.getApi("/circlePost/findAllCirclePost");
        Map<String, String> params = new HashMap<>();
        params.put("postType", type);
        params.put("raStatus", status + "");
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String errorMsg) {
                // The failure path still stops the spinner and turns the empty view on. Only page
                // > 1 reports loadMoreFail, because page 1 is driven by the refresh spinner.
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), errorMsg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes result) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (result.isSuccess()) {
                    List<PostsItem> temp = JSON.parseArray(result.getData(), PostsItem.class);
                    // Page 1 replaces all data. A null list still reaches setNewData after the
                    // retry, which leaves the list empty and shows the empty view.
                    if (page == 1) {
                        if (isFirst) {
                            isFirst = false;
                            if (temp == null || temp.size() == 0) {
                                onFirstUserVisible();
                                return;
                            }
                        }
                        adapter.setNewData(temp);
                        // Turns load-more off when the first page does not fill the screen, so a
                        // short list does not trigger a page 2 request.
                        adapter.disableLoadMoreIfNotFullPage();
                        // currentPage only advances on success, so a failed load-more retries the
                        // same page number next time.
                        currentPage = page;
                    } else if (S.isNotEmpty(temp)) {
                        adapter.addData(temp);
                        currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        // An empty later page ends paging. For example, after pages 1–3 a response
                        // for page 4 with no items calls loadMoreEnd.
                        adapter.loadMoreEnd();
                    }
                } else {
                    showToast(getActivity(), result.getMessage());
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
        // Requests the page after the last successfully loaded one.
        initNet(currentPage + 1);
    }
}
