/*
 * Shows the "my tests" screen as three swipeable pages with sliding tabs. The title and back
 * button are set up in init. The pages are built in loadDatas from a list of NameId entries whose
 * names become the tab titles. Each page is a FragmentWoDeCeShi created with its position. The
 * starting tab comes from the "index" extra.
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
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentWoDeCeShi;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 我的测试
 */
public class WoDeCeShiActivity extends BaseActivity {

    /**
     * The "index" extra is read at the end of loadDatas as the starting tab. 0 is 待支付, 1 is 未完成, 2
     * is 已完成.
     */
    public static void startActivity(Context context,int index) {
        Intent intent = new Intent(context, WoDeCeShiActivity.class);
        intent.putExtra("index",index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // 0xffeeeeee is an opaque ARGB light gray, applied before the content view is set.
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_tab_view_pager;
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
            public void onClick(View view) {
                // Back goes through onBackPressed rather than finish, so any back handling in the
                // class hierarchy still runs.
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("我的测试");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // This list only supplies the tab titles and the page count; the empty id field is not
        // read here. Each entry's position is the index passed to the fragment.
        final ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("待支付",""));
        typeList.add(new NameId("未完成",""));
        typeList.add(new NameId("已完成",""));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // An offscreen limit equal to the page count keeps all three fragments alive.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // The fragment receives only the position (0, 1 or 2), not the NameId, so
                // reordering typeList changes titles without changing what each page loads.
                return FragmentWoDeCeShi.newInstance(position);
            }
            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
        String[] titles = new String[typeList.size()];
        for (int i=0;i<typeList.size();i++) {
            titles[i] = typeList.get(i).getName();
        }
        // This runs after setAdapter because the tab layout binds to the pager's pages. The titles
        // array has one entry per page.
        slidingTabLayout.setViewPager(viewPager, titles);
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index",0));
    }
}
