// Stand-in for EasyPopup: a chained PopupWindow wrapper that can dim a view group behind it.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    private final PopupWindow mPopupWindow = new PopupWindow();
    private Context mContext;
    private View mContentView;
    private boolean mDimEnable;
    private float mDimValue = 0.7f;
    private int mDimColor = Color.BLACK;
    private ViewGroup mDimView;
    private ViewGroup mDimmed;
    private ColorDrawable mDim;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    private EasyPopup() {
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
            }
        });
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        mPopupWindow.setContentView(mContentView);
        return this;
    }

    public EasyPopup setWidth(int width) {
        mPopupWindow.setWidth(width);
        return this;
    }

    public EasyPopup setHeight(int height) {
        mPopupWindow.setHeight(height);
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        mPopupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mPopupWindow.setFocusable(enable);
        mPopupWindow.setOutsideTouchable(enable);
        mPopupWindow.setBackgroundDrawable(enable ? new ColorDrawable(Color.TRANSPARENT) : null);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        mDimColor = dimColor;
        return this;
    }

    public EasyPopup setDimView(ViewGroup dimView) {
        mDimView = dimView;
        return this;
    }

    /**
     * Does nothing in this stub, because each setter already acts on the PopupWindow; in
     * EasyPopup, apply() is what builds the popup from the settings made before it.
     */
    public EasyPopup apply() {
        return this;
    }

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        applyDim();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor) {
        applyDim();
        mPopupWindow.showAsDropDown(anchor);
    }

    public void showAtAnchorView(View anchor, int yGravity, int xGravity) {
        showAtAnchorView(anchor, yGravity, xGravity, 0, 0);
    }

    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        mContentView.measure(spec(mPopupWindow.getWidth()), spec(mPopupWindow.getHeight()));
        int w = mPopupWindow.getWidth() > 0 ? mPopupWindow.getWidth() : mContentView.getMeasuredWidth();
        int h = mPopupWindow.getHeight() > 0 ? mPopupWindow.getHeight() : mContentView.getMeasuredHeight();
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        switch (yGravity) {
            case YGravity.ABOVE:
                y -= ah + h;
                break;
            case YGravity.ALIGN_TOP:
                y -= ah;
                break;
            case YGravity.ALIGN_BOTTOM:
                y -= h;
                break;
            case YGravity.CENTER:
                y -= (ah + h) / 2;
                break;
        }
        switch (xGravity) {
            case XGravity.LEFT:
                x -= w;
                break;
            case XGravity.RIGHT:
                x += aw;
                break;
            case XGravity.ALIGN_RIGHT:
                x += aw - w;
                break;
            case XGravity.CENTER:
                x += (aw - w) / 2;
                break;
        }
        applyDim();
        mPopupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void applyDim() {
        if (!mDimEnable || mDimmed != null) return;
        ViewGroup target = mDimView;
        if (target == null && mContext instanceof Activity) {
            target = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
        }
        if (target == null) return;
        mDim = new ColorDrawable(mDimColor);
        mDim.setBounds(0, 0, target.getWidth(), target.getHeight());
        mDim.setAlpha((int) (255 * mDimValue));
        target.getOverlay().add(mDim);
        mDimmed = target;
    }

    private void clearDim() {
        if (mDimmed != null) mDimmed.getOverlay().remove(mDim);
        mDimmed = null;
    }
}
