/*
 * Shows an order's consultant and project and lets the user submit a rating and a comment for it.
 * The order arrives as a Serializable extra and is read in onCreateBeforeSetContentView, so it is
 * ready when init fills in the header. doSave requires a non-zero rating and a non-blank comment,
 * then posts them with the order number and project id and closes the screen on success.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZiXunOrder;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class EditZiXunPingJiaActivity extends BaseActivity {

    /**
     * The "order" key must match the one read in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, ZiXunOrder order){
        Intent intent = new Intent(context, EditZiXunPingJiaActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    private ZiXunOrder order;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // A missing extra leaves order null; init then skips filling the header and wiring submit.
        order = (ZiXunOrder)getIntent().getSerializableExtra("order");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_zi_xun_ping_jia;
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
        S.setText(this, R.id.titleTv, "评价");

        // The submit listener is attached only inside this branch, so doSave can use order without
        // its own null check.
        if(order != null){
            ImageView headIcon = findViewById(R.id.headIcon);
            Glide.with(this).load(order.getConsultantHeadImageName()).into(headIcon);
            S.setText(this, R.id.name, order.getConsultantName());
            S.setText(this, R.id.serviceName, order.getProjectsName());
            findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSave();
                }
            });
        }
    }


    private void doSave(){
        MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);
        // A progress of 0 means no rating has been chosen; any other progress value is sent as
        // satisfaction.
        if(ratingBar.getProgress() == 0){
            showToast("请选择满意度星级");
            return;
        }
        String desc = S.getText(this, R.id.desc).trim();
        // The comment is checked after trimming, so a comment made only of whitespace is rejected.
        if(TextUtils.isEmpty(desc)){
            showToast("请输入评语");
            return;
        }
        showLoading();
        String url = Api.getApi("/psyEvaluate/saveEvaluate");
        Map<String, Object> values = new HashMap<>();
        values.put("content", desc);
        // Numbers are sent as strings through concatenation; orderId takes the order number and
        // sourceId takes the project id.
        values.put("orderId", order.getOrderNo() + "");
        values.put("sourceId", order.getProjectsId() + "");
        values.put("satisfaction", ratingBar.getProgress() + "");
        NetworkTask.getInstance().OkHttpApi(url, values, new FastJsonCallback(activity, url, values) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if(res.isSuccess()){
                    showToast("评价成功");
                    // The screen closes only on success; on failure the rating and comment stay in
                    // place for another attempt.
                    finish();
                }else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
