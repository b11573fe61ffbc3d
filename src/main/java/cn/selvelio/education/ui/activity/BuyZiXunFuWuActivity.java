/*
 * Confirms and pays for a consulting-service order whose avatar, name, price, id and optional
 * order number come from the starting intent. The user picks WeChat Pay, Alipay or the in-app
 * wallet, held as payType 0, 1 or 2. On pay, an order is first created through createOrder if no
 * order number was passed, and free orders then finish without any payment request. Paid orders go
 * to createPaymentOrder. From there Alipay runs the SDK's PayTask on a background thread, WeChat
 * hands a PayReq to the WeChat app and waits for the action_wx_pay_response local broadcast, and
 * the wallet first checks for or sets a six-digit payment password on a popup keypad. Every
 * successful path ends in doPayFinish.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.WXPayInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 购买咨询服务/预约
 */
public class BuyZiXunFuWuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tick images for the three payment rows; initPayType shows the selected icon on exactly one
     * of them.
     */
    private ImageView wxIv, zfbIv, xjkIv;
    private String head;
    private String name;
    /**
     * 0 when the extra is missing; any value not above 0 is labelled free and, after the order is
     * created, skips payment entirely.
     */
    private double price;
    private String id;
    /**
     * Order number: when the caller supplies one, pressing pay skips order creation; otherwise
     * doCommit fills it from the createOrder response.
     */
    private String orders;
    private int payType = 0; // 0微信 1支付宝 2小金库

    /**
     * Starts the screen with everything it displays and sends; pass no order number to have a new
     * order created when the user presses pay.
     */
    public static void startActivity(Context activity, String head, String name, double price, String id, String orders) {
        Intent intent = new Intent(activity, BuyZiXunFuWuActivity.class);
        intent.putExtra("head", head);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("id", id);
        intent.putExtra("orders", orders);
        activity.startActivity(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Subscribes to the broadcast that carries the WeChat Pay result back here; without it
        // onResp would never run and a WeChat payment would never reach doPayFinish.
        intentFilter.addAction("action_wx_pay_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);

        if ("action_wx_pay_response".equals(intent.getAction())) {
            // The defaults of 100 for errCode and -1 for type match none of the cases in onResp,
            // so a broadcast missing these extras shows no toast and finishes nothing.
            int errCode = intent.getIntExtra("errCode", 100);
            onResp(intent.getIntExtra("type", -1), errCode);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_buy_zi_xun_fu_wu;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Extras are read before the layout is set, so init can bind them to the views straight
        // away.
        head = getIntent().getStringExtra("head");
        name = getIntent().getStringExtra("name");
        price = getIntent().getDoubleExtra("price", 0);
        id = getIntent().getStringExtra("id");
        orders = getIntent().getStringExtra("orders");
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        // The WeChat API object is used later by startWXPay; creating it here means it exists
        // before any pay click.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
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
        S.setText(this, R.id.titleTv, "确认订单");

        ImageView headIcon = findViewById(R.id.headIcon);
        Glide.with(this).load(head).into(headIcon);
        S.setText(this, R.id.name, name);

        // The same price > 0 test decides in doCommit whether a payment request follows the order
        // creation.
        if (price > 0) {
            S.setText(this, R.id.price, S.getPriceString(price));
        } else {
            S.setText(this, R.id.price, "免费");
        }

        wxIv = findViewById(R.id.wxIv);
        zfbIv = findViewById(R.id.zfbIv);
        xjkIv = findViewById(R.id.xjkIv);
        // Preselects WeChat to match payType's initial 0; it must come after the three
        // findViewById calls because initPayType writes to those views.
        initPayType(0);

        findViewById(R.id.wxView).setOnClickListener(this);
        findViewById(R.id.zfbView).setOnClickListener(this);
        findViewById(R.id.xjkView).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
    }

    // 支付方式布局
    private void initPayType(int type) {
        // Any type other than 0 or 1 selects the wallet icon, matching how doPayOrderNet maps
        // every other payType to SMALLVAULT.
        this.payType = type;
        if (payType == 0) {
            wxIv.setImageResource(R.mipmap.ic_select);
            zfbIv.setImageResource(R.mipmap.ic_no_select);
            xjkIv.setImageResource(R.mipmap.ic_no_select);
        } else if (payType == 1) {
            wxIv.setImageResource(R.mipmap.ic_no_select);
            zfbIv.setImageResource(R.mipmap.ic_select);
            xjkIv.setImageResource(R.mipmap.ic_no_select);
        } else {
            wxIv.setImageResource(R.mipmap.ic_no_select);
            zfbIv.setImageResource(R.mipmap.ic_no_select);
            xjkIv.setImageResource(R.mipmap.ic_select);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxView:
                initPayType(0);
                break;
            case R.id.zfbView:
                initPayType(1);
                break;
            case R.id.xjkView:
                initPayType(2);
                break;
            case R.id.pay:
                // With an order number already known, the order is paid directly: the wallet needs
                // the password popup first, while WeChat and Alipay send the payment request with
                // no password. Without one, doCommit creates the order and then takes the same
                // branch.
                if (S.isNotEmpty(orders)) {
                    if (payType == 2) {
                        checkPayPwd();
                    } else {
                        doPayOrderNet(orders, null);
                    }
                } else {
                    doCommit();
                }
                break;
        }
    }

    // 开始预约订单
    private void doCommit() {

        // On failure below the indicator is closed here; on success it is left open while the next
        // step runs.
        showLoading();

        JSONObject jsonDetail = new JSONObject();
        jsonDetail.put("projectsId", id);
        // The amount is sent as text built by string concatenation, so a price of 99.5 becomes
        // "99.5" and 100 becomes "100.0".
        jsonDetail.put("amount", price + "");
        String jsonDetailString = jsonDetail.toJSONString();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderType", "PSYCHOLOGY_CONSULTING");
        // jsonDetail is stored as an already serialized string inside the outer object, so it
        // travels as JSON nested in a string, not as an object.
        jsonObject.put("jsonDetail", jsonDetailString);
        // The outer JSON passes through S.getBadString before being posted as the single jsonData
        // parameter.
        String jsonData = S.getBadString(jsonObject.toJSONString());

        String api = Api.getApi("/treasuryPayment/createOrder");
        Map<String, Object> params = new HashMap<>();
        params.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String e) {
                closeLoading();
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes result) {
                if (result.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(result.getData());
                    // Saving the number in the field lets later steps reuse it (the password
                    // popup, doSavePwdFirst, and a repeated pay tap) instead of creating a second
                    // order.
                    orders = jsonObject.getString("orders");
                    if (S.isNotEmpty(orders)) {
                        // Example: price 0 creates the order and goes straight to doPayFinish with
                        // no payment request; price 30 with payType 2 opens the password check
                        // first.
                        if (price > 0) {
                            if (payType == 2) {
                                checkPayPwd();
                            } else {
                                doPayOrderNet(orders, null);
                            }
                        } else {
                            doPayFinish();
                        }
                    } else {
                        closeLoading();
                        showToast(result.getMessage());
                    }
                } else {
                    closeLoading();
                    showToast(result.getMessage());
                }
            }
        });
    }

    // 支付完成，跳转到我的咨询
    private void doPayFinish() {
        showToast("支付完成");
        // Finishing removes this screen from the back stack, so going back from the consulting
        // list does not return to the paid order.
        WoDeZiXunActivity.startActivity(activity, 1);
        finish();
    }

    /**
     * Password popup state; the popup and its six dot views are rebuilt on every showInputPayPwd
     * call.
     */
    private EasyPopup popupPayPwd;
    private ImageView[] pwds;
    /**
     * pwd holds the digits for paying or for the first setup entry, and pwdCheck holds the repeat
     * entry; the pay and reCheck flags choose which buffer append and removeC edit.
     */
    private String pwd, pwdCheck;
    private boolean pay;
    private boolean reCheck;

    // 检查是否已设置支付密码
    private void checkPayPwd() {
        showLoading();
        // A successful response opens the popup to enter the existing password for payment; any
        // other result opens it to set a new one, and network errors only show a toast.
        String api = Api.getApi("/sysUser/setPasswordOrNot");
        HashMap<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String e) {
                closeLoading();
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes result) {
                closeLoading();
                if (result.isSuccess()) {
                    showInputPayPwd(true, false);
                } else {
                    showInputPayPwd(false, false);
                }
            }
        });
    }

    // 输入支付密码
    private void showInputPayPwd(boolean pay, boolean reCheck) {

        // The soft keyboard is hidden because entry goes through the popup's own number keys.
        hideSoftKeyboard();

        // A fresh popup is built on each call, so its title, listeners and dot views always match
        // the current mode.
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

        TextView title = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        // Three modes come from the flags: pay enters an existing password; otherwise reCheck
        // false is the first setup entry and reCheck true is the confirmation.
        if (pay) {
            title.setText("输入小金库支付密码");
        } else if (reCheck) {
            title.setText("请再次输入支付密码");
        } else {
            title.setText("设置小金库支付密码");
        }

        if (pay) {
            // Only the paying mode shows the forgotten-password link, which opens
            // SetXJKPayPwdActivity.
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

        // The six dot views, in order, show one filled dot per digit typed.
        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit appended is the key's own label text, so the layout text of number0 to
                // number9 decides what gets typed.
                TextView tv = (TextView) v;
                String text = tv.getText().toString();
                append(text);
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

        // Flags are set before the popup is shown so the key handlers send digits to the right
        // buffer.
        this.reCheck = reCheck;
        this.pay = pay;
        // Only the buffer about to be filled is cleared; in confirmation mode pwd keeps the first
        // entry so doSavePwdFirst can compare the two.
        if (pay) {
            pwd = "";
        } else {
            if (reCheck) {
                pwdCheck = "";
            } else {
                pwd = "";
            }
        }

        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 删除数字
    private void removeC() {
        String string;
        if (pay) {
            // Delete on an empty buffer returns early, which also keeps substring(0, -1) from
            // throwing.
            if (pwd.length() == 0) {
                return;
            }
            string = pwd.substring(0, pwd.length() - 1);
            pwd = string;
        } else {
            if (reCheck) {
                if (pwdCheck.length() == 0) {
                    return;
                }
                string = pwdCheck.substring(0, pwdCheck.length() - 1);
                pwdCheck = string;
            } else {
                if (pwd.length() == 0) {
                    return;
                }
                string = pwd.substring(0, pwd.length() - 1);
                pwd = string;
            }
        }
        // Dots are redrawn from the shortened length: with 3 digits left, dots 0 to 2 are filled
        // and dots 3 to 5 are cleared with resource 0.
        for (int i = 0; i < pwds.length; i++) {
            if (i < string.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
    }

    // 追加数字
    private void append(String text) {
        String string;
        if (pay) {
            pwd = pwd + text;
            string = pwd;
        } else {
            if (reCheck) {
                pwdCheck = pwdCheck + text;
                string = pwdCheck;
            } else {
                pwd = pwd + text;
                string = pwd;
            }
        }
        for (int i = 0; i < pwds.length; i++) {
            if (i < string.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
        // The sixth digit closes the popup and moves on. When paying, the password is sent with
        // the order. The first setup entry reopens the popup for confirmation, and the
        // confirmation goes to doSavePwdFirst.
        if (string.length() == 6) {
            popupPayPwd.dismiss();
            if (pay) {
                doPayOrderNet(orders, string.substring(0, 6));
            } else {
                if (reCheck) {
                    doSavePwdFirst();
                } else {
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    // 先保存小金库支付密码
    private void doSavePwdFirst() {
        // On a mismatch the setup restarts from the first entry, which clears pwd; pwdCheck is
        // cleared again when the confirmation popup reopens.
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
            return;
        }
        showLoading();
        String api = Api.getApi("/sysUser/fastupdatePaymentPassword");
        Map<String, Object> params = new HashMap<>();
        try {
            // The password is DES3-encoded with a fixed key before it is sent as paymentPassword.
            String s = DES3.encode("YOUR_DES3_KEY", pwd);
            params.put("paymentPassword", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String e) {
                closeLoading();
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes result) {
                closeLoading();
                if (result.isSuccess()) {
                    // Once saved, the same six digits are used at once to pay the wallet order.
                    doPayOrderNet(orders, pwd.substring(0, 6));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    // 订单支付请求
    private void doPayOrderNet(String orders, String payPwd) {

        JSONObject jsonDetail = new JSONObject();
        // 0 maps to WeiXin, 1 to AliPay and any other payType to SMALLVAULT; payPwd is null for
        // WeChat and Alipay and holds the six digits for the wallet.
        jsonDetail.put("paymentType", payType == 0 ? "WeiXin" : (payType == 1 ? "AliPay" : "SMALLVAULT"));
        jsonDetail.put("orders", orders);
        jsonDetail.put("payPwd", payPwd);
        String jsonData = jsonDetail.toJSONString();
        jsonData = S.getBadString(jsonData);
        String api = Api.getApi("/treasuryPayment/createPaymentOrder");
        Map<String, Object> params = new HashMap<>();
        params.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String e) {
                closeLoading();
                showToast(e);
            }

            @Override
            public void onResponse(HttpRes result) {
                closeLoading();
                // The data field is read by payment method: Alipay needs an orderInfo string,
                // WeChat a WXPayInfo object, and for the wallet a successful response alone
                // finishes the flow. A missing orderInfo or null WeChat data ends the flow with no
                // message.
                if (result.isSuccess()) {
                    if (payType == 1) {
                        JSONObject jsonObject = JSONObject.parseObject(result.getData());
                        if (jsonObject != null) {
                            String orderInfo = jsonObject.getString("orderInfo");
                            if (S.isNotEmpty(orderInfo)) {
                                startAliPay(orderInfo);
                            }
                        }
                    } else if (payType == 0) {
                        WXPayInfo wxPayInfo = JSON.parseObject(result.getData(), WXPayInfo.class);
                        if (wxPayInfo != null) {
                            startWXPay(wxPayInfo);
                        }
                    } else {
                        // 小金库支付完成
                        doPayFinish();
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    // 支付宝支付
    private void startAliPay(String payInfo) {
        // payV2 blocks while the Alipay SDK runs, so it runs on the thread pool and the result is
        // handled back on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                PayTask alipay = new PayTask(BuyZiXunFuWuActivity.this);
                return alipay.payV2(payInfo, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (S.isNotEmpty(result)) {
                    L.w(Arrays.toString(result.keySet().toArray()));
                    L.w(Arrays.toString(result.values().toArray()));
                    // resultStatus 为 9000 则代表支付成功
                    if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                        doPayFinish();
                    } else if (S.isNotEmpty(result.get("memo"))) {
                        showToast(result.get("memo"));
                    }
                } else {
                    showToast("支付失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 微信支付
    private IWXAPI api;

    private void startWXPay(WXPayInfo payInfo) {
        // Each field of the server's payment info is copied into the WeChat PayReq. sendReq only
        // hands it to WeChat; the outcome arrives later through the action_wx_pay_response
        // broadcast to onResp.
        PayReq payReq = new PayReq();
        payReq.appId = payInfo.getAppid();
        payReq.partnerId = payInfo.getPartnerid();
        payReq.prepayId = payInfo.getPrepayid();
        payReq.packageValue = payInfo.getPackages();
        payReq.nonceStr = payInfo.getNoncestr();
        payReq.timeStamp = payInfo.getTimestamp();
        payReq.sign = payInfo.getSign();
        api.sendReq(payReq);
    }

    public void onResp(int type, int errorCode) {
        L.w("onPayFinish, errCode = " + errorCode);
        // Only WeChat pay results are handled and any other type is ignored. ERR_COMM gets the
        // same cancel message as a user cancel, and codes outside the five checked here show
        // nothing.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errorCode == BaseResp.ErrCode.ERR_OK) {
                // 支付完成
                doPayFinish();
            } else if (errorCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                showToast("支付失败，请确认账号是否已登录");
            } else if (errorCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                showToast("支付失败，请检查网络连接");
            } else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                showToast("支付取消");
            } else if (errorCode == BaseResp.ErrCode.ERR_COMM) {
                showToast("支付取消");
            }
        }
    }
}
