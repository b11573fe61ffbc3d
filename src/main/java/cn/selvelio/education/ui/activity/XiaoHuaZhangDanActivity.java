/*
 * Monthly flower bill screen: a month picker selects the period, a summary request fills the
 * received and cashed totals, and a two-page pager shows the received-record and cashed-record
 * lists. The month changes only through setDate, which stores selectedCalendar, updates both date
 * labels, refetches the summary and notifies the list fragments with the new month and the current
 * tab. loadDatas seeds the current month. setDate reads styleChoiceTab, which init assigns, and
 * the picker is only built on its first click.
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
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentXiaoHuaDuiXianJiLu;
import cn.selvelio.education.ui.fragment.FragmentXiaoHuaHuoDeJiLu;
import cn.selvelio.education.ui.fragment.FragmentZhangDanList;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

/**
 * 小花花账单
 */
public class XiaoHuaZhangDanActivity extends BaseActivity {

    private String[] titles;
    private TimePickerView pvTime;
    /**
     * Month currently shown; it is shared by the picker preset, the fragment factories and the
     * summary request.
     */
    private Calendar selectedCalendar;
    /**
     * Holds the last formatted month: setDate writes the dotted display form, and initNet then
     * overwrites it with the dashed form sent to the server.
     */
    private String dateString;
    private SlidingTabLayout styleChoiceTab;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XiaoHuaZhangDanActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xiao_hua_zhang_dan;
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
        ((TextView) findViewById(R.id.titleTv)).setText("小花花账单");
        final View actionView = findViewById(R.id.actionView);
        final ImageView actionIcon = (ImageView) findViewById(R.id.actionIcon);
        final TextView actionText = (TextView) findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("");
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar action and the date row share this listener, so both open the same
                // picker, built on first use and preset to the current selection each time.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        actionView.setOnClickListener(onClickListener);
        findViewById(R.id.date_view).setOnClickListener(onClickListener);
        findViewById(R.id.titleLine).setVisibility(View.GONE);
        titles = new String[]{"获得记录", "兑现记录"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit equal to the page count keeps both record pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the received-records page and every other position is the
                // cashed-records page; each page gets the month that is selected when it is
                // created.
                if (position == 0) {
                    return FragmentXiaoHuaHuoDeJiLu.newInstance(selectedCalendar, position);
                } else {
                    return FragmentXiaoHuaDuiXianJiLu.newInstance(selectedCalendar, position);
                }
            }

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }
        });
        styleChoiceTab = (SlidingTabLayout) findViewById(R.id.styleChoice_tab);
        styleChoiceTab.setViewPager(viewPager, titles);
        ((AppBarLayout) findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Shows the toolbar date only once the app bar has collapsed past 70% of its
                // scroll range; e.g. a range of 200 with offset -150 gives 0.75 and shows it,
                // while -100 gives 0.5 and hides it.
                float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                actionView.setVisibility(percentage <= 0.7f ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void initTimePicker() {
        Calendar cal1 = Calendar.getInstance();
        // The lower bound is 1 January 2000, since Calendar months start at 0, and the upper bound
        // is the current time. setType enables only the year and month columns.
        cal1.set(2000, 0, 1, 0, 0);
        Calendar cal2 = Calendar.getInstance();
        pvTime = new TimePickerBuilder(XiaoHuaZhangDanActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Routes the picked date through setDate, so the labels, the summary and the
                // fragments all update together.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")    //取消按钮文字
                .setSubmitText("确定")   //确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(cal1, cal2)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Starts on the current month, which also sends the first summary request.
        setDate(Calendar.getInstance());
    }

    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        dateString = S.getTimeString(calendar.getTime(), "yyyy.MM");
        S.setText(this, R.id.dateTv, dateString);
        S.setText(this, R.id.actionText, dateString);
        initNet();
        // Tells the list fragments the new month together with the index of the tab currently
        // selected.
        FragmentZhangDanList.notifyDate(activity, selectedCalendar, styleChoiceTab.getCurrentTab());
    }

    private void initNet() {
        final String api = Api.getApi("/treasuryFloretTransactionRecords/totalTransactionStatistics");
        Map<String, String> params = new HashMap<>();
        // The server expects the year and month joined by a dash, unlike the dotted form shown on
        // screen.
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy-MM");
        params.put("month", dateString);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    try {
                        // The get and cash fields are shown as strings in the received and cashed
                        // totals. A parse exception is only logged, which leaves the previous
                        // values on screen.
                        JSONObject jsonObject = JSON.parseObject(res.getData(), JSONObject.class);
                        if (jsonObject != null) {
                            S.setText(XiaoHuaZhangDanActivity.this, R.id.huo_de, jsonObject.getString("get"));
                            S.setText(XiaoHuaZhangDanActivity.this, R.id.dui_xian, jsonObject.getString("cash"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

}
