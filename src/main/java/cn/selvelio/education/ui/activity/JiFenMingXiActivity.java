/*
 * Shows point history for one chosen month: two header totals (points cashed and points earned)
 * fetched from the server, and two tabbed list fragments. The chosen month lives in
 * selectedCalendar; setDate is the single place it changes, and it refreshes the date labels,
 * reloads the totals and tells the list fragments. loadDatas starts with the current month, and a
 * year-month picker, built on first use, changes it later. A compact date action in the toolbar
 * only shows once the collapsing header has scrolled most of the way up.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.JiFenMonthData;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentJiFenMingXiList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JiFenMingXiActivity extends BaseActivity {

    private String[] titles;
    private TimePickerView pvTime;
    private SlidingTabLayout styleChoiceTab;
    /**
     * Month shared by the picker, the totals request and the fragments; it is null until the first
     * setDate call.
     */
    private Calendar selectedCalendar;
    private String dateString;

    public static void startActivity(Context context) {
        Intent starter = new Intent(context, JiFenMingXiActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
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
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("积分明细");


        View actionView = findViewById(R.id.actionView);
        ImageView actionIcon = findViewById(R.id.actionIcon);
        TextView actionText = findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("");
        // The picker is built on the first tap and reused after that, opening on the month
        // currently shown.
        View.OnClickListener onTimeChoose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        actionView.setOnClickListener(onTimeChoose);
        findViewById(R.id.date_view).setOnClickListener(onTimeChoose);

        findViewById(R.id.titleLine).setVisibility(View.GONE);

        titles = new String[]{"积分兑现", "积分获取"};

        ViewPager viewPager = findViewById(R.id.viewPager);
        // A limit equal to the page count keeps both list fragments alive rather than recreating
        // them on swipes.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the cash-out list and 1 the earned list, matching the order of
                // titles.
                return FragmentJiFenMingXiList.newInstance(selectedCalendar, position);
            }

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }
        });
        styleChoiceTab = findViewById(R.id.styleChoice_tab);
        styleChoiceTab.setViewPager(viewPager, titles);
        ((AppBarLayout) findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // For example, a range of 200 with an offset of -150 gives 0.75 and shows the
                // action, while -100 gives 0.5 and hides it; a zero range makes 0/0 NaN, which
                // fails the test and so shows it.
                float total = appBarLayout.getTotalScrollRange();
                float yu = Math.abs(verticalOffset);

                // The date action only shows once the header is mostly collapsed
                float sc = (float) yu / (float) total;
                if (sc <= 0.7f) {
                    actionView.setVisibility(View.INVISIBLE);
                } else {
                    actionView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Picker limited to years and months from January 2000 to the present, drawn over the window's
     * decor view rather than as a dialog.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here means January.
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)//设置分割线的颜色
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Loads the current month's totals and lists on first display.
        setDate(Calendar.getInstance());
    }

    /**
     * Must run after init, because it reads styleChoiceTab, which init assigns.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        // The labels use dots (2024.05) while the request below uses a dash (2024-05).
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy.MM");
        S.setText(this, R.id.dateTv, dateString);
        S.setText(this, R.id.actionText, dateString);
        initNet();
        // Passes the currently visible tab index along with the new month.
        FragmentJiFenMingXiList.notifyDate(activity, selectedCalendar, styleChoiceTab.getCurrentTab());
    }

    /**
     * No loading indicator is shown; a null parsed body leaves the previous totals on screen, and
     * a failure only shows a toast.
     */
    private void initNet() {
        String url = Api.getApi("/integralRecord/findIntegralGenerateRecord");
        Map<String, String> map = new HashMap<>();
        map.put("monthStr", S.getTimeString(selectedCalendar.getTime(), "yyyy-MM"));
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String result) {
                showToast(result);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    JiFenMonthData monthData = JSON.parseObject(res.getData(), JiFenMonthData.class);
                    if (monthData != null) {
                        S.setText(JiFenMingXiActivity.this, R.id.duiHuan, monthData.getCashIntegralTotal() + "");
                        S.setText(JiFenMingXiActivity.this, R.id.huoQv, monthData.getObtainIntegralTotal() + "");
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ji_fen_ming_xi;
    }
}
