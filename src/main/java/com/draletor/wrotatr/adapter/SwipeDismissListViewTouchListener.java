/*
 * Turns horizontal drags on list rows into dismissals. It is set up by passing the list and a
 * DismissCallbacks, then registering this as the list's touch listener along with the listener
 * from makeScrollListener. ACTION_DOWN records the dismissable row under the finger and starts a
 * velocity tracker. ACTION_MOVE decides whether the gesture is a swipe and, once it is, slides and
 * fades that row. ACTION_UP either animates the row off screen and hands it to performDismiss, or
 * snaps it back. The down fields are per-gesture state that reset clears after every UP or CANCEL,
 * so dismiss animations work from copies taken before the reset.
 */
package com.draletor.wrotatr.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Dismisses a list row that is dragged or flung sideways: the row slides out, collapses, and
 * then {@link DismissCallbacks#onDismiss} hears its position. Taps and vertical scrolling stay
 * the list's.
 *
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels a finger must travel sideways before a move can become a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;

    /**
     * Set by the listener from makeScrollListener; while true, new downs pick no row and moves are
     * ignored.
     */
    private boolean mPaused;
    private boolean mShowcase;

    private float mDownX;
    private float mDownY;
    /**
     * Becomes true once a move passes the swipe test and stays true until reset, so the row keeps
     * following the finger even if later moves turn vertical.
     */
    private boolean mSwiping;
    /**
     * Adapter position of the touched row, kept apart from the view because the list recycles row
     * views.
     */
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private VelocityTracker mVelocityTracker;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform's scaled minimum, so a slow sideways
        // release on a short drag snaps back instead of dismissing.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // One duration serves the slide-out, the snap-back and the collapse.
        mAnimationTime = listView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * While a hint overlay is on screen, touches are left alone.
     */
    public void setShowcase(boolean showcase) {
        mShowcase = showcase;
    }

    /**
     * Swiping pauses while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll pauses swiping; a fling or an idle list clears the
                // flag.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mShowcase) {
            return false;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mPaused) {
                    findDownView(motionEvent);
                }
                // Returning false leaves the down with the list, so taps and scrolls still start
                // normally; this listener only watches until a swipe is confirmed.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A null tracker means the down found no dismissable row, or the gesture already
                // ended, so the move belongs to the list.
                if (mVelocityTracker == null || mPaused) {
                    return false;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Example with slop 16: a move of dx 30 and dy 10 starts a swipe, since 30 > 16
                // and 10 < 15; dx 30 with dy 20 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Stops the list and its parents from taking the rest of the gesture for
                    // scrolling.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list's own press and scroll are cancelled while the row follows.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Fades linearly to nothing at half the list width: for width 1000 and dx 250,
                    // alpha is 1 - 500/1000 = 0.5.
                    mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth()));
                    // Consuming the move keeps the list from also scrolling under the dragged row.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float upDeltaX = motionEvent.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                // Dragging past half the list width dismisses regardless of speed; the width is
                // halved with integer division.
                boolean dismiss = Math.abs(upDeltaX) > mListView.getWidth() / 2;
                // A fling can dismiss only when its horizontal speed lies within the min and max
                // bounds and beats the vertical speed.
                if (!dismiss && mSwiping && mMinFlingVelocity <= Math.abs(velocityX)
                        && Math.abs(velocityX) <= mMaxFlingVelocity && velocityY < Math.abs(velocityX)) {
                    // A fling counts only in the direction of the drag.
                    dismiss = (velocityX < 0) == (upDeltaX < 0);
                }
                if (mSwiping && dismiss) {
                    // These are copies of the row and position, because reset below clears the
                    // fields before the slide animation ends.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    // Slides the row the full list width toward the side it was dragged, fading it
                    // out.
                    downView.animate()
                            .translationX(upDeltaX > 0 ? mListView.getWidth() : -mListView.getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener stays attached to the view's shared animator,
                                    // so it is cleared before any later animation on this row
                                    // could run the dismiss again.
                                    downView.animate().setListener(null);
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mSwiping) {
                    // When the row is not dismissed, it eases back to its place and full opacity.
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                // Runs whether or not a dismiss animation is still playing, ending this gesture's
                // tracking.
                reset();
                return false;
            case MotionEvent.ACTION_CANCEL:
                // A cancel after a swipe started returns the row; before that, the row was never
                // moved.
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                return false;
            default:
                return false;
        }
    }

    /**
     * Finds the row under the finger, if the callbacks let it be dismissed.
     */
    private void findDownView(MotionEvent motionEvent) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        // Hit rects are in the list's coordinates, so raw screen coordinates are shifted by the
        // list's screen position.
        int x = (int) motionEvent.getRawX() - listViewCoords[0];
        int y = (int) motionEvent.getRawY() - listViewCoords[1];
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            // The first child whose bounds hold the point decides; if canDismiss refuses it, no
            // tracker is created and the rest of the gesture is left to the list.
            if (rect.contains(x, y)) {
                int position = mListView.getPositionForView(child);
                if (mCallbacks.canDismiss(position)) {
                    mDownView = child;
                    mDownPosition = position;
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    // The tracker obtained here is recycled in reset.
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                return;
            }
        }
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Collapses the dismissed row, then reports it and gives the row view back its shape, since
     * the list recycles it.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalLayoutHeight = lp.height;

        // Shrinks the row's layout height from its current height to 1 pixel, relaying out the
        // list each frame so the rows below move up.
        ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The position goes out in a one-element array, since the interface takes several
                // positions in reverse order.
                mCallbacks.onDismiss(mListView, new int[]{dismissPosition});
                dismissView.setAlpha(1f);
                dismissView.setTranslationX(0);
                // originalLayoutHeight is the layout-params value, which may be WRAP_CONTENT or
                // MATCH_PARENT, not the measured height the collapse started from.
                lp.height = originalLayoutHeight;
                dismissView.setLayoutParams(lp);
            }
        });
        animator.start();
    }

}
