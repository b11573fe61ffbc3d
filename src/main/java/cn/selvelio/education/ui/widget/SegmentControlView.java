/*
 * setTexts builds a horizontal LinearLayout of equally weighted TextViews inside a white box with
 * an accent border. selectedIndex is the only state. setSelectedIndex recolors every child to
 * match it, and a click on an unselected segment goes through setSelectedIndex before the listener
 * is told.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal segments, one per text, with one selected. A tap on another segment selects it and
 * reports its index; setSelectedIndex selects without reporting.
 */
public class SegmentControlView extends LinearLayout {
    private static final int COLOR = Color.parseColor("#00d784");
    /**
     * Starts at 0 and is kept across setTexts. It is not range-checked, so an index past the last
     * segment leaves no segment highlighted.
     */
    private int selectedIndex;
    private OnSegmentChangedListener onSegmentChangedListener;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // Draws a 2-pixel border in the accent color around the whole row.
        border.setStroke(2, COLOR);
        setBackground(border);
    }

    public void setTexts(String[] texts) {
        // Drops the old segments along with their click listeners. texts must not be null.
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView textView = new TextView(getContext());
            textView.setText(texts[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(v -> {
                // A tap on the segment that is already selected does nothing and reports nothing.
                if (index != selectedIndex) {
                    setSelectedIndex(index);
                    if (onSegmentChangedListener != null) {
                        onSegmentChangedListener.onSegmentChanged(index);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly; for example, three texts in 300 px
            // get 100 px each.
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Applies the kept selection to the new children, which start without colors.
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Expects every child to be a TextView, which is what setTexts adds.
            TextView textView = (TextView) getChildAt(i);
            // For example, index 1 of three segments gives segment 1 an accent background with
            // white text, and segments 0 and 2 a transparent background with accent text.
            textView.setBackgroundColor(i == index ? COLOR : Color.TRANSPARENT);
            textView.setTextColor(i == index ? Color.WHITE : COLOR);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener onSegmentChangedListener) {
        this.onSegmentChangedListener = onSegmentChangedListener;
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }
}
