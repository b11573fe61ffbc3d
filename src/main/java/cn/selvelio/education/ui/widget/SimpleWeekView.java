/*
 * Draws each day cell of a one-week row for the haibin calendar library. onPreviewHook sets a 16dp
 * radius and switches the scheme paint to an outline. onDrawScheme then rings each scheme day, and
 * onDrawSelected draws a circle in the selected paint, both centred in the cell. onDrawText writes
 * the day number over them in the current-month, other-month or selected paint.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class SimpleWeekView extends WeekView {

    /**
     * 背景圆大小
     */
    private int mRadius;

    private Paint mSchemeBasicPaint = new Paint();    //初始化圆形标记画笔

    public SimpleWeekView(Context context) {
        super(context);
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(Color.parseColor("#333333"));
        mSchemeBasicPaint.setFakeBoldText(false);
    }

    @Override
    protected void onPreviewHook() {
        mRadius = dipToPx(getContext(), 16);
        // STROKE makes the scheme mark a ring rather than a disc, so the day number drawn
        // afterwards stays visible inside it.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float baseLine = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        Paint paint;
        if (calendar.isCurrentMonth()) {
            paint = mCurMonthTextPaint;
        } else {
            paint = mOtherMonthTextPaint;
        }
        if (isSelected) {
            // Selection overrides the month-based choice, so a selected day from another month
            // still uses mSelectTextPaint.
            paint = mSelectTextPaint;
        }

        canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, paint);

    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 16dp at density
        // 2.3 gives 36.8 + 0.5 = 37.3, which becomes 37.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
