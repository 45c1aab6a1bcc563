/*
 * Looks up the element at a given position in a collection reached through the Protos descriptor.
 */
package com.google.android.projection.proto;

public final class DescriptorEntries {
    public static Object entryAt(int index) {
        return Protos.getDescriptor().l().get(index);
    }
}
