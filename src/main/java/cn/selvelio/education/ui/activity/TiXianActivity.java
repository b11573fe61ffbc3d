/*
 * Drives a withdrawal screen: it loads the user's withdrawable balance, works out which payout
 * account (the WeiXin or AliPay payment type) is bound, and collects a six-digit payment password
 * before it creates and pays a withdrawal order. Picking a payout way calls doGetBindInfo. That
 * call either shows the stored binding or starts a binding flow, and a successful binding queries
 * the binding again. Pressing OK checks the amount, asks the server whether a payment password
 * exists, then opens a keypad popup that fills pwd, or pwdCheck on the confirming pass. Six digits
 * lead to doTiXian and doPay in turn or, when a password is being set, to a second entry and a
 * save before the same order chain.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BindInfo;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.dialog.InputTwoTextDialog;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class TiXianActivity extends BaseActivity {
    /**
     * Amount field; checkPayPwd validates its text and doTiXian parses the same text again when it
     * builds the order.
     */
    private EditText money;

    /**
     * Balance summary from initNet; it stays null until the first successful response, and while
     * it is null the all button clears the field and the over-balance check is skipped.
     */
    private UserMoneyInfo info;

    /**
     * 0 means WeiXin and any other value means AliPay; it starts as the intent extra and is
     * overwritten only when notifyPayWayChanged displays a binding.
     */
    private int payType;

    /**
     * Payout-way picker, created on the first tap and reused afterwards.
     */
    private EasyPopup popupPayWay;

    /**
     * Uses the cached binding for the requested way when there is one, otherwise fetches it; any
     * non-zero type takes the AliPay branch.
     */
    private void initPayType(int type) {
        if (type == 0) {
            if (wxBindInfo == null) {
                doGetBindInfo(type);
            } else {
                notifyPayWayChanged(type, wxBindInfo);
            }
        } else {
            if (zfbBindInfo == null) {
                doGetBindInfo(type);
            } else {
                notifyPayWayChanged(type, zfbBindInfo);
            }
        }
    }

    /**
     * Bindings cached per payout way so that choosing a way again skips the network; only
     * doGetBindInfo fills them.
     */
    private BindInfo wxBindInfo;
    private BindInfo zfbBindInfo;

    /**
     * Queries the binding for one payout way. A successful reply whose data parses to null is read
     * as not bound and starts the matching binding flow, and that flow's own success calls back
     * here.
     */
    private void doGetBindInfo(int type) {
        String api = Api.getApi("/treasuryAuthorizationBinding/findByCreatorIdAndPaymentType");
        Map<String, String> params = new HashMap<>();
        params.put("paymentType", type == 0 ? "WeiXin" : "AliPay");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            // Copies the parameter into the callback so the response knows which cache to fill.
            private int typeWay = type;
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    BindInfo info = JSON.parseObject(res.getData(), BindInfo.class);
                    if (info != null) {
                        if (typeWay == 0) {
                            wxBindInfo = info;
                        } else {
                            zfbBindInfo = info;
                        }
                        notifyPayWayChanged(typeWay, info);
                    } else {
                        // No binding yet: WeiXin needs an app authorization round trip, AliPay
                        // needs a typed account and name.
                        if (typeWay == 0) {
                            doBindWX();
                        } else {
                            doBindZFB();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Asks for the AliPay account and real name in a two-field dialog; both must be non-empty
     * before doBindZFBNet runs, otherwise only a toast is shown.
     */
    private void doBindZFB() {
        InputTwoTextDialog.OnOkClickListener okListener = new InputTwoTextDialog.OnOkClickListener() {
            @Override
            public void onOkClick(InputTwoTextDialog dialog, String text, String text2) {
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入支付宝账号");
                    return;
                }
                if (TextUtils.isEmpty(text2)) {
                    showToast("请输入真实姓名");
                    return;
                }
                doBindZFBNet(text, text2);
            }
        };
        InputTwoTextDialog dialog = new InputTwoTextDialog();
        dialog.title("绑定支付宝账号")
                .hint("输入支付宝账号")
                .hint2("输入真实姓名")
                .maxLines(1)
                .maxLines2(1)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .inputType2(InputType.TYPE_CLASS_TEXT)
                .okClickListener(okListener);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Posts the AliPay account and name to the binding endpoint under a loading overlay; on
     * success doGetBindInfo(1) fetches, caches and displays the new binding.
     */
    private void doBindZFBNet(String acc, String name) {
        showLoading();
        String api = Api.getApi("/treasuryAuthorizationBinding/winXinAuthorization");
        Map<String, String> params = new HashMap<>();
        params.put("paymentType", "AliPay");
        params.put("realName", name);
        params.put("accountNumber", acc);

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
                    doGetBindInfo(1);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * WeiXin SDK handle, created on the first bind attempt and reused after that.
     */
    private IWXAPI api;
    /**
     * Starts WeiXin authorization; the result does not come back here but arrives as the local
     * broadcast handled in onReceiveLocalBroadcast.
     */
    private void doBindWX() {
        if (api == null)
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Scope and state are sent with the request as given; this class never reads the state
        // back.
        req.state = "bind_wx";
        api.sendReq(req);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Subscribes to the broadcast that carries the WeiXin authorization result; without this
        // action onReceiveLocalBroadcast would never receive it.
        intentFilter.addAction("action_wx_login_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_wx_login_response".equals(intent.getAction())) {
            // 登录回调
            int errCode = intent.getIntExtra("errCode", -2);
            String code = intent.getStringExtra("code");
            // A missing errCode extra defaults to -2, the SDK's user-cancel code, so it shows the
            // cancel toast; codes other than the three listed are ignored without feedback.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success the one-time code is sent to the server to complete the binding.
                    doBindWXNet(code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showToast("已拒绝授权，暂无法提现");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showToast("已取消授权，请先绑定再提现");
                    break;
            }
        }
    }

    /**
     * Exchanges the authorization code for a server-side WeiXin binding, then calls
     * doGetBindInfo(0) to fill the cache and the UI.
     */
    private void doBindWXNet(String code) {
        showLoading();
        String api = Api.getApi("/treasuryAuthorizationBinding/winXinAuthorization");
        Map<String, String> params = new HashMap<>();
        params.put("paymentType", "WeiXin");
        params.put("code", code);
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
                    doGetBindInfo(0);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * 通知
     * @param payType 0 微信 1 支付宝
     * @param info 绑定信息
     */
    private void notifyPayWayChanged(int payType, BindInfo info) {
        // Shows the nickname for WeiXin and the account number for AliPay.
        if (payType == 0) {
            ((ImageView) findViewById(R.id.payIcon)).setImageResource(R.mipmap.ic_wx);
            S.setText(this, R.id.payWay, "微信账号");
            S.setText(this, R.id.payTitle, info.getNickname());
        } else {
            ((ImageView) findViewById(R.id.payIcon)).setImageResource(R.mipmap.ic_zfb);
            S.setText(this, R.id.payWay, "支付宝账号");
            S.setText(this, R.id.payTitle, info.getAccountNumber());
        }
        // After startup this is the only place the selected way changes, so a failed binding
        // lookup keeps the previous payType.
        this.payType = payType;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Reads the requested way before the layout exists; init later resolves it through
        // initPayType. A missing extra means 0, which is WeiXin.
        payType = getIntent().getIntExtra("type", 0);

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
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("提现");

        money = (EditText) findViewById(R.id.money);
        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                S.decimalMoney(s);
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal goes ahead only for payType 1 (AliPay); a WeiXin selection stops here
                // with a toast.
                if (payType != 1) {
                    showToast("暂只支持支付宝提现");
                    return;
                }
                checkPayPwd();
            }
        });
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the whole withdrawable total, or clears the field when the balance is
                // unknown or exactly zero; for example, a cashTotal of 12.5 gives the text 12.5.
                money.setText(info == null || info.getCashTotal() == 0d ? "" : "" + info.getCashTotal());
                // Moves the cursor to the end so that further typing appends.
                Selection.setSelection(money.getText(), money.getText().length());
            }
        });

        findViewById(R.id.payWayView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Listeners are attached only once, at creation time.
                if (popupPayWay == null) {
                    popupPayWay = EasyPopup.create()
                            .setContentView(activity, R.layout.layout_popup_pay_way_2)
                            .setAnimationStyle(R.style.BottomPopAnim)
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setFocusAndOutsideEnable(true)
                            .setBackgroundDimEnable(true)
                            .setDimValue(0.5f)
                            .setDimColor(Color.BLACK)
                            .setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();
                    popupPayWay.getContentView().findViewById(R.id.wx).setOnClickListener(view -> {
                        popupPayWay.dismiss();
                        initPayType(0);
                    });
                    popupPayWay.getContentView().findViewById(R.id.zfb).setOnClickListener(view -> {
                        popupPayWay.dismiss();
                        initPayType(1);
                    });
                    popupPayWay.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> {
                        popupPayWay.dismiss();
                    });
                }
                popupPayWay.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // Resolves the starting way once the views exist, because notifyPayWayChanged writes into
        // them.
        initPayType(payType);
    }

    // 判断是否设置支付密码
    private void checkPayPwd() {
        // The checks run in this order: empty text, then unparseable or zero, then the 5000 upper
        // limit and 0.1 lower limit, then the balance. For example, 0.05 passes the zero check and
        // fails the minimum, while a negative value such as -5 also fails the minimum; unparseable
        // text leaves 0 and gets the invalid-amount toast.
        String moneyS = money.getText().toString().trim();
        if (TextUtils.isEmpty(moneyS)) {
            showToast("请输入提现金额");
            return;
        }
        double money = 0;
        try {
            money = Double.parseDouble(moneyS);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (money == 0) {
            showToast("请输入合法的提现金额");
            return;
        }
        if (money > 5000) {
            showToast("提现单笔限额最大5000元");
            return;
        }
        if (money < 0.1) {
            showToast("提现单笔限额最小0.1元");
            return;
        }
        // Skipped while the balance has not loaded.
        if (info != null && money > info.getCashTotal()) {
            showToast("超过可提现金额");
            return;
        }

        showLoading();
        String api = Api.getApi("/sysUser/setPasswordOrNot");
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
                // Any unsuccessful reply is taken to mean no password is set yet and opens the
                // set-password keypad; only a successful reply opens the pay keypad.
                if (res.isSuccess()) {
                    showInputPayPwd(true, false);
                } else {
                    // 设置支付密码
                    showInputPayPwd(false, false);
                }
            }
        });
    }

    /**
     * Builds a new keypad popup on every call and rebinds pwds to its views. With pay true the
     * user enters an existing password; otherwise reCheck selects between the first and the
     * confirming entry of a new one.
     */
    private void showInputPayPwd(boolean pay, boolean reCheck) {
        hideSoftKeyboard();
        popupPayPwd = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_pay_pwd)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();
        TextView view = (TextView) popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        if (pay) {
            view.setText("输入小金库支付密码");
        } else {
            if (reCheck) {
                view.setText("请再次输入支付密码");
            } else {
                view.setText("设置小金库支付密码");
            }
        }
        // The forget-password link is shown only when a password already exists; INVISIBLE keeps
        // its layout space.
        if (pay) {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetXJKPayPwdActivity.startActivity(activity);
                }
            });
        } else {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.INVISIBLE);
        }
        // Six dot slots, matching the length at which append moves on.
        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);

        // Each digit key sends its own label text, so the labels must be the digits.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ((TextView) v).getText().toString();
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

        this.reCheck = reCheck;
        this.pay = pay;
        // The confirming pass clears only pwdCheck, which keeps the first entry in pwd so
        // doSavePwdFirst can compare the two; every other pass starts pwd empty.
        if (!pay && reCheck) {
            pwdCheck = "";
        } else {
            pwd = "";
        }

        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the last digit from whichever buffer the current pass writes to, does nothing when
     * that buffer is empty, and then redraws the dots.
     */
    private void removeC() {
        String s;
        if (!pay && reCheck) {
            if (pwdCheck.length() == 0)
                return;
            s = pwdCheck;
            s = s.substring(0, s.length() -1);
            this.pwdCheck = s;
        } else {
            if (pwd.length() == 0)
                return;
            s = pwd;
            s = s.substring(0, s.length() - 1);
            this.pwd = s;
        }
        // Filled dot for each typed digit and an empty image for the rest; for example, three
        // remaining digits fill slots 0 to 2.
        for (int i = 0; i < pwds.length; i++) {
            if (i < s.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
    }

    /**
     * Adds a digit to the active buffer, redraws the dots, and on the sixth digit closes the popup
     * and moves to the next step.
     */
    private void append(String s) {
        if (!pay && reCheck) {
            pwdCheck = pwdCheck + s;
            s = pwdCheck;
        } else {
            pwd = pwd + s;
            s = pwd;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < s.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
        // Fires exactly at six digits; the popup is dismissed before the next step opens its own
        // popup or request.
        if (s.length() == 6) {
            popupPayPwd.dismiss();
            // In pay mode the password goes to doTiXian; the first set-password entry opens the
            // confirming pass, and the confirming entry goes to doSavePwdFirst.
            if (pay) {
                doTiXian(s.substring(0, 6));
            } else {
                if (reCheck) {
                    doSavePwdFirst();
                } else {
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    private EasyPopup popupPayPwd;

    /**
     * Digits being entered, or the first entry when a password is being set.
     */
    private String pwd;
    /**
     * Confirmation digits, used only when pay is false and reCheck is true.
     */
    private String pwdCheck;
    /**
     * Mode flags for the current keypad pass, copied from the showInputPayPwd arguments; append
     * and removeC branch on them.
     */
    private boolean reCheck;
    private boolean pay;
    private ImageView[] pwds;

    /**
     * On a mismatch the set-password flow restarts from the first entry. On a match it saves the
     * output of DES3.encode and, once the server accepts it, goes straight to withdrawal with the
     * same digits.
     */
    private void doSavePwdFirst() {
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
        } else {
            showLoading();
            String api = Api.getApi("/sysUser/fastupdatePaymentPassword");
            Map<String, String> params = new HashMap<>();
            try {
                // If encoding throws, the request is still sent, only without the paymentPassword
                // parameter.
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
                    if (res.isSuccess()) {
                        doTiXian(pwd.substring(0, 6));
                    } else {
                        showToast(res.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Creates a withdrawal order, then passes its orders value and the password to doPay.
     */
    private void doTiXian(String pwd) {
        showLoading();

        double money = 0;
        try {
            money = Double.parseDouble(this.money.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String api;
        api = Api.getApi("/treasuryPayment/createOrder");
        JSONObject json = new JSONObject();
        json.put("orderType", "WITHDRAWAL");    // 订单类型
        json.put("paymentType", payType == 0 ? "WeiXin" : "AliPay");    // 交易类型
        // The amount is nested as a JSON string inside a string field and formatted with Double's
        // toString, so 100 becomes 100.0 and the detail reads {"amount":"100.0"}.
        json.put("jsonDetail", "{\"amount\":\"" + money + "\"}");

        String jsonData = json.toJSONString();
        L.w(jsonData);
        // The transformed result, not the plain JSON, is what goes into the jsonData parameter;
        // doPay does the same.
        jsonData = S.getBadString(jsonData);
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData);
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
                    // An empty or missing orders value counts as a failure even when the call
                    // itself succeeded.
                    String orders = JSON.parseObject(res.getData()).getString("orders");
                    if (S.isNotEmpty(orders)) {
                        doPay(orders, pwd);
                    } else {
                        showToast("操作失败，请稍后重试");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Pays the created order; paymentType here is always SMALLVAULT whatever payout way was
     * chosen, and success closes the screen.
     */
    private void doPay(String orders, String payPwd) {
        showLoading();
        JSONObject json = new JSONObject();
        json.put("paymentType", "SMALLVAULT");    // 交易类型
        json.put("orders", orders);    // 订单号
        json.put("payPwd", payPwd);

        String jsonData = json.toJSONString();
        jsonData = S.getBadString(jsonData);
        String api = Api.getApi("/treasuryPayment/createPaymentOrder");
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData);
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
                    showToast("提现成功，等待资金到账");
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume updates the balance after the user comes back, for example
        // from the forget-password screen.
        initNet();
    }

    private void initNet() {
        String api = Api.getApi("/treasurySummary/findOneTreasurySummary");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    try {
                        // The response data goes through DES3.decode before parsing; on an
                        // exception info keeps its previous value, so a failed refresh leaves the
                        // old balance displayed.
                        info = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", res.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        S.setText(TiXianActivity.this, R.id.allMoney, "可提现金额" + S.getPriceString(info.getCashTotal()));
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ti_xian;
    }

    /**
     * Entry point; payType becomes the type extra read in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, int payType) {
        Intent intent = new Intent(context, TiXianActivity.class);
        intent.putExtra("type", payType);
        context.startActivity(intent);
    }
}
