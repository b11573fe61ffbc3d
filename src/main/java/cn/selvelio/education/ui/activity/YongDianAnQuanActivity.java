/*
 * Runs the electrical-safety screen: a title bar that fades in as the page scrolls, a day picker
 * that drives a 24-hour line chart of usage, and a summary of the latest warning. A date change
 * runs setDate, then notifyDateChanged, which requests that day's values and hands them to
 * notifyChartDataChanged to rebuild the chart. The warning request runs from onResume, apart from
 * the date, so it repeats each time the screen comes back to the foreground. Two buttons open the
 * warning list and the device list.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.BaoJingItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用电安全
 */
public class YongDianAnQuanActivity extends BaseActivity {

    /**
     * Title-bar views kept by init so initTitleViews can recolour them on every scroll event.
     */
    private View titleView;
    private View titleLine;
    private ImageView backIv;
    private TextView titleTv;

    /**
     * Day shown; set first by loadDatas, then changed in place by the picker callback.
     */
    private Calendar selectedCalendar;
    /**
     * Built on the first chart-title tap and reused after that.
     */
    private TimePickerView pvTime;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, YongDianAnQuanActivity.class));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // 透明状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .transparentStatusBar()
            .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_yong_dian_an_quan;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void init() {
        super.init();
        // These four fields must be assigned before initTitleViews(0) below, which reads all of
        // them.
        titleView = findViewById(R.id.titleView);
        titleLine = findViewById(R.id.titleLine);
        backIv = (ImageView) findViewById(R.id.backIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv.setText("用电安全");

        // 随滚动渐变标题栏
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Scroll distance over which the bar fades in: 200 dp less the status bar and title
            // heights, computed once when the listener is created.
            private float maxY = S.dp2px(YongDianAnQuanActivity.this.activity, 200f) -
                getResources().getDimension(R.dimen.status_bar_height) -
                getResources().getDimension(R.dimen.main_title_height);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                // Fade fraction capped at 1. With maxY of 400 px, scrollY 100 gives 0.25, and any
                // scrollY from 400 up gives 1.
                float scale = scrollY >= maxY ? 1 : scrollY / maxY;
                initTitleViews(scale);
            }
        });
        // Applies the unscrolled look at once, before any scroll event arrives.
        initTitleViews(0);

        // 选择日期
        findViewById(R.id.chartTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pvTime == null) {
                    initTimePicker();
                }
                // Opens on the day now shown; this relies on loadDatas having set
                // selectedCalendar.
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });

        // 报警信息
        findViewById(R.id.baoJingXinXi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaoJingXinXiActivity.startActivity(activity);
            }
        });

        // 我的设备
        findViewById(R.id.woDeSheBei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WoDeSheBeiActivity.startActivity(activity, 2);
            }
        });
    }

    private void initTimePicker() {
        //控制时间范围
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        // Year, month and day wheels only. The callback writes the pick into the existing
        // selectedCalendar and passes that same object to setDate, so the chart reloads for the
        // chosen day. The range runs from the first day of 2000 to now, with zero-based months.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
            .setType(new boolean[]{true, true, true, false, false, false})
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setSubmitColor(Color.parseColor("#01D89C"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
            .setLabel("年", "月", "日", "时", "分", "")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setDividerColor(Color.TRANSPARENT)
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2f)
            .setTitleBgColor(Color.WHITE)//标题背景颜色
            .setBgColor(0xFFEEEEEE)
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .setDecorView((ViewGroup) getWindow().getDecorView())//non-dialog模式下，设置ViewGroup, pickerView将会添加到这个ViewGroup中
            .isDialog(false)//是否显示为对话框样式
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .build();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The screen opens on today, which sends the first chart request.
        setDate(Calendar.getInstance());
    }

    @Override
    protected void onResume() {
        // Android calls onResume on first start and again on every return to the foreground, such
        // as coming back from the warning list, so the summary is refreshed each time.
        super.onResume();
        // 报警信息
        initNet();
    }

    /**
     * Asks for the latest warning with no parameters. A parsed item fills the time, device and
     * exception labels. A null parse result clears the time and shows the all-normal texts. A
     * failed response only shows a toast and leaves the labels as they were.
     */
    private void initNet() {
        String apiUrl = Api.getApi("/electElectricalRecord/findEndWarning");
        Map<String, String> paras = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(apiUrl, paras, new FastJsonCallback(activity, apiUrl, paras) {

                @Override
                public void onError(String error) {
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    if (response.isSuccess()) {
                        BaoJingItem bean = JSON.parseObject(response.getData(), BaoJingItem.class);
                        if (bean != null) {
                            S.setText(YongDianAnQuanActivity.this, R.id.time,
                                bean.getCreateTime());
                            S.setText(YongDianAnQuanActivity.this, R.id.device,
                                "设备：" + bean.getEquipmentName());
                            S.setText(YongDianAnQuanActivity.this, R.id.desc,
                                "异常：" + bean.getExceptions());

                        } else {
                            S.setText(YongDianAnQuanActivity.this, R.id.time, "");
                            S.setText(YongDianAnQuanActivity.this, R.id.device, "设备：全部正常");
                            S.setText(YongDianAnQuanActivity.this, R.id.desc, "异常：暂无异常");
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        );
    }

    /**
     * Shows the day as "yyyy.MM.dd", while notifyDateChanged sends it as "yyyy-MM-dd".
     */
    private void setDate(Calendar calendar) {
        selectedCalendar = calendar;
        S.setText(this, R.id.date,
            S.getTimeString(new Date(calendar.getTimeInMillis()), "yyyy.MM.dd"));
        notifyDateChanged(calendar);
    }

    private void notifyDateChanged(Calendar calendar) {
        String apiUrl = Api.getApi("/electStatisticalElectricity/statisticalElectricity");
        Map<String, String> paras = new HashMap<>();
        paras.put("currentsDate", S.getTimeString(calendar.getTime(), "yyyy-MM-dd"));
        NetworkTask.getInstance().OkHttpApi(apiUrl, paras, new FastJsonCallback(activity, apiUrl, paras) {

                @Override
                public void onError(String error) {
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes response) {
                    if (response.isSuccess()) {
                        // The data is read as an array of numbers, one per hour from index 0. A
                        // null result leaves the chart as it was.
                        Float[] list = JSON.parseObject(response.getData(), Float[].class);
                        if (list != null) {
                            notifyChartDataChanged(Arrays.asList(list));
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        );
    }

    /**
     * Blends each title-bar colour by scale from 0 to 1. The background goes from transparent to
     * colorMainTitle, the divider's alpha from 0 to 1, the title text from white to dark grey, and
     * the back icon from white to black. At scale 0.5 the divider is half transparent.
     */
    private void initTitleViews(float scale) {
        titleView.setBackgroundColor((int) ColorUtils.blendARGB(0x00FFFFFF,
            getResources().getColor(R.color.colorMainTitle), scale));
        titleLine.setAlpha(scale);
        titleTv.setTextColor((int) ColorUtils.blendARGB(0xFFFFFFFF, 0xFF333333, scale));
        backIv.setColorFilter((int) ColorUtils.blendARGB(0xFFFFFFFF, 0xFF000000, scale));
    }

    /**
     * Rebuilds and restyles the whole chart on each call, and sets a new LineData every time.
     */
    private void notifyChartDataChanged(List<Float> data) {
        final LineChart chart = (LineChart) findViewById(R.id.lineChart);
        Description description = new Description();
        description.setEnabled(false);
        chart.setDescription(description);
        chart.setNoDataText("暂无数据");
        chart.setNoDataTextColor(0xFF999999);
        // 背景不显示阴影
        chart.setDrawGridBackground(false);
        // 边框
        chart.setDrawBorders(false);

        // 数据，按 24 小时填充，缺失的补 0
        ArrayList<Entry> entries = new ArrayList<>();
        // Always exactly 24 points with x as the hour. Hours past the end of the data plot as 0
        // and values past index 23 are dropped, so with 10 values hours 10 to 23 sit at 0.
        for (int i = 0; i < 24; i++) {
            Entry entry = new Entry();
            entry.setX(i);
            entry.setY(data != null && i < data.size() ? data.get(i) : 0f);
            entries.add(entry);
        }

        LineDataSet set = new LineDataSet(entries, null);
        // 曲线及折点的颜色
        set.setColor(0xFF1967E8);
        set.setCircleColor(0xFF1967E8);
        // 线宽 曲线图中 折线 的线宽
        set.setLineWidth(1.5f);
        // 半径 曲线上点 的大小
        set.setCircleRadius(3f);
        // HORIZONTAL_BEZIER smooths the curve between hourly points.
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setValueTextSize(9f);
        set.setDrawFilled(true);
        //填充显示
        Drawable drawable =
            getResources().getDrawable(R.drawable.shape_line_chart_fill_bg);
        set.setFillDrawable(drawable);
        set.setHighlightEnabled(false);

        // 数值显示格式
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // One decimal per point label, so 12.46 shows as "12.5"; String.format uses the
                // default locale's decimal separator.
                return String.format("%.1f", value);
            }
        });
        // 不显示图例说明
        Legend mLegend = chart.getLegend();
        mLegend.setEnabled(false);

        // x 设置
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // 设置x轴名称位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setAxisLineWidth(1f);
        // Granularity 1 keeps at most one label per whole hour.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Turns the hour index into a label: 3 gives "03:00" and 15 gives "15:00"; %02.0f
                // pads to two digits and drops decimals.
                return String.format("%02.0f:00", value);
            }
        });

        // y
        YAxis rightAxis = chart.getAxisRight();
        //设置右边y轴不可用
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setGranularity(1f);
        // The y axis is pinned to start at 0, so a day of zeros still draws from the baseline.
        leftAxis.setAxisMinimum(0f);

        //不可缩放
        chart.setScaleEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        //双击不可缩放
        chart.setDoubleTapToZoomEnabled(false);
        //可拖拽
        chart.setDragEnabled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        final LineData data2 = new LineData(dataSets);
        // Data, visible range and animation go through post, so they run after work already queued
        // on the chart view, such as its layout. setVisibleXRange shows about 8 hours at a time,
        // and dragging reaches the rest.
        chart.post(new Runnable() {
            @Override
            public void run() {
                chart.setData(data2);
                chart.setVisibleXRange(0, 8.1f);
                chart.animateY(600);
            }
        });
    }

}
