/*
 * Shows the user's submissions on two tabbed pages under the title "投稿".
 * onCreateBeforeSetContentView sets the window colour and status bar, and init wires the back
 * button and the title. loadDatas then builds the pager. The two-item typeList gives both the page
 * count and the tab titles: position 0 is a public-lesson list and position 1 is a posts list. The
 * first tab shown comes from the "index" extra, which startActivity does not set, so it falls back
 * to 0.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.ui.fragment.FragmentGongKaiKeList;
import cn.selvelio.education.ui.fragment.FragmentMyPosts;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * class describe :我的投稿页面
 */
public class WoDeTouGaoActivity extends BaseActivity {

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, WoDeTouGaoActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
        ImmersionBar
                .with(this)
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
        ((TextView) findViewById(R.id.titleTv)).setText("投稿");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        initTabNet();
    }

    private void initTabNet() {
        ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("公开课", ""));//公开课投稿列表
        typeList.add(new NameId("家校共育", ""));//家校共育投稿列表

        ViewPager viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // The offscreen limit equals the page count, so both fragments stay created while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Only position 0 is tested, so position 1 and any page added to typeList later
                // all get FragmentMyPosts.
                if (position == 0) {
                    return FragmentGongKaiKeList.newInstance("0");
                }
                return FragmentMyPosts.newInstance();
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) findViewById(R.id.slidingTabLayout));
        // Tabs share the width equally only while there are at most six of them; with two this is
        // always true.
        slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);
        String[] stringArray = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            stringArray[i] = typeList.get(i).getName();
        }
        // Titles are taken from typeList in order, so tab i labels the fragment getItem(i)
        // returns.
        slidingTabLayout.setViewPager(viewPager, stringArray);
        // Must run after setViewPager, which creates the tabs that this call selects among.
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));

    }

    @Override
    protected int getContentViewId() {
        // This layout must hold backIv, titleTv, viewPager and slidingTabLayout, which init and
        // initTabNet look up by id.
        return R.layout.activity_gong_kai_ke_js;
    }
}
