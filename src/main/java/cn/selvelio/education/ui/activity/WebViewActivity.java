/*
 * Shows one URL in an in-app WebView under a title bar. start packs the URL, an optional fixed
 * title and a showTitle flag into the Intent. init finds the views, sets the bar style and
 * configures the WebView and its two clients. loadDatas reads the extras, sets any fixed title and
 * loads the URL. The page's own title fills the bar only when no fixed title was given and
 * showTitle is true. The back key steps through the WebView's history before leaving the screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;

import com.gyf.immersionbar.ImmersionBar;

public class WebViewActivity extends BaseActivity {

    //返回
    private ImageView mBack;
    //标题
    private TextView mTitle;
    //标题右边
    private TextView mTitleRight;
    //标题头部下划线
    private View mLineTitle;
    //webView
    private WebView mWebView;

    /**
     * These three fields are filled from the Intent in loadDatas before loadUrl runs, so the title
     * callback always sees their final values.
     */
    private String url;
    private String titleStr;
    private boolean showTitle;

    /**
     * 打开WebView
     *
     * @param c         打开页面需要一个Context
     * @param url       链接地址
     * @param title     标题
     * @param showTitle 未传标题时是否显示网页本身的标题
     */
    public static void start(Context c, String url, String title, boolean showTitle) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("showTitle", showTitle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity, for example
        // an Application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();

        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mLineTitle = findViewById(R.id.line_title);
        mWebView = findViewById(R.id.webView);

        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();

        mBack.setOnClickListener(v -> finish());

        initWebView();
    }

    private void initWebView() {
        mWebView.getSettings().setBlockNetworkImage(false);
        // JavaScript is on, caching is off, a wide viewport with overview mode fits the page to
        // the screen width, and pinch zoom is allowed.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the local cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.setWebViewClient(new WebViewClient() {

            //页面链接跳转设置
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the screen and adds it to the history used by the back key.
                view.loadUrl(url);
                return true;
            }

            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns automatic image loading back on once a page finishes, if it was off; the
                // null check covers a callback that arrives without the view.
                if (mWebView != null && !mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            //加载错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //https证书错误时拒绝加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel rejects the load on any certificate error; this code has no path that
                // proceeds anyway.
                handler.cancel();
            }
        });

        /**
         * WebChromeClient主要辅助WebView处理Javascript的对话框，网站图标，网站标题等
         */
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                consoleMessage.message().contains("Not allowed to load local resource");
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                // Example: start(c, url, null, true) shows the page title once it arrives;
                // start(c, url, "A", true) keeps "A"; with showTitle false the bar stays as it is.
                if (!TextUtils.isEmpty(t) && showTitle && TextUtils.isEmpty(titleStr)) {
                    mTitle.setText(t);
                }
            }
        });

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        url = getIntent().getStringExtra("url");
        titleStr = getIntent().getStringExtra("title");
        showTitle = getIntent().getBooleanExtra("showTitle", false);

        if (!TextUtils.isEmpty(titleStr))
            mTitle.setText(titleStr);

        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back returns to the previous page; with none left, the
        // default handling runs and leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_view;
    }
}
