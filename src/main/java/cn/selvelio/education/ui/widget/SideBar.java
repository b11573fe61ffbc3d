package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * City letter index: YCSideBar's drawing and touch handling over its own letters, "☆" (the
 * location row) first. Only letter changes are reported.
 */
public class SideBar extends YCSideBar {
    private static final String[] CITY_LETTERS = {"☆", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * YCSideBar reads the shared static letters, so they are swapped for this bar's own while it
     * draws or handles a touch, both on the main thread.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        String[] shared = letters;
        letters = CITY_LETTERS;
        try {
            super.onDraw(canvas);
        } finally {
            letters = shared;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String[] shared = letters;
        letters = CITY_LETTERS;
        try {
            return super.dispatchTouchEvent(event);
        } finally {
            letters = shared;
        }
    }

    public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
        super.setOnTouchingLetterChangedListener(new YCSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onDown() {

            }

            @Override
            public void onTouchingLetterChanged(String s) {
                listener.onTouchingLetterChanged(s);
            }

            @Override
            public void onUp() {

            }
        });
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
