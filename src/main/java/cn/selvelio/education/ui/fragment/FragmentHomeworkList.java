/*
 * Shows a list of homework tasks loaded page by page from the server, or one task when created
 * with an id, with an image grid and a downloadable attachment list inside each card. initNet
 * fetches the data into MyAdapter, whose convert fills each card and nests an ImgAdapter and a
 * FileAdapter list; the file action button drives FileDownloader through download and openFile. A
 * download status listener registered in initView and removed in onDestroyView finds the visible
 * action labels by URL tag and rewrites them through notifyDownloadDataChanged. Two local
 * broadcasts, sent by refreshList and refreshItemReadStatus, either reload page one or mark one
 * item as read in any instance whose view exists.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.FileData;
import cn.selvelio.education.bean.HomeworkItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AddHomeworkActivity;
import cn.selvelio.education.ui.activity.HomeworkInfoActivity;
import cn.selvelio.education.ui.activity.InfoReadStatusActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * Lazily loaded list fragment; it also acts as the pull-to-refresh listener, so a swipe calls
 * onRefresh, which reloads page one.
 */
public class FragmentHomeworkList extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays -1 unless the "studentId" argument was supplied; initNet sends this value for
     * non-teacher users, so with no argument it sends -1.
     */
    private long studentId = -1;
    //单个作业的id，不为空时只显示这一条
    private String id;

    /**
     * The action name comes from the simple class name and is sent through LocalBroadcastManager,
     * so only receivers inside this app process get it.
     */
    private static final String ACTION_REFRESH_LIST = FragmentHomeworkList.class.getSimpleName() + "_refresh";

    /**
     * Any instance whose localReceiver is registered (between initView and onDestroyView) shows
     * the refresh spinner and reloads page one.
     */
    public static void refreshList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_LIST));
    }

    private static final String ACTION_REFRESH_ITEM_READ_STATUS = FragmentHomeworkList.class.getSimpleName() + "_refresh_item_read_status";

    /**
     * The id is matched against each loaded item's getId() turned into a string, so it must be
     * passed in that same decimal text form.
     */
    public static void refreshItemReadStatus(Context context, String id) {
        Intent intent = new Intent(ACTION_REFRESH_ITEM_READ_STATUS);
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Read once in onCreate; it decides the card title, whether read status is shown, whether
     * studentId is sent, the notice counts row and the empty view's add button.
     */
    private boolean isTeacher;

    /**
     * No arguments: paged list mode with studentId left at -1.
     */
    public static FragmentHomeworkList newInstance() {
        return new FragmentHomeworkList();
    }

    /**
     * Paged list mode filtered by the given student id when the user is not a teacher.
     */
    public static FragmentHomeworkList newInstance(long studentId) {
        FragmentHomeworkList fragment = new FragmentHomeworkList();
        Bundle bundle = new Bundle();
        bundle.putLong("studentId", studentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Single-task mode: a non-empty id switches off paging, the empty view and card clicks, and
     * loads only that task.
     */
    public static FragmentHomeworkList newInstance(String id) {

        FragmentHomeworkList fragment = new FragmentHomeworkList();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_refresh_recycler;
    }

    /**
     * Arguments are read here, before initView, because initView already branches on id when it
     * sets up paging and the empty view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            studentId = getArguments().getLong("studentId", -1);
            id = getArguments().getString("id");
        }
        isTeacher = MyApplication.isTeacher(context);
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    /**
     * Builds the list, its paging and empty view, and registers both the broadcast receiver and
     * the download listener that onDestroyView later removes.
     */
    @Override
    protected void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorGreen));
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setItemViewCacheSize(-1);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Scrolling near the end asks for page + 1, where page is the last page that loaded
        // successfully.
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
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // isUseEmpty(false) keeps the empty view hidden until the first response arrives; both
        // initNet list callbacks turn it back on, so an empty result shows it only after loading.
        if (TextUtils.isEmpty(id)) {
            View EmptyView1 = LayoutInflater.from(requireContext()).inflate(R.layout.layout_homework_list_empty, null);
            if (isTeacher) {
                EmptyView1.findViewById(R.id.add).setOnClickListener(v -> AddHomeworkActivity.startActivity(requireContext()));
            } else {
                EmptyView1.findViewById(R.id.add).setVisibility(View.GONE);
            }
            adapter.setEmptyView(EmptyView1);
            adapter.isUseEmpty(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Raw pixel gaps: the first card gets 30 on top, every card gets 30 left, right and
        // bottom, so two neighbouring cards sit 30 apart and the first one also 30 from the top.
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

        // Registered here and unregistered in onDestroyView, along with the download listener below.
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_LIST);
        filter.addAction(ACTION_REFRESH_ITEM_READ_STATUS);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(localReceiver, filter);

        // Each status callback finds the action labels for the callback's URL among the visible
        // rows and repaints them, so progress shows without rebinding the adapter.
        downloadListener = new OnFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                // Uses the URL passed to the callback to find the rows, then shows a toast naming
                // the failure type.
                List<TextView> targetView = findViews(url);
                for (TextView view : targetView) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
                // Known failure types from FileDownloadStatusFailReason and HttpFailReason each
                // map to their own message; any other type is logged and reported as unknown.
                String failType = failReason.getType();
                StringBuilder sb = new StringBuilder();
                sb.append("下载失败：");
                if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failType)) {
                    sb.append("目标资源不存在。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                    sb.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                    sb.append("连接资源超时，请检查网络。");
                } else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failType)) {
                    sb.append("无效的HTTP状态码。");
                } else if (FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR.equals(failType)) {
                    sb.append("下载文件出错。");
                } else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failType)) {
                    sb.append("未探测到文件资源。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                    sb.append("存储空间已满。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failType)) {
                    sb.append("存储空间不可写入。");
                } else {
                    L.w(failType);
                    sb.append("未知原因，请检查网络连接是否可用");
                }
                showToast(requireContext(), sb.toString());
            }
        };
        FileDownloader.registerDownloadStatusListener(downloadListener);
    }

    private OnFileDownloadStatusListener downloadListener;


    /**
     * Walks the outer list's attached children and, in each, takes the first descendant tagged
     * with this URL (FileAdapter.convert tags each file row's item_main with its URL), then its
     * action TextView.
     */
    private List<TextView> findViews(String url) {
        List<TextView> views = new ArrayList<>();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            int childCount = manager.getChildCount();
            for (int i = 0; i <= childCount; i++) {
                View view = manager.getChildAt(i);
                if (view != null) {
                    // findViewWithTag compares tags with equals, so only a file row's String tag
                    // can match; the outer card's item_main carries a HomeworkItem tag and does
                    // not.
                    View view1 = view.findViewWithTag(url);
                    if (view1 != null) {
                        TextView textView = view1.findViewById(R.id.action);
                        if (textView != null) {
                            views.add(textView);
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * Turns a FileDownloader status code into the action label; the label text is also what the
     * user sees as the next step the button will take in actionClick.
     */
    private void notifyDownloadDataChanged(DownloadFileInfo downloadFileInfo, TextView action) {
        if (action == null) {
            return;
        }
        if (downloadFileInfo != null) {
            // FileDownloader 的下载状态码
            switch (downloadFileInfo.getStatus()) {
                // Codes 0, 7 and 8 offer a fresh download, matching actionClick, which calls
                // download for the same codes.
                case 0:
                case 7:
                case 8:
                    action.setText("重新下载");
                    break;
                case 1:
                    action.setText("等待中");
                    break;
                case 2:
                case 3:
                    action.setText("准备中");
                    break;
                case 4:
                    // Shows progress as a whole percentage: 512 of 2048 bytes gives 0.25,
                    // formatted with no fraction digits as "25%".
                    long downloadSize = downloadFileInfo.getDownloadedSizeLong();
                    long totalSize = downloadFileInfo.getFileSizeLong();
                    float progress = (float) downloadSize / totalSize;
                    NumberFormat format = NumberFormat.getPercentInstance();
                    format.setMaximumFractionDigits(0);
                    format.setMaximumIntegerDigits(3);
                    format.setMinimumFractionDigits(0);
                    format.setMinimumIntegerDigits(1);
                    format.format(progress);
                    action.setText(String.format("%s", format.format(progress)));
                    break;
                case 5:

                    // Code 5 shows "查看" (view) only if the saved file is still on disk; if it was
                    // removed, the label falls back to "下载" and actionClick downloads it again.
                    File targetFile = new File(downloadFileInfo.getFilePath());
                    if (targetFile.exists()) {
                        action.setText("查看");
                    } else {
                        action.setText("下载");
                    }
                    break;
                case 6:
                    action.setText("已暂停");
                    break;
                case 9:
                    action.setText("重试中");
                    break;
            }
        } else {
            // No record in FileDownloader for this URL means nothing has been started yet, so the
            // plain download label is shown.
            action.setText("下载");
        }
    }

    @Override
    protected void loadDatas() {

    }

    /**
     * Last page that loaded successfully; initNet's parameter shadows it and is copied back only
     * on success, so a failed or empty load-more retries the same next page.
     */
    private int page = 1;

    /**
     * 供父类懒加载使用
     */
    @Override
    public void onFirstUserVisible() {
        // Posted so the spinner is set after the layout has been laid out; the first load then
        // runs with the refresh indicator visible.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                initNet(1);
            }
        });
    }

    /**
     * Single-task mode calls findOneStudentTask and returns early; otherwise it requests one page
     * of findAllStudentTask and either replaces (page 1) or appends (later pages) the adapter
     * data.
     */
    private void initNet(int page) {
        if (S.isNotEmpty(id)) {//根据id搜索一个
            final String api = Api.getApi("/schStudentTask/findOneStudentTask");
            final Map<String, String> params = new HashMap<>();
            params.put("studentTaskId", id);
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {

                @Override
                public void onError(String msg) {
                    S.stopRefresh(swipeRefreshLayout);
                    showToast(getActivity(), msg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    S.stopRefresh(swipeRefreshLayout);
                    if (res.isSuccess()) {
                        HomeworkItem item = JSON.parseObject(res.getData(), HomeworkItem.class);
                        if (item != null) {
                            // The single task is shown as a one-item list so the same adapter and
                            // card layout serve both modes.
                            List<HomeworkItem> items = Collections.singletonList(item);
                            adapter.setNewData(items);
                            // Opening an unread task marks it read on the server; setHomeworkRead
                            // then broadcasts so that lists showing this task update their label.
                            if (item.getReadStatus() != 1) {
                                setHomeworkRead(id);
                            }
                        } else {
                            showToast(getActivity(), "获取失败，该作业可能已被删除");
                        }
                    } else {
                        showToast(getActivity(), res.getMessage());
                    }
                }
            });
            return;
        }
        final String api = Api.getApi("/schStudentTask/findAllStudentTask");
        final Map<String, String> params = new HashMap<>();
        // The server reads the page number from the "pages" key, sent as text.
        params.put("pages", page + "");
        // Teachers send no studentId; students send the stored one.
        if (!isTeacher) {
            params.put("studentId", studentId + "");
        }
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                // From now on an empty data set shows the empty view set up in initView.
                adapter.isUseEmpty(true);
                showToast(getActivity(), msg);
                // Only a load-more request (page above 1) has a pending load-more state to mark as
                // failed; a page-one failure only stops the spinner.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<HomeworkItem> items = JSON.parseArray(res.getData(), HomeworkItem.class);
                    // Page one replaces the data, which covers both the first load and
                    // pull-to-refresh.
                    if (page == 1) {
                        adapter.setNewData(items);
                        // If page one does not fill the screen, load-more is switched off so an
                        // empty scroll does not keep requesting page two.
                        adapter.disableLoadMoreIfNotFullPage();
                        FragmentHomeworkList.this.page = page;
                    } else {
                        // An empty later page ends paging and leaves page unchanged; for example
                        // after page 2 loaded, an empty page 3 calls loadMoreEnd and page stays 2.
                        if (S.isNotEmpty(items)) {
                            adapter.addData(items);
                            FragmentHomeworkList.this.page = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(getActivity(), res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Posts the read update for one task and, on success, broadcasts refreshItemReadStatus; errors
     * are ignored, so the label simply stays unread.
     */
    private void setHomeworkRead(String id) {
        final String api = Api.getApi("/schStudentTask/updateCount");
        final Map<String, String> params = new HashMap<>();
        params.put("studentTaskId", id);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(getActivity(), api, params) {
            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    refreshItemReadStatus(requireContext(), id);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipe refresh always restarts from page one, discarding appended pages.
        initNet(1);
    }

    /**
     * Binds one homework card; the nested image and file lists keep their adapters when rows are
     * recycled and only get new data.
     */
    private class MyAdapter extends BaseQuickAdapter<HomeworkItem, BaseViewHolder> {
        /**
         * 3dp on every side of each thumbnail, so neighbouring images sit 6dp apart.
         */
        RecyclerView.ItemDecoration imgItemDecoration = new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(requireContext(), 3);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        };

        /**
         * Zero offset on every side, so file rows sit flush against each other.
         */
        RecyclerView.ItemDecoration fileItemDecoration = new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(requireContext(), 0);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = size;
                outRect.bottom = size;
                outRect.left = size;
                outRect.right = size;
            }
        };

        public MyAdapter() {
            super(R.layout.item_homework_list);
        }

        /**
         * The clicked view's tag holds the HomeworkItem set in convert; the detail screen gets its
         * id as a string.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeworkItem item = (HomeworkItem) v.getTag();
                HomeworkInfoActivity.startActivity(requireContext(), item.getId() + "");
            }
        };

        /**
         * Opens the read-status screen for this task; the last argument is 1 when readView was
         * tapped and 0 for unreadView.
         */
        private View.OnClickListener readClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeworkItem item = (HomeworkItem) v.getTag();
                InfoReadStatusActivity.startActivity(activity,
                        "STUDENT_TASK",
                        item.getId() + "",
                        item.getSchoolId() + "",
                        item.getClassId() + "",
                        v.getId() == R.id.readView ? 1 : 0);
            }
        };

        /**
         * Resolved once per adapter so convert does not look the colour up for every row.
         */
        private int colorGreen = getResources().getColor(R.color.colorGreen);

        @Override
        protected void convert(BaseViewHolder helper, HomeworkItem item) {
            // Uses teacherTypeName when teacherType is null or empty.
            String teacherType = TextUtils.isEmpty(item.getTeacherType()) ? item.getTeacherTypeName() : item.getTeacherType();
            helper.setText(R.id.tv_class, isTeacher ? item.getClassName() : teacherType);
            helper.setText(R.id.tv_time, item.getCreateTime());
            helper.setText(R.id.tv_content, item.getContent());
            // Students see a green "已读" (read) or grey "未读" (unread) label; teachers get none.
            if (isTeacher) {//老师不显示已读状态
                helper.setGone(R.id.tv_status, false);
            } else {
                helper.setGone(R.id.tv_status, true);
                if (item.getReadStatus() == 1) {
                    helper.setText(R.id.tv_status, "已读");
                    helper.setTextColor(R.id.tv_status, colorGreen);
                } else {
                    helper.setText(R.id.tv_status, "未读");
                    helper.setTextColor(R.id.tv_status, Color.GRAY);
                }
            }

            helper.setGone(R.id.menuView, false);
            final RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            // Touches on the nested grid are shifted by the grid's left and top offsets and handed
            // to item_main, so tapping the image area still gives the card its press and click.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX() + recyclerView.getLeft();
                    float y = event.getY() + recyclerView.getTop();
                    MotionEvent ev = MotionEvent.obtain(
                            event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            x, y,
                            event.getMetaState()
                    );
                    return helper.getView(R.id.item_main).onTouchEvent(ev);
                }
            });
            // Rows without image URLs hide the grid, because a recycled row may still show an
            // earlier card's images.
            if (S.isNotEmpty(item.getImageAccessUrl())) {
                recyclerView.setVisibility(View.VISIBLE);
                initRecyclerView(recyclerView, item.getImageAccessUrl());
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            final RecyclerView fileList = helper.getView(R.id.fileList);
            fileList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX() + fileList.getLeft();
                    float y = event.getY() + fileList.getTop();
                    MotionEvent ev = MotionEvent.obtain(
                            event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            x, y,
                            event.getMetaState()
                    );
                    return helper.getView(R.id.item_main).onTouchEvent(ev);
                }
            });
            // Same for attachments: a recycled row's old file list is hidden when this item has
            // none.
            if (S.isNotEmpty(item.getEnclosureAccessUrl())) {
                fileList.setVisibility(View.VISIBLE);
                initFileList(fileList, item);
            } else {
                fileList.setVisibility(View.GONE);
            }

            // Counts below zero show as 0, and unread is notice minus read clamped at 0: 30 sent
            // and 25 read shows 5, while 32 read shows 0.
            helper.setText(R.id.noticeCount, Math.max(item.getNoticeCount(), 0) + "");
            helper.setText(R.id.readCount, Math.max(item.getReadCount(), 0) + "");
            helper.setText(R.id.unreadCount, Math.max(item.getNoticeCount() - item.getReadCount(), 0) + "");
            // The notice counts row appears only for teachers in list mode.
            boolean visible = isTeacher && TextUtils.isEmpty(id);
            helper.setGone(R.id.noticeLayout, visible);
            helper.getView(R.id.readView).setTag(item);
            helper.getView(R.id.readView).setOnClickListener(readClick);
            helper.getView(R.id.unreadView).setTag(item);
            helper.getView(R.id.unreadView).setOnClickListener(readClick);

            // In single-task mode the card is not clickable; in list mode a tap opens the detail
            // screen through infoClick.
            if (S.isNotEmpty(id)) {
                helper.getView(R.id.item_main).setClickable(false);
            } else {
                helper.getView(R.id.item_main).setTag(item);
                helper.getView(R.id.item_main).setOnClickListener(infoClick);
            }
        }

        /**
         * Creates the 3-column grid adapter only the first time this nested list is bound; on
         * later binds the existing ImgAdapter gets the new list, so decorations are not added
         * again.
         */
        private void initRecyclerView(RecyclerView recyclerView, List<String> imageList) {
            if (S.isNotEmpty(imageList)) {
                recyclerView.setVisibility(View.VISIBLE);
                if (recyclerView.getAdapter() == null) {
                    ImgAdapter adapter = new ImgAdapter(imageList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3, OrientationHelper.VERTICAL, false));
                    recyclerView.addItemDecoration(imgItemDecoration);
                } else {
                    ((ImgAdapter) recyclerView.getAdapter()).setNewData(imageList);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds one FileData per attachment URL from parallel lists that may be shorter or null;
         * missing names and sizes stay null.
         */
        private void initFileList(RecyclerView recyclerView, HomeworkItem item) {
            if (S.isNotEmpty(item.getEnclosureAccessUrl())) {
                List<FileData> fileDataList = new ArrayList<>(item.getEnclosureAccessUrl().size());
                for (int i = 0; i < item.getEnclosureAccessUrl().size(); i++) {
                    String fileName = null;
                    if (item.getEnclosureName() != null && i < item.getEnclosureName().size()) {
                        fileName = item.getEnclosureName().get(i);
                    }
                    // An empty display name falls back to the entry with the same index in
                    // enclosureAliYunName; with 3 URLs and 2 names, the third file uses that
                    // list's third entry if present.
                    if (TextUtils.isEmpty(fileName) && item.getEnclosureAliYunName() != null && i < item.getEnclosureAliYunName().size()) {
                        fileName = item.getEnclosureAliYunName().get(i);
                    }
                    String size = null;
                    if (item.getEnclosureSize() != null && i < item.getEnclosureSize().size()) {
                        size = item.getEnclosureSize().get(i);
                    }
                    FileData fileData = new FileData();
                    fileData.setName(fileName);
                    fileData.setUrl(item.getEnclosureAccessUrl().get(i));
                    fileData.setSize(size);
                    fileDataList.add(fileData);
                }
                recyclerView.setVisibility(View.VISIBLE);
                // As with images, the adapter, layout manager and decoration are set up once, then
                // reused with new data.
                if (recyclerView.getAdapter() == null) {
                    FileAdapter adapter = new FileAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), OrientationHelper.VERTICAL, false));
                    recyclerView.addItemDecoration(fileItemDecoration);
                    adapter.setNewData(fileDataList);
                } else {
                    ((FileAdapter) recyclerView.getAdapter()).setNewData(fileDataList);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles both local actions: a list refresh reloads page one with the spinner shown, and a
     * read-status update changes the first loaded item with the matching id.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        initNet(1);
                    }
                });
            } else {
                if (ACTION_REFRESH_ITEM_READ_STATUS.equals(intent.getAction())) {
                    String id1 = intent.getStringExtra("id");
                    // Only the loaded items are searched; an id that is not loaded changes
                    // nothing.
                    final List<HomeworkItem> items = adapter.getData();
                    for (int i = 0; i < items.size(); i++) {
                        if ((items.get(i).getId() + "").equals(id1)) {
                            // The item is changed in place and only its row is rebound, so scroll
                            // position and other rows stay as they are.
                            items.get(i).setReadStatus(1);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in initView so no receiver or listener keeps using this
        // fragment's views after they are destroyed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(localReceiver);
        FileDownloader.unregisterDownloadStatusListener(downloadListener);
    }

    /**
     * Asks FileDownloader to detect the URL first: a new file is created and started, one already
     * known is restarted, and a detect failure shows a toast.
     */
    private void download(final FileData item) {
        FileDownloader.detect(item.getUrl(), new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                // The file is saved under the attachment's display name rather than the detected
                // fileName.
                FileDownloader.createAndStart(url, saveDir, item.getName());
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                FileDownloader.reStart(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                String failType = failReason.getType();
                StringBuilder sb = new StringBuilder();
                sb.append("下载失败：");
                // Detect failures map to their own messages; unknown types log both type and
                // message.
                if (DetectBigUrlFileFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                    sb.append("下载url不合法。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                    sb.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                    sb.append("连接资源超时，请检查网络后重试。");
                } else if (DetectBigUrlFileFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failType)) {
                    sb.append("目标资源不存在，请检查下载路径是否正确。");
                } else if (DetectBigUrlFileFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failType)) {
                    sb.append("无效的HTTP状态码。");
                } else {
                    L.w(failType);
                    L.w(failReason.getMessage());
                    sb.append("未知原因，请检查网络连接是否可用");
                }
                showToast(activity, sb.toString());
            }
        });
    }

    /**
     * Shows image URLs as rounded thumbnails; tapping one opens the preview at that position over
     * the whole list.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {
        private int dp2 = S.dp2px(requireContext(), 2);

        public ImgAdapter(@Nullable List<String> data) {
            super(R.layout.layout_image_view, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.imageView);
            // Disk cache keeps the transformed thumbnail, which is centre-cropped and then rounded
            // by 2dp.
            Glide.with(FragmentHomeworkList.this)
                    .load(item)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(dp2)))
                    .into(imageView);
            // The adapter position is stored on the view so the shared click listener knows which
            // image was tapped.
            imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped view's on-screen bounds are passed to the preview together with all image
            // URLs of this card.
            Rect bounds = new Rect();
            v.getGlobalVisibleRect(bounds);
            int position = (int) v.getTag(R.id.tag_001);
            MyGPreviewActivity.start(FragmentHomeworkList.this, bounds, getData(), position);
        }
    }

    /**
     * Lists a card's attachments; the action label reflects the FileDownloader status for the
     * file's URL, or "打开" (open) for a file with no URL.
     */
    private class FileAdapter extends BaseQuickAdapter<FileData, BaseViewHolder> {

        public FileAdapter() {
            super(R.layout.item_file_for_homework_no_card);
        }


        /**
         * Chooses the next step from the current status: codes 0, 7, 8 download, 1 to 4 pause, 5
         * opens the saved file or downloads again if it is gone, 6 resumes, and other codes do
         * nothing.
         */
        private View.OnClickListener actionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileData fileData = (FileData) v.getTag();
                if (S.isNotEmpty(fileData.getUrl())) {
                    DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(fileData.getUrl());
                    if (downloadFileInfo != null) {
                        switch (downloadFileInfo.getStatus()) {
                            case 0:
                            case 7:
                            case 8:
                                download(fileData);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                FileDownloader.pause(fileData.getUrl());
                                break;
                            case 5:
                                File targetFile = new File(downloadFileInfo.getFilePath());
                                if (targetFile.exists()) {
                                    openFile(v, targetFile);
                                } else {
                                    download(fileData);//再来一次
                                }
                                break;
                            case 6:
                                FileDownloader.start(fileData.getUrl());
                                break;
                            default:
                                break;
                        }
                    } else {
                        // No FileDownloader record yet, so this first tap starts a download.
                        download(fileData);
                    }
                } else if (fileData.getFile() != null && fileData.getFile().exists()) {
                    openFile(v, fileData.getFile());
                } else {
                    showToast(requireContext(), "该附件已被删除");
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, FileData item) {
            helper.setText(R.id.fileName, item.getName());
            // A size is shown in full-width brackets only when present, and cleared otherwise so
            // recycled rows lose the old value.
            if (TextUtils.isEmpty(item.getSize())) {
                helper.setText(R.id.fileSize, "");
            } else {
                helper.setText(R.id.fileSize, "（" + item.getSize() + "）");
            }
            TextView action = helper.getView(R.id.action);
            action.setTag(item);
            action.setOnClickListener(actionClick);
            if (S.isNotEmpty(item.getUrl())) {
                DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(item.getUrl());
                notifyDownloadDataChanged(downloadFileInfo, action);
            } else {
                action.setText("打开");
            }
            // The URL tag is what findViews searches for when download callbacks arrive, so the
            // status listener can find this row's label.
            helper.getView(R.id.item_main).setTag(item.getUrl());
        }
    }

    /**
     * Image files, judged by a MIME type starting with "image", open in the preview as a one-item
     * list; any other type, or no MIME type, goes to S.openFile.
     */
    private void openFile(View view, File file) {
        String mime = S.getMimeTypeFromFile(file);
        if (mime != null && mime.startsWith("image")) {
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            MyGPreviewActivity.start(this, r, Collections.singletonList(file.getAbsolutePath()), 0);
        } else {
            S.openFile(requireContext(), file);
        }
    }
}
