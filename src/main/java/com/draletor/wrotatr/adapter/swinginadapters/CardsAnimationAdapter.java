/*
 * Supplies the animators that the AnimationAdapter base uses for each view of the wrapped adapter.
 * A view slides up from 500 pixels below its place while it flips about its horizontal axis from
 * 180 degrees, and both end at the view's resting state.
 */
package com.draletor.wrotatr.adapter.swinginadapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;

/**
 * Adapts an {@link BaseAdapter} to add a trivial "in-from-bottom-while-turning" animation to its views.
 */
public class CardsAnimationAdapter extends AnimationAdapter {

    public CardsAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 500, 0);
        // Decelerating slows the slide as the view nears its resting offset of 0.
        translationY.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator rotationX = ObjectAnimator.ofFloat(view, "rotationX", 180, 0);
        // Overshoot lets the flip swing slightly past 0 degrees before it settles, which gives the
        // card its springy landing.
        rotationX.setInterpolator(new OvershootInterpolator());
        return new Animator[]{translationY, rotationX};
    }
}
