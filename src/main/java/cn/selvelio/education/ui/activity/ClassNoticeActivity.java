/*
 * Shows class notices in two tabs, "待发布" and "已发布". A SlidingTabLayout is bound to a ViewPager
 * whose adapter creates one FragmentClassNoticeList per tab from the tab's position. The
 * right-hand title action opens AddClassNoticeActivity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import cn.selvelio.education.ui.fragment.FragmentClassNoticeList;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

public class ClassNoticeActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private ViewPager mViewPager;
    private SlidingTabLayout mStyleChoiceTab;
    /**
     * The array order fixes each tab's position: 0 is "待发布" and 1 is "已发布". getCount, getPageTitle
     * and the position passed to newInstance all follow it, so reordering it changes what each
     * fragment receives.
     */
    private final String[] mTitles = {"待发布", "已发布"};
    private MyPagerAdapter mAdapter;
    private View mLineTitle;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ClassNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)  //状态栏字体是深色，不写默认为亮色
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mStyleChoiceTab = findViewById(R.id.styleChoice_tab);
        mViewPager = findViewById(R.id.viewPager);
        mLineTitle = findViewById(R.id.line_title);
        // Makes the title divider visible, since this screen turns it on itself.
        mLineTitle.setVisibility(View.VISIBLE);
        mTitle.setText("班级通知");
        mTitleRight.setText("添加通知");
        mTitleRight.setTextColor(getResources().getColor(R.color.colorGreen));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the add screen with null as its second argument.
        mTitleRight.setOnClickListener(view ->
                AddClassNoticeActivity.startActivity(this,null));

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The adapter must be set before setViewPager, and the number of titles must equal the
        // adapter's getCount, which here is also mTitles.length.
        mStyleChoiceTab.setViewPager(mViewPager, mTitles);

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
     * Pages are added through the given FragmentManager; getItem is called to create a fragment
     * for a position only when the manager does not already hold one.
     */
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
            // Passes the integer position, 0 or 1, so each fragment knows which tab it serves.
            return FragmentClassNoticeList.newInstance(position);
        }
    }
}
