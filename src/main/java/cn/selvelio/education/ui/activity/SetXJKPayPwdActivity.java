/*
 * Resets the payment password after SMS verification. The phone field is prefilled from the saved
 * "telephone" preference. `doSend` requests a code of type FORGET_PAYMENTPASSWORD and starts a
 * 60-second resend countdown. Once a code has been requested and typed, a bottom keypad popup
 * collects six digits into `pwd`, then reopens to collect them again into `pwdCheck`.
 * `showInputPayPwd`, `append` and `removeC` share `reCheck`, the two buffers and the dot views,
 * and `doSaveNet` compares the two entries before posting them.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class SetXJKPayPwdActivity extends BaseActivity {

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, SetXJKPayPwdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Confirms the typed code and opens the keypad.
     */
    private TextView ok;
    /**
     * The send-code button, which also shows the countdown text.
     */
    private TextView send;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_xjk_pay_pwd;
    }

    @Override
    protected void init() {
        super.init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.titleTv)).setText("修改支付密码");

        ok = findViewById(R.id.ok);
        phone = findViewById(R.id.phone);
        // The preference defaults to "", so the field starts empty if no phone number has been
        // saved.
        phone.setText((String) SPUtils.get(activity, "telephone", ""));
        code = findViewById(R.id.code);

        send = findViewById(R.id.sendCode);
        send.setOnClickListener(v -> doSend());

        ok.setOnClickListener(v -> {
            hideInput();
            next();
        });
    }

    /**
     * The first six-digit entry. It is cleared only when the first-entry popup opens, so it
     * survives into the confirmation round.
     */
    private String pwd;

    /**
     * The phone text is sent without any validation. The button is disabled right away so that
     * repeated taps can't start extra requests, and it is only re-enabled on a failure.
     */
    private void doSend() {
        String phone = this.phone.getText().toString().trim();
        send.setEnabled(false);

        showLoading();

        String url = "/aliyunSms/getVerificationCode";
        url = Api.getApi(url);
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phone);
        params.put("verificationCodeType", "FORGET_PAYMENTPASSWORD");// 忘记支付密码
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
                send.setEnabled(true);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // Set only after a successful send; `next` refuses to continue until this is
                    // true.
                    hasCode = true;
                    countDown();
                    code.requestFocus();
                } else {
                    // Every non-success response shows the same "too frequent" message, whatever
                    // the server actually returned.
                    showToast("验证码获取太频繁，请稍后重试");
                    send.setEnabled(true);
                }
            }
        });
    }

    private CountDownTimer timer;

    private void countDown() {
        // Runs 60 seconds with a tick every 1000 ms. The label shows remaining seconds using
        // integer division, so 59999 ms displays as 59. `onFinish` re-enables the button for
        // another request.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != send) {
                    send.setEnabled(false);
                    send.setText("已发送(" + (millisUntilFinished / 1000) + ")");
                }
            }

            @Override
            public void onFinish() {
                if (null != send) {
                    send.setEnabled(true);
                    send.setText("重新获取");
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating the button after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the code field's window token, which is why `code` must already be bound in
            // `init`.
            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
        }
    }

    /**
     * Only checks that a code was requested and that the input is non-empty; the code's length and
     * format are left to the server.
     */
    private void next() {
        if (!hasCode) {
            showToast("请先获取验证码");
            return;
        }
        String code = this.code.getText().toString().trim();
        if (code.length() < 1) {
            showToast("请输入验证码");
            return;
        }

        showInputPayPwd(false);
    }

    /**
     * Builds a fresh popup on every call. `again` is false for the first entry and true for the
     * confirmation, and it decides both the title and which buffer gets filled.
     */
    private void showInputPayPwd(boolean again) {
        //隐藏软键盘
        hideSoftKeyboard();

        popupPayPwd = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_pay_pwd)
                .setAnimationStyle(R.style.BottomPopAnim)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //允许背景变暗
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //指定任意阴影View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        TextView pwd_title = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        if (again) {
            pwd_title.setText("请再次输入支付密码");
        } else {
            pwd_title.setText("设置小金库支付密码");
        }
        // INVISIBLE hides the forget-password link but keeps its space in the layout.
        popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.INVISIBLE);

        // Dot i shows filled while i is less than the length of the buffer currently being typed.
        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);
        // Each digit key appends its own label text, so the label of each key is the digit it
        // enters.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = ((TextView) view).getText().toString();
                append(s);
            }
        };
        popupPayPwd.getContentView().findViewById(R.id.number0).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number1).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number2).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number3).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number4).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number5).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number6).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number7).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number8).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.number9).setOnClickListener(onClickListener);
        popupPayPwd.getContentView().findViewById(R.id.numberC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeC();
            }
        });
        // Only the buffer being entered is reset. Starting the confirmation leaves `pwd` intact
        // for the comparison, while the first round leaves `pwdCheck` alone.
        reCheck = again;
        if (reCheck) {
            pwdCheck = "";
        } else {
            pwd = "";
        }
        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the last character of the active buffer, does nothing if it is already empty, then
     * redraws the dots.
     */
    private void removeC() {
        String s;
        if (reCheck) {
            if (pwdCheck.length() == 0) {
                return;
            }
            pwdCheck = pwdCheck.substring(0, pwdCheck.length() - 1);
            s = pwdCheck;
        } else {
            if (pwd.length() == 0) {
                return;
            }
            pwd = pwd.substring(0, pwd.length() - 1);
            s = pwd;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < s.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
    }

    /**
     * Adds the tapped digit to the active buffer and redraws the dots. At exactly six characters
     * the popup is dismissed, which stops further input. After the sixth first-round digit, the
     * confirmation popup opens with `pwdCheck` reset to ""; after the sixth confirmation digit,
     * the save runs.
     */
    private void append(String s) {
        String str;
        if (reCheck) {
            pwdCheck = pwdCheck + s;
            str = pwdCheck;
        } else {
            pwd = pwd + s;
            str = pwd;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < str.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
        if (str.length() == 6) {
            popupPayPwd.dismiss();
            if (reCheck) {
                //保存到后台
                doSaveNet();
            } else {
                //再次输入支付密码
                showInputPayPwd(true);
            }
        }
    }

    private EasyPopup popupPayPwd;
    /**
     * True while the confirmation entry is being typed; selects which buffer `append` and
     * `removeC` edit.
     */
    private boolean reCheck;
    private String pwdCheck;
    /**
     * The six dot indicators of the current popup, rebound every time it is built.
     */
    private ImageView[] pwds;

    private EditText code;
    private boolean hasCode;
    private TextView phone;

    /**
     * If the two entries differ, the user restarts from the first entry, which clears `pwd`. The
     * code and phone are read back from their views by id, packed with the password into JSON,
     * passed through `S.getBadString`, and sent as a single "jsonData" field.
     */
    private void doSaveNet() {
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false);
            return;
        }
        showLoading();
        JSONObject params = new JSONObject();
        params.put("code", S.getText(SetXJKPayPwdActivity.this, R.id.code).trim());
        params.put("telephone", S.getText(SetXJKPayPwdActivity.this, R.id.phone).trim());
        params.put("paymentPassword", pwd);
        String jsonData = params.toJSONString();
        jsonData = S.getBadString(jsonData);
        String url = "/sysUser/forgetPaymentPwd";
        url = Api.getApi(url);
        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                // The screen closes only on success; otherwise the server's message is shown and
                // the user can retry.
                if (httpRes.isSuccess()) {
                    showToast("支付密码修改成功");
                    finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

}
