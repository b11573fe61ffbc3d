/*
 * Shows a two-tab pager under a title bar with a back button and a hidden action view. Each tab is
 * a FragmentBaoJingXinXi created with its position. The title array supplies both the tab labels
 * and the page count.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentBaoJingXinXi;
import cn.selvelio.education.utils.S;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

public class BaoJingXinXiActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BaoJingXinXiActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        // Shares its layout with another screen, so init hides the action view that this screen
        // does not use.
        return R.layout.activity_school_yin_huan;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0XFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }


    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private MyAdapter adapter;

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "报警信息");
        findViewById(R.id.actionView).setVisibility(View.GONE);
        // The titles are filled before the adapter and tab layout are attached, because the tab
        // layout reads getPageTitle when setViewPager runs.
        title[0] = "待解决";
        title[1] = "已解决";
        viewPager = findViewById(R.id.viewPager);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.slidingTabLayout);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Fixed at two entries; its length is the page count returned by getCount.
     */
    private String[] title = new String[2];


    /**
     * Builds each page on demand with its position as the fragment argument.
     * BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older user-visible-hint callbacks for the pages.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {


        public MyAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 or 1 selects which tab the fragment represents.
            return FragmentBaoJingXinXi.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
