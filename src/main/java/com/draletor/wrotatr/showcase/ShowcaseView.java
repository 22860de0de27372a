/*
 * Builds an overlay added to the activity's decor view, with a vertical panel of title, text and
 * button as its only child. The overlay starts invisible and listens to global layout. Each pass
 * finds the target (the given view, or the numbered child of the first ActionMenuView in the
 * window), computes its centre, moves the panel to the half of the screen away from it and
 * redraws. The first pass that finds a laid-out target makes the overlay visible and calls
 * onShowcaseViewShow; hide detaches it and calls onShowcaseViewHide. onDraw and onTouchEvent share
 * the centre and radius, so the hole that shows the target is also where touches pass through.
 */
package com.draletor.wrotatr.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletor.wrotatr.R;

/**
 * A hint laid over the activity's window: it dims the screen but for a circle around its target,
 * with a title, a text and an OK button that hides it. It comes on screen once its target is laid
 * out.
 *
 */
public class ShowcaseView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The type of insertShowcaseViewWithType whose target is an action bar item, given by its
     * position.
     */
    public static final int ITEM_ACTION_ITEM = 3;

    private static final float INDICATOR_RADIUS_DP = 94;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final LinearLayout mContent;
    private View mTarget;
    /**
     * Stays -1 until insertShowcaseViewWithType sets it, and is used only when no target view was
     * given.
     */
    private int mActionItemPosition = -1;
    /**
     * Multiplies the circle radius, changing both the drawn hole and the touch-through area.
     */
    private float mScale = 1f;
    private float mCentreX;
    private float mCentreY;
    /**
     * Guards the show callback so it fires once, even though onGlobalLayout runs on every layout.
     */
    private boolean mShown;
    private OnShowcaseEventListener mListener;

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private ShowcaseView(Context context, int title, int text) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.ShowcaseView,
                R.attr.showcaseViewStyle, R.style.ShowcaseView);
        // The default colours apply where the theme attributes are unset.
        mPaint.setColor(a.getColor(R.styleable.ShowcaseView_sv_backgroundColor, 0xCC000000));
        int titleColor = a.getColor(R.styleable.ShowcaseView_sv_titleTextColor, 0xFF33B5E5);
        int detailColor = a.getColor(R.styleable.ShowcaseView_sv_detailTextColor, 0xFFFFFFFF);
        int buttonBackground = a.getColor(R.styleable.ShowcaseView_sv_buttonBackgroundColor, 0xFF33B5E5);
        int buttonForeground = a.getColor(R.styleable.ShowcaseView_sv_buttonForegroundColor, 0xFFFFFFFF);
        a.recycle();

        // FrameLayout skips onDraw without this, and the dimmed backdrop would not be drawn.
        setWillNotDraw(false);
        // Stays hidden until onGlobalLayout has a centre, so the circle never appears in the wrong
        // place first.
        setVisibility(INVISIBLE);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(24);
        mContent.setPadding(padding, padding, padding, padding);
        mContent.addView(newText(context, R.id.showcase_title_text, title, R.style.ShowcaseTitleText, titleColor));
        mContent.addView(newText(context, R.id.showcase_sub_text, text, R.style.ShowcaseText, detailColor));

        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.showcase_button, mContent, false);
        // mutate gives this button its own drawable state, so the colour filter does not tint
        // other buttons sharing the same background.
        button.getBackground().mutate().setColorFilter(buttonBackground, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(buttonForeground);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        mContent.addView(button);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newText(Context context, int id, int text, int style, int color) {
        TextView textView = new TextView(context);
        textView.setId(id);
        textView.setTextAppearance(context, style);
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }

    private int dp(float dp) {
        // Truncates: 24 dp at density 1.5 gives 36 px, and 94 dp gives 141 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public static ShowcaseView insertShowcaseView(View view, Activity activity, int title, int text,
                                                  Object options) {
        ShowcaseView showcaseView = new ShowcaseView(activity, title, text);
        showcaseView.mTarget = view;
        return insert(showcaseView, activity);
    }

    /**
     * Shows the hint over a target of the given type: ITEM_ACTION_ITEM, the action bar item at
     * position itemId.
     */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity,
                                                          int title, int text, Object options) {
        ShowcaseView showcaseView = new ShowcaseView(activity, title, text);
        if (type == ITEM_ACTION_ITEM) {
            showcaseView.mActionItemPosition = itemId;
        }
        return insert(showcaseView, activity);
    }

    private static ShowcaseView insert(ShowcaseView showcaseView, Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Fills the decor view, so the dimming covers the whole window, including the action bar.
        decor.addView(showcaseView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is removed only in hide, so it keeps running on later layouts.
        showcaseView.getViewTreeObserver().addOnGlobalLayoutListener(showcaseView);
        return showcaseView;
    }

    public void setShowcaseIndicatorScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        mListener = listener;
    }

    public void hide() {
        // Removing the listener first stops later layout passes from redrawing or re-running the
        // show logic.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // When the overlay is already detached this does nothing, so the hide callback does not
        // fire twice.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (mListener != null) {
                mListener.onShowcaseViewHide(this);
            }
        }
    }

    /**
     * Places the circle on the target once it is laid out, and the texts in the other half of
     * the screen.
     */
    @Override
    public void onGlobalLayout() {
        View target = mTarget != null ? mTarget : findActionItem(getRootView());
        // Waits for a target that has a size and for the overlay's own layout; the next layout
        // pass tries again.
        if (target == null || target.getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] location = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        // Both locations are window-relative, so subtracting the overlay's own location gives the
        // target centre in this view's coordinates.
        mCentreX = targetLocation[0] - location[0] + target.getWidth() / 2f;
        mCentreY = targetLocation[1] - location[1] + target.getHeight() / 2f;
        LayoutParams params = (LayoutParams) mContent.getLayoutParams();
        // Example: with overlay height 1000, centre Y 200 puts the panel at the bottom and centre
        // Y 700 puts it at the top.
        int gravity = mCentreY < getHeight() / 2f ? Gravity.BOTTOM : Gravity.TOP;
        // Gravity changes only when needed, since setLayoutParams requests a new layout, which
        // fires this listener again.
        if (params.gravity != gravity) {
            params.gravity = gravity;
            mContent.setLayoutParams(params);
        }
        invalidate();
        if (!mShown) {
            mShown = true;
            setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onShowcaseViewShow(this);
            }
        }
    }

    private View findActionItem(View view) {
        if (view instanceof ActionMenuView) {
            // The first ActionMenuView found depth-first decides; getChildAt gives null for an
            // out-of-range position, and the search then goes on in later branches.
            return ((ActionMenuView) view).getChildAt(mActionItemPosition);
        }
        // Skips this overlay's own subtree.
        if (view instanceof ViewGroup && view != this) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findActionItem(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private float getRadius() {
        return dp(INDICATOR_RADIUS_DP) * mScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // EVEN_ODD leaves the area covered by both the rectangle and the circle unfilled, cutting
        // the hole.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addCircle(mCentreX, mCentreY, getRadius(), Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Touches inside the circle reach the target underneath; all others stop here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCentreX;
        float dy = event.getY() - mCentreY;
        return dx * dx + dy * dy > getRadius() * getRadius();
    }

}
