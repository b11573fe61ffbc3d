/*
 * Fills the shared title bar with a back button and the title, hides its action view, and shows
 * the app name together with the version name from the package manager.
 */
package cn.selvelio.education.ui.activity;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void init() {
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.titleTv)).setText("关于我们");
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
        // Stays empty if the package lookup throws, so the text then reads the app name followed
        // by just " V".
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " V" + version);
    }
}
