/*
 * Launches a screen that hosts FragmentEditSchoolYinHuan in the frameLayout container. The static
 * launchers put an id, a projectName and a place into Intent extras. init reads those three extras
 * back and passes them to the fragment's factory.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentEditSchoolYinHuan;

import com.gyf.immersionbar.ImmersionBar;

public class EditSchoolYinHuanActivity extends BaseActivity {

    /**
     * Any of the three values may be null. The shorter overloads below pass null for the values
     * they omit, and the fragment then receives null from getStringExtra.
     */
    public static void startActivity(Context activity, String id, String projectName, String place){
        Intent intent = new Intent(activity, EditSchoolYinHuanActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("projectName", projectName);
        intent.putExtra("place", place);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen by id alone, with projectName and place left null.
     */
    public static void startActivity(Context activity, String id){
        startActivity(activity, id, null, null);
    }

    /**
     * Opens the screen with no id, so the fragment receives a null id.
     */
    public static void startActivity(Context activity, String projectName, String place){
        startActivity(activity, null, projectName, place);
    }

    @Override
    protected void init() {
        super.init();

        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();

        // replace clears whatever is already in frameLayout before adding the fragment.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, FragmentEditSchoolYinHuan.newInstance(getIntent().getStringExtra("id"), getIntent().getStringExtra("projectName"), getIntent().getStringExtra("place"))).commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_frame_layout;
    }
}
