/*
 * Describes a native struct of two longs, a short, a byte and a 256-byte array as a Java
 * GroupLayout, and reads and writes its fields inside MemorySegments that callers pass in. Each
 * field's layout and byte offset are looked up once from the struct layout when the class
 * initializes, then reused by every static getter and setter, so no instance state exists and
 * calls can come in any order. The array helpers size, allocate, slice and reinterpret segments in
 * whole multiples of the struct size.
 */
package serial.ffm.linux;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static java.lang.foreign.MemoryLayout.PathElement.sequenceElement;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.ValueLayout.OfByte;
import java.lang.foreign.ValueLayout.OfLong;
import java.lang.foreign.ValueLayout.OfShort;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

public class dirent {

    /**
     * Package-private and empty, because every member is static and works on a segment supplied by
     * the caller.
     */
    dirent() {}

    /**
     * Member order fixes every offset used below, and the trailing padding rounds the size up so
     * that elements placed back to back by allocateArray or asSlice stay aligned. With an 8-byte
     * C_LONG, 2-byte C_SHORT and 1-byte C_CHAR the fields start at 0, 8, 16, 18 and 19, the name
     * ends at 275, and five padding bytes bring the size to 280.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_LONG.withName("d_ino"),
        Linux.C_LONG.withName("d_off"),
        Linux.C_SHORT.withName("d_reclen"),
        Linux.C_CHAR.withName("d_type"),
        MemoryLayout.sequenceLayout(256L, Linux.C_CHAR).withName("d_name"),
        MemoryLayout.paddingLayout(5)
    ).withName("dirent");
    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    /**
     * The cast fails during class initialization if the named member is not a long layout, so a
     * change to the member list shows up on first use of the class rather than at some later
     * access.
     */
    private static final OfLong d_ino$LAYOUT = (OfLong)$LAYOUT.select(groupElement("d_ino"));
    public static final OfLong d_ino$layout() {
        return d_ino$LAYOUT;
    }
    private static final long d_ino$OFFSET = $LAYOUT.byteOffset(groupElement("d_ino"));
    public static final long d_ino$offset() {
        return d_ino$OFFSET;
    }
    /**
     * Reads at the precomputed offset from the start of struct; a segment shorter than offset plus
     * field size throws IndexOutOfBoundsException, and the same check guards every getter and
     * setter here.
     */
    public static long d_ino(MemorySegment struct) {
        return struct.get(d_ino$LAYOUT, d_ino$OFFSET);
    }
    public static void d_ino(MemorySegment struct, long fieldValue) {
        struct.set(d_ino$LAYOUT, d_ino$OFFSET, fieldValue);
    }
    private static final OfLong d_off$LAYOUT = (OfLong)$LAYOUT.select(groupElement("d_off"));
    public static final OfLong d_off$layout() {
        return d_off$LAYOUT;
    }
    private static final long d_off$OFFSET = $LAYOUT.byteOffset(groupElement("d_off"));
    public static final long d_off$offset() {
        return d_off$OFFSET;
    }
    public static long d_off(MemorySegment struct) {
        return struct.get(d_off$LAYOUT, d_off$OFFSET);
    }
    public static void d_off(MemorySegment struct, long fieldValue) {
        struct.set(d_off$LAYOUT, d_off$OFFSET, fieldValue);
    }
    private static final OfShort d_reclen$LAYOUT = (OfShort)$LAYOUT.select(groupElement("d_reclen"));
    public static final OfShort d_reclen$layout() {
        return d_reclen$LAYOUT;
    }
    private static final long d_reclen$OFFSET = $LAYOUT.byteOffset(groupElement("d_reclen"));
    public static final long d_reclen$offset() {
        return d_reclen$OFFSET;
    }
    public static short d_reclen(MemorySegment struct) {
        return struct.get(d_reclen$LAYOUT, d_reclen$OFFSET);
    }
    public static void d_reclen(MemorySegment struct, short fieldValue) {
        struct.set(d_reclen$LAYOUT, d_reclen$OFFSET, fieldValue);
    }
    private static final OfByte d_type$LAYOUT = (OfByte)$LAYOUT.select(groupElement("d_type"));
    public static final OfByte d_type$layout() {
        return d_type$LAYOUT;
    }
    private static final long d_type$OFFSET = $LAYOUT.byteOffset(groupElement("d_type"));
    public static final long d_type$offset() {
        return d_type$OFFSET;
    }
    public static byte d_type(MemorySegment struct) {
        return struct.get(d_type$LAYOUT, d_type$OFFSET);
    }
    public static void d_type(MemorySegment struct, byte fieldValue) {
        struct.set(d_type$LAYOUT, d_type$OFFSET, fieldValue);
    }
    private static final SequenceLayout d_name$LAYOUT = (SequenceLayout)$LAYOUT.select(groupElement("d_name"));
    public static final SequenceLayout d_name$layout() {
        return d_name$LAYOUT;
    }
    private static final long d_name$OFFSET = $LAYOUT.byteOffset(groupElement("d_name"));
    public static final long d_name$offset() {
        return d_name$OFFSET;
    }
    /**
     * Returns a view, not a copy: the slice shares memory with struct, so writes through it change
     * the struct, and it stays usable only as long as struct does.
     */
    public static MemorySegment d_name(MemorySegment struct) {
        return struct.asSlice(d_name$OFFSET, d_name$LAYOUT.byteSize());
    }
    /**
     * Copies exactly the array's byte size from offset 0 of fieldValue, so a shorter fieldValue
     * throws IndexOutOfBoundsException and bytes past the array are never touched.
     */
    public static void d_name(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, d_name$OFFSET, d_name$LAYOUT.byteSize());
    }
    /**
     * The array itself is returned, so a caller's change is seen by later callers, but it alters
     * neither the layout nor the element handle.
     */
    private static long[] d_name$DIMS = { 256 };
    public static long[] d_name$dimensions() {
        return d_name$DIMS;
    }
    /**
     * The handle takes the segment, a base offset and an element index; passing d_name$OFFSET as
     * the base makes index 3 address byte d_name$OFFSET + 3, and an index outside 0 to 255 is
     * rejected.
     */
    private static final VarHandle d_name$ELEM_HANDLE = d_name$LAYOUT.varHandle(sequenceElement());
    public static byte d_name(MemorySegment struct, long index0) {
        return (byte)d_name$ELEM_HANDLE.get(struct, d_name$OFFSET, index0);
    }
    public static void d_name(MemorySegment struct, long index0, byte fieldValue) {
        d_name$ELEM_HANDLE.set(struct, d_name$OFFSET, index0, fieldValue);
    }
    /**
     * The slice starts at element index and runs to the end of array, not just one element; with a
     * 280-byte struct, index 2 starts at byte 560.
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
     * Resizes addr to count structs and ties its lifetime to arena, running cleanup when the arena
     * closes; reinterpret is a restricted method, so native access must be enabled.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
