/*
 * Image view that measures itself as a square by reusing its width spec as its height spec; every
 * constructor chains to the three-argument form.
 */
package cn.selvelio.education.ui.widget.ImagePicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * description：自定义View 正方形
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width spec stands in for the height spec, so an exact 120px width spec means the height
     * is also measured against an exact 120px, whatever height the parent offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
