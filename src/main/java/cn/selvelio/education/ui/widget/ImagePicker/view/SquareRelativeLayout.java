/*
 * Relative layout that measures itself as a square by reusing its width spec as its height spec;
 * every constructor chains to the three-argument form.
 */
package cn.selvelio.education.ui.widget.ImagePicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * description:自定义View 正方形
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        this(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width spec stands in for the height spec, so an exact 300px width spec makes children
     * and the layout measure against an exact 300px height too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高相等
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
