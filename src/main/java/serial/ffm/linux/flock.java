/*
 * Maps a native struct of two shorts, two longs and an int, with explicit padding, onto a
 * GroupLayout and offers static get and set pairs that work on each field at a fixed byte offset
 * inside a MemorySegment passed in by the caller. Field layouts and offsets are computed once from
 * the struct layout when the class initializes and shared by all accessors. The remaining helpers
 * measure, allocate, index and resize segments in whole multiples of the struct size.
 */
package serial.ffm.linux;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.foreign.ValueLayout.OfLong;
import java.lang.foreign.ValueLayout.OfShort;
import java.util.function.Consumer;

public class flock {

    /**
     * Package-private and empty, because all access goes through static methods on caller-supplied
     * segments.
     */
    flock() {}

    /**
     * The four padding bytes after the shorts move l_start to an 8-byte boundary, and the trailing
     * four round the size to a multiple of eight. With 2-byte shorts, 8-byte longs and a 4-byte
     * int, the fields start at 0, 2, 8, 16 and 24 and the size is 32; without the trailing padding
     * it would be 28, which is not a whole multiple of the 8-byte alignment that array elements
     * need.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_SHORT.withName("l_type"),
        Linux.C_SHORT.withName("l_whence"),
        MemoryLayout.paddingLayout(4),
        Linux.C_LONG.withName("l_start"),
        Linux.C_LONG.withName("l_len"),
        Linux.C_INT.withName("l_pid"),
        MemoryLayout.paddingLayout(4)
    ).withName("flock");
    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    /**
     * The cast throws during class initialization if the named member is not a short layout, so a
     * mismatch with the member list surfaces at first use.
     */
    private static final OfShort l_type$LAYOUT = (OfShort)$LAYOUT.select(groupElement("l_type"));
    public static final OfShort l_type$layout() {
        return l_type$LAYOUT;
    }
    private static final long l_type$OFFSET = $LAYOUT.byteOffset(groupElement("l_type"));
    public static final long l_type$offset() {
        return l_type$OFFSET;
    }
    /**
     * Reads relative to the start of struct; if struct ends before offset plus field size,
     * IndexOutOfBoundsException is thrown, and every accessor in this class behaves the same way.
     */
    public static short l_type(MemorySegment struct) {
        return struct.get(l_type$LAYOUT, l_type$OFFSET);
    }
    public static void l_type(MemorySegment struct, short fieldValue) {
        struct.set(l_type$LAYOUT, l_type$OFFSET, fieldValue);
    }
    private static final OfShort l_whence$LAYOUT = (OfShort)$LAYOUT.select(groupElement("l_whence"));
    public static final OfShort l_whence$layout() {
        return l_whence$LAYOUT;
    }
    private static final long l_whence$OFFSET = $LAYOUT.byteOffset(groupElement("l_whence"));
    public static final long l_whence$offset() {
        return l_whence$OFFSET;
    }
    public static short l_whence(MemorySegment struct) {
        return struct.get(l_whence$LAYOUT, l_whence$OFFSET);
    }
    public static void l_whence(MemorySegment struct, short fieldValue) {
        struct.set(l_whence$LAYOUT, l_whence$OFFSET, fieldValue);
    }
    private static final OfLong l_start$LAYOUT = (OfLong)$LAYOUT.select(groupElement("l_start"));
    public static final OfLong l_start$layout() {
        return l_start$LAYOUT;
    }
    private static final long l_start$OFFSET = $LAYOUT.byteOffset(groupElement("l_start"));
    public static final long l_start$offset() {
        return l_start$OFFSET;
    }
    public static long l_start(MemorySegment struct) {
        return struct.get(l_start$LAYOUT, l_start$OFFSET);
    }
    public static void l_start(MemorySegment struct, long fieldValue) {
        struct.set(l_start$LAYOUT, l_start$OFFSET, fieldValue);
    }
    private static final OfLong l_len$LAYOUT = (OfLong)$LAYOUT.select(groupElement("l_len"));
    public static final OfLong l_len$layout() {
        return l_len$LAYOUT;
    }
    private static final long l_len$OFFSET = $LAYOUT.byteOffset(groupElement("l_len"));
    public static final long l_len$offset() {
        return l_len$OFFSET;
    }
    public static long l_len(MemorySegment struct) {
        return struct.get(l_len$LAYOUT, l_len$OFFSET);
    }
    public static void l_len(MemorySegment struct, long fieldValue) {
        struct.set(l_len$LAYOUT, l_len$OFFSET, fieldValue);
    }
    private static final OfInt l_pid$LAYOUT = (OfInt)$LAYOUT.select(groupElement("l_pid"));
    public static final OfInt l_pid$layout() {
        return l_pid$LAYOUT;
    }
    private static final long l_pid$OFFSET = $LAYOUT.byteOffset(groupElement("l_pid"));
    public static final long l_pid$offset() {
        return l_pid$OFFSET;
    }
    /**
     * After l_pid come only padding bytes, which no accessor reads or writes.
     */
    public static int l_pid(MemorySegment struct) {
        return struct.get(l_pid$LAYOUT, l_pid$OFFSET);
    }
    public static void l_pid(MemorySegment struct, int fieldValue) {
        struct.set(l_pid$LAYOUT, l_pid$OFFSET, fieldValue);
    }
    /**
     * The slice begins at element index and extends to the end of array; with 32-byte structs,
     * index 3 starts at byte 96.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    /**
     * Lays len structs end to end, so with 32-byte structs len 4 requests 128 bytes; a negative
     * len is rejected by sequenceLayout.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * Gives addr a size of count structs and binds it to arena, which runs cleanup on close;
     * reinterpret is restricted and needs native access enabled.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
