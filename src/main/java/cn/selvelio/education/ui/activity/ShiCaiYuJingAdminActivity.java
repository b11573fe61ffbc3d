/*
 * Shows food-ingredient inspection warnings for one day chosen on a calendar, fetched from
 * "/foodInspectionRecord/findInspectTypeEarlyWarning". The day can change through the calendar
 * itself, the previous-day and next-day buttons, or a year-month-day picker. All of these move the
 * calendar, whose selection callback runs setDate, and setDate updates the date label and starts a
 * refresh that calls iniNet(1). iniNet reads the selected day when it sends the request and again
 * when the reply arrives, and it drops replies for a day that is no longer selected. Each row
 * shows the inspection photo, remarks, person in charge, phone and area. Tapping the photo opens a
 * preview, and tapping the phone area starts a call.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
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

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaoGaoItem;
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
 * 食材预警
 */
public class ShiCaiYuJingAdminActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    private MyAdapter adapter;
    private CalendarView calendarView;
    private TextView selectMonth;
    /**
     * Built lazily on the first tap of the date label by initTimePicker.
     */
    private TimePickerView pvTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int currentPage = 1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShiCaiYuJingAdminActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Dark status bar icons on a transparent bar, with the content drawn underneath it.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        // The layout must contain every id looked up in init: title views, calendar, date buttons,
        // refresh layout and list.
        return R.layout.activity_sign_list;
    }

    @Override
    protected void init() {
        super.init();
        View backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText("食材预警");

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        selectMonth = (TextView) findViewById(R.id.tv_select_date);

        TextView lastDay = (TextView) findViewById(R.id.tv_last_day);
        TextView nextDay = (TextView) findViewById(R.id.tv_next_day);
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected day is copied into a java.util.Calendar so that subtracting one day
                // rolls over month and year boundaries. For example, the first of a month becomes
                // the last day of the previous month. MONTH is 0-based, so 1 is added for the
                // calendar view, which counts months 1 to 12. The final true asks the view to
                // invoke its listener, which reaches onCalendarSelect and reloads.
                Calendar selectedCalendar = ShiCaiYuJingAdminActivity.this.calendarView.getSelectedCalendar();
                java.util.Calendar calendar1 = java.util.Calendar.getInstance();
                calendar1.setTimeInMillis(selectedCalendar.getTimeInMillis());
                calendar1.add(java.util.Calendar.DATE, -1);
                ShiCaiYuJingAdminActivity.this.calendarView.scrollToCalendar(
                        calendar1.get(java.util.Calendar.YEAR),
                        calendar1.get(java.util.Calendar.MONTH) + 1,
                        calendar1.get(java.util.Calendar.DATE),
                        true, true);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous-day button, but it adds one day, so the last day of a month
                // moves to the first of the next.
                Calendar selectedCalendar = ShiCaiYuJingAdminActivity.this.calendarView.getSelectedCalendar();
                java.util.Calendar calendar1 = java.util.Calendar.getInstance();
                calendar1.setTimeInMillis(selectedCalendar.getTimeInMillis());
                calendar1.add(java.util.Calendar.DATE, 1);
                ShiCaiYuJingAdminActivity.this.calendarView.scrollToCalendar(
                        calendar1.get(java.util.Calendar.YEAR),
                        calendar1.get(java.util.Calendar.MONTH) + 1,
                        calendar1.get(java.util.Calendar.DATE),
                        true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created only when first needed and then reused.
                if (pvTime == null) {
                    initTimePicker();
                }
                Calendar selectedCalendar = ShiCaiYuJingAdminActivity.this.calendarView.getSelectedCalendar();
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
                // Opens the picker on the day currently selected in the calendar.
                pvTime.setDate(calendar);
                pvTime.show();
            }
        });
        // Every calendar selection, whether by tap or by a scrollToCalendar call from the handlers
        // above, goes through onCalendarSelect to setDate.
        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull reloads the warnings for the selected day.
                iniNet(1);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        // Binding first makes the recycler view the owner of the adapter's empty view and
        // load-more footer.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int space = S.dp2px(activity, 10);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Paints the whole list background light grey beneath the rows, so the 10dp gap
                // under each row shows as a grey separator.
                c.drawColor(0xffeeeeee);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
        // The empty view reads "暂无预警信息哦", and its add button is hidden.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        TextView add = (TextView) view.findViewById(R.id.add);
        textView.setText("暂无预警信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(view);
        // The empty view stays hidden until the first reply, so the "no warnings" text does not
        // show while the first load is still running.
        adapter.isUseEmpty(false);
    }

    private void initTimePicker() {
        // Only the year, month and day fields are set, so the picker's range starts in 2000. The
        // end is the current moment, so later days cannot be picked. In the builder, setType shows
        // only the year, month and day columns.
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);

        final java.util.Calendar endDate = java.util.Calendar.getInstance();

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View view) {
                // The picked date is split into year, month (plus one) and day and handed to the
                // calendar. Its listener then triggers setDate and a reload.
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                calendarView.scrollToCalendar(
                        calendar.get(java.util.Calendar.YEAR),
                        calendar.get(java.util.Calendar.MONTH) + 1,
                        calendar.get(java.util.Calendar.DATE),
                        true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))

                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(0xffffffff)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        // The first load uses whatever day the calendar has selected when data loading starts.
        super.loadDatas();
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * The label uses "yyyy.MM.dd", while the request uses "yyyy-MM-dd". The refresh indicator is
     * started together with a request for page 1.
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
     * Days outside the calendar's range are ignored.
     */
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        setDate(calendar);
    }

    private void iniNet(int page) {
        final String api = Api.getApi("/foodInspectionRecord/findInspectTypeEarlyWarning");
        Map<String, String> map = new HashMap<>();
        // The selected day is formatted once and kept in day. It is sent as "currentsDate" and
        // compared again when the reply arrives.
        Date date = new Date(calendarView.getSelectedCalendar().getTimeInMillis());
        final String day = S.getTimeString(date, "yyyy-MM-dd");
        map.put("currentsDate", day);
        map.put("inspectType", "FOOD_INGREDIENTS");
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                // If the user moved to another day before this reply came back, the reply is
                // dropped without touching the list or the refresh indicator. The request for the
                // newer day handles both.
                Date selected = new Date(calendarView.getSelectedCalendar().getTimeInMillis());
                if (!day.equals(S.getTimeString(selected, "yyyy-MM-dd"))) {
                    return;
                }
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<BaoGaoItem> list = JSON.parseArray(response.getData(),
                            BaoGaoItem.class);
                    // Every caller in this class passes 1, so a successful reply replaces the
                    // whole list.
                    if (page == 1) {
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<BaoGaoItem, BaseViewHolder> {

        RequestOptions imageOptions;

        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
            // The default image shows while loading and on error. RoundTransform with 5 is applied
            // to every photo.
            imageOptions = new RequestOptions().placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .transform(new RoundTransform(activity, 5));
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoGaoItem item) {
            ImageView imageView = (ImageView) helper.getView(R.id.icon);
            Glide.with(ShiCaiYuJingAdminActivity.this)
                    .load(item.getInspectImage())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageOptions)
                    .into(imageView);
            // The photo URL is stored under tag_001, which keeps it apart from the plain tag, so
            // the shared imageClick can read it.
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getInspectImage());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            helper.setText(R.id.title, item.getRemarks());
            helper.setText(R.id.temp, String.format("负  责  人：%s", item.getPersonelName()));
            helper.setText(R.id.phone, String.format("联系电话：%s", item.getContactNumber()));
            helper.setText(R.id.area, String.format("检查区域：%s", item.getAreaName()));
            // The row layout also has time and status views, which this screen hides.
            helper.setGone(R.id.time, false);
            helper.setGone(R.id.status, false);
            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);
        }

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty URL opens the preview. The view's on-screen bounds are passed
                // as the starting rectangle, with a one-image list opened at index 0.
                String tag = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(tag)) {
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    List<String> list = Collections.singletonList(tag);
                    MyGPreviewActivity.start(activity, rect, list, 0);
                }
            }
        };

        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact number set as the tag in convert is passed to S.startCall.
                String tag = (String) v.getTag();
                S.startCall(activity, tag);
            }
        };
    }
}
