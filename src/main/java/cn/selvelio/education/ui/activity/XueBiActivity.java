/*
 * Shows the user's learning-currency balance and the recharge options, and runs the recharge flow
 * from choosing an option to paying for it. The user picks an option, then a payment method in a
 * bottom popup, and the server creates an order. The order is then paid through the WeChat SDK,
 * the Alipay SDK, or an in-app vault that needs a six-digit password, which is set up first if the
 * server reports none. The steps share state in fields: `selected`, `payType` and `orders` are
 * written before the later steps read them. The password popups keep two digit buffers and two
 * mode flags that the keypad handlers switch on.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.UserMoneyInfo;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueBiActivity extends BaseActivity {
    private MyAdapter adapter;
    /**
     * The recharge option being bought, taken from the loaded list; it is null until the options
     * arrive or when the list is empty, and the adapter compares it by reference to decide which
     * item to highlight.
     */
    private JSONObject selected;
    /**
     * Built on first use and reused for every later recharge.
     */
    private EasyPopup popupPayWay;
    /**
     * Payment method chosen in the popup: 0 is WeChat, 1 is Alipay, 2 is the vault. It is set
     * before the order is created and read again when the order response and the payment response
     * arrive.
     */
    private int payType;
    /**
     * Replaced by a new popup each time the password keypad is shown.
     */
    private EasyPopup popupPayPwd;

    /**
     * Any Context can launch the screen; nothing is passed to it.
     */
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, XueBiActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFeeeeee);

        // Status bar is transparent with dark icons and the window is not fitted to it, so the
        // layout draws beneath the status bar.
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
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("学币");
        S.setGone(this, R.id.actionView, true);
        S.setText(this, R.id.actionText, "账单");
        S.setGone(this, R.id.actionIcon, false);
        S.setTextColor(this, R.id.actionText, getResources().getColor(R.color.colorAccent));
        // The header action opens the bill screen for this currency.
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XueBiZhangDanActivity.startActivity(activity);
            }
        });

        // The recharge button is blocked only while no option is selected, which happens before
        // the options load or when the server returns none.
        findViewById(R.id.chong_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == null) {
                    showToast("请选择充值数量");
                    return;
                }

                doChongZhi();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Adds 4dp on every side of each item, so neighbouring items end up 8dp apart and the
        // outer edges 4dp from the list bounds.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 4);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
    }

    /**
     * Creating the order waits until a payment method is chosen in the popup.
     */
    private void doChongZhi() {
        showSelectPayType();
    }

    private void showSelectPayType() {
        // The popup and its listeners are created once; the listeners read the popup through the
        // field, so they keep working on reuse.
        if (popupPayWay == null) {
            popupPayWay = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_pay_way_3)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    //允许背景变暗
                    .setBackgroundDimEnable(true)
                    //变暗的透明度(0-1)，0为完全透明
                    .setDimValue(0.5f)
                    //变暗的背景颜色
                    .setDimColor(Color.BLACK)
                    //在contentView的父控件上变暗
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            // Each method button dismisses the popup, records `payType`, then creates the order,
            // so `payType` is already set when the order callback checks it.
            popupPayWay.getContentView().findViewById(R.id.wx).setOnClickListener(view -> {
                popupPayWay.dismiss();

                payType = 0;
                doChongZhiOrder();
            });
            popupPayWay.getContentView().findViewById(R.id.zfb).setOnClickListener(view -> {
                popupPayWay.dismiss();

                payType = 1;
                doChongZhiOrder();
            });
            popupPayWay.getContentView().findViewById(R.id.xjk).setOnClickListener(view -> {
                popupPayWay.dismiss();

                payType = 2;
                doChongZhiOrder();
            });
            // Cancelling only closes the popup; no order is created.
            popupPayWay.getContentView().findViewById(R.id.cancel).setOnClickListener(view -> popupPayWay.dismiss());
        }

        popupPayWay.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);

        // WeChat payment results reach this screen as a local broadcast. A missing type extra
        // becomes -1, which fails the pay-command check in `onResp`, so such a broadcast changes
        // nothing.
        if ("action_wx_pay_response".equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", 100);
            onResp(intent.getIntExtra("type", -1), errCode);
        }
    }

    /**
     * Only pay-command responses are handled. Success refreshes the balance, and the listed error
     * codes each show a message, with user cancel and the common error showing the same one. Any
     * other code shows nothing.
     */
    public void onResp(int mtype, int errCode) {
        L.w("onPayFinish, errCode = " + errCode);
        if (mtype == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                showToast("支付完成，学币即将到账");
                initNet();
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
     * Created lazily by `startWXPay` and reused afterwards.
     */
    private IWXAPI api;

    /**
     * Creates the server order for `selected`, which the recharge button has already checked for
     * null. The detail is a JSON string nested inside the outer JSON, so an option id of "12" is
     * sent as the string value {"optionsId":"12"} under jsonDetail. The loading indicator stays
     * open on success because the next step closes it.
     */
    private void doChongZhiOrder() {
        showLoading();

        JSONObject param = new JSONObject();
        param.put("orderType", "CURRENCY_RECHARGE");
        param.put("jsonDetail", "{\"optionsId\":\"" + selected.getString("id") + "\"}");
        String jsonData = param.toJSONString();
        L.w(jsonData);
        jsonData = S.getBadString(jsonData);

        String Url = Api.getApi("/treasuryPayment/createOrder");
        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(Url, map, new FastJsonCallback(activity, Url, map) {
            @Override
            public void onError(String errString) {
                closeLoading();
                showToast(errString);
            }

            @Override
            public void onResponse(HttpRes response) {
                // On success with a non-empty order id, the vault path goes on to check for a
                // payment password. The other two methods go straight to payment. Anything else
                // falls through to close loading and show the server message.
                if (response.isSuccess()) {
                    JSONObject object = JSON.parseObject(response.getData());
                    // Stored in the field because the password popups read it later, when they
                    // call `doPayOrderNet`.
                    orders = object.getString("orders");
                    if (S.isNotEmpty(orders)) {
                        if (payType == 2) {
                            checkPayPwd();
                        } else {
                            doPayOrderNet(orders, null);
                        }
                        return;
                    }
                }
                closeLoading();
                showToast(response.getMessage());
            }
        });
    }

    /**
     * Asks the server whether a payment password exists. A successful response opens the keypad in
     * pay mode, and any other response opens it in setup mode. A network error only shows a toast,
     * and no keypad appears.
     */
    private void checkPayPwd() {
        showLoading();

        String url = Api.getApi("/sysUser/setPasswordOrNot");
        Map<String, Object> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    showInputPayPwd(true, false);
                } else {
                    showInputPayPwd(false, false);
                }
            }
        });
    }

    /**
     * The six dot views that show how many digits have been typed.
     */
    private ImageView[] pwds;
    /**
     * True when the keypad collects an existing password to pay; false when it sets a new one.
     */
    private boolean pay;
    /**
     * Buffer for pay mode and for the first setup entry.
     */
    private String pwd;
    /**
     * In setup mode, true while collecting the confirmation entry.
     */
    private boolean reCheck;
    /**
     * Buffer for the confirmation entry; `doSavePwdFirst` compares it with `pwd`.
     */
    private String pwdCheck;
    private String orders;

    /**
     * Builds a fresh keypad popup whose title and forgot-password link depend on the mode. Setup
     * runs as (false,false), then six digits, then (false,true), then six more digits, then
     * `doSavePwdFirst`.
     */
    private void showInputPayPwd(boolean pay, boolean reCheck) {
        hideSoftKeyboard();
        popupPayPwd = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_pay_pwd)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                //允许背景变暗
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //在contentView的父控件上变暗
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();


        TextView pwd_title = popupPayPwd.getContentView().findViewById(R.id.pwd_title);
        if (pay) {
            pwd_title.setText("输入小金库支付密码");
        } else {
            if (reCheck) {
                pwd_title.setText("请再次输入支付密码");
            } else {
                pwd_title.setText("设置小金库支付密码");
            }
        }

        // The forgot-password link shows only in pay mode. INVISIBLE keeps its space, so the
        // layout does not shift between modes.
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

        pwds = new ImageView[6];
        pwds[0] = popupPayPwd.getContentView().findViewById(R.id.pwd01);
        pwds[1] = popupPayPwd.getContentView().findViewById(R.id.pwd02);
        pwds[2] = popupPayPwd.getContentView().findViewById(R.id.pwd03);
        pwds[3] = popupPayPwd.getContentView().findViewById(R.id.pwd04);
        pwds[4] = popupPayPwd.getContentView().findViewById(R.id.pwd05);
        pwds[5] = popupPayPwd.getContentView().findViewById(R.id.pwd06);


        // Each digit key appends its own label text, so the label of each number view must be
        // exactly its digit.
        View.OnClickListener numberClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = ((TextView) view).getText().toString();
                append(string);
            }
        };
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number0)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number1)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number2)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number3)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number4)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number5)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number6)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number7)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number8)).setOnClickListener(numberClick);
        ((TextView) popupPayPwd.getContentView().findViewById(R.id.number9)).setOnClickListener(numberClick);
        ((ImageView) popupPayPwd.getContentView().findViewById(R.id.numberC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeC();
            }
        });

        // The flags are set before the popup shows because `append` and `removeC` choose their
        // buffer from them. Only the buffer for the current mode is cleared, so `pwd` survives
        // into the confirmation step for comparison.
        this.reCheck = reCheck;
        this.pay = pay;
        if (pay || (!reCheck)) {
            pwd = "";
        } else {
            pwdCheck = "";
        }

        popupPayPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the last digit of the active buffer and does nothing when it is already empty. It
     * then redraws the dots; for example, "123" becomes "12", leaving dots 0–1 filled and 2–5
     * cleared.
     */
    private void removeC() {
        String strings;
        if (pay || (!reCheck)) {
            if (pwd.length() == 0) {
                return;
            }

            strings = pwd.substring(0, pwd.length() - 1);
            pwd = strings;
        } else {
            if (pwdCheck.length() == 0) {
                return;
            }

            strings = pwdCheck.substring(0, pwdCheck.length() - 1);
            pwdCheck = strings;
        }


        // Resource id 0 removes the dot image from an unfilled position.
        for (int i = 0; i < pwds.length; i++) {
            if (i < strings.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }
    }

    /**
     * Adds one digit to the active buffer and redraws the dots. When the buffer reaches exactly
     * six digits, the popup closes and the flow moves on, so typing the sixth digit is what
     * triggers payment or the next setup step.
     */
    private void append(String s1) {
        String strings;
        if (pay || (!reCheck)) {
            pwd += s1;
            strings = pwd;
        } else {
            pwdCheck += s1;
            strings = pwdCheck;
        }

        for (int i = 0; i < pwds.length; i++) {
            if (i < strings.length()) {
                pwds[i].setImageResource(R.drawable.shape_dian_333);
            } else {
                pwds[i].setImageResource(0);
            }
        }

        if (strings.length() == 6) {
            popupPayPwd.dismiss();

            // In pay mode, the six digits pay the order at once. A first setup entry opens the
            // confirmation keypad, and a confirmation entry goes on to save the password.
            if (pay) {
                doPayOrderNet(orders, strings.substring(0, 6));
            } else {
                if (reCheck) {
                    doSavePwdFirst();
                } else {
                    showInputPayPwd(false, true);
                }
            }
        }
    }

    /**
     * When both setup entries match, the password is DES3-encoded and uploaded, and on success the
     * order is paid with the same six digits. When they differ, setup restarts from the first
     * entry, which clears `pwd`.
     */
    private void doSavePwdFirst() {
        if (pwdCheck.equals(pwd)) {
            showLoading();

            String url = Api.getApi("/sysUser/fastupdatePaymentPassword");
            Map<String, Object> param = new HashMap<>();
            try {
                param.put("paymentPassword", DES3.encode("YOUR_DES3_KEY", pwd));
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    closeLoading();
                    if (response.isSuccess()) {
                        doPayOrderNet(orders, pwd.substring(0, 6));
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } else {
            showToast("两次输入密码不一致");
            showInputPayPwd(false, false);
        }
    }

    /**
     * Requests payment for an order. The channel name comes from `payType`: 0 maps to WeiXin, 1 to
     * AliPay, and any other value to SMALLVAULT. `payPwd` is null for the two external channels
     * and the six digits for the vault.
     */
    private void doPayOrderNet(String orders, String payPwd) {
        JSONObject object = new JSONObject();
        object.put("paymentType", payType == 0 ? "WeiXin"
                : (payType == 1 ? "AliPay" : "SMALLVAULT"));
        object.put("orders", orders);
        object.put("payPwd", payPwd);
        String jsonData = object.toJSONString();
        jsonData = S.getBadString(jsonData);

        String Url = Api.getApi("/treasuryPayment/createPaymentOrder");
        Map<String, String> map = new HashMap<>();
        map.put("jsonData", jsonData);
        NetworkTask.getInstance().OkHttpApi(Url, map, new FastJsonCallback(activity, Url, map) {
            @Override
            public void onError(String errString) {
                closeLoading();
                showToast(errString);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                // A success reply is handled by channel. Alipay returns an `orderInfo` string for
                // its SDK, and WeChat returns the fields for a `PayReq`. For the vault the payment
                // is settled by this call, so success is reported and the balance refreshed at
                // once.
                if (response.isSuccess()) {
                    if (payType == 1) {
                        JSONObject object = JSONObject.parseObject(response.getData());
                        if (object != null) {
                            String data = object.getString("orderInfo");
                            if (S.isNotEmpty(data)) {
                                //开始调支付宝支付
                                startAliPay(data);
                            }
                        }
                    } else if (payType == 0) {
                        WXPayInfo info = JSON.parseObject(response.getData(), WXPayInfo.class);
                        if (info != null) {
                            //开始调微信支付
                            startWXPay(info);
                        }
                    } else {
                        showToast("支付完成，学币即将到账");
                        initNet();
                    }

                    return;
                }
                // Loading was closed at the top of the callback, so a failure only shows the
                // server message.
                showToast(response.getMessage());
            }
        });
    }

    /**
     * `payV2` blocks until the Alipay flow ends, so it runs on the AsyncTask thread pool.
     * `onPostExecute` then handles the result on the main thread, where toasts are allowed.
     */
    private void startAliPay(final String orderString) {
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                return alipay.payV2(orderString, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // An empty result map is reported as a failed payment.
                if (S.isNotEmpty(result)) {
                    L.w(Arrays.toString(result.keySet().toArray()));
                    L.w(Arrays.toString(result.values().toArray()));


                    // Only a "9000" status is treated as completed. Any other status shows the
                    // SDK's memo text when one is present.
                    String resultStatus = result.get("resultStatus");
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付完成
                        showToast("支付完成，学币即将到账");
                    } else {
                        if (S.isNotEmpty(result.get("memo"))) {
                            showToast(result.get("memo"));
                        }
                    }
                } else {
                    showToast("支付失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The WeChat API is created once and reused. The request is filled field by field from the
     * server's reply and sent to WeChat. The outcome comes back later as the
     * `action_wx_pay_response` broadcast handled in `onReceiveLocalBroadcast`.
     */
    private void startWXPay(WXPayInfo info) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        }

        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackages();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    /**
     * Registering the action lets the WeChat payment broadcast reach `onReceiveLocalBroadcast`.
     */
    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction("action_wx_pay_response");
    }

    /**
     * Recharge options are loaded through this hook, while the balance is fetched again in
     * `onResume`.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet2();
    }

    /**
     * Refreshing here updates the balance whenever the screen becomes visible again, such as after
     * returning from WeChat, the bill screen or the password screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initNet();
    }

    /**
     * Fetches the balance; the response body is DES3-decoded before parsing. If decoding or
     * parsing throws, `info` stays null and the displayed balance is left unchanged.
     */
    private void initNet() {
        String url = Api.getApi("/treasurySummary/findOneTreasurySummary");
        Map<String, Object> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    UserMoneyInfo info = null;
                    try {
                        info = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", response.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        // Appending an empty string turns the numeric balance into display text.
                        S.setText(XueBiActivity.this, R.id.zzcTv, info.getLearningCurrency() + "");
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Loads the recharge options and preselects the first one. If the list is empty or missing,
     * `selected` is cleared and the recharge button refuses to continue.
     */
    private void initNet2() {
        String url = Api.getApi("/treasuryRechargeOptions/findAllRechargeOptions");
        Map<String, Object> param = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, param, new FastJsonCallback(activity, url, param) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    List<JSONObject> list = JSON.parseArray(response.getData(), JSONObject.class);
                    if (S.isNotEmpty(list)) {
                        // `selected` points at an element of the same list handed to the adapter,
                        // so the reference check in `convert` highlights it.
                        selected = list.get(0);
                    } else {
                        selected = null;
                    }
                    adapter.setNewData(list);
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xue_bi;
    }

    /**
     * Renders each recharge option as a card and moves the highlight to whichever card is tapped.
     */
    private class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        /**
         * A single shared listener; the tapped card's tag carries its option. Redrawing every item
         * moves the highlight from the old card to the new one.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = (JSONObject) view.getTag();

                notifyDataSetChanged();
            }
        };

        public MyAdapter() {
            super(R.layout.item_xue_bi_option);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Reference identity, not content equality, decides the highlight, so `selected` must
            // come from the adapter's own list.
            if (item == selected) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_2201d89c);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_accent_bg_fff);
            }

            helper.setText(R.id.xueBi, item.getString("currencyNumber") + "学币");
            // The amount is cast to int before display, so a money value of 30.0 shows as "30元".
            helper.setText(R.id.money, (int) item.getDoubleValue("money") + "元");

            // Tag and listener are set on every bind because recycled views would otherwise keep a
            // previous item's tag.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }
    }
}
