// Stand-in for FileDownloader's delete callback (called on the main thread).
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDeleteDownloadFileListener {
    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);
}
