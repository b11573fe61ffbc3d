/*
 * Settings screen that wires its rows to other screens and runs two flows that both end in
 * doLogout: the logout row calls it directly, and the delete-account link goes through a confirm
 * dialog, then a password dialog, then a server request, and logs out only if the server reports
 * success. doLogout clears the stored user id and the application's user state, opens the login
 * screen and sends ACTION_USER_LOGOUT on the app-local broadcast bus so other registered
 * components can react.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.dialog.InputTextDialog;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {

    private ImageView mBack;

    private TextView mTitle;

    private ConstraintLayout mLayoutNews;
    private ConstraintLayout mLayoutXjk;
    private ConstraintLayout mLayoutAbout;
    private ConstraintLayout mLayoutXzTime;
    private ConstraintLayout mLayoutHistory;
    private ConstraintLayout mLayoutBlackList;
    private View mLayoutLoginOut;

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        super.init();
        // Dark status-bar icons on a light grey bar; the second argument of statusBarDarkFont is a
        // float taken from Config.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_eeeeee)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);

        mLayoutNews = findViewById(R.id.layout_news);
        mLayoutXjk = findViewById(R.id.layout_xjk);
        mLayoutAbout = findViewById(R.id.layout_about);
        mLayoutXzTime = findViewById(R.id.layout_xz_time);
        mLayoutHistory = findViewById(R.id.layout_history);
        mLayoutBlackList = findViewById(R.id.layout_black_list);
        mLayoutLoginOut = findViewById(R.id.layout_login_out);

        mTitle.setText("设置");
        TextView mDeleteAccountTv = findViewById(R.id.deleteAccount);
        // OR-ing the underline flag into the existing paint flags keeps flags already set on the
        // paint and only adds the underline.
        mDeleteAccountTv.getPaint().setFlags(mDeleteAccountTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mBack.setOnClickListener(v -> {
            finish();
        });
        mLayoutNews.setOnClickListener(v -> {
            startActivity(new Intent(this, NewsSettingActivity.class));
        });
        mLayoutXjk.setOnClickListener(v -> {
            XiaoJinKuSettingActivity.startActivity(activity);
        });
        mLayoutAbout.setOnClickListener(v -> {
            startActivity(new Intent(this, AboutUsActivity.class));
        });
        mLayoutBlackList.setOnClickListener(v -> {
            BlackListActivity.startActivity(activity);
        });
        // Hidden for every user type, not only teachers; the click listener below is still
        // attached.
        mLayoutXzTime.setVisibility(View.GONE);
        mLayoutXzTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddHomeToSchoolTimeActivity.startActivity(activity);
            }
        });

        // Hidden for every user type in the same way as the row above.
        mLayoutHistory.setVisibility(View.GONE);
        mLayoutHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddHistoryTimeActivity.startActivity(activity);
            }
        });
        mLayoutLoginOut.setOnClickListener(v -> {
            doLogout();
        });

        // A missing preference yields "", and the constant-first equals stays false on null, so
        // only an exact "TEACHER" value enters the branch.
        String type = (String) SPUtils.get(this, "userType", "");
        if ("TEACHER".equals(type)) {
            mLayoutXzTime.setVisibility(View.GONE);
            mLayoutHistory.setVisibility(View.GONE);
        }

        // Account deletion starts here; the only gate before the network call is the two dialogs.
        View mDeleteAccountView = findViewById(R.id.deleteAccountView);
        mDeleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDialog mBasicDialog = new BasicDialog(activity);
                mBasicDialog.setCancelable(true);
                mBasicDialog.setEanbleBackKey(true);
                mBasicDialog.setMsg("账号一旦注销将清除学生家长和教师信息,不可再次登录并且不可恢复，确定注销该账号？");
                mBasicDialog.setCancelText("取消");
                mBasicDialog.setOkText("注销");
                mBasicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                    @Override
                    public void onClick(int which, BasicDialog dialog) {
                        // Only which == 1 continues to the password prompt; every other button
                        // value just closes the dialog without further action.
                        if (which == 1) {
                            showInputPwdDialog();
                        }
                    }
                });
                mBasicDialog.show();
            }
        });
    }

    /**
     * Builds a one-line, masked password input; the OK listener hands the raw typed text to
     * doDeleteNet, which does the trimming.
     */
    private void showInputPwdDialog() {

        InputTextDialog.OnOkClickListener onOkClickListener = new InputTextDialog.OnOkClickListener() {
            @Override
            public void onOkClick(InputTextDialog dialog, String text) {
                doDeleteNet(text);
            }
        };
        InputTextDialog mInputTextDialog = new InputTextDialog();
        mInputTextDialog.title("请输入登录密码").hint("登录密码")
                .maxLines(1)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .okClickListener(onOkClickListener);
        mInputTextDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The password is trimmed and sent as "pwd" while a loading indicator is shown. Both callbacks
     * close the indicator first so it never stays up, and both show the result as a toast. Only a
     * successful response leads to doLogout, so a wrong password leaves the user signed in on this
     * screen.
     */
    private void doDeleteNet(String text) {
        showLoading();
        String url = Api.getApi("/sysUser/userAccountCancellation");
        Map<String, Object> params = new HashMap<>();
        params.put("pwd", text.trim());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                showToast(res.getMessage());
                if (res.isSuccess()) {
                    doLogout();
                }
            }
        });
    }

    /**
     * Public so receivers elsewhere can register for it; LocalBroadcastManager delivers it only
     * inside this app process.
     */
    public static final String ACTION_USER_LOGOUT = "action_user_logout";
    private void doLogout() {
        // The alias string is built from userId before the next line blanks it, so it still
        // carries the current id.
        removeCloudChannel("alias_" + (String) SPUtils.get(this, "userId", ""));
        SPUtils.put(this, "userId", "");
        ((MyApplication) getApplication()).resetUserPosition();
        ((MyApplication) getApplication()).clearUserInfo();
        // Login is started without finishing this activity.
        startActivity(new Intent(this, LoginActivity.class));
        // Sent after the stored id and application user info are cleared, so receivers already see
        // the logged-out state.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_USER_LOGOUT));
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    /**
     * The push-service call is asynchronous and its result is only logged, so logout continues
     * whether it succeeds or fails.
     */
    private void removeCloudChannel(final String alias) {
        PushServiceFactory.getCloudPushService().removeAlias(null, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("removeCloudChannel", "remove alias success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("removeCloudChannel", "remove alias failed -- errorcode:" + errorCode+ " -- errorMessage:" + errorMessage);
            }
        });
    }

}
