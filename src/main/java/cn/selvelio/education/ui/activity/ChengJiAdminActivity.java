/*
 * Shows the scores of the most recent unified exam, with one swipeable tab per subject. It
 * overrides BaseActivity hooks: onCreateBeforeSetContentView styles the status bar and window
 * background, init wires the back button and a history action that opens ChengJiHistoryActivity,
 * and loadDatas requests the recent exam. When the response parses to a KaoShi, the exam name is
 * shown and initTab turns its subject list into tabs. Each tab is backed by a FragmentChengJiAdmin
 * built from the exam and that subject.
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
import cn.selvelio.education.bean.KaoShi;
import cn.selvelio.education.bean.KaoShiSubject;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentChengJiAdmin;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChengJiAdminActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChengJiAdminActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        // Opaque light grey (alpha 0xff, each colour channel 0xee) behind the content.
        setWindowBgColor(0xffeeeeee);
    }

    /**
     * Set only by a successful response in loadDatas; initTab and the pager adapter read it, so
     * initTab must run after it is non-null.
     */
    private KaoShi kaoShi;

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
        S.setGone(this, R.id.actionView, true);
        S.setGone(this, R.id.actionIcon, false);
        S.setText(this, R.id.actionText, "历史记录");
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChengJiHistoryActivity.startActivity(activity);
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The request carries an empty parameter map.
        String url = Api.getApi("/examinationExaminationRecord/findRecentExamSubject");
        HashMap params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                // Both callbacks close the loading indicator before reporting, so it is dismissed
                // on failure as well as on success.
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    kaoShi = JSON.parseObject(res.getData(), KaoShi.class);
                    // A null parse result leaves the title and pager untouched and shows no
                    // message.
                    if (kaoShi != null) {
                        S.setText(ChengJiAdminActivity.this, R.id.kaoShiName, kaoShi.getName());
                        initTab();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    private void initTab() {
        // The pager and tabs are built only when S.isNotEmpty accepts the subject list; otherwise
        // the screen keeps just the exam name.
        if (S.isNotEmpty(kaoShi.getSubjectList())) {
            List<NameId> typeList = new ArrayList<>();
            for (KaoShiSubject subject : kaoShi.getSubjectList()) {
                NameId nameId = new NameId();
                nameId.setName(subject.getSubjectName());
                // The subject id is turned into text by concatenation, e.g. 12 becomes "12",
                // because setId takes a String here.
                nameId.setId("" + subject.getSubjectId());
                typeList.add(nameId);
            }
            ViewPager viewPager = findViewById(R.id.viewPager);
            // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter keep the older visibility-hint
            // callbacks instead of limiting the resumed state to the current page.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                @Override
                public Fragment getItem(int i) {
                    NameId item = typeList.get(i);
                    // A fresh exam NameId is built on every getItem call. It carries the exam id
                    // as text and the exam name, and is paired with the subject at that position.
                    NameId kao = new NameId();
                    kao.setId(kaoShi.getId() + "");
                    kao.setName(kaoShi.getName());
                    return FragmentChengJiAdmin.newInstance(kao, item);
                }

                @Override
                public int getCount() {
                    return typeList.size();
                }
            });
            SlidingTabLayout slidingTabLayout = findViewById(R.id.slidingTabLayout);
            // Up to six subjects share the strip width equally; with seven or more, each tab takes
            // its own width.
            slidingTabLayout.setTabSpaceEqual(typeList.size() <= 6);
            // Titles follow typeList order, so tab i and page i refer to the same subject.
            String[] titles = new String[typeList.size()];
            for (int i = 0; i < typeList.size(); i++) {
                titles[i] = typeList.get(i).getName();
            }
            slidingTabLayout.setViewPager(viewPager, titles);
            // The "index" extra selects the starting tab and defaults to the first; startActivity
            // above sets no such extra.
            slidingTabLayout.setCurrentTab(getIntent().getIntExtra("index", 0));
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cheng_ji_admin;
    }
}
