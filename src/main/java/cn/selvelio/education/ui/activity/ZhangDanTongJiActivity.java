/*
 * Shows two statistics pages, one monthly and one yearly, in a ViewPager with a sliding tab bar.
 * The Calendar passed in the "date" extra by startActivity is read once in init and handed, with
 * the page position, to each FragmentZhangDanTongJi the adapter creates. mTitles supplies both the
 * page count and the tab labels.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentZhangDanTongJi;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;

// 账单统计
public class ZhangDanTongJiActivity extends BaseActivity {

    public static void startActivity(Context activity, Calendar date) {
        Intent intent = new Intent(activity, ZhangDanTongJiActivity.class);
        // Calendar is Serializable, so it travels in the Intent, and init reads it back with
        // getSerializableExtra.
        intent.putExtra("date", date);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final SlidingTabLayout tab_layout = findViewById(R.id.styleChoice_tab);
        ViewPager viewPager = findViewById(R.id.viewPager);
        //设置适配器
        final Calendar date = (Calendar) getIntent().getSerializableExtra("date");
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                // mTitles is an instance field set during construction, so it is ready when init
                // runs even though it is declared below.
                return mTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the monthly page and 1 the yearly page, matching the order of
                // mTitles.
                return FragmentZhangDanTongJi.newInstance(date, position);
            }
        });
        //关联tab_layout+viewPager
        tab_layout.setViewPager(viewPager, mTitles);
    }
    private final String[] mTitles={"月账单", "年账单"};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zhang_dan_tong_ji;
    }
}
