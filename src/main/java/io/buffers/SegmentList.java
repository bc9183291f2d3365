/*
 * A read-only List of ByteString values backed by an array and paired with an int[] directory. It
 * is the options type that BufferedSource.select takes. Lookups by value reject non-ByteString
 * arguments before delegating to the base list.
 */
package io.buffers;

import java.util.RandomAccess;

import kotlin.collections.AbstractList;
import okio.ByteString;

public final class SegmentList extends AbstractList implements RandomAccess {
    public static final int FIRST_INDEX = 0;
    /**
     * Stored by reference alongside segments; nothing shown here reads it.
     */
    public final int[] directory;
    public final ByteString[] segments;

    public SegmentList(ByteString[] segments, int[] directory) {
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public final boolean contains(Object obj) {
        // List methods accept any Object, so the type check returns false for other types instead
        // of risking a cast failure.
        if (!(obj instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) obj);
    }

    @Override
    public final Object get(int index) {
        // Indexes the array directly, so an index outside 0 to size minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return this.segments[index];
    }

    @Override
    public final int getSize() {
        // The size is the array length, so it is fixed once constructed.
        return this.segments.length;
    }

    @Override // kotlin.collections.AbstractList, java.util.List
    public final int indexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            // A non-ByteString gets -1, the same result as an absent element.
            return -1;
        }
        return super.indexOf((ByteString) obj);
    }

    @Override // kotlin.collections.AbstractList, java.util.List
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) obj);
    }
}
