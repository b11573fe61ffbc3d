/*
 * Vertical A–Z plus "#" index bar. onDraw splits the height into equal slots and centres one
 * letter in each, drawing the slot held in choose in the selected style. dispatchTouchEvent maps
 * the touch y to a slot and shows the pressed background. When the slot changes, it updates
 * choose, tells the listener and shows the letter in an optional TextView. Up or cancel runs
 * doAsActionUp, which restores the normal background, clears choose, hides that TextView and calls
 * onUp.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class YCSideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;


    public static String[] letters = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Index into letters of the highlighted slot, or -1 when the bar is not being touched.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();

    private TextView mTextDialog;
    private int textColor = Color.BLACK;
    private float selectedTextSize = 30f;
    private int selectedTextColor = Color.RED;
    private boolean selectedTextBold = true;

    private float textSize = 30f;
    private boolean textBold = false;

    private Drawable bgDrawable;
    private Drawable pressedBgDrawable;

    public YCSideBar(Context context) {
        super(context);
    }

    public YCSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YCSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(Drawable bgDrawable) {
        // Only stored here; it is applied the next time doAsActionUp runs.
        this.bgDrawable = bgDrawable;
    }

    public Drawable getPressedBgDrawable() {
        return pressedBgDrawable;
    }

    public void setPressedBgDrawable(Drawable pressedBgDrawable) {
        this.pressedBgDrawable = pressedBgDrawable;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public void setSelectedTextSize(float selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        invalidate();
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        invalidate();
    }

    public boolean isSelectedTextBold() {
        return selectedTextBold;
    }

    public void setSelectedTextBold(boolean selectedTextBold) {
        this.selectedTextBold = selectedTextBold;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        invalidate();
    }

    public void setTextView(TextView mTextDialog) {
        // Optional TextView that shows the current letter during a touch and is hidden on release.
        this.mTextDialog = mTextDialog;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division, so 810 pixels over 27 entries gives 30 pixels per slot. Any remainder
        // is left blank at the bottom.
        int singleHeight = height / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            //设置画笔的画笔风格  抗锯齿  让绘制的图像更加平滑
            paint.setAntiAlias(true);


            if (i == choose) {
                //设置画笔颜色
                paint.setColor(selectedTextColor);


                //设置字体的大小
                paint.setTextSize(selectedTextSize);
                paint.setFakeBoldText(selectedTextBold);
            } else {

                //设置画笔颜色
                paint.setColor(textColor);

                //设置字体的大小
                paint.setTextSize(textSize);

                paint.setFakeBoldText(textBold);
            }


            //默认定位是中间，
            //这里需计算字母的宽度，使要绘制的字母位于中间
            //  第i个字母的初始位置 + (字母的高度 * 0.5) + (字母高度偏移)
            float xPos = width / 2.0f - paint.measureText(letters[i]) / 2;
            // The slot's middle plus getOffsetY gives a baseline that centres the glyph. For
            // example, slot 2 with 30-pixel slots is centred at 75.
            float yPos = singleHeight * i + (singleHeight * 0.5f) + getOffsetY(paint);

            //绘制图像
            canvas.drawText(letters[i], xPos, yPos, paint);
            //释放画笔
            paint.reset();
        }

    }

    /**
     * 获取字体偏移量
     */

    private int getOffsetY(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        //确定baseline偏移量 + ，-的问题
        int offSetY = (int) ((fm.descent - fm.ascent) / 2.0f - fm.descent);
        return offSetY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        //获取当前的TouchAction
        final int action = event.getAction();

        //获取点击的Y坐标
        final float y = event.getY();
        //获取上一次选择的位置
        final int oldChoose = choose;
        final  OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        //计算出实际的Y坐标
        final int i = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doAsActionUp();
                break;
            // Every action other than up and cancel, including each move, calls onDown and sets
            // the pressed background again, not only the first press.
            default:
                if (listener != null) {
                    listener.onDown();
                }

                setBackground(pressedBgDrawable);
                //如果位置变化，才记录当前的位置,
                //否则会一直让textView显示
                if (oldChoose != i) {
                    if (i >= 0 && i < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[i]);
                        }

                        if (mTextDialog != null) {
                            mTextDialog.setText(letters[i]);
                            mTextDialog.setVisibility(VISIBLE);
                        }

                        choose = i;
                        invalidate();
                    }
                }
                break;
        }


        // super.dispatchTouchEvent is never called, so onTouchEvent and any touch or click
        // listener set on this view are bypassed. The bar still receives the whole gesture.
        return true;
    }


    public void doAsActionUp(){
        // A null bgDrawable clears the background here.
        setBackground(bgDrawable);
        choose = -1;
        invalidate();
        if (mTextDialog != null) {
            mTextDialog.setVisibility(GONE);
        }
        if (onTouchingLetterChangedListener != null) {
            onTouchingLetterChangedListener.onUp();
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * onDown fires on every touch event that is not a release. onTouchingLetterChanged fires only
     * when the slot changes, and onUp fires on release or cancel.
     */
    public interface OnTouchingLetterChangedListener {
        void onDown();

        void onTouchingLetterChanged(String s);

        void onUp();
    }
}
