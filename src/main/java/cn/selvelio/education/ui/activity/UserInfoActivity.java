/*
 * Profile screen: shows the user type, avatar, username and phone from values stored through
 * SPUtils, then fetches the server profile to fill in the nickname and avatar. Tapping the avatar
 * opens a preview, the nick row opens EditNickActivity, and the edit button opens an image picker.
 * A picked image is uploaded through OssService on a worker thread, then sent to
 * updateLoginAvatar, and the returned URL is stored and shown. onResume reruns both loads each
 * time, so edits made on other screens appear on return. The fields options, fileName and userInfo
 * are shared between these steps.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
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
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the image picker; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_SELECT_IMAGE = 100;
    private ImageView mBack;
    private ImageView mImgHead;
    private TextView mTitle;
    private TextView mTitleRight;
    /**
     * Circle-crop options. They are created in loadDatas only when a stored avatar exists,
     * otherwise after the first upload.
     */
    private RequestOptions options;
    /**
     * Object name built in upload on the worker thread and read later in the upload success
     * callback.
     */
    private String fileName;
    /**
     * The last profile from the server; it stays null until initInfo succeeds, and the nick click
     * then passes a null name.
     */
    private PostsUserInfo userInfo;


    @Override
    public int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_white)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTitle.setText("个人信息");
        // The right title action is given text and color but kept invisible.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setText("修改");
        mTitleRight.setTextColor(Color.parseColor("#00C6AF"));
        mBack.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void loadDatas() {
        String userType = (String) SPUtils.get(getActivity(), "userType", "");
        TextView userTypeTv = findViewById(R.id.userType);
        if ("RELATIVES".equals((String) SPUtils.get(getActivity(), "userType", ""))) {
            userTypeTv.setText("家长");
        } else if ("TEACHER".equals((String) SPUtils.get(getActivity(), "userType", ""))) {
            userTypeTv.setText("教师");
        }
        mImgHead = findViewById(R.id.img_head);
        // The stored avatar URL is loaded only when it is non-empty, so an absent avatar keeps the
        // layout's image.
        if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "loginAvatar", ""))) {
            options = new RequestOptions();
            options = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(getActivity()).load((String) SPUtils.get(getActivity(), "loginAvatar", "")).apply(options).into(mImgHead);
        }
        mImgHead.setOnClickListener(this);
        String username = (String) SPUtils.get(getActivity(), "userCode", "");
        TextView userTv = findViewById(R.id.username);
        userTv.setText(username);
        String phone = (String) SPUtils.get(getActivity(), "telephone", "");
        TextView phoneTv = findViewById(R.id.phone);
        phoneTv.setText(phone);
        findViewById(R.id.nickView).setOnClickListener(this);
        findViewById(R.id.editHead).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadDatas runs before initInfo, so cached values show first and the server response
        // overwrites the nick and avatar when it arrives.
        loadDatas();
        initInfo();
    }


    /**
     * Fetches the profile by the stored cuserId. A response that is not a success is dropped
     * without a toast; only transport errors are shown.
     */
    private void initInfo() {
        String url = Api.getApi("/circleUserInfo/findOneCircleUserInfo");
        Map<String, Object> maps = new HashMap<>();
        maps.put("id", (String) SPUtils.get(activity, "cuserId", ""));

        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    userInfo = JSON.parseObject(response.getData(), PostsUserInfo.class);
                    if (userInfo != null) {
                        notifyDataChanged(userInfo);
                    }
                }
            }
        });
    }

    /**
     * The server's headImageName replaces the cached avatar shown by loadDatas.
     */
    private void notifyDataChanged(PostsUserInfo userInfo) {

        TextView nick = findViewById(R.id.nick);
        nick.setText(userInfo.getName());

        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());
        Glide.with(this).load(userInfo.getHeadImageName()).apply(requestOptions).into(mImgHead);

    }


    @Override
    public void onClick(View v) {

        // Passes the avatar's on-screen rectangle and a one-item list of the cached avatar URL,
        // starting at index 0.
        if (v.getId() == R.id.img_head) {
            Rect bounds = new Rect();
            v.getGlobalVisibleRect(bounds);
            MyGPreviewActivity.start(this, bounds, Collections.singletonList((String) SPUtils.get(activity, "loginAvatar", "")), 0);
        } else if (v.getId() == R.id.nickView) {
            EditNickActivity.startActivity(activity, userInfo == null ? null : userInfo.getName());
        } else if (v.getId() == R.id.editHead) {
            // Started for a result with REQUEST_SELECT_IMAGE so the pick comes back to
            // onActivityResult.
            SelectImageActivity.startActivityForResult(UserInfoActivity.this, true, 1, REQUEST_SELECT_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks, other request codes and missing data all end here.
        if (resultCode != RESULT_OK || requestCode != REQUEST_SELECT_IMAGE || intent == null) {
            return;
        }
        final ArrayList<String> imagePaths = intent.getStringArrayListExtra("selectedPicList");
        if (imagePaths != null && imagePaths.size() > 0) {
            // Only the first selected path is uploaded. The file work in upload runs off the main
            // thread, and its UI calls are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(imagePaths.get(0));
                }
            }).start();
        }
    }

    private void upload(String path) {
        getActivity().runOnUiThread(() -> showLoading());
        File f = new File(path);
        // Non-gif images are replaced by the file S.saveImageFileForUpload returns, and that
        // file's name is used. A gif, or any exception, keeps the original file under a name
        // prefixed with the current millis.
        try {
            String fileType = S.getImageType(f);
            L.w("getFileType:" + fileType);
            if (!fileType.equals("gif")) {
                File uploadFile = S.saveImageFileForUpload(f);
                f = uploadFile;
                fileName = uploadFile.getName();
            } else {
                fileName = System.currentTimeMillis() + "_" + f.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = System.currentTimeMillis() + "_" + f.getName();
        }
        // Example: userId "42", millis 123 and file "a.gif" give "sysUser_42_123_a.gif", uploaded
        // under the key "perpetualFile/sysUser_42_123_a.gif".
        fileName = "sysUser_" + (String) SPUtils.get(activity, "userId", "") + "_" + fileName;
        OssService service = new OssService(MyApplication.sContext);
        service.initOSSClient();
        service.beginUpload(MyApplication.sContext, "perpetualFile/" + fileName, f.getAbsolutePath());
        service.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onSuccess(PutObjectResult putObjectResult) {
                // Upload callbacks are posted to the UI thread before they touch loading state,
                // toasts or views.
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传成功");
                    Log.i("1001", putObjectResult.toString());
                    updateLoginAvatar(fileName);
                });
            }

            @Override
            public void onProgressCallback(double progress) {
            }

            @Override
            public void onFailure() {
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传失败，请检查网络连接");
                });
            }
        });
    }

    /**
     * Sends only the object name; the server replies with loginAvatarUrl.
     */
    private void updateLoginAvatar(final String fileName) {
        showLoading();
        String api = Api.getApi("/sysUser/updateLoginAvatar");
        final Map<String, Object> maps = new HashMap<>();
        maps.put("loginAvatar", fileName);
        NetworkTask.getInstance().OkHttpApi(api, maps, new FastJsonCallback(getActivity(), api, maps) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    String data = response.getData();
                    JSONObject jsonObject = JSON.parseObject(data);
                    String loginAvatarUrl = jsonObject.getString("loginAvatarUrl");
                    // The URL is stored under loginAvatar so later loadDatas calls and the avatar
                    // preview use the new image.
                    if (!TextUtils.isEmpty(loginAvatarUrl)) {
                        SPUtils.put(getActivity(), "loginAvatar", loginAvatarUrl);
                        // options is only set when an avatar existed at load time
                        if (options == null) {
                            options = RequestOptions.bitmapTransform(new CircleCrop());
                        }
                        Glide.with(getActivity()).load(loginAvatarUrl).apply(options).into(mImgHead);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Returns this, so lambdas and anonymous callbacks can reach the activity where this would
     * mean the inner object.
     */
    private Activity getActivity() {
        return this;
    }
}
