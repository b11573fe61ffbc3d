// Stand-in for MPAndroidChart's BarChart: plain (gradient) bars with their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawValueAboveBar = true;
    private boolean highlightFullBarEnabled;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        // This value is only stored, since this stub draws no highlights at all, unlike
        // MPAndroidChart, where a tap highlights bars.
        this.highlightFullBarEnabled = enabled;
    }

    @Override
    protected float xSpace() {
        return mData == null ? 0.5f : Math.max(0.5f, mData.getBarWidth() / 2);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (IBarDataSet set : mData.getDataSets()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half);
                float right = px(e.getX() + half);
                float top = py(e.getY() * phaseY);
                float bottom = yBase();
                GradientColor gradient = set.getGradientColor(i);
                if (gradient != null) {
                    bar.setShader(new LinearGradient(0, top, 0, bottom, gradient.getStartColor(), gradient.getEndColor(),
                            Shader.TileMode.CLAMP));
                } else {
                    bar.setShader(null);
                    bar.setColor(set.getColor(i));
                }
                canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), bar);
                if (set.isDrawValuesEnabled()) {
                    float y = drawValueAboveBar ? top - dp(4) : top + textPaint.getTextSize() + dp(2);
                    canvas.drawText(format(set.getValueFormatter(), e.getY()), (left + right) / 2, y, textPaint);
                }
            }
        }
    }
}
