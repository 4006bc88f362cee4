/*
 * Static map helpers that each forward their argument unchanged to MapsKt__MapsJVMKt or
 * MapsKt__MapsKt and return that result, so callers reach them all through one class that also
 * inherits from MapsKt___MapsKt.
 */
package kotlin.collections;

import java.util.Map;

import kotlin.Pair;

public final class MapsKt extends MapsKt___MapsKt {
    public static int mapCapacity(int i) {
        return MapsKt__MapsJVMKt.mapCapacity(i);
    }

    public static Map mapOf(Pair pair) {
        return MapsKt__MapsJVMKt.mapOf(pair);
    }

    public static Map mapOf(Pair... pairs) {
        return MapsKt__MapsKt.mapOf(pairs);
    }

    public static Map toMap(Iterable iterable) {
        return MapsKt__MapsKt.toMap(iterable);
    }

    public static Map toMap(Map map) {
        return MapsKt__MapsKt.toMap(map);
    }

    public static Map toMutableMap(Map map) {
        return MapsKt__MapsKt.toMutableMap(map);
    }
}
