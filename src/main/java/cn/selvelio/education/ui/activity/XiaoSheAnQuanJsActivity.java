/*
 * Shows two tabs, labelled from mTitles, each backed by a fragment in a ViewPager bound to a
 * SlidingTabLayout. The caller's type extra picks which tab is selected first. The title bar gets
 * a back button that goes through onBackPressed and a "more" text action that opens
 * XiaoSheMoreActivity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentXiaoSheQuanBu;
import cn.selvelio.education.ui.fragment.FragmentXiaoSheYiChang;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

public class XiaoSheAnQuanJsActivity extends BaseActivity {

    /**
     * The order matters: getItem serves index 0 with FragmentXiaoSheYiChang and index 1 with
     * FragmentXiaoSheQuanBu, and this array's length sets the page count.
     */
    private final String[] mTitles = {"异常", "全部"};

    /**
     * type is the starting tab index (0 for the first tab, 1 for the second); init clamps other
     * values into that range.
     */
    public static void startActivity(Context activity, int type) {
        Intent intent = new Intent(activity, XiaoSheAnQuanJsActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_follow_and_fans;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("校舍安全");
        ((ImageView) findViewById(R.id.actionIcon)).setVisibility(View.GONE);
        TextView actionText = (TextView) findViewById(R.id.actionText);
        actionText.setText("更多");
        actionText.setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoSheMoreActivity.startActivity(activity);
            }
        });
        findViewById(R.id.tabView).setBackgroundColor(0xFFEEEEEE);
        SlidingTabLayout mTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both fragments
        // stay created once they have been shown.
        mViewPager.setOffscreenPageLimit(1);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behaviour, in which the fragments learn
        // they are visible through setUserVisibleHint calls.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets the second fragment, and getCount restricts
                // positions to 0 and 1.
                if (position == 0) {
                    return FragmentXiaoSheYiChang.newInstance();
                } else {
                    return FragmentXiaoSheQuanBu.newInstance();
                }
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        });
        mTabLayout.setViewPager(mViewPager, mTitles);
        // Clamps type into 0..1 and defaults to 1 when no extra was passed. For example, type 5
        // gives 1, -2 gives 0, and a missing extra opens the second tab.
        mTabLayout.setCurrentTab(Math.min(1, Math.max(0, getIntent().getIntExtra("type", 1))));
    }
}
