// Stand-in for FileDownloader: real HTTP downloads (OkHttp), statuses reported on the main thread; no init.
package org.wlf.filedownloader;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.file_download.base.HttpFailReason;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class FileDownloader {
    private static final String TYPE_UNKNOWN = "TYPE_UNKNOWN";
    /**
     * Records live here only as long as the process does, whereas the library stores them in its
     * database and reloads them after a restart.
     */
    private static final Map<String, DownloadFileInfo> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Long> DETECTED = new ConcurrentHashMap<>();
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FileDownloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private FileDownloader() {
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Every detected file is offered this shared Download folder here, whereas the library offers
     * the download directory set in its configuration.
     */
    private static String saveDir() {
        return new File(Environment.getExternalStorageDirectory(), "Download").getAbsolutePath();
    }

    private static String networkFailType(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return HttpFailReason.TYPE_NETWORK_TIMEOUT;
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException || e instanceof SecurityException) {
            return HttpFailReason.TYPE_NETWORK_DENIED;
        }
        return TYPE_UNKNOWN;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.remove(listener);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        return url == null ? null : FILES.get(url);
    }

    /** Asks the server for the file: its name (from the URL or Content-Disposition) and size. */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileFailed(url, new DetectBigUrlFileFailReason(
                            DetectBigUrlFileFailReason.TYPE_URL_ILLEGAL, "illegal url: " + url));
                }
            });
            return;
        }
        if (FILES.containsKey(url)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileExist(url);
                }
            });
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String failType;
                String message;
                try (Response response = CLIENT.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
                    if (response.isSuccessful()) {
                        final long size = Math.max(0, response.body().contentLength());
                        final String fileName = fileName(response, httpUrl);
                        DETECTED.put(url, size);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDetectNewDownloadFile(url, fileName, saveDir(), size);
                            }
                        });
                        return;
                    }
                    failType = response.code() == 404 ? DetectBigUrlFileFailReason.TYPE_HTTP_FILE_NOT_EXIST
                            : DetectBigUrlFileFailReason.TYPE_BAD_HTTP_RESPONSE_CODE;
                    message = "HTTP " + response.code();
                } catch (IOException | SecurityException e) {
                    failType = networkFailType(e);
                    message = String.valueOf(e.getMessage());
                }
                final DetectBigUrlFileFailReason reason = new DetectBigUrlFileFailReason(failType, message);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetectUrlFileFailed(url, reason);
                    }
                });
            }
        });
    }

    private static String fileName(Response response, HttpUrl url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int at = disposition.indexOf("filename=");
            if (at >= 0) {
                String name = disposition.substring(at + 9).replace("\"", "").trim();
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        List<String> segments = url.pathSegments();
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
            // keep the name as it is in the URL
        }
        return name.isEmpty() ? url.host() : name;
    }

    /** Starts downloading a detected URL into saveDir/fileName. */
    public static void createAndStart(String url, String saveDir, String fileName) {
        if (FILES.containsKey(url)) {
            start(url);
            return;
        }
        if (!DETECTED.containsKey(url)) {
            notifyFailed(url, null, FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT, "detect the url first");
            return;
        }
        DownloadFileInfo info = new DownloadFileInfo(url, new File(saveDir, fileName).getAbsolutePath(), DETECTED.get(url));
        FILES.put(url, info);
        startTask(info);
    }

    /** Continues a paused or failed download. */
    public static void start(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info != null && !TASKS.containsKey(url) && info.status != DownloadFileInfo.STATUS_COMPLETED) {
            startTask(info);
        }
    }

    /** Downloads the URL again from the first byte. */
    public static void reStart(String url) {
        DownloadFileInfo info = getDownloadFile(url);
        if (info == null) {
            return;
        }
        Task running = TASKS.remove(url);
        if (running != null) {
            running.cancelled = true;
        }
        new File(info.getFilePath()).delete();
        info.downloadedSize = 0;
        startTask(info);
    }

    public static void pause(String url) {
        Task task = url == null ? null : TASKS.get(url);
        if (task != null) {
            task.paused = true;
        }
    }

    /**
     * An unknown URL returns silently, and only the success callback is ever made here; the
     * library first calls onDeleteDownloadFilePrepared and reports an unknown URL through
     * onDeleteDownloadFileFailed.
     */
    public static void delete(String url, boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = url == null ? null : FILES.remove(url);
        if (info == null) {
            return;
        }
        Task running = TASKS.remove(url);
        if (running != null) {
            running.cancelled = true;
        }
        DETECTED.remove(url);
        if (deleteDownloadedFile) {
            new File(info.getFilePath()).delete();
        }
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteDownloadFileSuccess(info);
                }
            });
        }
    }

    private static void startTask(DownloadFileInfo info) {
        Task task = new Task(info);
        TASKS.put(info.getUrl(), task);
        info.status = DownloadFileInfo.STATUS_WAITING;
        task.post(DownloadFileInfo.STATUS_WAITING, false, 0, 0, null);
        POOL.execute(task);
    }

    private static void notifyFailed(final String url, final DownloadFileInfo info, String type, String message) {
        final FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(type, message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener listener : LISTENERS) {
                    listener.onFileDownloadStatusFailed(url, info, reason);
                }
            }
        });
    }

    private static final class Task implements Runnable {
        private final DownloadFileInfo info;
        volatile boolean paused;
        volatile boolean cancelled;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        /** Sets the status and tells the listeners, on the main thread; a final status ends the task. */
        void post(final int status, final boolean last, final float speed, final long remaining,
                  final FileDownloadStatusFailReason reason) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (last) {
                        TASKS.remove(info.getUrl(), Task.this);
                    }
                    info.status = status;
                    for (OnFileDownloadStatusListener listener : LISTENERS) {
                        switch (status) {
                            case DownloadFileInfo.STATUS_WAITING:
                                listener.onFileDownloadStatusWaiting(info);
                                break;
                            case DownloadFileInfo.STATUS_PREPARING:
                                listener.onFileDownloadStatusPreparing(info);
                                break;
                            case DownloadFileInfo.STATUS_PREPARED:
                                listener.onFileDownloadStatusPrepared(info);
                                break;
                            case DownloadFileInfo.STATUS_DOWNLOADING:
                                listener.onFileDownloadStatusDownloading(info, speed, remaining);
                                break;
                            case DownloadFileInfo.STATUS_PAUSED:
                                listener.onFileDownloadStatusPaused(info);
                                break;
                            case DownloadFileInfo.STATUS_COMPLETED:
                                listener.onFileDownloadStatusCompleted(info);
                                break;
                            default:
                                listener.onFileDownloadStatusFailed(info.getUrl(), info, reason);
                                break;
                        }
                    }
                }
            });
        }

        private void fail(String type, String message) {
            post(DownloadFileInfo.STATUS_ERROR, true, 0, 0, new FileDownloadStatusFailReason(type, message));
        }

        @Override
        public void run() {
            post(DownloadFileInfo.STATUS_PREPARING, false, 0, 0, null);
            if (paused) {
                post(DownloadFileInfo.STATUS_PAUSED, true, 0, 0, null);
                return;
            }
            File file = new File(info.getFilePath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                fail(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, "cannot create " + dir);
                return;
            }
            long have = file.isFile() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(info.getUrl());
            if (have > 0) {
                request.header("Range", "bytes=" + have + "-");
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    fail(response.code() == 404 ? FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST
                            : FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE, "HTTP " + response.code());
                    return;
                }
                boolean append = response.code() == 206;
                if (!append) {
                    have = 0;
                }
                long length = response.body().contentLength();
                if (length >= 0) {
                    info.fileSize = have + length;
                }
                info.downloadedSize = have;
                post(DownloadFileInfo.STATUS_PREPARED, false, 0, 0, null);
                if (length > 0 && dir != null && dir.getUsableSpace() < length) {
                    fail(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, "no space for " + length + " bytes");
                    return;
                }
                OutputStream out;
                try {
                    out = new FileOutputStream(file, append);
                } catch (IOException e) {
                    fail(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE, e.getMessage());
                    return;
                }
                try {
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    long lastTime = 0;
                    long lastSize = have;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (paused || cancelled) {
                            post(DownloadFileInfo.STATUS_PAUSED, true, 0, 0, null);
                            return;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            fail(dir != null && dir.getUsableSpace() < n ? FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                                    : FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR, e.getMessage());
                            return;
                        }
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= 300) {
                            float speed = lastTime == 0 ? 0 : (info.downloadedSize - lastSize) / 1024f / ((now - lastTime) / 1000f);
                            long remaining = speed > 0 && info.fileSize > 0
                                    ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                            post(DownloadFileInfo.STATUS_DOWNLOADING, false, speed, remaining, null);
                            lastTime = now;
                            lastSize = info.downloadedSize;
                        }
                    }
                } finally {
                    out.close();
                }
                if (length < 0) {
                    info.fileSize = info.downloadedSize;
                }
                post(DownloadFileInfo.STATUS_COMPLETED, true, 0, 0, null);
            } catch (IOException | SecurityException e) {
                String type = networkFailType(e);
                fail(TYPE_UNKNOWN.equals(type) ? FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR : type,
                        String.valueOf(e.getMessage()));
            }
        }
    }
}
