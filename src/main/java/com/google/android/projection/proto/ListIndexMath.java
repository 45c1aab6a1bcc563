/*
 * Computes list size times index plus count in int arithmetic; for example, size 4, index 2 and
 * count 1 give 9.
 */
package com.google.android.projection.proto;

import java.util.List;

public final class ListIndexMath {
    public static int computeListIndex(List list, int index, int count) {
        return (list.size() * index) + count;
    }
}
