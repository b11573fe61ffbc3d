/*
 * Shows a school's safety rules in a list fragment that receives the schoolId extra, and lets
 * users whose position is reported as 1 upload a new rule file. A picked file goes through three
 * steps: it is uploaded to OSS on a background thread, recorded through the uploadSecurity API on
 * the UI thread, and then the fragment is told to reload. One progress dialog is shared by these
 * steps. It opens when the upload starts and closes when the save request answers or the upload
 * fails.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.fragment.FragmentAnQuanZhiDuList;
import cn.selvelio.education.utils.FileUtils;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.gyf.immersionbar.ImmersionBar;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全制度
 */
public class AnQuanZhiDuActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise results coming back from the file
     * picker.
     */
    private static final int REQUEST_SELECT_FILE = 1;

    /**
     * Created in init and used by loadDatas and after a successful save, so init must run before
     * either of them.
     */
    private FragmentAnQuanZhiDuList fragment;
    private ProgressDialog progressDialog;

    /**
     * The schoolId extra set here is read back in loadDatas and handed to the fragment.
     */
    public static void startActivity(Context context, final String schoolId) {
        Intent intent = new Intent(context, AnQuanZhiDuActivity.class);
        intent.putExtra("schoolId", schoolId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "安全制度");

        MyApplication application = (MyApplication) getApplication();
        // The upload action stays hidden unless the callback reports position 1. Its click
        // listener is attached only in that case, so other users have nothing to tap.
        application.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
            @Override
            public void onGetUserPosition(int position) {
                if (position == 1) {
                    S.setVisible(AnQuanZhiDuActivity.this, R.id.actionView, true);
                    S.setText(AnQuanZhiDuActivity.this, R.id.actionText, "上传新制度");
                    S.setVisible(AnQuanZhiDuActivity.this, R.id.actionIcon, true);
                    findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the picker in single-selection mode with at most one file and
                            // a 15 MB size setting, and returns under REQUEST_SELECT_FILE.
                            new LFilePicker()
                                    .withChooseMode(true)
                                    .withNotFoundBooks("至少选择一个文件")
                                    .withAddText("添加")
                                    .withMutilyMode(false)
                                    .withMaxNum(1)
                                    .withActivity(AnQuanZhiDuActivity.this)
                                    .withRequestCode(REQUEST_SELECT_FILE)
                                    .withIsGreater(false)
                                    .withFileSize(15 * 1024 * 1024)
                                    .start();
                        }
                    });
                }
            }
        });
        fragment = FragmentAnQuanZhiDuList.newInstance();
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of the change possibly not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The schoolId may be null if the activity was started without the extra; it is passed on
        // as is.
        fragment.setData(getIntent().getStringExtra("schoolId"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. Only a successful pick reaches the
        // readability check.
        if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_OK) {
            List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
            // Only the first path is used. An empty list, or a file that cannot be read, falls
            // through to the "not readable" toast.
            if (S.isNotEmpty(list)) {
                File file = new File(list.get(0));
                if (file.canRead()) {
                    doUpload(file);
                    return;
                }
            }
            showToast("选择的文件不可读");
        }
    }

    private void doUpload(final File file) {
        // The dialog is not cancelable, so it stays up until the failure callback or doSave hides
        // it.
        showProgressDialog("正在上传", false);
        // The file is read and the OSS client is created off the UI thread. The anonymous thread's
        // fields hold the derived values so that the callbacks can pass them to doSave.
        new Thread() {
            private File newFile;
            private String fileName;
            private String fileFormat;
            private String fileSize;

            @Override
            public void run() {
                newFile = file;
                try {
                    // The extension is kept with its dot, e.g. "rules.pdf" gives ".pdf". A name
                    // without a dot makes lastIndexOf return -1, substring(-1) throws, and the
                    // format becomes "unknown".
                    fileFormat = newFile.getName().substring(file.getName().lastIndexOf("."));
                } catch (Exception e) {
                    fileFormat = "unknown";
                }
                fileSize = FileUtils.formatFileSize(file.length());
                // The object name joins a prefix, the stored userId (empty if none is stored), the
                // current milliseconds and the original name, e.g. scyf_42_<millis>_rules.pdf. The
                // timestamp keeps repeated uploads of the same file apart.
                fileName = "scyf_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                // The object key adds the "perpetual-file/" folder, but doSave sends only the bare
                // fileName.
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {

                    }

                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // The OSS callbacks switch back to the UI thread, because doSave and the
                        // dialog and toast calls touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doSave(fileName, fileFormat, fileSize);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    private void doSave(String fileName, String fileFormat, String fileSize) {
        // Saves the uploaded file's metadata to the backend. The dialog opened by doUpload is
        // hidden on both the error path and the response path.
        final String apiUrl = Api.getApi("/preventionRecord/uploadSecurity");
        Map<String, Object> params = new HashMap<>();
        params.put("fileName", fileName);
        params.put("fileFormat", fileFormat);
        params.put("fileSize", fileSize);
        NetworkTask.getInstance().OkHttpApi(apiUrl, params, new FastJsonCallback(activity, apiUrl, params) {
            @Override
            public void onError(String message) {
                hideProgressDialog();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                if (res.isSuccess()) {
                    showToast("上传成功");
                    // Reloads the list so that the new rule appears.
                    fragment.onFirstUserVisible();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * A single dialog instance is created lazily and then reused, and each call updates its
     * message and cancelable flag.
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                // A transparent window background leaves only the dialog's own content visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        try {
            Activity activity = progressDialog.getOwnerActivity();
            // Showing a dialog for a finishing activity can fail with a window token error. This
            // check skips that case, and the catch logs anything else the call throws.
            if (activity != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity.
        hideProgressDialog();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_layout_frame_layout;
    }
}
