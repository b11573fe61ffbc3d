/*
 * Hosts a two-page draft box in which a ViewPager puts the public-class drafts fragment at page 0
 * and the posts drafts fragment at page 1, and a SlidingTabLayout labels and drives those pages.
 * The title-bar action view sends a delete to whichever page is current. Page changes call
 * notifySelectedChanged on the newly selected fragment, and each onResume calls onFirstUserVisible
 * on the current one. The onResume path and the listeners depend on the viewPager and fragment
 * fields that init fills, so init has to have run first.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentDraftGKK;
import cn.selvelio.education.ui.fragment.FragmentDraftPosts;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends BaseActivity {

    /**
     * Starts the page without the "index" extra, so init falls back to tab 0.
     */
    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, DraftActivity.class));
    }

    private TextView actionText;
    private ViewPager viewPager;
    private FragmentDraftGKK draftGKK;
    private FragmentDraftPosts draftPosts;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
    }

    @Override
    protected void init() {
        super.init();

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.titleTv)).setText("草稿箱");
        actionText = findViewById(R.id.actionText);
        actionText.setTextColor(Color.GRAY);
        actionText.setText("删除");
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        // Delete acts on the fragment on screen: page 0 is draftGKK, and any other page is
        // draftPosts.
        findViewById(R.id.actionView).setOnClickListener(v -> {
            if (viewPager.getCurrentItem() == 0) {
                draftGKK.doDelete();
            } else {
                draftPosts.doDelete();
            }
        });

        // The fragments are created once, or taken back from the fragment manager when the activity
        // is recreated, and kept in fields so the delete click, the page listener and onResume
        // reach the same instances the adapter hands out.
        Fragment restoredPosts = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        // The tags follow FragmentPagerAdapter's naming of "android:switcher:" plus the pager id
        // plus the position, so position 0 finds the public-class fragment and position 1 the
        // posts fragment. A missing fragment, or one of the wrong type, is replaced by a new
        // instance.
        Fragment restoredGKK = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        draftPosts = restoredPosts instanceof FragmentDraftPosts ? (FragmentDraftPosts) restoredPosts : FragmentDraftPosts.newInstance();
        draftGKK = restoredGKK instanceof FragmentDraftGKK ? (FragmentDraftGKK) restoredGKK : FragmentDraftGKK.newInstance();
        final List<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("公开课", ""));
        typeList.add(new NameId("家校共育", ""));
        viewPager = findViewById(R.id.viewPager);
        // With two pages, a limit of 2 keeps both fragments attached, so switching tabs does not
        // rebuild the hidden page.
        viewPager.setOffscreenPageLimit(typeList.size());
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the adapter's behaviour of calling
        // setUserVisibleHint on its fragments as pages change.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The count comes from typeList, but this method, onPageSelected and
                // refreshCurrent all send every position past 0 to draftPosts, so adding a type
                // needs a branch in each of the three.
                if (position == 0) {
                    return draftGKK;
                } else {
                    return draftPosts;
                }
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    draftGKK.notifySelectedChanged();
                } else {
                    draftPosts.notifySelectedChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        final SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
        // Tabs get equal widths only when there are six or fewer, which the two tabs here always
        // are.
        slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);
        String[] items = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            items[i] = typeList.get(i).getName();
        }
        slidingTabLayout.setViewPager(viewPager, items);
        // The "index" extra picks the tab that opens first and defaults to 0 when absent.
        int index = getIntent().getIntExtra("index", 0);
        slidingTabLayout.setCurrentTab(index);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page asks only the visible fragment to load again; the other page is
        // left as it was.
        refreshCurrent();
    }
    private void refreshCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            draftGKK.onFirstUserVisible();
        } else {
            draftPosts.onFirstUserVisible();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_tab_view_pager;
    }
}
