/*
 * Holds one backend answer, where h is false for null data, an empty string, or an empty
 * collection or map.
 */
package com.dorratec.unicorn.server;

import java.util.Collection;
import java.util.Map;

/**
 * One answer of the backend stand-in: S (> 0 success), M (message), D (data), H (D holds data).
 */
public class Reply {

    final int s;
    final String m;
    final Object d;
    final boolean h;

    public Reply(int s, String m, Object d) {
        this.s = s;
        this.m = m;
        this.d = d;
        this.h = d != null && !"".equals(d) && !(d instanceof Collection && ((Collection<?>) d).isEmpty())
                && !(d instanceof Map && ((Map<?, ?>) d).isEmpty());
    }

    public static Reply ok(Object d) {
        return new Reply(Backend.OK, "成功", d);
    }

    public static Reply ok(Object d, String message) {
        return new Reply(Backend.OK, message, d);
    }

    public static Reply fail(String message) {
        return new Reply(Backend.ERROR, message, null);
    }
}
