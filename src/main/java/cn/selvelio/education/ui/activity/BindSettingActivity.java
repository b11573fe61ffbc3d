/*
 * Manages the account's payout bindings for WeiXin and AliPay. On every resume it fetches the
 * binding list, DES3-decodes and parses it, and redraws both rows. notifyDataChanged first resets
 * both rows to unbound with bind click handlers; then each matching entry switches its row to
 * bound, is stored in wxInfo or zfbInfo, and installs an unbind handler. Binding WeiXin goes
 * through the WeChat SDK's auth request, whose answer returns as the local broadcast
 * action_wx_login_response, and only a success code leads to the server call. Binding AliPay
 * collects the account and real name from a dialog, and every successful bind or unbind calls
 * initNet again so the rows match the server.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BindInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.dialog.InputTwoTextDialog;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one WeiXin and one AliPay binding, in wxInfo and zfbInfo. api is the WeChat SDK
 * handle, created on the first WeiXin bind.
 */
public class BindSettingActivity extends BaseActivity {

    private IWXAPI api;

    /**
     * Launches with a plain intent; this screen reads no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, BindSettingActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets the window background to a light grey given as ARGB.
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_setting;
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
        ((TextView) findViewById(R.id.titleTv)).setText("绑定设置");
    }

    @Override
    protected void initIntentFilter(IntentFilter filter) {
        super.initIntentFilter(filter);
        // Registers for the broadcast that carries the WeiXin auth result handled below.
        filter.addAction("action_wx_login_response");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if ("action_wx_login_response".equals(intent.getAction())) {
            // A missing errCode defaults to -2, so it is reported as a cancellation. Codes other
            // than -4, -2 and 0 are ignored silently.
            int errCode = intent.getIntExtra("errCode", -2);
            String code = intent.getStringExtra("code");
            switch (errCode) {
                case -4://拒绝授权
                    showToast("已拒绝授权");
                    break;
                case -2://取消授权
                    showToast("已取消授权");
                    break;
                case 0://授权成功
                    // The code extra is used only in this branch; the other outcomes never read
                    // it.
                    doBindWXNet(code);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the bindings every time the screen returns to the foreground.
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/treasuryAuthorizationBinding/findByAllAuthorization");
        HashMap<String, String> maps = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                if (ret.isSuccess()) {
                    List<BindInfo> data = null;
                    try {
                        // The payload is DES3-decoded before parsing. If decoding or parsing
                        // throws, data stays null and the page shows both accounts as unbound.
                        String json = DES3.decode("YOUR_DES3_KEY", ret.getData());
                        L.w(json);
                        data = JSON.parseArray(json, BindInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyDataChanged(data);
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    private BindInfo wxInfo;
    private BindInfo zfbInfo;

    /**
     * Resets wxInfo, zfbInfo, the icons, labels and handlers before applying data, so a binding
     * removed on the server disappears on refresh. Entries with any other paymentType are skipped,
     * and if two entries share a type, the later one wins.
     */
    private void notifyDataChanged(List<BindInfo> data) {
        wxInfo = null;
        zfbInfo = null;
        ((ImageView) findViewById(R.id.wxicon1)).setImageResource(R.mipmap.ic_wx);
        ((ImageView) findViewById(R.id.zfbicon1)).setImageResource(R.mipmap.ic_zfb);
        findViewById(R.id.wxicon2).setVisibility(View.INVISIBLE);
        findViewById(R.id.zfbicon2).setVisibility(View.INVISIBLE);
        S.setText(this, R.id.contentWx, "微信账号");
        S.setText(this, R.id.contentZfb, "支付宝账号");
        final TextView wxAction = (TextView) findViewById(R.id.wxaction);
        final TextView zfbAction = (TextView) findViewById(R.id.zfbaction);
        wxAction.setText("去绑定");
        zfbAction.setText("去绑定");
        wxAction.setOnClickListener(bindWXClick);
        zfbAction.setOnClickListener(bindZFBClick);
        if (S.isNotEmpty(data)) {
            for (BindInfo item : data) {
                if ("WeiXin".equals(item.getPaymentType())) {
                    initWX(item);
                } else if ("AliPay".equals(item.getPaymentType())) {
                    initZFB(item);
                }
            }
        }
    }

