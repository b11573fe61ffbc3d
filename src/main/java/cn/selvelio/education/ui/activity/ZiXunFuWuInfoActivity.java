/*
 * Shows the detail page of one consulting service, fetched by the "id" extra and rendered once the
 * reply arrives. startActivity packs that id and an "action" flag; loadDatas runs initNet, whose
 * success callback stores the parsed ZiXunFuWuInfo in info and calls notifyDataChanged to fill the
 * header image, tags, rating, texts and price. The comment and buy click handlers read the same
 * info field, so they do nothing until a successful reply has been parsed.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunFuWuInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.TagLayout;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ZiXunFuWuInfoActivity extends BaseActivity {
    /**
     * The id is sent as the query parameter of findOneProject; hasAction is read back in init to
     * decide the bottom bar's visibility.
     */
    public static void startActivity(Context context, String id, boolean hasAction) {
        Intent starter = new Intent(context, ZiXunFuWuInfoActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("action", hasAction);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        S.setText(this, R.id.titleTv, "咨询服务详情");
        tagLayout = findViewById(R.id.tagLayout);
        // The same pixel value drives both the tag margin and the horizontal padding; vertical
        // padding is a third of it by integer division, so 42 px gives 14 px.
        int dp_14 = S.dp2px(activity, 14);
        tagLayout.setTagBgRes(R.drawable.shape_c_100_bg_dae8ff);
        tagLayout.setTagMargin(dp_14);
        tagLayout.setTagPaddingLeftAndRight(dp_14);
        tagLayout.setTagPaddingTopAndBottom(dp_14 / 3);
        tagLayout.setTagTextColor(0xFF333333);
        tagLayout.setTagTextSize(14);
        findViewById(R.id.commentBody).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info stays null until the request succeeds, so a tap made while loading or after
                // a failed request is ignored rather than crashing.
                if (info != null) {
                    // Concatenating with an empty string turns whatever getId returns into the
                    // String the comment screen expects.
                    ZiXunFuWuCommentActivity.startActivity(activity, info.getId() + "");
                }
            }
        });
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    // The buy screen gets image, name, price and id straight from the loaded info,
                    // so it shows what this page displayed without fetching again.
                    BuyZiXunFuWuActivity.startActivity(activity, info.getHeadImageName(),
                            info.getProjectName(), info.getPrice(), info.getId() + "", null);
                }
            }
        });
        // When the caller left out the "action" extra, true is used, matching what the service
        // list passes.
        S.setGone(this, R.id.bottomView, getIntent().getBooleanExtra("action", true));
    }

    private ZiXunFuWuInfo info;
    private TagLayout tagLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_zi_xun_info;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initNet();
    }

    protected void initNet() {
        String url = Api.getApi("/psyConsultingProjects/findOneProject");
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        // Both callbacks only report or render; a failure leaves info as it was and the page
        // unfilled.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // A successful reply's data string is parsed into the bean; notifyDataChanged
                    // checks for null again in case parsing yields nothing.
                    info = JSON.parseObject(res.getData(), ZiXunFuWuInfo.class);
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
            // A fresh list is built on each call, so the tag layout always receives a non-null
            // list, empty when there are no specialties.
            ArrayList<TagLayout.Tag> tags = new ArrayList<>();
            if (S.isNotEmpty(info.getBeGoodAtList())) {
                for (String lable : info.getBeGoodAtList()) {
                    tags.add(new TagLayout.Tag(lable));
                }
            }
            tagLayout.setTags(tags);
            S.setText(this, R.id.nick, info.getProjectName());
            // The duration is followed by a fixed unit text, e.g. 50 becomes "50分钟/次".
            S.setText(this, R.id.desc, info.getDuration() + "分钟/次");
            MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);
            // With five stars and a step of one, the average snaps to whole stars (4.3 shows as
            // four) and the indicator flag makes the bar display-only.
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            ratingBar.setRating(info.getAvg());
            ratingBar.setIsIndicator(true);
            S.setText(this, R.id.content, info.getIntroduce());
            S.setText(this, R.id.sbDesc, info.getQualification());
            S.setText(this, R.id.sbContent, info.getUserIntroduce());
            S.setText(this, R.id.commentCount, info.getCommentCount() + "条评论");
            S.setText(this, R.id.price, S.getPriceString(info.getPrice()));
        }
    }
}
