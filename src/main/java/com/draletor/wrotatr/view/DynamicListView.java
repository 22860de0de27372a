/*
 * Reorders rows by dragging. A long press captures the row into a bitmap and hides the row.
 * onTouchEvent then moves that bitmap with the finger, swaps adapter items as it passes a
 * neighbour, scrolls near the edges, and drops on up or cancel. A non-null mHoverCell marks a drag
 * in progress. mMobilePosition follows the dragged item's adapter position through every swap, and
 * mHoverTop is where dispatchDraw paints the bitmap. switchCells casts the adapter to
 * AnimationAdapter, so any adapter set here must be one.
 */
package com.draletor.wrotatr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draletor.wrotatr.adapter.swinginadapters.AnimationAdapter;

/**
 * A ListView whose rows are reordered by dragging: a long press lifts a row, dragging it past a
 * neighbour swaps the two items in the adapter, and releasing drops it and calls the
 * {@link DropListener}.
 *
 */
public class DynamicListView extends ListView {

    public interface DropListener {
        void onDrop(View mobileView);
    }

    /**
     * Pixels scrolled per move event while the hover bitmap sticks out past the top or bottom
     * edge.
     */
    private static final int SCROLL_STEP = 15;

    private DropListener mDropListener;
    private Bitmap mHoverCell;
    /**
     * Top of the hover bitmap in list coordinates, read by dispatchDraw, switchCells and
     * scrollAtEdges.
     */
    private int mHoverTop;
    private int mMobilePosition = INVALID_POSITION;
    /**
     * mDownY and mDownTop are the finger y at press and the row top at lift, the two anchors each
     * move measures from.
     */
    private int mDownY;
    private int mDownTop;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                // Returning true consumes the long press, so no item click follows the drag.
                return true;
            }
        });
    }

    public void setOnDropListener(DropListener dropListener) {
        mDropListener = dropListener;
    }

    private void startDrag(View view, int position) {
        // view.draw renders the row into this bitmap, so the picture can move while the real row
        // stays hidden.
        mHoverCell = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mHoverCell));
        mHoverTop = view.getTop();
        mDownTop = view.getTop();
        mMobilePosition = position;
        view.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every press, because the long press that starts a drag comes later
                // in the same gesture.
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHoverCell != null) {
                    // The offset is measured from the press, not from the previous move: pressing
                    // at 200 on a row whose top is 120 and moving to 250 gives a hover top of 170.
                    mHoverTop = mDownTop + (int) event.getY() - mDownY;
                    switchCells();
                    scrollAtEdges();
                    invalidate();
                    // Consuming the move keeps the ListView from scrolling under the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHoverCell != null) {
                    drop();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the lifted item with its neighbour once the lifted row's centre passes the
     * neighbour's centre.
     */
    private void switchCells() {
        int hoverCentre = mHoverTop + mHoverCell.getHeight() / 2;
        // getChildAt takes an index among visible children, so positions are shifted by the first
        // visible one; a neighbour that is off screen gives null and no swap.
        View below = getChildAt(mMobilePosition + 1 - getFirstVisiblePosition());
        View above = getChildAt(mMobilePosition - 1 - getFirstVisiblePosition());
        int target = mMobilePosition;
        // Example: a row 100 high with its top at 200 has its centre at 250, so a hover top of 201
        // with a 100-high bitmap puts the hover centre at 251 and moves the item down. At most one
        // step happens per move event.
        if (below != null && mMobilePosition + 1 < getCount()
                && hoverCentre > below.getTop() + below.getHeight() / 2) {
            target = mMobilePosition + 1;
        } else if (above != null && mMobilePosition > 0
                && hoverCentre < above.getTop() + above.getHeight() / 2) {
            target = mMobilePosition - 1;
        }
        if (target != mMobilePosition) {
            ((AnimationAdapter) getAdapter()).swapItems(mMobilePosition, target);
            // Following the item lets drop and layoutChildren find whichever row now holds it.
            mMobilePosition = target;
        }
    }

    private void scrollAtEdges() {
        if (mHoverTop < 0) {
            smoothScrollBy(-SCROLL_STEP, 0);
        } else if (mHoverTop + mHoverCell.getHeight() > getHeight()) {
            smoothScrollBy(SCROLL_STEP, 0);
        }
    }

    private void drop() {
        View mobileView = getChildAt(mMobilePosition - getFirstVisiblePosition());
        // Drag state is cleared before onDrop, so the listener sees a list with no drag in
        // progress.
        mHoverCell = null;
        mMobilePosition = INVALID_POSITION;
        if (mobileView != null) {
            mobileView.setVisibility(VISIBLE);
        }
        invalidate();
        if (mDropListener != null) {
            // mobileView is null when the dropped item's row is off screen.
            mDropListener.onDrop(mobileView);
        }
    }

    /**
     * Rows move between views as the list lays them out, so only the row of the lifted item
     * stays hidden under the hover cell.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // When no drag is running, every row is made visible again, including the one
            // startDrag hid.
            boolean lifted = mHoverCell != null && getFirstVisiblePosition() + i == mMobilePosition;
            getChildAt(i).setVisibility(lifted ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            // Drawn after the children so it sits on top, aligned to the first child's left edge,
            // or to 0 when there are no children.
            canvas.drawBitmap(mHoverCell, getChildAt(0) == null ? 0 : getChildAt(0).getLeft(), mHoverTop, null);
        }
    }

}
