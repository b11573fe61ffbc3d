// Stand-in for CalendarView (haibin): CalendarView, a week bar over a month grid (or one week row) drawn by the MonthView / WeekView subclass named in the layout.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows only the selected month or week, with no paging between months, and never calls
 * onCalendarOutOfRange, unlike CalendarView, which swipes between months and reports days outside
 * its range.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    final Map<String, Calendar> mSchemes = new HashMap<>();
    Calendar mSelected;
    private final BaseView mView;
    private OnCalendarSelectListener mListener;

    // The layout names the subclasses by class name: month_view="..." / week_view="..." (any namespace);
    // calendar_show_mode="only_week_view" shows the week row instead of the month.
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Reads the attributes by plain name in any namespace, unlike CalendarView, which reads
        // its own styled attributes.
        String monthView = attr(attrs, "month_view");
        String weekView = attr(attrs, "week_view");
        boolean weekMode = weekView != null && (monthView == null || "only_week_view".equals(attr(attrs, "calendar_show_mode")));
        String name = weekMode ? weekView : monthView;
        mView = name != null ? newView(context, name) : new DefaultMonthView(context);

        LinearLayout weekBar = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        // Fixed Sunday-first labels, unlike CalendarView, whose week bar and week start can be
        // set.
        for (String day : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView tv = new TextView(context);
            tv.setText(day);
            tv.setTextColor(0xff666666);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            weekBar.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSelected = Calendar.of(java.util.Calendar.getInstance());
        rebuild();
    }

    private static String attr(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }

    private static BaseView newView(Context context, String name) {
        if (name.startsWith(".")) name = context.getPackageName() + name;
        try {
            return (BaseView) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create calendar view " + name, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    public Calendar getSelectedCalendar() {
        Calendar c = withScheme(Calendar.of(mSelected.toJava()));
        c.setCurrentMonth(true);
        return c;
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        scrollToCalendar(year, month, day, smoothScroll, true);
    }

    /**
     * Ignores smoothScroll and jumps at once, unlike CalendarView, which animates the move when it
     * is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        select(year, month, day, invokeListener, false);
    }

    void onDayClick(Calendar calendar) {
        select(calendar.getYear(), calendar.getMonth(), calendar.getDay(), true, true);
    }

    private void select(int year, int month, int day, boolean notify, boolean isClick) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        mSelected = Calendar.of(c);
        rebuild();
        if (notify && mListener != null) mListener.onCalendarSelect(getSelectedCalendar(), isClick);
    }

    public void addSchemeDate(Calendar calendar) {
        mSchemes.put(calendar.toString(), calendar);
        rebuild();
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        if (schemes != null) {
            for (Calendar c : schemes.values()) mSchemes.put(c.toString(), c);
        }
        rebuild();
    }

    // The days of the shown month, 1 to its last day.
    public List<Calendar> getCurrentMonthCalendars() {
        java.util.Calendar c = mSelected.toJava();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        List<Calendar> days = new ArrayList<>();
        int count = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < count; i++) {
            days.add(cell(c));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private Calendar withScheme(Calendar c) {
        Calendar scheme = mSchemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private Calendar cell(java.util.Calendar day) {
        Calendar c = withScheme(Calendar.of(day));
        c.setCurrentMonth(c.getYear() == mSelected.getYear() && c.getMonth() == mSelected.getMonth());
        return c;
    }

    private void rebuild() {
        java.util.Calendar c = mSelected.toJava();
        int count = 7;
        if (mView instanceof MonthView) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            count = (lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        }
        c.add(java.util.Calendar.DAY_OF_MONTH, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cells.add(cell(c));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mView.setItems(this, cells);
    }

    // Used when the layout names no month view.
    private static class DefaultMonthView extends MonthView {
        DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                    : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
        }
    }
}
