/*
 * Settings screen for the XiaoJinKu feature. Before the layout is inflated it sets a grey window
 * background and a transparent status bar with dark icons. init then gives the title bar a back
 * button and its title, and links two rows: one opens SetXJKPayPwdActivity and the other opens
 * BindSettingActivity. It holds no state of its own and makes no network calls.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;

import com.gyf.immersionbar.ImmersionBar;

public class XiaoJinKuSettingActivity extends BaseActivity {
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, XiaoJinKuSettingActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Called alongside the status-bar setup, before the content view exists, with an opaque
        // ARGB grey.
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xjk_setting;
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
        ((TextView) findViewById(R.id.titleTv)).setText("小金库设置");
        // Each row only launches its screen. No result comes back here, so nothing on this screen
        // needs refreshing afterwards.
        findViewById(R.id.changePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetXJKPayPwdActivity.startActivity(activity);
            }
        });
        findViewById(R.id.bindSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindSettingActivity.startActivity(activity);
            }
        });
    }
}
