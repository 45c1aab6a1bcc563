/*
 * Looks up the element at a given position in another collection reached through the Protos
 * descriptor.
 */
package com.google.android.projection.proto;

public final class DescriptorTypes {
    public static Object typeAt(int index) {
        return Protos.getDescriptor().k().get(index);
    }
}
