/*
 * Shows one knowledge article. It fetches the record named by the "id" intent extra, fills in the
 * title, source, date, header image and counts, and renders the HTML body in a WebView that is
 * rebuilt on each refresh. Subclasses supply the title text and the comment type, and the comment
 * type is also sent when a read is recorded. A successful detail fetch first posts a read record,
 * then stores the parsed record in item and redraws the page through notifyDataChanged. Each
 * onResume repeats the detail request but rewrites only the three count labels, so the counts
 * refresh while the page body stays as loaded.
 */
package cn.selvelio.education.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaseNews;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for article detail screens. The shared layout must contain every id looked up
 * below, including webViewLayout as a LinearLayout that hosts the WebView.
 */
public abstract class BaseNewsInfoActivity extends BaseActivity {

    /**
     * The current body view. It is replaced on every initWebView call and destroyed in onDestroy,
     * and it is null until the first render and after destruction.
     */
    protected WebView webView;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Uses ImmersionBar to make the status bar transparent with dark icons and to let content
        // draw beneath it.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_news_info;
    }

    @Override
    protected void init() {
        // The back button closes the screen. The comment bar delegates to onCommentViewClick so
        // that subclasses can override it.
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, getTitleText());
        findViewById(R.id.commentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCommentViewClick();
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the same endpoint and id as initNet, but the result only updates the counts. The
        // parsed record is neither stored in item nor used for the rest of the page.
        String url = Api.getApi("/infoSafetyKnowledge/findOneInfoSafetyKnowledge");
        Map<String, String> maps = new HashMap<>();
        maps.put("id", getId());
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                if (ret.isSuccess()) {
                    BaseNews item = JSON.parseObject(ret.getData(), BaseNews.class);
                    if (item != null) {
                        // Counts are concatenated with "" to turn the number into text; for
                        // example, 7 becomes "7", and the comment label becomes "7条评论".
                        S.setText(BaseNewsInfoActivity.this, R.id.chaKanShu, "" + item.getReadCount());
                        S.setText(BaseNewsInfoActivity.this, R.id.pingLunShu, "" + item.getCommentCount());
                        S.setText(BaseNewsInfoActivity.this, R.id.commentCount, item.getCommentCount() + "条评论");
                    }
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    /**
     * The last detail record received. It stays null until initNet succeeds, and both the image
     * click handler and the comment button check it before use.
     */
    protected BaseNews item;
    protected void initNet() {
        String url = Api.getApi("/infoSafetyKnowledge/findOneInfoSafetyKnowledge");
        Map<String, String> maps = new HashMap<>();
        maps.put("id", getId());
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
                showToast(str);
            }

            @Override
            public void onResponse(HttpRes ret) {
                if (ret.isSuccess()) {
                    // The read record is posted before parsing, and its outcome is ignored, so a
                    // failure there never reaches the user.
                    setRead();
                    // If the data parses to null, notifyDataChanged takes its blank branch.
                    item = JSON.parseObject(ret.getData(), BaseNews.class);
                    notifyDataChanged();
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    /**
     * Posts the article id together with the subclass comment type as modularType. Both callbacks
     * are empty.
     */
    private void setRead() {
        String url = Api.getApi("/infoReadRecord/saveRead");
        Map<String, String> maps = new HashMap<>();
        maps.put("id", getId());
        maps.put("modularType", getCommentType());
        NetworkTask.getInstance().OkHttpApi(url, maps, new FastJsonCallback(activity, url, maps) {
            @Override
            public void onError(String str) {
            }

            @Override
            public void onResponse(HttpRes ret) {
            }
        });
    }

    protected abstract String getType();

    /**
     * Reads the "id" intent extra on every call, so it returns null if the launching intent did
     * not set it.
     */
    protected String getId () {
        return getIntent().getStringExtra("id");
    }
    protected abstract String getTitleText();

    /**
     * Redraws everything from item. With a record, the header block depends on a header image URL,
     * and the play badge is shown only when a video URL also exists. Without a record, the text is
     * cleared, the counts read "0", and the WebView is rebuilt with empty HTML.
     */
    protected void notifyDataChanged() {

        if (item != null) {
            S.setText(this, R.id.title, item.getSubject());
            if (S.isNotEmpty(item.getExcerptFrom())) {
                // The source line gets the 摘自 prefix only when a source exists. Otherwise it is
                // cleared, so text from an earlier record is not left behind.
                S.setText(this, R.id.desc, "摘自" + item.getExcerptFrom());
            } else {
                S.setText(this, R.id.desc, "");
            }
            S.setText(this, R.id.date, item.getStrDate());
            if (S.isNotEmpty(item.getHeaderImageUrl())) {
                ImageView iv = (ImageView) findViewById(R.id.videoImage);
                // The placeholder shows while the image loads. RoundTransform receives the
                // activity and 5.
                RequestOptions op = new RequestOptions().placeholder(R.drawable.default_image)
                        .transform(new RoundTransform(activity, 5));
                Glide.with(this).load(item.getHeaderImageUrl())
                        .priority(Priority.IMMEDIATE)
                        .apply(op)
                        .into(iv);
                if (S.isNotEmpty(item.getVideoNameUrl())) {
                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.play).setVisibility(View.GONE);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-checks item at click time. A video URL opens the video preview at
                        // position 0; otherwise the header image opens alone in the image preview
                        // at index 0. In both cases the view's on-screen bounds are passed as the
                        // start rectangle.
                        if (item == null) return;
                        Rect bounds = new Rect();
                        v.getGlobalVisibleRect(bounds);
                        if (S.isNotEmpty(item.getVideoNameUrl())) {
                            MyGPreviewVideoActivity.startVideo(BaseNewsInfoActivity.this, bounds, item.getHeaderImageUrl(), item.getVideoNameUrl(), item.getSubject(), 0L);
                        } else {
                            MyGPreviewActivity.start(BaseNewsInfoActivity.this, bounds, Collections.singletonList(item.getHeaderImageUrl()), 0);
                        }
                    }
                });
                // S.setGone receives true when a header image URL exists, and false in the other
                // branch and when there is no record.
                S.setGone(this, R.id.videoView, true);
            } else {
                S.setGone(this, R.id.videoView, false);
            }

            S.setText(this, R.id.chaKanShu, item.getReadCount() + "");
            S.setText(this, R.id.pingLunShu, item.getCommentCount() + "");
            S.setText(this, R.id.commentCount, item.getCommentCount() + "条评论");
            initWebView(item != null?item.getContents():"");
        } else {
            S.setText(this, R.id.title, "");
            S.setText(this, R.id.desc, "");
            S.setText(this, R.id.date, "");
            S.setGone(this, R.id.videoView, false);
            S.setText(this, R.id.chaKanShu, "0");
            S.setText(this, R.id.pingLunShu, "0");
            S.setText(this, R.id.commentCount, "0条评论");
            initWebView("");
        }
    }

    protected abstract String getCommentType();

    /**
     * Opening the comments requires a loaded record. The trailing false is passed through to the
     * comment screen.
     */
    protected void onCommentViewClick() {
        if (item != null) {
            BaseNewsCommentActivity.startActivity(activity, getCommentType(), getId(), false);
        } else {
            showToast("未获取到详情，暂无法查看评论");
        }
    }

    /**
     * Builds a fresh WebView for the given HTML. Any previous view is detached and destroyed
     * first, so repeated refreshes never stack views.
     */
    private void initWebView(String html) {
        final LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.webViewLayout);
        if (webView != null) {
            webViewLayout.removeView(webView);
            webView.destroy();
        }
        webView = new WebView(this);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // 关闭缩放
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //LOAD_NO_CACHE是不使用缓存,只从网络获取数据.
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Both overloads return true, so a tapped link never loads inside this view. The
        // request-based overload passes the URL string to the other overload and ignores its
        // result.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.getUrl() != null) {
                        shouldOverrideUrlLoading(webView, request.getUrl().toString());
                    }
                }
                return true;
            }

            // 页面加载完成后再把 WebView 加入布局
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The new view joins the layout only here, after its page finishes, so an empty
                // view is not shown while the content loads.
                webViewLayout.addView(webView);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Paragraph, span and strong text all use the same size, with a line height of 1.5 times
        // that size. For example, a size of 40 gives "60.0px", because the product is a double.
        int fontSize = S.dp2px(activity, 15);
        int strongSize = S.dp2px(activity, 15);
        // The !important rules override the article's own inline styles. Images are scaled to full
        // width with proportional height.
        String text = "<head>" +
                "<style>" +
                "strong{text-align:left !important; font-size:" + strongSize + "px !important; color:#666; line-height:" + (strongSize * 1.5) + "px !important;}" +
                "p{text-align:left !important; font-size:" + fontSize + "px !important; color:#666; line-height:" + (fontSize * 1.5) + "px !important;}" +
                "span{text-align:left !important; font-size:" + fontSize + "px !important; color:#666; line-height:" + (fontSize * 1.5) + "px !important;}" +
                "img{width:100% !important; height:auto !important;}" +
                "</style>" +
                "</head>" +
                "<body style='padding:1px; width:100%; box-sizing:border-box;'> " + html + "</body>";
        // Loads the wrapped document with a null base URL and utf-8 encoding.
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        // Detaches and destroys the WebView before super.onDestroy, and nulls the field so nothing
        // touches the destroyed view afterwards.
        if (webView != null) {
            ((LinearLayout) findViewById(R.id.webViewLayout)).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
