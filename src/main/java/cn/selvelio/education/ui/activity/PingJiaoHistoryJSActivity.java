/*
 * Teacher-side screen for evaluation records. It sets a light background and a transparent status
 * bar with dark icons, wires the back button and title, and hosts a single FragmentPingJiaoList
 * with no filters.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentPingJiaoList;
import cn.selvelio.education.utils.S;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 教师评教的已评教记录
 */
public class PingJiaoHistoryJSActivity extends BaseActivity {

    /**
     * Kept in a field so data can be pushed to the fragment after it is added.
     */
    private FragmentPingJiaoList fragment;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PingJiaoHistoryJSActivity.class));
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_history;
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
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
        S.setText(this, R.id.titleTv, "评教记录");
        fragment = FragmentPingJiaoList.newInstance();
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    /**
     * Passes null for both arguments, so unlike the admin screen, no year filter is applied.
     */
    private void notifyFragmentDataChanged() {
        if (fragment != null) {
            fragment.setData(null, null);
        }
    }
}
