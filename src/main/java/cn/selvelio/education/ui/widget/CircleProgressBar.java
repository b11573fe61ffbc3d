/*
 * Draws a horizontal slider: a thin track with a round thumb as tall as the view, placed by a
 * progress value from 0 to 1. Progress is set through setProgress or, once a listener is set, from
 * touch positions that are reported to it. While a finger is down, setProgress calls are ignored
 * so the touch position wins.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleProgressBar extends View {
    private Paint paint;
    private float progress;
    private int color =Color.WHITE;
    private boolean isDown;
    /**
     * 仅做构造需要使用
     */
    public CircleProgressBar(Context context) {
        this(context,null);
    }

    /**
     * 仅做构造需要使用
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }
    public void setColor(int color){
        this.color = color;
        invalidate();
    }
    public void setProgress(float progress){
        if(isDown){//如果按下则不处理
            return;
        }
        // Clamps into [0,1]: 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0,progress);
        this.progress = Math.min(1,this.progress);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        float h = (float) getHeight()/2F;//得到设定的高度，计算一半高便是半圆的半径
        // With width 200 and height 40, h is 20 and the track spans x 20..180 and y 16..24, a band
        // 0.4h thick. Rounded corners are drawn only on API 21 and up.
        if (Build.VERSION.SDK_INT>=21){
            canvas.drawRoundRect(h,h*8F/10F,getWidth()-h,getHeight()-h*8F/10F,h,h, paint);
        }
        else {
            canvas.drawRect(h,h*8F/10F,getWidth()-h,getHeight()-h*8F/10F, paint);
        }
        // In the same example, progress 0.5 puts the thumb centre at 20+160*0.5 = 100.
        canvas.drawCircle(h+(getWidth()-h*2F)*progress,h,h, paint);
    }
    private OnControlProgressListener onControlProgressListener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {//处理控制事件
        if (onControlProgressListener==null){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                setProgressByX(event.getX());
                onControlProgressListener.onMove(this,event,progress);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDown = false;
                onControlProgressListener.onUp(this,event,progress);
                break;
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                setProgressByX(event.getX());
                onControlProgressListener.onDown(this,event,progress);
                break;
        }
        // Returning true for every action, DOWN included, keeps the later MOVE and UP events
        // coming to this view.
        return true;
    }

    /**
     * 根据x的位置设定进度
     */
    private void setProgressByX( float x){
        float h=(float)getHeight()/2F;//得到设定的高度，计算一半高便是半圆的半径
        float right = getWidth()-h;
        // Inverse of the drawing formula: x 60 gives (60-20)/(180-20) = 0.25. When width ≤ height
        // these bounds cover every x, so the division only runs with a positive denominator. This
        // writes progress directly and skips the isDown check in setProgress.
        if(x<=h){
            progress = 0;
        }else if(x>=right){
            progress = 1;
        }else{
            progress = (x-h)/(right-h);
        }
        invalidate();
    }

    public void setOnControlProgressListener(OnControlProgressListener onControlProgressListener) {
        this.onControlProgressListener = onControlProgressListener;
    }

    public interface OnControlProgressListener{
        void onMove(CircleProgressBar bar, MotionEvent event, float progress);
        void onDown(CircleProgressBar bar, MotionEvent event, float progress);
        void onUp(CircleProgressBar bar, MotionEvent event, float progress);
    }
}
