/*
 * Shows a three-page screen of student, relative and school lists, with a CommonTabLayout and a
 * ViewPager kept on the same index. Tab clicks move the pager with pageListener detached, and
 * pager swipes move the tab through pageListener. The screen opens on the page given in the "page"
 * extra. A local broadcast with ACTION_SHOW_SCHOOL jumps to the school page. The header's add
 * button opens a different creation screen depending on which tab is current.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentRelativesList;
import cn.selvelio.education.ui.fragment.FragmentSchoolList;
import cn.selvelio.education.ui.fragment.FragmentStudentList;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 我的宝贝
 */
public class WoDeBaoBeiActivity extends BaseActivity {

    /**
     * Local broadcast action. It is registered in initIntentFilter and handled in
     * onReceiveLocalBroadcast by moving the pager to index 2, which the adapter maps to
     * FragmentSchoolList.
     */
    public static final String ACTION_SHOW_SCHOOL = "action_show_school";
    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        // Calling super first keeps whatever actions the base class puts into the same filter;
        // this one is added alongside them.
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_SHOW_SCHOOL);
    }
    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        // The filter can deliver more than one action, so the action is compared before acting.
        // Any other action is left to the super call above.
        if (ACTION_SHOW_SCHOOL.equals(intent.getAction())) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * The "page" extra is read at the end of init. The value is a pager index: 0 is students, 1 is
     * relatives, 2 is schools.
     */
    public static void startActivity(Context context,int page) {
        Intent intent = new Intent(context, WoDeBaoBeiActivity.class);
        intent.putExtra("page",page);
        context.startActivity(intent);
    }
    /**
     * Opens on page 0, the student list.
     */
    public static void startActivity(Context context) {
        startActivity(context,0);
    }

    private CommonTabLayout commonTabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The window background is set before the content view, so it shows behind the layout from
        // the start.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wdbb;
    }

    @Override
    protected void init() {
        ImmersionBar.with(this)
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
        ((TextView)findViewById(R.id.titleTv)).setText("我的宝贝");
        ((ImageView)findViewById(R.id.actionIcon)).setImageResource(R.mipmap.ic_menu_add);
        ((TextView)findViewById(R.id.actionText)).setText("添加");
        View actionView = findViewById(R.id.actionView);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab layout's current tab always matches the pager, because of the tab and
                // page listeners below. Tab 0 opens StuInfoActivity, 1 opens JzInfoActivity, and 2
                // opens FindSchoolActivity. Any other value does nothing.
                switch (commonTabLayout.getCurrentTab()) {
                    case 0:
                        Intent intent = new Intent(WoDeBaoBeiActivity.this,StuInfoActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(WoDeBaoBeiActivity.this,JzInfoActivity.class));
                        break;
                    case 2:
                        FindSchoolActivity.startActivity(activity);
                        break;
                }
            }
        });

        commonTabLayout = findViewById(R.id.commonTabLayout);
        // The order of these entries fixes the tab indices. It must match the adapter's getItem
        // switch and the add button's switch (0 students, 1 relatives, 2 schools). Each tab
        // returns the same drawable for its selected and unselected states.
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>(3);
        tabEntities.add(new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "宝贝";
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
        tabEntities.add(new CustomTabEntity() {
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
        tabEntities.add(new CustomTabEntity() {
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
        commonTabLayout.setTabData(tabEntities);
        viewPager = findViewById(R.id.viewPager);
        // With a limit of 3 and only 3 pages, every page's fragment is kept alive instead of being
        // torn down when swiped away.
        viewPager.setOffscreenPageLimit(3);
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter report page visibility through
        // setUserVisibleHint, rather than capping hidden fragments at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int i) {
                // Index 0, and any index not listed, falls to the student list.
                switch (i) {
                    case 1:
                        return FragmentRelativesList.newInstance();
                    case 2:
                        return FragmentSchoolList.newInstance();
                    default:
                        return FragmentStudentList.newInstance();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Mirrors every page the user swipes to onto the tab layout.
        viewPager.addOnPageChangeListener(pageListener);

        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The listener is removed while moving the pager, so onPageSelected does not call
                // setCurrentTab back on the tab that was just chosen. It is added back right
                // after.
                viewPager.removeOnPageChangeListener(pageListener);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(pageListener);
            }

            @Override
            public void onTabReselect(int position) {
                // A reselect runs the same steps; when the pager already shows that page,
                // setCurrentItem changes nothing.
                viewPager.removeOnPageChangeListener(pageListener);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(pageListener);
            }
        });
        // This runs after pageListener is attached, so a page other than 0 also updates the tab
        // through onPageSelected. For page 0 the pager is already there and the tab keeps its
        // default of 0. ViewPager clamps indices outside 0..2 into that range.
        viewPager.setCurrentItem(getIntent().getIntExtra("page",0));
    }

    /**
     * This field is built when the activity is constructed, before init uses it. Only
     * onPageSelected acts; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            commonTabLayout.setCurrentTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

}
