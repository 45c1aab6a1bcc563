package com.google.android.projection.proto;

public final class ScaledAffineMath {
    public static int scaledAffine(int i, int i2, int i3, int i4) {
        return (i * i2 + i3) * i4;
    }
}
