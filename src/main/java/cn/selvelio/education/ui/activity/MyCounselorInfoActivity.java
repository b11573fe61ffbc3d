/*
 * Shows a counselor profile and links to the screens that edit or list its parts. On every resume
 * it requests "/psyConsultant/findOneConsultant" with no parameters, parses the data into
 * ZiXunShiInfo and fills the avatar, name, years, qualification and tag views. init wires the back
 * button and the tap targets. Every target except the xlmx entry ignores taps until a successful
 * response has set info. Because the fetch runs in onResume, coming back from any of the opened
 * screens reloads and redraws the profile.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询师信息
 */
public class MyCounselorInfoActivity extends BaseActivity {
    /**
     * Passes no extras, so this screen gets its data only from its own request.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context,MyCounselorInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the layout is set. It makes the status bar transparent with light icons, and
        // fitsSystemWindows(false) lets the content draw beneath it.
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_counselor_info;
    }

    /**
     * Holds the latest parsed profile. It is null until the first successful response, and the
     * click handlers treat null as "not loaded yet".
     */
    private ZiXunShiInfo info;
    /**
     * Kept as a field so notifyDataChanged can hand it a new tag list on each refresh.
     */
    private TagLayout tagLayout;
    @Override
    protected void init() {
        super.init();
        ((ImageView)findViewById(R.id.backIv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView)findViewById(R.id.next)).setColorFilter(Color.WHITE);

        tagLayout = findViewById(R.id.tagLayout);
        // One spacing value serves as both the tag margin and the horizontal padding. Vertical
        // padding is a third of it by integer division: px 42 gives 14, and px 44 also gives 14.
        int px = S.dp2px(activity,14);
        tagLayout.setTagBgRes(R.drawable.shape_c_100_bg_dae8ff);
        tagLayout.setTagMargin(px);
        tagLayout.setTagPaddingLeftAndRight(px);
        tagLayout.setTagPaddingTopAndBottom(px/3);
        tagLayout.setTagTextColor(0xff333333);
        tagLayout.setTagTextSize(14);
        findViewById(R.id.scly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard is repeated in the handlers below, so taps made before the first
                // successful load are dropped.
                if(info==null){
                    return;
                }
                EditShanChangLingYuActivity.startActivity(activity);
            }
        });
        findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                CounselorUserInfoActivity.startActivity(activity);
            }
        });
        findViewById(R.id.rzzz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                // The only target that passes profile data: creatorId is turned into a String by
                // concatenation, and true is passed as the extra flag.
                ZiXunShiZhengShuActivity.startActivity(activity,info.getCreatorId()+"",true);
            }
        });
        findViewById(R.id.sxbj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                ShouXunBeiJingActivity.startActivity(activity);
            }
        });
        findViewById(R.id.wdsffw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                // This entry passes 1 and the wdmffw entry passes 0 to the same activity.
                ZiXunShiXiangMuActivity.startActivity(activity,1);
            }
        });
        findViewById(R.id.wdmffw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                ZiXunShiXiangMuActivity.startActivity(activity,0);
            }
        });
        findViewById(R.id.szfwsj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                SetFuWuTimeActivity.startActivity(activity);
            }
        });
        findViewById(R.id.fbdnr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info==null){
                    return;
                }
                WoDeFaBuActivity.startActivity(activity,0);
            }
        });
        findViewById(R.id.xlmx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry has no info check, so it opens even before the profile has loaded.
                ZhangDanActivity.startActivity(activity);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen returns to the foreground, so changes made in the
        // screens opened above show up without extra wiring.
        initNet();
    }

    protected void initNet(){
        String url = Api.getApi("/psyConsultant/findOneConsultant");
        Map map = new HashMap<>();
        // The request map is empty. On error or a non-success response only a toast is shown, and
        // info keeps its previous value.
        NetworkTask.getInstance().OkHttpApi(url,map,new FastJsonCallback(activity,url,map){
            @Override
            public void onError(String errorInfo) {
                showToast(errorInfo);
            }
            @Override
            public void onResponse(HttpRes httpRes) {
                if(httpRes.isSuccess()){
                    // If parsing yields null, notifyDataChanged returns early and the views keep
                    // what they showed before.
                    info = JSON.parseObject(httpRes.getData(),ZiXunShiInfo.class);
                    notifyDataChanged();
                }else{
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Copies info into the views. It is a no-op while info is null.
     */
    private void notifyDataChanged(){
        if(info==null){
            return;
        }
        ImageView headIcon = findViewById(R.id.headIcon);
        // default_image is shown when Glide cannot load the avatar URL.
        Glide.with(this).load(info.getHeadImageName()).error(R.drawable.default_image).into(headIcon);
        S.setText(this,R.id.nick,info.getName());
        // The value is inserted as-is through %s, so an employmentYears of 5 shows as "从业年限：5年".
        S.setText(this,R.id.nianXian,String.format("从业年限：%s年",info.getEmploymentYears()));
        S.setText(this,R.id.sf,info.getQualification());
        // 擅长领域
        ArrayList<TagLayout.Tag> tags = new ArrayList<>();
        // When this check fails, tags stays empty and the empty list is still passed to setTags.
        if(S.isNotEmpty(info.getBeGoodAtList())){
            for (String tag : info.getBeGoodAtList()) {
                tags.add(new TagLayout.Tag(tag));
            }
        }
        tagLayout.setTags(tags);
    }
}
