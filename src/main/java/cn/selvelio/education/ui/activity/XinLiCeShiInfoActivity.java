/*
 * Shows the detail page of one test item fetched by its "id" extra, renders the item's HTML
 * introduction in a WebView, and lets the user toggle a "want to test" like or go to purchase.
 * loadDatas calls initNet, which fetches the item and fills the title, tested count, price and
 * introduction; onResume fetches the same item again but refreshes only the like icon and count. A
 * pay-success local broadcast stores the order number and opens a popup whose button starts the
 * answering screen. The shared item field stays null until a fetch succeeds, and the like, buy and
 * pay-success paths do nothing while it is null.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShengMingJiaoYuItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class XinLiCeShiInfoActivity extends BaseActivity {
    /**
     * Built from the simple class name plus a suffix and registered in initIntentFilter, so a
     * local broadcast with this action reaches an open detail page; the sender is expected to put
     * the order number under "orderNo".
     */
    public static final String ACTION_PAY_SUCCESS = XinLiCeShiInfoActivity.class.getSimpleName() + "_pay_success";

    /**
     * Defaults "action" to true, which keeps the bottom purchase bar visible.
     */
    public static void startActivity(Context context, String id) {
        startActivity(context, id, true);
    }

    /**
     * The id is read back by both fetch requests; passing action false makes init hide bottomView.
     */
    public static void startActivity(Context context, String id, boolean action) {
        Intent intent = new Intent(context, XinLiCeShiInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    private WebView webView;
    private ShengMingJiaoYuItem item;
    /**
     * Set only by the pay-success broadcast and null until then; it is forwarded unchanged to the
     * answering screen.
     */
    private String orderNo;

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_PAY_SUCCESS);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_PAY_SUCCESS.equals(intent.getAction())) {
            // The order number is stored even when item is still null, but the popup is shown only
            // once the item is loaded, because it needs the price.
            orderNo = intent.getStringExtra("orderNo");
            if (item != null) showPaySuccess(item.getPrice());
        }
    }

    private void showPaySuccess(double price) {
        // -1 and -2 are ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT, so the popup spans
        // the full width and wraps its height; the whole decor view is dimmed with black at 0.5
        // and a touch outside closes the popup.
        EasyPopup popup = EasyPopup.create().setContentView(activity, R.layout.layout_popup_ce_shi_pay_success).setAnimationStyle(R.style.RightInRightOutPopAnim).setWidth(-1).setHeight(-2).setFocusAndOutsideEnable(true).setBackgroundDimEnable(true).setDimValue(0.5f).setDimColor(Color.BLACK).setDimView((ViewGroup) activity.getWindow().getDecorView()).apply();
        ((TextView) popup.findViewById(R.id.price)).setText(S.getPriceString(price));
        popup.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (item != null) {
                    // The numeric id is turned into a String by concatenation, and orderNo comes
                    // from the broadcast that opened this popup.
                    XinLiCeShiDaTiActivity.startActivity(activity, item.getId() + "", orderNo, item.getName());
                }
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Light status bar text over a transparent bar, drawn over the header image, which suits
        // the white-tinted back icon below.
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();
        final ImageView backBg = findViewById(R.id.backBg);
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setColorFilter(0xFFFFFFFF);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The backdrop fades in as the header collapses: with a range of 300 px and an
                // offset of -150, fraction is 150 / 300 = 0.5, so backBg is half opaque; it
                // reaches 1 when the bar is fully collapsed.
                int totalScrollRange = appBarLayout.getTotalScrollRange();//总共距离
                int offset = Math.abs(verticalOffset);
                float fraction = (float) offset / (float) totalScrollRange;//百分比
                backBg.setAlpha(fraction);
            }
        });
        findViewById(R.id.likeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) doZan();
            }
        });
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    // The stored user id defaults to "", and null is turned into "" so equals
                    // cannot throw; a user whose id matches the item's creator gets a toast
                    // instead of the purchase screen.
                    String creatorId = (String) SPUtils.get(activity, "userId", "");
                    if (creatorId == null) creatorId = "";
                    if (creatorId.equals(item.getCreatorId())) {
                        showToast("咨询师不能进行购买");
                    } else {
                        // The last argument is passed as null on this path.
                        BuyXinLiCeShiActivity.startActivity(activity, item.getName(), item.getPrice(), item.getId() + "", null);
                    }
                }
            }
        });
        // Only an explicit false hides the bottom bar; a missing extra counts as true.
        if (!getIntent().getBooleanExtra("action", true)) {
            findViewById(R.id.bottomView).setVisibility(View.GONE);
        }
    }

    //点赞
    private void doZan() {
        // Sends the item id with module type PSYCHOLOGY and reads the new like state from the
        // "status" field of the response data, then adjusts the count locally instead of fetching
        // again. Example: whetherWantToTest 0, count 5, status 1 gives count 6 and state 1. If
        // parsing fails, newStatus stays 0 and is treated as not liked.
        String url = Api.getApi("/circleLikedDetails/circleLiked");
        Map<String, String> parmams = new HashMap<>();
        parmams.put("id", item.getId() + "");
        parmams.put("modularType", "PSYCHOLOGY");
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    int newStatus = 0;
                    try {
                        newStatus = JSON.parseObject(response.getData()).getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (item.getWhetherWantToTest() == 0 && newStatus == 1) {
                        item.setWantToTestCount(item.getWantToTestCount() + 1);
                    } else if (item.getWhetherWantToTest() == 1 && newStatus == 0) {
                        // Clamped so a stale count of 0 cannot go negative when the like is
                        // removed.
                        item.setWantToTestCount(Math.max(0, item.getWantToTestCount() - 1));
                    }
                    item.setWhetherWantToTest(newStatus);
                    // Only the like icon and count are redrawn; the rest of the page keeps its
                    // values.
                    initStatus();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    //重新获取数据
    @Override
    protected void onResume() {
        // Runs each time the page returns to the foreground, for example after the purchase screen
        // closes, and replaces item with fresh data but redraws only the like icon and count. On
        // the first start it fires alongside initNet's request with the same parameters, and item
        // holds whichever response arrives last.
        super.onResume();
        String url = Api.getApi("/lifeTestPaper/findTestOne");
        Map<String, String> parmams = new HashMap<>();
        parmams.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    item = JSON.parseObject(response.getData(), ShengMingJiaoYuItem.class);
                    initStatus();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 初始化状态
     */
    private void initStatus() {
        // Only whetherWantToTest 1 shows the red icon; any other value shows the plain one.
        // Without an item the label reads "0人想测".
        if (item != null) {
            if (item.getWhetherWantToTest() == 1) {
                S.setImageRes(this, R.id.likeIcon, R.mipmap.ic_zan_red);
            } else {
                S.setImageRes(this, R.id.likeIcon, R.mipmap.ic_zan);
            }
            S.setText(this, R.id.like, item.getWantToTestCount() + "人想测");
        } else {
            S.setText(this, R.id.like, "0人想测");
            S.setImageRes(this, R.id.likeIcon, R.mipmap.ic_zan);
        }
    }

    /**
     * Same request as onResume, but a successful response redraws the whole page through
     * notifyDataChanged.
     */
    protected void initNet() {
        String url = Api.getApi("/lifeTestPaper/findTestOne");
        Map<String, String> parmams = new HashMap<>();
        parmams.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, parmams, new FastJsonCallback(activity, url, parmams) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    item = JSON.parseObject(response.getData(), ShengMingJiaoYuItem.class);
                    notifyDataChanged();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Each call builds a new WebView, so repeated calls replace the introduction instead of adding
     * to it; an empty introduction is loaded when item is null.
     */
    private void notifyDataChanged() {
        if (item != null) {
            S.setText(this, R.id.titleContent, item.getName());
            S.setText(this, R.id.used, item.getTestedCount() + "人测过");
            S.setText(this, R.id.price, S.getPriceString(item.getPrice()));
            initWebView(item != null ? item.getIntroduce() : "");
        } else {
            S.setText(this, R.id.titleContent, "");
            initWebView("");
        }
        initStatus();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and the field is cleared so
        // nothing reuses a destroyed view.
        if (webView != null) {
            ((LinearLayout) findViewById(R.id.webViewLayout)).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Any previous WebView is removed and destroyed first. The new one is added to the layout only
     * in onPageFinished, so it appears once its content has loaded rather than blank.
     */
    private void initWebView(String content) {
        final LinearLayout linearLayout = findViewById(R.id.webViewLayout);
        if (webView != null) {
            linearLayout.removeView(webView);
            webView.destroy();
        }
        webView = new WebView(this);
        // Zoom is disabled and caching is off, so the introduction always renders at its styled
        // size from the HTML passed in.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // 页面加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl() != null) {
                        shouldOverrideUrlLoading(webView, request.getUrl().toString());
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                linearLayout.addView(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Both sizes are 15dp in pixels, and line height is 1.5 times that: at density 3, 45 px
        // text gets 67.5 px lines.
        int titleTextSize = S.dp2px(activity, 15);
        int contentTextSize = S.dp2px(activity, 15);
        // The stylesheet forces left-aligned gray text at the computed size on strong, p and span,
        // and scales images to full width with proportional height; the item's HTML is placed into
        // the body as is.
        String divtext =
                "<head>" +
                        "<style>" +
                        "strong{" +
                        "text-align:left !important; " +
                        "font-size:" + contentTextSize + "px !important; " +
                        "color:#666; " +
                        "line-height:" + contentTextSize * 1.5 + "px !important;" +
                        "}" +
                        "p{" +
                        "text-align:left !important; " +
                        "font-size:" + titleTextSize + "px !important; " +
                        "color:#666; " +
                        "line-height:" + titleTextSize * 1.5 + "px !important;" +
                        "}" +
                        "span{" +
                        "text-align:left !important; " +
                        "font-size:" + titleTextSize + "px !important; " +
                        "color:#666; " +
                        "line-height:" + titleTextSize * 1.5 + "px !important;" +
                        "}" +
                        "img{" +
                        "width:100% !important; " +
                        "height:auto !important;" +
                        "}" +
                        "</style>" +
                        "</head>" +
                        "<body style='padding:1px; " +
                        "width:100%; " +
                        "box-sizing:border-box;" +
                        "'>" +
                        " " + content +
                        "</body>";
        // A null base URL and history URL; the page is given as UTF-8 HTML text.
        webView.loadDataWithBaseURL(null, divtext, "text/html", "utf-8", null);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_ce_shi_info;
    }
}
