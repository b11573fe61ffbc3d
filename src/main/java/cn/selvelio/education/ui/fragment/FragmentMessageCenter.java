/*
 * Message center showing two tabs, messages and notices, in a ViewPager bound to a
 * SlidingTabLayout. mTitles sets both the tab labels and the page count. The inner adapter creates
 * FragmentNews for page 0 and FragmentNotice otherwise. onSwitchType lets a caller select a tab
 * and refresh that list. Each time the fragment becomes visible, the status bar is made
 * transparent with dark text.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Config;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 消息中心
 */
public class FragmentMessageCenter extends BaseFragment {

    private final String[] mTitles = {
            "消息", "通知"
    };

    private SlidingTabLayout mStyleChoiceTab;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;


    public static FragmentMessageCenter newInstance() {
        return new FragmentMessageCenter();
    }

    @Override
    protected void initView(View view) {
        mStyleChoiceTab = view.findViewById(R.id.styleChoice_tab);
        mViewPager = view.findViewById(R.id.viewPager);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mStyleChoiceTab.setViewPager(mViewPager, mTitles);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * 根据跳转类型显示对应内容
     *
     * @param type 0 消息 1 通知
     */
    public void onSwitchType(int type) {
        // Only types 0 and 1 do anything; other values are ignored.
        if (type == 0) {
            // This guard covers calls made before initView has assigned the tab view; the list
            // refresh below still runs in that case.
            if (mStyleChoiceTab != null) {
                mStyleChoiceTab.setCurrentTab(0);
            }
            FragmentNews.refreshList(activity);
        } else if (type == 1) {
            if (mStyleChoiceTab != null) {
                mStyleChoiceTab.setCurrentTab(1);
            }
            FragmentNotice.refreshList(activity);
        }
    }


    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns a notice page; with two titles, only position 1
            // reaches this branch. FragmentPagerAdapter keeps the pages it creates and calls
            // getItem only for a position it does not already hold.
            if (position == 0) {
                return FragmentNews.newInstance();
            } else {
                return FragmentNotice.newInstance();
            }
        }
    }
}
