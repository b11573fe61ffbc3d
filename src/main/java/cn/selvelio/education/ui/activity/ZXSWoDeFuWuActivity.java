/*
 * Hosts three tabbed pages of service orders in a ViewPager, each one a FragmentZXSWoDeFuWu
 * created with a status code. A local list of names supplies the tab titles, and the pager adapter
 * maps each tab position to the status passed to its fragment. Callers pick the initially selected
 * tab through the "index" extra of startActivity.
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
import cn.selvelio.education.ui.fragment.FragmentZXSWoDeFuWu;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

// 我的订单
public class ZXSWoDeFuWuActivity extends BaseActivity {

    /**
     * index is a tab position from 0 to 2, not a status code; when the extra is missing, the first
     * tab is selected.
     */
    public static void startActivity(Context activity, int index) {
        Intent intent = new Intent(activity, ZXSWoDeFuWuActivity.class);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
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

        ((TextView)findViewById(R.id.titleTv)).setText("我的订单");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        final ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("今日服务", ""));
        typeList.add(new NameId("待服务", ""));
        typeList.add(new NameId("服务结束", ""));
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The limit equals the page count, so all three fragments stay alive once created, and
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(typeList.size());
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older setUserVisibleHint callbacks for the
        // fragments, instead of limiting them to the RESUMED state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return typeList.size();
            }

            @Override
            public Fragment getItem(int position) {
                // 页签位置对应的订单状态
                int type = 0;
                // Tab order differs from status order: tab 0 gets 3, tab 1 gets 1 and tab 2 gets
                // 2. A position outside 0 to 2 would fall through to 0, but getCount keeps
                // positions in range.
                switch (position) {
                    case 0:
                        type = 3;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                }
                return FragmentZXSWoDeFuWu.newInstance(type);
            }
        });

        SlidingTabLayout tabLayout = findViewById(R.id.slidingTabLayout);
        String[] tabTitles = new String[typeList.size()];
        // Titles are copied in list order, so title i labels page i; the ids in NameId are empty
        // and not read here.
        for (int i=0; i<typeList.size(); i++) tabTitles[i] = typeList.get(i).getName();
        tabLayout.setViewPager(viewPager, tabTitles);
        // Called after setViewPager, so the tab bar is already bound and selecting a tab also
        // moves the pager.
        tabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_tab_view_pager;
    }
}
