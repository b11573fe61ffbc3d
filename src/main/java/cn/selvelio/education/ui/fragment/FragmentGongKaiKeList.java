/*
 * Shows a paged, pull-to-refresh list of open-class posts and lets the user like, reward, delete
 * or change the visibility of each one. initNet loads a page from the server into MyAdapter; the
 * refresh gesture, the first visible moment and setGrade restart at page 1, and load-more asks for
 * currentPage + 1. Clicks on rows go through listeners in MyAdapter that read the row's item from
 * view tags. The fields actionItem and selected carry the row and the reward amount from a popup
 * to the network call that follows it. Like results are sent as a local broadcast that
 * localReceiver applies to every matching row in the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.GongKaiKeItem;
import cn.selvelio.education.bean.PostsComment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.GongKaiKeInfoActivity;
import cn.selvelio.education.ui.activity.GongKaiKeXiaoHuaActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.XueBiActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公开课列表
 */
public class FragmentGongKaiKeList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created in initView and shared by the network callbacks, the broadcast receiver and the
     * popups, which all change its data and then refresh it.
     */
    protected MyAdapter adapter;
    /**
     * Sent as the gradeId query parameter on every list request; it stays null until setGrade is
     * called.
     */
    private String nj;

    /**
     * Last page that loaded; it moves forward only after a page succeeds, so a failed load-more
     * asks for the same next page again.
     */
    protected int currentPage = 1;

    /**
     * Stores the type under "type"; initNet sends it as raStatus and falls back to "1" only when
     * the fragment has no arguments at all.
     */
    public static FragmentGongKaiKeList newInstance(String type) {
        FragmentGongKaiKeList fragment = new FragmentGongKaiKeList();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View baseView) {
        // The super call must run first because it provides recyclerView, context and
        // swipeRefreshLayout, which the lines below use.
        super.initView(baseView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Leaves a fixed 25 px gap below every row. The value is in raw pixels, not dp.
                outRect.bottom = 25;
            }
        });
        // The fragment acts as the load-more listener, so reaching the list's end calls
        // onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NOTIFY_ZAN_STATUS);
        // Registered here and removed in onDestroy, so like changes broadcast by any screen update
        // this list for as long as the fragment exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Shows the refresh spinner and then loads page 1; setGrade goes through this method too,
        // so a new grade reloads from the first page.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * The page argument picks one of two paths. Page 1 replaces all data; a higher page appends to
     * it. The callbacks stop the spinner on every outcome.
     */
    private void initNet(final int page) {
        String url = Api.getApi("/openClassList/findAllOpenClassList");
        Map<String, String> map = new HashMap<>();
        // getArguments() is checked for null only; if arguments exist but have no "type",
        // getString returns null and that null is placed in the map.
        map.put("raStatus", getArguments() == null ? "1" : getArguments().getString("type"));
        map.put("gradeId", nj);
        map.put("page", "" + page);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(getActivity(), url, map) {
            @Override
            public void onError(String errorMsg) {
                S.stopRefresh(swipeRefreshLayout);
                FragmentGongKaiKeList.this.showToast(getActivity(), errorMsg);
                // The empty view is switched on again after each response so that an empty result,
                // or a failed first load, shows it.
                adapter.isUseEmpty(true);
                // Only a load-more needs to be marked failed; a page-1 error has no load-more
                // footer pending.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<GongKaiKeItem> list = JSON.parseArray(res.getData(), GongKaiKeItem.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns load-more off when the first page does not fill the screen, so a
                        // short list does not at once trigger a request for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means the data has run out. loadMoreEnd stops
                        // further requests, and currentPage stays unchanged. For example, with
                        // currentPage 3 an empty page 4 ends paging and currentPage is still 3.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(FragmentGongKaiKeList.this.getActivity(), res.getMessage());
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
        // If currentPage is 2 this asks for page 3; currentPage becomes 3 only if that page comes
        // back with items.
        initNet(currentPage + 1);
    }

    /**
     * Stores the value used as gradeId and reloads from page 1, replacing whatever rows were shown
     * before.
     */
    public void setGrade(String nj) {
        this.nj = nj;
        onFirstUserVisible();
    }

    /**
     * Row that the reward, more, delete and scope actions work on; each popup opener sets it
     * before showing, and the later callbacks read it.
     */
    private GongKaiKeItem actionItem;
    /**
     * Reward option picked in the popup; the option adapter compares rows with it by reference,
     * and doDaShangNet reads its currencyNumber.
     */
    private JSONObject selected;

    /**
     * Builds a new bottom popup on every call. It lists fixed reward amounts, and its OK button
     * sends the chosen amount for clickedItem.
     */
    private void showDaShangPopup(GongKaiKeItem clickedItem) {
        actionItem = clickedItem;
        EasyPopup popupSelectRewardMount = EasyPopup.create()
                .setContentView(requireContext(), R.layout.layout_popup_gong_kai_ke_da_shang)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();

        RecyclerView recyclerView = popupSelectRewardMount.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converts 4 dp to pixels once per decoration, and the result is applied on all four
            // sides of each option.
            private int space = S.dp2px(activity, 4);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });

        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter2 = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_xue_bi_option_2) {
            private View.OnClickListener infoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked option becomes the selection; a full redraw then moves the
                    // highlight, since convert draws every row against the shared field.
                    selected = (JSONObject) v.getTag();
                    notifyDataSetChanged();
                }
            };

            @Override
            protected void convert(@NonNull BaseViewHolder holder, JSONObject item) {
                // Reference equality works here because the options are the same JSONObject
                // instances placed in the list below.
                if (item == selected) {
                    holder.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_2201d89c);
                } else {
                    holder.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_fff);
                }
                holder.setText(R.id.xueBi, item.getString("currencyNumber") + "学币");
                holder.getView(R.id.item_main).setTag(item);
                holder.getView(R.id.item_main).setOnClickListener(infoClick);
            }
        };
        adapter2.bindToRecyclerView(recyclerView);
        List<JSONObject> list = new ArrayList<JSONObject>();

        // Six fixed amounts are offered: 10, 30, 60, 100, 150 and 200. Each is stored as a number
        // under currencyNumber and read back as a string.
        JSONObject item = new JSONObject();
        item.put("currencyNumber", 10);
        list.add(item);

        item = new JSONObject();
        item.put("currencyNumber", 30);
        list.add(item);

        item = new JSONObject();
        item.put("currencyNumber", 60);
        list.add(item);

        item = new JSONObject();
        item.put("currencyNumber", 100);
        list.add(item);

        item = new JSONObject();
        item.put("currencyNumber", 150);
        list.add(item);

        item = new JSONObject();
        item.put("currencyNumber", 200);
        list.add(item);

        // The first amount, 10, is preselected, so the popup opens with one option already
        // highlighted.
        selected = list.get(0);

        adapter2.setNewData(list);

        popupSelectRewardMount.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == null) {
                    showToast("请选择打赏金额");
                    return;
                }
                popupSelectRewardMount.dismiss();
                // actionItem was set when this popup opened, so the reward goes to the row that
                // was clicked.
                doDaShangNet(actionItem);
            }
        });

        popupSelectRewardMount.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSelectRewardMount.dismiss();
            }
        });

        popupSelectRewardMount.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the selected amount as a reward for item. On success the row is updated locally
     * instead of being reloaded from the server.
     */
    private void doDaShangNet(GongKaiKeItem item) {
        showLoading(context);
        String url = Api.getApi("/treasuryCurrencyTransactionRecords/rewardCurrency");
        Map<String, String> map = new HashMap<>();
        map.put("modularType", "OPENCLASS");
        map.put("sourceId", item.getId());
        // Reads the numeric amount as a string; with the first option this sends "10".
        map.put("currencyNumber", selected.getString("currencyNumber"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("打赏成功");
                    // Marks the row as rewarded and raises its count by one, so it shows the
                    // filled icon without a reload; for example, a count of 4 becomes 5.
                    item.setWhetherReward(1);
                    item.setRewardCount(item.getRewardCount() + 1);
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed reply can still carry data; a status of "0" there is handled as a
                    // low balance and opens the balance screen. Any other failure shows the server
                    // message.
                    JSONObject obj = JSON.parseObject(res.getData());
                    String status = obj == null ? null : obj.getString("status");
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
     * Action string shared by notifyUserZanStatus and localReceiver; any screen that sends it with
     * a post id and a status updates rows in this list.
     */
    public static final String ACTION_NOTIFY_ZAN_STATUS = "action_zan_status_gkk";

    /**
     * Sends the like state for one post; status 1 and 0 are the two values the receiver acts on.
     * sendBroadcastSync delivers it to registered receivers before it returns.
     */
    public static void notifyUserZanStatus(Context context, String postsId, int status) {
        Intent intent = new Intent(FragmentGongKaiKeList.ACTION_NOTIFY_ZAN_STATUS);
        intent.putExtra("postsId", postsId);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows that match postsId are changed in place, and then the whole list is redrawn.
            if (ACTION_NOTIFY_ZAN_STATUS.equals(intent.getAction())) {
                String postsId = intent.getStringExtra("postsId");
                int status = intent.getIntExtra("status", -1);
                // A missing status (-1) or an empty id is ignored, so a broken intent leaves the
                // list unchanged.
                if (status == -1 || !S.isNotEmpty(postsId)) {
                    return;
                }
                for (GongKaiKeItem itemSub : adapter.getData()) {
                    if (postsId.equals(itemSub.getId())) {
                        // The count changes only when the state really flips, so a repeated status
                        // leaves it alone. Unliking from a count of 0 stays at 0 because of the
                        // max with 0.
                        if (itemSub.getWhetherLiked() == 0 && status == 1) {
                            itemSub.setLikedCount(itemSub.getLikedCount() + 1);
                        } else if (itemSub.getWhetherLiked() == 1 && status == 0) {
                            itemSub.setLikedCount(Math.max(0, itemSub.getLikedCount() - 1));
                        }
                        // The stored state always takes the new status, even when the count did
                        // not change.
                        itemSub.setWhetherLiked(status);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Built on the first more-click and then reused; its buttons read actionItem when clicked, so
     * they act on the most recently opened row.
     */
    private EasyPopup popupMore;

    /**
     * Empty here; subclasses can override it to react to a tap on a row's avatar with that row's
     * cuserId.
     */
    protected void onItemHeadClick(String cuserId) {

    }

    /**
     * Records the target row, then shows the shared popup. Three buttons send scope values 1, 0
     * and 2, and the fourth asks to delete.
     */
    protected void onItemMoreClick(GongKaiKeItem item) {
        actionItem = item;

        if (popupMore == null) {
            popupMore = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_gong_kai_ke_list_more)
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
                doSetScopeNet(activity, actionItem.getId(), 1);
            });
            popupMore.getContentView().findViewById(R.id.allTv).setOnClickListener(v -> {
                popupMore.dismiss();
                doSetScopeNet(activity, actionItem.getId(), 0);
            });
            popupMore.getContentView().findViewById(R.id.selfTv).setOnClickListener(v -> {
                popupMore.dismiss();
                doSetScopeNet(activity, actionItem.getId(), 2);
            });
            popupMore.getContentView().findViewById(R.id.delete).setOnClickListener(v -> {
                popupMore.dismiss();
                doDelete();
            });
        }

        popupMore.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Empty here; subclasses can override it to change a row after MyAdapter has bound all of its
     * own views.
     */
    protected void onAdapterConvert(BaseViewHolder holder, GongKaiKeItem item) {

    }

    /**
     * Asks for confirmation before deleting; nothing happens if no row has been chosen yet.
     */
    private void doDelete() {
        if (actionItem == null) {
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
            public void onClick(int btnId, BasicDialog dialog) {
                // Only button id 1 goes on to delete; any other button just closes the dialog.
                if (btnId == 1) {
                    doDeleteNet();
                }
            }
        });
        dialog.show();
    }

    private void doDeleteNet() {
        showLoading(context);
        String url = Api.getApi("/openClassList/deleteOpenClassList");
        Map<String, String> map = new HashMap<>();
        map.put("id", actionItem.getId());
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("已删除");
                    // The index is looked up again when the reply arrives, because the list may
                    // have been refreshed in the meantime. If actionItem is no longer in the data,
                    // indexOf gives -1 and nothing is removed.
                    int index = adapter.getData().indexOf(actionItem);
                    if (index >= 0) {
                        adapter.remove(index);
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Static and tied only to the given activity, so other screens can also call it. It sends the
     * scope number as a string and shows a toast with the result, but changes no list data.
     */
    public static void doSetScopeNet(BaseActivity activity, String id, int scope) {
        String url = Api.getApi("/openClassList/updatePublicScope");
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("publicScope", "" + scope);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String errorMsg) {
                activity.showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    activity.showToast("设置成功");
                } else {
                    activity.showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Binds one post per row. Shared click listeners read the row's item, and for likes and
     * rewards also its holder, from view tags set in convert.
     */
    protected class MyAdapter extends BaseQuickAdapter<GongKaiKeItem, BaseViewHolder> {
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cast without a null check; the tag is set in convert together with this
                // listener, and that happens only for rows that have images.
                GongKaiKeItem ci = (GongKaiKeItem) v.getTag(R.id.tag_001);

                Rect vRectMi = new Rect();
                // Passes the on-screen bounds of the tapped image to the preview screen.
                v.getGlobalVisibleRect(vRectMi);

                // For posts with video, the first image is used as the cover for the first video.
                // The image list is not empty here because the listener is set only on rows that
                // have images.
                if (S.isNotEmpty(ci.getVideoUrlList())) {
                    MyGPreviewVideoActivity.startVideo(requireActivity(), vRectMi, ci.getImageUrlList().get(0), ci.getVideoUrlList().get(0), ci.getTitle(), 0);
                } else {
                    MyGPreviewActivity.start(FragmentGongKaiKeList.this, vRectMi, ci.getImageUrlList(), 0);
                }
            }
        };

        private View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongKaiKeItem ci = (GongKaiKeItem) v.getTag(R.id.tag_001);
                onItemHeadClick(ci.getCuserId());
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongKaiKeItem ci = (GongKaiKeItem) v.getTag();
                GongKaiKeInfoActivity.startActivity(context, ci.getId());
            }
        };

        private View.OnClickListener moreClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongKaiKeItem ci = (GongKaiKeItem) v.getTag();
                onItemMoreClick(ci);
            }
        };

        /**
         * Shared load options: a default image while loading, and corners rounded with a radius
         * argument of 5.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));

        private View.OnClickListener zanClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder tag is read here but not used; the like state comes back through the
                // broadcast.
                GongKaiKeItem item = (GongKaiKeItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                String url = Api.getApi("/circleLikedDetails/circleLiked");
                Map<String, String> map = new HashMap<>();
                map.put("id", item.getId());
                map.put("modularType", "OPENCLASS");
                NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(context, url, map) {
                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        if (res.isSuccess()) {
                            // If the reply data cannot be parsed, status stays 0 and is broadcast
                            // as an unlike.
                            int status = 0;
                            try {
                                JSONObject jsonObject = JSON.parseObject(res.getData());
                                status = jsonObject.getIntValue("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Updates the rows by broadcast rather than directly, so this list and
                            // any other registered receiver get the same state.
                            notifyUserZanStatus(context, item.getId(), status);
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
                GongKaiKeItem item = (GongKaiKeItem) v.getTag(R.id.tag_001);
                BaseViewHolder holder = (BaseViewHolder) v.getTag(R.id.tag_002);

                // On the user's own post this opens the list of rewards received. On anyone else's
                // post it opens the reward popup.
                if (myUuid.equals(item.getCuserId())) {
                    // 打赏记录
                    GongKaiKeXiaoHuaActivity.startActivity(activity, "OPENCLASS", item.getId(), item.getRewardCount());
                } else {
                    showDaShangPopup(item);
                }
            }
        };

        /**
         * Current user id, read once when the adapter is created; it decides which rows show the
         * more button and which open reward records.
         */
        private String myUuid = (String) SPUtils.get(activity, "cuserId", "");

        /**
         * Resolved from resources when the adapter is built, so the fragment must already be
         * attached by then.
         */
        private int colorGreen = getResources().getColor(R.color.colorAccent);
        private int commentColor = Color.parseColor("#666666");
        private int nameColor = Color.parseColor("#333333");

        public MyAdapter() {
            super(R.layout.item_gong_kai_ke_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, GongKaiKeItem item) {
            ImageView headIv = holder.getView(R.id.headIv);
            Glide.with(FragmentGongKaiKeList.this).load(item.getHeadImageName()).into(headIv);
            headIv.setTag(R.id.tag_001, item);
            headIv.setOnClickListener(headClick);

            holder.setText(R.id.nick, item.getCuserName());
            holder.setText(R.id.time, item.getStrDate());

            if (S.isNotEmpty(item.getSubjectTypeName())) {
                holder.setText(R.id.keMu, item.getSubjectTypeName());
            } else {
                holder.setText(R.id.keMu, "其他");
            }

            holder.getView(R.id.moreIv).setTag(item);
            holder.getView(R.id.moreIv).setOnClickListener(moreClick);
            // In this library, setGone(id, true) means visible. The more button shows only on the
            // user's own posts and is gone on all others.
            if (item.getCuserId() != null && item.getCuserId().equals(myUuid)) {
                holder.setGone(R.id.moreIv, true);
            } else {
                holder.setGone(R.id.moreIv, false);
            }

            ImageView imageView = holder.getView(R.id.imageView);
            TextView picCount = holder.getView(R.id.picCount);
            // Reset on every bind because holders are reused; otherwise a recycled row could keep
            // an earlier post's counter.
            picCount.setVisibility(View.INVISIBLE);
            if (S.isNotEmpty(item.getImageUrlList())) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(FragmentGongKaiKeList.this)
                        .load(item.getImageUrlList().get(0))
                        .priority(Priority.IMMEDIATE)
                        .apply(imageR).into(imageView);

                // The play icon appears only when there is video. The "1/N" counter appears only
                // on image-only posts with more than one image; for 3 images it reads "1/3".
                if (S.isNotEmpty(item.getVideoUrlList())) {
                    holder.setGone(R.id.play, true);
                } else {
                    holder.setGone(R.id.play, false);
                    if (item.getImageUrlList().size() > 1) {
                        picCount.setVisibility(View.VISIBLE);
                        picCount.setText("1/" + item.getImageUrlList().size());
                    }
                }
                imageView.setTag(R.id.tag_001, item);
                imageView.setOnClickListener(imageClick);
            } else {
                // Without images, both the picture and the play icon are hidden, and no image
                // click listener is set.
                imageView.setVisibility(View.GONE);
                holder.setGone(R.id.play, false);
            }

            holder.setText(R.id.title, item.getTitle());
            holder.setText(R.id.content, item.getContent());

            holder.setText(R.id.zanCount, "" + item.getLikedCount());
            holder.setText(R.id.commentCount, "" + item.getCommentCount());
            if (item.getWhetherLiked() == 1) {
                holder.setImageResource(R.id.zanIv, R.mipmap.ic_zan_red);
            } else {
                holder.setImageResource(R.id.zanIv, R.mipmap.ic_zan);
            }
            if (item.getWhetherReward() == 1) {
                holder.setImageResource(R.id.likeIv, R.mipmap.ic_like_yes);
            } else {
                holder.setImageResource(R.id.likeIv, R.mipmap.ic_like);
            }
            holder.setText(R.id.likeCount, "" + item.getRewardCount());

            holder.getView(R.id.likeView).setTag(R.id.tag_001, item);
            holder.getView(R.id.likeView).setTag(R.id.tag_002, holder);
            holder.getView(R.id.likeView).setOnClickListener(likeClick);

            LinearLayout commentBody = holder.getView(R.id.commentBody);
            // Cleared first because reused holders still hold comment views from an earlier post.
            commentBody.removeAllViews();
            if (S.isNotEmpty(item.getCircleCommentDetailsDtosList())) {
                TextView countTv = new TextView(context);
                countTv.setTextSize(13);
                countTv.setTextColor(commentColor);
                // The header shows the post's total comment count, while at most three comments
                // are listed below it.
                countTv.setText(String.format("查看全部%s条评论", item.getCommentCount()));
                LinearLayout.LayoutParams madyifdp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The top margin is 50 raw pixels, not dp.
                madyifdp.topMargin = 50;
                commentBody.addView(countTv, madyifdp);
                // Takes the smaller of the list size and 3. For 5 comments only the first 3 are
                // drawn; for 2, both are drawn.
                for (int i = 0, liang = Math.min(item.getCircleCommentDetailsDtosList().size(), 3); i < liang; i++) {
                    PostsComment pc = item.getCircleCommentDetailsDtosList().get(i);
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_posts_simple_comment, commentBody, false);
                    S.setText(view, R.id.name, pc.getName() + "：");
                    TextView contentTv = view.findViewById(R.id.content);
                    // SPANNABLE lets the text view hold styled content if the comment text carries
                    // any spans.
                    contentTv.setText(pc.getContent(), TextView.BufferType.SPANNABLE);
                    commentBody.addView(view);
                }
            }

            holder.getView(R.id.zanView).setTag(R.id.tag_001, item);
            holder.getView(R.id.zanView).setTag(R.id.tag_002, holder);
            holder.getView(R.id.zanView).setOnClickListener(zanClick);

            // Tapping the comment area or the card opens the post's detail screen, using the
            // item's id.
            holder.getView(R.id.commentView).setTag(item);
            holder.getView(R.id.commentView).setOnClickListener(infoClick);

            holder.getView(R.id.cardView).setTag(item);
            holder.getView(R.id.cardView).setOnClickListener(infoClick);

            // Called last, so a subclass sees the row after all the default binding is done.
            onAdapterConvert(holder, item);
        }

    }

}
