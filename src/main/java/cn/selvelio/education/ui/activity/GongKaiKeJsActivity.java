/*
 * Hosts a two-tab pager of public-class lists, labelled 我的 and 发现, plus a header action that opens
 * the upload screen. init wires the back button, title and action view. loadDatas then builds the
 * tabs: each page is a FragmentGongKaiKeList given its position as a string, and the tab strip is
 * bound to the same ViewPager. The tab selected first comes from an optional "index" extra.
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
import cn.selvelio.education.ui.fragment.FragmentGongKaiKeList;
import cn.selvelio.education.utils.S;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class GongKaiKeJsActivity  extends BaseActivity{


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,GongKaiKeJsActivity.class));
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
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.titleTv)).setText("公开课");
        S.setText(this,R.id.actionText,"上传视频");
        S.setImageRes(this,R.id.actionIcon,R.mipmap.add_green);
        S.setGone(this, R.id.actionIcon, true);
        S.setGone(this, R.id.actionView, true);

        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddGongKaiKeActivity so a new video can be uploaded.
                AddGongKaiKeActivity.startActivity(activity);
            }
        });

    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initTabNet();
    }

    private void initTabNet() {

        // Only the names are used, as tab labels; the empty ids are never read here.
        List<NameId> typeList = new ArrayList<>();

        typeList.add(new NameId("我的", ""));
        typeList.add(new NameId("发现", ""));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The limit equals the tab count (2), so neither page's fragment is destroyed when the
        // user switches between them.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            @Override
            public Fragment getItem(int position) {
                // Position 0 becomes "0" and position 1 becomes "1"; the fragment receives only
                // this string, not the NameId.
                return FragmentGongKaiKeList.newInstance(""+position);
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });

        SlidingTabLayout slidingTabLayout=findViewById(R.id.slidingTabLayout);
        // Tabs get equal width when there are six or fewer; with two tabs this always holds.
        slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);

        String [] tabNames=new String[typeList.size()];

        for (int i = 0; i < typeList.size(); i++) {
            tabNames[i] = typeList.get(i).getName();
        }
        slidingTabLayout.setViewPager(viewPager,tabNames);
        // startActivity above puts no "index" extra, so launches made through it open on tab 0.
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index",0));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_gong_kai_ke_js;
    }

}
