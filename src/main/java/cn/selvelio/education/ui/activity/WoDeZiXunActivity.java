/*
 * Lists the user's consultations on three status pages: 待支付, 待咨询 and 咨询完成. init styles the status
 * bar and wires the back button and title. loadDatas builds a pager in which every page is
 * FragmentWoDeZiXun.newInstance(position), so the page position is the status index passed to the
 * fragment. The tab shown first comes from the "index" extra.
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
import cn.selvelio.education.ui.fragment.FragmentWoDeZiXun;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

public class WoDeZiXunActivity extends BaseActivity {

    /**
     * index selects the first tab: 0 awaiting payment, 1 awaiting consultation, 2 completed.
     */
    public static void startActivity(Context activity, int index) {
        Intent intent = new Intent(activity, WoDeZiXunActivity.class);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar
                .with(this)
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
        ((TextView) findViewById(R.id.titleTv)).setText("我的咨询");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        ArrayList<NameId> typeList = new ArrayList<>();
        typeList.add(new NameId("待支付", ""));
        typeList.add(new NameId("待咨询", ""));
        typeList.add(new NameId("咨询完成", ""));

        ViewPager viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // All three status pages stay created once built.
        viewPager.setOffscreenPageLimit(typeList.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The position doubles as the status, so typeList order (0 待支付, 1 待咨询, 2 咨询完成)
                // must match what the fragment expects.
                return FragmentWoDeZiXun.newInstance(position);
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) findViewById(R.id.slidingTabLayout));
        String[] stringArray = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            stringArray[i] = typeList.get(i).getName();
        }
        slidingTabLayout.setViewPager(viewPager, stringArray);
        // Runs after setViewPager so the tabs exist; the selection then moves the bound pager.
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected int getContentViewId() {
        // This shared layout must contain backIv, titleTv, viewPager and slidingTabLayout.
        return R.layout.activity_title_tab_view_pager;
    }
}
