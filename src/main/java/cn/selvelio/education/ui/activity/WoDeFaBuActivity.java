/*
 * Shows the user's published content in three swipeable tabs: parenting education, mental health
 * and psychological tests. Each tab is backed by its own fragment type. init sets up the status
 * bar, the back button and the title. loadDatas builds the pager and the tab titles from a NameId
 * list, then selects the tab given in the "index" extra.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentMyQinZiJiaoYu;
import cn.selvelio.education.ui.fragment.FragmentMyXinLiCeShi;
import cn.selvelio.education.ui.fragment.FragmentMyXinLiJianKang;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 我的发布
 */
public class WoDeFaBuActivity extends BaseActivity {

    /**
     * The "index" extra picks the starting tab in loadDatas: 0 is 亲子教育, 1 is 心理健康, 2 is 心理测试.
     */
    public static void startActivity(Context context,int index) {
        Intent intent = new Intent(context, WoDeFaBuActivity.class);
        intent.putExtra("index",index);
        context.startActivity(intent);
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
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("发布内容");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Only the names are used, as tab titles, and the list size sets the page count. The order
        // must match the position checks in getItem.
        final ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("亲子教育",""));
        typeList.add(new NameId("心理健康",""));
        typeList.add(new NameId("心理测试",""));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Setting the limit to the page count keeps all three fragments in memory while switching
        // tabs.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 and 1 get their own fragments. The else branch covers position 2 and
                // any other index, returning the psychological-test list.
                if (position == 0) {
                    return FragmentMyQinZiJiaoYu.newInstance();
                }else if (position == 1) {
                    return FragmentMyXinLiJianKang.newInstance();
                }else {
                    return FragmentMyXinLiCeShi.newInstance();
                }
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
        // The tabs bind to the pager after its adapter is set. Each title lines up with the page
        // at the same index.
        slidingTabLayout.setViewPager(viewPager, titles);
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index",0));
    }
}
