/*
 * Lists the signed-in user's own posts with pull-to-refresh and paged load-more, and lets the user
 * delete a post. A refresh or first visibility requests page 1, which replaces the list. Load-more
 * requests currentPage + 1 and appends it, and currentPage advances only when that page arrives
 * non-empty. Deleting takes three steps: a close tap stores the post in deleteItem and shows a
 * bottom popup, the popup's delete button opens a confirm dialog, and confirming sends the request
 * and removes the row on success.
 */
package cn.selvelio.education.ui.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMyPosts extends FragmentBasePostsList implements BaseQuickAdapter.RequestLoadMoreListener {

    public static FragmentMyPosts newInstance() {
        return new FragmentMyPosts();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Registers this fragment as the load-more listener, so reaching the end of recyclerView
        // calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);

        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView addView = emptyView.findViewById(R.id.add);
        textView.setText("暂无帖子信息哦");
        addView.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until the first request finishes, since both callbacks turn it
        // on, so the placeholder does not appear while the list is still loading.
        adapter.isUseEmpty(false);
    }

    /**
     * Built on the first close tap and reused afterwards, so its button listeners are attached
     * only once.
     */
    private EasyPopup popupClose;
    /**
     * Holds the post from the latest close tap; the popup and the dialog act on whatever this
     * holds when their buttons are pressed.
     */
    private PostsItem deleteItem;
    @Override
    protected void onItemCloseClick(PostsItem item) {
        if (popupClose == null) {
            popupClose = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_my_posts_list_close)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(0xFF000000)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            // Dismisses the popup before the confirm step so the popup and the dialog are never on
            // screen together.
            popupClose.getContentView().findViewById(R.id.delete).setOnClickListener(v -> {
                popupClose.dismiss();
                doDelete();
            });
            popupClose.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popupClose.dismiss());
        }
        // Set on every call, including when the popup already exists, so a reused popup deletes
        // the post that was just tapped.
        this.deleteItem = item;
        popupClose.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void doDelete() {
        if (deleteItem == null) {
            return;
        }

        BasicDialog dialog = new BasicDialog(context);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后不可恢复，确定要删除吗");
        dialog.setCancelText("取消");
        dialog.setOkText("删除");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int i, BasicDialog dialog) {
                // Only button index 1 sends the request; any other index closes the dialog without
                // sending anything.
                if (i == 1) {
                    doDeleteNet(deleteItem);
                }
            }
        });
        dialog.show();
    }
    private void doDeleteNet(final PostsItem item) {
        showLoading(context);
        String url = Api.getApi("/circlePost/deleteCirclePost");
        Map<String, String> params = new HashMap<>();
        params.put("id", item.getId());
        params.put("status", "1");

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("帖子已删除");
                    // Looks the post up again when the response arrives, because the list may have
                    // been refreshed or extended while the request ran; if no equal item remains,
                    // nothing is removed.
                    int index = adapter.getData().indexOf(item);
                    if (index >= 0) {
                        adapter.remove(index);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });

    }

    private void initNet(final int page) {
        String url = Api.getApi("/circlePost/findUserAllCirclePost");
        Map<String, String> params = new HashMap<>();
        // The user id comes from the stored "cuserId" preference, with an empty string as the
        // default.
        params.put("cUserId", (String) SPUtils.get(context, "cuserId", ""));
        params.put("status", "0");
        params.put("page", "" + page);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), error);
                // A failed first load also enables the empty view, so the placeholder shows
                // instead of a blank list.
                adapter.isUseEmpty(true);
                // A failed page after the first marks load-more as failed so it can be retried; a
                // failed first page only stops the refresh.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<PostsItem> orderList = JSON.parseArray(response.getData(), PostsItem.class);
                    if (page == 1) {
                        adapter.setNewData(orderList);
                        // Turns load-more off when the first page does not fill the screen, so a
                        // short list does not keep asking for more.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page ends paging through loadMoreEnd and leaves
                        // currentPage unchanged; e.g. with currentPage 2, an empty page 3 keeps it
                        // at 2.
                        if (S.isNotEmpty(orderList)) {
                            adapter.addData(orderList);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(getActivity(), response.getMessage());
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
        initNet(currentPage + 1);
    }

    @Override
    protected void onAdapterConvert(BaseViewHolder helper, PostsItem item) {
        super.onAdapterConvert(helper, item);

        // Shows the close view on every row of this list.
        helper.setGone(R.id.close, true);
    }
}
