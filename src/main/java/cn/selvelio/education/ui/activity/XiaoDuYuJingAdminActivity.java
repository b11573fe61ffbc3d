/*
 * Lists disinfection warnings for a single selected day. The CalendarView selection drives
 * everything: onCalendarSelect calls setDate, which updates the date label and starts a refresh
 * that calls iniNet(1). That request posts the currently selected date as yyyy-MM-dd with
 * inspectType DISINFECT and replaces the list. The previous/next-day buttons and the date picker
 * only move the calendar, and the reload relies on the select listener firing for the new date.
 * loadDatas performs the first load for whatever date the calendar starts on.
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

public class XiaoDuYuJingAdminActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {


    /**
     * Source of truth for the queried date; iniNet reads its selection directly rather than taking
     * a date argument.
     */
    private CalendarView calendarView;
    private TextView selectMonth;
    private MyAdapter adapter;
    /**
     * Records the last page that loaded successfully; it is updated only inside a successful
     * response.
     */
    private int currentPage = 1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, XiaoDuYuJingAdminActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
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
        titleTv.setText("消毒预警");
        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        TextView tv_last_day = findViewById(R.id.tv_last_day);
        TextView tv_next_day = findViewById(R.id.tv_next_day);
        tv_last_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day arithmetic uses java.util.Calendar so month and year boundaries roll
                // over: the 1st of a month moves back to the last day of the previous month, and
                // January 1 moves to December 31 of the previous year. MONTH is zero-based there,
                // hence the +1 for the calendar view's one-based month.
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar instance = java.util.Calendar.getInstance();
                instance.setTimeInMillis(selectedCalendar.getTimeInMillis());
                instance.add(java.util.Calendar.DAY_OF_MONTH, -1);
                calendarView.scrollToCalendar(instance.get(java.util.Calendar.YEAR),
                        instance.get(java.util.Calendar.MONTH) + 1,
                        instance.get(java.util.Calendar.DAY_OF_MONTH),
                        true, true);
            }
        });
        tv_next_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar instance = java.util.Calendar.getInstance();
                instance.setTimeInMillis(selectedCalendar.getTimeInMillis());
                // Mirror of the previous-day handler, adding one day with the same rollover
                // behaviour.
                instance.add(java.util.Calendar.DAY_OF_MONTH, 1);
                calendarView.scrollToCalendar(instance.get(java.util.Calendar.YEAR),
                        instance.get(java.util.Calendar.MONTH) + 1,
                        instance.get(java.util.Calendar.DAY_OF_MONTH),
                        true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily. On every open it is preset to the calendar's current
                // selection, so it never shows a stale date.
                if (pvTime == null)
                    initTimePicker();
                java.util.Calendar instance = java.util.Calendar.getInstance();
                instance.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(instance);
                pvTime.show();
            }
        });
        calendarView.setOnCalendarSelectListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1 for the date currently selected in the
                // calendar.
                iniNet(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Adds a 10dp gap under every row. onDraw paints the whole list canvas grey beneath the
        // items, so the gaps show as grey separators.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int space = S.dp2px(activity, 10);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = space;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                c.drawColor(0xFFEEEEEE);
            }
        });
        // The empty view is attached but disabled with isUseEmpty(false). The network callbacks
        // enable it, so the "no warnings" message cannot appear before the first response arrives.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.textView);
        TextView add = (TextView) emptyView.findViewById(R.id.add);
        textView.setText("暂无预警信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        adapter.isUseEmpty(false);
    }

    private TimePickerView pvTime;

    /**
     * Builds a year-month-day picker ranging from the fixed start below to the current moment.
     * Choosing a date only scrolls the calendar, and the reload then happens through
     * onCalendarSelect.
     */
    private void initTimePicker() {
        //时间选择器
        //设置 起始日期
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        // Month 0 is January in java.util.Calendar.
        startDate.set(2000, 0, 1, 0, 0);
        //设置 终止日期
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(date);
                calendarView.scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Binds BaoGaoItem rows. The RequestOptions instance is shared by all rows and gives every
     * image the same placeholder, error image and rounded corners.
     */
    private class MyAdapter extends BaseQuickAdapter<BaoGaoItem, BaseViewHolder> {
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));


        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
        }


        /**
         * One listener is shared by every row. The image URL is read back from the R.id.tag_001
         * tag written in convert. An empty URL does nothing, and otherwise the view's on-screen
         * bounds are passed so the preview can open from the tapped image.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(data)) {
                    Rect bounds = new Rect();
                    v.getGlobalVisibleRect(bounds);
                    List list = Collections.singletonList(data);
                    MyGPreviewActivity.start(activity, bounds, list, 0);
                }
            }
        };

        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the tag that convert sets on phoneView.
                String phone = (String) v.getTag();
                S.startCall(activity, phone);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, BaoGaoItem item) {
            ImageView icon = helper.getView(R.id.icon);
            Glide.with(XiaoDuYuJingAdminActivity.this)
                    .load(item.getInspectImage())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageR)
                    .into(icon);
            // The tags are rewritten on every bind because rows are recycled; otherwise a tap
            // could act on a previous item's image or phone number.
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getInspectImage());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            helper.setText(R.id.title, item.getRemarks());
            helper.setText(R.id.temp, String.format("负  责  人：%s", item.getPersonelName()));
            helper.setText(R.id.phone, String.format("联系电话：%s", item.getContactNumber()));
            helper.setText(R.id.area, String.format("检查区域：%s", item.getAreaName()));
            // This layout's time and status views are hidden on this screen.
            helper.setGone(R.id.time, false);
            helper.setGone(R.id.status, false);
            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);
        }
    }


    @Override
    protected void loadDatas() {
        super.loadDatas();
        setDate(calendarView.getSelectedCalendar());
    }

    /**
     * Updates the label and reloads in a single place. It is reached from loadDatas and from every
     * calendar selection, including those caused by the day buttons and the picker.
     */
    private void setDate(Calendar calendar) {
        java.util.Date date = new java.util.Date(calendar.getTimeInMillis());
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * page is not sent to the server. It only decides whether the result replaces the list (page
     * 1) or is appended.
     */
    private void iniNet(int page) {
        final String TAG = "/foodInspectionRecord/findInspectTypeEarlyWarning";
        Map map = new HashMap();
        String api = Api.getApi(TAG);
        // The date is read from the calendar when the request is built, so a refresh always
        // matches the selection at that moment.
        map.put("currentsDate", S.getTimeString(new java.util.Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        map.put("inspectType", "DISINFECT");
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(activity, api, map) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);
                // The empty view is enabled in both outcomes, so an empty list after a failed or
                // empty request shows the message instead of a blank area.
                adapter.isUseEmpty(true);
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<BaoGaoItem> list = JSON.parseArray(response.getData(), BaoGaoItem.class);
                    // Page 1 replaces all rows and turns off load-more when the rows do not fill
                    // the screen. Later pages append non-empty results or mark the end on an empty
                    // one.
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

    /**
     * Dates outside the calendar's range are ignored.
     */
    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        setDate(calendar);
    }
}
