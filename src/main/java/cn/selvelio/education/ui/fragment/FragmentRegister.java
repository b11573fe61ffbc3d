/*
 * Registration form that runs in two network steps. Tapping send checks the phone length and
 * requests an SMS code; on success it sets hasCode and starts a 60-second countdown on the button.
 * Tapping ok hides the keyboard, and register validates the fields in order, builds the role
 * string and posts the registration. On success the form is reset and a synchronous local
 * broadcast carries the registered phone number to any listener. The two role choices are kept as
 * Boolean tags on their icons, and the countdown timer is cancelled in onDestroyView.
 */
package cn.selvelio.education.ui.fragment;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class FragmentRegister extends BaseFragment {
    /**
     * Action of the local broadcast sent after a successful registration; its "phone" extra holds
     * the number that was registered.
     */
    public static final String ACTION_REGISTER_SUCCESS = "action_register_success";

    private EditText code, phone, pwd, schoolCode;
    private TextView ok, send;
    private View jzView, jsView;
    private ImageView jzIv, jsIv, pwd_show_hide;
    /**
     * Set only when the server accepts a code request and cleared after a successful registration;
     * register refuses to submit while it is false.
     */
    private boolean hasCode;
    /**
     * Assigned by countDown and kept so onDestroyView can cancel a timer that is still ticking.
     */
    private CountDownTimer countDownTimer;

    public static FragmentRegister newInstance() {
        return new FragmentRegister();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_register_page;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.tv_user_agreement).setOnClickListener((v) -> {
            WebViewActivity.start(requireContext(), getString(R.string.protocol_url) + "?textType=USER_AGREEMENT", "用户协议", true);
        });
        view.findViewById(R.id.tv_privacy_agreement).setOnClickListener((v) -> {
            WebViewActivity.start(requireContext(), getString(R.string.protocol_url) + "?textType=PRIVACY_AGREEMENT", "隐私政策", true);
        });
        ok = (TextView) view.findViewById(R.id.ok);
        phone = (EditText) view.findViewById(R.id.phone);
        pwd = (EditText) view.findViewById(R.id.pwd);
        pwd_show_hide = (ImageView) view.findViewById(R.id.pwd_show_or_hide);
        // The password starts visible, matching the show icon; the toggle below always changes the
        // method and the icon together.
        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
        pwd_show_hide.setOnClickListener(v -> {
            // Compares against the shared PasswordTransformationMethod instance, so only a hidden
            // field is switched to visible; any other method, including the initial one, switches
            // to hidden.
            if (pwd.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
            } else {
                pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_hide);
            }
            try {
                // Puts the cursor back at the end of the text after the method is swapped.
                Selection.setSelection(pwd.getText(), pwd.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        code = (EditText) view.findViewById(R.id.code);
        schoolCode = view.findViewById(R.id.schoolCode);
        jzView = view.findViewById(R.id.jzView);
        jsView = view.findViewById(R.id.jsView);
        jzIv = view.findViewById(R.id.jzIv);
        // Each role's selected state lives in its icon's tag. register casts these tags to
        // boolean, so they must be set here before any click or read.
        jzIv.setTag(false);
        jzIv.setImageResource(R.mipmap.ic_no_select);
        jsIv = view.findViewById(R.id.jsIv);
        jsIv.setTag(false);
        jsIv.setImageResource(R.mipmap.ic_no_select);
        // Tapping a row flips its tag and icon independently, so both roles can be selected at
        // once.
        jzView.setOnClickListener(v -> {
            boolean isSelected = (boolean) jzIv.getTag();
            jzIv.setTag(!isSelected);
            jzIv.setImageResource(isSelected ? R.mipmap.ic_no_select : R.mipmap.ic_select);
        });
        jsView.setOnClickListener(v -> {
            boolean isSelected = (boolean) jsIv.getTag();
            jsIv.setTag(!isSelected);
            jsIv.setImageResource(isSelected ? R.mipmap.ic_no_select : R.mipmap.ic_select);
        });
        send = (TextView) view.findViewById(R.id.sendCode);
        send.setOnClickListener((v) -> {
            doSend();
        });
        ok.setOnClickListener((v) -> {
            hideInput();
            register();
        });
    }

    private void doSend() {
        String phoneNum = phone.getText().toString().trim();
        // Only the length is checked, so any trimmed input of 11 or more characters passes; a
        // 12-digit entry is sent as is.
        if (phoneNum.length() < 11) {
            showToast(requireContext(), "请输入11位手机号");
            return;
        }

        // Disabled before the request so repeated taps cannot start duplicate requests. It is
        // re-enabled on an error or a refusal; after a success the countdown controls it.
        send.setEnabled(false);
        showLoading(requireContext());
        String url = Api.getApi("/aliyunSms/getRegistrationCode");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phoneNum);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(requireContext(), url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(requireContext(), message);
                send.setEnabled(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    hasCode = true;
                    countDown();
                    code.requestFocus();
                } else {
                    // Any non-success response shows this fixed rate-limit message rather than the
                    // server's message.
                    showToast(requireContext(), "验证码获取太频繁，请稍后重试");
                    send.setEnabled(true);
                }
            }
        });
    }

    private void countDown() {
        // Runs 60 000 ms with 1 000 ms ticks, and integer division gives whole seconds: 42 500 ms
        // left shows 42. onFinish re-enables the button with a retry label.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (send != null) {
                    send.setEnabled(false);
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

    private void hideInput() {
        // Hides the keyboard by each field's window token; returns quietly if the service is
        // unavailable.
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: phone length, a code
     * already requested, non-empty code, non-empty school code, password length, then at least one
     * role.
     */
    private void register() {
        String phoneNum = phone.getText().toString().trim();
        if (phoneNum.length() < 11) {
            showToast(requireContext(), "请输入11位手机号");
            return;
        }
        if (!hasCode) {
            showToast(requireContext(), "请先获取验证码");
            return;
        }
        String verifyCode = code.getText().toString().trim();
        if (verifyCode.length() < 1) {
            showToast(requireContext(), "请输入验证码");
            return;
        }

        String schoolCodeStr = schoolCode.getText().toString().trim();
        if (schoolCodeStr.length() < 1) {
            showToast(requireContext(), "请输入学校邀请码");
            return;
        }

        String pwdValue = pwd.getText().toString().trim();
        if (!checkPwd(pwdValue)) {
            return;
        }

        boolean isJz = (boolean) jzIv.getTag();
        boolean isJs = (boolean) jsIv.getTag();
        if (!isJz && !isJs) {
            showToast(requireContext(), "请选择身份");
            return;
        }
        // jz alone gives RELATIVES, js alone gives TEACHER, and both give "RELATIVES,TEACHER"; the
        // case with neither selected has already returned.
        String userType;
        if(isJz){
            userType = isJs ? "RELATIVES,TEACHER" : "RELATIVES";
        }else {
            userType = "TEACHER";
        }
        showLoading(requireContext());
        String url = Api.getApi("/sysUser/registered");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phoneNum);
        params.put("verificationCode", verifyCode);
        params.put("invitationCode", schoolCodeStr);
        params.put("password", pwdValue);
        params.put("userType", userType);
        // Loading closes on both outcomes. On failure the fields keep their values so the user can
        // correct them and resubmit.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(requireContext(), url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(requireContext(), message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast(requireContext(), "注册成功，请登录");
                    onRegisterSuccess(phoneNum);
                } else {
                    showToast(requireContext(), "注册失败:" + res.getMessage());
                }
            }
        });
    }

    /**
     * phone2 is the number captured before the request, since the phone field is emptied first.
     * Both role tags are reset so the next registration starts with no role selected.
     */
    private void onRegisterSuccess(String phone2) {
        phone.setText("");
        hasCode = false;
        code.setText("");
        pwd.setText("");
        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
        jzIv.setTag(false);
        jzIv.setImageResource(R.mipmap.ic_no_select);
        jsIv.setTag(false);
        jsIv.setImageResource(R.mipmap.ic_no_select);

        Intent intent = new Intent(ACTION_REGISTER_SUCCESS);
        intent.putExtra("phone", phone2);
        // sendBroadcastSync dispatches to the registered receivers before it returns, so they
        // handle the new account before this method ends.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcastSync(intent);
    }

    /**
     * The only rule is a minimum of six characters after trimming: "abc12" fails with a toast and
     * "abc123" passes silently.
     */
    private boolean checkPwd(String value) {
        if (value.length() < 6) {
            showToast(requireContext(), "请输入至少6位的密码");
            return false;
        }
        return true;
    }

    private boolean isEasy(String pwd) {
        String trim = pwd.replaceAll("(.)(?=.*\\1)", "");
        return trim.length() <= 1;
    }

    @Override
    public void onDestroyView() {
        // Stops further ticks from touching a destroyed view; nulling the field makes a repeated
        // call harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void loadDatas() {

    }
}
