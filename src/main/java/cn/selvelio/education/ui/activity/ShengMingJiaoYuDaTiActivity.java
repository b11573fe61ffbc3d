/*
 * Runs one test paper as a sequence of question pages in a ViewPager. Loading fetches the
 * questions for the intent's id and builds an adapter with one FragmentSMJYDaTi per question.
 * nextPage sends a synchronous local broadcast that this activity receives through the action
 * added in initIntentFilter. The activity then either advances the pager or, after the last
 * question, saves a points record. On success list becomes null, all fragments are removed and the
 * adapter is notified, so the pager rebuilds as a single end page.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShengMingJiaoYuQuestion;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentSMJYDaTi;
import cn.selvelio.education.ui.fragment.FragmentShengMingJiaoYuEnd;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全教育答题
 */
public class ShengMingJiaoYuDaTiActivity extends BaseActivity {

    /**
     * The id goes into the "id" extra and is read back both when loading questions and when saving
     * points.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, ShengMingJiaoYuDaTiActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * sendBroadcastSync delivers to registered receivers before it returns, so the page change
     * happens within this call.
     */
    public static void nextPage(Context context, int position) {
        Intent intent = new Intent(ACTION_NEXT_PAGE);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Must match the action added in initIntentFilter, or the broadcasts from nextPage are never
     * received.
     */
    private static final String ACTION_NEXT_PAGE = "action_next_page";

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        intentFilter.addAction(ACTION_NEXT_PAGE);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_NEXT_PAGE.equals(intent.getAction())) {
            // A missing extra yields -1, which is ignored.
            int position = intent.getIntExtra("position", -1);
            if (position >= 0) {
                // With 5 questions, position 4 (or more) saves the points. Position 2 advances the
                // pager by one from its current item; the target page is not derived from
                // position.
                if (list != null && position >= list.size() - 1) {
                    // 答题完成
                    jiFenNet();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        }
    }

    /**
     * Shows the loading dialog and posts the paper id as sourceId with fixed module and action
     * values. The dialog is closed on both error and response.
     */
    private void jiFenNet() {
        showLoading();
        String url = Api.getApi("/integralRecord/saveIntegral");
        Map<String, String> map = new HashMap<>();
        map.put("sourceId", getIntent().getStringExtra("id"));
        map.put("modularType", "LIFEEDUCATION");
        map.put("operatingAction", "READ");
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes data) {
                closeLoading();
                if (data.isSuccess()) {
                    // A null list switches getItem and getCount to a single end page.
                    list = null;
                    if(viewPager.getAdapter()!=null){
                        // All fragments held by the activity's manager are removed and the removal
                        // is executed at once. Otherwise the FragmentPagerAdapter would find the
                        // old question fragment for position 0 by tag and reattach it instead of
                        // calling getItem.
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();// 一打开fragment的数目。
                        if (S.isNotEmpty(fragmentList)) {
                            // 移除fragment
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            for (Fragment fragment : fragmentList) {
                                transaction.remove(fragment);
                            }
                            transaction.commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();
                        }
                        // Because getItemPosition returns POSITION_NONE, this drops every existing
                        // page and rebuilds from getCount and getItem.
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    showToast(data.getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.rgb(59, 70, 241));

        // Transparent status bar with light icons, and the content is not padded for the status
        // bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    private ViewPager viewPager;

    @Override
    protected void init() {
        super.init();
        // The title bar is transparent, with a white back arrow that finishes the screen and the
        // white title "安全教育".
        findViewById(R.id.titleView).setBackgroundColor(Color.TRANSPARENT);
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setColorFilter(Color.WHITE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "安全教育");
        S.setTextColor(this, R.id.titleTv, Color.WHITE);
        S.setGone(this, R.id.titleLine, false);

        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Question loading starts from this hook.
        initNet();
    }

    /**
     * Null before the questions load and again after points are saved. The adapter's getItem and
     * getCount branch on it.
     */
    private List<ShengMingJiaoYuQuestion> list;

    private void initNet() {
        String url = Api.getApi("/lifeTestPaper/findTestPaperOne");
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes data) {
                if (data.isSuccess()) {
                    list = JSON.parseArray(data.getData(), ShengMingJiaoYuQuestion.class);
                    // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the adapter on the older
                    // setUserVisibleHint lifecycle for its fragments.
                    FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                        @Override
                        public Fragment getItem(int i) {
                            if (list == null) {
                                return FragmentShengMingJiaoYuEnd.newInstance();
                            }
                            // Each question fragment receives its index, its question and the
                            // total question count.
                            return FragmentSMJYDaTi.newInstance(i, list.get(i), list.size());
                        }

                        @Override
                        public int getCount() {
                            return list == null ? 1 : list.size();
                        }

                        @Override
                        public int getItemPosition(@NonNull Object object) {
                            return POSITION_NONE;
                        }
                    };
                    // The limit equals the question count, so with 5 questions every page stays
                    // alive while the user moves between them.
                    viewPager.setOffscreenPageLimit(list.size());
                    viewPager.setAdapter(fragmentPagerAdapter);
                } else {
                    showToast(data.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sheng_ming_jiao_yu_da_ti;
    }
}
