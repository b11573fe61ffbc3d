/*
 * Fetches score-interval counts for a class, exam and subject and shows them as a bar chart with
 * one gradient-coloured bar per interval. initView configures the chart and both axes once, and
 * the public setData sends the request. Its callback fills the shared xValueList with four fixed
 * interval labels and builds four entries from the response. It then hands them to the private
 * setData, which draws them; loadDatas is empty, so nothing loads unless a caller invokes the
 * public setData.
 */
package cn.selvelio.education.ui.fragment;

import android.view.View;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChengJiQuJian extends LazyFragment {
    private BarChart chart;
    /**
     * Interval labels indexed by bar x position; the x-axis formatter reads this list, so it must
     * be filled before the chart is drawn.
     */
    private ArrayList<String> xValueList;

    public static FragmentChengJiQuJian newInstance() {
        return new FragmentChengJiQuJian();
    }

    @Override
    protected void initView(View view) {
        chart = view.findViewById(R.id.chart);
        chart.getDescription().setEnabled(false);
        // 16dp converted to pixels; the side offsets get an eighth of it and the top and bottom
        // offsets half of it.
        int padding = S.dp2px(activity, 16);
        chart.setExtraOffsets(padding / 8f, padding / 2f, padding / 8f, padding / 2f);
        chart.setDrawValueAboveBar(true);
        chart.setScaleEnabled(false);//是否可以缩放
        //点击图表中的一个值时，突出显示。如果设置为true，则每次触摸手势都会在某个位置完成突出显示（触摸掉落）
        chart.setHighlightPerTapEnabled(false);
        //拖动时是否突出显示
        chart.setHighlightPerDragEnabled(false);
        //若设置为true，当一个BarEntry堆积的栈被点按时，在整个BarEntry周围会画一个半透明的阴影
        chart.setHighlightFullBarEnabled(false);
        //是否可以拖动
        chart.setDragEnabled(true);
        // 是否可以X轴方向拖动
        chart.setDragXEnabled(true);
        //是否可以Y轴方向拖动
        chart.setDragYEnabled(false);
        //当图表数据为空时，所显示的描述文字。
        chart.setNoDataText("暂无数据");
        chart.setNoDataTextColor(0xff999999);
        setAxis();
        //图表刻度说明是否启用
        chart.getLegend().setEnabled(false);
    }

    //设置数据
    private void setData(List<BarEntry> yVals, List<GradientColor> colors) {
        // When there are no entries, clearing the chart makes it show the "暂无数据" no-data text set
        // in initView instead of stale bars.
        if (!S.isNotEmpty(yVals)) {
            chart.clear();
            return;
        }
        List<IBarDataSet> sets = new ArrayList<>();
        BarDataSet set = new BarDataSet(yVals, "");
        set.setValueTextColor(0xff333333);
        set.setValueTextSize(15);
        // Gradients are applied per bar in list order, so the first colour pair belongs to the
        // entry at x = 0.
        set.setGradientColors(colors);
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Counts arrive as floats, so the value is truncated for display; for example,
                // 12.0 is shown as "12人".
                return (int) v + "人";
            }
        });
        sets.add(set);
        BarData data = new BarData(sets);
        // Width is a fraction of one x unit, so each bar takes 28% of its slot.
        data.setBarWidth(0.28f);//设置柱形图宽度
        chart.setData(data);
        //x轴限制最大显示值,其他的需要拖动才能显示
        chart.setVisibleXRangeMaximum(4f);
        // The formatter is installed here rather than in setAxis because it depends on xValueList,
        // which is only set once data arrives.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                try {
                    // An axis value of 2 selects "75-60" and gives "75-60分"; an index outside the
                    // list or a null list falls to the catch and yields a blank label.
                    return xValueList.get((int) value) + "分";
                } catch (Exception e) {
                    return "";
                }
            }
        });
        // Redraws with the new data before the Y animation starts, which grows the bars over one
        // second.
        chart.invalidate();
        //设置过渡动画
        chart.animateY(1000, Easing.EaseInOutQuad);
    }

    //设置坐标轴
    private void setAxis() {
        XAxis xAxis = chart.getXAxis();
        //设置x轴显示的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //x轴方向网格线
        xAxis.setDrawGridLines(false);
        //x轴字体默认10f
        xAxis.setTextSize(13f);
        //x轴字体颜色
        xAxis.setTextColor(0xff333333);
        //x轴坐标轴距离
        xAxis.setYOffset(5f);
        //设置x轴线，颜色大小
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineWidth(0.8f);
        xAxis.setAxisLineColor(0xff999999);
        //设置特定值之间的最小间隔
        xAxis.setGranularity(1f);
        //设置绘制此轴的标签计数
        xAxis.setLabelCount(4);
        //设置轴标签的旋转角度(0-360)
        xAxis.setLabelRotationAngle(0f);

        YAxis axisLeft = chart.getAxisLeft();
        //启用y轴就不会改变
        axisLeft.setEnabled(true);
        //是否绘制y轴网格线
        axisLeft.setDrawGridLines(false);
        //y轴设置最小值
        axisLeft.setAxisMinimum(0f);
        //设置标签文本颜色
        axisLeft.setTextColor(0xff666666);
        //设置标签文本大小
        axisLeft.setTextSize(12f);
        //设置y轴线，颜色大小
        axisLeft.setDrawAxisLine(false);
        axisLeft.setAxisLineWidth(0.8f);
        axisLeft.setAxisLineColor(0xff999999);
        //设置y轴特定值之间的最小间隔
        axisLeft.setGranularity(1f);
        // The left axis stays enabled, which keeps its 0 minimum and granularity, but every label
        // is blanked so no numbers appear.
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        YAxis axisRight = chart.getAxisRight();
        //右边y轴不启用就不会有值。不会改变
        axisRight.setEnabled(false);
    }

    //获取数据
    public void setData(String classId, String examinationId, String subjectId) {
        String url = Api.getApi("/examinationAchievementRecord/findIntervalAnalysis");
        Map<String, String> params = new HashMap<>();
        params.put("classId", classId);
        params.put("examinationId", examinationId);
        params.put("subjectId", subjectId);
        // The callback runs against this fragment's activity; both branches close the shared
        // loading indicator before doing anything else.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                BaseFragment.closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes r) {
                BaseFragment.closeLoading();
                if (r.isSuccess()) {
                    // If the payload parses to null, nothing is drawn and the chart keeps whatever
                    // it showed before.
                    JSONObject data = JSON.parseObject(r.getData());
                    if (data != null) {
                        // A fresh label list is built on every response so that it is ready before
                        // setData installs the formatter that reads it.
                        xValueList = new ArrayList<>();
                        xValueList.add("100-90");
                        xValueList.add("89-76");
                        xValueList.add("75-60");
                        xValueList.add("59-0");
                        List<BarEntry> entries = new ArrayList<>();
                        // Response keys "1" to "4" map in order to the four intervals; fastjson's
                        // getIntValue gives 0 for a missing key, so an absent interval becomes a
                        // zero-height bar.
                        entries.add(new BarEntry(0, data.getIntValue("1")));
                        entries.add(new BarEntry(1, data.getIntValue("2")));
                        entries.add(new BarEntry(2, data.getIntValue("3")));
                        entries.add(new BarEntry(3, data.getIntValue("4")));

                        List<GradientColor> colors = new ArrayList<>();
                        colors.add(new GradientColor(0xffff314e, 0xffff7ba6));
                        colors.add(new GradientColor(0xff00e28a, 0xff52f5ff));
                        colors.add(new GradientColor(0xff2678ff, 0xff52ccff));
                        colors.add(new GradientColor(0xffff663d, 0xffffa752));

                        setData(entries, colors);
                    }
                } else {
                    showToast(r.getMessage());
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_cheng_ji_qu_jian;
    }

    @Override
    protected void loadDatas() {

    }
}
