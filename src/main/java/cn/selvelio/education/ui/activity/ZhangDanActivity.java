/*
 * Shows a monthly bill summary and a tabbed set of bill-list fragments, all tied to one selected
 * month. loadDatas calls setDate with the current month. setDate stores the Calendar, writes the
 * "yyyy.MM" label into two text views, fetches that month's income and expenditure totals in
 * initNet, and tells the list fragments about the new date through
 * FragmentZhangDanList.notifyDate, passing the current tab. A month picker is built on the first
 * tap, and the month it returns goes back through setDate. The tab set depends on
 * MyApplication.isTeacher, and collapsing the app bar shows a compact date label in the title bar.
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

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ZhangDanTongJi;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentZhangDanList;
import cn.selvelio.education.utils.DES3;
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

// 账单明细
public class ZhangDanActivity extends BaseActivity {
    private SlidingTabLayout styleChoiceTab;
    private TimePickerView pvTime;
    /**
     * Holds two formats in turn: setDate writes "yyyy.MM" for the labels, then initNet overwrites
     * it with "yyyy-MM" for the request, so after setDate returns it holds the request form.
     */
    private String dateString;
    /**
     * The selected month that every view, request and fragment reads; it stays null until setDate
     * first runs.
     */
    private Calendar selectedCalendar;
    /**
     * Assigned in init before the pager adapter is set; its length drives both the page count and
     * the offscreen limit.
     */
    private String[] titles;

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, ZhangDanActivity.class));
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
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.titleTv)).setText("账单明细");
        // 显示日期内容
        final View actionView = findViewById(R.id.actionView);
        final ImageView actionIcon = findViewById(R.id.actionIcon);
        final TextView actionText = findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        // Left empty until setDate writes the month label into it.
        actionText.setText("");
        View.OnClickListener dateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built on the first tap and reused after that; each time it opens,
                // it preselects the current month.
                if (pvTime ==null) initTimePicker();
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        actionView.setOnClickListener(dateClick);
        findViewById(R.id.date_view).setOnClickListener(dateClick);
        findViewById(R.id.tong_ji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the selected month to the statistics screen as a Serializable extra.
                ZhangDanTongJiActivity.startActivity(activity, selectedCalendar);
            }
        });
        findViewById(R.id.titleLine).setVisibility(View.GONE);
        // Teacher accounts get six tabs and others get a seventh. Because the extra tab is last
        // and fragments receive only their position, positions 0 to 5 mean the same kind of bill
        // in both sets.
        if (MyApplication.isTeacher(activity)) {
            titles = new String[]{"充值", "积分兑换", "打赏", "获赏", "提现", "心理服务"};
        } else {
            titles = new String[]{"充值", "积分兑换", "打赏", "获赏", "提现", "心理服务", "缴费"};
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The limit equals the tab count, so every list fragment stays alive and can receive date
        // changes.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return titles==null?0:titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each fragment gets the month that is current when it is created; later changes
                // reach it through notifyDate in setDate.
                return FragmentZhangDanList.newInstance(selectedCalendar, position);
            }
        });
        styleChoiceTab = findViewById(R.id.styleChoice_tab);
        styleChoiceTab.setViewPager(viewPager,titles);

        // 滚动
        AppBarLayout appbarLayout = findViewById(R.id.appBarLayout);
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // rate is the fraction of the app bar that has collapsed. Example: with a range of
                // 300, offset -240 gives 0.8 and shows the title-bar date, while -150 gives 0.5
                // and hides it, so the date appears only past 70%.
                float rate = (float)Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                actionView.setVisibility(rate<=0.7f? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void initTimePicker() {
        // 时间选择器
        //选中事件回调
        OnTimeSelectListener timeSelectListener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked Date is wrapped in a new Calendar, so selectedCalendar is a fresh
                // object each time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        };
        Calendar startDate = Calendar.getInstance();
        // The range runs from the start of 2000 to the current moment, so future months cannot be
        // chosen; setType shows only the year and month wheels.
        startDate.set(2000,0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        pvTime = new TimePickerBuilder(this, timeSelectListener)
                .setType(new boolean[]{true, true, false, false, false, false})//分别对应年月日时分秒
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(0xffffffff)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Opens on the current month, which also fires the first totals request.
        setDate(Calendar.getInstance());
    }

    /**
     * Needs styleChoiceTab, which init assigns, so it must not run before init.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy.MM");
        S.setText(this, R.id.dateTv, dateString);
        S.setText(this, R.id.actionText, dateString);

        // initNet reads selectedCalendar, so the field is set first.
        initNet();
        FragmentZhangDanList.notifyDate(activity, selectedCalendar, styleChoiceTab.getCurrentTab());
    }

    private void initNet() {
        String url = Api.getApi("/treasuryBillForm/statisticsfindYearBillForm");
        Map<String, Object> params = new HashMap<>();
        // The request sends the month as "yyyy-MM" in transactionTime, together with a fixed
        // "year" parameter.
        params.put("year", "month");
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy-MM");
        params.put("transactionTime", dateString);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String s) {
                showToast(s);
            }

            @Override
            public void onResponse(HttpRes t) {
                if (t.isSuccess()) {
                    try {
                        // The response data is DES3-decoded before JSON parsing. Any decode or
                        // parse failure is caught and only printed, so the previously shown totals
                        // stay on screen.
                        String o = DES3.decode("YOUR_DES3_KEY", t.getData());
                        ZhangDanTongJi data = JSON.parseObject(o, ZhangDanTongJi.class);
                        // A null parse result leaves both total fields untouched.
                        if (data!=null) {
                            S.setText(ZhangDanActivity.this, R.id.zhi_chu, S.getPriceString(data.getExpenditure()));
                            S.setText(ZhangDanActivity.this, R.id.shou_ru, S.getPriceString(data.getIncome()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(t.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zhang_dan;
    }
}
