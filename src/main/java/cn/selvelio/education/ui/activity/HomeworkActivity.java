/*
 * Shows the homework screen, choosing its pages by the userType stored through SPUtils. A teacher
 * gets one page, a homework list built with no id, plus a "发布作业" title action that opens
 * AddHomeworkActivity. Any other user gets one page per student returned by
 * /schStudentInfo/findByCreatorId, each page a homework list for that student's id, with tabs
 * titled by the student names. The inner adapter reads isTeacher and listStu directly, so both
 * must hold their final values before an adapter is attached or rebuilt.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.HomeworkStudent;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentHomeworkList;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private SlidingTabLayout mStyleChoiceTab;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private List<HomeworkStudent> listStu;
    /**
     * Stays false unless userType is TEACHER, so RELATIVES, any other value or a missing value all
     * get the per-student layout.
     */
    private boolean isTeacher;
    private View mLineTitle;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HomeworkActivity.class));
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_leave_list_fro_teacher;
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();
        // userType is read twice, once per branch, each time with "" as the default when nothing
        // is stored.
        if ("RELATIVES".equals((String) SPUtils.get(this, "userType", ""))) {
            isTeacher = false;
        } else if ("TEACHER".equals((String) SPUtils.get(this, "userType", ""))) {
            isTeacher = true;
        }
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mStyleChoiceTab = (SlidingTabLayout) findViewById(R.id.styleChoice_tab);
        mStyleChoiceTab.setTabSpaceEqual(false);
        mStyleChoiceTab.setTabPadding(20);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mLineTitle = findViewById(R.id.line_title);
        mLineTitle.setVisibility(View.VISIBLE);
        mTitle.setText("作业");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only teachers get the right-hand title action for publishing homework.
        if (isTeacher) {
            mTitleRight.setText("发布作业");
            mTitleRight.setTextColor(getResources().getColor(R.color.colorGreen));
            mTitleRight.setOnClickListener(v -> AddHomeworkActivity.startActivity(HomeworkActivity.this));
        }

        // For a non-teacher listStu is still null here, so this adapter reports zero pages until
        // the student list arrives.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        if (isTeacher) {
            // One tab title matches the teacher adapter's fixed count of 1, and the tab container
            // is then hidden, so the teacher sees the single list with no tab bar.
            mStyleChoiceTab.setViewPager(mViewPager, new String[]{"已发布"});
            findViewById(R.id.slidingTabLayout).setVisibility(View.GONE);
        } else {
            // Students' tabs and pages are only built once the request below succeeds.
            findAllStudentInfo();
            findViewById(R.id.slidingTabLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the students behind the per-student tabs, shows a loading state until the callback,
     * and reports errors through a toast.
     */
    private void findAllStudentInfo() {
        showLoading();
        String findbycreatoridApi = Api.getApi("/schStudentInfo/findByCreatorId");
        // The request carries no parameters.
        Map<String, Object> findbycreatoridParam = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(findbycreatoridApi, findbycreatoridParam, new FastJsonCallback(HomeworkActivity.this, findbycreatoridApi,
                findbycreatoridParam) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    listStu = JSON.parseArray(httpRes.getData(), HomeworkStudent.class);
                    // A null or empty list leaves the zero-page adapter in place and sets no tabs.
                    if (listStu != null && listStu.size() > 0) {
                        // A fresh adapter is attached so the ViewPager takes its page count from
                        // the newly filled listStu.
                        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
                        mViewPager.setAdapter(mAdapter);

                        // The title array is sized and ordered like listStu, so tab i and page i
                        // refer to the same student.
                        String[] studentsname = new String[listStu.size()];
                        for (int i = 0; i < listStu.size(); i++) {
                            studentsname[i] = listStu.get(i).getName();
                            // A student without a name gets a single space so every tab still has
                            // a non-null title.
                            if (studentsname[i] == null) {
                                studentsname[i] = " ";
                            }
                        }
                        mStyleChoiceTab.setViewPager(mViewPager, studentsname);
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            // For example, a relative with two students gets 2 pages, and before the list loads
            // gets 0.
            return isTeacher ? 1 : (listStu == null ? 0 : listStu.size());
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes listStu in the same order as the tab titles; teachers get the list
            // built without a student id.
            return isTeacher ? FragmentHomeworkList.newInstance() : FragmentHomeworkList.newInstance(listStu.get(position).getId());
        }
    }

}
