/*
 * Shows two pages of post lists under a sliding tab strip. initView only finds the views. The
 * pager adapter is built in onFirstUserVisible, so the child lists are created when that method
 * runs, not when the layout is inflated. Each page is a FragmentPostsList for "LIFE", with index 0
 * or 1.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;

import com.flyco.tablayout.SlidingTabLayout;

public class FragmentShengHuo extends LazyFragment {

    private final String[] mTitles = {
            "推荐", "关注"
    };

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    public static FragmentShengHuo newInstance() {
        return new FragmentShengHuo();
    }

    @Override
    protected void initView(View view) {
        slidingTabLayout = view.findViewById(R.id.slidingTabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // A limit of 2 is at least the page count, so neither page is destroyed when the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onFirstUserVisible() {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT the adapter reports page visibility to each child
        // through setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    // default comes first, so every position except 1, including 0, builds the
                    // index-0 list.
                    default:
                        return FragmentPostsList.newInstance("LIFE", 0);
                    case 1:
                        return FragmentPostsList.newInstance("LIFE", 1);
                }
            }

            @Override
            public int getCount() {
                // The page count follows the titles array, so adding a title also needs a matching
                // case above, or the new page falls through to index 0.
                return mTitles.length;
            }
        });
        // This must run after setAdapter, because the tab strip builds its tabs from the pager's
        // adapter.
        slidingTabLayout.setViewPager(viewPager, mTitles);
    }

    @Override
    protected void loadDatas() {}

    @Override
    protected int getContentView() {
        // This layout must contain both the slidingTabLayout and viewPager ids that initView looks
        // up.
        return R.layout.fragment_yu_er;
    }
}
