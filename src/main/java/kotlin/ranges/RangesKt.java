/*
 * Static entry points for Kotlin range, progression and clamping helpers. Each method forwards
 * unchanged to RangesKt___RangesKt, which is also the superclass, except rangeTo, which goes to
 * RangesKt__RangesKt. Overloads per primitive type let a Java caller pick a variant without
 * boxing; the Comparable forms take raw types.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt___RangesKt {
    /**
     * The value comes first and the bound second; for example coerceAtLeast(3, 5) gives 5 and
     * coerceAtLeast(7, 5) gives 7.
     */
    public static int coerceAtLeast(int value, int minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static float coerceAtLeast(float value, float minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static Comparable coerceAtLeast(Comparable value, Comparable minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    /**
     * coerceAtMost(12, 10) gives 10, and a value already at or below the maximum is returned as
     * is.
     */
    public static int coerceAtMost(int value, int maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(value, maximumValue);
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(value, maximumValue);
    }

    public static float coerceAtMost(float value, float maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(value, maximumValue);
    }

    /**
     * Clamps into the closed interval; with bounds 0 and 10, 15 gives 10, -3 gives 0 and 4 gives
     * 4. A minimum greater than the maximum throws.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static float coerceIn(float value, float minimumValue, float maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    /**
     * double has only this coerceIn overload here, with no coerceAtLeast or coerceAtMost forms.
     */
    public static double coerceIn(double value, double minimumValue, double maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static Comparable coerceIn(Comparable value, Comparable minimumValue, Comparable maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static int coerceIn(int value, ClosedRange range) {
        return RangesKt___RangesKt.coerceIn(value, range);
    }

    /**
     * Counts down inclusively, so downTo(5, 1) walks 5, 4, 3, 2, 1.
     */
    public static IntProgression downTo(int from, int to) {
        return RangesKt___RangesKt.downTo(from, to);
    }

    public static IntProgression reversed(IntProgression progression) {
        return RangesKt___RangesKt.reversed(progression);
    }

    public static IntProgression step(IntProgression progression, int step) {
        return RangesKt___RangesKt.step(progression, step);
    }

    /**
     * The end is excluded, so until(0, 3) covers 0, 1 and 2, and until(3, 3) is empty.
     */
    public static IntRange until(int from, int to) {
        return RangesKt___RangesKt.until(from, to);
    }

    /**
     * A long end makes the result a LongRange rather than an IntRange.
     */
    public static LongRange until(int from, long to) {
        return RangesKt___RangesKt.until(from, to);
    }

    /**
     * The only method that forwards to RangesKt__RangesKt; it builds a closed float range from two
     * bounds.
     */
    public static ClosedFloatingPointRange rangeTo(float from, float that) {
        return RangesKt__RangesKt.rangeTo(from, that);
    }
}
