/*
 * Shows the current user's draft posts in a paged, pull-to-refresh list where rows can be ticked
 * for bulk deletion or reopened for editing. initNet fetches one page using the user id kept in
 * SPUtils. Page 1 replaces the adapter data and later pages append to it, and currentPage moves
 * forward only when a page succeeds. Selection state is stored on each PostsItem, and
 * notifySelectedChanged recounts it to update an action label that lives in the host activity. The
 * public doDelete() gathers the selected ids, asks for confirmation in a dialog, sends one delete
 * request and then reloads from page 1.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AddPostsActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDraftPosts extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Found in the host activity's view tree, not in this fragment's layout, so it can be null;
     * notifySelectedChanged checks for that before touching it.
     */
    private TextView actionText;
    private MyAdapter adapter;
    /**
     * Last page that loaded successfully, and load-more asks for currentPage + 1. It starts at 0,
     * but every first load asks for page 1 explicitly.
     */
    private int currentPage;
    private int deleteColor;
    private int normalColor = Color.GRAY;

    public static FragmentDraftPosts newInstance() {
        return new FragmentDraftPosts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are looked up in onCreate, before initView. The label lookup only finds the
        // view if the activity's layout is already inflated by then; otherwise actionText stays
        // null and the label is never updated.
        deleteColor = getResources().getColor(R.color.color_delete);
        actionText = activity.findViewById(R.id.actionText);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        adapter = new MyAdapter();
        // Binding gives the adapter its RecyclerView, which setOnLoadMoreListener and
        // disableLoadMoreIfNotFullPage later work against.
        adapter.bindToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 25 raw pixels, not dp, of space below every row.
                outRect.bottom = 25;
            }
        });

        View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty,null);
        TextView textView = inflate.findViewById(R.id.textView);
        TextView add = inflate.findViewById(R.id.add);
        textView.setText("暂无草稿信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(inflate);
        // The empty message stays hidden until a response or error arrives, so it does not flash
        // before the first page loads; both callbacks switch it on.
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(this,recyclerView);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 1 and replaces the current rows.
        initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        initNet(currentPage +1);
    }

    @Override
    public void onFirstUserVisible() {
        // On first visibility the spinner is started and page 1 is loaded.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Worked example: after pages 1 and 2, currentPage is 2 and load-more asks for 3. If page 3 is
     * empty, loadMoreEnd closes paging and currentPage stays 2. If it errors, loadMoreFail leaves
     * the footer ready to retry page 3.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/circlePost/findUserAllCirclePost");
        Map<String, String> map = new HashMap<>();
        // Falls back to an empty string when no user id has been saved.
        map.put("cUserId", (String) SPUtils.get(activity, "cuserId", ""));
        map.put("status", "1");
        map.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                adapter.isUseEmpty(true);
                // Only a load-more request has a footer to mark as failed; a failed page 1 just
                // stops the spinner and shows the toast.
                if (page>1)
                    adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes jsonBean) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (jsonBean.isSuccess()) {
                    List<PostsItem> list = JSON.parseArray(jsonBean.getData(), PostsItem.class);
                    if (page==1){
                        adapter.setNewData(list);
                        // When page 1 does not fill the screen, load-more is switched off, so a
                        // short list does not trigger a page 2 request right away.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                        // The rows have just been replaced, so the delete label is recounted
                        // against the new list.
                        notifySelectedChanged();
                    }else if (S.isNotEmpty(list)){
                        adapter.addData(list);
                        currentPage = page;
                        adapter.loadMoreComplete();
                    }else{
                        adapter.loadMoreEnd();
                    }
                } else {
                    showToast(jsonBean.getMessage());
                    if (page>1)
                        adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Scans every loaded row, across all pages, for ticked items and passes their ids to
     * S.getArrayStringFormat with a comma separator. If nothing is ticked, it shows a hint and
     * sends no request.
     */
    public void doDelete() {
        int count = 0;
        ArrayList<String> ids = new ArrayList<>();
        for (PostsItem item : adapter.getData()) {
            if (item.isSelected()) {
                count++;
                ids.add(item.getId());
            }
        }
        if (count > 0) {
            doDelete(S.getArrayStringFormat(ids,","));
        } else {
            showToast("请先选中要删除的草稿");
        }
    }

    /**
     * Example: two ticked rows set the label to the delete text with "(2)" in the delete colour,
     * and zero restores the plain text in gray. Each call recounts from scratch, so it stays right
     * after toggles, reloads and deletions.
     */
    public void notifySelectedChanged() {
        int count = 0;
        for (PostsItem item : adapter.getData()) {
            if (item.isSelected()) {
                count++;
            }
        }
        if (actionText!=null) {
            if (count > 0) {
                actionText.setText(String.format("删除(%s)", count));
                actionText.setTextColor(deleteColor);
            } else {
                actionText.setText("删除");
                actionText.setTextColor(normalColor);
            }
        }
    }

    /**
     * Only the dialog result 1 sends the request. Any other button, or cancelling, leaves the
     * drafts untouched.
     */
    private void doDelete(final String ids) {
        BasicDialog dialog = new BasicDialog(activity);
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后不可恢复，确定要删除吗");
        dialog.setCancelText("取消");
        dialog.setOkText("删除");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog dialog) {
                if (which == 1) {
                    doDeleteNet(ids);
                }
            }
        });
        dialog.show();
    }

    private void doDeleteNet(String ids) {
        activity.showLoading();
        String url = Api.getApi("/circlePost/deleteCirclePost");
        Map<String, String> param = new HashMap<>();
        param.put("id", ids);
        // The ids string goes in the single "id" parameter, sent together with status "0".
        param.put("status", "0");
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String error) {
                BaseFragment.closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes jsonBean) {
                BaseFragment.closeLoading();
                if (jsonBean.isSuccess()) {
                    showToast("已删除");
                    // After a successful delete, page 1 is reloaded so the removed rows disappear
                    // and currentPage resets.
                    S.startRefresh(swipeRefreshLayout, new Runnable() {
                        @Override
                        public void run() {
                            initNet(1);
                        }
                    });
                } else {
                    showToast(jsonBean.getMessage());
                }
            }
        });

    }

    private class MyAdapter extends BaseQuickAdapter<PostsItem, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_draft);
        }

        private int dp5 = S.dp2px(activity,5);
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item stored under tag_001 in convert. Its on-screen rectangle is
                // passed to the preview so it can start from the thumbnail's position.
                final PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                // Posts with a video open the video preview with the first image as cover and a
                // start position of 0. Otherwise the image gallery opens at index 0.
                if (S.isNotEmpty(item.getVideoAccessUrl())) {
                    MyGPreviewVideoActivity.startVideo(activity, rect, item.getImageAccessUrl().get(0), item.getVideoAccessUrl().get(0), item.getTitle(),0L);
                } else {
                    MyGPreviewActivity.start(FragmentDraftPosts.this, rect, item.getImageAccessUrl(), 0);
                }
            }
        };
        /**
         * Attached to the row card. tag_002 holds that row's selection icon, so the tick is
         * updated in place without rebinding the row; the label count is refreshed afterwards.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostsItem item = (PostsItem) v.getTag(R.id.tag_001);
                ImageView headView = (ImageView) v.getTag(R.id.tag_002);
                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    headView.setImageResource(R.mipmap.ic_select_red);
                } else {
                    headView.setImageResource(R.mipmap.ic_no_select);
                }
                notifySelectedChanged();
            }
        };
        /**
         * Loads the full post by id before opening the editor, with a loading indicator shown
         * meanwhile. Only a parsed, non-null post opens AddPostsActivity. A failed request, or a
         * success that yields no post, falls through to a toast with the server message.
         */
        private View.OnClickListener resendClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostsItem item = (PostsItem) v.getTag();
                activity.showLoading();
                String url = Api.getApi("/circlePost/findOneCirclePost");
                Map<String,String> param = new HashMap<>();
                param.put("id",item.getId());
                param.put("page","1");
                NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
                    @Override
                    public void onError(String error) {
                        activity.closeLoading();
                        showToast(error);
                    }

                    @Override
                    public void onResponse(HttpRes jsonBean) {
                        activity.closeLoading();
                        if (jsonBean.isSuccess()) {
                            PostsItem post = JSON.parseObject(jsonBean.getData(),PostsItem.class);
                            if (post!=null) {
                                AddPostsActivity.startActivity(activity, post);
                                return;
                            }
                        }
                        showToast(jsonBean.getMessage());
                    }
                });
            }
        };

        /**
         * Shared by every row: a placeholder while the image loads, then rounded corners through
         * RoundTransform with radius 5.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity,5));

        @Override
        protected void convert(BaseViewHolder helper, PostsItem item) {

            // A null type is treated like any unknown type, so every type other than LIFE or
            // ADVERTISEMENT gets the default label.
            String type = item.getPostType();
            if (type == null) {
                type = "PARENTING";
            }
            switch (type) {
                case "LIFE":
                    helper.setText(R.id.nick, "生活专题投稿");
                    break;
                case "ADVERTISEMENT":
                    helper.setText(R.id.nick, "广告专题投稿");
                    break;
                default:
                    helper.setText(R.id.nick, "育儿专题投稿");
            }

            helper.setText(R.id.time, item.getStrDate());

            {
                ImageView imageView = helper.getView(R.id.imageView);
                TextView picCount = helper.getView(R.id.picCount);
                // Hidden first because row views are recycled. It is shown again only for
                // multi-image posts without a video; for example, three images show "1/3".
                picCount.setVisibility(View.INVISIBLE);
                if (S.isNotEmpty(item.getImageAccessUrl())) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(FragmentDraftPosts.this).load(item.getImageAccessUrl().get(0)).priority(Priority.IMMEDIATE).apply(imageR).into(imageView);
                    if (S.isNotEmpty(item.getVideoAccessUrl())) {
                        // setGone with true makes the play icon visible; it is shown only for
                        // posts that have a video.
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
                }else{
                    // Posts without images hide both the thumbnail and the play icon.
                    imageView.setVisibility(View.GONE);
                    helper.setGone(R.id.play, false);
                }
            }

            ImageView headView = helper.getView(R.id.headIv);
            // Set from the item's stored state on every bind, so a recycled row never keeps
            // another row's tick.
            if (item.isSelected()) {
                headView.setImageResource(R.mipmap.ic_select_red);
            } else {
                headView.setImageResource(R.mipmap.ic_no_select);
            }

            ImageView imageView = helper.getView(R.id.imageView);
            imageView.setOnClickListener(imageClick);

            helper.setText(R.id.title, item.getTitle());

            helper.setText(R.id.content, item.getContent());

            // The edit button gets the item as a plain, unkeyed tag, unlike the card, which uses
            // tag_001 and tag_002.
            helper.getView(R.id.followView).setTag(item);
            helper.getView(R.id.followView).setOnClickListener(resendClick);
            helper.getView(R.id.cardView).setTag(R.id.tag_001, item);
            helper.getView(R.id.cardView).setTag(R.id.tag_002, headView);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }




    }

}
