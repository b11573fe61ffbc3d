/*
 * Shows the duty screen for the school the server returns. init wires the back, system and
 * add-report buttons and fixes four tab titles. loadDatas then fetches the schools and, on a
 * successful non-empty reply, keeps the first one in school. Only after that is the pager adapter
 * created and the sliding tabs bound to it, because every page's fragment is built from that
 * school's id. The system button ignores taps until school is set.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShuangChongYuFangSchool;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentSCYFDaiJianCha;
import cn.selvelio.education.ui.fragment.FragmentSchoolYinHuan;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScyfZhiBanActivity extends BaseActivity {

    /**
     * Starts this screen with no extras; everything it shows about the school comes from the
     * request in loadDatas.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ScyfZhiBanActivity.class);
        context.startActivity(intent);
    }

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Tab titles in page order; getCount and getPageTitle both read this list, so its size (four)
     * sets how many pages the pager has.
     */
    private List<String> title = new ArrayList<>();

    private MyAdapter adapter;

    /**
     * First school from the server; stays null until a successful non-empty reply, and both the
     * system button and the adapter depend on it.
     */
    private ShuangChongYuFangSchool school;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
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
        findViewById(R.id.zhiDu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the school request succeeds are ignored, so the system screen never
                // opens without a school id.
                if (school != null) {
                    AnQuanZhiDuActivity.startActivity(activity, "" + school.getSchoolId());
                }
            }
        });

        // Cleared first so a repeated init call still leaves exactly four titles.
        title.clear();
        title.add("待检查");
        title.add("待维修");
        title.add("已排查");
        title.add("已解决");
        findViewById(R.id.addReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the record argument; no school id is handed over from this
                // screen.
                EditSchoolYinHuanActivity.startActivity(activity, null);
            }
        });
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        final String url = Api.getApi("/preventionRecord/obtainSchool");
        // The request is sent with an empty parameter map.
        Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // data is parsed as a JSON array of schools; only index 0 is used even when
                    // several come back.
                    List<ShuangChongYuFangSchool> list = JSON.parseArray(res.getData(), ShuangChongYuFangSchool.class);
                    if (S.isNotEmpty(list)) {
                        school = list.get(0);
                        S.setText(activity, R.id.school, school.getSchoolName());
                        // The adapter is built here rather than in init because getItem
                        // dereferences school. This relies on viewPager having been set in init
                        // before the reply arrives. Binding tabLayout after setAdapter lets the
                        // tabs read their titles from the adapter.
                        adapter = new MyAdapter();
                        viewPager.setAdapter(adapter);
                        tabLayout = findViewById(R.id.slidingTabLayout);
                        tabLayout.setViewPager(viewPager);
                    } else {
                        showToast("未获取到负责的学校信息");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scyf_zhi_ban;
    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter() {
            // BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager report page visibility to fragments
            // through setUserVisibleHint instead of capping off-screen fragments at STARTED.
            super(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 uses its own fragment type. Pages 1 to 3 share one type and receive their
            // position, e.g. the third tab creates it with 2 and the school id as a string.
            if (position == 0) {
                return FragmentSCYFDaiJianCha.newInstance("" + school.getSchoolId());
            }
            return FragmentSchoolYinHuan.newInstance(position, "" + school.getSchoolId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public int getCount() {
            return title.size();
        }
    }

}
