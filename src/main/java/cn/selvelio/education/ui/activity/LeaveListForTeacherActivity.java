/*
 * Shows a teacher's leave requests in two tabs, pending and reviewed, each backed by a fragment in
 * a ViewPager. init sets MyPagerAdapter on the pager, then fills mFragments with the two fragments
 * and binds the SlidingTabLayout to the pager with the same titles and list. MyPagerAdapter reads
 * mFragments and mTitles by position, so both must keep the same length and order: index 0 is the
 * pending fragment and index 1 the reviewed one.
 */
package cn.selvelio.education.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.ui.fragment.LeaveAuditedFragment;
import cn.selvelio.education.ui.fragment.LeaveToBeAuditedFragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * @describe: 老师- 请假信息页面
 */
public class LeaveListForTeacherActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private SlidingTabLayout mStyleChoiceTab;
    private ViewPager mViewPager;
    private View mLineTitle;
    private MyPagerAdapter mAdapter;
    /**
     * Filled in init after the adapter is already set on the pager; getCount and getItem read this
     * list live, so its size at call time sets the page count.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mLeaveToBeAuditedFragment;
    private Fragment mLeaveAuditedFragment;
    /**
     * Titles are matched to mFragments by index, and getPageTitle reads them directly.
     */
    private final String[] mTitles = {
            "待审核", "已审核"
    };

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mStyleChoiceTab = findViewById(R.id.styleChoice_tab);
        mViewPager = findViewById(R.id.viewPager);
        mLineTitle = findViewById(R.id.line_title);

        mLineTitle.setVisibility(View.VISIBLE);
        mTitle.setText("请假信息");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mLeaveToBeAuditedFragment = new LeaveToBeAuditedFragment();
        mLeaveAuditedFragment = new LeaveAuditedFragment();


        mFragments.add(mLeaveToBeAuditedFragment);
        mFragments.add(mLeaveAuditedFragment);
        // Called only after both fragments are in mFragments, with the same titles and list the
        // pager adapter uses, so the tabs line up with the pages.
        mStyleChoiceTab.setViewPager(mViewPager, mTitles, this, mFragments);

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_leave_list_fro_teacher;
    }

    /**
     * Uses the one-argument FragmentPagerAdapter constructor. That adapter keeps each fragment it
     * has created in the FragmentManager and detaches only its view when the page moves off
     * screen.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position is bounded by getCount, which equals the two entries in mTitles as long as
            // exactly two fragments are added.
            return mTitles[position];
        }


        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
