/*
 * Hosts FragmentFindSchool full-screen in the shared frame layout, with a transparent status bar
 * and dark status-bar icons. The fragment is placed with commitAllowingStateLoss, so the
 * transaction is not refused if the activity's state has already been saved.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentFindSchool;

import com.gyf.immersionbar.ImmersionBar;

public class FindSchoolActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FindSchoolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, FragmentFindSchool.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }
}
