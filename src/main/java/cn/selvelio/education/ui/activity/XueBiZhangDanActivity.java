/*
 * Shows monthly bill records. A year-month picker sets one selected month. That month labels the
 * header, drives a request for the month's recharge and consumption totals, and is pushed to the
 * list fragments in two tabs. The pager builds the recharge tab at position 0 and the consumption
 * tab at any other position, each from the calendar held when its page is created. Later changes
 * reach the fragments through FragmentZhangDanList.notifyDate, together with the current tab
 * index. selectedCalendar is assigned only in setDate, and setDate reads styleChoiceTab, so init
 * must have run before loadDatas calls it.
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
import cn.selvelio.education.ui.fragment.FragmentXueBiChongZhiJiLu;
import cn.selvelio.education.ui.fragment.FragmentXueBiXiaoFeiJiLu;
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
 * 学币账单
 */
public class XueBiZhangDanActivity extends BaseActivity {

    private SlidingTabLayout styleChoiceTab;
    /**
     * Tab labels; their count is also the page count, so the pager and the SlidingTabLayout stay
     * in step on two entries.
     */
    private String[] titles;

    /**
     * Month currently shown; null until loadDatas runs setDate, and replaced by a fresh Calendar
     * on each pick rather than mutated.
     */
    private Calendar selectedCalendar;
    /**
     * setDate stores the "yyyy.MM" label here, but initNet then reassigns it in the "yyyy-MM"
     * request form, so once setDate returns it holds the request value.
     */
    private String dateString;
    /**
     * Built on the first date tap by initTimePicker and reused after that.
     */
    private TimePickerView pvTime;


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XueBiZhangDanActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // 透明状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .transparentStatusBar()
            .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_xue_bi_zhang_dan;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("学币账单");
        // Title-bar date button, final because the offset listener toggles it; its icon is hidden
        // and its text stays empty until setDate fills in the month.
        final View actionView = findViewById(R.id.actionView);
        ImageView actionIcon = (ImageView) findViewById(R.id.actionIcon);
        final TextView actionText = (TextView) findViewById(R.id.actionText);
        actionView.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.GONE);
        actionText.setText("");
        // 日期选择
        View.OnClickListener selectDateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built only on first use and opens at the month already shown, so
                // its wheels start where the header is.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        actionView.setOnClickListener(selectDateListener);
        // The header date and the title-bar button share one listener, so both open the same
        // picker.
        findViewById(R.id.date_view).setOnClickListener(selectDateListener);
        findViewById(R.id.titleLine).setVisibility(View.GONE);

        titles = new String[]{"充值记录", "消费记录"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit equal to the two tabs keeps every page alive once created instead of letting the
        // pager drop one.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Each fragment gets the calendar held at the moment its page is created, together
                // with its position.
                if (position == 0) {
                    return FragmentXueBiChongZhiJiLu.newInstance(selectedCalendar, position);
                } else {
                    return FragmentXueBiXiaoFeiJiLu.newInstance(selectedCalendar, position);
                }
            }

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }
        });

        styleChoiceTab = (SlidingTabLayout) findViewById(R.id.styleChoice_tab);
        styleChoiceTab.setViewPager(viewPager, titles);

        // 折叠程度超过 0.7 时才显示标题栏上的日期按钮
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows negative as the bar collapses, so
                // factor runs from 0 to 1. With a 300 px range, -240 gives 0.8 and shows the
                // button, while -150 gives 0.5 and hides it. A zero range gives NaN, the
                // comparison is false, and the button shows.
                float factor = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                actionView.setVisibility(factor <= 0.7f ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void initTimePicker() {
        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this is the first day of 2000. With the end set to
        // now, future months cannot be picked.
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        // Only the year and month wheels are enabled, matching the monthly request. The picker is
        // added to the window's decor view rather than shown as a dialog, and a tap outside it
        // dismisses it.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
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
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setDividerColor(Color.TRANSPARENT)
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2f)
            .setTitleBgColor(Color.WHITE)//标题背景颜色
            .setBgColor(0xFFEEEEEE)
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .setDecorView((ViewGroup) getWindow().getDecorView())//non-dialog模式下，设置ViewGroup, pickerView将会添加到这个ViewGroup中
            .isDialog(false)//是否显示为对话框样式
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The screen opens on the current month; this sends the first totals request and the first
        // fragment notification.
        setDate(Calendar.getInstance());
    }

    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        dateString = S.getTimeString(calendar.getTime(), "yyyy.MM");
        S.setText(this, R.id.dateTv, dateString);
        S.setText(this, R.id.actionText, dateString);
        // The totals request goes out before the fragments are notified; both use the calendar
        // just stored.
        initNet();
        FragmentZhangDanList.notifyDate(activity, selectedCalendar,
            styleChoiceTab.getCurrentTab());
    }

    private void initNet() {
        String apiUrl = Api.getApi("/treasuryCurrencyTransactionRecords/totalTransactionStatistics");
        Map<String, String> paras = new HashMap<>();
        // The request wants the month with a dash and a two-digit month, unlike the dotted label.
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy-MM");
        paras.put("month", dateString);
        NetworkTask.getInstance().OkHttpApi(apiUrl, paras, new FastJsonCallback(activity, apiUrl, paras) {

                @Override
                public void onError(String error) {
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    if (response.isSuccess()) {
                        try {
                            // recharge is read as a double, with 0 when the key is absent, and
                            // formatted by S.getPriceString; consumption is shown as the raw
                            // string.
                            JSONObject jsonObject = JSON.parseObject(response.getData(),
                                JSONObject.class);
                            if (jsonObject != null) {
                                S.setText(XueBiZhangDanActivity.this, R.id.chong_zhi,
                                    S.getPriceString(jsonObject.getDoubleValue("recharge")));
                                S.setText(XueBiZhangDanActivity.this, R.id.xiao_fei, jsonObject.getString("consumption"));
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged, so both totals keep whatever they
                            // showed before.
                            e.printStackTrace();
                            // 解析错误
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        );
    }

}
