/*
 * Static entry points for Kotlin set helpers. Each method hands its arguments unchanged to
 * SetsKt__SetsJVMKt, SetsKt__SetsKt or the superclass SetsKt___SetsKt, and returns raw Set types.
 */
package kotlin.collections;

import java.util.Set;

public final class SetsKt extends SetsKt___SetsKt {
    public static Set createSetBuilder() {
        return SetsKt__SetsJVMKt.createSetBuilder();
    }

    public static Set createSetBuilder(int size) {
        return SetsKt__SetsJVMKt.createSetBuilder(size);
    }

    public static Set build(Set builder) {
        return SetsKt__SetsJVMKt.build(builder);
    }

    public static Set emptySet() {
        return SetsKt__SetsKt.emptySet();
    }

    public static Set setOfNotNull(Object element) {
        return SetsKt__SetsKt.setOfNotNull(element);
    }

    /**
     * The single-element overload forwards to the JVM helper, while the varargs overload forwards
     * to SetsKt__SetsKt, so a Java caller's argument count decides which helper runs.
     */
    public static Set setOf(Object element) {
        return SetsKt__SetsJVMKt.setOf(element);
    }

    public static Set mutableSetOf(Object... elements) {
        return SetsKt__SetsKt.mutableSetOf(elements);
    }

    public static Set setOf(Object... elements) {
        return SetsKt__SetsKt.setOf(elements);
    }

    /**
     * minus and plus forward to SetsKt___SetsKt, which this class also extends.
     */
    public static Set minus(Set set, Object element) {
        return SetsKt___SetsKt.minus(set, element);
    }

    public static Set plus(Set set, Object element) {
        return SetsKt___SetsKt.plus(set, element);
    }

    public static Set plus(Set set, Iterable elements) {
        return SetsKt___SetsKt.plus(set, elements);
    }
}
