/*
 * Shows a teacher the class sign-in figures for one day, picked with a calendar, previous/next-day
 * buttons or a year-month-day picker. The chosen day lives only as the text of mTvSelectDate in
 * the form yyyy年MM月dd日, and the day buttons and both requests read it back from there. A calendar
 * selection rewrites that text and calls countClassStudentSignInQty, which fills the four
 * counters. Only when summary data exists does it chain to findClassStudentSignInRecord for the
 * student list. One loading indicator spans both requests and is closed on whichever path ends the
 * chain.
 */
package cn.selvelio.education.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SignDataClassForTeacher;
import cn.selvelio.education.bean.SignDataStuForTeacher;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.SignInListForTeacherAdapter;
import cn.selvelio.education.utils.DateUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registers itself as the calendar's select listener in init, so onCalendarSelect is the single
 * place where a new day is applied and reloaded.
 */
public class StuSignInForTeacherActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {


    private ConstraintLayout mLayoutTitleMain;

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private View mLineTitle;
    private ConstraintLayout mLayoutDateChange;
    private TextView mTvSelectDate;
    private TextView mTvLastDay;
    private TextView mTvNextDay;
    private CalendarView mCalendarView;
    private TextView mTvLabelQdtj;
    private ConstraintLayout mLayoutQdtj;
    private TextView mTvTotalCountLabel;
    private TextView mTvTotalCount;
    private View mV1;
    private TextView mTvSignCountLabel;
    private TextView mTvSignCount;
    private View mV2;
    private TextView mTvQjCountLabel;
    private TextView mTvQjCount;
    private View mV3;
    private TextView mTvWdxCountLabel;
    private TextView mTvWdxCount;
    private TextView mTvLabel01;
    private TextView mTvMore;
    private ConstraintLayout mLayoutStuTitle;
    private TextView mTvLabelStuName;
    private TextView mTvLabelSignType;
    private TextView mTvLabelSignTime;
    private RecyclerView mRecyclerView;

    /**
     * Given an empty list in init and then fed through updateData(..., true) after every fetch,
     * including the empty-summary case.
     */
    private SignInListForTeacherAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();

        mLayoutTitleMain = findViewById(R.id.layout_title_main);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mLineTitle = findViewById(R.id.line_title);
        mLayoutDateChange = findViewById(R.id.layout_date_change);
        mTvSelectDate = findViewById(R.id.tv_select_date);
        mTvLastDay = findViewById(R.id.tv_last_day);
        mTvNextDay = findViewById(R.id.tv_next_day);
        mCalendarView = findViewById(R.id.calendarView);
        mTvLabelQdtj = findViewById(R.id.tv_label_qdtj);
        mLayoutQdtj = findViewById(R.id.layout_qdtj);
        mTvTotalCountLabel = findViewById(R.id.tv_total_count_label);
        mTvTotalCount = findViewById(R.id.tv_total_count);
        mV1 = findViewById(R.id.v1);
        mTvSignCountLabel = findViewById(R.id.tv_sign_count_label);
        mTvSignCount = findViewById(R.id.tv_sign_count);
        mV2 = findViewById(R.id.v2);
        mTvQjCountLabel = findViewById(R.id.tv_qj_count_label);
        mTvQjCount = findViewById(R.id.tv_qj_count);
        mV3 = findViewById(R.id.v3);
        mTvWdxCountLabel = findViewById(R.id.tv_wdx_count_label);
        mTvWdxCount = findViewById(R.id.tv_wdx_count);
        mTvLabel01 = findViewById(R.id.tv_label_01);
        mTvMore = findViewById(R.id.tv_more);
        mLayoutStuTitle = findViewById(R.id.layout_stu_title);
        mTvLabelStuName = findViewById(R.id.tv_label_stu_name);
        mTvLabelSignType = findViewById(R.id.tv_label_sign_type);
        mTvLabelSignTime = findViewById(R.id.tv_label_sign_time);
        mRecyclerView = findViewById(R.id.recyclerView);

        mTitle.setText("签到");

        mBack.setOnClickListener(view -> finish());

        // 获取当前时间
        Calendar calendar = Calendar.getInstance();

        // Marks today with a scheme on the calendar. The library's Calendar counts months 1 to 12,
        // so the zero-based MONTH of java.util.Calendar gets +1; for example, January, which is 0,
        // becomes 1.
        com.haibin.calendarview.Calendar splitCalendar = new com.haibin.calendarview.Calendar();
        splitCalendar.setYear(calendar.get(Calendar.YEAR));
        splitCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
        splitCalendar.setDay(calendar.get(Calendar.DATE));
        mCalendarView.addSchemeDate(splitCalendar);
        mCalendarView.setOnCalendarSelectListener(this);

        // Seeds the label with today. The first fetch from loadDatas sends this text, so it has to
        // parse with the yyyy年MM月dd日 pattern that every reader uses.
        mTvSelectDate.setText(DateUtil.getTime(new Date()));

