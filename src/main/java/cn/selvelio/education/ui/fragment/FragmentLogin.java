/*
 * Login screen with two modes in one layout: phone plus password, and phone plus SMS code. The
 * user switches modes by swapping the visibility of two views, and the phone number is copied
 * between the two phone fields. Both login paths post to the server through NetworkTask. On
 * success, saveUserInfo writes the returned user fields into SPUtils preferences and rebinds the
 * push alias, then MainActivity opens and the host activity finishes. A local
 * "action_register_success" broadcast and the reset-password result both fill in the phone fields;
 * the receiver is registered in initView and unregistered in onDestroy, which also cancels the
 * code countdown.
 */
package cn.selvelio.education.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.UserDto;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.ui.activity.ResetPwdActivity;
import cn.selvelio.education.ui.activity.WebViewActivity;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class FragmentLogin extends BaseFragment implements TextWatcher {
    /**
     * phone and pwd belong to password mode, phone2 and code to code mode; the two phone fields
     * are synced only on a mode switch or a register broadcast, while the reset result fills only
     * phone.
     */
    private EditText phone, pwd, code, phone2;
    private TextView send;
    private View pwdLoginView, codeLoginView;
    private TextView login, login2;
    private CountDownTimer countDownTimer;

    /**
     * Set true when a code request succeeds. Nothing in this class sets it back to false, so after
     * one successful send, loginByCode only checks that the code text is non-empty.
     */
    private boolean hasCode;
    private ImageView pwd_show_hide;

    /**
     * Copies the broadcast's "phone" extra into both phone fields and clears both the code and
     * password, so neither mode keeps input from before registration.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收广播
            String userPhone = intent.getStringExtra("phone");
            phone.setText(userPhone);
            phone2.setText(userPhone);
            code.setText("");
            pwd.setText("");
        }
    };


    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_login_page;
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    protected void initView(View view) {
        // Both agreement links load protocol_url in WebViewActivity and differ only in the
        // textType query value appended to it.
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(v -> WebViewActivity.start(requireContext(),
                getString(R.string.protocol_url) + "?textType=USER_AGREEMENT",
                "用户协议", true));
        view.findViewById(R.id.tv_privacy_agreement).setOnClickListener(v -> WebViewActivity.start(requireContext(),
                getString(R.string.protocol_url) + "?textType=PRIVACY_AGREEMENT",
                "隐私政策", true));

        pwdLoginView = view.findViewById(R.id.pwdLoginView);
        codeLoginView = view.findViewById(R.id.codeLoginView);
        login = view.findViewById(R.id.login);
        // Stays disabled until afterTextChanged sees a phone of at least 11 characters and a
        // password of at least 6.
        login.setEnabled(false);
        phone = view.findViewById(R.id.phone);
        // Only phone and pwd get this watcher, so the code-mode fields never change the enabled
        // state of login; login2 relies on the checks inside loginByCode instead.
        phone.addTextChangedListener(this);
        pwd = view.findViewById(R.id.pwd);
        pwd.addTextChangedListener(this);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密文
        pwd_show_hide = view.findViewById(R.id.pwd_show_or_hide);
        pwd_show_hide.setImageResource(R.mipmap.ic_pwd_hide);
        pwd_show_hide.setOnClickListener(v -> {
            // Compares against the shared PasswordTransformationMethod instance: any other method
            // means the text is visible, so it is masked again; otherwise it is revealed and the
            // icon flips to match.
            if (pwd.getTransformationMethod() != PasswordTransformationMethod.getInstance()) {
                pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//前往密文
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_hide);
            } else {
                pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//前往明文
                pwd_show_hide.setImageResource(R.mipmap.ic_pwd_show);
            }
            try {
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                Selection.setSelection(pwd.getText(), pwd.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        phone2 = view.findViewById(R.id.phone2);
        code = view.findViewById(R.id.code);
        send = view.findViewById(R.id.sendCode);
        send.setOnClickListener(v -> doSend());
        view.findViewById(R.id.forget_password).setOnClickListener(v -> {
            // Request code 1 is the case handled in onActivityResult; the current phone text is
            // passed along to prefill the reset screen.
            ResetPwdActivity.startActivityForResult(this, phone.getText().toString().trim(), 1);
        });
        view.findViewById(R.id.message_code_login).setOnClickListener(v -> {
            String phoneNum = phone.getText().toString().trim();
            // Carries the typed number into the code-mode field so switching modes does not lose
            // it.
            phone2.setText(phoneNum);
            pwdLoginView.setVisibility(View.GONE);
            codeLoginView.setVisibility(View.VISIBLE);
        });
        view.findViewById(R.id.pwd_login).setOnClickListener(v -> {
            String phoneNum = phone2.getText().toString().trim();
            phone.setText(phoneNum);
            codeLoginView.setVisibility(View.GONE);
            pwdLoginView.setVisibility(View.VISIBLE);
        });

        login.setOnClickListener(v -> {
            hideInput();
            login();
        });
        login2 = view.findViewById(R.id.login2);
        login2.setOnClickListener(v -> {
            hideInput();
            loginByCode();
        });

        pwdLoginView.setVisibility(View.VISIBLE);
        codeLoginView.setVisibility(View.GONE);

        //注册广播监听
        IntentFilter intentFilter = new IntentFilter("action_register_success");
        // Must stay paired with the unregister call in onDestroy; both use the same receiver
        // instance.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Only length is checked: a 7-character number is rejected, while anything of 11 or more
     * characters is sent. The send button is disabled before the request so repeated taps do not
     * send duplicates. It is re-enabled on error or on a non-success response; on success the
     * countdown keeps it disabled.
     */
    private void doSend() {
        String num = phone2.getText().toString().trim();
        if (num.length() < 11) {
            showToast(requireContext(), "请输入11位手机号");
            return;
        }
        send.setEnabled(false);
        showLoading(requireContext());
        final String url = Api.getApi("/aliyunSms/quickLoginCode");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", num);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(requireContext(), url, params) {

            @Override
            public void onError(String error) {
                closeLoading();
                showToast(requireContext(), error);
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
                    // Every non-success response shows this same rate-limit toast; the server's
                    // message is not shown.
                    showToast(requireContext(), "验证码获取太频繁，请稍后重试");
                    send.setEnabled(true);
                }
            }
        });
    }

    private void countDown() {
        // Runs for 60 seconds with 1-second ticks. The label shows whole seconds left by integer
        // division, so 59,400 ms left shows "(59)". The timer is kept in a field so onDestroy can
        // cancel it.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The null check guards the label update once send is no longer set; the same
                // check appears in onFinish.
                if (send != null) {
                    send.setEnabled(false);
                    send.setText("已发送(" + (millisUntilFinished / 1000) + ")");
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

    /**
     * Hides the keyboard using each of the four input fields' window tokens, so it closes
     * whichever field had focus in either mode.
     */
    private void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(phone2.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order: phone length, then whether a code was requested, then a non-empty code.
     * The first failure shows a toast and stops before any request. After that, telephone, code
     * and deviceType are posted.
     */
    private void loginByCode() {
        String num = phone2.getText().toString().trim();
        if (num.length() < 11) {
            showToast(requireContext(), "请输入11位手机号");
            return;
        }
        if (!hasCode) {
            showToast(requireContext(), "请先获取验证码");
            return;
        }
        String cd = code.getText().toString().trim();
        if (cd.length() < 1) {
            showToast(requireContext(), "请输入验证码");
            return;
        }
        showLoading(getActivity());
        final String url = Api.getApi("/sysUser/quickLogin");
        Map<String, String> params = new HashMap<>();
        params.put("telephone", num);
        params.put("code", cd);
        params.put("deviceType", "ANDROID");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(getActivity(), error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // res.getData() is parsed with fastjson into UserDto before anything is
                    // stored.
                    UserDto userDto = JSON.parseObject(res.getData(), UserDto.class);
                    saveUserInfo(userDto);
                    showToast(getActivity(), "登录成功");
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host activity means back navigation from MainActivity does not
                    // return to this login screen.
                    requireActivity().finish();
                } else {
                    showToast(getActivity(), "登录失败:" + res.getMessage());
                }
            }
        });
    }

    /**
     * Nothing is validated here; the method relies on the login button being enabled only after
     * the length checks in afterTextChanged. The phone is trimmed but the password is sent exactly
     * as typed, under the key userCode rather than telephone.
     */
    private void login() {
        showLoading(getActivity());
        final String url = Api.getApi("/sysUser/login");
        Map<String, String> params = new HashMap<>();
        params.put("userCode", phone.getText().toString().trim());
        params.put("pwd", pwd.getText().toString());
        params.put("deviceType", "ANDROID");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(getActivity(), error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    UserDto userDto = JSON.parseObject(res.getData(), UserDto.class);
                    saveUserInfo(userDto);
                    showToast(getActivity(), "登录成功");
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    requireActivity().finish();
                } else {
                    showToast(getActivity(), "登录失败:" + res.getMessage());
                }
            }
        });
    }

    /**
     * userType_double is reset to false first, so a previous dual-identity login does not carry
     * over. A userType containing a comma, such as "A,B", is stored as RELATIVES with the flag set
     * true. An empty one is also stored as RELATIVES, and any other value is stored unchanged.
     * Fields concatenated with "" are stored as strings, so a null field becomes the text "null".
     * status is stored as-is, and teacherId is saved under auditor_id.
     */
    private void saveUserInfo(UserDto userDto) {
        SPUtils.put(requireContext(), "userType_double", false);
        if (!TextUtils.isEmpty(userDto.getUserType())) {
            if (userDto.getUserType().contains(",")) {
                //多重身份时按家长身份保存
                SPUtils.put(requireActivity(), "userType", "RELATIVES");
                SPUtils.put(requireContext(), "userType_double", true);
            } else {
                SPUtils.put(requireActivity(), "userType", userDto.getUserType());
            }
        } else {
            SPUtils.put(requireContext(), "userType", "RELATIVES");
        }
        SPUtils.put(requireActivity(), "userId", userDto.getId() + "");
        SPUtils.put(requireActivity(), "cuserId", userDto.getCuserId() + "");
        SPUtils.put(requireContext(), "userCode", userDto.getUserCode() + "");
        SPUtils.put(requireContext(), "telephone", userDto.getTelephone() + "");
        SPUtils.put(requireContext(), "status", userDto.getStatus());
        SPUtils.put(requireContext(), "token", userDto.getToken() + "");
        SPUtils.put(requireContext(), "username", userDto.getUsername() + "");
        SPUtils.put(requireContext(), "loginAvatar", userDto.getLoginAvatar() + "");
        SPUtils.put(requireContext(), "auditor_id", userDto.getTeacherId() + "");

        //设置推送服务
        String alias = "alias_" + userDto.getId();
        initCloudChannel(alias);
    }

    /**
     * Both callbacks call addAlias, so the new alias is bound whether or not the removal succeeds,
     * and binding always happens after removal has finished.
     */
    private void initCloudChannel(final String alias) {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        CommonCallback callback = new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("initCloudChannel", "remove addAlias success");
                addAlias(alias, pushService);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("initCloudChannel", "remove addAlias failed -- errorcode:" + errorCode
                        + " -- errorMessage:" + errorMessage);
                addAlias(alias, pushService);
            }
        };
        //先移除别名，再绑定新别名
        pushService.removeAlias(null, callback);
    }

    /**
     * The outcome is only logged; a failed bind is neither retried nor shown to the user.
     */
    private void addAlias(String alias, CloudPushService pushService) {
        CommonCallback callback = new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("initCloudChannel", "init addAlias success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("initCloudChannel", "init addAlias failed -- errorcode:" + errorCode
                        + " -- errorMessage:" + errorMessage);
            }
        };
        //绑定别名
        pushService.addAlias(alias, callback);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in either watched field and re-reads both. For example, an 11-digit
        // phone with password "12345" keeps the button disabled, and "123456" enables it. The
        // phone is trimmed but the password is not, so spaces count toward the six characters.
        String ph = phone.getText().toString().trim();
        if (ph.length() < 11) {
            login.setEnabled(false);
            return;
        }
        String pw = pwd.getText().toString();
        if (pw.length() < 6) {
            login.setEnabled(false);
            return;
        }
        login.setEnabled(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the forget-password link, is handled. On RESULT_OK with data,
        // the returned phone fills the password-mode field and focus moves to pwd; other codes and
        // cancelled results are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String ph = data.getStringExtra("phone");
                    phone.setText(ph);
                    pwd.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播监听
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(localReceiver);
        // Cancelling stops the countdown from updating the send button after the fragment is
        // destroyed, and clearing the field drops the reference.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
