/*
 * Value holder for a codec state: two indices decoded from bytes, their difference, and short
 * arrays of one, two and three dimensions. Equality and hashing both cover the same seven fields,
 * the arrays through the ArrayEquals and ArrayHashes helpers, and in the same order.
 */
package app.codec;

import equality.ArrayEquals;

public class CodecState {
    public int startIndex;
    public int endIndex;
    public int span;
    public short[][][] levels;
    public short[][][] tiers;
    public short[][] grid;
    public short[] entries;

    @Override
    public boolean equals(Object o) {
        // instanceof already rejects null, and it also accepts subclasses.
        if (o == null || !(o instanceof CodecState)) {
            return false;
        }

        CodecState other = (CodecState) o;
        return this.startIndex == other.startIndex
                && this.endIndex == other.endIndex
                && this.span == other.span
                && ArrayEquals.equals3d(this.levels, other.levels)
                && ArrayEquals.equals3d(this.tiers, other.tiers)
                && ArrayEquals.equals2d(this.grid, other.grid)
                && ArrayEquals.equals1d(this.entries, other.entries);
    }

    /**
     * Arrays are stored as given, not copied, so later changes made by the caller show through in
     * this object.
     */
    public CodecState(byte startIndexByte, byte endIndexByte, short[][][] levels, short[][][] tiers, short[][] matrix, short[] entries) {
        // both indices are read as unsigned bytes
        int start = startIndexByte & 0xFF;
        this.startIndex = start;
        int end = endIndexByte & 0xFF;
        this.endIndex = end;
        // span can be negative: start byte 0xF0 (240) and end byte 0x10 (16) give span -224.
        this.span = end - start;
        this.levels = levels;
        this.tiers = tiers;
        this.grid = matrix;
        this.entries = entries;
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 37, following the order used by equals; int overflow
        // simply wraps.
        int result = this.startIndex;
        result = result * 37 + this.endIndex;
        result = result * 37 + this.span;
        result = result * 37 + hashing.ArrayHashes.hash3d(this.levels);
        result = result * 37 + hashing.ArrayHashes.hash3d(this.tiers);
        result = result * 37 + hashing.ArrayHashes.hash2d(this.grid);
        result = result * 37 + hashing.ArrayHashes.hash1d(this.entries);
        return result;
    }
}
