/*
 * Shows the follow and fans lists as two tabs over a ViewPager and opens the tab chosen by the
 * launch type. init sets up the title bar; its action opens FindUserActivity to discover users. It
 * then builds a pager adapter in which each page is
 * FragmentFollowAndFansList.newInstance(position) and binds the tabs to it, so the tab index, the
 * page position and the TYPE constants all refer to the same list.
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
import cn.selvelio.education.ui.fragment.FragmentFollowAndFansList;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 关注和粉丝列表
 */
public class FollowAndFansActivity extends BaseActivity {

    /**
     * The values double as tab and page indices: 0 is the follow tab and 1 the fans tab, matching
     * the order of mTitles.
     */
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_FANS = 1;

    private final String[] mTitles = {
            "关注"
            , "粉丝"
    };

    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, FollowAndFansActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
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
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("关注和粉丝");
        ImageView actionIconIv = findViewById(R.id.actionIcon);
        actionIconIv.setVisibility(View.GONE);
        TextView actionTv = findViewById(R.id.actionText);
        actionTv.setText("发现好友");
        actionTv.setTextColor(getResources().getColor(R.color.colorAccent));
        actionTv.setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindUserActivity.startActivity(activity);
            }
        });

        findViewById(R.id.titleLine).setVisibility(View.GONE);

        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        // The offscreen page limit is the page count minus one, so with two tabs both fragments
        // stay alive while the user switches between them.
        viewPager.setOffscreenPageLimit(mTitles.length - 1);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the pages get setUserVisibleHint calls when they
        // become visible or hidden.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return FragmentFollowAndFansList.newInstance(position);
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        });
        slidingTabLayout.setViewPager(viewPager, mTitles);

        // The type extra is clamped to 0..1: for example 5 becomes 1 and -3 becomes 0. A missing
        // extra opens the follow tab.
        int currentTab = Math.max(0, Math.min(1, getIntent().getIntExtra("type", TYPE_FOLLOW)));
        slidingTabLayout.setCurrentTab(currentTab);
    }
}
