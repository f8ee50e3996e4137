/*
 * Describes a native struct of twenty ints, eleven named fields followed by a nine-element int
 * array, and provides static accessors that read and write them in a MemorySegment supplied by the
 * caller. Each accessor pairs a field layout with a byte offset, both looked up once from the
 * struct layout at class initialization, so calls share only those constants and need no set-up
 * order. The array can be copied whole, viewed as a slice, or read one element at a time through a
 * VarHandle. The sizing, allocation, slicing and reinterpret helpers all count in whole structs.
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
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

public class serial_icounter_struct {

    /**
     * Package-private and empty, because every member is static and operates on caller-supplied
     * segments.
     */
    serial_icounter_struct() {}

    /**
     * No padding is needed because every member is an int, so each starts where the previous one
     * ends. With a 4-byte C_INT, cts is at 0, dsr at 4, rx at 16, buf_overrun at 40 and reserved
     * at 44, and the struct is 80 bytes. Inserting or reordering a member shifts every later
     * offset, and the offset constants below pick that up automatically.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_INT.withName("cts"),
        Linux.C_INT.withName("dsr"),
        Linux.C_INT.withName("rng"),
        Linux.C_INT.withName("dcd"),
        Linux.C_INT.withName("rx"),
        Linux.C_INT.withName("tx"),
        Linux.C_INT.withName("frame"),
        Linux.C_INT.withName("overrun"),
        Linux.C_INT.withName("parity"),
        Linux.C_INT.withName("brk"),
        Linux.C_INT.withName("buf_overrun"),
        MemoryLayout.sequenceLayout(9L, Linux.C_INT).withName("reserved")
    ).withName("serial_icounter_struct");
    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    /**
     * The cast throws during class initialization if the named member is not an int layout, so a
     * layout change that breaks an accessor fails on first use.
     */
    private static final OfInt cts$LAYOUT = (OfInt)$LAYOUT.select(groupElement("cts"));
    public static final OfInt cts$layout() {
        return cts$LAYOUT;
    }
    /**
     * byteOffset finds the member by name, so renaming a member in the struct layout without
     * renaming it here throws IllegalArgumentException during class initialization.
     */
    private static final long cts$OFFSET = $LAYOUT.byteOffset(groupElement("cts"));
    public static final long cts$offset() {
        return cts$OFFSET;
    }
    /**
     * Reads the raw 32-bit value relative to the start of struct; a segment that ends before
     * offset plus four bytes throws IndexOutOfBoundsException, and all accessors here behave
     * alike.
     */
    public static int cts(MemorySegment struct) {
        return struct.get(cts$LAYOUT, cts$OFFSET);
    }
    /**
     * Writes only this field's bytes and leaves neighbouring counters unchanged.
     */
    public static void cts(MemorySegment struct, int fieldValue) {
        struct.set(cts$LAYOUT, cts$OFFSET, fieldValue);
    }
    private static final OfInt dsr$LAYOUT = (OfInt)$LAYOUT.select(groupElement("dsr"));
    public static final OfInt dsr$layout() {
        return dsr$LAYOUT;
    }
    private static final long dsr$OFFSET = $LAYOUT.byteOffset(groupElement("dsr"));
    public static final long dsr$offset() {
        return dsr$OFFSET;
    }
    public static int dsr(MemorySegment struct) {
        return struct.get(dsr$LAYOUT, dsr$OFFSET);
    }
    public static void dsr(MemorySegment struct, int fieldValue) {
        struct.set(dsr$LAYOUT, dsr$OFFSET, fieldValue);
    }
    private static final OfInt rng$LAYOUT = (OfInt)$LAYOUT.select(groupElement("rng"));
    public static final OfInt rng$layout() {
        return rng$LAYOUT;
    }
    private static final long rng$OFFSET = $LAYOUT.byteOffset(groupElement("rng"));
    public static final long rng$offset() {
        return rng$OFFSET;
    }
    public static int rng(MemorySegment struct) {
        return struct.get(rng$LAYOUT, rng$OFFSET);
    }
    public static void rng(MemorySegment struct, int fieldValue) {
        struct.set(rng$LAYOUT, rng$OFFSET, fieldValue);
    }
    private static final OfInt dcd$LAYOUT = (OfInt)$LAYOUT.select(groupElement("dcd"));
    public static final OfInt dcd$layout() {
        return dcd$LAYOUT;
    }
    private static final long dcd$OFFSET = $LAYOUT.byteOffset(groupElement("dcd"));
    public static final long dcd$offset() {
        return dcd$OFFSET;
    }
    public static int dcd(MemorySegment struct) {
        return struct.get(dcd$LAYOUT, dcd$OFFSET);
    }
    public static void dcd(MemorySegment struct, int fieldValue) {
        struct.set(dcd$LAYOUT, dcd$OFFSET, fieldValue);
    }
    private static final OfInt rx$LAYOUT = (OfInt)$LAYOUT.select(groupElement("rx"));
    public static final OfInt rx$layout() {
        return rx$LAYOUT;
    }
    private static final long rx$OFFSET = $LAYOUT.byteOffset(groupElement("rx"));
    public static final long rx$offset() {
        return rx$OFFSET;
    }
    /**
     * Like every getter here, returns a signed int with no unsigned widening, so a stored value
     * above Integer.MAX_VALUE reads back as negative.
     */
    public static int rx(MemorySegment struct) {
        return struct.get(rx$LAYOUT, rx$OFFSET);
    }
    public static void rx(MemorySegment struct, int fieldValue) {
        struct.set(rx$LAYOUT, rx$OFFSET, fieldValue);
    }
    private static final OfInt tx$LAYOUT = (OfInt)$LAYOUT.select(groupElement("tx"));
    public static final OfInt tx$layout() {
        return tx$LAYOUT;
    }
    private static final long tx$OFFSET = $LAYOUT.byteOffset(groupElement("tx"));
    public static final long tx$offset() {
        return tx$OFFSET;
    }
    public static int tx(MemorySegment struct) {
        return struct.get(tx$LAYOUT, tx$OFFSET);
    }
    public static void tx(MemorySegment struct, int fieldValue) {
        struct.set(tx$LAYOUT, tx$OFFSET, fieldValue);
    }
    private static final OfInt frame$LAYOUT = (OfInt)$LAYOUT.select(groupElement("frame"));
    public static final OfInt frame$layout() {
        return frame$LAYOUT;
    }
    private static final long frame$OFFSET = $LAYOUT.byteOffset(groupElement("frame"));
    public static final long frame$offset() {
        return frame$OFFSET;
    }
    public static int frame(MemorySegment struct) {
        return struct.get(frame$LAYOUT, frame$OFFSET);
    }
    public static void frame(MemorySegment struct, int fieldValue) {
        struct.set(frame$LAYOUT, frame$OFFSET, fieldValue);
    }
    private static final OfInt overrun$LAYOUT = (OfInt)$LAYOUT.select(groupElement("overrun"));
    public static final OfInt overrun$layout() {
        return overrun$LAYOUT;
    }
    private static final long overrun$OFFSET = $LAYOUT.byteOffset(groupElement("overrun"));
    public static final long overrun$offset() {
        return overrun$OFFSET;
    }
    public static int overrun(MemorySegment struct) {
        return struct.get(overrun$LAYOUT, overrun$OFFSET);
    }
    public static void overrun(MemorySegment struct, int fieldValue) {
        struct.set(overrun$LAYOUT, overrun$OFFSET, fieldValue);
    }
    private static final OfInt parity$LAYOUT = (OfInt)$LAYOUT.select(groupElement("parity"));
    public static final OfInt parity$layout() {
        return parity$LAYOUT;
    }
    private static final long parity$OFFSET = $LAYOUT.byteOffset(groupElement("parity"));
    public static final long parity$offset() {
        return parity$OFFSET;
    }
    public static int parity(MemorySegment struct) {
        return struct.get(parity$LAYOUT, parity$OFFSET);
    }
    public static void parity(MemorySegment struct, int fieldValue) {
        struct.set(parity$LAYOUT, parity$OFFSET, fieldValue);
    }
    private static final OfInt brk$LAYOUT = (OfInt)$LAYOUT.select(groupElement("brk"));
    public static final OfInt brk$layout() {
        return brk$LAYOUT;
    }
    private static final long brk$OFFSET = $LAYOUT.byteOffset(groupElement("brk"));
    public static final long brk$offset() {
        return brk$OFFSET;
    }
    public static int brk(MemorySegment struct) {
        return struct.get(brk$LAYOUT, brk$OFFSET);
    }
    public static void brk(MemorySegment struct, int fieldValue) {
        struct.set(brk$LAYOUT, brk$OFFSET, fieldValue);
    }
    private static final OfInt buf_overrun$LAYOUT = (OfInt)$LAYOUT.select(groupElement("buf_overrun"));
    public static final OfInt buf_overrun$layout() {
        return buf_overrun$LAYOUT;
    }
    private static final long buf_overrun$OFFSET = $LAYOUT.byteOffset(groupElement("buf_overrun"));
    public static final long buf_overrun$offset() {
        return buf_overrun$OFFSET;
    }
    /**
     * buf_overrun is the last named field; the reserved array follows it directly with no gap.
     */
    public static int buf_overrun(MemorySegment struct) {
        return struct.get(buf_overrun$LAYOUT, buf_overrun$OFFSET);
    }
    public static void buf_overrun(MemorySegment struct, int fieldValue) {
        struct.set(buf_overrun$LAYOUT, buf_overrun$OFFSET, fieldValue);
    }
    /**
     * A sequence of nine ints, so its byte size is nine times the int size, which is 36 with a
     * 4-byte C_INT.
     */
    private static final SequenceLayout reserved$LAYOUT = (SequenceLayout)$LAYOUT.select(groupElement("reserved"));
    public static final SequenceLayout reserved$layout() {
        return reserved$LAYOUT;
    }
    private static final long reserved$OFFSET = $LAYOUT.byteOffset(groupElement("reserved"));
    public static final long reserved$offset() {
        return reserved$OFFSET;
    }
    /**
     * Returns a view rather than a copy, so writes through the slice change struct, and the slice
     * is usable only while struct is.
     */
    public static MemorySegment reserved(MemorySegment struct) {
        return struct.asSlice(reserved$OFFSET, reserved$LAYOUT.byteSize());
    }
    /**
     * Copies exactly the array's byte size from offset 0 of fieldValue; a shorter source throws
     * IndexOutOfBoundsException, and bytes beyond the array are never written.
     */
    public static void reserved(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, reserved$OFFSET, reserved$LAYOUT.byteSize());
    }
    /**
     * The array itself is returned, so a caller's change is seen by later callers, but it alters
     * neither the sequence layout nor the element handle.
     */
    private static long[] reserved$DIMS = { 9 };
    public static long[] reserved$dimensions() {
        return reserved$DIMS;
    }
    /**
     * The handle takes the segment, a base offset and an element index; with reserved$OFFSET at 44
     * and 4-byte ints, index 2 addresses byte 52, and an index of -1 or 9 is rejected.
     */
    private static final VarHandle reserved$ELEM_HANDLE = reserved$LAYOUT.varHandle(sequenceElement());
    /**
     * The cast sets the call-site return type of the signature-polymorphic get to int, matching
     * the handle's value type.
     */
    public static int reserved(MemorySegment struct, long index0) {
        return (int)reserved$ELEM_HANDLE.get(struct, reserved$OFFSET, index0);
    }
    /**
     * Writes one element only, leaving the other eight and the named fields unchanged.
     */
    public static void reserved(MemorySegment struct, long index0, int fieldValue) {
        reserved$ELEM_HANDLE.set(struct, reserved$OFFSET, index0, fieldValue);
    }
    /**
     * The slice starts at element index and runs to the end of array; with 80-byte structs, index
     * 3 starts at byte 240.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    /**
     * Places len structs back to back, so with 80-byte structs len 10 requests 800 bytes; a
     * negative len is rejected by sequenceLayout.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * Resizes addr to count structs and ties it to arena, which runs cleanup when it closes;
     * reinterpret is a restricted method and needs native access enabled.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
