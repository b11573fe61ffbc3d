/*
 * Shows a school's teachers, students, parents and schools on four pages, with a CommonTabLayout
 * above a ViewPager and the two kept in step both ways. A tab tap moves the pager while
 * pageListener is detached, so the page change does not call back into the tab layout. A swipe
 * goes through pageListener, which sets the tab. Both paths show the header's "添加" action only on
 * page 3 (学校), and its click opens FindSchoolActivity. The page shown first comes from the "page"
 * extra.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentSchoolList;
import cn.selvelio.education.ui.fragment.FragmentTeacherList;
import cn.selvelio.education.ui.fragment.FragmentTeacherRelativesList;
import cn.selvelio.education.ui.fragment.FragmentTeacherStudentList;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class WoDeXueXiaoActivity extends BaseActivity {
    /**
     * Assigned in init after actionView's click listener is installed; the listener reads it only
     * when clicked, by which time it is set.
     */
    private CommonTabLayout commonTabLayout;
    private ViewPager viewPager;
    /**
     * Header action view, visible only while page 3 is current; only the tab and page listeners
     * change its visibility.
     */
    private View actionView;

    /**
     * page picks the first pager item: 0 teachers, 1 students, 2 parents, 3 schools. Values
     * outside 0–3 go straight to ViewPager.setCurrentItem.
     */
    public static void startActivity(Context activity, int page) {
        Intent intent = new Intent(activity, WoDeXueXiaoActivity.class);
        intent.putExtra("page", page);
        activity.startActivity(intent);
    }

    /**
     * Opens on the teachers page.
     */
    public static void startActivity(Context activity) {
        startActivity(activity, 0);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets a light grey window background before the content view is inflated.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
    }

    @Override
    protected void init() {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionView = findViewById(R.id.actionView);
        ((TextView) findViewById(R.id.titleTv)).setText("我的学校");
        ((ImageView) findViewById(R.id.actionIcon)).setImageResource(R.mipmap.ic_menu_add);
        ((TextView) findViewById(R.id.actionText)).setText("添加");
        // Until a tab or page listener fires, this view keeps the visibility the layout gives it.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add action is tied to tab 3 (学校); on any other tab the click does nothing.
                if (commonTabLayout.getCurrentTab() == 3) {
                    FindSchoolActivity.startActivity(activity);
                }
            }
        });
        commonTabLayout = ((CommonTabLayout) findViewById(R.id.commonTabLayout));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) commonTabLayout.getLayoutParams();
        // Makes the tab bar 95% of its constraint width by editing the params object in place.
        params.matchConstraintPercentWidth = 0.95F;

        // The entities run 教师, 学生, 家长, 学校. This order must match the adapter positions 0–3 and the
        // checks against 3 for the schools page.
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>(4);
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "教师";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.ic_tab_teacher;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.ic_tab_teacher;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "学生";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.ic_tab_bb;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.ic_tab_bb;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "家长";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.ic_tab_jz;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.ic_tab_jz;
            }
        });
        mTabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "学校";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.ic_tab_xx;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.ic_tab_xx;
            }
        });
        commonTabLayout.setTabData(mTabEntities);
        viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // A limit of 4 keeps all four fragments created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int i) {
                // Case 0 shares its branch with default, so any unexpected position falls back to
                // the teacher list.
                switch (i) {
                    case 1:
                        return FragmentTeacherStudentList.newInstance();
                    case 2:
                        return FragmentTeacherRelativesList.newInstance();
                    case 3:
                        return FragmentSchoolList.newInstance();
                    case 0:
                    default:
                        return FragmentTeacherList.newInstance();

                }

            }

            @Override
            public int getCount() {
                // This fixed count must equal the four tab entities added above.
                return 4;
            }
        });
        // pageListener is a field initialised when the activity is constructed, before init runs,
        // so it is not null here.
        viewPager.addOnPageChangeListener(pageListener);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Detaching stops onPageSelected from calling commonTabLayout.setCurrentTab while
                // the tab layout is handling its own selection. The listener is re-added right
                // after, so later swipes still sync.
                viewPager.removeOnPageChangeListener(pageListener);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(pageListener);
                if (position == 3) {
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    actionView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Tapping the current tab again runs the same steps, realigning the pager and the
                // action view with that tab.
                viewPager.removeOnPageChangeListener(pageListener);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(pageListener);
                if (position == 3) {
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    actionView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The page listener is attached by now, so if the requested page differs from the current
        // item, onPageSelected syncs the tab and the action. For example, page 3 selects 学校 and
        // shows "添加".
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_wdbb;
    }

    /**
     * Syncs only from the pager to the tabs: it sets the tab and the action visibility for each
     * newly selected page.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // This call sets the tab directly and is not routed through onTabSelect, so the pager
            // is not moved again.
            commonTabLayout.setCurrentTab(i);
            if (i == 3) {
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    };
}
