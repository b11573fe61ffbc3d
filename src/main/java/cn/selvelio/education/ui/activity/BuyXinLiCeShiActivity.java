/*
 * Runs the checkout screen for one item. It reads the item's name, price, id and an optional
 * existing order number from the launching intent, shows them, and lets the user pick WeChat,
 * Alipay or the in-app vault as the payment channel. Pressing pay either reuses the passed order
 * number or first creates an order through /treasuryPayment/createOrder, then requests a payment
 * order for the chosen channel. WeChat results come back as a local broadcast routed to onResp,
 * Alipay results come from a background PayTask, and vault payments first pass through a six-digit
 * PIN popup that can also set a new PIN by asking for it twice. Every successful path ends in
 * doPayFinish, which broadcasts the order number and closes the screen.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

public class BuyXinLiCeShiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static launcher; the four extra keys must match the ones read back in
     * onCreateBeforeSetContentView. A null or empty orders value makes the pay button create a new
     * order before paying.
     */
    public static void startActivity(Context context, String name, double price, String id, String orders) {
        Intent intent = new Intent(context, BuyXinLiCeShiActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("id", id);
        intent.putExtra("orders", orders);
        context.startActivity(intent);
    }

    private String name;
    private double price;
    private String id;
    /**
     * Starts as the intent's order number and is overwritten by doCommit's response, so a second
     * press of pay reuses that order instead of creating another, and doPayFinish broadcasts it.
     */
    private String orders;

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Registering this action is what lets onReceiveLocalBroadcast see WeChat pay results;
        // without it onResp is never called.
        intentFilter.addAction("action_wx_pay_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_wx_pay_response".equals(intent.getAction())) {
            // A missing errCode falls back to 100, which matches none of the BaseResp codes onResp
            // checks, and a missing type falls back to -1, which is not the pay command, so such a
            // broadcast has no effect.
            int errCode = intent.getIntExtra("errCode", 100);
            onResp(intent.getIntExtra("type", -1), errCode);
        }
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        name = getIntent().getStringExtra("name");
        // A missing price reads as 0, which makes init show the free label and makes doCommit
        // finish the order without any payment request.
        price = getIntent().getDoubleExtra("price", 0);
        id = getIntent().getStringExtra("id");
        orders = getIntent().getStringExtra("orders");
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        // The IWXAPI instance is created before init runs and is later used by startWXPay to send
        // the PayReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_buy_xin_li_ce_shi;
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
        S.setText(this, R.id.name, name);
        // Zero or negative prices show the free text instead of a formatted amount.
        if (price > 0) {
            S.setText(this, R.id.price, S.getPriceString(price));
        } else {
            S.setText(this, R.id.price, "免费");
        }
        wxIv = findViewById(R.id.wxIv);
        zfbIv = findViewById(R.id.zfbIv);
        xjkIv = findViewById(R.id.xjkIv);

        // WeChat (type 0) is the default channel; this call must come after the three findViewById
        // lookups because initPayType sets images on those views.
        initPayType(0);

        findViewById(R.id.wxView).setOnClickListener(this);
        findViewById(R.id.zfbView).setOnClickListener(this);
        findViewById(R.id.xjkView).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
    }

    private ImageView wxIv;
    private ImageView zfbIv;
    private ImageView xjkIv;
    /**
     * Decides both the paymentType string sent in doPayOrderNet and which branch handles its
     * response.
     */
    private int payType = 0; // 0=微信 1=支付宝 2=小金库

    /**
     * Stores the type and shows the selected icon on exactly one of the three views; any value
     * other than 0 or 1 is handled as the vault.
     */
    private void initPayType(int type) {
        payType = type;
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
    public void onClick(View view) {
        switch (view.getId()) {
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
                // With an order number already present, order creation is skipped; a vault payment
                // still has to go through the PIN popup before the payment request.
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

    private void doCommit() {
        showLoading();

        // The detail object is serialized and nested as a string field of the outer object, so the
        // server gets JSON inside JSON; the amount is sent as text, e.g. a price of 9.9 becomes
        // "9.9".
        JSONObject detailData = new JSONObject();
        detailData.put("testPaperId", id);
        detailData.put("amount", price + "");
        String detailJson = detailData.toJSONString();

        JSONObject data = new JSONObject();
        data.put("orderType", "PSYCHOLOGY_TEST");
        data.put("jsonDetail", detailJson);
        String json = data.toJSONString();
        L.w(json);

        // The transformed string, not the raw JSON, is what goes into the jsonData parameter;
        // doPayOrderNet prepares its request the same way.
        String url = S.getBadString(json);
        String api = Api.getApi("/treasuryPayment/createOrder");
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", url);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes r) {
                if (r.isSuccess()) {
                    JSONObject dataR = JSON.parseObject(r.getData());
                    // Saving the returned order number in the field lets a retry reuse it and lets
                    // doPayFinish report it.
                    orders = dataR.getString("orders");
                    if (S.isNotEmpty(orders)) {
                        // A free item is treated as paid as soon as the order exists; otherwise
                        // the same channel choice as in onClick follows.
                        if (price <= 0) {
                            doPayFinish();
                        } else {
                            if (payType == 2) {
                                checkPayPwd();
                            } else {
                                doPayOrderNet(orders, null);
                            }
                        }
                    } else {
                        // Loading is closed on each failure branch because the success branches
                        // leave it open for doPayOrderNet's callback to close.
                        closeLoading();
                        showToast(r.getMessage());
                    }
                } else {
                    closeLoading();
                    showToast(r.getMessage());
                }
            }
        });
    }


    /**
     * State of the PIN popup: pwds are its six dot views, pwd holds the payment or first entry,
     * pwdCheck the confirmation entry, and pay and reCheck decide which of the two strings append
     * and removeC edit.
     */
    private EasyPopup popupPayPwd;
    private ImageView[] pwds;
    private String pwdCheck;
    private String pwd;
    private boolean reCheck;
    private boolean pay;

    // 查询是否已设置支付密码
    private void checkPayPwd() {
        // A success response opens the popup in payment mode; any other response opens it in
        // set-PIN mode, which asks for the PIN twice before paying. A network error only shows the
        // message.
        showLoading();
        String api = Api.getApi("/sysUser/setPasswordOrNot");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes r) {
                closeLoading();
                if (r.isSuccess()) {
                    showInputPayPwd(true, false);
                } else {
                    showInputPayPwd(false, false);
                }
            }
        });
    }

    // pay 是否是支付
    // reCheck 第二次确认密码
    private void showInputPayPwd(boolean pay, boolean reCheck) {
        // A new popup is built on every call, so the confirmation step and the retry after a
        // mismatch each get fresh dot views and listeners.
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
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        TextView titleTv = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        // The title follows the three modes: payment, first entry of a new PIN, or its
        // confirmation.
        if (pay) {
            titleTv.setText("输入小金库支付密码");
        } else {
            if (reCheck)
                titleTv.setText("请再次输入支付密码");
            else
                titleTv.setText("设置小金库支付密码");
        }
        // The forgot link is shown only in payment mode and opens SetXJKPayPwdActivity while the
        // popup stays open; in the other modes it is hidden but keeps its space.
        if (pay) {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.VISIBLE);
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetXJKPayPwdActivity.startActivity(activity);
                }
            });
        } else {
            popupPayPwd.getContentView().findViewById(R.id.forget_password).setVisibility(View.INVISIBLE);
        }
        // The dot array is fixed at six, matching the length at which append treats entry as
        // complete.
        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);

        // Each digit key appends its own label text, so every key's label must be exactly one
        // digit.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String number = tv.getText().toString();
                append(number);
            }
        };
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number0)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number1)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number2)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number3)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number4)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number5)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number6)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number7)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number8)).setOnClickListener(onClickListener);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number9)).setOnClickListener(onClickListener);

        ((ImageView) popupPayPwd.getContentView().findViewById(R.id.numberC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeC();
            }
        });

        // The flags are stored before the reset so append and removeC edit the same string;
        // payment and first entry clear pwd, while confirmation clears only pwdCheck and keeps the
        // first entry for the comparison in doSavePwdFirst.
        this.reCheck = reCheck;
        this.pay = pay;
        if (pay || !reCheck) pwd = "";
        else pwdCheck = "";
        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Removes the last digit of the active string and redraws the dots; on an empty string it
     * returns early, so the delete key does nothing.
     */
    private void removeC() {
        String passWord = "";
        if (pay || !reCheck) {
            if (pwd.length() == 0) return;
            passWord = pwd.substring(0, pwd.length() - 1);
            pwd = passWord;
        } else {
            if (pwdCheck.length() == 0) return;
            passWord = pwdCheck.substring(0, pwdCheck.length() - 1);
            pwdCheck = passWord;
        }
        // Dots below the current length are filled and the rest cleared; e.g. with three digits
        // left, pwds[0] to pwds[2] show the dot and pwds[3] to pwds[5] are blank.
        for (int i = 0; i < pwds.length; i++) {
            if (i < passWord.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
    }

    /**
     * Adds one digit to whichever string the current mode edits, then redraws the dots the same
     * way removeC does.
     */
    private void append(String number) {
        String passWord = "";
        if (pay || !reCheck) {
            pwd += number;
            passWord = pwd;
        } else {
            pwdCheck += number;
            passWord = pwdCheck;
        }
        for (int i = 0; i < pwds.length; i++) {
            if (i < passWord.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }

        // 输入完成
        if (passWord.length() == 6) {
            // At exactly six digits the popup closes and the flow moves on: payment sends the PIN,
            // a first entry reopens the popup in confirmation mode, and a confirmation goes to
            // doSavePwdFirst.
            popupPayPwd.dismiss();
            if (pay) {
                doPayOrderNet(orders, passWord.substring(0, 6));
            } else {
                if (reCheck) {
                    doSavePwdFirst();
                } else {
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    // 设置新密码
    private void doSavePwdFirst() {
        // On a mismatch the flow restarts from the first entry, since showInputPayPwd(false,
        // false) clears pwd; e.g. entering 123456 and then 123465 shows the toast and asks again.
        if (!pwdCheck.equals(pwd)) {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
            return;
        }

        showLoading();
        String api = Api.getApi("/sysUser/fastupdatePaymentPassword");
        Map<String, String> params = new HashMap<>();
        // If DES3.encode throws, the trace is printed and the request is still sent, without the
        // paymentPassword parameter.
        try {
            params.put("paymentPassword", DES3.encode("YOUR_DES3_KEY", pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes r) {
                closeLoading();
                if (r.isSuccess()) {
                    // Once the new PIN is saved, payment goes ahead with it, so the user does not
                    // have to type it a third time.
                    doPayOrderNet(orders, pwd.substring(0, 6));
                } else {
                    showToast(r.getMessage());
                }
            }
        });
    }

    /**
     * The pwd parameter hides the field: it is null for WeChat and Alipay and the six-digit PIN
     * for the vault. The channel string is taken from payType at the moment of the call.
     */
    private void doPayOrderNet(String orders, String pwd) {
        JSONObject data = new JSONObject();
        data.put("paymentType", payType == 0 ? "WeiXin" : payType == 1 ? "AliPay" : "SMALLVAULT");
        data.put("orders", orders);
        data.put("payPwd", pwd);
        String json = data.toJSONString();

        json = S.getBadString(json);
        String api = Api.getApi("/treasuryPayment/createPaymentOrder");
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", json);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes r) {
                closeLoading();
                if (r.isSuccess()) {
                    // Alipay reads orderInfo from the response data, WeChat parses the data into
                    // WXPayInfo, and the vault counts a successful response as already paid; if
                    // the Alipay or WeChat data is missing, nothing further happens.
                    if (payType == 1) {
                        JSONObject payOrder = JSONObject.parseObject(r.getData());
                        if (payOrder != null) {
                            String orderString = payOrder.getString("orderInfo");
                            if (S.isNotEmpty(orderString)) {
                                startAliPay(orderString);
                            }
                        }
                    } else if (payType == 0) {
                        WXPayInfo pay = JSON.parseObject(r.getData(), WXPayInfo.class);
                        if (pay != null) {
                            startWXPay(pay);
                        }
                    } else {
                        doPayFinish();
                    }
                } else {
                    showToast(r.getMessage());
                }

            }
        });
    }


    // 微信支付
    private void startWXPay(WXPayInfo pay) {
        // The PayReq fields are copied one to one from WXPayInfo; the outcome does not come back
        // from sendReq but later through the broadcast handled in onReceiveLocalBroadcast.
        PayReq req = new PayReq();
        req.appId = pay.getAppid();
        req.partnerId = pay.getPartnerid();
        req.prepayId = pay.getPrepayid();
        req.packageValue = pay.getPackages();
        req.nonceStr = pay.getNoncestr();
        req.timeStamp = pay.getTimestamp();
        req.sign = pay.getSign();
        api.sendReq(req);
    }

    // 支付宝支付
    private void startAliPay(final String orderString) {
        // payV2 blocks until the Alipay flow ends, so it runs on the thread pool, and
        // onPostExecute returns to the main thread where toasts and finish are allowed.
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                // 构造PayTask 对象
                PayTask aliPay = new PayTask(BuyXinLiCeShiActivity.this);
                // 调用pay 方法
                return aliPay.payV2(orderString, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> resultMap) {
                if (S.isNotEmpty(resultMap)) {
                    L.w(Arrays.toString(resultMap.keySet().toArray()));
                    L.w(Arrays.toString(resultMap.values().toArray()));
                    // Only resultStatus "9000" counts as success; any other status just shows memo
                    // when present, leaving the screen open so the user can try again.
                    if (TextUtils.equals(resultMap.get("resultStatus"), "9000")) {
                        // 支付成功
                        doPayFinish();
                    } else {
                        if (S.isNotEmpty(resultMap.get("memo"))) {
                            showToast(resultMap.get("memo"));
                        }
                    }
                } else {
                    showToast("支付失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private IWXAPI api;

    /**
     * Only ERR_OK completes the purchase; the four listed failure codes show a toast, and any
     * other code or a non-pay type does nothing.
     */
    public void onResp(int type, int errCode) {
        L.w("onPayFinish, errCode = " + errCode);
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                doPayFinish();
            } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                showToast("支付失败，请确认账号是否已登录");
            } else if (errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                showToast("支付失败，请检查网络连接");
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                showToast("支付取消");
            } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
                showToast("支付取消");
            }
        }
    }

    private void doPayFinish() {
        showToast("支付完成");

        // Listeners registered for XinLiCeShiInfoActivity.ACTION_PAY_SUCCESS receive the order
        // number under orderNo; the broadcast is sent before finish closes the screen.
        Intent intent = new Intent(XinLiCeShiInfoActivity.ACTION_PAY_SUCCESS);
        intent.putExtra("orderNo", orders);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        finish();
    }
}
