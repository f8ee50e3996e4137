/*
 * Describes a native poll descriptor record: an int descriptor followed by two short event masks.
 * It reads and writes these fields in a MemorySegment. Its layouts come from the Linux constants,
 * though the class sits in the shared unix package. Field layouts and offsets are selected once by
 * name from the single struct layout. allocateArray and asSlice let callers build and walk a
 * contiguous array of records.
 */
package serial.ffm.unix;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

import serial.ffm.linux.Linux;

public class pollfd {

    pollfd() {
        // Should not be called directly
    }

    /**
     * fd is 4 bytes at offset 0, events 2 bytes at 4 and revents 2 bytes at 6, so each record is 8
     * bytes with no padding.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_INT.withName("fd"),
        Linux.C_SHORT.withName("events"),
        Linux.C_SHORT.withName("revents")
    ).withName("pollfd");

    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    private static final ValueLayout.OfInt fd$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("fd"));

    public static final ValueLayout.OfInt fd$layout() {
        return fd$LAYOUT;
    }

    private static final long fd$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("fd"));

    public static final long fd$offset() {
        return fd$OFFSET;
    }
    public static int fd(MemorySegment struct) {
        return struct.get(fd$LAYOUT, fd$OFFSET);
    }
    public static void fd(MemorySegment struct, int fieldValue) {
        struct.set(fd$LAYOUT, fd$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfShort events$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(MemoryLayout.PathElement.groupElement("events"));

    public static final ValueLayout.OfShort events$layout() {
        return events$LAYOUT;
    }

    private static final long events$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("events"));

    public static final long events$offset() {
        return events$OFFSET;
    }
    public static short events(MemorySegment struct) {
        return struct.get(events$LAYOUT, events$OFFSET);
    }
    public static void events(MemorySegment struct, short fieldValue) {
        struct.set(events$LAYOUT, events$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfShort revents$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(MemoryLayout.PathElement.groupElement("revents"));

    public static final ValueLayout.OfShort revents$layout() {
        return revents$LAYOUT;
    }

    private static final long revents$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("revents"));

    public static final long revents$offset() {
        return revents$OFFSET;
    }
    /**
     * The mask is a signed short, so a set top bit reads back as a negative number; test bits with
     * a mask, not with a sign check.
     */
    public static short revents(MemorySegment struct) {
        return struct.get(revents$LAYOUT, revents$OFFSET);
    }
    public static void revents(MemorySegment struct, short fieldValue) {
        struct.set(revents$LAYOUT, revents$OFFSET, fieldValue);
    }
    /**
     * For an array made by allocateArray, index 2 starts at byte 16, and the slice runs to the end
     * of the array.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    /**
     * len records take 8 × len bytes, so 4 descriptors take 32 bytes.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * count is multiplied by the 8-byte record size, so it must match the number of records the
     * native memory actually holds.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
