/*
 * Shows one canteen's temperature records for a single day, chosen on a calendar, as a paged list.
 * Picking a day, by tapping it, by the previous and next buttons or by the date picker, leads to
 * setDate, which updates the date label and starts a page 1 request. Pull to refresh also requests
 * page 1, and scrolling to the end requests currentPage + 1. iniNet sends the selected day, the
 * page number and the canteen id passed in as the "stId" extra. On a successful page 1 the list is
 * replaced; later pages are appended. Responses for a day that is no longer selected are ignored.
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

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TiWenJiLu;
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

public class TiWenJiLuActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {
    /**
     * The caller must supply stId; iniNet sends it as canteenId on every request.
     */
    public static void startActivity(Context context, String stId) {
        Intent intent = new Intent(context, TiWenJiLuActivity.class);
        intent.putExtra("stId", stId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .init();
    }

    private CalendarView calendarView;
    private TextView selectMonth;
    private TimePickerView pvTime;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText("体温记录");

        calendarView = findViewById(R.id.calendarView);
        selectMonth = findViewById(R.id.tv_select_date);
        TextView lastDay = findViewById(R.id.tv_last_day);
        TextView nextDay = findViewById(R.id.tv_next_day);

        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through java.util.Calendar makes month and year rollover work: the first
                // of a month minus one day becomes the last day of the previous month.
                Calendar calendar = calendarView.getSelectedCalendar();
                java.util.Calendar date = java.util.Calendar.getInstance();
                date.setTimeInMillis(calendar.getTimeInMillis());
                date.add(java.util.Calendar.DAY_OF_MONTH, -1);
                // java.util.Calendar months start at 0 and scrollToCalendar takes months starting
                // at 1, hence the + 1.
                calendarView.scrollToCalendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1, date.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = calendarView.getSelectedCalendar();
                java.util.Calendar date = java.util.Calendar.getInstance();
                date.setTimeInMillis(calendar.getTimeInMillis());
                date.add(java.util.Calendar.DAY_OF_MONTH, 1);
                calendarView.scrollToCalendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1, date.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        });
        selectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built lazily on the first tap and then reused.
                if (pvTime == null) {
                    initTimePicker();
                }
                java.util.Calendar selectedDate = java.util.Calendar.getInstance();
                selectedDate.setTimeInMillis(calendarView.getSelectedCalendar().getTimeInMillis());
                // Each time it opens, the picker is set to the day currently selected in the
                // calendar, not to the last value picked.
                pvTime.setDate(selectedDate);

                pvTime.show();
            }
        });
        calendarView.setOnCalendarSelectListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                iniNet(1);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The empty view is attached but kept off until the first response or error calls
        // isUseEmpty(true), so the "no records" message does not appear before any data has
        // loaded.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyTv = view.findViewById(R.id.textView);
        TextView add = view.findViewById(R.id.add);
        emptyTv.setText("暂无记录信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(view);
        adapter.isUseEmpty(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load more asks for the page after the last one that came back with data;
                // currentPage moves forward only on success.
                iniNet(currentPage + 1);
            }
        }, recyclerView);


    }

    private void initTimePicker() {
        java.util.Calendar startDate = java.util.Calendar.getInstance();
        // The picker allows days from the first of January 2000 up to the moment it is built, with
        // only the year, month and day wheels shown.
        startDate.set(2000, 0, 1, 0, 0);
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                // The picked Date is turned into year, month (plus 1 for the calendar view) and
                // day before scrolling the calendar to it.
                calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), true, true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0x00000000)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The first load uses whatever day the calendar has selected when the activity starts.
        setDate(calendarView.getSelectedCalendar());
    }

    private void setDate(Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        // The label uses dots, while the request in iniNet formats the same day as yyyy-MM-dd.
        selectMonth.setText(S.getTimeString(date, "yyyy.MM.dd"));
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                iniNet(1);
            }
        });
    }

    private int currentPage = 1;

    /**
     * The selected day is read once when the request is built and kept in currentsDate, so
     * onResponse can tell whether the user has moved to another day meanwhile.
     */
    private void iniNet(final int page) {
        final String api = Api.getApi("/foodPersonTemperatureRecorApp/findAllTemperatureRecord");
        final Map<String, String> params = new HashMap<>();
        final String currentsDate = S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd");
        params.put("currentsDate", currentsDate);
        params.put("page", page + "");
        params.put("canteenId", getIntent().getStringExtra("stId"));
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this.activity, api, params) {
            @Override
            public void onError(String msg) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(msg);
                adapter.isUseEmpty(true);
                // A failed first page only shows the message and the empty view; on a later page
                // loadMoreFail lets the user retry that page.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                // A response for a day that is no longer selected is dropped.
                if (!currentsDate.equals(S.getTimeString(new Date(calendarView.getSelectedCalendar().getTimeInMillis()), "yyyy-MM-dd"))) {
                    return;
                }
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<TiWenJiLu> list = JSON.parseArray(res.getData(), TiWenJiLu.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // A first page too short to fill the list turns load more off, so no
                        // request for page 2 is made.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page marks the end of the data; currentPage stays at
                            // the last page that returned rows, for example 2 when page 3 is
                            // empty.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private MyAdapter adapter;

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

    private class MyAdapter extends BaseQuickAdapter<TiWenJiLu, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_ti_wen_ji_lu);
        }

        /**
         * Built once per adapter and applied to every row's image load, with a placeholder shown
         * until the image arrives.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(activity, 5));

        @Override
        protected void convert(BaseViewHolder helper, TiWenJiLu item) {
            ImageView imageView = helper.getView(R.id.icon);
            Glide.with(TiWenJiLuActivity.this)
                    .load(item.getPersonelImage())
                    .priority(Priority.IMMEDIATE)
                    .apply(imageR)
                    .into(imageView);
            // The image URL is stored on the view so the one shared imageClick listener can tell
            // which row was tapped.
            helper.getView(R.id.icon).setTag(R.id.tag_001, item.getPersonelImage());
            helper.getView(R.id.icon).setOnClickListener(imageClick);
            helper.setText(R.id.name, item.getPersonelName());
            helper.setText(R.id.temp, item.getTemperature());
            helper.setText(R.id.time, item.getStrDate());
            // Status 0 shows as normal in green, 1 as abnormal in orange, and any other value as
            // unknown, also in orange.
            if (item.getStatus() == 0) {
                helper.setText(R.id.status, "正常");
                helper.setTextColor(R.id.status, color1);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_2_line_bg_01d89c);
            } else if (item.getStatus() == 1) {
                helper.setText(R.id.status, "异常");
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.shape_c_2_line_fe7533);
            } else {
                helper.setText(R.id.status, "未知");
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.shape_c_2_line_fe7533);
            }
            // The row's record is stored on the view so the shared infoClick listener can read its
            // id.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag(R.id.tag_001);
                if (S.isNotEmpty(url)) {
                    Rect bounds_rect = new Rect();
                    // The thumbnail's on-screen bounds are passed to the preview, which opens on a
                    // one-image list at index 0.
                    v.getGlobalVisibleRect(bounds_rect);
                    List<String> urls = Collections.singletonList(url);
                    MyGPreviewActivity.start(activity, bounds_rect, urls, 0);
                }
            }
        };
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiWenJiLu item = (TiWenJiLu) v.getTag();
                ShiPinAnQuanYuanGongInfoActivity.startActivity(activity, item.getId());
            }
        };
        private int color1 = Color.parseColor("#01d89c");
        private int color2 = Color.parseColor("#fe7533");
    }
}