        mTvLastDay.setOnClickListener(view -> {//向前一天
            // Parses the label, asks DateUtil.dataFormat for the day one step back and scrolls the
            // calendar there. The label and data are not changed in this handler; onCalendarSelect
            // rewrites them.
            Calendar calendarDate = DateUtil.dataFormat(-1, DateUtil.stringToDate(mTvSelectDate.getText().toString(), "yyyy年MM月dd日"));
            mCalendarView.scrollToCalendar(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH) + 1, calendarDate.get(Calendar.DATE), false);
        });

        mTvNextDay.setOnClickListener(view -> {//向后一天
            // Same as the previous-day handler with an offset of +1; month again gets +1 for the
            // library's 1-based months.
            Calendar calendarDate = DateUtil.dataFormat(1, DateUtil.stringToDate(mTvSelectDate.getText().toString(), "yyyy年MM月dd日"));
            mCalendarView.scrollToCalendar(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH) + 1, calendarDate.get(Calendar.DATE), false);
        });

        mTvSelectDate.setOnClickListener(view -> {
            // Tapping the date toggles the picker: it dismisses an open one, and otherwise builds
            // a fresh picker through initTimePicker before showing it, so no picker is ever
            // reused.
            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
            } else {
                initTimePicker();
                pvTime.show();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SignInListForTeacherAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void loadDatas() {
        // Runs the first fetch for the date init already wrote into mTvSelectDate, which is today.
        super.loadDatas();
        // 拉去签到数据
        countClassStudentSignInQty();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_stu_sign_in_for_teacher;
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Month and day are written without zero padding, so month 3 gives 3月. The day buttons and
        // both requests parse this text back with the yyyy年MM月dd日 pattern.
        mTvSelectDate.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日");
        // Reloads on every selection; isClick is not checked, so scroll-driven selections fetch
        // too.
        countClassStudentSignInQty();
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * Null until the first tap on the date label; replaced by initTimePicker on each later open.
     */
    private TimePickerView pvTime;

    private void initTimePicker() {
        // The picker always opens on the current day, not on the day shown in the label.
        Calendar selectedDate = Calendar.getInstance();
        // On confirm, the label is set directly from the picked date and the calendar is scrolled
        // to that day. The picker is configured to show only year, month and day wheels and is
        // attached to the activity's content view rather than shown as a dialog.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            String timeStr = DateUtil.getTime(date);
            mTvSelectDate.setText(timeStr);
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(date);
            // setTimeZone after setTime keeps the same instant and recomputes YEAR/MONTH/DATE in
            // the device zone the picker used, so the fields below match the picked day.
            calendarDate.setTimeZone(TimeZone.getDefault());
            mCalendarView.scrollToCalendar(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH) + 1, calendarDate.get(Calendar.DATE), false);
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#E03236"))
                .setCancelColor(Color.parseColor("#666666"))
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.trans))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(0xFFFFFFFF)
                .setDate(selectedDate)
                .setBgColor(0xFFFFFFFF)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .isDialog(false)
                .build();
    }

    /**
     * 拉取班级签到次数
     */
    private void countClassStudentSignInQty() {
        // Opened here and closed in this callback's failure, error and empty-data paths. On the
        // success path it stays open until findClassStudentSignInRecord's callback closes it.
        showLoading();
        String url = Api.getApi("/signInRecord/countClassStudentSignInQty");
        Map<String, String> params = new HashMap<>();
        params.put("peopleType", "TEACHER");
        // Converts the label's display pattern to yyyy-MM-dd for the server; the list request does
        // the same conversion.
        params.put("currentDate", DateUtil.changeDateStyle(mTvSelectDate.getText().toString(), "yyyy年MM月dd日", "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes httpres) {
                if (httpres.isSuccess()) {
                    // Parses the response's data into the summary bean. A null result takes the
                    // clearing branch below.
                    SignDataClassForTeacher data = JSON.parseObject(httpres.getData(), SignDataClassForTeacher.class);
                    // With no summary data the list request is not sent, so the counts and the
                    // list are cleared here.
                    if (data == null) {
                        mTvTotalCount.setText("");
                        mTvSignCount.setText("");
                        mTvQjCount.setText("");
                        mTvWdxCount.setText("");
                        adapter.updateData(new ArrayList<>(), true);
                        closeLoading();
                        showToast("班级暂无数据");
                    } else {
                        // Each count is shown with the 人 suffix; a null count from the bean would
                        // show as "null人".
                        mTvTotalCount.setText(data.getSumUpPeople() + "人");
                        mTvSignCount.setText(data.getNormalPeople() + "人");
                        mTvQjCount.setText(data.getVacatePeople() + "人");
                        mTvWdxCount.setText(data.getBeLatePeople() + "人");
                        // The list request is sent only after a successful, non-null summary, and
                        // it reads mTvSelectDate again at send time.
                        findClassStudentSignInRecord();
                    }
                } else {
                    closeLoading();
                    showToast(httpres.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }
        });
    }

    /**
     * 拉取签到信息
     */
    private void findClassStudentSignInRecord() {
        String url = Api.getApi("/signInRecord/findClassStudentSignInRecord");
        Map<String, String> params = new HashMap<>();
        params.put("peopleType", "TEACHER");
        params.put("currentDate", DateUtil.changeDateStyle(mTvSelectDate.getText().toString(), "yyyy年MM月dd日", "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onResponse(HttpRes httpres) {
                // Closes the loading indicator opened by countClassStudentSignInQty before
                // branching, so every outcome of this request ends it.
                closeLoading();
                if (httpres.isSuccess()) {
                    List<SignDataStuForTeacher> list = JSON.parseArray(httpres.getData(), SignDataStuForTeacher.class);
                    // The parsed list is handed to the adapter even when it is null or empty; both
                    // cases also raise the no-records toast.
                    adapter.updateData(list, true);
                    if (list == null || list.size() == 0) {
                        showToast("当前日期无学生签到信息");
                    }
                } else {
                    // On a failed response the counters already show the new day while the list
                    // keeps its previous contents.
                    showToast(httpres.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                closeLoading();
                showToast(err);
            }
        });
    }
}
