/*
 * Shows one canteen staff member's details, fetched by the id passed in through startActivity.
 * Loading runs from loadDatas to getInfo, which requests the record from the server and, on
 * success, hands the parsed YuanGongItem to notifyDataChanged. notifyDataChanged fills the text
 * fields and loads the photo and the health-check report image. Tapping either image opens a
 * preview of that one image, using the URL stored on the view's tag.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.YuanGongItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShiPinAnQuanYuanGongInfoActivity extends BaseActivity {
    /**
     * The id goes into the "id" extra, which getInfo reads back as the request parameter, so the
     * two keys must stay the same.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, ShiPinAnQuanYuanGongInfoActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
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
        ((TextView) findViewById(R.id.titleTv)).setText("员工信息");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        getInfo();
    }

    private void getInfo() {
        // Both onError and onResponse call closeLoading, so the indicator shown here is dismissed
        // whether the request fails outright or returns an unsuccessful response.
        showLoading();
        String url = Api.getApi("/foodCanteenStaffApp/findOneCanteenStaff");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String msg) {
                ShiPinAnQuanYuanGongInfoActivity.this.closeLoading();
                ShiPinAnQuanYuanGongInfoActivity.this.showToast(msg);
            }

            @Override
            public void onResponse(HttpRes response) {
                ShiPinAnQuanYuanGongInfoActivity.this.closeLoading();
                // A non-success response only shows the server message. notifyDataChanged is not
                // called, so the fields keep whatever they showed before.
                if (response.isSuccess()) {
                    YuanGongItem info = JSON.parseObject(response.getData(), YuanGongItem.class);
                    ShiPinAnQuanYuanGongInfoActivity.this.notifyDataChanged(info);
                } else {
                    ShiPinAnQuanYuanGongInfoActivity.this.showToast(response.getMessage());
                }
            }
        });
    }

    private void notifyDataChanged(YuanGongItem info) {
        // Every field falls back to an empty string when info is null, so a null parse result
        // blanks the screen instead of throwing.
        S.setText(this, R.id.name, info == null ? "" : info.getName());
        // Gender 1 shows the first label and the ic_nv icon; any other value, including 0, shows
        // the second label and ic_nan. The icon is left untouched when info is null.
        S.setText(this, R.id.sex, info == null ? "" : info.getGender() == 1 ? "女" : "男");
        if (info != null) {
            ImageView iconIv = (ImageView) findViewById(R.id.sexIcon);
            if (info.getGender() == 1) {
                iconIv.setImageResource(R.mipmap.ic_nv);
            } else {
                iconIv.setImageResource(R.mipmap.ic_nan);
            }
        }
        S.setText(this, R.id.age, info == null ? "" : info.getAge() + "");
        S.setText(this, R.id.job, info == null ? "" : info.getPosition());
        S.setText(this, R.id.phone, info == null ? "" : info.getContactNumber());
        S.setText(this, R.id.st, info == null ? "" : info.getCanteenName());
        S.setText(this, R.id.joinTime, info == null ? "" : info.getEntryTime());
        S.setText(this, R.id.endTime, info == null ? "" : info.getContractEndTime());
        S.setText(this, R.id.reportTime, info == null ? "" : info.getPhysicalExaTime());
        S.setGone(activity, R.id.status, false);

        // One listener serves both images. It reads the URL from tag_001 and ignores taps when
        // that URL is empty, so a missing photo or report opens nothing.
        View.OnClickListener picClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(tag)) {
                    Rect rect = new Rect();
                    // The tapped view's global visible bounds go to the preview, together with a
                    // one-item list and start index 0.
                    v.getGlobalVisibleRect(rect);

                    List<String> List = Collections.singletonList(tag);
                    MyGPreviewActivity.start(ShiPinAnQuanYuanGongInfoActivity.this, rect, List, 0);
                }
            }
        };

        ImageView picIv = (ImageView) findViewById(R.id.pic);
        String picUrl = info == null ? "" : info.getImage();
        // Placeholder and error both use default_image, so a failed load still leaves a picture in
        // place.
        Glide.with(this).load(picUrl).error(R.drawable.default_image)
                .placeholder(R.drawable.default_image).into(picIv);
        // The URL is kept on the view so the shared click listener can tell which image was
        // tapped.
        picIv.setTag(R.id.tag_001, picUrl);
        picIv.setOnClickListener(picClickListener);

        ImageView badrIv = (ImageView) findViewById(R.id.bao_gao);
        String reportUrl = info == null ? "" : info.getPhysicalExaReportImageUrl();
        Glide.with(this).load(reportUrl).error(R.drawable.default_image)
                .placeholder(R.drawable.default_image).into(badrIv);
        badrIv.setTag(R.id.tag_001, reportUrl);
        badrIv.setOnClickListener(picClickListener);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shi_pin_an_quan_yuan_gong_info;
    }
}
