/*
 * An AdapterView that makes one child for every adapter item and lays them out left to right,
 * shifted by a scroll offset. Item views are rebuilt in onMeasure whenever dataChanged is set by
 * the observer or setAdapter. Drags change scrollOffset directly. A fling runs a Scroller whose
 * position onLayout reads, reposting layout passes until the fling ends. onLayout also works out
 * maxOffset, which bounds both dragging and flinging.
 */
package com.xy.profit.allian.ui.horizontiallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表：按从左到右的顺序排列适配器的所有条目
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Starts true so the first measure pass builds the children.
     */
    private boolean dataChanged = true;
    /**
     * Kept between 0 and maxOffset by onLayout, so a drag past either end is cut off on the next
     * layout.
     */
    private int scrollOffset = 0;//当前横向滚动的距离
    /**
     * Set in onLayout; a fling before the first layout is bounded by 0.
     */
    private int maxOffset = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only a flag and a layout request are set here; the rebuild itself waits for
            // onMeasure.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling in progress when a finger touches down. Returning true is
                // required for the detector to report the scroll, fling and tap that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops a scrolling parent from taking over the gesture once a horizontal drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, so the offset grows and the
                // items move left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // increase the offset; the fling is limited to the range 0 to maxOffset.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // Children are added in adapter order, so child index i is also adapter position
                // i.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    // Tap and hit rects both use this view's coordinates, so no scroll correction
                    // is needed.
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The observer is removed from the old adapter so its later changes no longer rebuild
            // this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts scrolled to its first item.
        scrollOffset = 0;
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is never a selected view, and setSelection does
        // nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            // Every item view is recreated with a null convertView, so adapter views are not
            // reused between rebuilds.
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own layout params default to wrap_content in both
                    // directions.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an exact parent height, children get that height minus padding; otherwise they
        // measure freely and the tallest sets this view's height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A fixed positive width is honoured exactly; match_parent (-1) and wrap_content (-2)
            // both let the child choose its width.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While a fling runs, its current position becomes the offset and another layout is
        // posted, so the list moves frame by frame until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // Three children 200 px wide in a 400 px inner width give a total of 600 and a maxOffset
        // of 200; when the items fit, maxOffset is 0 and the list cannot scroll.
        maxOffset = Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));

        // The first child starts at the left padding minus the offset; with an offset of 150 it
        // begins 150 px left of the padding and partly off screen.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the gesture detector, whose callbacks change the offset
        // and request layouts.
        return gestureDetector.onTouchEvent(event);
    }
}
