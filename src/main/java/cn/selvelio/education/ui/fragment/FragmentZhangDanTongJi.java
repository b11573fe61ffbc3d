/*
 * Shows bill statistics for one year or one month as a pie chart, plus a row of percentage and
 * amount text for each category. The Calendar and position passed to newInstance pick the period,
 * and position 1 means a whole year while any other value means a month. On first visibility,
 * onFirstUserVisible calls setDate, which calls initNet. initNet sends the request, then decodes
 * and parses the response, fills the text rows and builds the slices. notifyChartDataChanged then
 * passes the slices to setData and fades the chart in. Tapping the date opens a picker that is
 * built on first use, and confirming a date goes through setDate again; selectedCalendar, position
 * and dateString are shared by all these steps.
 */
package cn.selvelio.education.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.bean.ZhangDanTongJi;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.DES3;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:账单统计
 */
public class FragmentZhangDanTongJi extends LazyFragment {
    /**
     * Set to alpha 0 in initView and made visible by the fade in notifyChartDataChanged, so the
     * empty chart is never seen before data arrives.
     */
    private PieChart mPieChart;
    /**
     * Colour and size shared by the slice labels and the value text.
     */
    private int valueColor = 0xff333333;
    private float valueTextSize = 10f;
    /**
     * 1 selects yearly statistics and any other value selects monthly. It changes the displayed
     * date format, the picker columns and the request parameters.
     */
    private int position;
    /**
     * Built the first time the date view is tapped, then reused.
     */
    private TimePickerView pvTime;
    /**
     * Null when no argument is given; initView and onFirstUserVisible then fall back to the
     * current time.
     */
    private Calendar selectedCalendar;
    /**
     * Holds the displayed "yyyy" or "yyyy.MM" text until initNet overwrites it with the request
     * format "yyyy-MM" in monthly mode.
     */
    private String dateString;


    /**
     * The Calendar is stored as a Serializable under "date" and read back in onCreate under the
     * same key.
     */
    public static FragmentZhangDanTongJi newInstance(Calendar calendar, int position) {
        FragmentZhangDanTongJi chongZhi = new FragmentZhangDanTongJi();
        Bundle bundle = new Bundle();
        bundle.putSerializable("date", calendar);
        bundle.putInt("position", position);
        chongZhi.setArguments(bundle);
        return chongZhi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, position stays 0 (monthly) and selectedCalendar stays null.
        if (getArguments() != null) {
            selectedCalendar = (Calendar) getArguments().getSerializable("date");
            position = getArguments().getInt("position");
        }
    }

    @Override
    protected void initView(View view) {
        mPieChart = view.findViewById(R.id.pieChart);
        // Keeps the chart invisible until notifyChartDataChanged fades it in.
        mPieChart.setAlpha(0);
        mPieChart.setUsePercentValues(true);

        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5, 13, 5, 13);

