/*
 * Shows the personnel inspection warnings for one chosen day. The calendar view holds the selected
 * day as the only date state: the previous/next buttons and the year-month-day wheel picker just
 * scroll it, and onCalendarSelect (and loadDatas on start) go through setDate, which updates the
 * date label and starts a refresh. iniNet reads the calendar's current selection, posts it with a
 * fixed inspect type, and fills MyAdapter with the parsed BaoGaoItem list. Each row shows a
 * rounded inspection photo that opens a preview and a phone field that starts a call.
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
 * Implements the calendar select listener so that a date change from any control ends in setDate.
 */
public class RiChangYuJingAdminActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    /**
     * Needs no extras; everything shown comes from the calendar selection and the server.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RiChangYuJingAdminActivity.class));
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
    protected int getContentViewId() {
        return R.layout.activity_sign_list;
    }

    private CalendarView calendarView;
    private TextView selectMonth;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Page of the last successful load; it is set to the requested page after each success.
     */
    private int currentPage = 1;


    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = ((TextView) findViewById(R.id.titleTv));
        title.setText("日常预警");

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        selectMonth = (TextView) findViewById(R.id.tv_select_date);
        TextView lastDay = (TextView) findViewById(R.id.tv_last_day);
        TextView nextDay = (TextView) findViewById(R.id.tv_next_day);
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the view's selected day to java.util.Calendar so DAY_OF_MONTH
                // arithmetic rolls across month and year ends; stepping back from the first of
                // January gives the last day of the previous December.
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(selectedCalendar.getTimeInMillis());
                c.add(java.util.Calendar.DAY_OF_MONTH, -1);
                // java.util.Calendar months run 0 to 11 while this call is given 1 to 12, hence
                // the +1: MONTH 0 is passed as 1. No data is fetched here; loading happens in
                // onCalendarSelect through setDate.
                calendarView.scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedCalendar = calendarView.getSelectedCalendar();
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(selectedCalendar.getTimeInMillis());
                // Same as the previous-day button but with +1, so the last day of a month moves to
                // the first of the next.
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
                calendarView.scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily on the first tap and kept in pvTime for later taps.
                if (pvTime == null) {
                    initTimePicker();
                }
                // The wheel is reset to the calendar's current selection on every tap, so it never
                // opens on the date of an earlier pick.
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                pvTime.setDate(c);
                pvTime.show();
            }
        });
        // Registers onCalendarSelect, the only path besides loadDatas that calls setDate.
        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page for whatever day is selected at that
                // moment.
                iniNet(1);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once when the decoration is created: 10dp converted to pixels for the
            // current screen density.
            private int space = S.dp2px(activity, 10.0F);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Fills the whole RecyclerView canvas grey before items draw over it, so the gaps
                // left by getItemOffsets show as grey separators.
                c.drawColor(Color.parseColor("#eeeeee"));
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom edge gets space, so the last item also has a 10dp gap below it.
                outRect.bottom = space;
            }
        });

        // Inflated without a parent and with its add button hidden, so the placeholder shows only
        // the no-warnings text.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        ((TextView) emptyView.findViewById(R.id.textView)).setText("暂无预警信息哦");
        ((TextView) emptyView.findViewById(R.id.add)).setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // Kept off until a response or error arrives; both callbacks switch it on, so the
        // placeholder does not flash before the first load finishes.
        adapter.isUseEmpty(false);
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Relies on init having assigned calendarView and selectMonth; loads whatever day the
        // calendar starts on.
        setDate(calendarView.getSelectedCalendar());
    }

    private TimePickerView pvTime;

    private void initTimePicker() {
        // The selectable range runs from the start of 2000 to the moment the picker is built, so
        // later days cannot be chosen.
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        java.util.Calendar endDate = java.util.Calendar.getInstance();


        // Only the year, month and day wheels are shown. Picking a day just scrolls the calendar,
        // with the same +1 month conversion as the day buttons; the calendar selection then drives
        // the reload.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(date);
                calendarView.scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.0F)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.parseColor("#eeeeee"))//滚轮背景颜色
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();

    }

    /**
     * Shows the day as yyyy.MM.dd and starts a refresh that loads page 1. The request does not use
     * this argument; iniNet reads calendarView's selection again and formats it as yyyy-MM-dd.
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
     * Fetches warnings for the calendar's selected day with inspectType fixed to PERSONNEL. page
     * decides how the result is merged: 1 replaces the list, above 1 appends or ends paging. Both
     * callbacks stop the refresh spinner first so it does not keep spinning after a result.
     */
    private void iniNet(final int page) {
        String api = Api.getApi("/foodInspectionRecord/findInspectTypeEarlyWarning");
        Map<String, String> params = new HashMap<>();
        params.put("currentsDate", S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"));
        params.put("inspectType", "PERSONNEL");
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                RiChangYuJingAdminActivity.this.showToast(msg);
                adapter.isUseEmpty(true);
                // loadMoreFail only applies to a follow-up page; a failed first load keeps the
                // current rows and only shows the message.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    // The data string is parsed as a JSON array of BaoGaoItem.
                    List<BaoGaoItem> list = JSON.parseArray(res.getData(), BaoGaoItem.class);

                    if (page == 1) {
                        // A first page replaces all rows, including those of a previously selected
                        // day; load-more is then turned off when the rows do not fill the screen.
                        adapter.setNewData(list);
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means there is no more data, so paging ends instead
                        // of completing.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A non-success response leaves the existing rows in place and only shows the
                    // server message.
                    RiChangYuJingAdminActivity.this.showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }


    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Every selection change relabels and reloads; isClick is ignored.
        setDate(calendar);
    }

    /**
     * Binds each BaoGaoItem into an item_ti_wen_yu_jing_admin row. The two click listeners are
     * shared by all rows and read what they need from view tags set in convert, so one listener
     * serves any recycled row.
     */
    private class MyAdapter extends BaseQuickAdapter<BaoGaoItem, BaseViewHolder> {
        /**
         * Shared options: default_image while loading and on failure, corners rounded by
         * RoundTransform with 5.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        public MyAdapter() {
            super(R.layout.item_ti_wen_yu_jing_admin);
        }

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is stored under tag_001 in convert; an empty or missing path does
                // nothing.
                String path = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(path)) {
                    Rect bounds = new Rect();
                    // The icon's on-screen rectangle and a one-URL list opened at index 0 are
                    // handed to the preview screen.
                    v.getGlobalVisibleRect(bounds);
                    List<String> urls = Collections.singletonList(path);
                    MyGPreviewActivity.start(activity, bounds, urls, 0);
                }
            }
        };

        private View.OnClickListener phoneClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the plain view tag, which convert sets to the row's contact number on
                // phoneView.
                String phone = (String) v.getTag();
                S.startCall(activity, phone);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, BaoGaoItem item) {
            ImageView iconImg = (ImageView) helper.getView(R.id.icon);
            // Loaded at IMMEDIATE priority; the same URL is put on the icon as tag_001 for the
            // preview click.
            Glide.with(RiChangYuJingAdminActivity.this).load(item.getInspectImage()).priority(Priority.IMMEDIATE).apply(imageR).into(iconImg);
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getInspectImage());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            helper.setText(R.id.title, item.getRemarks());
            // String.format renders a null field as the text null.
            helper.setText(R.id.temp, String.format("负  责  人：%s", item.getPersonelName()));
            helper.setText(R.id.phone, String.format("联系电话：%s", item.getContactNumber()));
            helper.setText(R.id.area, String.format("检查区域：%s", item.getAreaName()));
            // Passing false hides time and status, which this list does not fill.
            helper.setGone(R.id.time, false);
            helper.setGone(R.id.status, false);
            // Tag and listener are reset on every bind so a recycled row never dials the previous
            // row's number.
            helper.getView(R.id.phoneView).setTag(item.getContactNumber());
            helper.getView(R.id.phoneView).setOnClickListener(phoneClick);
        }
    }
}
