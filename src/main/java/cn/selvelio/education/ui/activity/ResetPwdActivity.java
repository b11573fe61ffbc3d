/*
 * Lets a user reset a forgotten password by phone. The number is filled in from the launching
 * fragment, the send button asks the server for an SMS code, and the OK button submits phone, code
 * and new password. hasCode only turns true after a successful send, so doReset refuses to submit
 * before that; a successful send also starts a 60-second countdown that keeps the send button
 * disabled. On a successful reset the activity returns RESULT_OK with the phone number in the
 * "phone" extra and finishes, and onDestroy cancels the timer.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    private EditText phone;
    private EditText code;
    private TextView send;
    private EditText pwd;
    private ImageView pwd_show_hide;

    /**
     * Set once a code request succeeds and never cleared, so one successful send is enough for
     * later submits on this screen.
     */
    private boolean hasCode;

    /**
     * Null until the first successful send; a new send replaces the reference with a new timer.
     */
    private CountDownTimer timer;

    /**
     * The fragment gets the result in its own onActivityResult with the requestCode passed here.
     */
    public static void startActivityForResult(Fragment fr, String phone, int requestCode) {
        Intent i = new Intent(fr.requireContext(), ResetPwdActivity.class);
        i.putExtra("phone", phone);
        fr.startActivityForResult(i, requestCode);
    }

    @Override
    protected void init() {
        super.init();

        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();

        findViewById(R.id.back).setOnClickListener(v -> { finish(); });
        phone = findViewById(R.id.phone);
        phone.setText(getIntent().getStringExtra("phone"));
        code = findViewById(R.id.code);

        send = findViewById(R.id.sendCode);
        send.setOnClickListener(v -> {
            doSend();
        });

        pwd = findViewById(R.id.pwd);
        pwd_show_hide = findViewById(R.id.pwd_show_or_hide);
        // The password starts out visible, with the matching "show" icon.
        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
        pwd_show_hide.setOnClickListener(v -> {
            // PasswordTransformationMethod.getInstance returns a single shared instance, so an
            // identity comparison is enough to tell whether the field is masked.
            if (pwd.getTransformationMethod() != PasswordTransformationMethod.getInstance()) {
                pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_hide);
            } else {
                pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
            }
            try {
                // Moves the cursor to the end of the text after the transformation changes, so
                // typing continues where the text ends.
                Selection.setSelection(pwd.getText(), pwd.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        findViewById(R.id.ok).setOnClickListener(v -> {
            // The keyboard is hidden before validation, so any error toast is not covered by it.
            hideInput();
            doReset();
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void doReset() {
        final String phoneText = phone.getText().toString().trim();
        // Only a minimum length is checked; longer or non-digit input passes through to the
        // server.
        if (phoneText.length() < 11) {
            showToast("请输入11位手机号");
            return;
        }

        if (!hasCode) {
            showToast("请先获取验证码");
            return;
        }

        final String codeText = code.getText().toString().trim();
        if (codeText.length() < 1) {
            showToast("请输入验证码");
            return;
        }

        final String pwdText = pwd.getText().toString().trim();
        // checkPwd shows its own toast, so an early return needs no further message.
        if (!checkPwd(pwdText)) return;

        showLoading();

        String url = Api.getApi("/sysUser/forgetPwd");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phoneText);
        params.put("code", codeText);
        params.put("newPwd", pwdText);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }
            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    showToast("密码修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("phone", phoneText);
                    // The caller gets the phone number back, for example to fill in its own login
                    // field.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("密码修改失败:"+httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Needs at least 6 characters after trimming and rejects passwords made of a single character
     * repeated.
     */
    private boolean checkPwd(String pwd) {
        if (pwd.length() < 6) {
            showToast("请输入至少6位的密码");
            return false;
        }
        if (isEasy(pwd)) {
            showToast("密码不能为重复的字符组合");
            return false;
        }
        return true;
    }

    //是否是简单密码
    private boolean isEasy(String s) {
        // Each character that appears again later is deleted, leaving one copy of every distinct
        // character: "aaaaaa" becomes "a" (length 1, easy), while "ababab" becomes "ab" (length 2,
        // accepted).
        return s.replaceAll("(.)(?=.*\\1)","").length() <= 1;
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
        }
    }

    private void doSend() {
        // This local variable shadows the phone field and holds the trimmed text of the same view.
        String phone = S.getText(this, R.id.phone).trim();
        if (phone.length() < 11) {
            showToast("请输入11位手机号");
            return;
        }

        // Disabled before the request so repeated taps cannot send several codes; both failure
        // paths enable it again.
        send.setEnabled(false);
        showLoading();

        String url = Api.getApi("/aliyunSms/updatePwdCode");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phone);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
                send.setEnabled(true);
            }
            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    hasCode = true;
                    countDown();
                    code.requestFocus();
                } else {
                    // Any non-success response shows this fixed "too frequent" message instead of
                    // the server's message.
                    showToast("验证码获取太频繁，请稍后重试");
                    send.setEnabled(true);
                }
            }
        });
    }

    private void countDown() {
        // Runs for 60 seconds with one tick per second; onFinish turns the button back on as "get
        // again".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer is cancelled when the activity is destroyed.
                if (send != null) {
                    send.setEnabled(false);
                    // Integer division of the remaining milliseconds gives whole seconds, for
                    // example 59400 ms shows "已发送(59)".
                    send.setText("已发送(" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                if (send != null) {
                    send.setEnabled(true);
                    send.setText("重新获取");
                }
            }
        }.start();
    }
}
