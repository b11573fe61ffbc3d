/*
 * Shows one day's dormitory bedtime records for the date picked on a calendar, and lets staff send
 * a notice to a dorm manager about a record that is not normal. The previous/next buttons and the
 * date picker all move the calendar with scrollToCalendar and its listener flag set, so each date
 * change comes back through onCalendarSelect. That calls setDate, which updates the date label and
 * starts a refresh that runs iniNet(1). iniNet reads the date from calendarView again, so the
 * calendar's selection decides what is loaded. MyAdapter draws each record, and a successful
 * doNotice reloads the same day through setDate.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.XiaoSheYiChang;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校舍-安全就寝
 */

public class XiaoSheAnQuanJzActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    /**
     * Holds the selected day that every request and label reads, so it must be found in init
     * before loadDatas or any click runs.
     */
    private CalendarView calendarView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView selectMonth;
    private MyAdapter adapter;
    /**
     * Built on the first tap of the date label, then reused with its date reset each time it is
     * shown.
     */
    private TimePickerView pvTime;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XiaoSheAnQuanJzActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // The status bar is made transparent with dark icons, and the layout is not fitted to
        // system windows, so content draws under the bar.
        ImmersionBar.with(this).statusBarDarkFont(true)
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
        ((TextView) findViewById(R.id.titleTv)).setText("校舍安全");
        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        TextView last = findViewById(R.id.tv_last_day);
        TextView next = findViewById(R.id.tv_next_day);
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library Calendar is copied into a java.util.Calendar so that add(DATE, -1)
                // rolls over month and year boundaries, for example from the 1st of a month to the
                // last day of the month before.
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
                calendar.add(java.util.Calendar.DATE, -1);
                // One is added to MONTH because java.util.Calendar months start at 0, while
                // scrollToCalendar takes months 1 to 12.
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DATE), true, true);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
                // Same as the previous-day button, but one day forward. The last day of a month
                // moves to the 1st of the next month.
                calendar.add(java.util.Calendar.DATE, 1);
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DATE), true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built here on first use, not in init, so it exists before setDate
                // is called on it.
                if (pvTime == null) {
                    initTimePicker();
                }
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                // The picker opens on the day the calendar has selected, not on today.
                calendar.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(calendar);
                pvTime.show();
            }
        });
        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1 for the selected day.
                iniNet(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The empty view is inflated without a parent and its add button is hidden, so it only
        // shows the no-records text.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        textView.setText("暂无就寝信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until the first response or error turns it on, so "no records"
        // does not flash before loading ends.
        adapter.isUseEmpty(false);
    }

    /**
     * The range runs from the start of 2000 to the moment the picker is built, so days after that
     * moment cannot be picked. Only the year, month and day columns are shown. A confirmed date is
     * passed to the calendar, which then reports it back through onCalendarSelect.
     */
    private void initTimePicker() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(2000, 0, 1, 0, 0);
        java.util.Calendar calendar1 = java.util.Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DATE), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(calendar, calendar1)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // The first load uses whatever day the calendar has selected when the screen opens.
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * Set to the page number of the last successful load in iniNet.
     */
    private int currentPage = 1;

    /**
     * The calendar argument only sets the label, shown as yyyy.MM.dd. The request itself reads
     * calendarView again and sends the date as yyyy-MM-dd.
     */
    private void setDate(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    /**
     * The page value is not sent to the server. It only decides whether the result replaces the
     * list (page 1) or is handled as a load-more step.
     */
    private void iniNet(final int page) {
        String api = Api.getApi("/campusFloorPersonnelRecordApp/findAllCreatorIdAndCurrentsDate");
        Map<String, Object> param = new HashMap<>();
        param.put("strDate", S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(api, param, new FastJsonCallback(activity, api, param) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                // From here on, an empty list shows the "no records" view.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    List<XiaoSheYiChang> list = JSON.parseArray(httpRes.getData(), XiaoSheYiChang.class);
                    // Page 1 replaces all rows, and load-more is turned off when the rows do not
                    // fill the screen.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else if (S.isNotEmpty(list)) {
                        adapter.addData(list);
                        currentPage = page;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    showToast(httpRes.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sign_list;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        setDate(calendar);
    }

    private class MyAdapter extends BaseQuickAdapter<XiaoSheYiChang, BaseViewHolder> {

        /**
         * color1 marks records that are not normal and color2 marks normal ones. color4 greys out
         * a notice that was already sent.
         */
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#3a6bbc");
        private int color4 = Color.parseColor("#999999");
        /**
         * Shows a placeholder image while loading and rounds the corners of the face photo with a
         * radius of 5.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(activity, 5));

        public MyAdapter() {
            super(R.layout.item_stu_zhu_su_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, XiaoSheYiChang item) {
            ImageView icon = helper.getView(R.id.icon);
            // Glide is tied to this activity's lifecycle, so loads stop when the activity is gone.
            Glide.with(XiaoSheAnQuanJzActivity.this).load(item.getFacePath()).priority(Priority.IMMEDIATE).apply(imageR).into(icon);
            helper.setText(R.id.name, item.getStudentName());
            helper.setText(R.id.bj, item.getClassName());
            helper.setText(R.id.position, item.getFloorSetName());
            // Status 10 is shown as normal. Status 1 is shown as leave, status 2 as unknown, and
            // any other value as abnormal, in orange.
            if (item.getStatus() == 10) {
                helper.setText(R.id.status, "正常");
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_01d89c);
                // The description is cleared because row views are reused and may still hold an
                // earlier record's text.
                helper.setText(R.id.statusDesc, "");
            } else {
                String st = "";
                if (item.getStatus() == 1) {
                    st = "请假";
                } else if (item.getStatus() == 2) {
                    st = "未知";
                } else {
                    st = "异常";
                }
                helper.setText(R.id.status, st);
                helper.setTextColor(R.id.status, color1);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_fe7533);
                helper.setText(R.id.statusDesc, item.getDescriptions());
                // A non-empty strDate is added after the description, with four spaces between
                // them.
                if (S.isNotEmpty(item.getStrDate())) {
                    ((TextView) helper.getView(R.id.statusDesc)).append("    " + item.getStrDate());
                }
            }
            if (item.getStatus() == 10) {
                // setGone with false hides the button, so normal records never get an action.
                helper.setGone(R.id.action, false);
            } else {
                // the notify button is only shown for the current day
                helper.setGone(R.id.action, calendarView.getSelectedCalendar().isCurrentDay());
                // remindStatus 1 means no notice has been sent, so the button is active and
                // carries the record as its tag for noticeClick. Calling setOnClickListener on a
                // reused view also makes it clickable again after the setClickable(false) below.
                if (item.getRemindStatus() == 1) {
                    helper.setText(R.id.action, "通知宿管");
                    helper.setTextColor(R.id.action, color2);
                    helper.setBackgroundRes(R.id.action, R.drawable.selector_c_100_line_bg_00d784);
                    helper.getView(R.id.action).setTag(item);
                    helper.getView(R.id.action).setOnClickListener(noticeClick);
                } else {
                    helper.setText(R.id.action, "已通知");
                    helper.setTextColor(R.id.action, color4);
                    helper.setBackgroundRes(R.id.action, R.drawable.selector_c_100_line_bg_999999);
                    helper.getView(R.id.action).setClickable(false);
                }
            }
        }

        /**
         * Reads an image URL from the view's tag_001 tag and opens a one-image preview, starting
         * from the view's rectangle on screen.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String img = (String) v.getTag(R.id.tag_001);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                List<String> infos = Collections.singletonList(img);
                MyGPreviewActivity.start(activity, rect, infos, 0);


            }
        };


        private View.OnClickListener noticeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the XiaoSheYiChang set in convert. If its building has no manager id,
                // only a toast is shown and no request is made.
                XiaoSheYiChang xiaoSheYiChang = (XiaoSheYiChang) v.getTag();
                if (TextUtils.isEmpty(xiaoSheYiChang.getManageId())) {
                    showToast("该宿舍楼未设置宿管，暂无法通知");
                    return;
                }
                doNotice(xiaoSheYiChang);
            }
        };

    }

    /**
     * Sends the notice to the building's manager as a TEACHER message from SCHOOL_BUILDING, with
     * the record id as sourceId. The content is the floor name followed directly by the student
     * name. A loading dialog covers the request and is closed on both error and response.
     */
    private void doNotice(XiaoSheYiChang xiaoSheYiChang) {
        showLoading();
        String api = Api.getApi("/messageManagement/releaseSchMessageRecord");
        Map<String, Object> params = new HashMap<>();
        params.put("sourceType", "SCHOOL_BUILDING");//通知来源
        params.put("sourceId", xiaoSheYiChang.getId());
        params.put("creatorId", xiaoSheYiChang.getManageId());
        params.put("personType", "TEACHER");
        params.put("content", xiaoSheYiChang.getFloorSetName() + xiaoSheYiChang.getStudentName());
        params.put("strDate", xiaoSheYiChang.getStrDate());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    // Reloading the day brings back the updated remindStatus, so the button
                    // changes to the greyed "already notified" state.
                    setDate(calendarView.getSelectedCalendar());
                    showToast("已发送通知提醒该学生宿管");
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }


}
