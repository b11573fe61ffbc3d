/*
 * Hosts a two-tab pager of unread and read recipient lists for one notification source. The static
 * starter packs the source, school and class identifiers plus a starting tab index into the
 * intent. onCreateBeforeSetContentView copies the four strings into fields before init builds the
 * pager, which passes them with the tab position to each FragmentInfoReadStatus, so position 0 is
 * the unread list and 1 the read list.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentInfoReadStatus;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

public class InfoReadStatusActivity extends BaseActivity {

    /**
     * Array order fixes the tab-to-position mapping: index 0 unread, index 1 read; its length is
     * the page count.
     */
    private final String[] mTitles = {
            "未读", "已读"
    };
    private String sourceType;
    private String sourceId;
    private String schoolId;
    private String classId;

    /**
     * type picks the tab that opens first: 0 for unread, 1 for read.
     */
    public static void startActivity(Context context, String sourceType, String sourceId, String schoolId, String classId, int type) {
        Intent intent = new Intent(context, InfoReadStatusActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("classId", classId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        sourceType = getIntent().getStringExtra("sourceType");
        sourceId = getIntent().getStringExtra("sourceId");
        schoolId = getIntent().getStringExtra("schoolId");
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    protected int getContentViewId() {
        // Reuses the follow/fans layout, which provides the tab strip and pager views looked up in
        // init.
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
        titleTv.setText("通知人数");
        View tabView = findViewById(R.id.tabView);
        tabView.setBackgroundColor(0xffEEEEEE);
        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(1);
        // Behavior 0 is the legacy visible-hint mode; getItem is called only when the fragment
        // manager holds no fragment for that position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public Fragment getItem(int position) {
                return FragmentInfoReadStatus.newInstance(sourceType, sourceId, schoolId, classId, position);
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        });
        slidingTabLayout.setViewPager(viewPager, mTitles);
        // Clamps the starting tab into 0..1, e.g. 5 becomes 1, -3 becomes 0, and a missing extra
        // gives 0.
        int type = Math.min(1, Math.max(0, getIntent().getIntExtra("type", 0)));
        slidingTabLayout.setCurrentTab(type);
    }

}
