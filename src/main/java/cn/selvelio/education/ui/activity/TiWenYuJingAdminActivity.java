/*
 * Shows, for one chosen day, a list of records with a photo, description, temperature, contact
 * number, region and optional time, fetched from the server by date. Tapping a calendar day, the
 * previous or next buttons, or the year-month-day picker all lead to onCalendarSelect. That method
 * calls setDate, which updates the date label and starts a refresh; iniNet then posts the day and
 * fills MyAdapter. The selected calendar day is the shared state, and iniNet reads it directly
 * rather than taking a date argument. Row taps either open a photo preview or pass the row's
 * contact number to S.startCall.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.YuJingItem;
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
 * 体温预警
 */
public class TiWenYuJingAdminActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {
    /**
     * Page last applied to the list; it is reset to 1 on every full reload and advanced only when
     * a later page returns data.
     */
    private int currentPage = 1;
    private CalendarView calendarView;
    private TextView selectMonth;
    /**
     * Date picker, built lazily on the first tap of the date label and reused after that.
     */
    private TimePickerView pvTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sign_list;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TiWenYuJingAdminActivity.class);
        context.startActivity(intent);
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
        ((TextView) findViewById(R.id.titleTv)).setText("体温预警");

        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        TextView tv_last_day = findViewById(R.id.tv_last_day);
        TextView tv_next_day = findViewById(R.id.tv_next_day);

        tv_last_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selected day back one day through java.util.Calendar so month and year
                // boundaries roll over; for example, the 1st of January becomes the 31st of
                // December of the previous year.
                Calendar calendar = calendarView.getSelectedCalendar();
                java.util.Calendar now = java.util.Calendar.getInstance();
                now.setTimeInMillis(calendar.getTimeInMillis());
                now.add(java.util.Calendar.DATE, -1);
                // java.util.Calendar months run 0-11 while CalendarView takes 1-12, hence the +1
                // (March is 2 on one side, 3 on the other); the final true lets the calendar's
                // select listener fire, which reloads the list for the new day.
                calendarView.scrollToCalendar(now.get(java.util.Calendar.YEAR),
                        now.get(java.util.Calendar.MONTH) + 1,
                        now.get(java.util.Calendar.DATE), true, true);
            }
        });

        tv_next_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-day handler but one day forward, so the last day of a month
                // moves to the 1st of the next.
                Calendar calendar = calendarView.getSelectedCalendar();
                java.util.Calendar now = java.util.Calendar.getInstance();
                now.setTimeInMillis(calendar.getTimeInMillis());
                now.add(java.util.Calendar.DATE, 1);
                calendarView.scrollToCalendar(now.get(java.util.Calendar.YEAR),
                        now.get(java.util.Calendar.MONTH) + 1,
                        now.get(java.util.Calendar.DATE), true, true);
            }
        });

        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the picker on first use, then presets it to the calendar's current day on
                // every open, so it never shows a stale date.
                if (pvTime == null)
                    initTimePicker();
                java.util.Calendar now = java.util.Calendar.getInstance();
                now.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(now);
                pvTime.show();
            }
        });


        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh always reloads page 1, which replaces the list rather than appending to
        // it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Each row gets 10dp of space below it, and onDraw fills the canvas with one fixed color
        // before the rows draw, so those gaps appear as separators.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 10);

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                c.drawColor(0xffeeeeee);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = space;
            }
        });


        // The empty view has its add button hidden; isUseEmpty(false) keeps it off until the first
        // request finishes, so the no-data message does not appear while the first load is still
        // running.
        View empty = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = empty.findViewById(R.id.textView);
        TextView add = empty.findViewById(R.id.add);
        emptyText.setText("暂无体温预警信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(empty);
        adapter.isUseEmpty(false);
    }

    /**
     * Builds a picker that shows only year, month and day (the first three flags of setType),
     * limited to the start of 2000 up to the current moment; month 0 in set() is January. A
     * confirmed choice scrolls the calendar to that day with the listener enabled, so it reloads
     * like any other selection.
     */
    private void
    initTimePicker() {
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1,
                        calendar.get(java.util.Calendar.DATE), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffeeeeee)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * The first load uses whichever day the calendar has selected when loading starts.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * Shows the day as yyyy.MM.dd in the label, then hands iniNet(1) to S.startRefresh, so every
     * date change reloads from page 1.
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
     * Posts the selected day as yyyy-MM-dd under currentsDate; page only decides how the response
     * is applied. Page 1 replaces the data; a later page appends a non-empty result or ends
     * load-more on an empty one. Both callbacks switch the empty view on, so an empty result can
     * show the no-data message from then on.
     */
    private void iniNet(final int page) {
        Date date = new Date(calendarView.getSelectedCalendar().getTimeInMillis());
        String api = Api.getApi("/foodPersonTemperatureRecorApp/findTemperatureStatus");
        Map<String, String> params = new HashMap<>();
        params.put("currentsDate", S.getTimeString(date, "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(
                api, params,
                new FastJsonCallback(activity, api, params) {
                    @Override
                    public void onError(String errorMessage) {
                        S.stopRefresh(swipeRefreshLayout);
                        showToast(errorMessage);
                        adapter.isUseEmpty(true);
                        // Load-more failure is signalled only for later pages; a failed page-1
                        // load leaves the current rows in place.
                        if (page > 1)
                            adapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(HttpRes res) {
                        S.stopRefresh(swipeRefreshLayout);
                        adapter.isUseEmpty(true);
                        if (res.isSuccess()) {
                            List<YuJingItem> data = JSON.parseArray(res.getData(), YuJingItem.class);
                            if (page == 1) {
                                adapter.setNewData(data);
                                // Turns load-more off when the first page does not fill the
                                // screen, since there is nothing further to scroll to.
                                adapter.disableLoadMoreIfNotFullPage();
                                currentPage = page;
                            } else if (S.isNotEmpty(data)) {
                                adapter.addData(data);
                                currentPage = page;
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        } else {
                            showToast(res.getMessage());
                            if (page > 1)
                                adapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        setDate(calendar);
    }

    /**
     * Binds one record per row. The two click listeners are shared by all rows and read per-row
     * values from view tags, which convert rewrites on every bind because row views are recycled.
     */
    private class MyAdapter extends BaseQuickAdapter<YuJingItem, BaseViewHolder> {
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo URL is kept under the tag_001 key, and an empty URL makes the tap do
                // nothing. The view's on-screen bounds are passed along with a one-item list and
                // index 0.
                String url = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(url)) {
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    List<String> list = Collections.singletonList(url);
                    MyGPreviewActivity.start(activity, bounds, list, 0);
                }
            }
        };


        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number that convert stored as the view's plain, unkeyed tag.
                String tag = (String) v.getTag();
                S.startCall(activity,tag);
            }
        };

        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
        }

        @Override
        protected void convert(BaseViewHolder holder, YuJingItem item) {
            ImageView imageView = (ImageView) holder.getView(R.id.icon);
            // The same drawable serves as placeholder and error image, so a missing or failed
            // photo looks like one that has not loaded yet.
            Glide.with(TiWenYuJingAdminActivity.this)
                    .load(item.getPersonelImage())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageOptions)
                    .into(imageView);
            holder.getView(R.id.icon).setTag(R.id.tag_001, item.getPersonelImage());
            holder.getView(R.id.icon).setOnClickListener(imageClick);

            holder.setText(R.id.title, item.getDescribes());
            holder.setText(R.id.temp, String.format("体        温：%s", item.getTemperature()));
            holder.setText(R.id.phone, String.format("联系电话：%s", item.getContactNumber()));
            holder.setText(R.id.area, String.format("所属区域：%s", item.getRegionName()));
            // setGone makes the time row visible only when S.isNotEmpty holds for the date string;
            // the text below is set in either case.
            holder.setGone(R.id.time, S.isNotEmpty(item.getStrDate()));
            holder.setText(R.id.time, String.format("预警时间：%s", item.getStrDate()));

            holder.getView(R.id.phoneView).setTag(item.getContactNumber());
            holder.getView(R.id.phoneView).setOnClickListener(phoneClick);
        }
    }
}
