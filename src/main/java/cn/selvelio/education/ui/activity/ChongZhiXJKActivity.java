/*
 * Lets the user recharge a balance: they type an amount, pick WeChat Pay or Alipay from a bottom
 * popup, and tap the recharge button. doChongZhi checks the amount and posts a createOrder
 * request. The order number in its reply is passed to doPay, which posts createPaymentOrder with
 * the chosen payment type. That reply goes either to startAliPay, which runs the Alipay SDK on a
 * background thread, or to startWXPay, which hands a request to the WeChat SDK. The WeChat outcome
 * arrives later as the local broadcast "action_wx_pay_response", which onReceiveLocalBroadcast
 * forwards to onResp; the shared payType field is read both when doPay builds its request and when
 * its reply arrives.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import cn.selvelio.education.bean.WXPayInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 余额充值
 */
public class ChongZhiXJKActivity extends BaseActivity {

    /**
     * The amount input; every edit is passed to S.decimalMoney in afterTextChanged, and doChongZhi
     * reads its trimmed text.
     */
    private EditText money;
    /**
     * Created on the first tap of payWayView and kept for later taps, so its three click listeners
     * are attached only once.
     */
    private EasyPopup popupPayWay;
    //支付类型
    private int payType;//0微信，1支付宝
    /**
     * WeChat SDK handle that startWXPay sends its PayReq through; it is created before the layout
     * is set, so it exists before any button can be tapped.
     */
    private IWXAPI api;

    /**
     * Launches the screen with no extras; nothing is read from the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChongZhiXJKActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chong_zhi_xjk;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        setWindowBgColor(0xffEEEEEE);
        // Makes the status bar transparent with dark icons and lets content draw behind it, since
        // fitsSystemWindows is false.
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false).transparentStatusBar().init();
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
        ((TextView) findViewById(R.id.titleTv)).setText("充值");

        money = findViewById(R.id.money);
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

        findViewById(R.id.chong_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChongZhi();
            }
        });

        findViewById(R.id.payWayView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard so it is not left open over the bottom popup.
                hideSoftKeyboard();
                // The popup is full width, dims the whole decor view to 50% black, and closes on
                // an outside tap.
                if (popupPayWay == null) {
                    popupPayWay = EasyPopup.create()
                            .setContentView(activity, R.layout.layout_popup_pay_way)
                            .setAnimationStyle(R.style.BottomPopAnim)
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setFocusAndOutsideEnable(true)
                            .setBackgroundDimEnable(true)
                            .setDimValue(0.5f)
                            .setDimColor(Color.BLACK)
                            .setDimView((ViewGroup) activity.getWindow().getDecorView())
                            .apply();
                    // Both choices dismiss the popup first and then call initPayType, which
                    // updates the icon, the label and payType together.
                    popupPayWay.getContentView().findViewById(R.id.wx).setOnClickListener(view1 -> {
                        popupPayWay.dismiss();
                        initPayType(0);
                    });
                    popupPayWay.getContentView().findViewById(R.id.zfb).setOnClickListener(view1 -> {
                        popupPayWay.dismiss();
                        initPayType(1);
                    });
                    // Cancel only dismisses, so the previous payType stays selected.
                    popupPayWay.getContentView().findViewById(R.id.cancel).setOnClickListener(view1 -> popupPayWay.dismiss());
                }
                popupPayWay.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // WeChat Pay is the default each time the screen opens.
        initPayType(0);
    }

    /**
     * 支付类型
     */
    private void initPayType(int type) {
        // Any value other than 0 selects Alipay. For example, both 1 and 5 set payType to 1.
        if (type == 0) {
            ((ImageView) findViewById(R.id.payIcon)).setImageResource(R.mipmap.ic_wx);
            S.setText(this, R.id.payWay, "微信支付");
            payType = 0;
        } else {
            ((ImageView) findViewById(R.id.payIcon)).setImageResource(R.mipmap.ic_zfb);
            S.setText(this, R.id.payWay, "支付宝支付");
            payType = 1;
        }
    }

