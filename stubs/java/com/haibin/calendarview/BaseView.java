// Stand-in for CalendarView (haibin): the shared part of MonthView and WeekView (paints, cell size, taps).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    private final int mRowHeight;
    CalendarView mParent;
    List<Calendar> mItems = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        // Fixed colours and a 14sp text size, unlike CalendarView, which takes these from the
        // layout's attributes.
        textPaint(mCurMonthTextPaint, 0xff333333, textSize);
        textPaint(mOtherMonthTextPaint, 0xffbbbbbb, textSize);
        textPaint(mCurDayTextPaint, 0xffff5722, textSize);
        textPaint(mSelectTextPaint, 0xffffffff, textSize);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setColor(0xffff7043);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xff01d89c);
        // A fixed 56dp row, unlike CalendarView, whose row height comes from the calendar_height
        // attribute.
        mRowHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mItemHeight = mRowHeight;
    }

    private static void textPaint(Paint paint, int color, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    void setItems(CalendarView parent, List<Calendar> items) {
        mParent = parent;
        mItems = items;
        requestLayout();
        invalidate();
    }

    protected void onPreviewHook() {
    }

    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    // Rows are mRowHeight tall, or shorter when the given height can't hold them all.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(1, (mItems.size() + 6) / 7);
        mItemHeight = mRowHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            mItemHeight = Math.min(mRowHeight, MeasureSpec.getSize(heightMeasureSpec) / rows);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - fm.descent + (fm.bottom - fm.top) / 2;
        onPreviewHook();
        String selectedKey = mParent == null ? null : mParent.mSelected.toString();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar c = mItems.get(i);
            boolean selected = c.toString().equals(selectedKey);
            boolean scheme = mParent != null && mParent.mSchemes.containsKey(c.toString());
            drawCell(canvas, c, (i % 7) * mItemWidth, (i / 7) * mItemHeight, scheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int index = (int) (event.getY() / mItemHeight) * 7 + Math.min((int) (event.getX() / mItemWidth), 6);
            if (index >= 0 && index < mItems.size() && mParent != null) mParent.onDayClick(mItems.get(index));
            performClick();
        }
        return true;
    }
}
