// Stand-in for NewbieGuide's overlay: dims around the highlighted view, shows the hints; a tap moves on.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

class GuideLayout extends FrameLayout {
    private final List<GuidePage> pages;
    private final List<View> hints = new ArrayList<>();
    private final Paint dim = new Paint();
    private int index;

    GuideLayout(Context context, List<GuidePage> pages) {
        super(context);
        this.pages = pages;
        setWillNotDraw(false);
        dim.setColor(0xB0000000);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                if (index < GuideLayout.this.pages.size()) {
                    showPage();
                } else if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(GuideLayout.this);
                }
            }
        });
        showPage();
    }

    private void showPage() {
        removeAllViews();
        hints.clear();
        GuidePage page = pages.get(index);
        for (int i = 0; i < page.guides.size(); i++) {
            View hint = LayoutInflater.from(getContext()).inflate(page.guides.get(i).layout, this, false);
            addView(hint);
            hints.add(hint);
        }
        requestLayout();
        invalidate();
    }

    private Rect rectOf(View view) {
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationOnScreen(mine);
        view.getLocationOnScreen(its);
        int left = its[0] - mine[0];
        int top = its[1] - mine[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        GuidePage page = pages.get(index);
        for (int i = 0; i < hints.size(); i++) {
            View hint = hints.get(i);
            Rect rect = rectOf(page.views.get(i));
            int w = hint.getMeasuredWidth();
            int h = hint.getMeasuredHeight();
            int x;
            int y;
            switch (page.guides.get(i).gravity) {
                case Gravity.TOP:
                    x = rect.left;
                    y = rect.top - h;
                    break;
                case Gravity.LEFT:
                    x = rect.left - w;
                    y = rect.top;
                    break;
                case Gravity.RIGHT:
                    x = rect.right;
                    y = rect.top;
                    break;
                default:
                    x = rect.left;
                    y = rect.bottom;
                    break;
            }
            x = Math.max(0, Math.min(x, getWidth() - w));
            hint.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GuidePage page = pages.get(index);
        if (page.views.isEmpty()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            return;
        }
        // Only the first highlighted view is left undimmed in this stub, while NewbieGuide clears
        // a hole for every highlight added to the page.
        Rect rect = rectOf(page.views.get(0));
        canvas.drawRect(0, 0, getWidth(), rect.top, dim);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, dim);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, dim);
    }
}
