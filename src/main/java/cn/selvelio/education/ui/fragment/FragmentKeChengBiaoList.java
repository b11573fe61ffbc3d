/*
 * Loads pages of course-file records from the server and shows them in a list, with one action
 * button per row that downloads, pauses, resumes or opens that row's file through FileDownloader.
 * initNet fetches a page for the school and name filter from setData. MyAdapter binds each JSON
 * record, puts a FileData on the action button and tags the row root with the file URL. The
 * download status listener registered in initView uses that URL tag, through findViews, to relabel
 * visible buttons with notifyDownloadDataChanged. actionClick picks what a click does from the
 * same status groups that label the button. currentPage is shared between the load-more listener
 * and initNet, and the listener is unregistered in onDestroyView.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.FileData;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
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

public class FragmentKeChengBiaoList extends FragmentRefreshRecycler {

    /**
     * One listener serves every row's action button; it keeps no per-row state and reads the row's
     * FileData from the view tag set in convert.
     */
    private View.OnClickListener actionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileData data = (FileData) v.getTag();
            // A row with a remote URL is driven by the downloader's record for that URL; a row
            // without one can only open a local file.
            if (S.isNotEmpty(data.getUrl())) {
                DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(data.getUrl());
                // A null record means the downloader has no entry for this URL, so the click
                // starts a new download through detection.
                if (downloadFileInfo != null) {
                    // These status groups match the ones notifyDownloadDataChanged uses for
                    // labels, so the click does what the button text offers; status 9 and any
                    // unlisted code fall to default and do nothing.
                    switch (downloadFileInfo.getStatus()) {
                        case 0:
                        case 7:
                        case 8:
                            // download
                            download(data);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // pause
                            FileDownloader.pause(data.getUrl());
                            break;
                        case 6:
                            // restart
                            FileDownloader.start(data.getUrl());
                            break;
                        case 5:
                            // open
                            File file = new File(downloadFileInfo.getFilePath());
                            if (file.exists()) {
                                openFile(v, file);
                            } else {
                                download(data);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    download(data);
                }
            } else {
                // getFile may be null; both a null and a missing file lead to the deleted-file
                // toast.
                if (data.getFile() != null && data.getFile().exists()) {
                    openFile(v, data.getFile());
                } else {
                    BaseFragment.showToast(requireContext(), "该文件已被删除");
                }
            }
        }
    };

    /**
     * Binds one server JSON record per row, using item_ke_cheng_biao as the row layout.
     */
    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_ke_cheng_biao);
        }

        @Override
        protected void convert(BaseViewHolder holder, JSONObject o) {
            // Glide is bound to the fragment, so image loads follow the fragment's lifecycle.
            ImageView iv_pic = holder.getView(R.id.pic);
            Glide.with(FragmentKeChengBiaoList.this).load(o.getString("formatImage")).into(iv_pic);

            holder.setText(R.id.name, o.getString("fileName"));
            holder.setText(R.id.date, o.getString("strDate"));
            holder.setText(R.id.type, o.getString("fileFormat"));
            holder.setText(R.id.size, o.getString("fileSize"));

            // A new FileData is built on each bind: url is the aliFileName the downloader keys on,
            // and name joins fileName and fileFormat with nothing between them, e.g. "notes" and
            // ".pdf" give "notes.pdf". download later saves the file under this name.
            FileData data = new FileData();
            data.setUrl(o.getString("aliFileName"));
            data.setName(o.getString("fileName") + o.getString("fileFormat"));
            data.setSize(o.getString("fileSize"));

            TextView action = holder.getView(R.id.action);
            action.setTag(data);
            action.setOnClickListener(actionClick);
            // With a URL the label reflects the downloader's current record, or 下载 when there is
            // none; without a URL the button only offers to open.
            if (S.isNotEmpty(o.getString("aliFileName"))) {
                DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(o.getString("aliFileName"));
                notifyDownloadDataChanged(downloadFileInfo, action);
            } else {
                action.setText("打开");
            }


            // Tagging the row root with the URL lets findViews match downloader callbacks to
            // visible rows; a row without a URL gets a null tag.
            holder.getView(R.id.item_main).setTag(data.getUrl());
        }
    }

    public static FragmentKeChengBiaoList newInstance() {
        return new FragmentKeChengBiaoList();
    }

    private MyAdapter adapter;
    /**
     * Last page loaded with success; load more asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * school and nj form the request filter in initNet; when null, empty strings are sent.
     */
    private NameId school;
    private NameId nj;

    /**
     * Stores the filter and reloads from page 1; if the view isn't built yet, onFirstUserVisible
     * returns early and only the fields are kept.
     */
    public void setData(NameId school, NameId nj) {
        this.school = school;
        this.nj = nj;
        onFirstUserVisible();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemViewCacheSize(-1);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);

        // The empty view stays off (isUseEmpty(false)) until a request finishes, since both
        // initNet callbacks turn it on; this keeps the empty message from showing before any data
        // arrives.
        View empty = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView content = empty.findViewById(R.id.textView);
        TextView tv = empty.findViewById(R.id.add);
        tv.setVisibility(View.GONE);
        content.setText("暂无内容哦");
        adapter.setEmptyView(empty);
        adapter.isUseEmpty(false);
        // A failed or empty page leaves currentPage unchanged, so the next load-more asks for the
        // same page number again.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                initNet(currentPage + 1);
            }
        }, recyclerView);

        // Each callback relabels only the buttons of rows currently laid out; other rows take
        // their label from the downloader record when convert binds them again.
        downloadListener = new OnFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                // downloadFileInfo may be null here, in which case notifyDownloadDataChanged shows
                // 下载.
                List<TextView> views = findViews(url);
                for (TextView action : views) {
                    notifyDownloadDataChanged(downloadFileInfo, action);
                }
                // The toast text is built from the failure type; each recognised type adds its own
                // explanation.
                StringBuilder msgBuilder = new StringBuilder("下载失败：");
                if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
                    msgBuilder.append("目标资源不存在。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
                    msgBuilder.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
                    msgBuilder.append("连接资源超时，请检查网络。");
                } else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
                    msgBuilder.append("无效的HTTP状态码。");
                } else if (FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR.equals(failReason.getType())) {
                    msgBuilder.append("下载文件出错。");
                } else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
                    msgBuilder.append("未探测到文件资源。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
                    msgBuilder.append("存储空间已满。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
                    msgBuilder.append("存储空间不可写入。");
                } else {
                    // Unrecognised failure types are logged before the generic message is added.
                    L.w(failReason.getType());
                    msgBuilder.append("未知原因，请检查网络连接是否可用");
                }
                BaseFragment.showToast(requireContext(), msgBuilder.toString());

            }
        };
        FileDownloader.registerDownloadStatusListener(downloadListener);
    }

    private OnFileDownloadStatusListener downloadListener;

    /**
     * Returns the action buttons of attached rows whose subtree holds a view tagged with this URL,
     * or an empty list when there is no layout manager. The null checks skip indexes with no child
     * and rows tagged for another URL.
     */
    private List<TextView> findViews(String url) {
        List<TextView> actions = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return actions;

        for (int i = 0; i <= layoutManager.getChildCount(); i++) {
            View item = layoutManager.getChildAt(i);
            if (item == null) continue;

            item = item.findViewWithTag(url);
            if (item == null) continue;

            TextView action = item.findViewById(R.id.action);
            if (action != null) actions.add(action);
        }
        return actions;
    }

    /**
     * Turns a downloader record into the button label; a null record shows 下载, and unlisted codes
     * leave the text as it was.
     */
    private void notifyDownloadDataChanged(DownloadFileInfo downloadFileInfo, TextView action) {
        if (action == null) return;
        if (downloadFileInfo != null) {
            switch (downloadFileInfo.getStatus()) {
                case 1:
                    action.setText("等待中");
                    break;
                case 0:
                case 7:
                case 8:
                    action.setText("重新下载");
                    break;
                case 9:
                    action.setText("重试中");
                    break;
                case 2:
                case 3:
                    action.setText("准备中");
                    break;
                case 6:
                    action.setText("已暂停");
                    break;
                case 4:
                    // show the downloaded share as a whole percentage
                    float downloadProgress = (float) downloadFileInfo.getDownloadedSizeLong() / downloadFileInfo.getFileSizeLong();
                    // With no fraction digits and one to three integer digits, 0.25 formats as 25%
                    // and a finished ratio as 100%; the sign placement follows the default locale.
                    NumberFormat percentInstance = NumberFormat.getPercentInstance();
                    percentInstance.setMaximumFractionDigits(0);
                    percentInstance.setMaximumIntegerDigits(3);
                    percentInstance.setMinimumFractionDigits(0);
                    percentInstance.setMinimumIntegerDigits(1);
                    String downloadProgressString = percentInstance.format(downloadProgress);
                    action.setText(String.format("%s", downloadProgressString));
                    break;
                case 5:
                    // The same file check as the click handler: a missing file shows 下载, so the
                    // next click downloads again.
                    File file = new File(downloadFileInfo.getFilePath());
                    if (file.exists()) {
                        action.setText("查看");
                    } else {
                        action.setText("下载");
                    }
                    break;

                default:
                    break;
            }
        } else {
            action.setText("下载");
        }
    }

    @Override
    public void onFirstUserVisible() {
        // A null swipeRefreshLayout means the view isn't created yet; otherwise S.startRefresh is
        // given the page-1 load to run.
        if (swipeRefreshLayout == null) return;
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1, which replaces the adapter data on success.
        initNet(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops status callbacks with the view that initView registered them for. Their toasts
        // call requireContext, which throws once the fragment is detached.
        FileDownloader.unregisterDownloadStatusListener(downloadListener);
    }

    /**
     * Detects the URL before downloading. A new file is created and started in the detected
     * saveDir, under the row's own name instead of the detected fileName. An existing record is
     * restarted. A failure ends in a toast.
     */
    private void download(FileData item) {
        FileDownloader.detect(item.getUrl(), new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                FileDownloader.createAndStart(url, saveDir, item.getName());
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                FileDownloader.reStart(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                StringBuilder msgBuilder = new StringBuilder("下载失败：");
                if (DetectBigUrlFileFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
                    msgBuilder.append("下载url不合法。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
                    msgBuilder.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
                    msgBuilder.append("连接资源超时，请检查网络后重试。");
                } else if (DetectBigUrlFileFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
                    msgBuilder.append("目标资源不存在，请检查下载路径是否正确。");
                } else if (DetectBigUrlFileFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
                    msgBuilder.append("无效的HTTP状态码。");
                } else {
                    // Unrecognised detection failures log both type and message before the generic
                    // text.
                    L.w(failReason.getType());
                    L.w(failReason.getMessage());
                    msgBuilder.append("未知原因，请检查网络连接是否可用");
                }
                BaseFragment.showToast(activity, msgBuilder.toString());
            }
        });
    }

    /**
     * An image MIME type opens MyGPreviewActivity with the tapped view's on-screen rect and a
     * one-item list at index 0. Other types, or a null MIME type, go to S.openFile.
     */
    private void openFile(View view, File file) {
        String mimeTypeFromFile = S.getMimeTypeFromFile(file);
        if (mimeTypeFromFile != null && mimeTypeFromFile.startsWith("image")) {
            Rect rectScreen = new Rect();
            view.getGlobalVisibleRect(rectScreen);

            MyGPreviewActivity.start(FragmentKeChengBiaoList.this, rectScreen, Collections.singletonList(file.getAbsolutePath()), 0);
        } else {
            S.openFile(requireContext(), file);
        }
    }

    /**
     * Sends schoolId, fileName (taken from nj's name) and page. Both callbacks stop the refresh
     * spinner and enable the empty view before handling the result.
     */
    private void initNet(int page) {
        String api = Api.getApi("/courseFileInformation/findSchoolCourse");
        final Map<String, String> params = new HashMap<>();
        params.put("schoolId", school == null ? "" : school.getId() + "");
        params.put("fileName", nj == null ? "" : nj.getName());
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // Load-more failure is signalled only for later pages; a failed page 1 just shows
                // the toast and keeps the current rows.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<JSONObject> parseArray = JSON.parseArray(res.getData(), JSONObject.class);
                    // Page 1 replaces all rows and turns load more off when the rows don't fill
                    // the screen. A later page appends its rows. For example, with currentPage 2,
                    // a page 3 that returns an empty list calls loadMoreEnd and leaves currentPage
                    // at 2.
                    if (page == 1) {
                        adapter.setNewData(parseArray);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(parseArray)) {
                            adapter.addData(parseArray);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A response that isn't a success keeps the current rows and currentPage and
                    // shows the server message.
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }
}
