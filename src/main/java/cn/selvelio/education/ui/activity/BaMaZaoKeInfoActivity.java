/*
 * Shows one item's detail page, fetched by the "id" extra through the findOne endpoint, with a
 * collapsing header, HTML content in a WebView, and comment, like and clock-in controls. The id is
 * fetched twice. initNet, from loadDatas, fills the title and rebuilds the WebView through
 * notifyDataChanged. onResume repeats the request but only refreshes the counters and buttons
 * through initStatus. The shared item field is checked by the three click handlers. The like and
 * clock-in handlers change its counts locally and re-render through initStatus instead of fetching
 * again.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import cn.selvelio.education.bean.BaMaZaoKeInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class BaMaZaoKeInfoActivity extends BaseActivity {

    /**
     * The id extra put here is read back by both onResume and initNet as the findOne request
     * parameter.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, BaMaZaoKeInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ba_ma_zao_ke_info;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Light status-bar icons over a transparent bar, with content drawn beneath it, to suit
        // the white-tinted back icon over the header.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    /**
     * Last detail parsed from a findOne response. It is null until one succeeds, and each click
     * handler and initStatus check for that before using it.
     */
    private BaMaZaoKeInfo item;

    @Override
    protected void init() {
        super.init();
        final ImageView backBg = findViewById(R.id.backBg);
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setColorFilter(Color.WHITE);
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
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. Dividing its absolute value by the scroll range gives an alpha from 0
                // to 1: an offset of -150 with a range of 300 makes the back background half
                // opaque.
                float fraction = ((float) Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
                backBg.setAlpha(fraction);
            }
        });


        findViewById(R.id.commentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Passes the same module type string that doZan sends as modularType.
                    BaseNewsCommentActivity.startActivity(activity, "MORNING_CLASS", item.getId(), false);
                } else {
                    showToast("未获取到详情，暂无法查看评论");
                }
            }
        });
        findViewById(R.id.zanView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    doZan();
                }
            }
        });
        findViewById(R.id.status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an item not yet clocked in (status 0) sends the request, so taps on the
                // finished state do nothing.
                if (item != null && item.getClockStatus() == 0) {
                    doStatusNet();
                }
            }
        });
    }

    /**
     * Posts the item's id and title to the clock-in endpoint. On success it marks the item
     * clocked, refreshes the controls and shows the streak popup built from the response's
     * counters.
     */
    private void doStatusNet() {
        String url = Api.getApi("/morningKnowledge/punchTheClock");
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getId());
        params.put("title", item.getTitle());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    // Both counters default to 0, so missing or unparsable data still lets the
                    // popup show, with 0 days.
                    int yesClock = 0;
                    int noClock = 0;
                    try {
                        JSONObject jsonObject = JSON.parseObject(httpRes.getData());
                        yesClock = jsonObject.getIntValue("yesClock");
                        noClock = jsonObject.getIntValue("noClock");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The count rises only on the change from 0 to 1, so a second success response
                    // arriving after the status is already 1 does not add another person.
                    if (item.getClockStatus() == 0) {
                        item.setClockCount(item.getClockCount() + 1);
                    }
                    item.setClockStatus(1);
                    initStatus();
                    showStatusHint(yesClock, noClock);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void showStatusHint(int yesClock, int noClock) {
        // Full-width popup that dims the whole decor view with 50% black and closes on an outside
        // tap.
        final EasyPopup popup = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_zao_ke_status_hint)
                .setAnimationStyle(R.style.RightInRightOutPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        ImageView closeIv = popup.findViewById(R.id.close);
        closeIv.setColorFilter(0XFF1A2C9E);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        TextView hintTv = popup.findViewById(R.id.hint);
        // For yesClock 5 the day substring is "5天". It is put into the sentence and passed again,
        // together with a colour, to S.getSearchText.
        String s = yesClock + "天";
        hintTv.setText(S.getSearchText(String.format("已连续打卡%s，加油！！!", s), s, "#165CEB"));

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Sends a like toggle for the item under the same module type used for comments. The server's
     * resulting state comes back in data.status.
     */
    private void doZan() {
        String url = Api.getApi("/circleLikedDetails/circleLiked");
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getId());
        params.put("modularType", "MORNING_CLASS");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    int zanStatus = 0;
                    try {
                        JSONObject jsonObject = JSON.parseObject(httpRes.getData());
                        zanStatus = jsonObject.getIntValue("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Changes the count only when the state flips: 0 to 1 adds one (3 becomes 4),
                    // 1 to 0 subtracts one but never goes below zero, and an unchanged state
                    // leaves it alone. If parsing fails, zanStatus stays 0 and a liked item is
                    // recorded as unliked.
                    if (item.getWhetherLiked() == 0 && zanStatus == 1) {
                        item.setLikedCount(item.getLikedCount() + 1);
                    } else if (item.getWhetherLiked() == 1 && zanStatus == 0) {
                        item.setLikedCount(Math.max(0, item.getLikedCount() - 1));
                    }
                    item.setWhetherLiked(zanStatus);
                    initStatus();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    /**
     * Fetches the item again on every resume but calls only initStatus. Counters such as comments
     * added on the comment screen therefore refresh without the WebView being rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String url = Api.getApi("/morningKnowledge/findOne");
        Map<String, Object> params = new HashMap<>();
        String id = getIntent().getStringExtra("id");
        params.put("id", id);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    // Replaces the whole item, discarding any local count changes made by doZan or
                    // doStatusNet.
                    item = JSON.parseObject(httpRes.getData(), BaMaZaoKeInfo.class);
                    initStatus();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Renders the comment, clock-in and like counters and both button states from item. With no
     * item it shows zero counts, clears the description, hides the clock-in button and shows the
     * unliked icon.
     */
    private void initStatus() {
        TextView status = findViewById(R.id.status);
        if (item != null) {
            S.setText(this, R.id.commentTv, "评论 " + item.getCommentCount());
            S.setText(this, R.id.desc, item.getClockCount() + "人已打卡");
            status.setVisibility(View.VISIBLE);
            // Only status 1 gets the grey finished look; any other value gets the tappable style.
            if (item.getClockStatus() == 1) {
                status.setText("已打卡");
                status.setBackgroundResource(R.drawable.shape_c_100_bg_bbbbbb);
            } else {
                status.setText("打卡");
                status.setBackgroundResource(R.drawable.selector_c_100_bg_00d992);
            }

            if (item.getWhetherLiked() == 1) {
                S.setImageRes(this, R.id.zanIv, R.mipmap.ic_zan_red);
                S.setText(this, R.id.zanTv, "已赞 " + item.getLikedCount());
            } else {
                S.setImageRes(this, R.id.zanIv, R.mipmap.ic_zan);
                S.setText(this, R.id.zanTv, "赞 " + item.getLikedCount());
            }
        } else {
            S.setText(this, R.id.commentTv, "评论 0");
            S.setText(this, R.id.zanTv, "赞 0");
            S.setText(this, R.id.desc, "");
            status.setVisibility(View.GONE);
            S.setImageRes(this, R.id.zanIv, R.mipmap.ic_zan);
        }
    }

    /**
     * Same request as onResume, but success goes through notifyDataChanged, which also sets the
     * title and rebuilds the WebView before calling initStatus.
     */
    protected void initNet() {
        String url = Api.getApi("/morningKnowledge/findOne");
        Map<String, Object> params = new HashMap<>();
        String id = getIntent().getStringExtra("id");
        params.put("id", id);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    item = JSON.parseObject(httpRes.getData(), BaMaZaoKeInfo.class);
                    notifyDataChanged();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Created anew by each initWebView call. It is null before the first load and after onDestroy.
     */
    private WebView webView;

    @Override
    protected void onDestroy() {
        // Detached from its parent layout before destroy() so the hierarchy no longer holds the
        // destroyed view.
        if (webView != null) {
            ((LinearLayout) findViewById(R.id.webViewLayout)).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Applies a freshly loaded item to the title, description and WebView. With a null item it
     * clears the text and loads an empty body, then ends with initStatus in either case.
     */
    private void notifyDataChanged() {
        if (item != null) {
            S.setText(this, R.id.title, item.getTitle());
            S.setText(this, R.id.desc, item.getClockCount() + "人已打卡");
            initWebView(item != null ? item.getContents() : "");
        } else {
            S.setText(this, R.id.title, "");
            S.setText(this, R.id.desc, "");
            initWebView("");
        }
        initStatus();
    }

    /**
     * The parameter is an HTML fragment, not a URL. Any previous WebView is removed and destroyed,
     * then a new one is built, configured and loaded with the fragment wrapped in a style header.
     */
    private void initWebView(String webViewUrl) {
        final LinearLayout linearLayout = findViewById(R.id.webViewLayout);
        if (webView != null) {
            linearLayout.removeView(webView);
            webView.destroy();
        }

        webView = new WebView(this);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDisplayZoomControls(false);
        //不支持放大缩小
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //是否储存本地数据
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        // Both overloads return true, so link taps inside the content never navigate this WebView.
        // The request-based overload only forwards the URL string to the other one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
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
                // The WebView joins the layout only after its page finishes, so the area stays
                // empty until the content has rendered.
                linearLayout.addView(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient());


        // 15dp converted to pixels. At a density of 2 this is 30px, giving a 45px line height
        // through the 1.5 multiplier.
        int textSize = S.dp2px(activity, 15);
        int strongSize = S.dp2px(activity, 15);
        // !important rules override the content's inline styles. They force left-aligned grey text
        // of one size for strong, p and span, and scale images to full width with proportional
        // height.
        String str1 = "<head><style>" +
                "strong{text-align:left !important; font-size:" + strongSize + "px !important; color:#666; line-height:" + (strongSize * 1.5) + "px !important;}" +
                "p{text-align:left !important; font-size:" + textSize + "px !important; color:#666; line-height:" + (textSize * 1.5) + "px !important;}" +
                "span{text-align:left !important; font-size:" + textSize + "px !important; color:#666; line-height:" + (textSize * 1.5) + "px !important;}" +
                "img{width:100% !important; height:auto !important;}" +
                "</style>" +
                "</head>";

        String dps = "<body style='padding:1px; width:100%; box-sizing:border-box;'> " + webViewUrl + "</body>";
        String html = str1 + dps;
        // With a null base URL the HTML string is the whole page, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }
}
