/*
 * Shows the personal-safety dashboard: a header image with a title bar that fades in as the page
 * scrolls, links to the alarm list, the device list and settings, and a card with the latest
 * alarm. init wires the views, the scroll listener and the links, and sets the title bar to its
 * transparent state. onResume fetches the latest alarm each time the screen comes back to the
 * foreground, so the card also refreshes after returning from the other screens. The reply fills
 * the image, the time and three text lines, and the text layout depends on the alarm type.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.RenShenBaoJing;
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
import java.util.List;

public class RenShenAnQuanAdminActivity extends BaseActivity {
    /**
     * These title bar views are cached because initTitleViews restyles them on every scroll event.
     */
    private View titleView;
    private View titleLine;
    private ImageView backIv;
    private TextView titleTv;
    private TextView actionText;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RenShenAnQuanAdminActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        titleView = findViewById(R.id.titleView);
        titleLine = findViewById(R.id.titleLine);
        backIv = findViewById(R.id.backIv);
        titleTv = findViewById(R.id.titleTv);
        actionText = findViewById(R.id.actionText);
        actionText.setText("设置");
        S.setGone(this, R.id.actionIcon, false);
        S.setGone(this, R.id.actionView, true);
        S.setClick(this, R.id.actionView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenShenAnQuanSettingActivity.startActivity(activity);
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv.setText("人身安全");
        ((NestedScrollView) findViewById(R.id.scrollView)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // This is the scroll distance at which the title bar becomes fully opaque: 200dp less
            // the status bar and title bar heights. For example, with 600px, 72px and 144px, maxY
            // is 384, and scrollY 192 gives y = 0.5.
            private float maxY = S.dp2px(activity, 200) - getResources().getDimension(R.dimen.status_bar_height) - getResources().getDimension(R.dimen.main_title_height);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float y;
                // Clamped to 1 so the blend fraction stays between 0 and 1 once the header has
                // scrolled past.
                if (scrollY >= maxY) {
                    y = 1;
                } else {
                    y = scrollY / maxY;
                }
                initTitleViews(y);
            }
        });
        // Starts with a transparent bar, white title and icon, and a hidden line, before any
        // scroll event arrives.
        initTitleViews(0);
        findViewById(R.id.baoJingXinXi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaoJingXinXiRenShenActivity.startActivity(activity);
            }
        });
        findViewById(R.id.woDeSheBei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeSheBeiActivity.startActivity(activity, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, not once in init.
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/personalAlarmInformation/findEndAlarmInformation");
        HashMap<String, Object> map = new HashMap<>();
        FastJsonCallback callback = new FastJsonCallback(activity, url, map) {
            // Built once for each callback; it sets a placeholder image and applies RoundTransform
            // with a value of 5.
            RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(RenShenAnQuanAdminActivity.this.activity, 5));

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    RenShenBaoJing renShenBaoJing = JSON.parseObject(res.getData(), RenShenBaoJing.class);
                    // A null payload counts as "no alarm": the card is blanked and the device line
                    // reads "暂无".
                    if (renShenBaoJing != null) {
                        ImageView imageView = findViewById(R.id.imageView);
                        Glide.with(RenShenAnQuanAdminActivity.this).load(renShenBaoJing.getImageUrl()).priority(Priority.IMMEDIATE).apply(imageR).into(imageView);
                        // The URL is stored on the view itself, so the click handler reads
                        // whatever image was loaded last. An empty URL means the tap does nothing.
                        imageView.setTag(R.id.tag_001, renShenBaoJing.getImageUrl());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = (String) view.getTag(R.id.tag_001);
                                if (S.isNotEmpty(url)) {
                                    // Passes the image's on-screen rectangle and a one-item URL
                                    // list, starting at index 0, to the preview screen.
                                    Rect bounds = new Rect();
                                    view.getGlobalVisibleRect(bounds);
                                    List<String> urls = Collections.singletonList(url);
                                    MyGPreviewActivity.start(RenShenAnQuanAdminActivity.this.activity, bounds, urls, 0);
                                }
                            }
                        });
                        S.setText(RenShenAnQuanAdminActivity.this, R.id.time, renShenBaoJing.getCreateTime());
                        // Alarm type 0 shows the person's name, class and description without
                        // labels. Any other type shows the device, place and imaging text, each
                        // with its label prefix.
                        if (renShenBaoJing.getAlarmType() == 0) {
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.device, renShenBaoJing.getPersonalName());
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.desc, renShenBaoJing.getClassName());
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.desc2, renShenBaoJing.getDescribes());
                        } else {
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.device, "设备：" + renShenBaoJing.getEquipmentName());
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.desc, "区域：" + renShenBaoJing.getEquipmentPlace());
                            S.setText(RenShenAnQuanAdminActivity.this, R.id.desc2, "成像：" + renShenBaoJing.getDescribes());
                        }
                    } else {
                        S.setText(RenShenAnQuanAdminActivity.this, R.id.time, "");
                        S.setText(RenShenAnQuanAdminActivity.this, R.id.device, "暂无");
                        S.setText(RenShenAnQuanAdminActivity.this, R.id.desc, "");
                        S.setText(RenShenAnQuanAdminActivity.this, R.id.desc2, "");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        };
        NetworkTask.getInstance().OkHttpApi(url, map, callback);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ren_shen_an_quan;
    }

    /**
     * Blends every title element by y. At 0 the background is transparent, text is white, the icon
     * is white and the line is hidden; at 1 they become the title color, dark grey, black and
     * fully visible. For example, y = 0.5 gives each color halfway between.
     */
    private void initTitleViews(float y) {
        titleView.setBackgroundColor(ColorUtils.blendARGB(0x00ffffff, getResources().getColor(R.color.colorMainTitle), y));
        titleLine.setAlpha(y);
        titleTv.setTextColor((int) ColorUtils.blendARGB(Color.WHITE, 0xff333333, y));
        actionText.setTextColor((int) ColorUtils.blendARGB(Color.WHITE, 0xff333333, y));
        backIv.setColorFilter((int) ColorUtils.blendARGB(Color.WHITE, Color.BLACK, y));
    }
}
