/*
 * Draws each day cell of a month grid for the haibin calendar library. onPreviewHook sizes the
 * circle radius before cells are drawn, and onDrawSelected paints the selection circle. onDrawText
 * paints the day number; for today it adds a translucent green disc and the label "今天", and for
 * days with a scheme it adds a small coloured dot. Both drawing methods raise their content by 16
 * pixels so the circles and the text stay aligned.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.selvelio.education.utils.S;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleCalendarCardView extends MonthView {

    /**
     * 背景圆大小
     */
    private int mRadius;

    private Paint mSchemeBasicPaint = new Paint();    //初始化圆形标记画笔


    private int colorDayText1 = Color.parseColor("#333333");//周一到周五日期颜色
    private int colorDayText2 = Color.parseColor("#999999");// 星期六、日日期颜色
    private float otherDayTextSize;
    private float todayTextSize;

    public SimpleCalendarCardView(Context context) {
        super(context);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(Color.parseColor("#333333"));
        mSchemeBasicPaint.setFakeBoldText(false);

        // Today's label is drawn 5 pixels smaller than the paint's starting size. For example, a
        // 42px size for ordinary days gives 37px for "今天".
        otherDayTextSize = mCurDayTextPaint.getTextSize();
        todayTextSize = otherDayTextSize - 5;
    }

    @Override
    protected void onPreviewHook() {
        // Recomputed before each preview pass, and dipToPx rounds to the nearest pixel. For
        // example, 14dp at density 2.75 gives 38.5 + 0.5 = 39 pixels.
        mRadius = dipToPx(getContext(), 14);
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The circle centre is raised 16 pixels to match the y -= 16 shift in onDrawText. Changing
        // one offset without the other moves the day text off the circle.
        canvas.drawCircle(x + mItemWidth / 2, y - 16 + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        y -= 16;
        float baseLine = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;

        Paint paint;
        if (calendar.isCurrentMonth()) {
            paint = mCurMonthTextPaint;
        } else {
            paint = mOtherMonthTextPaint;
        }
        if (isSelected) {
            paint = mSelectTextPaint;
        } else {

            // The shared month paints are recoloured on every call, so a colour never carries over
            // from the previous cell. Week values 1 to 5 get the dark colour and 0 and 6 get the
            // grey one. Selected cells keep mSelectTextPaint's own colour.
            if (calendar.getWeek() != 6 && calendar.getWeek() != 0) {
                paint.setColor(colorDayText1);
            } else {
                paint.setColor(colorDayText2);
            }
        }

        String content = String.valueOf(calendar.getDay());
        if (calendar.isCurrentDay()) {
            // Because y has already been shifted, this centre matches the selection circle drawn
            // by onDrawSelected.
            int circleCy = y + mItemHeight / 2;
            mSchemePaint.setColor(Color.parseColor("#8000D784"));
            canvas.drawCircle(cx, circleCy, mRadius, mSchemePaint);

            paint.setTextSize(todayTextSize);
            paint.setColor(Color.WHITE);
            baseLine -= 2.5f;
            content = "今天";
        } else {
            // The today branch leaves a smaller size on the shared paint, so ordinary days must
            // set the size back every time.
            paint.setTextSize(otherDayTextSize);
        }
        canvas.drawText(content, cx, baseLine, paint);


        if (S.isNotEmpty(calendar.getScheme())) {
            mSchemePaint.setColor(calendar.getSchemeColor());
            // A 7-pixel-radius dot in the scheme colour sits 7 pixels above the cell's bottom
            // edge. It is drawn after the text, so it lands on top.
            canvas.drawCircle(cx, y + mItemHeight - 7, 7, mSchemePaint);
        }

    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }
}
