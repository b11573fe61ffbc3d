/*
 * Shows a titled screen with two swipeable tabs, classroom monitoring and public areas, each
 * backed by its own fragment. init wires the back button and title, then loadDatas builds the
 * pager and tab strip from a two-entry NameId list whose order fixes both the tab titles and the
 * page positions. The "index" extra put by startActivity is read at the end of loadDatas to pick
 * the tab shown first.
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
import cn.selvelio.education.ui.fragment.FragmentShiShiJianKongGongGong;
import cn.selvelio.education.ui.fragment.FragmentShiShiJianKongJiaoShi;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

//实时监控 activity
public class ShiShiJianKongActivity extends BaseActivity {

    /**
     * The index is read in loadDatas as the starting tab; a launch without it falls back to 0, the
     * classroom tab.
     */
    public static void startActivity(Context activity, final int index) {
        Intent intent = new Intent(activity, ShiShiJianKongActivity.class);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_title_tab_view_pager;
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

        final View backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("实时监控");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        final ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("教室监控", ""));
        typeList.add(new NameId("公共区域", ""));

        final ViewPager viewPager = findViewById(R.id.viewPager);
        // Setting the offscreen limit to the page count (2) keeps both fragments alive, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(final int position) {
                final Fragment fragment;
                // Position 1 gives the public-area page and any other position, including 0, gives
                // the classroom page, so this mapping must follow the order of typeList.
                if (position == 1) {
                    fragment = FragmentShiShiJianKongGongGong.newInstance();
                } else {
                    fragment = FragmentShiShiJianKongJiaoShi.newInstance();
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        final SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
        // Titles are copied from typeList in page order, so tab 0 reads "教室监控" and tab 1 reads
        // "公共区域".
        String[] titleArray = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            titleArray[i] = typeList.get(i).getName();
        }
        slidingTabLayout.setViewPager(viewPager, titleArray);
        // Runs after setViewPager so the tab strip is already bound to the pager; an index extra
        // of 1 opens on the public-area page.
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index",0));
    }
}
