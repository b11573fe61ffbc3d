// Stand-in for the preview library's SmoothImageView: grows out of / shrinks into the thumbnail bounds.
package com.previewlibrary.wight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import uk.co.senab2.photoview2.PhotoView;

public class SmoothImageView extends PhotoView {

    public enum Status {
        STATE_IN, STATE_OUT
    }

    public interface onTransformListener {
        void onTransformCompleted(Status status);
    }

    private static final int DURATION = 300;
    private Rect thumbRect;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public void transformIn(final onTransformListener listener) {
        if (!ViewCompat.isLaidOut(this)) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    removeOnLayoutChangeListener(this);
                    transformIn(listener);
                }
            });
            return;
        }
        float[] thumb = thumbTransform();
        if (thumb == null) {
            done(listener, Status.STATE_IN);
            return;
        }
        setScaleX(thumb[0]);
        setScaleY(thumb[1]);
        setTranslationX(thumb[2]);
        setTranslationY(thumb[3]);
        animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        done(listener, Status.STATE_IN);
                    }
                }).start();
    }

    public void transformOut(final onTransformListener listener) {
        float[] thumb = ViewCompat.isLaidOut(this) ? thumbTransform() : null;
        if (thumb == null) {
            done(listener, Status.STATE_OUT);
            return;
        }
        animate().scaleX(thumb[0]).scaleY(thumb[1]).translationX(thumb[2]).translationY(thumb[3])
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        done(listener, Status.STATE_OUT);
                    }
                }).start();
    }

    private void done(onTransformListener listener, Status status) {
        if (listener != null) {
            listener.onTransformCompleted(status);
        }
    }

    /** Scale and translation (pivot at the top left) that map this view onto the thumbnail, or null. */
    private float[] thumbTransform() {
        if (thumbRect == null || thumbRect.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        setPivotX(0);
        setPivotY(0);
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new float[]{(float) thumbRect.width() / getWidth(), (float) thumbRect.height() / getHeight(),
                thumbRect.left - location[0] + getTranslationX(), thumbRect.top - location[1] + getTranslationY()};
    }
}
