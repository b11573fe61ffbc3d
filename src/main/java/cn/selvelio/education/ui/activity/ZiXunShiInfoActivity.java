/*
 * Shows a consultant's profile, fetched from findOneConsultant by the "id" extra, under a
 * collapsing app bar whose back-button backdrop fades in as the header scrolls away. init wires
 * the views and click handlers, loadDatas starts initNet, and a successful reply stores the parsed
 * ZiXunShiInfo in info and calls notifyDataChanged to fill image, name, years, tags and the text
 * sections. The certificate and service click handlers read info's creatorId, so they work only
 * after the profile has loaded.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunShiInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.TagLayout;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZiXunShiInfoActivity extends BaseActivity {
    private ZiXunShiInfo info;
    private TagLayout tagLayout;

    public static void startActivity(Context context, String id) {
        Intent starter = new Intent(context, ZiXunShiInfoActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Light status bar icons go with the white-tinted back icon set in init, both drawn over
        // the header image.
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
        // verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed,
        // so its absolute value over that range gives an alpha from 0 to 1; with a range of 300
        // and an offset of -150 the backdrop is half opaque.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                verticalOffset = Math.abs(verticalOffset);
                float p = ((float) verticalOffset) / appBarLayout.getTotalScrollRange();
                backBg.setAlpha(p);
            }
        });
        // Vertical tag padding is a third of this value by integer division, e.g. 36 px gives 12
        // px.
        int dp_12 = S.dp2px(activity, 12);
        tagLayout = findViewById(R.id.tagLayout);
        tagLayout.setTagBgRes(R.drawable.shape_c_100_bg_dae8ff);
        tagLayout.setTagMargin(dp_12);
        tagLayout.setTagPaddingLeftAndRight(dp_12);
        tagLayout.setTagPaddingTopAndBottom(dp_12 / 3);
        tagLayout.setTagTextColor(0xFF333333);
        tagLayout.setTagTextSize(14);
        findViewById(R.id.showZhengShu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    // Both the certificate and service screens are keyed by the consultant's
                    // creatorId, not by the id used to load this page.
                    ZiXunShiZhengShuActivity.startActivity(activity, info.getCreatorId() + "");
                }
            }
        });
        findViewById(R.id.serviceView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    ZiXunShiFuWuActivity.startActivity(activity, info.getCreatorId() + "");
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zi_xun_shi_info;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    protected void initNet() {
        String url = Api.getApi("/psyConsultant/findOneConsultant");
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // A successful reply's data string is parsed into the bean; notifyDataChanged
                    // checks for null before using it.
                    info = JSON.parseObject(res.getData(), ZiXunShiInfo.class);
                    notifyDataChanged();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void notifyDataChanged() {
        if (info != null) {
            ImageView headIcon = findViewById(R.id.headIcon);
            Glide.with(this)
                    .load(info.getHeadImageName())
                    .error(R.drawable.default_image)
                    .into(headIcon);
            S.setText(this, R.id.nick, info.getName());
            // %s accepts the years value whatever its type, so 5 becomes "从业年限：5年".
            S.setText(this, R.id.nianXian, String.format("从业年限：%s年", info.getEmploymentYears()));
            // The qualification text fills both this header line and the certification section
            // below.
            S.setText(this, R.id.sf, info.getQualification());
            // A new list is built on each call, so the tag layout always receives a non-null list,
            // empty when there are no specialties.
            ArrayList<TagLayout.Tag> tags = new ArrayList<>();
            if (S.isNotEmpty(info.getBeGoodAtList())) {
                for (String lable : info.getBeGoodAtList()) {
                    tags.add(new TagLayout.Tag(lable));
                }
            }
            tagLayout.setTags(tags);

            S.setText(this, R.id.desc, info.getIntroduce());
            S.setText(this, R.id.jiao_yu_bei_jing, info.getEducationalBackground());
            S.setText(this, R.id.ren_zheng_zi_zhi, info.getQualification());
            TextView shouXunBei = findViewById(R.id.shou_xun_bei_jing);
            // Training entries are joined with a blank line between them, so ["A", "B", "C"] shows
            // as "A\n\nB\n\nC"; with no entries the view keeps its layout text.
            if (S.isNotEmpty(info.getTrainingBackgroundList())) {
                shouXunBei.setText(info.getTrainingBackgroundList().get(0));
                for (int i = 1; i < info.getTrainingBackgroundList().size(); i++) {
                    shouXunBei.append("\n\n");
                    shouXunBei.append(info.getTrainingBackgroundList().get(i));
                }
            }
        }
    }
}
