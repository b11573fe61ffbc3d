// Stand-in for FileDownloader's detect callback (called on the main thread).
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.file_download.base.HttpFailReason;

public interface OnDetectBigUrlFileListener {

    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends HttpFailReason {
        public static final String TYPE_URL_ILLEGAL = "TYPE_URL_ILLEGAL";
        public static final String TYPE_HTTP_FILE_NOT_EXIST = "TYPE_HTTP_FILE_NOT_EXIST";
        public static final String TYPE_BAD_HTTP_RESPONSE_CODE = "TYPE_BAD_HTTP_RESPONSE_CODE";

        public DetectBigUrlFileFailReason(String type, String message) {
            super(type, message);
        }
    }
}
