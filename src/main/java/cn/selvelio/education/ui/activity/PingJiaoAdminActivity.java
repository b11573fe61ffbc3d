/*
 * Admin screen for teacher evaluations that hosts one FragmentPingJiaoList and filters it by year.
 * The chosen year lives in selectedCalendar. setDate writes it to dateTv and passes it to the
 * fragment through setData(null, selectedCalendar). onResume sends it again. The year picker is
 * built lazily on the first tap of date_view and reused afterwards. init must create the fragment
 * before its closing setDate call, because setDate reaches the fragment through the field and
 * skips it while that field is null. The action view opens EditPingJiaoInfoAdminActivity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentPingJiaoList;
import cn.selvelio.education.utils.S;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Calendar;
import java.util.Date;

/**
 * 教师评教（管理员）
 */
public class PingJiaoAdminActivity extends BaseActivity {

    /**
     * Created in init. It stays null until then, which is why notifyFragmentDataChanged checks it.
     */
    private FragmentPingJiaoList fragment;
    /**
     * Last year text written to dateTv by setDate.
     */
    private String dateString;
    /**
     * The year currently applied to the list. setDate replaces the reference with the Calendar it
     * is given, and the picker opens positioned on it.
     */
    private Calendar selectedCalendar;
    /**
     * Built on the first date tap by initTimePicker and kept for later taps.
     */
    private TimePickerView pvTime;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PingJiaoAdminActivity.class));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ping_jiao_admin;
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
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
        S.setText(this, R.id.titleTv, "教师评教");
        S.setText(this, R.id.actionText, "评教标准");
        S.setGone(this, R.id.actionIcon, true);
        S.setImageRes(this, R.id.actionIcon, R.mipmap.add_green);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPingJiaoInfoAdminActivity.startActivity(activity, null);
            }
        });

        fragment = FragmentPingJiaoList.newInstance();
        // The fragment is kept in a field so later year changes can be pushed to it directly,
        // without looking it up in the FragmentManager.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();

        //日期选择
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created only once. Setting its date before every show makes it
                // open on the last confirmed year rather than on whatever the wheel showed when it
                // was dismissed.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        findViewById(R.id.date_view).setOnClickListener(dateClickListener);
        // Guarantees a non-null calendar before any tap. The setDate call that follows replaces it
        // with the current time and sends that year to the fragment.
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        setDate(Calendar.getInstance());
    }

    private void initTimePicker() {
        // Calendar months are zero-based, so 0 means January. The picker range is January 1, 2000
        // up to the moment the picker is built, so no future year can be chosen.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked Date is wrapped in a new Calendar. Only the year column is visible,
                // and setDate then formats and forwards it.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                //年月日时分秒 的显示与否，这里只显示年
                .setType(new boolean[]{true, false, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)    //设置分割线的颜色
                .setContentTextSize(16)//Item文字大小
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false) //是否显示为对话框样式
                .setRangDate(startDate, endDate) //设置起止范围
                .build();
    }

    /**
     * The single path that changes the selected year. It stores the calendar, updates the label
     * and notifies the fragment, in that order, so the fragment always receives the calendar that
     * the label shows.
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        // Formats only the year followed by 年. The month and day of the calendar do not appear in
        // the label.
        dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy年");
        S.setText(this, R.id.dateTv, dateString);
        notifyFragmentDataChanged();
    }

    private void notifyFragmentDataChanged() {
        if (fragment != null) {
            // The first argument is always null here. Only the selected calendar varies.
            fragment.setData(null, selectedCalendar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the current year each time the screen returns to the foreground. The fragment
        // therefore receives it again after, for example, coming back from the editor screen.
        notifyFragmentDataChanged();
    }
}
