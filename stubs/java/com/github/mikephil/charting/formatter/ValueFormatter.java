// Stand-in for MPAndroidChart's value formatter: turns a value or axis position into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
