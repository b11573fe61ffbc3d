/*
 * Collects one face photo and links it to a record. init fixes a cache file for the source type
 * and id. Either capture screen writes that file and returns through onActivityResult, which sets
 * hasPhoto and shows a preview. Commit runs doUpload, which sends the file to the public OSS
 * bucket under a fresh name. On success, doSave posts that name with the record's ids, and a
 * successful save refreshes the three person lists and closes the screen. The loading indicator
 * stays up until the save answers or the upload fails.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.fragment.FragmentRelativesList;
import cn.selvelio.education.ui.fragment.FragmentStudentList;
import cn.selvelio.education.ui.fragment.FragmentTeacherStudentList;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 人脸采集: takes one face photo of the record named by the extras "sourceId" and "sourceType"
 * (STUDEND, RELATIVES, TEACHER or PERSONNEL) with TakeFacePhotoActivity (a photo, or a picture) or
 * TakeFaceActivity (a liveness check), uploads it and saves it
 * for that record. The lists that open it reload to show the new face status.
 */
public class FaceRecognitionActivity extends BaseActivity {

    /**
     * Shared by both capture screens, so one result branch handles either of them.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private File faceFile;
    /**
     * Set only after a capture returns OK and the file exists. Commit refuses to upload while it
     * is false.
     */
    private boolean hasPhoto;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_face_recognition;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        S.setText(this, R.id.titleTv, "人脸采集");
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used in that case.
        File dir = getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir();
        // The file is named by source type and id, for example face_STUDEND_42.jpg. Each record
        // keeps its own file, and a retake overwrites it.
        faceFile = new File(dir, "face_" + getIntent().getStringExtra("sourceType") + "_" + getIntent().getStringExtra("sourceId") + ".jpg");

        findViewById(R.id.takePhoto).setOnClickListener(v -> TakeFacePhotoActivity.takePhoto(activity, faceFile, REQUEST_TAKE_PHOTO));
        findViewById(R.id.takeLiveness).setOnClickListener(v -> TakeFaceActivity.takePhoto(activity, faceFile, REQUEST_TAKE_PHOTO));
        findViewById(R.id.commit).setOnClickListener(v -> {
            if (!hasPhoto) {
                showToast("请先拍摄人脸照片");
                return;
            }
            doUpload();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exists check ignores an OK result that left no file. A cancelled capture leaves
        // hasPhoto and any earlier preview as they were.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && faceFile.exists()) {
            hasPhoto = true;
            // The same file is written on every take, so the caches are skipped.
            Glide.with(this).load(faceFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into((ImageView) findViewById(R.id.faceIv));
            // After the first photo, the photo button reads as a retake. The liveness button keeps
            // its label.
            S.setText(this, R.id.takePhoto, "重新拍摄");
        }
    }

    private void doUpload() {
        showLoading("正在上传");
        // The object name is built from the stored userId and the current time in milliseconds;
        // for example, userId 7 gives face_7_<millis>.jpg, and a missing userId gives
        // face__<millis>.jpg.
        final String fileName = "face_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + ".jpg";
        OssService ossService = new OssService(MyApplication.sContext);
        ossService.initOSSClient();
        // OssService calls these methods on the SDK's thread, so UI work is posted with
        // runOnUiThread. OssService reports the outcome whether this callback is set before or
        // after the upload starts.
        ossService.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onSuccess(PutObjectResult result) {
                runOnUiThread(() -> doSave(fileName));
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传失败，请稍后重试");
                });
            }

            @Override
            public void onProgressCallback(double progress) {
            }
        });
        // Uploads to the public bucket under the perpetual-file/ prefix. doSave sends only
        // fileName, without that prefix.
        ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, faceFile.getAbsolutePath(), true);
    }

    private void doSave(String fileName) {
        String url = Api.getApi("/faceRecognition/saveFaceImage");
        Map<String, String> params = new HashMap<>();
        params.put("sourceId", getIntent().getStringExtra("sourceId"));
        params.put("sourceType", getIntent().getStringExtra("sourceType"));
        params.put("faceImage", fileName);
        // Both branches close the loading indicator that doUpload opened. On any failure the
        // screen stays open, so the user can commit again with the same photo.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showToast("提交成功");
                    // All three lists are told to reload, since any of them may have opened this
                    // screen and needs to show the new face status.
                    FragmentStudentList.refreshList(activity);
                    FragmentTeacherStudentList.refreshList(activity);
                    FragmentRelativesList.refreshList(activity);
                    finish();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
