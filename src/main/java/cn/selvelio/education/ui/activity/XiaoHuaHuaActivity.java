/*
 * Screen for turning a flower count into change: it shows the current total, previews the cash
 * value as the count is typed, and posts a cash-out request for at least 50. The total comes from
 * initNet, which runs on every resume and after a successful cash-out; its response data is
 * DES3-decoded before JSON parsing. A bottom popup with a digit keypad collects a six-digit
 * payment password. The fields pay, reCheck, pwd and pwdCheck are shared by showInputPayPwd,
 * append and removeC. Setting a new password goes through a first entry, then a repeat entry, then
 * comparison and upload in doSavePwdFirst.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * 小花花
 */
public class XiaoHuaHuaActivity extends BaseActivity {

    /**
     * Rebuilt on every showInputPayPwd call.
     */
    private EasyPopup popupPayPwd;
    /**
     * Six dot images in the popup, filled from left to right as digits are typed.
     */
    private ImageView[] pwds;
    /**
     * First-entry digits, and also the buffer used in pay mode; it is kept through the repeat
     * entry so doSavePwdFirst can compare it with pwdCheck.
     */
    private String pwd;
    private String pwdCheck;
    /**
     * Mode flags copied from the last showInputPayPwd call; append and removeC write to pwd unless
     * pay is false and reCheck is true, in which case they write to pwdCheck.
     */
    private boolean pay;
    private boolean reCheck;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XiaoHuaHuaActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xiao_hua;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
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
        ((TextView) findViewById(R.id.titleTv)).setText("小花花");
        S.setGone(this, R.id.actionView, true);
        S.setText(this, R.id.actionText, "账单");
        S.setGone(this, R.id.actionIcon, false);
        S.setTextColor(this, R.id.actionText, getResources().getColor(R.color.colorAccent));
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoHuaZhangDanActivity.startActivity(activity);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed through getCount, so blank or non-numeric input becomes 0 and is rejected
                // by the 50 minimum just like 49 would be.
                int count = getCount(R.id.count);
                if (count < 50) {
                    showToast("兑现数量不能小于50");
                } else {
                    doDuiXian(count);
                }
            }
        });
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed total into the input, then refreshes the preview; e.g. a
                // total of 120 gives 120 * 0.42 / 50 = 1.008 before S.getPriceString formats it.
                int count = getCount(R.id.zzcTv);
                S.setText(XiaoHuaHuaActivity.this, R.id.count, count + "");
                initMoney();
            }
        });
        ((EditText) findViewById(R.id.count)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the preview after every edit, so the shown amount follows the input
                // field.
                initMoney();
            }
        });
    }

    /**
     * Sends the count as the floretNumber string, and closes the loading state on both error and
     * response. On success the input is cleared and initNet refetches the total, so the shown
     * balance reflects the deduction.
     */
    private void doDuiXian(int count) {
        showLoading();
        final String api = Api.getApi("/treasuryFloretTransactionRecords/cashFloret");
        Map<String, String> params = new HashMap<>();
        params.put("floretNumber", count + "");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showToast("兑换成功，零钱已入账");
                    S.setText(XiaoHuaHuaActivity.this, R.id.count, "");
                    initNet();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void initMoney() {
        // Preview is count * 0.42 / 50 in double arithmetic; a count of 50 gives 0.42, and an
        // empty field gives 0.
        S.setText(this, R.id.allMoney, "可兑现：" + S.getPriceString((getCount(R.id.count) * 0.42) / 50));
    }

    /**
     * Reads and trims the view's text. Any parse failure yields 0 instead of throwing, including
     * empty text, a value beyond int range or a decimal such as 12.5.
     */
    private int getCount(int id) {
        String amount = S.getText(this, id).trim();
        int value;
        try {
            value = Integer.parseInt(amount);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Asks the server whether a payment password is set: success opens the popup in pay mode, and
     * any other result opens it in set-password mode.
     */
    private void checkPayPwd() {
        showLoading();
        final String api = Api.getApi("/sysUser/setPasswordOrNot");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    showInputPayPwd(true, false);
                } else {
                    showInputPayPwd(false, false);
                }
            }
        });
    }

    private void showInputPayPwd(boolean pay, boolean reCheck) {
        hideSoftKeyboard();
        // A fresh popup is built on each call, so the listeners and pwds always refer to the views
        // currently on screen.
        popupPayPwd = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_pay_pwd)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        // Title by mode: entering in pay mode, re-entering on the repeat entry, otherwise setting
        // a new password.
        TextView pwdTitle = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        if (pay) {
            pwdTitle.setText("输入小金库支付密码");
        } else {
            if(reCheck){
                pwdTitle.setText("请再次输入支付密码");
            }else{
                pwdTitle.setText("设置小金库支付密码");
            }
        }
        if (pay) {
            // The forget-password link is offered only in pay mode. Elsewhere it is INVISIBLE,
            // which still keeps its layout space.
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetXJKPayPwdActivity.startActivity(activity);
                }
            });
        }else{
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.INVISIBLE);
        }

        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);
        // Each number key appends its own label text, so the digits come from the key labels in
        // the layout.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = ((TextView) v).getText().toString();
                append(num);
            }
        };
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number0)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number1)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number2)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number3)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number4)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number5)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number6)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number7)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number8)).setOnClickListener(onClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number9)).setOnClickListener(onClick);
        ((ImageView) popupPayPwd.getContentView().findViewById(R.id.numberC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeC();
            }
        });
        // The flags are stored before a buffer is cleared, because they decide which buffer is
        // active. In repeat-entry mode only pwdCheck is reset, which preserves pwd from the first
        // entry.
        this.reCheck = reCheck;
        this.pay = pay;
        if (pay || !reCheck) {
            pwd = "";
        } else {
            pwdCheck = "";
        }
        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void removeC() {
        String last;
        // Drops the last digit from the active buffer. An empty buffer returns early, so substring
        // never receives a negative end index.
        if (pay || !reCheck) {
            if (pwd.length() == 0) {
                return;
            }
            last = pwd.substring(0, pwd.length() - 1);
            pwd = last;
        } else {
            if (pwdCheck.length() == 0) {
                return;
            }
            last = pwdCheck.substring(0, pwdCheck.length() - 1);
            pwdCheck = last;
        }
        // Redraws the dots: indexes below the new length get the filled drawable and the rest are
        // cleared with resource 0; e.g. length 3 fills dots 0 to 2.
        int i = 0;
        while (i < pwds.length) {
            if (i < last.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
            i++;
        }
    }

    private void append(String num) {
        String s;
        // Adds the tapped digit to the active buffer chosen by the same rule removeC uses, then
        // redraws the dots from its length.
        if (pay || !reCheck) {
            pwd += num;
            s = pwd;
        } else {
            pwdCheck += num;
            s = pwdCheck;
        }
        int i = 0;
        while (i < pwds.length) {
            if (i < s.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
            i++;
        }
        // At six digits the popup closes. In set-password mode, the first entry opens the repeat
        // popup and the repeat entry triggers doSavePwdFirst. In pay mode nothing further happens
        // here.
        if (s.length() == 6) {
            popupPayPwd.dismiss();
            if (!pay) {
                if(reCheck) {
                    doSavePwdFirst();
                }else{
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    private void doSavePwdFirst() {
        // A mismatch restarts from the first entry, which resets pwd. On a match the first-entry
        // password is DES3-encoded with a fixed key string and posted, and only a failure produces
        // a toast.
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
        } else {
            showLoading();
            final String api = Api.getApi("/sysUser/fastupdatePaymentPassword");
            Map<String, String> params = new HashMap<>();
            try {
                params.put("paymentPassword", DES3.encode("YOUR_DES3_KEY", pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
                @Override
                public void onError(String msg) {
                    closeLoading();
                    showToast(msg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();
                    if (!res.isSuccess()) {
                        showToast(res.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also updates the total when the user returns from screens
        // started here.
        initNet();
    }

    /**
     * The data string is DES3-decoded and then parsed into UserMoneyInfo. A decode or parse
     * exception leaves the object null, so the displayed total stays as it was; a server failure
     * shows its message.
     */
    private void initNet() {
        final String api = Api.getApi("/treasurySummary/findOneTreasurySummary");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    UserMoneyInfo userMoneyInfo = null;
                    try {
                        userMoneyInfo = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", res.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMoneyInfo != null) {
                        S.setText(XiaoHuaHuaActivity.this, R.id.zzcTv, "" + userMoneyInfo.getTotalFlowers());
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

}
