/*
 * Local stand-in for PushDownAnim of the pushdownanim library, which no registry serves for this
 * build. Written from this app's calls only (extension/View.kt): while a view is pressed it is
 * scaled down with view.animate(), on release it is scaled back, and a click calls the listener.
 */
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class PushDownAnim {

    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /** Mode for setScale: the value is the scale factor while pressed, e.g. 0.89f. */
    private static final int MODE_SCALE = 0;

    private final View[] views;
    private int scaleMode = MODE_SCALE;
    private float scale = 0.97f;
    private long durationPush = 50;
    private long durationRelease = 125;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR;
    private TimeInterpolator interpolatorRelease = DEFAULT_INTERPOLATOR;

    private PushDownAnim(View[] views) {
        this.views = views;
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        PushDownAnim anim = new PushDownAnim(views);
        for (View view : views) {
            if (view != null) {
                anim.attach(view);
            }
        }
        return anim;
    }

    /**
     * Mode 0: value is the scale factor while pressed. Any other mode: value is how many dp the
     * view shrinks by across its width.
     */
    public PushDownAnim setScale(int mode, float value) {
        this.scaleMode = mode;
        this.scale = value;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        this.durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        this.durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        this.interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        this.interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
        return this;
    }

    private void attach(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animate(v, pressedScale(v), durationPush, interpolatorPush);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animate(v, 1f, durationRelease, interpolatorRelease);
                    break;
                default:
                    break;
            }
            // Not consumed: the view's own touch handling still turns the tap into a click.
            return false;
        });
    }

    private float pressedScale(View view) {
        if (scaleMode == MODE_SCALE) {
            return scale;
        }
        int width = view.getWidth();
        if (width <= 0) {
            return 1f;
        }
        float shrink = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale,
                view.getResources().getDisplayMetrics());
        return Math.max(0f, (width - shrink) / width);
    }

    private static void animate(View view, float toScale, long duration, TimeInterpolator interpolator) {
        view.animate().cancel();
        view.animate()
                .scaleX(toScale)
                .scaleY(toScale)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start();
    }
}
