/*
 * Loads a money summary from the treasurySummary endpoint and shows it, and routes taps to the
 * screens behind each figure. init wires the title bar, the bill action and the entry rows once.
 * onResume calls initNet each time the screen comes to the foreground, so the figures are fetched
 * again after any child screen closes. initNet decrypts the response payload with DES3, parses it
 * into UserMoneyInfo and hands it to notifyDataChanged, which writes the values into the layout's
 * views.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.UserMoneyInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

public class XiaoJinKuActivity extends BaseActivity {
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, XiaoJinKuActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Runs before the content view is set, so the transparent status bar with dark icons is in
        // place when the layout appears; fitsSystemWindows(false) lets content draw under the
        // status bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xjk;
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
        ((TextView) findViewById(R.id.titleTv)).setText("小金库");
        {
            // The title bar's generic action slot becomes a text-only bill button: the icon is
            // hidden and the label is tinted with colorAccent.
            View view = findViewById(R.id.actionView);
            ImageView actionIcon = (ImageView) findViewById(R.id.actionIcon);
            TextView actionText = (TextView) findViewById(R.id.actionText);
            view.setVisibility(View.VISIBLE);
            actionIcon.setVisibility(View.GONE);
            actionText.setText("账单");
            actionText.setTextColor(getResources().getColor(R.color.colorAccent));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhangDanActivity.startActivity(activity);
                }
            });
        }
        // Teachers don't see the payment row, and every other role gets it shown explicitly, so
        // the layout's default visibility for it does not matter.
        if (MyApplication.isTeacher(activity)) {
            findViewById(R.id.jiao_fei_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.jiao_fei_layout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.huo_shang_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HuoShangActivity.startActivity(activity);
            }
        });
        findViewById(R.id.xian_jin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XianJinActivity.startActivity(activity);
            }
        });
        findViewById(R.id.jiao_fei_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayForStudentActivity.startActivity(activity);
            }
        });
        // ji_fen is also the view that notifyDataChanged writes the integral total into, so the
        // figure itself is the tap target.
        findViewById(R.id.ji_fen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiFenActivity.startActivity(activity);
            }
        });
        // The recharge entry opens no screen; a tap only shows a toast.
        findViewById(R.id.chong_zhi_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("学生卡暂未开放，敬请期待");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in init reads the summary on first show and again on every
        // resume, so changes made in the bill, cash or payment screens appear on return.
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/treasurySummary/findOneTreasurySummary");
        // The request carries no parameters, but the empty map is still passed to both the task
        // and the callback.
        HashMap params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errMsg) {
                showToast(errMsg);
            }

            @Override
            public void onResponse(HttpRes response) {
                // A failed business result shows the server's message, while transport failures
                // arrive in onError instead.
                if (response.isSuccess()) {
                    UserMoneyInfo UserMoneyInfo = null;
                    // Decryption or parsing errors are caught and printed, and the object stays
                    // null. The views then keep their previous values instead of the screen
                    // crashing.
                    try {
                        UserMoneyInfo = JSON.parseObject(DES3.decode("YOUR_DES3_KEY", response.getData()), UserMoneyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (UserMoneyInfo != null) {
                        notifyDataChanged(UserMoneyInfo);
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void notifyDataChanged(UserMoneyInfo userMoneyInfo) {
        // The money fields go through getPriceString. The integral total on the last line is made
        // into text by concatenating it with an empty string, so it reaches setText as a String.
        S.setText(this, R.id.zzcTv, S.getPriceString(userMoneyInfo.getTotal()));
        S.setText(this, R.id.xian_jin, S.getPriceString(userMoneyInfo.getCashTotal()));
        S.setText(this, R.id.xiao_mu_biao, S.getPriceString(userMoneyInfo.getTarget()));
        S.setText(this, R.id.huo_shang, S.getPriceString(userMoneyInfo.getGetRewardTotal()));
        S.setText(this, R.id.ji_fen, "" + userMoneyInfo.getIntegralTotal());
    }
}
