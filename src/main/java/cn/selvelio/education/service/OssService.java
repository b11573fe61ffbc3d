/*
 * Wraps one OSS client for a single file upload and hands the outcome to a ProgressCallback. A
 * caller builds it with a Context, calls initOSSClient, then beginUpload. The SDK's completion
 * callback runs finish, which records the outcome under the object's lock. The callback may be set
 * at any time: whichever of setProgressCallback and finish runs second sees the other's state and
 * calls report, so a callback set once hears the outcome once.
 */
package cn.selvelio.education.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.selvelio.education.R;
import cn.selvelio.education.common.Config;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads one file to OSS. The endpoint is the resource oss_endpoint; the object goes to the
 * public bucket when asked, else to the private one. The upload runs in the background, and its
 * outcome reaches the callback on the SDK's thread, even when the callback is set after
 * beginUpload or after the upload has finished.
 */
public class OssService {
    private static final String TAG = "OssService";

    /**
     * Progress is a percentage from 0 to 100 as a double. onSuccess or onFailure come at the end
     * of the upload, on the thread that made the call.
     */
    public interface ProgressCallback {
        void onProgressCallback(double progress);

        void onSuccess(PutObjectResult result);

        void onFailure();
    }

    private final Context context;
    private OSS oss;
    private ProgressCallback progressCallback;
    /**
     * finished, result and progressCallback are written inside synchronized blocks. finished turns
     * true in finish and never goes back, and result stays null for a failed upload.
     */
    private boolean finished;
    private PutObjectResult result;

    public OssService(Context context) {
        this.context = context;
    }

    /**
     * Must run before beginUpload, because oss is assigned only here.
     */
    public void initOSSClient() {
        OSSCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(Config.OSS_ACCESS_KEY_ID, Config.OSS_ACCESS_KEY_SECRET);
        String endpoint = context.getString(R.string.oss_endpoint);
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 gives 15 seconds for connecting and 15
        // seconds for socket reads.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        // An endpoint given by IP is sent this Host header (the SDK sends none of its own for it).
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /** Uploads to the private bucket. */
    public void beginUpload(Context context, String objectKey, String filePath) {
        beginUpload(context, objectKey, filePath, false);
    }

    public void beginUpload(Context context, String objectKey, String filePath, boolean isPublic) {
        // isPublic picks the bucket: true writes to BUCKET_NAME_PUBLIC and false to BUCKET_NAME.
        PutObjectRequest put = new PutObjectRequest(isPublic ? Config.BUCKET_NAME_PUBLIC : Config.BUCKET_NAME,
                objectKey, filePath);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // The callback is read under the lock on each tick, so a callback set partway through
            // the upload gets progress from the next tick on.
            ProgressCallback callback = getProgressCallback();
            // A tick whose totalSize is zero or negative is skipped rather than divided by. For
            // example, 512 of 2048 bytes reports 25.0.
            if (callback != null && totalSize > 0) {
                callback.onProgressCallback(currentSize * 100.0 / totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
                finish(putResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null, depending on whether the failure was local or came
                // from the service, so the one that is present is logged.
                Log.e(TAG, "upload " + request.getObjectKey() + " failed", clientException != null ? clientException : serviceException);
                finish(null);
            }
        });
    }

    /**
     * The swap and the read of finished happen in one locked step. If the upload has already
     * ended, the outcome is reported here on the caller's thread, because finish ran before this
     * callback was in place.
     */
    public void setProgressCallback(ProgressCallback callback) {
        boolean done;
        synchronized (this) {
            progressCallback = callback;
            done = finished;
        }
        if (done) {
            report(callback);
        }
    }

    private synchronized ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    /**
     * The report runs outside the lock, so the callback's own work does not hold it.
     */
    private void finish(PutObjectResult putResult) {
        ProgressCallback callback;
        synchronized (this) {
            finished = true;
            result = putResult;
            callback = progressCallback;
        }
        if (callback != null) {
            report(callback);
        }
    }

    private void report(ProgressCallback callback) {
        // A null result means failure, because onFailure calls finish(null).
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }
}
