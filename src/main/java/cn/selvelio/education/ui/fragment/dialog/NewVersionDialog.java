/*
 * Shows an update offer for one VersionDetail and runs its APK download through FileDownloader,
 * with the version's download URL as the key. create stores the version and listener.
 * onViewCreated reads any download record the downloader already holds to set the ok label and
 * progress bar, then registers a status listener whose callbacks keep rewriting the same views.
 * Clicks on ok start, pause, resume, retry or install depending on the record's status, while
 * cancel closes the dialog. onDestroy reports the close to the listener and unregisters the status
 * listener.
 */
package cn.selvelio.education.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.VersionDetail;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import java.io.File;
import java.text.NumberFormat;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class NewVersionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Fixed name passed to createAndStart in every detect callback, so each new download is saved
     * under this name in the directory that detect reports.
     */
    private static final String NEW_FILE_NAME = "up_1001.apk";

    private TextView title_text, content;
    private TextView cancel, ok;
    private ProgressBar progressBar;

    /**
     * Set only by create; a fragment built through the no-arg constructor leaves it null, which
     * onCreate, onViewCreated, onClick and doCancel each check.
     */
    private VersionDetail info;
    private NewVersionClickListener listener;

    /**
     * Created in onViewCreated only when info is non-null, and handed to
     * unregisterDownloadStatusListener in onDestroy.
     */
    private OnFileDownloadStatusListener downListener;
    /**
     * Set by doCancel right after it calls onFuckCancel, so onDestroy skips onCancel and the
     * listener never hears both.
     */
    private boolean isFuckCancel;

    /**
     * The version and listener go into plain instance fields rather than a Bundle, so they do not
     * survive the fragment being rebuilt by the system.
     */
    public static NewVersionDialog create(VersionDetail info, NewVersionClickListener listener) {
        NewVersionDialog newVersionDialog = new NewVersionDialog();
        newVersionDialog.info = info;
        newVersionDialog.listener = listener;
        return newVersionDialog;
    }

    /**
     * A dialog that the system rebuilds (after a rotation, say) has lost its version and listener.
     * It closes, and MainActivity, created anew, offers the version again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (info == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_version, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title_text = view.findViewById(R.id.title_text);
        content = view.findViewById(R.id.content);
        cancel = view.findViewById(R.id.cancel);
        ok = view.findViewById(R.id.ok);
        progressBar = view.findViewById(R.id.progressBar);
        // A max of 100 lets the integer percentage computed in initItemDownloading and
        // initItemPaused go straight onto the bar.
        progressBar.setMax(100);

        if (info != null) {
            // With a version present, back press and outside touches no longer close the dialog;
            // only the cancel and ok paths call dismiss.
            setCancelable(false);

            title_text.setText(info.getVersonName() + "版本升级");
            // The cancel label tells the user which path doCancel will take: a plain close, or
            // onFuckCancel followed by a close.
            if (info.isCancelable()) {
                cancel.setText("取消");
            } else {
                cancel.setText("退出");
            }
            content.setText(info.getContent());

            // Reads the record the downloader already keeps for this URL, so a reopened dialog
            // shows an earlier download's progress instead of starting blank.
            DownloadFileInfo df = FileDownloader.getDownloadFile(info.getDownloadUrl());
            if (df != null) {
                // Each status maps onto the same initItem helper the live listener uses, so the
                // first drawing matches what a callback would draw; 9 is shown like 2, and any
                // status not listed falls to default.
                switch (df.getStatus()) {
                    case 1: {
                        initItemWaiting(df);
                        break;
                    }
                    case 2: {
                        initItemPreparing(df);
                        break;
                    }
                    case 3: {
                        initItemPrepared(df);
                        break;
                    }
                    case 4: {
                        initItemDownloading(df);
                        break;
                    }
                    case 6: {
                        initItemPaused(df);
                        break;
                    }
                    // Status 5, which doOkClick handles as a finished download, is not shown as 安装
                    // here; its record goes to FileDownloader.delete and the dialog shows the
                    // plain download state.
                    case 5: {
                        FileDownloader.delete(info.getDownloadUrl(), true, null);
                        progressBar.setVisibility(View.INVISIBLE);
                        ok.setText("下载");
                        break;
                    }
                    case 7: {
                        initItemFailed(df);
                        break;
                    }
                    case 8: {
                        progressBar.setVisibility(View.INVISIBLE);
                        ok.setText("下载");
                        break;
                    }
                    case 9: {
                        initItemPreparing(df);
                        break;
                    }
                    default: {
                        progressBar.setVisibility(View.INVISIBLE);
                        ok.setText("下载");
                        break;
                    }
                }
            } else {
                // No record yet: the bar is hidden, and the first ok click takes doOkClick's null
                // branch and starts detection.
                progressBar.setVisibility(View.INVISIBLE);
                ok.setText("下载");
            }
            // ok gets its handler only when a version is present; cancel is wired below in either
            // case.
            ok.setOnClickListener(this);

            // Each callback redraws ok and the bar from the DownloadFileInfo it receives, so the
            // view follows the download while the dialog is shown.
            downListener = new OnFileDownloadStatusListener() {
                @Override
                public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                    initItemWaiting(downloadFileInfo);
                }

                @Override
                public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                    initItemPreparing(downloadFileInfo);
                }

                @Override
                public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                    initItemPrepared(downloadFileInfo);
                }

                @Override
                public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                    initItemDownloading(downloadFileInfo);
                }

                @Override
                public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                    initItemPaused(downloadFileInfo);
                }

                @Override
                public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                    initItemCompleted(downloadFileInfo);

                    // The file is checked before it goes to S.installApk; the same isFile and
                    // canRead test guards the install in doOkClick's status 5 branch.
                    File file = new File(downloadFileInfo.getFilePath());
                    if (file.isFile() && file.canRead()) {
                        L.w("安装：" + downloadFileInfo.getFilePath());
                        S.installApk(getActivity(), file, 0);
                    }
                }

                @Override
                public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                    initItemFailed(downloadFileInfo);
                }
            };
            FileDownloader.registerDownloadStatusListener(downListener);
        }

        cancel.setOnClickListener(this);
    }

    /**
     * 等待
     */
    private void initItemWaiting(DownloadFileInfo downloadFileInfo) {
        // Only the ok label changes here; the bar keeps whatever visibility and progress it
        // already had.
        ok.setText("等待中");
    }

    /**
     * 准备中
     */
    private void initItemPreparing(DownloadFileInfo downloadFileInfo) {
        ok.setText("连接中");
    }

    /**
     * 准备完成，即将开始下载
     */
    private void initItemPrepared(DownloadFileInfo downloadFileInfo) {
        ok.setText("已连接");
    }

    /**
     * 下载中
     */
    private void initItemDownloading(DownloadFileInfo downloadFileInfo) {
        progressBar.setVisibility(View.VISIBLE);

        // 计算下载百分比
        float percent = (float) downloadFileInfo.getDownloadedSizeLong()
                / downloadFileInfo.getFileSizeLong();

        // Percent is a fraction from 0 to 1. For 2,500,000 of 10,000,000 bytes it is 0.25, so the
        // bar gets 25; the int cast truncates, so 0.256 also gives 25.
        progressBar.setProgress((int) (percent * 100));

        // The percent formatter multiplies by 100 and appends the percent sign. The digit limits
        // keep the text to a whole number of one to three digits, so 0.256 rounds to 26% in the
        // label while the bar shows 25.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(0);// 小数位后的位数最多为0
        nf.setMaximumIntegerDigits(3);// 整数位最多为3
        nf.setMinimumFractionDigits(0);// 小数位后的位数最少为0
        nf.setMinimumIntegerDigits(1);// 整数位最少为1

        nf.format(percent);

        String progressStr = String.format("下载中(%s)", nf.format(percent));
        ok.setText(progressStr);
    }

    /**
     * 暂停
     */
    private void initItemPaused(DownloadFileInfo downloadFileInfo) {
        // Computes percent and sets the bar exactly as initItemDownloading does; only the label
        // differs.
        progressBar.setVisibility(View.VISIBLE);

        // 计算下载百分比
        float percent = (float) downloadFileInfo.getDownloadedSizeLong()
                / downloadFileInfo.getFileSizeLong();

        progressBar.setProgress((int) (percent * 100));

        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(0);// 小数位后的位数最多为0
        nf.setMaximumIntegerDigits(3);// 整数位最多为3
        nf.setMinimumFractionDigits(0);// 小数位后的位数最少为0
        nf.setMinimumIntegerDigits(1);// 整数位最少为1

        nf.format(percent);

        // A 0% reading is left off, so a pause before any bytes arrive shows just 暂停中.
        if (percent > 0) {
            String progressStr = String.format("暂停中(%s)", nf.format(percent));
            ok.setText(progressStr);
        } else {
            String progressStr = String.format("暂停中", nf.format(percent));
            ok.setText(progressStr);
        }
    }

    /**
     * 下载完成
     */
    private void initItemCompleted(DownloadFileInfo downloadFileInfo) {
        // Called only from the live completion callback; it fills the bar and labels ok 安装 before
        // the install attempt that follows it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(100);
        ok.setText("安装");
    }

    /**
     * 下载失败
     */
    private void initItemFailed(DownloadFileInfo downloadFileInfo) {
        // Only the label changes; the next ok click on a status 7 record runs detect again in
        // doOkClick.
        ok.setText("下载失败");
    }

    @Override
    public void onClick(View v) {
        // The switch matches view ids, so one handler serves both buttons.
        switch (v.getId()) {
            case R.id.cancel:
                doCancel();
                break;

            case R.id.ok:
                // With no version there is nothing to download, so ok just closes the dialog.
                if (info != null) {
                    doOkClick();
                } else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * A cancelable version, or no version, just closes, and onDestroy then reports onCancel. A
     * non-cancelable one reports onFuckCancel first and sets the flag so onDestroy stays silent.
     * With no listener, neither call is made, but the dialog still closes.
     */
    private void doCancel() {
        if (info == null || info.isCancelable()) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onFuckCancel();
                isFuckCancel = true;
            }
            dismiss();
        }
    }

    private void doOkClick() {
        // The local info shadows the field: this.info is the VersionDetail, and info is the
        // downloader's record for its URL.
        DownloadFileInfo info = FileDownloader.getDownloadFile(this.info.getDownloadUrl());
        if (info == null) {
            // An empty URL leaves nothing to download, so only a toast is shown and the dialog
            // stays open.
            if (TextUtils.isEmpty(this.info.getDownloadUrl())) {
                show(getContext(), "该APP暂不可下载");
            } else {
                // detect checks the URL before anything is created. A new file is created and
                // started under NEW_FILE_NAME, and a URL the downloader already knows is
                // restarted. On failure a toast appears, and the dialog closes only if the version
                // may be canceled, so a forced update stays on screen.
                FileDownloader.detect(this.info.getDownloadUrl(), new OnDetectBigUrlFileListener() {
                    @Override
                    public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                        FileDownloader.createAndStart(url, saveDir, NEW_FILE_NAME);
                    }

                    @Override
                    public void onDetectUrlFileExist(String url) {
                        FileDownloader.reStart(url);
                    }

                    @Override
                    public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                        show(getContext(), "下载失败，请前往应用市场更新");
                        if (NewVersionDialog.this.info == null || NewVersionDialog.this.info.isCancelable()) {
                            dismiss();
                        }
                    }
                });
            }
        } else {
            // The record's status picks the action: 6 resumes, 7 and 8 go through detect again, 5
            // installs or downloads again, 1 and 4 pause, and any other status is only logged.
            switch (info.getStatus()) {
                case 6: {
                    // 暂停，则继续下载
                    L.w("继续下载：" + info.getUrl());
                    FileDownloader.start(info.getUrl());
                    break;
                }
                case 7: {
                    // 失败，则重新下载
                    L.w("重新下载：" + info.getUrl());
                    // A failed download is retried through detect rather than start, with the same
                    // three callbacks as the no-record branch.
                    FileDownloader.detect(this.info.getDownloadUrl(), new OnDetectBigUrlFileListener() {
                        @Override
                        public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                            FileDownloader.createAndStart(url, saveDir, NEW_FILE_NAME);
                        }

                        @Override
                        public void onDetectUrlFileExist(String url) {
                            FileDownloader.reStart(url);
                        }

                        @Override
                        public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                            show(getContext(), "下载失败，请前往应用市场更新");
                            if (NewVersionDialog.this.info == null || NewVersionDialog.this.info.isCancelable()) {
                                dismiss();
                            }
                        }
                    });
                    break;
                }
                case 5: {
                    // 下载完成
                    File file = new File(info.getFilePath());
                    // A record can report completion while its file is missing or unreadable; in
                    // that case detect starts over instead of installing.
                    if (file.isFile() && file.canRead()) {
                        L.w("安装：" + info.getFilePath());
                        S.installApk(getActivity(), file, 0);
                    } else {
                        L.w("重新下载：" + this.info.getDownloadUrl());
                        FileDownloader.detect(this.info.getDownloadUrl(), new OnDetectBigUrlFileListener() {
                            @Override
                            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                                FileDownloader.createAndStart(url, saveDir, NEW_FILE_NAME);
                            }

                            @Override
                            public void onDetectUrlFileExist(String url) {
                                FileDownloader.reStart(url);
                            }

                            @Override
                            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                                show(getContext(), "下载失败，请前往应用市场更新");
                                if (NewVersionDialog.this.info == null || NewVersionDialog.this.info.isCancelable()) {
                                    dismiss();
                                }
                            }
                        });
                    }
                    break;
                }
                case 8: {
                    // 文件不存在
                    L.w("文件不存在，重新下载：" + info.getUrl());
                    FileDownloader.detect(this.info.getDownloadUrl(), new OnDetectBigUrlFileListener() {
                        @Override
                        public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {
                            FileDownloader.createAndStart(url, saveDir, NEW_FILE_NAME);
                        }

                        @Override
                        public void onDetectUrlFileExist(String url) {
                            FileDownloader.reStart(url);
                        }

                        @Override
                        public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                            show(getContext(), "下载失败，请前往应用市场更新");
                            if (NewVersionDialog.this.info == null || NewVersionDialog.this.info.isCancelable()) {
                                dismiss();
                            }
                        }
                    });
                    break;
                }
                case 1:
                case 4: {
                    // 等待中或下载中,则暂停
                    L.w("暂停：" + info.getUrl());
                    // A click while waiting or downloading pauses. Once the record reports 6, the
                    // next click resumes, so ok toggles between the two.
                    FileDownloader.pause(info.getUrl());
                    break;
                }
                default: {
                    // Statuses 2, 3 and 9, which the view shows as connecting states, land here,
                    // so clicks during connection only log.
                    L.w("不处理：" + info.getUrl());
                    break;
                }
            }
        }
    }

    /**
     * A download that fails after the dialog has closed has no context left to tell.
     */
    private void show(Context context, String s) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Any close that doCancel did not report as onFuckCancel, such as a dismiss after a failed
        // detect, reaches the listener as onCancel.
        super.onDestroy();
        if (!isFuckCancel && listener != null) {
            listener.onCancel();
        }
        // Only the callbacks to this fragment stop; the download is not paused here and can go on
        // after the dialog closes.
        FileDownloader.unregisterDownloadStatusListener(downListener);
    }

    /**
     * Close notifications for the caller: onCancel for an ordinary close, and onFuckCancel when
     * cancel is pressed on a non-cancelable version.
     */
    public interface NewVersionClickListener {
        void onCancel();

        void onFuckCancel();
    }
}
