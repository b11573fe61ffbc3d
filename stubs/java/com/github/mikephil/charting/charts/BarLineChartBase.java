// Stand-in for MPAndroidChart's line/bar chart base: axes, visible x range and dragging, drawn plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean dragXEnabled = true;
    private boolean dragYEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private float visibleXMax = Float.NaN;
    /** The x value at the left edge while dragging. */
    private float scrollX;
    private float lastTouchX;

    // Mapping of the current draw, from values to pixels.
    private RectF area = new RectF();
    private float xStart;
    private float xPerPx = 1f;
    private float yMin;
    private float yMax = 1f;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /**
     * The scale flags, double-tap zoom and highlight-per-drag are only stored in this stub, which
     * has no zooming or highlighting, unlike MPAndroidChart.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragXEnabled = enabled;
        dragYEnabled = enabled;
    }

    public void setDragXEnabled(boolean enabled) {
        this.dragXEnabled = enabled;
    }

    /**
     * This flag is only stored, since onTouchEvent here handles horizontal drags only.
     */
    public void setDragYEnabled(boolean enabled) {
        this.dragYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        // minXRange is ignored in this stub, unlike MPAndroidChart, where it limits how far the
        // chart can zoom in.
        setVisibleXRangeMaximum(maxXRange);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXMax = maxXRange;
        scrollX = 0;
        invalidate();
    }

    /** Room kept on each side of the outermost x values (half a bar for bar charts). */
    protected float xSpace() {
        return 0f;
    }

    protected float px(float x) {
        return area.left + (x - xStart) / xPerPx;
    }

    protected float py(float y) {
        return area.bottom - (y - yMin) / (yMax - yMin) * area.height();
    }

    protected float yBase() {
        return py(Math.max(yMin, 0f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragXEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollX -= (event.getX() - lastTouchX) * xPerPx;
            lastTouchX = event.getX();
            invalidate();
        }
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float[] b = mData.bounds();
        float xMin = b[0] - xSpace();
        float xRange = Math.max(b[1] + xSpace() - xMin, 1f);
        // Only the left axis minimum is honoured, and the top always gets a fixed 15% headroom.
        // MPAndroidChart also honours a set maximum and uses the axis space-top setting, which is
        // 10% by default.
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, b[2]);
        yMax = Math.max(b[3], yMin + 1f);
        yMax += (yMax - yMin) * 0.15f;

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        float labelWidth = 0;
        if (leftLabels) {
            // This stub always draws five y labels at quarters of the range, while MPAndroidChart
            // spaces its label count (6 by default) at rounded intervals.
            for (int i = 0; i <= 4; i++) {
                labelWidth = Math.max(labelWidth, textPaint.measureText(format(axisLeft.getValueFormatter(), yLabel(i))));
            }
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xLabelHeight = xLabels ? textPaint.getTextSize() + dp(xAxis.getYOffset()) : 0;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        area = new RectF(content.left + labelWidth + (leftLabels ? dp(4) : 0), content.top + (top ? xLabelHeight : 0),
                content.right, content.bottom - (top ? 0 : xLabelHeight));
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        float visible = Float.isNaN(visibleXMax) || visibleXMax <= 0 ? xRange : Math.min(visibleXMax, xRange);
        scrollX = Math.max(0, Math.min(scrollX, xRange - visible));
        xStart = xMin + scrollX;
        xPerPx = visible / area.width();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        if (leftLabels || axisLeft.isDrawGridLinesEnabled()) {
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(0xFFDDDDDD);
            paint.setStrokeWidth(dp(0.5f));
            for (int i = 0; i <= 4; i++) {
                float y = py(yLabel(i));
                if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(area.left, y, area.right, y, paint);
                }
                if (leftLabels) {
                    canvas.drawText(format(axisLeft.getValueFormatter(), yLabel(i)), area.left - dp(4), y + textPaint.getTextSize() / 3, textPaint);
                }
            }
        }
        canvas.save();
        canvas.clipRect(area.left, content.top, area.right, content.bottom);
        if (xLabels || xAxis.isDrawGridLinesEnabled()) {
            float step = Math.max(xAxis.getGranularity(), 1f);
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float x = (float) Math.ceil(b[0]); x <= b[1]; x += step) {
                if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px(x), area.top, px(x), area.bottom, paint);
                }
                if (xLabels) {
                    float y = top ? area.top - dp(xAxis.getYOffset()) : area.bottom + dp(xAxis.getYOffset()) + textPaint.getTextSize();
                    canvas.drawText(format(xAxis.getValueFormatter(), x), px(x), y, textPaint);
                }
            }
        }
        canvas.clipRect(area.left, area.top - dp(24), area.right, area.bottom);
        drawData(canvas);
        canvas.restore();

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            float y = top ? area.top : area.bottom;
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
        // The right axis is never drawn in this stub, though MPAndroidChart draws it by default.
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
        if (drawBorders) {
            paint.setColor(0xFF000000);
            paint.setStrokeWidth(dp(1));
            canvas.drawRect(area, paint);
        }
    }

    private float yLabel(int i) {
        float value = yMin + (yMax - yMin) * i / 4;
        float step = axisLeft.getGranularity();
        return step > 0 ? Math.round(value / step) * step : value;
    }

    /** Draws the data sets with px/py, scaled by phaseY. */
    protected abstract void drawData(Canvas canvas);
}
