/*
 * Maps a native termios struct onto Java's foreign memory API so that callers can read and write
 * its fields inside a MemorySegment they supply. The struct layout is built once when the class
 * loads. Each field's layout and byte offset are then looked up from it by name and cached, and
 * every getter and setter passes that pair to MemorySegment get or set. The c_cc array can be
 * reached three ways: as a slice view, by a bulk copy, or one element at a time through a
 * VarHandle. The remaining static helpers size, allocate, index and reinterpret segments holding
 * one struct or a run of them.
 */
package serial.ffm.linux;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

public class termios {

    /**
     * structLayout places members in declaration order and adds no padding of its own, and it
     * rejects any member that lands on a misaligned offset, so the 3 padding bytes move c_ispeed
     * onto an aligned offset. With a 4-byte C_INT and a 1-byte C_CHAR, the four flags take 16
     * bytes, c_line takes 1 and c_cc takes 32, giving 49; adding 3 puts c_ispeed at 52 and
     * c_ospeed at 56, for 60 bytes in total.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_INT.withName("c_iflag"),
        Linux.C_INT.withName("c_oflag"),
        Linux.C_INT.withName("c_cflag"),
        Linux.C_INT.withName("c_lflag"),
        Linux.C_CHAR.withName("c_line"),
        MemoryLayout.sequenceLayout(32, Linux.C_CHAR).withName("c_cc"),
        MemoryLayout.paddingLayout(3),
        Linux.C_INT.withName("c_ispeed"),
        Linux.C_INT.withName("c_ospeed")
    ).withName("termios");
    /**
     * Each field's layout and offset are resolved by name once, here, so accessors do no path
     * lookup per call; if a name in $LAYOUT changes without these strings changing, select throws
     * and class initialization fails.
     */
    private static final ValueLayout.OfInt c_iflag$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_iflag"));
    private static final long c_iflag$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_iflag"));
    private static final ValueLayout.OfInt c_oflag$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_oflag"));
    private static final long c_oflag$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_oflag"));
    private static final ValueLayout.OfInt c_cflag$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_cflag"));
    private static final long c_cflag$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_cflag"));
    private static final ValueLayout.OfInt c_lflag$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_lflag"));
    private static final long c_lflag$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_lflag"));
    private static final ValueLayout.OfByte c_line$LAYOUT = (ValueLayout.OfByte)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_line"));
    private static final long c_line$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_line"));
    private static final SequenceLayout c_cc$LAYOUT = (SequenceLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_cc"));
    private static final long c_cc$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_cc"));
    /**
     * Holds the single dimension of c_cc, 32; c_cc$dimensions returns this same array.
     */
    private static long[] c_cc$DIMS = new long[]{(long)32};
    /**
     * The handle is built from the sequence layout alone, so its coordinates are the segment, a
     * base offset and the element index; callers pass c_cc$OFFSET as the base to reach the array
     * inside the struct.
     */
    private static final VarHandle c_cc$ELEM_HANDLE = c_cc$LAYOUT.varHandle(PathElement.sequenceElement());
    private static final ValueLayout.OfInt c_ispeed$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_ispeed"));
    private static final long c_ispeed$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_ispeed"));
    private static final ValueLayout.OfInt c_ospeed$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_ospeed"));
    private static final long c_ospeed$OFFSET = $LAYOUT.byteOffset(PathElement.groupElement("c_ospeed"));

    /**
     * Package-private, and no instance is needed, because every member is static and works on
     * segments passed in by the caller.
     */
    termios() {
    }

    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    public static final ValueLayout.OfInt c_iflag$layout() {
        return c_iflag$LAYOUT;
    }

    public static final long c_iflag$offset() {
        return c_iflag$OFFSET;
    }

    /**
     * The segment must start at a termios and be long enough to cover this field; otherwise get
     * throws IndexOutOfBoundsException.
     */
    public static int c_iflag(MemorySegment segment) {
        return segment.get(c_iflag$LAYOUT, c_iflag$OFFSET);
    }

    public static void c_iflag(MemorySegment segment, int value) {
        segment.set(c_iflag$LAYOUT, c_iflag$OFFSET, value);
    }

    public static final ValueLayout.OfInt c_oflag$layout() {
        return c_oflag$LAYOUT;
    }

    public static final long c_oflag$offset() {
        return c_oflag$OFFSET;
    }

    public static int c_oflag(MemorySegment segment) {
        return segment.get(c_oflag$LAYOUT, c_oflag$OFFSET);
    }

    public static void c_oflag(MemorySegment segment, int value) {
        segment.set(c_oflag$LAYOUT, c_oflag$OFFSET, value);
    }

    public static final ValueLayout.OfInt c_cflag$layout() {
        return c_cflag$LAYOUT;
    }

    public static final long c_cflag$offset() {
        return c_cflag$OFFSET;
    }

    public static int c_cflag(MemorySegment segment) {
        return segment.get(c_cflag$LAYOUT, c_cflag$OFFSET);
    }

    public static void c_cflag(MemorySegment segment, int value) {
        segment.set(c_cflag$LAYOUT, c_cflag$OFFSET, value);
    }

    public static final ValueLayout.OfInt c_lflag$layout() {
        return c_lflag$LAYOUT;
    }

    public static final long c_lflag$offset() {
        return c_lflag$OFFSET;
    }

    public static int c_lflag(MemorySegment segment) {
        return segment.get(c_lflag$LAYOUT, c_lflag$OFFSET);
    }

    public static void c_lflag(MemorySegment segment, int value) {
        segment.set(c_lflag$LAYOUT, c_lflag$OFFSET, value);
    }

    public static final ValueLayout.OfByte c_line$layout() {
        return c_line$LAYOUT;
    }

    public static final long c_line$offset() {
        return c_line$OFFSET;
    }

    public static byte c_line(MemorySegment segment) {
        return segment.get(c_line$LAYOUT, c_line$OFFSET);
    }

    public static void c_line(MemorySegment segment, byte value) {
        segment.set(c_line$LAYOUT, c_line$OFFSET, value);
    }

    public static final SequenceLayout c_cc$layout() {
        return c_cc$LAYOUT;
    }

    public static final long c_cc$offset() {
        return c_cc$OFFSET;
    }

    /**
     * The result is a view sharing memory with segment, not a copy, so writes through it change
     * the struct.
     */
    public static MemorySegment c_cc(MemorySegment segment) {
        return segment.asSlice(c_cc$OFFSET, c_cc$LAYOUT.byteSize());
    }

    /**
     * Copies c_cc's full byte size starting at offset 0 of value; value must hold at least that
     * many bytes, and any bytes beyond that are ignored.
     */
    public static void c_cc(MemorySegment segment, MemorySegment value) {
        MemorySegment.copy(value, 0L, segment, c_cc$OFFSET, c_cc$LAYOUT.byteSize());
    }

    public static long[] c_cc$dimensions() {
        return c_cc$DIMS;
    }

    /**
     * The index counts elements from 0 to 31; the handle checks it against the sequence length and
     * throws IndexOutOfBoundsException outside that range. The (byte) cast fixes the handle's
     * return type for this call.
     */
    public static byte c_cc(MemorySegment segment, long index) {
        return (byte)c_cc$ELEM_HANDLE.get(segment, c_cc$OFFSET, index);
    }

    public static void c_cc(MemorySegment segment, long index, byte value) {
        c_cc$ELEM_HANDLE.set(segment, c_cc$OFFSET, index, value);
    }

    public static final ValueLayout.OfInt c_ispeed$layout() {
        return c_ispeed$LAYOUT;
    }

    public static final long c_ispeed$offset() {
        return c_ispeed$OFFSET;
    }

    public static int c_ispeed(MemorySegment segment) {
        return segment.get(c_ispeed$LAYOUT, c_ispeed$OFFSET);
    }

    public static void c_ispeed(MemorySegment segment, int value) {
        segment.set(c_ispeed$LAYOUT, c_ispeed$OFFSET, value);
    }

    public static final ValueLayout.OfInt c_ospeed$layout() {
        return c_ospeed$LAYOUT;
    }

    public static final long c_ospeed$offset() {
        return c_ospeed$OFFSET;
    }

    public static int c_ospeed(MemorySegment segment) {
        return segment.get(c_ospeed$LAYOUT, c_ospeed$OFFSET);
    }

    public static void c_ospeed(MemorySegment segment, int value) {
        segment.set(c_ospeed$LAYOUT, c_ospeed$OFFSET, value);
    }

    /**
     * The offset is sizeof() times index, so index 2 starts at 2 * sizeof(); the slice has no
     * length limit and runs to the end of segment, covering that struct and every one after it.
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

    /**
     * Wrapping layout() in a sequence layout allocates count structs back to back with the
     * struct's alignment, using the same stride as asSlice.
     */
    public static MemorySegment allocateArray(long count, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(count, layout()));
    }

    /**
     * Single-struct form of the overload below, with count set to 1.
     */
    public static MemorySegment reinterpret(MemorySegment segment, Arena arena, Consumer<MemorySegment> consumer) {
        return reinterpret(segment, 1, arena, consumer);
    }

    /**
     * Resizes segment to count structs and ties its lifetime to arena, with consumer run as
     * cleanup when the arena closes; reinterpret is a restricted method of the foreign API.
     */
    public static MemorySegment reinterpret(MemorySegment segment, long count, Arena arena, Consumer<MemorySegment> consumer) {
        return segment.reinterpret((long)layout().byteSize() * count, arena, consumer);
    }

}
