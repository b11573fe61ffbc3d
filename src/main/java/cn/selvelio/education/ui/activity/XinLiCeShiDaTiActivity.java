/*
 * Runs one psychology test as a ViewPager with one FragmentXLCSDaTi page per question, then
 * submits the total score and opens the report. Question pages talk back to the activity through
 * synchronous local broadcasts. notifyScore records a score per question position in scores, and
 * nextPage either advances the pager or, on the last question, calls doNet. The id, orderId and
 * name extras given to startActivity are read back from the intent both when loading questions and
 * when saving the result. The loaded question list is shared by the pager adapter and the
 * last-question check.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShengMingJiaoYuQuestion;
import cn.selvelio.education.bean.XinLiCeShiReport;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentXLCSDaTi;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     心理测试答题
 * </p>
 */
public class XinLiCeShiDaTiActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * id is the test paper id; it is used to fetch the questions and is sent again as sourceId
     * when the result is saved.
     */
    public static void startActivity(Context context, String id, String orderId, String name) {
        Intent intent = new Intent(context, XinLiCeShiDaTiActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("orderId", orderId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    private static final String ACTION_NEXT_PAGE = "action_next_page";

    /**
     * Called by question pages. sendBroadcastSync delivers to the registered receivers before it
     * returns.
     */
    public static void nextPage(Context context, int position) {
        Intent intent = new Intent(ACTION_NEXT_PAGE);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    private static final String ACTION_NOTIFY_SCORE = "action_notify_score";

    /**
     * Scores are keyed by position, so answering the same question again overwrites rather than
     * adds. For example, notifyScore(ctx, 2, 3) followed by notifyScore(ctx, 2, 5) leaves 5 at
     * position 2.
     */
    public static void notifyScore(Context context, int position, int score) {
        Intent intent = new Intent(ACTION_NOTIFY_SCORE);
        intent.putExtra("position", position);
        intent.putExtra("score", score);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    @Override
    protected void initIntentFilter(IntentFilter intentFilter) {
        super.initIntentFilter(intentFilter);
        // Both actions are added to the filter the base class passes in, so
        // onReceiveLocalBroadcast receives them.
        intentFilter.addAction(ACTION_NEXT_PAGE);
        intentFilter.addAction(ACTION_NOTIFY_SCORE);
    }

    @Override
    protected void onReceiveLocalBroadcast(BaseActivity activity, Intent intent) {
        super.onReceiveLocalBroadcast(activity, intent);
        if (ACTION_NEXT_PAGE.equals(intent.getAction())) {
            int position = intent.getIntExtra("position", -1);
            // A missing position extra gives -1 and is ignored.
            if (position >= 0) {
                // The last question triggers submission. With 10 questions, position 9 submits,
                // while position 4 advances one page from the pager's current item rather than
                // from position.
                if (list != null && position >= list.size() - 1) {
                    // 完成测试
                    doNet();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        } else if (ACTION_NOTIFY_SCORE.equals(intent.getAction())) {
            int position = intent.getIntExtra("position", -1);
            // A missing score extra counts as 0.
            int score = intent.getIntExtra("score", 0);
            scores.put(position, score);
            L.w(position + ":" + score);
        }
    }

    private void doNet() {
        // The loading indicator stays up until either callback closes it.
        showLoading();
        final String api = Api.getApi("/psyUserTestReportRecord/saveTestReportRecord");
        Map<String, String> params = new HashMap<>();
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("name", getIntent().getStringExtra("name"));
        params.put("sourceId", getIntent().getStringExtra("id"));
        params.put("score", getScoreSum());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // The report is parsed from the response data; a null result is treated as a
                    // failure with its own toast.
                    XinLiCeShiReport report = JSON.parseObject(res.getData(), XinLiCeShiReport.class);
                    if (report != null) {
                        XinLiCeShiBaoGaoActivity.startActivity(activity, report);
                        // Finishing after opening the report means going back from the report does
                        // not return to the answered test.
                        finish();
                    } else {
                        showToast("获取测试报告失败，请稍后重试");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Sums every recorded value regardless of its key, and unanswered questions contribute
     * nothing. For example, scores {0:3, 1:5, 2:2} give "10".
     */
    private String getScoreSum() {
        int sum = 0;
        for (int i = 0; i < scores.size(); i++) {
            sum += scores.valueAt(i);
        }
        return "" + sum;
    }

    private SparseIntArray scores = new SparseIntArray();

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Sets the window background to this blue so that the transparent title bar and status bar
        // below show it.
        setWindowBgColor(Color.rgb(59, 70, 241));
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        // The title bar is cleared, and the back icon and title are tinted white to sit on the
        // blue background.
        findViewById(R.id.titleView).setBackgroundColor(0);
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setColorFilter(Color.WHITE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "心理测试");
        S.setTextColor(this, R.id.titleTv, Color.WHITE);
        S.setGone(this, R.id.titleLine, false);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The questions are fetched once the screen is ready.
        initNet();
    }

    private List<ShengMingJiaoYuQuestion> list;

    private void initNet() {
        final String api = Api.getApi("/lifeTestPaper/findTestPaperOne");
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    list = JSON.parseArray(res.getData(), ShengMingJiaoYuQuestion.class);
                    // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT.
                    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
                        @Override
                        public Fragment getItem(int position) {
                            // Each page gets its index, its question and the total count; the
                            // index is what that page sends back in nextPage and notifyScore.
                            return FragmentXLCSDaTi.newInstance(position, list.get(position), list.size());
                        }

                        @Override
                        public int getCount() {
                            return list == null ? 0 : list.size();
                        }

                        @Override
                        public int getItemPosition(@NonNull Object object) {
                            // Returning POSITION_NONE makes ViewPager treat every page as changed
                            // whenever the adapter is notified.
                            return POSITION_NONE;
                        }
                    };
                    // Setting the offscreen limit to the question count keeps every question page
                    // alive, so answers stay in place when the user moves back and forth.
                    viewPager.setOffscreenPageLimit(list.size());
                    viewPager.setAdapter(pagerAdapter);
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xin_li_ce_shi_da_ti;
    }
}