    /**
     * 充值
     */
    private void doChongZhi() {
        String money = this.money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            showToast("请输入充值金额");
            return;
        }
        // If parsing fails, dMoney stays 0 and falls into the <= 0 check, so "abc" gives the
        // invalid-amount toast. "-5" is also rejected, while "12.5" passes.
        double dMoney = 0;
        try {
            dMoney = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (dMoney <= 0) {
            showToast("请输入合法的金额");
            return;
        }

        showLoading();

        // jsonDetail is itself a JSON string built by concatenation, with the amount quoted in
        // Double.toString form. Input "10" becomes {"amount":"10.0"} and "12.5" becomes
        // {"amount":"12.5"}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderType", "BALANCE_RECHARGE");
        jsonObject.put("jsonDetail", "{\"amount\":\"" + dMoney + "\"}");
        // The serialized request goes through S.getBadString and is sent as the single form field
        // jsonData; doPay builds its request the same way.
        String data = S.getBadString(jsonObject.toJSONString());

        String url = Api.getApi("/treasuryPayment/createOrder");

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", data);

        // Both callbacks close the loading indicator first, because showLoading was called just
        // before the request.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Only the "orders" field of the reply is used. A missing or empty value stops
                    // the flow with a generic failure toast instead of calling doPay.
                    JSONObject object = JSON.parseObject(res.getData());
                    String orders = object.getString("orders");//订单号，用于支付的
                    if (S.isNotEmpty(orders))
                        doPay(orders);
                    else showToast("操作失败，请稍后重试");
                } else showToast(res.getMessage());
            }
        });
    }

    private void doPay(String orders) {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        // payType is read when the request is built: 0 maps to "WeiXin" and any other value to
        // "AliPay".
        jsonObject.put("paymentType", payType == 0 ? "WeiXin" : "AliPay");
        jsonObject.put("orders", orders);
        // payPwd is put as an explicit null.
        jsonObject.put("payPwd", null);
        String data = S.getBadString(jsonObject.toJSONString());

        String url = Api.getApi("/treasuryPayment/createPaymentOrder");

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", data);

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // payType is read again when the reply arrives and decides how the data is
                    // parsed. If the Alipay data has no object or an empty orderInfo, or the
                    // WeChat data parses to null, no toast is shown.
                    if (payType == 1) {//支付宝
                        JSONObject object = JSONObject.parseObject(res.getData());
                        if (object != null) {
                            String orderInfo = object.getString("orderInfo");
                            if (S.isNotEmpty(orderInfo))
                                startAliPay(orderInfo);
                        }
                    } else {//微信
                        WXPayInfo payInfo = JSON.parseObject(res.getData(), WXPayInfo.class);
                        if (payInfo != null)
                            startWXPay(payInfo);
                    }
                } else showToast(res.getMessage());
            }
        });
    }

    /**
     * 启动支付宝
     */
    private void startAliPay(final String orderString) {
        // payV2 blocks until the payment ends, so it runs in doInBackground and only the result
        // handling returns to the main thread.
        AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... params) {
                PayTask payTask = new PayTask(ChongZhiXJKActivity.this);
                // The order string from createPaymentOrder is passed unchanged, with true as the
                // second argument.
                return payTask.payV2(orderString, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (S.isNotEmpty(result)) {
                    L.w(Arrays.toString(result.keySet().toArray()));
                    L.w(Arrays.toString(result.values().toArray()));

                    // Only resultStatus "9000" counts as success and closes the screen. Any other
                    // status shows memo if it is non-empty, otherwise nothing, and an empty result
                    // map shows "支付失败".
                    if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                        showToast("充值成功，等待资金到账");
                        finish();
                    } else if (S.isNotEmpty(result.get("memo")))
                        showToast(result.get("memo"));
                } else showToast("支付失败");
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so a blocking
        // payment does not wait behind other serial tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 启动微信支付
     */
    private void startWXPay(WXPayInfo bean) {
        // Copies each field of the server's WXPayInfo into the PayReq, with packageValue coming
        // from getPackages. sendReq returns right away; the payment outcome arrives later through
        // the broadcast handled below.
        final PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackages();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();
        api.sendReq(req);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Adds the WeChat result action to the base class filter; without it,
        // onReceiveLocalBroadcast would never see the payment outcome.
        intentFilter.addAction("action_wx_pay_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activityContext, Intent intent) {
        super.onReceiveLocalBroadcast(activityContext, intent);
        String action = intent.getAction();

        if ("action_wx_pay_response".equals(action)) {
            // Missing extras default to errCode 100 and type -1. A type of -1 never matches
            // COMMAND_PAY_BY_WX, so onResp does nothing.
            int errCode = intent.getIntExtra("errCode", 100);
            int type = intent.getIntExtra("type", -1);
            onResp(type, errCode);
        }
    }

    /**
     * Acts only when type is COMMAND_PAY_BY_WX; ERR_COMM shows the same message as a user cancel.
     */
    public void onResp(int type, int errCode) {
        L.w("onPayFinish, errCode = " + errCode);

        // Only errCode 0 finishes the screen. Codes other than 0, -4, -3, -2 and -1 show nothing.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                showToast("充值成功，等待资金到账");
                finish();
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

    /**
     * Adds nothing to the base class; this screen loads no data on entry.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
    }
}
