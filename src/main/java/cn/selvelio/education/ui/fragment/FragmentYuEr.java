/*
 * Hosts a two-tab pager under a sliding tab strip, each tab a FragmentPostsList for "PARENTING"
 * posts that differ only in the index argument: 0 for the first tab, 1 for the second.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;

import com.flyco.tablayout.SlidingTabLayout;

public class FragmentYuEr extends BaseFragment {

    public static FragmentYuEr newInstance() {
        return new FragmentYuEr();
    }

    private final String[] mTitles = {
            "推荐", "关注"
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_yu_er;
    }

    @Override
    protected void initView(@NonNull View view) {
        SlidingTabLayout tabLayout = view.findViewById(R.id.slidingTabLayout);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive while switching tabs, so neither list is rebuilt.
        viewPager.setOffscreenPageLimit(2);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint calls that child fragments
        // may rely on to detect visibility.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 gets index 0, so extra titles would add pages with
                // index 0.
                if (position != 1) return FragmentPostsList.newInstance("PARENTING", 0);
                return FragmentPostsList.newInstance("PARENTING", 1);
            }

            @Override
            public int getCount() {
                // The page count follows the title array, keeping the tabs and pages in step.
                return mTitles.length;
            }
        });
        tabLayout.setViewPager(viewPager, mTitles);
    }

    @Override
    protected void loadDatas() {

    }

}
