/*
 * Maps a native timespec struct, made of two C_LONG fields, onto foreign memory so that callers
 * can read and write its seconds and nanoseconds inside a MemorySegment. The layout is built once,
 * each field's layout and offset are cached from it by name, and the accessors pass that pair to
 * MemorySegment get or set. The static helpers size, allocate, index and reinterpret segments
 * holding one struct or an array of them.
 */
package serial.ffm.linux;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

public class timespec {

    /**
     * tv_sec comes first at offset 0 and tv_nsec directly after it; both members share one layout
     * type, so no padding is needed between them.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_LONG.withName("tv_sec"),
        Linux.C_LONG.withName("tv_nsec")
    ).withName("timespec");
    /**
     * The name-based lookup runs once at class load; a name that doesn't match $LAYOUT makes
     * select throw, and class initialization fails.
     */
    private static final ValueLayout.OfLong tv_sec$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("tv_sec"));
    private static final long tv_sec$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("tv_sec"));
    private static final ValueLayout.OfLong tv_nsec$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("tv_nsec"));
    private static final long tv_nsec$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("tv_nsec"));

    timespec() {
    }

    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    public static final ValueLayout.OfLong tv_sec$layout() {
        return tv_sec$LAYOUT;
    }

    public static final long tv_sec$offset() {
        return tv_sec$OFFSET;
    }

    /**
     * The segment must start at a timespec and cover this field; otherwise get throws
     * IndexOutOfBoundsException.
     */
    public static long tv_sec(MemorySegment segment) {
        return segment.get(tv_sec$LAYOUT, tv_sec$OFFSET);
    }

    public static void tv_sec(MemorySegment segment, long value) {
        segment.set(tv_sec$LAYOUT, tv_sec$OFFSET, value);
    }

    public static final ValueLayout.OfLong tv_nsec$layout() {
        return tv_nsec$LAYOUT;
    }

    public static final long tv_nsec$offset() {
        return tv_nsec$OFFSET;
    }

    public static long tv_nsec(MemorySegment segment) {
        return segment.get(tv_nsec$LAYOUT, tv_nsec$OFFSET);
    }

    public static void tv_nsec(MemorySegment segment, long value) {
        segment.set(tv_nsec$LAYOUT, tv_nsec$OFFSET, value);
    }

    /**
     * The offset is sizeof() times index, so index 3 starts at 3 * sizeof(); the slice runs to the
     * end of segment.
     */
    public static MemorySegment asSlice(MemorySegment segment, long index) {
        return segment.asSlice((long)layout().byteSize() * index);
    }

    public static long sizeof() {
        return layout().byteSize();
    }

    public static MemorySegment allocate(SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }

    public static MemorySegment allocateArray(long count, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(count, layout()));
    }

    public static MemorySegment reinterpret(MemorySegment segment, Arena arena, Consumer<MemorySegment> consumer) {
        return reinterpret(segment, 1, arena, consumer);
    }

    /**
     * Sets the segment length to count structs and binds it to arena, with consumer run when the
     * arena closes.
     */
    public static MemorySegment reinterpret(MemorySegment segment, long count, Arena arena, Consumer<MemorySegment> consumer) {
        return segment.reinterpret((long)layout().byteSize() * count, arena, consumer);
    }

}
