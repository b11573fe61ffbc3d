/*
 * Shows the user's cash balance and sends them to withdrawal once a payout account is bound. On
 * every resume, initNet fetches an encrypted summary, decrypts it with DES3 and writes the
 * formatted cash total into zzcTv. The withdraw button opens a bottom popup where the user picks
 * WeChat (type 0) or Alipay (type 1), and initPayType asks the server whether that type is already
 * bound. If it is bound, TiXianActivity opens with the type. If not, WeChat binding goes through
 * an SDK auth request whose result comes back as the action_wx_login_response local broadcast, and
 * Alipay binding goes through a two-field dialog; both then call a bind endpoint and open
 * TiXianActivity with the matching type.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class XianJinActivity extends BaseActivity {

    /**
     * Launches the screen with no extras; the balance is fetched by this activity, not passed in.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XianJinActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets the window background before the content view exists, so the grey shows behind the
        // transparent status bar from the first frame.
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xian_jin;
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
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("零钱");

        findViewById(R.id.chong_zhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChongZhiXJKActivity.startActivity(activity);
            }
        });
        findViewById(R.id.ti_xian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once on the first tap and reused after that. Its listeners
                // read the popupPayWay field, which is already assigned by the time any of them
                // can run.
                if (popupPayWay == null) {
                    popupPayWay = EasyPopup.create().setContentView(activity, R.layout.layout_popup_pay_way_2).setAnimationStyle(R.style.BottomPopAnim).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK).setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();
                    popupPayWay.getContentView().findViewById(R.id.wx).setOnClickListener(v1 -> {
                        // Dismissing before the request keeps the popup from staying over the
                        // screen that opens when the query returns.
                        popupPayWay.dismiss();
                        initPayType(0);
                    });
                    popupPayWay.getContentView().findViewById(R.id.zfb).setOnClickListener(v1 -> {
                        popupPayWay.dismiss();
                        initPayType(1);
                    });
                    popupPayWay.getContentView().findViewById(R.id.cancel).setOnClickListener(v1 -> popupPayWay.dismiss());
                }
                popupPayWay.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Null until the first withdraw tap, then kept for the activity's lifetime.
     */
    private EasyPopup popupPayWay;

    /**
     * The type value is shared by the whole withdrawal flow. 1 is sent as "AliPay" and any other
     * value as "WeiXin", and the same int is later passed on to TiXianActivity.
     */
    private void initPayType(int type) {
        final String TAG = "/treasuryAuthorizationBinding/findByCreatorIdAndPaymentType";
        Map map = new HashMap();
        String api = Api.getApi(TAG);
        map.put("paymentType", type == 1 ? "AliPay" : "WeiXin");
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    // A non-null parsed binding means an account already exists, so withdrawal can
                    // start. A null result is treated as "not bound" and starts the binding flow
                    // for the chosen type.
                    BindInfo result = JSON.parseObject(response.getData(), BindInfo.class);
                    if (result != null) {
                        TiXianActivity.startActivity(activity, type);
                    } else {
                        if (type == 0) {
                            doBindWX();
                        } else {
                            doBindZFB();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Creates the WeChat API object on first use and reuses it afterwards. The auth result does
     * not return to this method; it is handled when the action_wx_login_response broadcast reaches
     * onReceiveLocalBroadcast.
     */
    private void doBindWX() {
        if (api == null)
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Sets the state string that is sent along with this auth request.
        req.state = "bind_wx";
        api.sendReq(req);
    }

    /**
     * Lazily created WeChat API handle, used only by doBindWX.
     */
    private IWXAPI api;

    private void doBindZFB() {
        InputTwoTextDialog.OnOkClickListener listener = new InputTwoTextDialog.OnOkClickListener() {
            @Override
            public void onOkClick(InputTwoTextDialog fragment, String text, String text2) {
                // Both fields are required. The first empty one shows its own prompt and returns
                // without a network call, so doBindZFBNet only ever receives two non-empty
                // strings.
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入支付宝账号");
                    return;
                } else if (TextUtils.isEmpty(text2)) {
                    showToast("请输入真实姓名");
                    return;
                }
                doBindZFBNet(text, text2);
            }
        };
        InputTwoTextDialog fragment = new InputTwoTextDialog();
        fragment.title("绑定支付宝账号")
                .hint("输入支付宝账号")
                .hint2("输入真实姓名")
                .maxLines(1)
                .maxLines2(1)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .inputType2(InputType.TYPE_CLASS_TEXT)
                .okClickListener(listener);
        // A null tag is passed, so the dialog is not looked up again later; each call to doBindZFB
        // shows a new instance.
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Registering the action here is what lets the base class deliver the WeChat auth result
        // to onReceiveLocalBroadcast.
        intentFilter.addAction("action_wx_login_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_wx_login_response".equals(intent.getAction())) {
            // A missing errCode extra defaults to -2. Only ERR_OK continues to the bind request.
            // Cancel and deny show a message, and any other code is ignored silently.
            int errCode = intent.getIntExtra("errCode", -2);
            String code = intent.getStringExtra("code");
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    doBindWXNet(code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showToast("已取消授权，请先绑定再提现");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showToast("已拒绝授权，暂无法提现");
                    break;
                default:
                    break;
            }
        }
    }

    private void doBindZFBNet(String accountNumber, String realName) {
        // The loading indicator is closed in both onError and onResponse, so it cannot remain
        // after the request ends.
        showLoading();
        final String TAG = "/treasuryAuthorizationBinding/winXinAuthorization";
        Map map = new HashMap();
        String api = Api.getApi(TAG);
        map.put("paymentType", "AliPay");
        map.put("realName", realName);
        map.put("accountNumber", accountNumber);
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    // Success goes straight to withdrawal with type 1 (Alipay) without re-querying
                    // the binding.
                    TiXianActivity.startActivity(activity, 1);
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Sends the auth code from the WeChat response to the server to bind the account. On success
     * it opens withdrawal with type 0 (WeChat).
     */
    private void doBindWXNet(String code) {
        showLoading();
        final String TAG = "/treasuryAuthorizationBinding/winXinAuthorization";
        Map map = new HashMap();
        String api = Api.getApi(TAG);
        map.put("paymentType", "WeiXin");
        map.put("code", code);
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    TiXianActivity.startActivity(activity, 0);
                } else {
                    showToast(response.getMessage());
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
        // The balance is reloaded on every resume, so it updates after returning from the top-up
        // or withdrawal screens.
        initNet();
    }

    private void initNet() {
        final String TAG = "/treasurySummary/findOneTreasurySummary";
        HashMap params = new HashMap();
        String api = Api.getApi(TAG);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    UserMoneyInfo info = null;
                    try {
                        // The response data is encrypted and must be decrypted before parsing. Any
                        // decrypt or parse exception is caught, info stays null, and the label
                        // keeps its previous text.
                        String json = DES3.decode("YOUR_DES3_KEY", response.getData());
                        info = JSON.parseObject(json, UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        // cashTotal is formatted through S.getPriceString before display.
                        S.setText(XianJinActivity.this, R.id.zzcTv, S.getPriceString(info.getCashTotal()));
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }


}
