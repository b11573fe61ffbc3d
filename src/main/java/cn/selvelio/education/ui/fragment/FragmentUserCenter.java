/*
 * Shows the signed-in user's profile page, which links each row and counter to another activity
 * and shows role, account name, avatar and counts. initView binds views and click listeners once.
 * Each time the page becomes visible, onVisible styles the status bar, reads the stored userType
 * and userCode, and calls initInfo, whose successful response flows into notifyDataChanged. An
 * image-picker result starts a background upload to OSS. On success, updateLoginAvatar sends the
 * new file name to the server, stores the returned URL under loginAvatar and reloads the head
 * image.
 */
package cn.selvelio.education.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.activity.ChangeRoleActivity;
import cn.selvelio.education.ui.activity.DraftActivity;
import cn.selvelio.education.ui.activity.FeedBackListActivity;
import cn.selvelio.education.ui.activity.FollowAndFansActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.SettingActivity;
import cn.selvelio.education.ui.activity.UserInfoActivity;
import cn.selvelio.education.ui.activity.WebViewActivity;
import cn.selvelio.education.ui.activity.WoDeTouGaoActivity;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.RelativeGuide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的界面
 */
public class FragmentUserCenter extends BaseFragment implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult; only a result carrying this code and RESULT_OK
     * starts the avatar upload.
     */
    private static final int REQUEST_SELECT_IMAGE = 100;
    /**
     * Re-read from SPUtils on every onVisible, so a role switch made in ChangeRoleActivity appears
     * once this page is visible again.
     */
    private String userType;
    private boolean isTeacher;
    /**
     * Circle-cropped options with placeholder and error images, used when updateLoginAvatar
     * reloads the head; notifyDataChanged builds its own options without them.
     */
    private RequestOptions options;
    private ImageView mImgHead;
    private TextView mTvName;
    private TextView mTvAccount;

    private View mLayoutSetting;
    private View mLayoutInstructions;
    private View mLayoutFeedback;
    private View mLayoutCaoGao;
    private ConstraintLayout mLayoutChangeRole;
    private ImageView mImgTopBg;
    private TextView mTvRole;
    private ImageView mImgRoleIcon;

    public static FragmentUserCenter newInstance() {

        return new FragmentUserCenter();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_center;
    }

    @Override
    protected void initView(View view) {
        options = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new CircleCrop());
        mImgTopBg = view.findViewById(R.id.img_top_bg);
        mLayoutChangeRole = view.findViewById(R.id.layout_change_role);
        mTvRole = view.findViewById(R.id.roleView);
        mImgRoleIcon = view.findViewById(R.id.img_role_icon);
        mImgHead = view.findViewById(R.id.img_head);
        mTvName = view.findViewById(R.id.tv_name);
        mTvAccount = view.findViewById(R.id.tv_account);

        mLayoutSetting = view.findViewById(R.id.layout_setting);
        mLayoutInstructions = view.findViewById(R.id.layout_instructions);
        mLayoutFeedback = view.findViewById(R.id.layout_feedback);
        mLayoutCaoGao = view.findViewById(R.id.layout_cao_gao);

        // Reads the preference file directly instead of through SPUtils. The flag defaults to
        // false, so a missing key hides the role icon and leaves the change-role row with no
        // listener, so taps on it do nothing.
        SharedPreferences sp = requireContext().getSharedPreferences("share_data_edu", Context.MODE_PRIVATE);
        boolean aBoolean = sp.getBoolean("userType_double", false);
        if (aBoolean) {
            //是多重身份用户 显示切换身份编辑
            mImgRoleIcon.setVisibility(View.VISIBLE);
            mLayoutChangeRole.setOnClickListener(this);
        } else
            mImgRoleIcon.setVisibility(View.INVISIBLE);


        mLayoutSetting.setOnClickListener(this);
        mLayoutInstructions.setOnClickListener(this);
        mLayoutFeedback.setOnClickListener(this);
        mLayoutCaoGao.setOnClickListener(this);
        mImgHead.setOnClickListener(this);
        // The card opens UserInfoActivity, while the three counter views below open their own
        // lists.
        view.findViewById(R.id.cardView).setOnClickListener(this);

        view.findViewById(R.id.tou_gao_view).setOnClickListener(this);
        view.findViewById(R.id.guan_zhu_view).setOnClickListener(this);
        view.findViewById(R.id.fen_si_view).setOnClickListener(this);

    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDatas();
        // Highlights the instructions row with a tip layout placed below it; the label identifies
        // this guide to the NewbieGuide library.
        GuidePage guidePage2 = GuidePage.newInstance()
                .addHighLight(mLayoutInstructions, new RelativeGuide(R.layout.layout_hint_main_page_tip_2, Gravity.BOTTOM));
        NewbieGuide.with(this)
                .setLabel("guide2")
                .addGuidePage(guidePage2)
                .show();
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; an id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.img_head:
                // The head's global visible bounds go to the preview together with the stored
                // avatar as a one-item list opened at index 0.
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                Object userHead = SPUtils.get(requireContext(), "loginAvatar", "");
                MyGPreviewActivity.start(this, rect, Collections.singletonList((String)userHead), 0);

                break;
            case R.id.layout_change_role:
                Intent intent = new Intent(getActivity(), ChangeRoleActivity.class);
                // Forwards the stored userType so ChangeRoleActivity knows the current role.
                intent.putExtra("userType", (String) SPUtils.get(requireContext(), "userType", ""));
                startActivity(intent);
                break;
            case R.id.layout_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.layout_instructions:
                // For a teacher this builds protocol_url followed by
                // "?textType=OPERATION_MANUAL&personType=TEACHER", using whatever userType is
                // stored.
                String url = getString(R.string.protocol_url) + "?textType=OPERATION_MANUAL&personType="
                        + (String) SPUtils.get(requireContext(), "userType", "");
                L.w(url);
                WebViewActivity.start(requireContext(), url, "产品使用说明", true);
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
                break;
            case R.id.layout_cao_gao:
                DraftActivity.startActivity(context);
                break;
            case R.id.cardView:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.tou_gao_view:
                WoDeTouGaoActivity.startActivity(context);
                break;
            case R.id.guan_zhu_view:
                // guan_zhu_view passes 0 and fen_si_view passes 1 to pick which list
                // FollowAndFansActivity shows.
                FollowAndFansActivity.startActivity(context, 0);
                break;
            case R.id.fen_si_view:
                FollowAndFansActivity.startActivity(context, 1);

                break;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Transparent status bar with light font and fitsSystemWindows off, so content is not
        // padded below the status bar.
        ImmersionBar.with(requireActivity())
                .statusBarDarkFont(false).fitsSystemWindows(false)
                .statusBarColor(R.color.trans)
                .init();
        userType = (String) SPUtils.get(requireContext(), "userType", "");
        // Only RELATIVES and TEACHER set the label; any other value leaves the text the layout or
        // an earlier call set.
        if ("RELATIVES".equals(userType)) {
            mTvRole.setText("家长");
        } else if ("TEACHER".equals(userType)) {
            mTvRole.setText("教师");
        }

        String userCode = (String) SPUtils.get(requireActivity(), "userCode", "");
        mTvAccount.setText("用户名：" + userCode);

        // Refetched on every visibility change, so counts reflect follows, drafts or posts made in
        // the activities launched from here.
        initInfo();
    }

    private void initInfo() {
        String url = Api.getApi("/circleUserInfo/findOneCircleUserInfo");
        Map<String, Object> params = new HashMap<>();
        // The server looks the user up by the stored cuserId, sent as "id".
        params.put("id", (String) SPUtils.get(context, "cuserId", ""));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {

            @Override
            public void onError(String msg) {
                // Errors only show a toast; the views keep their previous values.
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // The body is parsed only on success, and a null result leaves the views
                    // unchanged.
                    PostsUserInfo info = JSON.parseObject(res.getData(), PostsUserInfo.class);
                    if (info != null) {
                        notifyDataChanged(info);
                    }
                }
            }
        });
    }

    private void notifyDataChanged(PostsUserInfo info) {
        // Local options shadow the field and have no placeholder, so a missing head image falls
        // back to whatever Glide shows by default.
        RequestOptions options = new RequestOptions().transform(new CircleCrop());
        Glide.with(this).load(info.getHeadImageName())
                .apply(options)
                .into(mImgHead);
        // An empty name hides the view entirely instead of leaving a blank line.
        if (S.isNotEmpty(info.getName())) {
            mTvName.setVisibility(View.VISIBLE);
            mTvName.setText(info.getName());
        } else {
            mTvName.setVisibility(View.GONE);
        }

        // Counts become strings by concatenation, so a follow count of 12 is shown as "12".
        S.setText(this, R.id.tou_gao_count, info.getContributionCount() + "");
        S.setText(this, R.id.guan_zhu_count, info.getFollowCount() + "");
        S.setText(this, R.id.fen_si_count, info.getFansCount() + "");
        S.setText(this, R.id.huo_zan_count, info.getLikedCount() + "");


    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

            // Only the first path in "selectedPicList" is uploaded, even when several were
            // returned.
            ArrayList<String> imagePathList = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(imagePathList)) {
                String userId = (String) SPUtils.get(activity, "userId", "");
                // The user id plus the current time in milliseconds gives repeated uploads by the
                // same user distinct names.
                String sub = "sysUser_" + userId + "_" + System.currentTimeMillis() + ".jpg";
                // The upload runs off the main thread; upload posts every UI change back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(sub, imagePathList.get(0));
                    }
                }).start();
            }

        }
    }


    private void upload(String fileName, String imagePath) {

        // The loading dialog is shown through runOnUiThread because this method runs on the
        // background thread.
        requireActivity().runOnUiThread(() -> showLoading(requireActivity()));

        // Built with the application context so the service does not keep a reference to this
        // fragment's activity.
        OssService ossService = new OssService(MyApplication.sContext);
        ossService.initOSSClient();
        // The object key adds the "perpetualFile/" prefix, but only the bare file name is later
        // sent to the server.
        ossService.beginUpload(MyApplication.sContext, "perpetualFile/" + fileName, imagePath);
        ossService.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onSuccess(PutObjectResult result) {
                // Dialog, toast and the follow-up request run on the UI thread; updateLoginAvatar
                // gets fileName without the prefix.
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    BaseFragment.showToast(getActivity(), "上传成功");
                    Log.i("1001", result.toString());
                    updateLoginAvatar(fileName);
                });
            }

            @Override
            public void onFailure() {
                // On failure the dialog is closed and a toast is shown; the avatar stays as it
                // was.
                getActivity().runOnUiThread(() -> {
                    closeLoading();
                    BaseFragment.showToast(getActivity(), "上传失败，请检查网络连接");
                });

            }

            // Progress values are ignored; only the loading dialog signals that work is in
            // progress.
            @Override
            public void onProgressCallback(double progress) {

            }
        });


    }


    /**
     * Reports the uploaded file name to the server, which answers with loginAvatarUrl; storing
     * that under "loginAvatar" lets the head preview in onClick open the new image.
     */
    private void updateLoginAvatar(String fileName) {
        showLoading(getActivity());
        String url = Api.getApi("/sysUser/updateLoginAvatar");
        Map<String, Object> params = new HashMap<>();
        params.put("loginAvatar", fileName);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(getActivity(), msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                // Closed before checking the result so the dialog goes away on both success and
                // server-side failure.
                closeLoading();
                if (res.isSuccess()) {
                    String loginAvatarUrl = JSON.parseObject(res.getData()).getString("loginAvatarUrl");
                    // An empty URL stores nothing and leaves the current head image in place.
                    if (!TextUtils.isEmpty(loginAvatarUrl)) {
                        SPUtils.put(activity, "loginAvatar", loginAvatarUrl);
                        // Uses the field options, so a failed load shows default_image instead of
                        // an empty circle.
                        Glide.with(FragmentUserCenter.this).load(loginAvatarUrl)
                                .apply(options)
                                .into(mImgHead);
                    }
                } else {
                    showToast(getActivity(), res.getMessage());
                }
            }
        });
    }
}