        mPieChart.setDrawCenterText(false);

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);

        mPieChart.setHoleRadius(40f);
        // Radius 0 removes the translucent ring that would otherwise be drawn around the hole.
        mPieChart.setTransparentCircleRadius(0f);

        // -90 degrees is the same as 270, so the first slice starts at the top of the circle.
        mPieChart.setRotationAngle(-90);
        // disable rotation of the chart by touch
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);

        mPieChart.setEntryLabelColor(valueColor);
        mPieChart.setEntryLabelTextSize(valueTextSize);

        mPieChart.setDrawEntryLabels(true);
        Legend l = mPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(0f);
        l.setYEntrySpace(0f);
        // The legend is set up but switched off; the text rows in the layout name the categories
        // instead.
        l.setEnabled(false);
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created lazily. setDate is applied before show, so the picker
                // always opens on the current selection.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        };
        view.findViewById(R.id.date_view).setOnClickListener(dateClickListener);
        // Covers fragments created without a "date" argument.
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        if (position == 1) {
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy");
        } else {
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy.MM");
        }
        S.setText(this, R.id.dateTv, dateString);
        // Teachers do not see the fee row; initNet also leaves the fee out of the total for them.
        if (MyApplication.isTeacher(activity)) {
            view.findViewById(R.id.jiao_fei_view).setVisibility(View.GONE);
        }
    }

    /**
     * Entries and colors must be in the same order and of equal length, because colour i paints
     * slice i. initNet keeps them aligned by adding each pair together.
     */
    private void setData(PieChart chart, ArrayList<PieEntry> entries, ArrayList<Integer> colors) {

        PieDataSet dataSet = new PieDataSet(entries, "收支类型");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        // This later call replaces the 3f above, so slices are drawn with no gaps.
        dataSet.setSliceSpace(0f);
        // Labels sit outside the slices, joined to them by thin grey leader lines.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineColor(0xffaaaaaa);
        dataSet.setValueLinePart1Length(0.55f);
        dataSet.setValueLinePart1OffsetPercentage(100f);
        dataSet.setValueLinePart2Length(0.2F);
        dataSet.setValueLineWidth(0.5f);
        PieData data = new PieData(dataSet);
        // Formats with one decimal and a percent sign, for example 12.34 gives "12.3%".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.1f%%", value);
            }
        });
        data.setValueTextSize(valueTextSize);
        data.setValueTextColor(valueColor);

        // Slice values are not drawn; the percentage is carried in each entry's label text, which
        // initNet builds.
        dataSet.setDrawValues(false);

        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        chart.invalidate();
    }


    /**
     * The selectable range runs from the start of 2000 up to the moment the picker is built, so
     * later dates cannot be chosen.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January.
        startDate.set(2000, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setDate(calendar);
            }
        })
                .setType(new boolean[]{true, position != 1, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(Color.parseColor("#01D89C"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(0x00000000)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(Color.WHITE)
                .setBgColor(0xffEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) activity.getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Each confirmed selection stores the date, refreshes the header and then issues a new
     * request.
     */
    private void setDate(Calendar calendar) {

        selectedCalendar = calendar;
        if (position == 1) {
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy");
        } else {
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy.MM");
        }
        S.setText(this, R.id.dateTv, dateString);
        initNet();
    }

    /**
     * The "year" parameter takes the value "year" or "month" to choose the period. transactionTime
     * uses a dash, for example "yyyy-MM", unlike the dotted header text.
     */
    private void initNet() {
        String url = Api.getApi("/treasuryBillForm/statisticsfindYearBillForm");
        Map<String, String> params = new HashMap<>();
        if (position == 1) {
            params.put("year", "year");
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy");
        } else {
            params.put("year", "month");
            dateString = S.getTimeString(selectedCalendar.getTime(), "yyyy-MM");
        }
        params.put("transactionTime", dateString);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String message) {
                // On error only a toast is shown; the chart and text rows keep their previous
                // contents.
                FragmentZhangDanTongJi.this.showToast(message);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()) {
                    try {
                        // The data field arrives DES3-encoded, so it must be decoded before
                        // fastjson can parse it.
                        String string = DES3.decode("YOUR_DES3_KEY", response.getData());

                        L.w(string);
                        ZhangDanTongJi zhangDanTongJi = JSON.parseObject(string, ZhangDanTongJi.class);
                        if (zhangDanTongJi != null) {
                            // Header line showing total expenditure and income, formatted through
                            // S.getPriceString.
                            String top = String.format("支出%s        收入%s", S.getPriceString(zhangDanTongJi.getExpenditure()), S.getPriceString(zhangDanTongJi.getIncome()));
                            S.setText(FragmentZhangDanTongJi.this, R.id.desc, top);
                            // A capacity of 7 matches the seven possible categories.
                            ArrayList<PieEntry> pieEntries = new ArrayList<>(7);
                            ArrayList<Integer> colors = new ArrayList<>(7);
                            // Sum of the category amounts; the service fee is counted only for
                            // non-teachers. Example: recharge 60 and reward 40, all other amounts
                            // 0, gives all = 100 and a = 0.6, so the row reads "充值/60.0%".
                            float all = zhangDanTongJi.getRecharge() + zhangDanTongJi.getPointExchange() + zhangDanTongJi.getReward() + zhangDanTongJi.getGetReward()
                                    + zhangDanTongJi.getWithdrawal() + zhangDanTongJi.getPsychology() + (MyApplication.isTeacher(FragmentZhangDanTongJi.this.activity) ? 0 : zhangDanTongJi.getService_fee());
                            // When the total is zero, every share is 0, so each row shows 0.0% and
                            // no slice is added.
                            float a = all == 0 ? 0 : zhangDanTongJi.getRecharge() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.chong_zhi, String.format("充值/%.1f%%", (a * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.chong_zhi_money, S.getPriceString(zhangDanTongJi.getRecharge()));
                            // Only positive amounts become slices. A zero category still gets its
                            // text row but no slice, and its colour is skipped too so the lists
                            // stay aligned.
                            if (zhangDanTongJi.getRecharge() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getRecharge(), String.format("充值%.1f%%", (a * 100))));
                                colors.add(Color.rgb(147, 199, 246));
                            }
                            float b = all == 0 ? 0 : zhangDanTongJi.getPointExchange() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.ji_fen, String.format("积分兑现/%.1f%%", (b * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.ji_fen_money, S.getPriceString(zhangDanTongJi.getPointExchange()));
                            if (zhangDanTongJi.getPointExchange() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getPointExchange(), String.format("积分兑现%.1f%%", (b * 100))));
                                colors.add(Color.rgb(126, 232, 158));
                            }
                            float c = all == 0 ? 0 : zhangDanTongJi.getReward() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.da_shang, String.format("打赏/%.1f%%", (c * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.da_shang_money, S.getPriceString(zhangDanTongJi.getReward()));
                            if (zhangDanTongJi.getReward() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getReward(), String.format("打赏%.1f%%", (c * 100))));
                                colors.add(Color.rgb(255, 237, 135));
                            }
                            float d = all == 0 ? 0 : zhangDanTongJi.getGetReward() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.huo_shang, String.format("获赏/%.1f%%", (d * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.huo_shang_money, S.getPriceString(zhangDanTongJi.getGetReward()));
                            if (zhangDanTongJi.getGetReward() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getGetReward(), String.format("获赏%.1f%%", (d * 100))));
                                colors.add(Color.rgb(203, 177, 250));
                            }
                            float e = all == 0 ? 0 : zhangDanTongJi.getWithdrawal() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.ti_xian, String.format("提现/%.1f%%", (e * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.ti_xian_money, S.getPriceString(zhangDanTongJi.getWithdrawal()));
                            if (zhangDanTongJi.getWithdrawal() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getWithdrawal(), String.format("提现%.1f%%", (e * 100))));
                                colors.add(Color.rgb(255, 173, 195));
                            }
                            float f = all == 0 ? 0 : zhangDanTongJi.getPsychology() / all;
                            S.setText(FragmentZhangDanTongJi.this, R.id.xin_li, String.format("心理服务/%.1f%%", (f * 100)));
                            S.setText(FragmentZhangDanTongJi.this, R.id.xin_li_money, S.getPriceString(zhangDanTongJi.getPsychology()));
                            if (zhangDanTongJi.getPsychology() > 0) {
                                pieEntries.add(new PieEntry(zhangDanTongJi.getPsychology(), String.format("心理服务%.1f%%", f * 100)));
                                colors.add(Color.parseColor("#5548FA"));
                            }

                            // The fee row is updated only for non-teachers, the same case in which
                            // initView left it visible.
                            if (!MyApplication.isTeacher(FragmentZhangDanTongJi.this.activity)) {
                                float g = all == 0 ? 0 : zhangDanTongJi.getService_fee() / all;
                                S.setText(FragmentZhangDanTongJi.this, R.id.jiao_fei, String.format("缴费/%.1f%%", (g * 100)));
                                S.setText(FragmentZhangDanTongJi.this, R.id.jiao_fei_money, S.getPriceString(zhangDanTongJi.getService_fee()));
                                if (zhangDanTongJi.getService_fee() > 0) {
                                    pieEntries.add(new PieEntry(zhangDanTongJi.getService_fee(), String.format("缴费%.1f%%", (g * 100))));
                                    colors.add(Color.parseColor("#ee009d"));
                                }
                            }
                            // The lists may be empty, in which case the chart is given a data set
                            // with no slices.
                            notifyChartDataChanged(pieEntries, colors);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the server reports failure, its message is shown as a toast.
                    FragmentZhangDanTongJi.this.showToast(response.getMessage());
                }
            }
        });
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_zhang_dan_tong_ji;
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        setDate(selectedCalendar);

    }


    /**
     * Redraws the chart with new slices, grows them over 1000 ms and fades the chart in over 500
     * ms.
     */
    private void notifyChartDataChanged(ArrayList<PieEntry> entries, ArrayList<Integer> colors) {

        setData(mPieChart, entries, colors);
        mPieChart.animateY(1000, Easing.EaseInOutQuad);

        // Has no target object; each update copies the animated fraction, 0 to 1, into the chart's
        // alpha. As a result, every reload fades the chart in again from fully transparent.
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(500);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPieChart.setAlpha(animation.getAnimatedFraction());
            }
        });
        alphaAnimator.start();
    }
}
