/*
 * Shows the user's orders as three swipeable tabs titled pending, paid and closed. Each tab page
 * is an order-list fragment built with its own status number. mTitles sets both the number of
 * pages and the tab labels. The tab strip is bound to the pager after the adapter is set, so that
 * tab and page positions stay in step.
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
import cn.selvelio.education.ui.fragment.FragmentOrderList;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 订单中心
 */
public class OrderCenterActivity extends BaseActivity {

    /**
     * Opens the order center with no extras, since every tab decides its own list from its
     * position.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 切换布局与菜单的滑动页面
     */
    private ViewPager mViewPager;
    /**
     * 切换布局Tab
     */
    private SlidingTabLayout mStyleChoiceTab;
    /**
     * 适配器
     */
    private MyPagerAdapter mAdapter;
    private TextView mTitle;
    private View mLineTitle;
    private TextView mTitleRight;
    private ImageView mBack;
    /**
     * 标题
     */
    private final String[] mTitles = {"待支付", "已支付", "已关闭"};


    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();

        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mStyleChoiceTab = findViewById(R.id.styleChoice_tab);
        mViewPager = findViewById(R.id.viewPager);
        mLineTitle = findViewById(R.id.line_title);
        mLineTitle.setVisibility(View.VISIBLE);
        mTitle.setText("订单明细");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The pager must have its adapter before the tab strip is linked to it, so the strip can
        // build one tab per page.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        //关联
        mStyleChoiceTab.setViewPager(mViewPager, mTitles);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }


    //适配器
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
            // Positions do not map to equal numbers. Position 0 (pending) gets 0, position 1
            // (paid) gets 2, and position 2 (closed) gets 1.
            if (position == 2) {
                return FragmentOrderList.newInstance(1);
            } else if (position == 1) {
                return FragmentOrderList.newInstance(2);
            } else {
                // Any position other than 1 or 2, which here means only 0, falls through to status
                // 0.
                return FragmentOrderList.newInstance(0);
            }


        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_leave_list_fro_teacher;
    }


}
