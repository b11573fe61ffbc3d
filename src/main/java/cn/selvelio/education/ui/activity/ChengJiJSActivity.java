/*
 * Loads the most recent exam from findRecentExamSubject, shows its name, then builds a ViewPager
 * with one untitled FragmentChengJiList page for that exam. The toolbar action opens
 * ChengJiHistorySelectKaoShiActivity. initTab is only reached once kaoShi has parsed non-null,
 * which getItem needs because it reads kaoShi.getId() when the pager creates the page.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.KaoShi;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengJiJSActivity extends BaseActivity {

    /**
     * Null until a successful response parses an exam.
     */
    private KaoShi kaoShi;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChengJiJSActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        // Makes the status bar transparent with dark icons and lets the content draw beneath it.
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        // Shares this layout with ChengJiJZActivity; here the tab view is hidden and the action
        // view is reused for the history link.
        return R.layout.activity_cheng_ji_admin;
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
        ((TextView) findViewById(R.id.titleTv)).setText("统考成绩");

        findViewById(R.id.tabView).setVisibility(View.GONE);

        S.setGone(this, R.id.actionView, true);
        S.setGone(this, R.id.actionIcon, false);
        S.setText(this, R.id.actionText, "历史记录");
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChengJiHistorySelectKaoShiActivity.startActivity(activity);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        final String url = Api.getApi("/examinationExaminationRecord/findRecentExamSubject");
        // The map is empty, so the request carries no filter.
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String msg) {
                // closeLoading runs in both callbacks, so a failed request also ends the loading
                // state.
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    kaoShi = JSON.parseObject(response.getData(), KaoShi.class);
                    // A null parse leaves the page without tabs and without a message.
                    if (kaoShi != null) {
                        S.setText(ChengJiJSActivity.this, R.id.kaoShiName, kaoShi.getName());
                        initTab();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    private void initTab() {

        // A single untitled tab with the recent exam's list
        List<NameId> typeList = new ArrayList<>();
        // An empty name gives the single tab a blank title.
        NameId nameId = new NameId();
        nameId.setName("");
        typeList.add(nameId);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The limit equals the page count, here 1.
        viewPager.setOffscreenPageLimit(typeList.size());
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, pages are told of visibility changes through
        // setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                FragmentChengJiList fragment = FragmentChengJiList.newInstance();
                // Only the exam id is passed, as a string; the other two arguments are null.
                fragment.setData(kaoShi.getId() + "", null, null);
                return fragment;
            }

            @Override
            public int getCount() {
                return typeList.size();
            }
        });
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        // Tabs are spaced equally when there are six or fewer; with one tab this is always true.
        slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);
        String[] strings = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            strings[i] = typeList.get(i).getName();
        }
        slidingTabLayout.setViewPager(viewPager, strings);
        // startActivity puts no "index" extra, so a launch through it selects tab 0.
        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));
    }
}