    /**
     * Bind handlers used while a row is unbound. initWX and initZFB swap them for the delete
     * handlers.
     */
    private View.OnClickListener bindWXClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doBindWX();
        }
    };

    private View.OnClickListener bindZFBClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doBindZFB();
        }
    };

    /**
     * Shared Glide options that crop the avatar into a circle.
     */
    RequestOptions circleOptions = new RequestOptions().transform(new CircleCrop());

    /**
     * Marks the WeiXin row as bound. getTitleContent is loaded as the avatar, the nickname
     * replaces the label, and the action switches to unbinding.
     */
    private void initWX(BindInfo item) {
        wxInfo = item;
        ImageView iv = (ImageView) findViewById(R.id.wxicon1);
        Glide.with(this).load(item.getTitleContent())
                .apply(circleOptions)
                .into(iv);
        findViewById(R.id.wxicon2).setVisibility(View.VISIBLE);
        S.setText(this, R.id.contentWx, item.getNickname());
        final TextView wxAction = (TextView) findViewById(R.id.wxaction);
        wxAction.setText("解除绑定");
        wxAction.setOnClickListener(deleteWXClick);
    }

    /**
     * The AliPay row keeps its default icon; only the label changes, to the account number.
     */
    private void initZFB(BindInfo item) {
        zfbInfo = item;
        S.setText(this, R.id.contentZfb, item.getAccountNumber());
        final TextView zfbAction = (TextView) findViewById(R.id.zfbaction);
        zfbAction.setText("解除绑定");
        zfbAction.setOnClickListener(deleteZFBClick);
    }

    /**
     * Asks for confirmation before unbinding AliPay. Only which == 1 proceeds, and zfbInfo is read
     * at that moment, so if a refresh has cleared it, confirming does nothing.
     */
    private View.OnClickListener deleteZFBClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BasicDialog dialog = new BasicDialog(activity);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("解除绑定后不可使用支付宝提现，确定解除？");
            dialog.setCancelText("取消");
            dialog.setOkText("解除");
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog dialog) {
                    if (which == 1) {
                        if (zfbInfo == null) return;
                        doDeleteNet(zfbInfo.getId());
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * Same flow as the AliPay dialog, but it reads wxInfo.
     */
    private View.OnClickListener deleteWXClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BasicDialog dialog = new BasicDialog(activity);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("解除绑定后不可使用微信提现，确定解除？");
            dialog.setCancelText("取消");
            dialog.setOkText("解除");
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog dialog) {
                    if (which == 1) {
                        if (wxInfo == null) return;
                        doDeleteNet(wxInfo.getId());
                    }
                }
            });
            dialog.show();
        }
    };

    private void doBindWX() {
        // Creates the SDK handle once and reuses it on later taps.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        }
        final SendAuth.Req req = new SendAuth.Req();
        //SendAuth.Req是微信登录的请求类
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方
        req.state = "bind_wx";
        //第三方向微信终端发送一个SendAuth.Req消息结构
        api.sendReq(req);
    }

    /**
     * Sends the auth code from the broadcast with paymentType WeiXin. The loading indicator closes
     * on both error and response, before any toast.
     */
    private void doBindWXNet(String code) {
        showLoading();
        String url = Api.getApi("/treasuryAuthorizationBinding/winXinAuthorization");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("paymentType", "WeiXin");
        maps.put("code", code);
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                closeLoading();
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                closeLoading();
                if (ret.isSuccess()) {
                    showToast("绑定成功");
                    initNet();
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    private void doBindZFB() {
        final InputTwoTextDialog.OnOkClickListener listener = new InputTwoTextDialog.OnOkClickListener() {
            @Override
            public void onOkClick(InputTwoTextDialog dialog, String text, String text2) {
                // An empty account or name shows a toast and returns without sending a request.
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

        final InputTwoTextDialog okCancelDialog = new InputTwoTextDialog();
        // The account field uses the visible-password variation, so typed text stays readable
        // without word suggestions. The name field is plain text, and both are limited to one
        // line.
        okCancelDialog.title("绑定支付宝账号")
                .hint("输入支付宝账号")
                .hint2("输入真实姓名")
                .maxLines(1)
                .maxLines2(1)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .inputType2(InputType.TYPE_CLASS_TEXT)
                .okClickListener(listener);
        okCancelDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Posts to the same authorization endpoint as WeiXin, which tells the two apart by
     * paymentType. It sends realName and accountNumber instead of an auth code.
     */
    private void doBindZFBNet(String accountNumber, String realName) {
        showLoading();
        String url = Api.getApi("/treasuryAuthorizationBinding/winXinAuthorization");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("paymentType", "AliPay");
        maps.put("realName", realName);
        maps.put("accountNumber", accountNumber);
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                closeLoading();
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                closeLoading();
                if (ret.isSuccess()) {
                    showToast("绑定成功");
                    initNet();
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    /**
     * DES3-encodes the binding id before sending it. If encoding throws, the request still goes
     * out, but without an id entry.
     */
    private void doDeleteNet(String id) {
        showLoading();
        String url = Api.getApi("/treasuryAuthorizationBinding/relieveAuthorization");
        HashMap<String, String> maps = new HashMap<>();
        try {
            maps.put("id", DES3.encode("YOUR_DES3_KEY", id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                closeLoading();
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                closeLoading();
                if (ret.isSuccess()) {
                    showToast("已解除绑定");
                    // Refetching after a successful unbind resets the affected row to its bind
                    // state.
                    initNet();
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }
}
