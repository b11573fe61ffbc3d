/*
 * Shows recent exam results for a parent, with one tab per student. Two requests are chained. The
 * first fetches the most recent exam from findRecentExamSubject and shows its name. Only when that
 * exam parses non-null does initTabNet fetch the student list. Each student then becomes a tab
 * whose FragmentChengJiStudent receives that student's NameId and the shared kaoShi. The pager is
 * built only after both responses have arrived, so getItem always sees a non-null kaoShi.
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
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiStudent;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengJiJZActivity extends BaseActivity {

    /**
     * Set by the first response and passed to every student page the pager creates.
     */
    private KaoShi kaoShi;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChengJiJZActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    @Override
    protected int getContentViewId() {
        // Shares its layout with ChengJiJSActivity, but unlike it this activity leaves the tab
        // view and action view unchanged.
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
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    kaoShi = JSON.parseObject(response.getData(), KaoShi.class);
                    if (kaoShi != null) {
                        S.setText(ChengJiJZActivity.this, R.id.kaoShiName, kaoShi.getName());
                        // The student request starts only after kaoShi is known, which keeps
                        // getItem from reading a null exam.
                        initTabNet();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    // One tab per student of the parent
    private void initTabNet() {
        // Sent with no parameters.
        String url = Api.getApi("/schStudentInfo/findAllStudentInfo");
        Map<String, String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()) {
                    List<StuEntity> students = JSON.parseArray(response.getData(), StuEntity.class);
                    // An empty or null student list sets no adapter, leaving the pager blank
                    // without a message.
                    if (S.isNotEmpty(students)) {
                        final List<NameId> typeList = new ArrayList<>();
                        for (StuEntity student : students) {
                            // Response order is kept, so tab i shows student i.
                            typeList.add(new NameId(student.getName(), student.getId()));
                        }

                        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                        // Keeps every student page alive; with 3 students, for example, the limit
                        // is 3.
                        viewPager.setOffscreenPageLimit(typeList.size());
                        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

                            @Override
                            public androidx.fragment.app.Fragment getItem(int position) {
                                // typeList is final so this inner adapter can read it, and
                                // position indexes it directly.
                                return FragmentChengJiStudent.newInstance(typeList.get(position), kaoShi);
                            }

                            @Override
                            public int getCount() {
                                return typeList.size();
                            }
                        });
                        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
                        // With seven or more students, tabs are sized by their titles instead of
                        // spaced equally.
                        slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);
                        String[] strings = new String[typeList.size()];
                        for (int i = 0; i < typeList.size(); i++) {
                            strings[i] = typeList.get(i).getName();
                        }
                        slidingTabLayout.setViewPager(viewPager, strings);
                        // startActivity puts no "index" extra, so a launch through it opens the
                        // first student.
                        slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
