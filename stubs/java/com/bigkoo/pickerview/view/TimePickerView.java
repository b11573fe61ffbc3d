// Stand-in for Android-PickerView 4.1.x: TimePickerView, year..second wheels kept within the range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] MIN = {0, 1, 1, 0, 0, 0};
    private static final int[] MAX = {0, 12, 31, 23, 59, 59};

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int[] start;
    private final int[] end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? fields(options.startDate) : new int[]{1900, 1, 1, 0, 0, 0};
        end = options.endDate != null ? fields(options.endDate) : new int[]{2100, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            // A null label becomes an empty suffix in this stub, whereas the library falls back to
            // its own unit strings.
            final String label = options.labels[i] == null ? "" : options.labels[i];
            wheels[i] = newWheel(options.type[i]);
            wheels[i].setFormatter(value -> value + label);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> refreshRanges());
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    public void setDate(Calendar date) {
        int[] f = fields(date);
        for (int i = 0; i < 6; i++) {
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(Math.max(f[i], 9999));
            wheels[i].setValue(f[i]);
        }
        refreshRanges();
    }

    // Each wheel is bounded by the range only while the wheels before it sit on the range's first / last value.
    private void refreshRanges() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = MIN[i];
            int hi = i == 2 ? daysInMonth(wheels[0].getValue(), wheels[1].getValue()) : MAX[i];
            if (i == 0) {
                lo = start[0];
                hi = end[0];
            }
            if (atStart) lo = Math.max(lo, start[i]);
            if (atEnd) hi = Math.min(hi, end[i]);
            if (hi < lo) hi = lo;
            int value = Math.min(Math.max(wheels[i].getValue(), lo), hi);
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(hi);
            wheels[i].setMinValue(lo);
            wheels[i].setValue(value);
            atStart = atStart && value == start[i];
            atEnd = atEnd && value == end[i];
        }
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        if (mOptions.timeSelectListener != null) mOptions.timeSelectListener.onTimeSelect(c.getTime(), v);
    }
}
