/*
 * Shows class notices in a pull-to-refresh RecyclerView, either as a paged list from findAll or as
 * the single notice that an id argument selects through findOne. Both modes go through initNet. In
 * list mode the page field records the last page loaded, so each load-more request asks for the
 * next page. Row buttons in MyAdapter confirm and then delete or publish a notice, and afterwards
 * call refreshList. That local broadcast makes every instance whose receiver is registered reload
 * page 1. Image URLs in each row fill a nested three-column grid built by ImgAdapter, and tapping
 * an image opens a preview.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.ClassNoticeItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AddClassNoticeActivity;
import cn.selvelio.education.ui.activity.ClassNoticeInfoActivity;
import cn.selvelio.education.ui.activity.InfoReadStatusActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentClassNoticeList extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The action string is built from the class's simple name, giving
     * "FragmentClassNoticeList_refresh". The same constant is used both to send and to register,
     * so the two always match.
     */
    private static final String ACTION_REFRESH_LIST = FragmentClassNoticeList.class.getSimpleName() + "_refresh";
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * This is the last page loaded in list mode. Load-more asks for page + 1, and the field only
     * advances when that request returns rows. Example: with page 2, load-more requests 3; if page
     * 3 comes back empty, page stays 2 and the footer shows the end.
     */
    private int page = 1;

    /**
     * It needs only a Context, so any caller can make every registered list show its spinner and
     * reload page 1.
     */
    public static void refreshList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_LIST));
    }


    /**
     * List mode: type is sent as the status filter to findAll, and type 0 also shows each row's
     * menu. The id argument stays unset, so it stays empty.
     */
    public static FragmentClassNoticeList newInstance(int type) {
        FragmentClassNoticeList fragmentClassNoticeList = new FragmentClassNoticeList();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragmentClassNoticeList.setArguments(bundle);
        return fragmentClassNoticeList;
    }

    /**
     * Single-notice mode turns off load-more, the empty view, the row menu, the count layout and
     * the card click.
     */
    public static FragmentClassNoticeList newInstance(String id) {
        FragmentClassNoticeList fragmentClassNoticeList = new FragmentClassNoticeList();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragmentClassNoticeList.setArguments(bundle);
        return fragmentClassNoticeList;
    }

    /**
     * Bundle.getInt returns 0 when the key is missing, so an instance from the id factory has type
     * 0.
     */
    private int type;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields come only from arguments. If both were present, id wins, because initNet
        // checks id first.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            id = getArguments().getString("id");
        }
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Only list mode pages. The listener reads the field page when it fires, so it always asks
        // for the page after the last successful one.
        if (TextUtils.isEmpty(id)) {
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    initNet(page + 1);
                }
            }, recyclerView);
        } else {
            adapter.setEnableLoadMore(false);
        }
        if (TextUtils.isEmpty(id)) {
            View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_class_notice_list_empty, null);
            emptyView.findViewById(R.id.add).setOnClickListener(v -> AddClassNoticeActivity.startActivity(requireContext(), null));
            adapter.setEmptyView(emptyView);
            // The empty view stays off until the first list response or error turns it on, so the
            // add-notice placeholder is not shown before any data has arrived.
            adapter.isUseEmpty(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // Every row gets 30 px left, right and bottom, and only the first row also gets 30 px on
        // top. Gaps between rows are therefore 30 px, not 60.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 30;
                } else {
                    outRect.top = 0;
                }
                outRect.left = 30;
                outRect.right = 30;
                outRect.bottom = 30;
            }
        });
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        // This registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void onFirstUserVisible() {
        // The post runs the work later on the view's queue; it then shows the spinner and loads
        // page 1.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                initNet(1);
            }
        });
    }

    /**
     * The parameter page shadows the field. The field changes only through
     * FragmentClassNoticeList.this.page inside the callbacks.
     */
    private void initNet(int page) {
        // In single mode the page argument is ignored. The one parsed notice is wrapped in a
        // one-element list that replaces the adapter data.
        if(S.isNotEmpty(id)){
            String api = Api.getApi("/schNotificationManager/findOne");
            Map<String, String> params = new HashMap<>();
            params.put("Id", id);
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
                @Override
                public void onError(String errorMsg) {
                    S.stopRefresh(swipeRefreshLayout);
                    showToast(getActivity(), errorMsg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    S.stopRefresh(swipeRefreshLayout);
                    if (res.isSuccess()) {
                        ClassNoticeItem item = JSON.parseObject(res.getData(), ClassNoticeItem.class);
                        List<ClassNoticeItem> list = Collections.singletonList(item);
                        adapter.setNewData(list);
                    } else {
                        showToast(getActivity(), res.getMessage());
                    }
                }
            });
        }else{
            String api = Api.getApi("/schNotificationManager/findAll");
            Map<String, String> params = new HashMap<>();
            // type and page are sent as decimal strings, for example status "0" and pages "3".
            params.put("status", "" + type);
            params.put("pages", "" + page);
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
                @Override
                public void onError(String errorMsg) {
                    S.stopRefresh(swipeRefreshLayout);
                    showToast(getActivity(), errorMsg);
                    // After a failure the empty view becomes usable, so a failed first load with
                    // no rows shows the placeholder. Only a failed load-more (page > 1) marks the
                    // footer as failed.
                    adapter.isUseEmpty(true);
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }

                @Override
                public void onResponse(HttpRes res) {
                    S.stopRefresh(swipeRefreshLayout);
                    adapter.isUseEmpty(true);
                    if (res.isSuccess()) {
                        List<ClassNoticeItem> list = JSON.parseArray(res.getData(), ClassNoticeItem.class);
                        // Page 1 replaces all data and resets the field to 1, so a refresh
                        // restarts paging. disableLoadMoreIfNotFullPage switches load-more off
                        // when the first page does not fill the list.
                        if (page == 1) {
                            adapter.setNewData(list);
                            adapter.disableLoadMoreIfNotFullPage();
                            FragmentClassNoticeList.this.page = page;
                        } else {
                            // For a later page, rows are appended and the field advances. An empty
                            // page ends load-more and leaves the field unchanged.
                            if (S.isNotEmpty(list)) {
                                adapter.addData(list);
                                FragmentClassNoticeList.this.page = page;
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    } else {
                        showToast(getActivity(), res.getMessage());
                        // A rejected page-1 response only shows the message. A rejected later page
                        // also marks load-more as failed.
                        if (page > 1) {
                            adapter.loadMoreFail();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called by the swipe gesture, which has already shown the spinner, so only page 1 is
     * requested here.
     */
    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * The receiver does the same as the first load: it shows the spinner and reloads page 1. This
     * applies in both modes.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    initNet(1);
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(localReceiver);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_refresh_recycler;
    }

    @Override
    protected void loadDatas() {
    }

    /**
     * Row listeners are single shared instances. Each one reads its notice from the clicked view's
     * tag, and convert resets every tag on each bind, so recycled rows always act on their current
     * item.
     */
    private class MyAdapter extends BaseQuickAdapter<ClassNoticeItem, BaseViewHolder> {
        /**
         * One decoration instance is shared by all image grids. It adds 3 dp on each side, so
         * adjacent images sit 6 dp apart.
         */
        private RecyclerView.ItemDecoration imgItemDecoration = new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(FragmentClassNoticeList.this.requireContext(), 3);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        };

        public MyAdapter() {
            super(R.layout.item_class_notice_list);
        }

        /**
         * Only which == 1 starts the delete request; any other value does nothing.
         */
        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeItem item = (ClassNoticeItem) v.getTag();
                BasicDialog dialog = new BasicDialog(FragmentClassNoticeList.this.requireActivity());
                dialog.setCancelable(true);
                dialog.setEanbleBackKey(true);
                dialog.setMsg("确定要删除吗");
                dialog.setCancelText("取消");
                dialog.setOkText("确定");
                dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                    @Override
                    public void onClick(int which, BasicDialog dialog) {
                        if (which == 1) {
                            doDeleteNet(item);
                        }
                    }
                });
                dialog.show();
            }
        };
        /**
         * This is the same confirmation flow as delete, but a confirmed choice publishes the
         * notice.
         */
        private View.OnClickListener commitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeItem item = (ClassNoticeItem) v.getTag();
                BasicDialog dialog = new BasicDialog(FragmentClassNoticeList.this.requireActivity());
                dialog.setCancelable(true);
                dialog.setEanbleBackKey(true);
                dialog.setMsg("确定要发布吗");
                dialog.setCancelText("取消");
                dialog.setOkText("发布");
                dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                    @Override
                    public void onClick(int which, BasicDialog dialog) {
                        if (which == 1) {
                            doCommitNet(item);
                        }
                    }
                });
                dialog.show();
            }
        };

        /**
         * On success the row is removed locally if indexOf still finds it. The index >= 0 guard
         * covers a list that was reloaded meanwhile. The refresh broadcast then makes every
         * registered list reload page 1.
         */
        private void doCommitNet(ClassNoticeItem entity) {
            // The context is captured before the request, so the callbacks use the same one for
            // the loading dialog and toasts.
            final Context context = requireContext();
            showLoading(context);
            String api = Api.getApi("/schNotificationManager/ReleaseClassNotificationManager");
            Map<String, String> params = new HashMap<>();
            params.put("id", "" + entity.getId());
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(context, api, params) {
                @Override
                public void onError(String errorMsg) {
                    closeLoading();
                    showToast(context, errorMsg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();
                    if (res.isSuccess()) {
                        int index = MyAdapter.this.getData().indexOf(entity);
                        if (index >= 0) {
                            MyAdapter.this.remove(index);
                        }
                        refreshList(context);
                        showToast(context, "已发布");
                    } else {
                        showToast(context, res.getMessage());
                    }
                }
            });
        }

        /**
         * Opens the add screen with the existing notice passed in, rather than null as the empty
         * view's add button does.
         */
        private View.OnClickListener editClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeItem item = (ClassNoticeItem) v.getTag();
                AddClassNoticeActivity.startActivity(requireContext(), item);
            }
        };

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeItem item = (ClassNoticeItem) v.getTag();
                ClassNoticeInfoActivity.startActivity(requireContext(), "" + item.getId());
            }
        };

        /**
         * This follows the same pattern as doCommitNet, but against the delete endpoint and with a
         * different success toast.
         */
        private void doDeleteNet(ClassNoticeItem entity) {
            final Context context = requireContext();
            showLoading(context);
            String api = Api.getApi("/schNotificationManager/delete");
            Map<String, String> params = new HashMap<>();
            params.put("id", "" + entity.getId());
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(context, api, params) {
                @Override
                public void onError(String errorMsg) {
                    closeLoading();
                    showToast(context, errorMsg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();
                    if (res.isSuccess()) {
                        int index = MyAdapter.this.getData().indexOf(entity);
                        if (index >= 0) {
                            MyAdapter.this.remove(index);
                        }
                        refreshList(context);
                        showToast(context, "已删除");
                    } else {
                        showToast(context, res.getMessage());
                    }
                }
            });
        }

        private View.OnClickListener readClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassNoticeItem item = (ClassNoticeItem) v.getTag();
                // One listener serves both count views. The last argument is 1 for readView and 0
                // for unreadView. The ids are passed as strings.
                InfoReadStatusActivity.startActivity(FragmentClassNoticeList.this.activity, "CLASS_NOTICE", "" + item.getId(), item.getSchoolId() + "", item.getClassId() + "", v.getId() == R.id.readView ? 1 : 0);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, ClassNoticeItem item) {
            helper.setText(R.id.tv_class, item.getClassName());
            helper.setText(R.id.tv_time, item.getCreateTime());
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_content, item.getContent());
            // setGone shows the menu only when type is 0 and the fragment is in list mode;
            // otherwise the menu is gone.
            helper.setGone(R.id.menuView, type == 0 && TextUtils.isEmpty(id));
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            // Forward touches on the image grid to the item view so the whole card stays clickable
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch point is shifted by the grid's left and top offsets, which turns
                    // it from grid coordinates into coordinates of the grid's parent. Example: a
                    // touch at (10, 5) in a grid at left 40, top 200 becomes (50, 205).
                    float viewX = event.getX() + recyclerView.getLeft();
                    float viewY = event.getY() + recyclerView.getTop();
                    MotionEvent scaledEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), viewX, viewY, event.getMetaState());
                    return helper.getView(R.id.item_main).onTouchEvent(scaledEvent);
                }
            });
            // The grid is hidden for items without URLs. A recycled row must not keep a previous
            // item's images visible.
            if (S.isNotEmpty(item.getAccessUrl())) {
                recyclerView.setVisibility(View.VISIBLE);
                initRecyclerView(recyclerView, item.getAccessUrl());
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            // Counts are clamped at zero. Unread is notice minus read, so 30 and 12 give 18, while
            // 5 and 7 give 0 instead of -2.
            helper.setText(R.id.noticeCount, "" + Math.max(item.getNoticeCount(), 0));
            helper.setText(R.id.readCount, "" + Math.max(item.getReadCount(), 0));
            helper.setText(R.id.unreadCount, "" + Math.max(item.getNoticeCount() - item.getReadCount(), 0));
            // The count layout appears only for status-1 notices in list mode.
            helper.setGone(R.id.noticeLayout, item.getStatus() == 1 && TextUtils.isEmpty(id));
            helper.getView(R.id.readView).setTag(item);
            helper.getView(R.id.readView).setOnClickListener(readClick);
            helper.getView(R.id.unreadView).setTag(item);
            helper.getView(R.id.unreadView).setOnClickListener(readClick);
            helper.getView(R.id.delete).setTag(item);
            helper.getView(R.id.delete).setOnClickListener(deleteClick);
            helper.getView(R.id.followView).setTag(item);
            helper.getView(R.id.followView).setOnClickListener(editClick);
            helper.getView(R.id.ok).setTag(item);
            helper.getView(R.id.ok).setOnClickListener(commitClick);
            // In single mode the card is not clickable. In list mode tapping the card opens the
            // notice detail by its id.
            if(S.isNotEmpty(id)){
                helper.getView(R.id.item_main).setClickable(false);
            }else{
                helper.getView(R.id.item_main).setTag(item);
                helper.getView(R.id.item_main).setOnClickListener(infoClick);
            }
        }

        /**
         * Recycled rows keep their grid's ImgAdapter and only swap its data. The layout manager
         * and shared decoration are added once, when the adapter is still null, so decorations
         * never stack up across binds.
         */
        private void initRecyclerView(RecyclerView recyclerView, List<String> items) {
            if (S.isNotEmpty(items)) {
                recyclerView.setVisibility(View.VISIBLE);
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new ImgAdapter(items));
                    recyclerView.setLayoutManager(new GridLayoutManager(FragmentClassNoticeList.this.requireContext(), 3, GridLayoutManager.VERTICAL, false));
                    recyclerView.addItemDecoration(imgItemDecoration);
                } else {
                    ((ImgAdapter) recyclerView.getAdapter()).setNewData(items);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each cell loads one image URL with Glide. It applies center-crop and then 2 dp rounded
     * corners.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {
        private int dp2 = S.dp2px(requireContext(), 2);

        public ImgAdapter(@Nullable List<String> data) {
            super(R.layout.layout_image_view, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.imageView);
            Glide.with(FragmentClassNoticeList.this)
                    .load(item)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(dp2)))
                    .into(imageView);
            // The bind-time position is stored under tag_001 so the shared click handler knows
            // which image was tapped.
            imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Rect bounds = new Rect();
            // The tapped view's on-screen bounds, the full URL list and the index are handed to
            // the preview screen.
            v.getGlobalVisibleRect(bounds);
            int index = (int) v.getTag(R.id.tag_001);
            MyGPreviewActivity.start(FragmentClassNoticeList.this, bounds, getData(), index);
        }
    }
}
