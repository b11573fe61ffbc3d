/*
 * Hosts three tabbed pages in a ViewPager bound to a SlidingTabLayout, with titles from mTitles
 * and pages built by position in the adapter. One click handler serves both the action icon and
 * the three entries of a drop-down popup. The icon opens the popup, and each entry closes it and
 * opens AddPostsActivity with index 0, 1 or 2, in the same order as the tabs. Each time the
 * fragment becomes visible, it reapplies the status bar styling.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.ui.activity.AddPostsActivity;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

public class FragmentJiaXiaoGongYu extends BaseFragment implements View.OnClickListener {
    private final String[] mTitles = {
            "育儿", "生活", "广告"
    };

    private EasyPopup popup;
    private View actionIcon;

    public static Fragment newInstance() {
        return new FragmentJiaXiaoGongYu();
    }

    @Override
    protected void initView(View view) {
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // A limit of 3 with only 3 pages keeps every page alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint calls on pages instead of
        // capping non-current pages at the STARTED lifecycle state.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                // The count comes from mTitles, so getItem's cases must stay in step with the
                // titles array.
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                    // Default shares the first page's branch, so any position outside 0 to 2 still
                    // returns a fragment.
                    default:
                        return FragmentYuEr.newInstance();
                    case 1:
                        return FragmentShengHuo.newInstance();
                    case 2:
                        return FragmentPostsList.newInstance("ADVERTISEMENT", 0);
                }
            }
        });
        slidingTabLayout.setViewPager(viewPager, mTitles);
        actionIcon = view.findViewById(R.id.actionIcon);
        actionIcon.setOnClickListener(this);
    }

    private void showAddPostsPopup() {
        // The popup and its three entry listeners are created once, on first use, and then reused.
        if (popup == null) {
            popup = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_add_posts_view)
                    .setAnimationStyle(R.style.TopPopAnim)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(false)
                    .apply();
            popup.getContentView().findViewById(R.id.yuer).setOnClickListener(this);
            popup.getContentView().findViewById(R.id.shenghuo).setOnClickListener(this);
            popup.getContentView().findViewById(R.id.guanggao).setOnClickListener(this);
        }
        // Anchored below the action icon.
        popup.showAsDropDown(actionIcon);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Runs on every visibility, not just the first, so the transparent status bar and dark
        // font are reapplied each time.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_jxgy;
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionIcon:
                showAddPostsPopup();
                break;
            // Popup entries can only be clicked after showAddPostsPopup has created the popup, so
            // popup is non-null in these cases.
            case R.id.yuer:
                popup.dismiss();
                AddPostsActivity.startActivity(activity, 0);
                break;
            case R.id.shenghuo:
                popup.dismiss();
                AddPostsActivity.startActivity(activity, 1);
                break;
            case R.id.guanggao:
                popup.dismiss();
                AddPostsActivity.startActivity(activity, 2);
                break;
        }
    }
}
