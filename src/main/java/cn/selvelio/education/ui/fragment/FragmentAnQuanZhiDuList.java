/*
 * Shows a school's list of files fetched from the server and lets each row download, pause, resume
 * or open its file through FileDownloader. setData stores the school id and starts a refresh, then
 * initNet sends the request and fills MyAdapter with the returned JSON objects. MyAdapter tags
 * each row root with the file URL and each action button with a FileData. The download status
 * listener registered in initView uses findViews to locate the buttons for a URL and relabels them
 * through notifyDownloadDataChanged. The listener stays registered from initView until
 * onDestroyView.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.FileData;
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

public class FragmentAnQuanZhiDuList extends FragmentRefreshRecycler {
    /**
     * Sent as the only request parameter; while it is empty, initNet skips the request and just
     * shows the empty view.
     */
    private String schoolId;
    private MyAdapter adapter;
    /**
     * Kept in a field so the same instance registered in initView can be unregistered in
     * onDestroyView.
     */
    private OnFileDownloadStatusListener downloadListener;
    /**
     * Page of the last successful load; only initNet sets it.
     */
    private int currentPage;

    public static FragmentAnQuanZhiDuList newInstance() {
        return new FragmentAnQuanZhiDuList();
    }

    /**
     * May be called before the view exists; onFirstUserVisible then returns early because
     * swipeRefreshLayout is still null, and the stored id is used by a later initNet call.
     */
    public void setData(String schoolId) {
        this.schoolId = schoolId;
        onFirstUserVisible();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setItemViewCacheSize(-1);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The empty view hides its add button and shows a fixed "no content" text.
        // isUseEmpty(false) keeps it hidden until initNet has finished a request, so a list that
        // hasn't loaded yet doesn't look empty.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无内容哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);
        // Every status callback does the same thing: it finds the on-screen action buttons for the
        // file URL and relabels them from the new status. Only the failure callback also shows a
        // toast.
        downloadListener = new OnFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                String url = downloadFileInfo.getUrl();
                List<TextView> views = findViews(url);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String s, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                // This callback receives the URL as a separate argument, so rows are located by s
                // rather than through downloadFileInfo.
                List<TextView> views = findViews(s);
                for (TextView view : views) {
                    notifyDownloadDataChanged(downloadFileInfo, view);
                }
                // Maps the fail type to a user message; any type not listed is logged and reported
                // with a generic hint to check the network.
                String failType = failReason.getType();
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append("下载失败：");
                if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failType)) {
                    msgBuilder.append("目标资源不存在。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                    msgBuilder.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                    msgBuilder.append("连接资源超时，请检查网络。");
                } else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failType)) {
                    msgBuilder.append("无效的HTTP状态码。");
                } else if (FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR.equals(failType)) {
                    msgBuilder.append("下载文件出错。");
                } else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failType)) {
                    msgBuilder.append("未探测到文件资源。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                    msgBuilder.append("存储空间已满。");
                } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failType)) {
                    msgBuilder.append("存储空间不可写入。");
                } else {
                    L.w(failReason.getType());
                    msgBuilder.append("未知原因，请检查网络连接是否可用");
                }
                showToast(requireContext(), msgBuilder.toString());
            }
        };
        // Registered once per view creation and removed in onDestroyView. The listener refers to
        // this fragment and its RecyclerView.
        FileDownloader.registerDownloadStatusListener(downloadListener);
    }

    /**
     * Searches only the rows the layout manager currently holds. findViewWithTag matches the row
     * whose item_main tag equals the URL (set in convert), and that row's action TextView is
     * collected. Several rows with the same URL are all returned. Rows scrolled away are not
     * updated here; convert relabels them when they are bound again.
     */
    private List<TextView> findViews(String tag) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        List<TextView> views = new ArrayList<>();
        if (layoutManager != null) {
            for (int i = 0; i <= layoutManager.getChildCount(); ++i) {
                View childView = layoutManager.getChildAt(i);
                if (childView == null) continue;
                View itemMain = childView.findViewWithTag(tag);
                if (itemMain != null) {
                    TextView pic = itemMain.findViewById(R.id.action);
                    if (pic != null) {
                        views.add(pic);
                    }
                }
            }
        }
        return views;
    }

    /**
     * Sets the action button's label from the download status. A null record means FileDownloader
     * has no entry for the URL, so the button offers a plain download. Status values not listed
     * leave the current text unchanged.
     */
    private void notifyDownloadDataChanged(DownloadFileInfo downloadFileInfo, TextView textView) {
        if (textView == null) {
            return;
        }
        if (downloadFileInfo != null) {
            // FileDownloader status codes
            switch (downloadFileInfo.getStatus()) {
                // These three statuses share the "download again" label, and the click handler
                // calls download() for the same three.
                case 0:
                case 7:
                case 8:
                    textView.setText("重新下载");
                    break;
                case 1:
                    textView.setText("等待中");
                    break;
                case 2:
                case 3:
                    textView.setText("准备中");
                    break;
                case 4:
                    // Fraction of bytes received, formatted as a whole percent. For example, 512
                    // of 2048 bytes gives 0.25, shown as 25%. At most three integer digits are
                    // kept, enough for 100%.
                    float progress = (float) downloadFileInfo.getDownloadedSizeLong() / downloadFileInfo.getFileSizeLong();
                    NumberFormat numberFormat = NumberFormat.getPercentInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    numberFormat.setMaximumIntegerDigits(3);
                    numberFormat.setMinimumFractionDigits(0);
                    numberFormat.setMinimumIntegerDigits(1);
                    String percent = numberFormat.format(progress);
                    textView.setText(String.format("%s", percent));
                    break;
                case 5: {
                    // The recorded file may no longer be on disk, so the label offers viewing only
                    // while the file exists. The click handler makes the same check before opening
                    // it.
                    File file = new File(downloadFileInfo.getFilePath());
                    if (file.exists()) {
                        textView.setText("查看");
                    } else {
                        textView.setText("下载");
                    }
                    break;
                }
                case 6:
                    textView.setText("已暂停");
                    break;
                case 9:
                    textView.setText("重试中");
                    break;
                default:
                    break;
            }
        } else {
            textView.setText("下载");
        }
    }

    @Override
    public void onFirstUserVisible() {
        if (swipeRefreshLayout == null) {
            return;
        }
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * Pairs with the register call in initView, so status updates stop reaching this fragment
     * once its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FileDownloader.unregisterDownloadStatusListener(downloadListener);
    }

    /**
     * Asks FileDownloader to probe the URL first. A new URL is created and started under the row's
     * display name (fileName plus fileFormat) instead of the detected name. A URL it already knows
     * is restarted. A failed probe shows a toast built from the fail type.
     */
    private void download(final FileData item) {
        FileDownloader.detect(item.getUrl(), new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long size) {
                FileDownloader.createAndStart(url, saveDir, item.getName());
            }

            @Override
            public void onDetectUrlFileExist(String url) {
                FileDownloader.reStart(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                String type = failReason.getType();
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append("下载失败：");
                if (DetectBigUrlFileFailReason.TYPE_URL_ILLEGAL.equals(type)) {
                    msgBuilder.append("下载url不合法。");
                } else if (HttpFailReason.TYPE_NETWORK_DENIED.equals(type)) {
                    msgBuilder.append("访问网络被拒绝，请先连接网络。");
                } else if (HttpFailReason.TYPE_NETWORK_TIMEOUT.equals(type)) {
                    msgBuilder.append("连接资源超时，请检查网络后重试。");
                } else if (DetectBigUrlFileFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(type)) {
                    msgBuilder.append("目标资源不存在，请检查下载路径是否正确。");
                } else if (DetectBigUrlFileFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(type)) {
                    msgBuilder.append("无效的HTTP状态码。");
                } else {
                    L.w(failReason.getType());
                    L.w(failReason.getMessage());
                    msgBuilder.append("未知原因，请检查网络连接是否可用");
                }
                showToast(activity, msgBuilder.toString());
            }
        });
    }

    /**
     * Images open in MyGPreviewActivity, which gets the clicked view's on-screen rectangle and a
     * one-item path list starting at index 0. Every other type, including a null MIME type, goes
     * to S.openFile.
     */
    private void openFile(View view, File dfile) {
        String mime = S.getMimeTypeFromFile(dfile);
        if (mime != null && mime.startsWith("image")) {
            Rect frame = new Rect();
            view.getGlobalVisibleRect(frame);
            MyGPreviewActivity.start(this, frame, Collections.singletonList(dfile.getAbsolutePath()), 0);
        } else {
            S.openFile(requireContext(), dfile);
        }
    }

    /**
     * The request carries only schoolId; page only decides how results are applied. Page 1
     * replaces the list and turns off load-more when the rows don't fill the screen. A later page
     * appends its rows, or ends load-more when the list comes back empty.
     */
    private void initNet(final int page) {
        if (TextUtils.isEmpty(schoolId)) {
            S.stopRefresh(swipeRefreshLayout);
            adapter.isUseEmpty(true);
            return;
        }
        String url = Api.getApi("/preventionRecord/findBySchool");
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", schoolId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errMsg) {
                // A network error also stops the spinner and enables the empty view, so the list
                // is never left in a loading state.
                S.stopRefresh(swipeRefreshLayout);
                showToast(errMsg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                // Any finished response enables the empty view, so an empty result now shows the
                // "no content" text.
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    // The data field is parsed as a JSON array of objects, and each object feeds
                    // one row in convert.
                    List<JSONObject> list = JSON.parseArray(response.getData(), JSONObject.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A failed response keeps the current rows and shows the server's message.
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Binds each JSON object to an item_ke_cheng_biao row; the file's download URL comes from the
     * aliFileName key.
     */
    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_ke_cheng_biao);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            ImageView iv_pic = helper.getView(R.id.pic);
            Glide.with(FragmentAnQuanZhiDuList.this).load(item.getString("formatImage")).into(iv_pic);
            helper.setText(R.id.name, item.getString("fileName"));
            helper.setText(R.id.date, item.getString("createTime"));
            helper.setText(R.id.type, item.getString("fileFormat"));
            helper.setText(R.id.size, item.getString("fileSize"));
            // A FileData is built on each bind and stored as the action button's tag. This gives
            // the click handler the URL and display name without reading the adapter data.
            FileData item1 = new FileData();
            item1.setUrl(item.getString("aliFileName"));
            item1.setName(item.getString("fileName") + item.getString("fileFormat"));
            item1.setSize(item.getString("fileSize"));
            TextView action = helper.getView(R.id.action);
            action.setTag(item1);
            action.setOnClickListener(actionClick);
            // Rows with an aliFileName show their current download state. Rows without one get an
            // "open" label and can only open a local file.
            if (S.isNotEmpty(item.getString("aliFileName"))) {
                DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(item.getString("aliFileName"));
                notifyDownloadDataChanged(downloadFileInfo, action);
            } else {
                action.setText("打开");
            }
            // findViews matches this tag against a download URL to route status updates to this
            // row.
            helper.getView(R.id.item_main).setTag(item1.getUrl());
        }

        private View.OnClickListener actionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all rows and reads the clicked row's FileData from the tag
                // set in convert.
                FileData item = (FileData) v.getTag();
                if (S.isNotEmpty(item.getUrl())) {
                    DownloadFileInfo downloadFile = FileDownloader.getDownloadFile(item.getUrl());
                    if (downloadFile != null) {
                        // Each click moves the download along. The three "download again" statuses
                        // restart through download(). The waiting, preparing and percent statuses
                        // pause. Status 5 opens the file if it still exists and otherwise
                        // downloads again. Status 6, labelled paused, starts again.
                        int status = downloadFile.getStatus();
                        // FileDownloader status codes
                        switch (status) {
                            case 0:
                            case 7:
                            case 8:
                                download(item);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                FileDownloader.pause(item.getUrl());
                                break;
                            case 5: {
                                File file = new File(downloadFile.getFilePath());
                                if (file.exists()) {
                                    openFile(v, file);
                                } else {
                                    download(item);
                                }
                                break;
                            }
                            case 6:
                                FileDownloader.start(item.getUrl());
                                break;
                            default:
                                break;
                        }
                    } else {
                        // FileDownloader has no record for this URL yet, so download() probes it
                        // and starts it.
                        download(item);
                    }
                } else if (item.getFile() != null && item.getFile().exists()) {
                    openFile(v, item.getFile());
                } else {
                    showToast(requireContext(), "该文件已被删除");
                }
            }
        };
    }
}
