// Stand-in for the simplecityapps recyclerview-fastscroll library: a list that draws a scroll
// thumb in the thumb colour and, while it scrolls, a popup with the first shown row's number.
package com.simplecityapps.recyclerview_fastscroll.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class FastScrollRecyclerView extends RecyclerView {
    private final Paint thumb = new Paint();
    private final Paint popup = new Paint();
    private final Paint popupText = new Paint();
    private boolean scrolling;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupText.setTextSize(48);
        popupText.setTextAlign(Paint.Align.CENTER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
                invalidate();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setThumbColor(int color) {
        thumb.setColor(color);
    }

    public void setPopupBgColor(int color) {
        popup.setColor(color);
    }

    public void setPopupTextColor(int color) {
        popupText.setColor(color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getCount();
        if (count == 0 || getChildCount() >= count) return;
        int height = getHeight();
        float top = (float) height * getFirstVisiblePosition() / count;
        float bottom = top + Math.max(48, (float) height * getChildCount() / count);
        canvas.drawRect(getWidth() - 12, top, getWidth(), bottom, thumb);
        if (scrolling) {
            canvas.drawCircle(getWidth() - 100, top + 44, 44, popup);
            // Shows the first row's 1-based number, whereas the library shows the section name its
            // adapter gives, while the thumb is dragged.
            canvas.drawText(String.valueOf(getFirstVisiblePosition() + 1), getWidth() - 100, top + 60, popupText);
        }
    }
}
