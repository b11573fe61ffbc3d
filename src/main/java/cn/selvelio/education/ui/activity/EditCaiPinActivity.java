/*
 * Edits one dish on a canteen menu: it fills the name, price and image from the passed
 * ShiPuCaiPin, lets the user pick or preview one image, and saves through the saveRecipeRecord
 * API. The image view carries two tags that the steps share: tag_001 holds what is shown (a local
 * path or an http URL), and tag_002 holds the stored image name sent as foodImage. Saving runs
 * doSave's checks, then either reuses the existing name for an http image or uploads the local
 * file to OSS on a background thread. Both routes end in nextNet. A picked path survives
 * recreation through the "path1" state key.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShiPuCaiPin;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCaiPinActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to accept the picker's result.
     */
    private final static int REQUEST_SELECT_IMAGE = 1;

    /**
     * caiPin may be null, in which case loadDatas leaves the name, price and image empty.
     */
    public static void startActivity(Context context, ShiPuActivity.ShiPuContext shiPuContext, ShiPuCaiPin caiPin) {
        Intent intent = new Intent(context, EditCaiPinActivity.class);
        intent.putExtra("context", shiPuContext);
        intent.putExtra("caiPin", caiPin);
        context.startActivity(intent);
    }

    /**
     * Image path restored from saved state; loadDatas applies it after the dish's own image, so
     * the user's pick wins after recreation.
     */
    private String path1;
    private ProgressDialog progressDialog;
    private ShiPuCaiPin caiPin;
    private ShiPuActivity.ShiPuContext shiPuContext;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        if (savedInstanceState != null) {
            path1 = savedInstanceState.getString("path1");
        }
        shiPuContext = (ShiPuActivity.ShiPuContext) getIntent().getSerializableExtra("context");
        caiPin = (ShiPuCaiPin) getIntent().getSerializableExtra("caiPin");
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.titleTv)).setText("编辑菜品");
        findViewById(R.id.save).setOnClickListener(v -> doSave());
        // Tapping the card previews the current image when tag_001 holds a path, and the card's
        // on-screen bounds are the start rectangle. With no image, it opens the picker instead.
        findViewById(R.id.cardView).setOnClickListener(v -> {
            String path = (String) findViewById(R.id.imageView1).getTag(R.id.tag_001);
            if (S.isNotEmpty(path)) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                List<String> list = Collections.singletonList(path);
                MyGPreviewActivity.start(EditCaiPinActivity.this, rect, list, 0);
            } else {
                SelectImageActivity.startActivityForResult(EditCaiPinActivity.this, true, 1, REQUEST_SELECT_IMAGE);
            }
        });
        // The remove button starts hidden, and only doAddImage shows it.
        findViewById(R.id.remove1).setVisibility(View.GONE);
        findViewById(R.id.remove1).setOnClickListener(v -> {
            localRemove();
        });
    }

    private void doSave() {
        // Checks run in order and stop at the first failure: name present, price present, price
        // parses as a double (e.g. "12.5" passes, "12a" fails), then an image in tag_001.
        if (TextUtils.isEmpty(S.getText(activity, R.id.name).trim())) {
            showToast("请输入菜名");
            return;
        }
        if (TextUtils.isEmpty(S.getText(activity, R.id.price).trim())) {
            showToast("请输入价格");
            return;
        }
        try {
            Double.parseDouble(S.getText(activity, R.id.price).trim());
        } catch (NumberFormatException e) {
            showToast("价格不合法");
            return;
        }
        if (findViewById(R.id.imageView1).getTag(R.id.tag_001) == null) {
            showToast("请上传菜品图片");
            return;
        }
        showProgressDialog("正在保存", false);
        // A path starting with "http" is the dish's existing image set in loadDatas, so its stored
        // name goes into tag_002 and no upload happens. Any other path is a local file that must
        // be uploaded first.
        String path1 = (String) findViewById(R.id.imageView1).getTag(R.id.tag_001);
        if (path1.startsWith("http")) {
            findViewById(R.id.imageView1).setTag(R.id.tag_002, caiPin.getFoodImage());
            nextNet();
        } else {
            uploadPic(path1);
        }
    }

    private void uploadPic(String path) {
        // Only one image is ever uploaded, so the counter reads 1/1.
        showProgressDialog(String.format("正在上传图片(%s/%s)", 1, 1), false);
        final File picFile = new File(path);
        // A missing or non-file path skips the upload and saves with whatever tag_002 already
        // holds.
        if (TextUtils.isEmpty(path) || !picFile.isFile()) {
            nextNet();
            return;
        }

        new Thread() {
            private File file;
            private String fileName;

            @Override
            public void run() {
                // GIF files are sent unchanged, and other images go through
                // S.saveImageFileForUpload. Any exception in that step falls back to the original
                // file.
                try {
                    String fileType = S.getImageType(picFile);
                    L.w("getFileType:" + fileType);
                    if (!fileType.equals("gif")){
                        file = S.saveImageFileForUpload(picFile);
                    }else {
                        file = picFile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file = picFile;
                }
                // The object name joins the user id, the current milliseconds and the file name;
                // e.g. user "7" at 1000 ms with a.jpg gives foodSafety_7_1000_a.jpg. The
                // "perpetual-file/" prefix is only part of the upload key, and tag_002 keeps the
                // bare name.
                fileName = "foodSafety_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + file.getName();

                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // Upload callbacks arrive off the UI thread, so they switch to it before
                        // touching views or the dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Writing the uploaded name into tag_002 before nextNet is what
                                // lets the request send it as foodImage.
                                findViewById(R.id.imageView1).setTag(R.id.tag_002, fileName);
                                nextNet();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // On failure the dialog closes and nothing is saved, so tapping save
                        // starts the whole sequence again.
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }

                    @Override
                    public void onProgressCallback(double progress) {
                    }
                });
            }
        }.start();
    }

    private void nextNet() {
        // Without the ShiPuContext there is no type, canteen or date to file the dish under, so no
        // request is sent.
        if (shiPuContext == null) {
            showToast("数据异常，暂不能添加菜品");
            hideProgressDialog();
            return;
        }
        showProgressDialog("正在保存", false);
        String api = Api.getApi("/foodRecipeRecordApp/saveRecipeRecord");
        Map<String, String> body = new HashMap<>();
        body.put("foodName", S.getText(activity, R.id.name).trim());
        // The price is parsed again and sent with two decimals, e.g. "12.5" becomes "12.50";
        // doSave has already checked that it parses.
        body.put("foodMoney", String.format("%.2f",Double.parseDouble(S.getText(activity, R.id.price).trim())));
        body.put("foodType", shiPuContext.type + "");
        body.put("canteenId", shiPuContext.stId);
        // The record is filed under the menu's selected day, formatted yyyy-MM-dd.
        body.put("currentsDate", S.getTimeString(shiPuContext.selectedCalendar.getTime(), "yyyy-MM-dd"));
        body.put("foodImage", findViewById(R.id.imageView1).getTag(R.id.tag_002) + "");
        NetworkTask.getInstance().OkHttpApi(api, body, new FastJsonCallback(activity, api, body) {

            @Override
            public void onError(String message) {
                hideProgressDialog();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                // On success the menu screen is told through notifyCaiPinAdded before this page
                // closes. A server-side failure keeps the page open and shows the server's
                // message.
                if (res.isSuccess()) {
                    showToast("保存成功");
                    ShiPuActivity.notifyCaiPinAdded(activity, shiPuContext);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * The dialog is created once and reused, so later calls only change its message and
     * cancelability. Its window background is made fully transparent.
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }

            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
        }

        progressDialog.setOwnerActivity(activity);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        // The dialog is shown only while the owner activity isn't finishing, and any exception
        // from show is caught so a closing window does not crash the page.
        try {
            Activity ownerActivity = progressDialog.getOwnerActivity();
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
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

    /**
     * Clearing tag_001 makes doSave refuse to save until a new image is picked; tag_002 keeps its
     * old value.
     */
    private void localRemove() {
        ImageView view = findViewById(R.id.imageView1);
        view.setImageDrawable(null);
        view.setTag(R.id.tag_001, null);
        findViewById(R.id.remove1).setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty path is stored, so after recreation with no pick, path1 stays null and
        // only the dish's own image is shown.
        String path1 = (String) findViewById(R.id.imageView1).getTag(R.id.tag_001);
        if (S.isNotEmpty(path1)) {
            outState.putString("path1", path1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first entry of selectedPicList is used. A cancelled pick or an empty list
        // leaves the current image unchanged.
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
            final ArrayList<String> selectedPicList = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(selectedPicList)) {
                doAddImage(selectedPicList.get(0));
            }
        }
    }

    private void doAddImage(String path) {
        ImageView view = findViewById(R.id.imageView1);
        // Memory and disk caching are both skipped, so each load reads the path fresh instead of
        // reusing a cached image.
        Glide.with(activity)
                .load(path)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.IMMEDIATE)
                .into(view);
        // The tag is set as soon as the load starts, so tag_001 reflects the choice before the
        // image appears.
        view.setTag(R.id.tag_001, path);
        findViewById(R.id.remove1).setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        S.setText(activity, R.id.name, caiPin == null ? "" : caiPin.getFoodName());
        // A price below 0.01, e.g. 0, leaves the field empty instead of showing "0.0".
        S.setText(activity, R.id.price, caiPin == null || caiPin.getFoodMoney() < 0.01 ? "" : caiPin.getFoodMoney() + "");
        // The existing image is shown only when both its stored name and its URL are present. The
        // name goes into tag_002, and the URL reaches tag_001 through doAddImage.
        if (caiPin != null && S.isNotEmpty(caiPin.getFoodImage()) && S.isNotEmpty(caiPin.getFoodImageUrl())) {
            findViewById(R.id.imageView1).setTag(R.id.tag_002, caiPin.getFoodImage());
            doAddImage(caiPin.getFoodImageUrl());
        }
        if (S.isNotEmpty(path1)) {
            doAddImage(path1);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_cai_pin;
    }
}
