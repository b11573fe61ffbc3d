/*
 * Hosts FragmentAnQuanZhaoWen in a frame layout under a transparent status bar with dark icons and
 * a light gray window background; startActivity is a plain launcher.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentAnQuanZhaoWen;

import com.gyf.immersionbar.ImmersionBar;

public class AnQuanZhaoWenActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AnQuanZhaoWenActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void init() {
        super.init();
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar().init();

        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // was saved, at the cost that it may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentAnQuanZhaoWen.newInstance()).commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }
}
