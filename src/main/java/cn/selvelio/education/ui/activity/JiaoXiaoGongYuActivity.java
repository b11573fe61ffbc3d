/*
 * Shows three tabbed post lists in a ViewPager driven by a SlidingTabLayout, and an action-icon
 * popup that opens AddPostsActivity for one of three post kinds. The activity is the single click
 * listener for the action icon and for the popup's three entries, and onClick tells them apart by
 * view id. The popup is built on first use and reused afterwards.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentPostsList;
import cn.selvelio.education.ui.fragment.FragmentShengHuo;
import cn.selvelio.education.ui.fragment.FragmentYuEr;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

public class JiaoXiaoGongYuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Their count sets the pager's page count, and their order must match the positions handled in
     * getItem.
     */
    private final String[] mTitles = {
            "育儿", "生活", "广告"
    };
    private EasyPopup popup;
    private View actionIcon;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, JiaoXiaoGongYuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets the window background before the content view is attached.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
    }

    @Override
    protected void init() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true) //默认为false，原理：设置状态栏字体颜色
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout)findViewById(R.id.slidingTabLayout);
        ViewPager vp = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 3 with only three pages keeps every page's fragment alive once it has been
        // created.
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                    // default shares the case 0 branch, so any position other than 1 or 2 yields
                    // the FragmentYuEr page.
                    default:
                        return FragmentYuEr.newInstance();
                    case 1:
                        return FragmentShengHuo.newInstance();
                    case 2:
                        // The third tab reuses the generic post list, passing "ADVERTISEMENT" and
                        // 0.
                        return FragmentPostsList.newInstance("ADVERTISEMENT", 0);
                }
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        });

        // Runs after setAdapter, because the tab layout builds its tabs from a pager that already
        // has its adapter.
        slidingTabLayout.setViewPager(vp, mTitles);

        actionIcon = findViewById(R.id.actionIcon);
        actionIcon.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jxgy;
    }

    private void showAddPostsPopup() {
        // Built once; the listeners on the three entries are attached only at creation, and later
        // calls just show the same popup again.
        if(popup == null) {
            popup = EasyPopup.create()
                    .setContentView(this, R.layout.layout_popup_add_posts_view)
                    .setAnimationStyle(R.style.TopPopAnim)
                    .setWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(false)
                    .apply();
            popup.getContentView().findViewById(R.id.yuer).setOnClickListener(this);
            popup.getContentView().findViewById(R.id.shenghuo).setOnClickListener(this);
            popup.getContentView().findViewById(R.id.guanggao).setOnClickListener(this);
        }

        // Anchored below the action icon every time it is shown.
        popup.showAsDropDown(actionIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionIcon:
                showAddPostsPopup();
                break;
            case R.id.yuer:
                // These ids exist only inside the popup's content view, so popup is already built
                // whenever this branch runs.
                popup.dismiss();
                // The arguments 0, 1 and 2 follow the same order as the tab titles.
                AddPostsActivity.startActivity(this, 0);
                break;
            case R.id.shenghuo:
                popup.dismiss();
                AddPostsActivity.startActivity(this, 1);
                break;
            case R.id.guanggao:
                popup.dismiss();
                AddPostsActivity.startActivity(this, 2);
                break;
            default:
                break;
        }
    }
}
