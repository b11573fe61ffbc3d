/*
 * Shows sign-in records for the single day picked on a calendar, in one of two modes chosen by the
 * "type" intent extra. With type 1 a teacher sees a class's student sign-ins, with a summary
 * header and a switch between the signed and the not-signed list; other values show the user's own
 * clock-in timeline with photos and nested temperature rows. Every date change from the calendar,
 * the previous and next-day buttons or the year-month-day picker ends in setDate, which updates
 * the date label and starts a refresh that sends the requests. Results are sorted so non-normal
 * sign-ins come first, then handed to MyAdapter, whose row layout is picked from the same type
 * field.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SignDataClassForTeacher;
import cn.selvelio.education.bean.SignInListEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignListActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private CalendarView calendarView;
    private MyAdapter adapter;
    private TextView selectMonth;
    private TimePickerView pvTime;
    /**
     * Mode flag read from the intent: 1 means the teacher's view of student sign-ins, anything
     * else the user's own records; MyAdapter also returns it as the view type, and only 0 and 1
     * have layouts registered.
     */
    private int type = 0;
    /**
     * Chooses the list endpoint when type is 1: 0 loads signed-in students, 1 loads students with
     * no sign-in; the two header buttons set it and it is not read in the other mode.
     */
    private int typeQianDaoWeiDao = 0;
    /**
     * Inflated only when type is 1; countClassStudentSignInQty and the header buttons write into
     * it, and both run only in that mode.
     */
    private View headerView;

    /**
     * Starts this screen with the mode stored under the "type" extra; a missing extra is read back
     * as 0.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, SignListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read here so that init, the adapter and every request can branch on the mode.
        type = getIntent().getIntExtra("type", 0);
        //状态栏透明并且状态栏字体为黑色;
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sign_list;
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

        TextView titleTv = findViewById(R.id.titleTv);
        // Teachers get one of two titles by mode; everyone else gets the plain title plus a text
        // action that opens the attendance statistics screen.
        if (MyApplication.isTeacher(activity)) {
            if (type == 1) {
                titleTv.setText("学生签到");
            } else {
                titleTv.setText("教师考勤");
            }
        } else {
            titleTv.setText("签到");
            TextView actionText = findViewById(R.id.actionText);
            actionText.setText("签到统计");
            findViewById(R.id.actionIcon).setVisibility(View.GONE);
            findViewById(R.id.actionView).setVisibility(View.VISIBLE);
            findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SignListActivity.this, WorkAttendanceActivity.class));
                }
            });
        }

        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        TextView lastDayTv = findViewById(R.id.tv_last_day);
        TextView nextDayTv = findViewById(R.id.tv_next_day);

        lastDayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the selected day into a java.util.Calendar and subtracts one day there,
                // so month and year borders roll over, e.g. the first of a month becomes the last
                // day of the month before.
                Calendar mSelectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
                calendar.add(java.util.Calendar.DATE, -1);
                // MONTH is zero-based in java.util.Calendar, so 1 is added for the calendar view's
                // 1 to 12 months; the two true arguments animate the scroll and notify the select
                // listener, which leads on to setDate.
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        nextDayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mSelectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
                // Same as the previous-day button, only one day forward, so the last day of a
                // month becomes the first day of the next.
                calendar.add(java.util.Calendar.DATE, +1);
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built only on the first tap and then reused; each tap presets it
                // to the day now selected in the calendar.
                if (pvTime == null) {
                    initTimePicker();
                }
                java.util.Calendar calendar = java.util.Calendar.getInstance();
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
                // A pull to refresh only reloads the list; the header counts in teacher mode are
                // not requested again here.
                iniNet();
            }
        });
        RecyclerView rv = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // The adapter is bound to the RecyclerView first, since header and empty views are
        // attached through the bound adapter below.
        adapter.bindToRecyclerView(rv);
        rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (type == 1) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.layout_stu_sign_for_teacher_header, null);
            headerView.findViewById(R.id.cdrs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the data before reloading keeps rows of the other list from showing
                    // under the new heading while the request runs.
                    typeQianDaoWeiDao = 0;
                    S.setText(headerView, R.id.dkrs, "签到列表");
                    adapter.setNewData(null);
                    // loadDatas goes to setDate with the current day, so the counts are also
                    // fetched again along with the chosen list.
                    loadDatas();
                }
            });
            headerView.findViewById(R.id.wdrs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeQianDaoWeiDao = 1;
                    S.setText(headerView, R.id.dkrs, "未签到列表");
                    adapter.setNewData(null);
                    loadDatas();
                }
            });
            adapter.addHeaderView(headerView);
        } else {
            // Outside teacher mode a plain text header is built in code and an empty view is set
            // up instead.
            final TextView headerTv = new TextView(activity);
            headerTv.setText("打卡时间");
            int padding = S.dp2px(activity, 16.0f);
            headerTv.setPadding(padding, padding, padding, padding);
            headerTv.setSingleLine(true);
            headerTv.setTextSize(16);
            headerTv.setTextColor(Color.parseColor("#333333"));
            adapter.addHeaderView(headerTv);

            View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
            TextView textView = emptyView.findViewById(R.id.textView);
            TextView add = emptyView.findViewById(R.id.add);
            textView.setText("暂无签到信息哦");
            add.setVisibility(View.GONE);
            adapter.setEmptyView(emptyView);
            // The empty view stays off until the first response, so it does not appear before
            // anything has loaded; both iniNet callbacks turn it on.
            adapter.isUseEmpty(false);
        }
    }

    /**
     * Builds a picker limited to year, month and day columns, ranging from the start of 2000 up to
     * the moment it is built; a confirmed date scrolls the calendar the same way as the day
     * buttons.
     */
    private void initTimePicker() {
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(0xFFFFFFFF)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Reloads whatever day the calendar currently has selected.
        setDate(calendarView.getSelectedCalendar());
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        setDate(calendar);
    }

    /**
     * The label uses dotted yyyy.MM.dd, while the requests send yyyy-MM-dd; the requests read the
     * calendar's selected day again instead of this parameter.
     */
    private void setDate(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        String selectDate = S.getTimeString(date, "yyyy.MM.dd");
        selectMonth.setText(selectDate);
        // In teacher mode the count request and the list request are both sent from the same
        // refresh start; only the list callbacks stop the refresh indicator.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    countClassStudentSignInQty();
                }
                iniNet();
            }
        });
    }

    /**
     * Asks the server for the selected day's class totals and writes four numbers into the header;
     * when the data parses to null the header keeps its old values.
     */
    private void countClassStudentSignInQty() {
        final String api = Api.getApi("/signInRecord/countClassStudentSignInQty");
        final Map<String, String> params = new HashMap<>();
        params.put("peopleType", "TEACHER");
        Calendar calendar = calendarView.getSelectedCalendar();
        String date = S.getTimeString(new Date(calendar.getTimeInMillis()), "yyyy-MM-dd");
        params.put("currentDate", date);

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    SignDataClassForTeacher data = JSON.parseObject(httpRes.getData(), SignDataClassForTeacher.class);
                    if (data != null) {
                        // Each count is joined to an empty string so the number is shown as text.
                        S.setText(headerView, R.id.bjrsTv, "" + data.getSumUpPeople());
                        S.setText(headerView, R.id.wdrsTv, "" + data.getBeLatePeople());
                        S.setText(headerView, R.id.qjrsTv, "" + data.getVacatePeople());
                        S.setText(headerView, R.id.cdrsTv, "" + data.getNormalPeople());
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Picks the endpoint and parameters by mode: teacher mode sends peopleType and currentDate,
     * the own-record mode sends only currentmonth, which gets the full day in yyyy-MM-dd form.
     */
    private void iniNet() {
        String api;
        final Map<String, String> params = new HashMap<>();
        if (type == 1) {
            if (typeQianDaoWeiDao == 0) {
                api = Api.getApi("/signInRecord/findClassStudentSignInRecord");
            } else {
                api = Api.getApi("/signInRecord/findByClassStudentNoSignIn");
            }
            params.put("peopleType", "TEACHER");
            Calendar calendar = calendarView.getSelectedCalendar();
            String date = S.getTimeString(new Date(calendar.getTimeInMillis()), "yyyy-MM-dd");
            params.put("currentDate", date);
        } else {
            api = Api.getApi("/signInRecord/findByPeopleIdAndCurrentDateAll");
            Calendar calendar = calendarView.getSelectedCalendar();
            String yearMonth = S.getTimeString(new Date(calendar.getTimeInMillis()), "yyyy-MM-dd");
            params.put("currentmonth", yearMonth);
        }

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                // Both callbacks stop the refresh indicator and turn the empty view on, so a
                // failed load shows the empty message as well as a toast.
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (httpRes.isSuccess()) {
                    // The list is parsed from the data field; a null list goes to setNewData
                    // unsorted, and the adapter then holds no rows.
                    List<SignInListEntity.DataBean> list = JSON.parseArray(httpRes.getData(), SignInListEntity.DataBean.class);
                    if (S.isNotEmpty(list)) {
                        // Collections.sort is stable, so within each group the server's order is
                        // kept: rows N1, X, N2, Y with N as normal become X, Y, N1, N2.
                        Collections.sort(list, comparator);
                    }
                    adapter.setNewData(list);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    // 非正常签到的排在前面
    private Comparator<SignInListEntity.DataBean> comparator = new Comparator<SignInListEntity.DataBean>() {
        // Returns 1 when only o1 is normal attendance, -1 when only o2 is, and 0 when both or
        // neither are; a null sign-in type counts as not normal, and equals on the constant keeps
        // null from throwing.
        @Override
        public int compare(SignInListEntity.DataBean o1, SignInListEntity.DataBean o2) {
            if ("NORMAL_ATTENDANCE".equals(o1.getSignInType()) && !"NORMAL_ATTENDANCE".equals(o2.getSignInType())) {
                return 1;
            } else if (!"NORMAL_ATTENDANCE".equals(o1.getSignInType()) && "NORMAL_ATTENDANCE".equals(o2.getSignInType())) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Renders one temperature row inside a record; position 0 is always labelled as today with a
     * green background, whatever date the item holds.
     */
    private static class TempAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public TempAdapter() {
            super(R.layout.item_sign_temp);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            if (helper.getAbsoluteAdapterPosition() == 0) {
                helper.setBackgroundColor(R.id.date, 0xFF44DD44);
                helper.setText(R.id.date, "今天");
            } else {
                helper.setBackgroundColor(R.id.date, 0xFFeeeeee);
                helper.setText(R.id.date, item.getString("date"));
            }
            // Rows at position 6 and later hide their divider, while earlier rows show it.
            if (helper.getAbsoluteAdapterPosition() >= 6) {
                helper.setGone(R.id.line, false);
            } else {
                helper.setGone(R.id.line, true);
            }
            helper.setText(R.id.temp, item.getString("temperature") + "℃");
            // Colours are reset on every bind because holders are recycled, and only status 1
            // turns them red.
            helper.setTextColor(R.id.state, 0xFF333333);
            helper.setTextColor(R.id.temp, 0xFF333333);
            // Status 0 shows none, 1 abnormal, 2 normal, and any other value or a missing field,
            // read as 0 by getIntValue, follows those same cases.
            switch (item.getIntValue("temperatureStatus")) {
                case 0:
                    helper.setText(R.id.state, "无");
                    break;
                case 1:
                    helper.setText(R.id.state, "异常");
                    helper.setTextColor(R.id.state, 0xFFFF4444);
                    helper.setTextColor(R.id.temp, 0xFFFF4444);
                    break;
                case 2:
                    helper.setText(R.id.state, "正常");
                    break;
                default:
                    helper.setText(R.id.state, "-");
                    break;
            }
        }
    }

    /**
     * Inner rather than static so it can read the activity's type for the view type and use the
     * activity for Glide and the image preview.
     */
    private class MyAdapter extends BaseQuickAdapter<SignInListEntity.DataBean, BaseViewHolder> {
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#333333");

        public MyAdapter() {
            super(null);
            // Every row gets the same view type, the activity's mode, so one list never mixes the
            // two layouts.
            setMultiTypeDelegate(new MultiTypeDelegate<SignInListEntity.DataBean>() {
                @Override
                protected int getItemType(SignInListEntity.DataBean entity) {
                    return type;
                }
            });
            // 绑定 layout
            getMultiTypeDelegate()
                    .registerItemType(0, R.layout.item_sign_list_with_temp)
                    .registerItemType(1, R.layout.item_stu_sign_for_teacher_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignInListEntity.DataBean item) {
            if (helper.getItemViewType() == 1) {
                // The header counts are subtracted so numbering starts at 1 for the first data
                // row, and even positions get the grey background, odd ones the white, for
                // striping.
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                helper.setText(R.id.index, "" + (position + 1));
                helper.setText(R.id.name, item.getPeopleName());
                helper.setText(R.id.type, item.getSignInTypeName());
                helper.setTextColor(R.id.type, "NORMAL_ATTENDANCE".equals(item.getSignInType()) ? color3 : color1);
                // An empty sign-in time is shown as "--:--", for example for students in the
                // not-signed list.
                helper.setText(R.id.time, S.isNotEmpty(item.getSignInTime()) ? item.getSignInTime() : "--:--");
                if (position % 2 == 0) {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_eee);
                } else {
                    helper.setBackgroundRes(R.id.item_main, R.drawable.selector_click_bg_fff);
                }
            } else {
                // Timeline layout: the last row hides its lower connector, and the first row hides
                // its upper connector and gets the green dot.
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                if (position == getData().size() - 1) {
                    helper.setVisible(R.id.xian, false);
                } else {
                    helper.setVisible(R.id.xian, true);
                }
                if (position == 0) {
                    helper.setImageResource(R.id.dian, R.drawable.shape_dian_green);
                    helper.setVisible(R.id.xianTop, false);
                } else {
                    helper.setImageResource(R.id.dian, R.drawable.shape_dian_ccc);
                    helper.setVisible(R.id.xianTop, true);
                }
                ImageView imageView = helper.getView(R.id.imageView);
                Glide.with(SignListActivity.this)
                        .load(item.getImgPath())
                        .priority(Priority.IMMEDIATE)
                        .error(R.mipmap.menu_singn)
                        .placeholder(R.mipmap.menu_singn)
                        .into(imageView);
                // The image path is kept as a tag so the one shared click listener can tell which
                // picture was tapped.
                imageView.setTag(R.id.tag_001, item.getImgPath());
                imageView.setOnClickListener(imageClick);
                TextView title = helper.getView(R.id.title);
                title.setText(item.getPeopleName());
                TextView title2 = helper.getView(R.id.title2);
                title2.setText(item.getInOutTypeName());
                // The sign-in time is appended after two spaces to the in or out type name on the
                // same line.
                title2.append("  " + item.getSignInTime());
                // Normal attendance gets the green text and border; any other type, null included,
                // gets the orange ones.
                if ("NORMAL_ATTENDANCE".equals(item.getSignInType())) {
                    helper.setTextColor(R.id.status, color2);
                    helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_01d89c);
                } else {
                    helper.setTextColor(R.id.status, color1);
                    helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_fe7533);
                }
                helper.setText(R.id.status, item.getSignInTypeName());
                // The nested temperature list is hidden when absent or empty; otherwise a
                // TempAdapter is created once per holder and reused when the holder is recycled.
                if (item.getTemperatureList() == null || item.getTemperatureList().size() == 0) {
                    helper.setGone(R.id.tempView, false);
                } else {
                    helper.setGone(R.id.tempView, true);
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                    TempAdapter tempAdapter = (TempAdapter) recyclerView.getAdapter();
                    if (tempAdapter == null) {
                        tempAdapter = new TempAdapter();
                        tempAdapter.bindToRecyclerView(recyclerView);
                    }
                    tempAdapter.setNewData(item.getTemperatureList() == null ? null : item.getTemperatureList().toJavaList(JSONObject.class));
                }
            }
        }

        /**
         * Reads the tagged path and the image's on-screen rectangle, then opens the preview with a
         * one-item list starting at index 0.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag(R.id.tag_001);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                List<String> urlList = Collections.singletonList(path);
                MyGPreviewActivity.start(SignListActivity.this, rect, urlList, 0);
            }
        };
    }
}
