/*
 * Shows login and registration as two tabs of a ViewPager under a SlidingTabLayout. init chooses
 * the starting tab from the saved flag "is_show_register". On the first launch the flag is absent,
 * so it is saved as true and the register tab opens; later launches open the login tab. A local
 * broadcast "action_register_success", added through initIntentFilter, moves the pager back to the
 * login page.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.ui.fragment.FragmentLogin;
import cn.selvelio.education.ui.fragment.FragmentRegister;
import cn.selvelio.education.utils.SPUtils;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

/**
 * @describe: 登录-注册页面
 */
public class LoginActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private static final String[] TITLES = {"登录", "注册"};

    @Override
    protected void init() {
        super.init();

        ImmersionBar.with(this)
                .statusBarDarkFont(false, Config.IMMERSIONBAR)
                .fitsSystemWindows(false)
                .init();

        findViewById(R.id.close).setOnClickListener(v -> finish());

        viewPager = findViewById(R.id.viewPager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.slidingTabLayout);
        tabLayout.setViewPager(viewPager);

        // SPUtils.get returns the stored value cast to boolean, with false as the default when
        // nothing has been saved yet.
        if ((boolean) SPUtils.get(activity, "is_show_register", false)) {
            tabLayout.setCurrentTab(0);
        } else {
            // The flag is saved before the register tab is shown, so only the very first opening
            // of this screen lands on register.
            SPUtils.put(activity, "is_show_register", true);

            tabLayout.setCurrentTab(1);
        }
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("action_register_success");
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        String action = intent.getAction();
        if ("action_register_success".equals(action)) {
            // Page 0 is FragmentLogin in getItem, so after a successful registration the user is
            // moved to the login form.
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the
            // resumed state; the other page stays started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 yields the register fragment. FragmentPagerAdapter calls
            // getItem only when the FragmentManager has no fragment for that position yet.
            return i == 0 ? FragmentLogin.newInstance() : FragmentRegister.newInstance();
        }

        @Override
        public int getCount() {
            // The page count comes from TITLES, so adding a third title would need a matching case
            // in getItem.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return TITLES[i];
        }
    }
}
