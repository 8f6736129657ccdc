/*
 * Flips through rows built by an adapter on a timer. setAdapter builds and binds every row once,
 * and a runnable that reposts itself calls showNext every FLIP_INTERVAL while the view is
 * attached. Each start removes any pending post, and detaching removes it too, so at most one flip
 * chain is queued.
 */
package com.lordedex.pharmacy.view.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * 上下翻滚的跑马灯: shows the adapter's items one at a time and, with more than one, moves on to
 * the next every few seconds while it is attached, the new row sliding in from below.
 */
public class XMarqueeView extends ViewAnimator {

    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    /**
     * showNext wraps from the last row back to the first, so the cycle never ends by itself.
     */
    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, FLIP_INTERVAL);
        }
    };

    public XMarqueeView(Context context) {
        this(context, null);
    }

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Offsets are relative to the row's own height: the new row rises from one height below
        // into place while the old one moves one height up and out.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * Rows are bound only here, so later changes to the adapter's list show only once setAdapter
     * is called again.
     */
    public void setAdapter(XMarqueeViewAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.onCreateView(this);
            adapter.onBindView(this, view, i);
            addView(view);
        }
        startFlipping();
    }

    private void startFlipping() {
        removeCallbacks(flipRunnable);
        if (getChildCount() > 1) {
            postDelayed(flipRunnable, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(flipRunnable);
    }
}
