/*
 * Describes a 72-byte native termios record for Mac and reads or writes its fields in a
 * MemorySegment through the foreign memory API. One struct layout is built at class
 * initialisation. Each field's value layout and byte offset are selected from it by name, and each
 * getter and setter pair passes them to MemorySegment.get or set. The c_cc character array has a
 * slice view, a bulk copy setter and an indexed element handle. The sizing, slicing, allocation
 * and reinterpretation helpers all scale by the same layout size.
 */
package serial.ffm.mac;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

public class termios {

    /**
     * Package-private and empty: every member is static, so the class is used only through its
     * static methods.
     */
    termios() {
        // Should not be called directly
    }

    /**
     * Four 8-byte flag words sit at offsets 0, 8, 16 and 24, then the 20-byte c_cc array fills 32
     * through 51. The 4 padding bytes move c_ispeed from 52 to 56 and c_ospeed to 64, for 72 bytes
     * in total; structLayout rejects a member whose offset is not a multiple of its alignment.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Mac.C_LONG.withName("c_iflag"),
        Mac.C_LONG.withName("c_oflag"),
        Mac.C_LONG.withName("c_cflag"),
        Mac.C_LONG.withName("c_lflag"),
        MemoryLayout.sequenceLayout(20, Mac.C_CHAR).withName("c_cc"),
        MemoryLayout.paddingLayout(4),
        Mac.C_LONG.withName("c_ispeed"),
        Mac.C_LONG.withName("c_ospeed")
    ).withName("termios");

    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    /**
     * The cast holds because C_LONG is an OfLong layout. select throws during class initialisation
     * if the name matches no member, so renaming a member means renaming every path that refers to
     * it.
     */
    private static final ValueLayout.OfLong c_iflag$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_iflag"));

    public static final ValueLayout.OfLong c_iflag$layout() {
        return c_iflag$LAYOUT;
    }

    private static final long c_iflag$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_iflag"));

    public static final long c_iflag$offset() {
        return c_iflag$OFFSET;
    }
    public static long c_iflag(MemorySegment struct) {
        return struct.get(c_iflag$LAYOUT, c_iflag$OFFSET);
    }
    public static void c_iflag(MemorySegment struct, long fieldValue) {
        struct.set(c_iflag$LAYOUT, c_iflag$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong c_oflag$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_oflag"));

    public static final ValueLayout.OfLong c_oflag$layout() {
        return c_oflag$LAYOUT;
    }

    private static final long c_oflag$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_oflag"));

    public static final long c_oflag$offset() {
        return c_oflag$OFFSET;
    }
    public static long c_oflag(MemorySegment struct) {
        return struct.get(c_oflag$LAYOUT, c_oflag$OFFSET);
    }
    public static void c_oflag(MemorySegment struct, long fieldValue) {
        struct.set(c_oflag$LAYOUT, c_oflag$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong c_cflag$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_cflag"));

    public static final ValueLayout.OfLong c_cflag$layout() {
        return c_cflag$LAYOUT;
    }

    private static final long c_cflag$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_cflag"));

    public static final long c_cflag$offset() {
        return c_cflag$OFFSET;
    }
    public static long c_cflag(MemorySegment struct) {
        return struct.get(c_cflag$LAYOUT, c_cflag$OFFSET);
    }
    public static void c_cflag(MemorySegment struct, long fieldValue) {
        struct.set(c_cflag$LAYOUT, c_cflag$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong c_lflag$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_lflag"));

    public static final ValueLayout.OfLong c_lflag$layout() {
        return c_lflag$LAYOUT;
    }

    private static final long c_lflag$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_lflag"));

    public static final long c_lflag$offset() {
        return c_lflag$OFFSET;
    }
    public static long c_lflag(MemorySegment struct) {
        return struct.get(c_lflag$LAYOUT, c_lflag$OFFSET);
    }
    public static void c_lflag(MemorySegment struct, long fieldValue) {
        struct.set(c_lflag$LAYOUT, c_lflag$OFFSET, fieldValue);
    }
    private static final SequenceLayout c_cc$LAYOUT = (SequenceLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_cc"));

    public static final SequenceLayout c_cc$layout() {
        return c_cc$LAYOUT;
    }

    private static final long c_cc$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_cc"));

    public static final long c_cc$offset() {
        return c_cc$OFFSET;
    }
    /**
     * Returns a 20-byte view starting at offset 32, not a copy, so writes through it change the
     * struct and it is usable only while the struct's segment is alive.
     */
    public static MemorySegment c_cc(MemorySegment struct) {
        return struct.asSlice(c_cc$OFFSET, c_cc$LAYOUT.byteSize());
    }
    /**
     * Copies exactly 20 bytes from the start of fieldValue; a shorter source makes copy throw
     * IndexOutOfBoundsException, and any bytes past the 20th are ignored.
     */
    public static void c_cc(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, c_cc$OFFSET, c_cc$LAYOUT.byteSize());
    }
    private static long[] c_cc$DIMS = { 20 };

    public static long[] c_cc$dimensions() {
        return c_cc$DIMS;
    }
    /**
     * The open sequence element yields a handle whose coordinates are the segment, a base offset
     * and an element index, which is why the accessors below pass c_cc$OFFSET.
     */
    private static final VarHandle c_cc$ELEM_HANDLE = c_cc$LAYOUT.varHandle(MemoryLayout.PathElement.sequenceElement());

    /**
     * Reads the byte at 32 + index0. index0 must be 0 to 19: index 5 reads byte 37, while index 20
     * throws IndexOutOfBoundsException.
     */
    public static byte c_cc(MemorySegment struct, long index0) {
        return (byte)c_cc$ELEM_HANDLE.get(struct, c_cc$OFFSET, index0);
    }
    public static void c_cc(MemorySegment struct, long index0, byte fieldValue) {
        c_cc$ELEM_HANDLE.set(struct, c_cc$OFFSET, index0, fieldValue);
    }
    private static final ValueLayout.OfLong c_ispeed$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_ispeed"));

    public static final ValueLayout.OfLong c_ispeed$layout() {
        return c_ispeed$LAYOUT;
    }

    private static final long c_ispeed$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_ispeed"));

    public static final long c_ispeed$offset() {
        return c_ispeed$OFFSET;
    }
    public static long c_ispeed(MemorySegment struct) {
        return struct.get(c_ispeed$LAYOUT, c_ispeed$OFFSET);
    }
    public static void c_ispeed(MemorySegment struct, long fieldValue) {
        struct.set(c_ispeed$LAYOUT, c_ispeed$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong c_ospeed$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("c_ospeed"));

    public static final ValueLayout.OfLong c_ospeed$layout() {
        return c_ospeed$LAYOUT;
    }

    private static final long c_ospeed$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("c_ospeed"));

    public static final long c_ospeed$offset() {
        return c_ospeed$OFFSET;
    }
    public static long c_ospeed(MemorySegment struct) {
        return struct.get(c_ospeed$LAYOUT, c_ospeed$OFFSET);
    }
    public static void c_ospeed(MemorySegment struct, long fieldValue) {
        struct.set(c_ospeed$LAYOUT, c_ospeed$OFFSET, fieldValue);
    }
    /**
     * Returns the array from element index to its end, not a single element: index 2 starts at
     * byte 144. An index past the array's length throws IndexOutOfBoundsException.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    /**
     * Allocates len contiguous records, so 3 records take 216 bytes; each record can then be
     * reached with asSlice.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    /**
     * Sizes a raw address, such as a pointer returned by native code, to one record and ties it to
     * arena, with cleanup run when the arena closes. reinterpret is a restricted method and needs
     * native access enabled.
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
