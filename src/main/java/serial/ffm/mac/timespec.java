/*
 * Describes a 16-byte native time value for Mac, made of seconds and nanoseconds, and reads or
 * writes both fields in a MemorySegment. Each field's layout and offset is resolved once from the
 * shared struct layout. The accessors and the sizing, allocation and reinterpretation helpers
 * follow the same scheme as the other record classes in this package.
 */
package serial.ffm.mac;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

public class timespec {

    timespec() {
        // Should not be called directly
    }

    /**
     * Two 8-byte words: tv_sec at offset 0 and tv_nsec at 8, for 16 bytes.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Mac.C_LONG.withName("tv_sec"),
        Mac.C_LONG.withName("tv_nsec")
    ).withName("timespec");

    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    private static final ValueLayout.OfLong tv_sec$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("tv_sec"));

    public static final ValueLayout.OfLong tv_sec$layout() {
        return tv_sec$LAYOUT;
    }

    private static final long tv_sec$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("tv_sec"));

    public static final long tv_sec$offset() {
        return tv_sec$OFFSET;
    }
    public static long tv_sec(MemorySegment struct) {
        return struct.get(tv_sec$LAYOUT, tv_sec$OFFSET);
    }
    public static void tv_sec(MemorySegment struct, long fieldValue) {
        struct.set(tv_sec$LAYOUT, tv_sec$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong tv_nsec$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("tv_nsec"));

    public static final ValueLayout.OfLong tv_nsec$layout() {
        return tv_nsec$LAYOUT;
    }

    private static final long tv_nsec$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("tv_nsec"));

    public static final long tv_nsec$offset() {
        return tv_nsec$OFFSET;
    }
    public static long tv_nsec(MemorySegment struct) {
        return struct.get(tv_nsec$LAYOUT, tv_nsec$OFFSET);
    }
    /**
     * Stores the value as given, with no range check on the nanosecond count.
     */
    public static void tv_nsec(MemorySegment struct, long fieldValue) {
        struct.set(tv_nsec$LAYOUT, tv_nsec$OFFSET, fieldValue);
    }
    /**
     * Returns the array from element index to its end: index 3 starts at byte 48.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * Resizes a raw address to 16 × count bytes, tied to arena with cleanup on close; a count of 0
     * gives an empty segment.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
