/*
 * Shows the signed-in counselor's profile, fetched from the server on every onResume, and lets the
 * user preview or replace the avatar. Tapping the avatar previews the URL stored under
 * "loginAvatar". Tapping edit opens an image picker whose result comes back in onActivityResult.
 * The first picked image is uploaded to OSS on a worker thread by upload. On success,
 * updateLoginAvatar sends the file name to the server and stores the returned URL under
 * "loginAvatar" for the next preview.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunShiInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息页面
 * 此页面头像可编辑
 */
public class CounselorUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used to open the picker and to match its result in onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 100;
    private ImageView mBack;
    private ImageView mImgHead;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CounselorUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .statusBarColor(R.color.color_white)
                .init();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_counselor_user_info;
    }

    @Override
    protected void init() {
        super.init();
        mBack = findViewById(R.id.backIv);
        mBack.setOnClickListener(view -> {
            finish();
        });

        S.setText(this, R.id.titleTv, "个人信息");
        mImgHead = findViewById(R.id.img_head);
        // options is shared with updateLoginAvatar, so init must run before an upload can finish.
        options = new RequestOptions().transform(new CircleCrop());
    }

    /**
     * Only attaches click listeners; onResume calls it on every resume, which simply sets the same
     * listeners again.
     */
    @Override
    protected void loadDatas() {
        mImgHead.setOnClickListener(this);
        findViewById(R.id.editHead).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
        // The profile is refetched on each resume, including a return from the picker or the
        // preview.
        initInfo();
    }

    private void initInfo() {
        String url = Api.getApi("/psyConsultant/findOneConsultant");
        Map<String, String> paramsMap = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, paramsMap, new FastJsonCallback(activity, url, paramsMap) {

            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    info = JSON.parseObject(response.getData(), ZiXunShiInfo.class);
                    notifyDataChanged();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Fills the profile views from info and does nothing while info is still null. For example,
     * employmentYears 5 shows "5年", and serviceNumber 12 shows "12".
     */
    private void notifyDataChanged() {
        if (info != null) {
            ((TextView) findViewById(R.id.nick)).setText(info.getName());
            RequestOptions options = new RequestOptions().transform(new CircleCrop());
            Glide.with(this).load(info.getHeadImageName()).apply(options).into(mImgHead);

            S.setText(this, R.id.jiBie, info.getQualification());
            S.setText(this, R.id.nianXian, info.getEmploymentYears() + "年");
            S.setText(this, R.id.renShu, info.getServiceNumber() + "");
            S.setText(this, R.id.xueLi, info.getEducation());
        }
    }

    private ZiXunShiInfo info;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_head) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Previews the cached "loginAvatar" value rather than info's head image, as a one-item
            // list starting at index 0, and passes the avatar's visible rectangle on screen.
            MyGPreviewActivity.start(
                    this,
                    rect,
                    Collections.singletonList((String) SPUtils.get(activity, "loginAvatar", "")),
                    0);
        } else if (view.getId() == R.id.editHead) {
            SelectImageActivity.startActivityForResult(this, true, 1, REQUEST_SELECT_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_IMAGE) {
            if (data != null) {
                ArrayList<String> images = data.getStringArrayListExtra("selectedPicList");
                // Only the first selected path is used. Compressing and uploading it runs on a new
                // thread, off the main thread.
                if (images != null && images.size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            upload(images.get(0));
                        }
                    }).start();
                }
            }
        }
    }

    private String fileName;

    /**
     * Runs on the worker thread, so every UI call is posted with runOnUiThread.
     */
    private void upload(String path) {
        getActivity().runOnUiThread(() -> showLoading());
        File file = new File(path);
        try {
            String getFileType = S.getImageType(file);
            L.w("getFileType:" + getFileType);
            // Non-GIF images are replaced by a compressed copy named by S.saveImageFileForUpload.
            // GIFs, and any image whose type check or compression throws, keep the original file
            // under a name with a millisecond timestamp prefix.
            if (!getFileType.equals("gif")) {
                File compressFile = S.saveImageFileForUpload(file);
                fileName = compressFile.getName();
                file = compressFile;
            } else {
                fileName = System.currentTimeMillis() + "_" + file.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = System.currentTimeMillis() + "_" + file.getName();
        }
        // For example, "a.gif" at time 1000 with userId 7 becomes "sysUser_7_1000_a.gif", stored
        // at object key "perpetualFile/sysUser_7_1000_a.gif".
        fileName = "sysUser_" + (String) SPUtils.get(activity, "userId", "") + "_" + fileName;
        OssService ossService = new OssService(MyApplication.sContext);
        ossService.initOSSClient();
        ossService.beginUpload(MyApplication.sContext, "perpetualFile/" + fileName, file.getAbsolutePath());
        // The success callback reads the fileName field, so a second upload started before this
        // one finishes would overwrite the name that gets sent.
        ossService.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onSuccess(PutObjectResult result) {
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传成功");
                    Log.i("1001", result.toString());
                    // The server receives the name without the "perpetualFile/" folder.
                    updateLoginAvatar(fileName);
                });
            }

            @Override
            public void onFailure() {
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传失败，请检查网络连接");
                });
            }

            @Override
            public void onProgressCallback(double progress) {
            }
        });
    }

    /**
     * Records the uploaded file name as the user's avatar. If the reply has a non-empty
     * loginAvatarUrl, the URL is cached for the preview and loaded into the avatar view; an empty
     * URL leaves both unchanged.
     */
    private void updateLoginAvatar(String fileName) {
        showLoading();
        String url = Api.getApi("/sysUser/updateLoginAvatar");
        Map<String, String> params = new HashMap<>();
        params.put("loginAvatar", fileName);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    JSONObject data = JSON.parseObject(response.getData());
                    String loginAvatarUrl = data.getString("loginAvatarUrl");
                    if (!TextUtils.isEmpty(loginAvatarUrl)) {
                        SPUtils.put(getActivity(), "loginAvatar", loginAvatarUrl);
                        Glide.with(getActivity()).load(loginAvatarUrl).apply(options).into(mImgHead);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private RequestOptions options;

    /**
     * Lets code inside anonymous classes and lambdas refer to the activity, where a bare this
     * would mean the inner object.
     */
    private Activity getActivity() {
        return this;
    }
}
