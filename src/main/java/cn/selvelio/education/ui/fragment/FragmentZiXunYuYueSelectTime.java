/*
 * Lets the user pick a booking date on a month calendar backed by per-day availability from the
 * server. Each time the displayed month changes, setDate updates the month label and iniNet
 * fetches that month's day statuses. The reply marks each day with scheme "1" for bookable or "2"
 * for full. The OK button reads the scheme of the selected day and hands it to the host activity
 * only if the day is bookable and not before today. A year-month wheel picker offers a faster way
 * to jump the calendar to another month.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.selvelio.education.R;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.XinLiShuDaoYuYueActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.haibin.calendarview.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentZiXunYuYueSelectTime extends LazyFragment implements CalendarView.OnCalendarSelectListener {
    private TextView selectMonth;
    private CalendarView calendarView;
    /**
     * Last yyyy-MM string loaded. It starts null, so the first setDate always triggers a fetch.
     */
    private String lastDateMonth;
    private TimePickerView pvTime;
    /**
     * Creator id sent as "creatorId" in each availability request.
     */
    private String id;

    public static FragmentZiXunYuYueSelectTime newInstance(String id) {
        FragmentZiXunYuYueSelectTime fragment = new FragmentZiXunYuYueSelectTime();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_zi_xun_yu_yue_select_time;
    }

    @Override
    protected void initView(View rootView) {
        calendarView = rootView.findViewById(R.id.calendarView);
        selectMonth = rootView.findViewById(R.id.dateTv);
        rootView.findViewById(R.id.date_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel picker is built lazily on the first tap and then reused.
                if (pvTime == null) {
                    initTimePicker();
                }
                // The wheel is preset to the calendar's currently selected day each time it opens.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(calendar);
                pvTime.show();
            }
        });
        calendarView.setOnCalendarSelectListener(this);
        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.haibin.calendarview.Calendar calendar = calendarView.getSelectedCalendar();
                // Scheme "1" marks a bookable day, "2" a full day. Any other scheme, including
                // none, means the server gave no bookable status for that day.
                if ("1".equals(calendar.getScheme())) {
                    // Truncates now to midnight today, so every selected day whose millis fall at
                    // or after the start of today passes, including today itself.
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    currentCalendar.set(Calendar.MINUTE, 0);
                    currentCalendar.set(Calendar.SECOND, 0);
                    currentCalendar.set(Calendar.MILLISECOND, 0);
                    if (currentCalendar.getTimeInMillis() <= calendar.getTimeInMillis()) {
                        // Hands the selected day's millis to the host activity, which continues
                        // the flow.
                        XinLiShuDaoYuYueActivity.onDateSelected(activity, calendar.getTimeInMillis());
                    } else {
                        showToast("请预约当前时间之后的日期");
                    }
                } else if ("2".equals(calendar.getScheme())) {
                    showToast("选择的日期预约已满，暂不可预约");
                } else {
                    showToast("选择的日期不可预约");
                }
            }
        });
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * The wheel shows only year and month, the first two flags in setType, within a range from
     * 2020-01-01 to 2200-01-01. Picking a value scrolls the calendar to that day.
     */
    private void initTimePicker() {
        //设置开始时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2020, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2200, 0, 1, 0, 0);
        pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Java months count from 0, so one is added to get the month number passed to
                // scrollToCalendar. For example, March gives 2, which becomes 3.
                calendarView.scrollToCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), true, true);
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) (activity.getWindow().getDecorView()))
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * The first load uses whatever day the calendar starts with, which usually means the current
     * month.
     */
    @Override
    public void onFirstUserVisible() {
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * Days in the same month produce the same yyyy-MM string, so clicking around inside one month
     * never refetches. Only a change of month reloads.
     */
    private void setDate(com.haibin.calendarview.Calendar date) {
        String time = S.getTimeString(new Date(date.getTimeInMillis()), "yyyy-MM");
        if (!time.equals(lastDateMonth)) {
            lastDateMonth = time;
            // The label must be set before iniNet, because iniNet reads its dateStr from this same
            // text view.
            selectMonth.setText(time);
            iniNet();
        }
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        setDate(calendar);
    }

    /**
     * Sends the creator id and the displayed yyyy-MM. The reply data is expected to be a JSON
     * array of integers, one per day of the month.
     */
    private void iniNet() {
        String TAG = "/payTimeOfAppointment/dateStatus";
        String url = Api.getApi(TAG);

        Map<String, String> params = new HashMap<>();
        params.put("creatorId", id);
        params.put("dateStr", S.getText(this,R.id.dateTv).trim());

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                if (res.isSuccess()) {
                    // Returns quietly if the calendar has no current-month cells yet, so nothing
                    // is marked.
                    if (calendarView.getCurrentMonthCalendars() == null) {
                        return;
                    }
                    // An empty or missing list leaves the calendar's existing marks unchanged.
                    List<Integer> data = JSON.parseArray(res.getData(), Integer.class);
                    if (S.isNotEmpty(data)) {
                        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
                        int forbidden = calendarView.getResources().getColor(R.color.colorAccent);
                        int enable = calendarView.getResources().getColor(R.color.colorStatus2);
                        for (com.haibin.calendarview.Calendar c : calendarView.getCurrentMonthCalendars()) {
                            // The day number minus one indexes the list. For example, day 5 reads
                            // data[4]; if data is [1,2,0,1,1], day 5 gets scheme "1" and day 2
                            // gets "2".
                            int temp = c.getDay() - 1;
                            // Days past the end of a short list are left unmarked, and so are days
                            // whose value is neither 1 nor 2. The OK button treats those days as
                            // not bookable.
                            if (temp < data.size()) {
                                int d = data.get(temp);
                                if (d == 1) {
                                    //可预约
                                    c.setScheme("1");
                                    c.setSchemeColor(forbidden);
                                    map.put(c.toString(), c);
                                } else if (d == 2) {
                                    //已满
                                    c.setScheme("2");
                                    c.setSchemeColor(enable);
                                    map.put(c.toString(), c);
                                }
                            }
                        }
                        // All marked days go to the calendar at once, in a map keyed by each day's
                        // toString.
                        calendarView.setSchemeDate(map);
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
