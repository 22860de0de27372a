/*
 * Decorates another BaseAdapter. Data calls and observer registration go to the wrapped adapter,
 * so that adapter's own notifyDataSetChanged reaches list views attached to this wrapper. getView
 * builds the row through the wrapped adapter, then, for a position beyond any already animated,
 * plays the subclass's animators on it together. Animation only runs after setAbsListView has been
 * given a non-null list.
 */
package com.draletor.wrotatr.adapter.swinginadapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.draletor.wrotatr.adapter.WallpaperListAdapter;

/**
 * Wraps a {@link BaseAdapter}, passing its calls on to it, and animates each row with
 * {@link #getAnimators(ViewGroup, View)} the first time its position is shown.
 */
public abstract class AnimationAdapter extends BaseAdapter {

    private static final long ANIMATION_DURATION = 400;

    private final BaseAdapter mDecoratedBaseAdapter;
    private AbsListView mAbsListView;
    /**
     * Highest position animated so far; it only grows, so rows scrolled back into view are not
     * animated again, and starting at -1 lets position 0 animate first.
     */
    private int mLastAnimatedPosition = -1;

    public AnimationAdapter(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    public void setAbsListView(AbsListView listView) {
        mAbsListView = listView;
    }

    public abstract Animator[] getAnimators(ViewGroup parent, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
        // Example: after rows 0 to 5 were animated, row 3 coming back does nothing, while row 6
        // animates and becomes the new mark.
        if (mAbsListView != null && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(getAnimators(parent, view));
            // The set's duration overrides the durations of each animator returned by
            // getAnimators.
            set.setDuration(ANIMATION_DURATION);
            set.start();
        }
        return view;
    }

    /**
     * Passes a drag's swap on to the wallpaper list underneath.
     */
    public void swapItems(int positionOne, int positionTwo) {
        // Any other kind of wrapped adapter ignores the swap.
        if (mDecoratedBaseAdapter instanceof WallpaperListAdapter) {
            ((WallpaperListAdapter) mDecoratedBaseAdapter).swapItems(positionOne, positionTwo);
        }
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public void notifyDataSetChanged() {
        mDecoratedBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers registered on the wrapper are registered on the wrapped adapter instead, which
        // is why its notifications reach the list.
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }

}
