/*
 * Local stand-in for BadgeDrawable of the nekocode Badge library, which no registry serves for
 * this build. Written from this app's calls only (Builder().type().textSize().padding()
 * .cornerRadius().text1().build(), then set on an ImageView): a Drawable that fills a rounded
 * rectangle and draws text1 centred in it.
 *
 * Sizes given to the Builder are read as dp (text size as sp) and turned into pixels with the
 * system display metrics, as the Builder has no Context.
 */
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BadgeDrawable extends Drawable {

    private static final int BADGE_COLOR = 0xFFE53935;
    private static final int TEXT_COLOR = Color.WHITE;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String text;
    private final float paddingLeft;
    private final float paddingTop;
    private final float paddingRight;
    private final float paddingBottom;
    private final float cornerRadius;

    private BadgeDrawable(Builder builder) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        this.text = builder.text1 == null ? "" : builder.text1;
        this.paddingLeft = dp(builder.paddingLeft, metrics);
        this.paddingTop = dp(builder.paddingTop, metrics);
        this.paddingRight = dp(builder.paddingRight, metrics);
        this.paddingBottom = dp(builder.paddingBottom, metrics);
        this.cornerRadius = dp(builder.cornerRadius, metrics);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(BADGE_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, builder.textSize, metrics));
    }

    private static float dp(float value, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(textHeight() + paddingTop + paddingBottom);
    }

    @Override
    public int getIntrinsicWidth() {
        int width = (int) Math.ceil(textPaint.measureText(text) + paddingLeft + paddingRight);
        // A short text still gives at least a round badge.
        return Math.max(width, getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        rect.set(bounds);
        float radius = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private float textSize = 12f;
        private float paddingLeft;
        private float paddingTop;
        private float paddingRight;
        private float paddingBottom;
        private float cornerRadius;
        private String text1;

        public Builder() {
        }

        /** Not kept: this stand-in draws text1 alone for every type. */
        public Builder type(int type) {
            return this;
        }

        public Builder textSize(float size) {
            this.textSize = size;
            return this;
        }

        /** The fifth value is the gap between two texts; with text1 alone it is not used. */
        public Builder padding(float left, float top, float right, float bottom, float center) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public Builder cornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder text1(String text) {
            this.text1 = text;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
