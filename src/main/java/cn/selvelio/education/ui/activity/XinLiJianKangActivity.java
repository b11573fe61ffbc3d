/*
 * Hosts FragmentXinLiJianKang in a plain frame layout under a transparent status bar, whose
 * dark-font setting comes from Config.IMMERSIONBAR.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.ui.fragment.FragmentXinLiJianKang;

import com.gyf.immersionbar.ImmersionBar;

public class XinLiJianKangActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, XinLiJianKangActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected void init() {
        super.init();
        // replace, rather than add, keeps a single fragment in the frame; commitAllowingStateLoss
        // lets the commit go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentXinLiJianKang.newInstance()).commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }
}
