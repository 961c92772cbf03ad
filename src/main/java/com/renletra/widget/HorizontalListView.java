/*
 * Puts every adapter item side by side in one row on each layout pass and scrolls the row by
 * dragging. A data change only requests a layout. onLayout rebuilds and places all children and
 * records contentWidth, which both scroll paths clamp against. lastX links the two touch methods:
 * the intercept records the down point, and onTouchEvent moves it along after each step.
 */
package com.renletra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, left to right, that scrolls sideways when wider than the screen;
 * a tap on an item goes to the item click listener. The views are asked for at layout time only.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter = null;
    private float lastX = 0;
    private int contentWidth = 0;

    /**
     * Both callbacks only schedule a layout, because onLayout rebuilds every child from the
     * adapter anyway.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The previous children are dropped, and each item view is asked for with no convert view,
        // so no view is reused between passes.
        removeAllViewsInLayout();
        int x = 0;
        int height = bottom - top;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The index is copied on each turn of the loop so that each click listener reports its
            // own position.
            final int position = i;
            final View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            // A positive width in the params is used exactly. WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so they let the child pick its own width. The height is always
            // the row's.
            child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
            // A click on the item view is passed to the AdapterView item click listener, with the
            // item's position and adapter id.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
            });
        }
        contentWidth = x;
        // Keeps the old scroll inside the new content. With contentWidth 800 and a view 480 wide,
        // a scroll of 500 becomes 320. If the content is narrower than the view, the upper bound
        // is negative, so the scroll becomes 0.
        scrollTo(Math.max(0, Math.min(getScrollX(), contentWidth - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        }
        // The gesture is taken from the children only after a move of more than 10 pixels from the
        // down point, so taps still reach the items.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The content follows the finger. With lastX at 200 and the finger now at 150, the
            // scroll grows by 50, and then the same clamp as in onLayout applies.
            int x = getScrollX() + (int) (lastX - event.getX());
            scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
            lastX = event.getX();
        }
        return true;
    }
}
