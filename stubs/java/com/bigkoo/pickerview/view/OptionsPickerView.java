// Stand-in for Android-PickerView 4.1.x: OptionsPickerView, up to three linked option wheels.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    /**
     * The wheels are plain Android NumberPickers, not the library's own WheelView.
     */
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = newWheel(true);
        wheel2 = newWheel(true);
        wheel3 = newWheel(true);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            boolean reset = mOptions.isRestoreItem;
            fillChildren(reset ? 0 : wheel2.getValue(), reset ? 0 : wheel3.getValue());
            notifyChanged();
        });
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(wheel3, third(), mOptions.isRestoreItem ? 0 : wheel3.getValue());
            notifyChanged();
        });
        wheel3.setOnValueChangedListener((picker, oldVal, newVal) -> notifyChanged());
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fill(wheel1, options1, mOptions.option1);
        fillChildren(mOptions.option2, mOptions.option3);
    }

    private void fillChildren(int index2, int index3) {
        int a = wheel1.getValue();
        fill(wheel2, options2 != null && a < options2.size() ? options2.get(a) : null, index2);
        fill(wheel3, third(), index3);
    }

    private List<T> third() {
        int a = wheel1.getValue();
        int b = wheel2.getValue();
        if (options3 == null || a >= options3.size() || options3.get(a) == null || b >= options3.get(a).size()) return null;
        return options3.get(a).get(b);
    }

    private static <E> void fill(NumberPicker wheel, List<E> items, int index) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) names[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.min(Math.max(index, 0), names.length - 1));
    }

    private void notifyChanged() {
        if (mOptions.optionsSelectChangeListener != null) {
            mOptions.optionsSelectChangeListener.onOptionsSelectChanged(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mOptions.optionsSelectListener != null) {
            mOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), v);
        }
    }
}
