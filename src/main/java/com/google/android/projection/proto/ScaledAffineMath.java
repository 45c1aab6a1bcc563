/*
 * Computes (value * scale + offset) * factor in int arithmetic; for example, 2, 3, 1 and 4 give (6
 * + 1) * 4 = 28.
 */
package com.google.android.projection.proto;

public final class ScaledAffineMath {
    public static int scaledAffine(int value, int scale, int offset, int factor) {
        return (value * scale + offset) * factor;
    }
}
