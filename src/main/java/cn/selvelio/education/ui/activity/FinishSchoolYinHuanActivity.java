/*
 * Hosts FragmentFinishSchoolYinHuan in the shared frame layout and passes it the YinHuanItem from
 * the launching Intent.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.YinHuanItem;
import cn.selvelio.education.ui.fragment.FragmentFinishSchoolYinHuan;

import com.gyf.immersionbar.ImmersionBar;

public class FinishSchoolYinHuanActivity extends BaseActivity {
    public static void startActivity(Context context, YinHuanItem item) {
        Intent intent = new Intent(context, FinishSchoolYinHuanActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * Puts a null "item" extra, so getSerializableExtra returns null and the fragment receives no
     * item.
     */
    public static void startActivity(Context context) {
        startActivity(context, null);
    }

    @Override
    protected void init() {
        super.init();

        // Opaque ARGB value, the same light gray as "#eeeeee".
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();

        // The item is read straight from the Intent and handed to the fragment's factory on every
        // init.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, FragmentFinishSchoolYinHuan.newInstance((YinHuanItem) getIntent().getSerializableExtra("item")))
                .commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }
}
