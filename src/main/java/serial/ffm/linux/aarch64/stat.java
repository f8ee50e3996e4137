/*
 * Describes a native stat record as a Java memory layout, and reads or writes its members inside a
 * MemorySegment without copying the whole record. One group layout fixes the order and width of
 * every member. Each member's layout and byte offset are taken from it once, at class
 * initialization, and passed by that member's static getter and setter to MemorySegment get and
 * set. The timestamp members and the reserved int pair are handled as sub-slices or copied byte
 * ranges. The helpers at the end allocate, size, index and reinterpret whole records through the
 * same layout.
 */
package serial.ffm.linux.aarch64;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

import serial.ffm.linux.Linux;
import serial.ffm.linux.timespec;

/**
 * Only static members are used. Callers hold the record in their own MemorySegment and pass it to
 * every accessor, so the class keeps no per-record state.
 */
public class stat {

    stat() {
        // Should not be called directly
    }

    /**
     * structLayout adds no padding, so every member must already sit at an offset its alignment
     * allows, and the pad members fill those gaps. The casts below require OfLong members (8
     * bytes) and OfInt members (4 bytes). Counting those, st_dev is at 0, st_mode at 16, st_rdev
     * at 32, st_size at 48, st_blksize at 56 and st_blocks at 64, which puts st_atim at 72. This
     * field must stay above all the per-member constants, because they are computed from it during
     * static initialization in textual order.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Linux.C_LONG.withName("st_dev"),
        Linux.C_LONG.withName("st_ino"),
        Linux.C_INT.withName("st_mode"),
        Linux.C_INT.withName("st_nlink"),
        Linux.C_INT.withName("st_uid"),
        Linux.C_INT.withName("st_gid"),
        Linux.C_LONG.withName("st_rdev"),
        Linux.C_LONG.withName("__pad1"),
        Linux.C_LONG.withName("st_size"),
        Linux.C_INT.withName("st_blksize"),
        Linux.C_INT.withName("__pad2"),
        Linux.C_LONG.withName("st_blocks"),
        timespec.layout().withName("st_atim"),
        timespec.layout().withName("st_mtim"),
        timespec.layout().withName("st_ctim"),
        MemoryLayout.sequenceLayout(2, Linux.C_INT).withName("__glibc_reserved")
    ).withName("stat");

    /**
     * The same instance is returned on every call, and sizeof, allocate, asSlice and reinterpret
     * all size records from it.
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * Class initialization fails if the name is not in $LAYOUT, or if the member's layout is not
     * an OfLong. Renaming or retyping a member in the struct layout therefore has to be matched
     * here.
     */
    private static final ValueLayout.OfLong st_dev$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_dev"));

    public static final ValueLayout.OfLong st_dev$layout() {
        return st_dev$LAYOUT;
    }

    /**
     * This is the byte offset from the start of the record, which is 0 for this first member. It
     * is computed once, so each access avoids a path lookup.
     */
    private static final long st_dev$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_dev"));

    public static final long st_dev$offset() {
        return st_dev$OFFSET;
    }

    /**
     * Reads 8 bytes at the cached offset. The segment must cover that range and still be alive,
     * otherwise the segment's own checks throw.
     */
    public static long st_dev(final MemorySegment struct) {
        return struct.get(st_dev$LAYOUT, st_dev$OFFSET);
    }

    /**
     * Writes in place into the caller's segment, so any native code sharing that memory sees the
     * new value.
     */
    public static void st_dev(final MemorySegment struct, final long fieldValue) {
        struct.set(st_dev$LAYOUT, st_dev$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong st_ino$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_ino"));

    public static final ValueLayout.OfLong st_ino$layout() {
        return st_ino$LAYOUT;
    }

    private static final long st_ino$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_ino"));

    public static final long st_ino$offset() {
        return st_ino$OFFSET;
    }

    public static long st_ino(final MemorySegment struct) {
        return struct.get(st_ino$LAYOUT, st_ino$OFFSET);
    }

    public static void st_ino(final MemorySegment struct, final long fieldValue) {
        struct.set(st_ino$LAYOUT, st_ino$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt st_mode$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_mode"));

    public static final ValueLayout.OfInt st_mode$layout() {
        return st_mode$LAYOUT;
    }

    private static final long st_mode$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_mode"));

    public static final long st_mode$offset() {
        return st_mode$OFFSET;
    }

    /**
     * st_mode, st_nlink, st_uid and st_gid come back as signed Java ints, so a stored value above
     * 2147483647 reads as negative. Use Integer.toUnsignedLong where the full unsigned range
     * matters.
     */
    public static int st_mode(final MemorySegment struct) {
        return struct.get(st_mode$LAYOUT, st_mode$OFFSET);
    }

    public static void st_mode(final MemorySegment struct, final int fieldValue) {
        struct.set(st_mode$LAYOUT, st_mode$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt st_nlink$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_nlink"));

    public static final ValueLayout.OfInt st_nlink$layout() {
        return st_nlink$LAYOUT;
    }

    private static final long st_nlink$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_nlink"));

    public static final long st_nlink$offset() {
        return st_nlink$OFFSET;
    }

    public static int st_nlink(final MemorySegment struct) {
        return struct.get(st_nlink$LAYOUT, st_nlink$OFFSET);
    }

    public static void st_nlink(final MemorySegment struct, final int fieldValue) {
        struct.set(st_nlink$LAYOUT, st_nlink$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt st_uid$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_uid"));

    public static final ValueLayout.OfInt st_uid$layout() {
        return st_uid$LAYOUT;
    }

    private static final long st_uid$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_uid"));

    public static final long st_uid$offset() {
        return st_uid$OFFSET;
    }

    public static int st_uid(final MemorySegment struct) {
        return struct.get(st_uid$LAYOUT, st_uid$OFFSET);
    }

    public static void st_uid(final MemorySegment struct, final int fieldValue) {
        struct.set(st_uid$LAYOUT, st_uid$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt st_gid$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_gid"));

    public static final ValueLayout.OfInt st_gid$layout() {
        return st_gid$LAYOUT;
    }

    private static final long st_gid$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_gid"));

    public static final long st_gid$offset() {
        return st_gid$OFFSET;
    }

    public static int st_gid(final MemorySegment struct) {
        return struct.get(st_gid$LAYOUT, st_gid$OFFSET);
    }

    public static void st_gid(final MemorySegment struct, final int fieldValue) {
        struct.set(st_gid$LAYOUT, st_gid$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong st_rdev$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_rdev"));

    public static final ValueLayout.OfLong st_rdev$layout() {
        return st_rdev$LAYOUT;
    }

    private static final long st_rdev$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_rdev"));

    public static final long st_rdev$offset() {
        return st_rdev$OFFSET;
    }

    public static long st_rdev(final MemorySegment struct) {
        return struct.get(st_rdev$LAYOUT, st_rdev$OFFSET);
    }

    public static void st_rdev(final MemorySegment struct, final long fieldValue) {
        struct.set(st_rdev$LAYOUT, st_rdev$OFFSET, fieldValue);
    }

    /**
     * Padding members get the same accessors as real ones. This one, at offset 40, only fills the
     * space between st_rdev at 32 and st_size at 48.
     */
    private static final ValueLayout.OfLong __pad1$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("__pad1"));

    public static final ValueLayout.OfLong __pad1$layout() {
        return __pad1$LAYOUT;
    }

    private static final long __pad1$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("__pad1"));

    public static final long __pad1$offset() {
        return __pad1$OFFSET;
    }

    public static long __pad1(final MemorySegment struct) {
        return struct.get(__pad1$LAYOUT, __pad1$OFFSET);
    }

    public static void __pad1(final MemorySegment struct, final long fieldValue) {
        struct.set(__pad1$LAYOUT, __pad1$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong st_size$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_size"));

    public static final ValueLayout.OfLong st_size$layout() {
        return st_size$LAYOUT;
    }

    private static final long st_size$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_size"));

    public static final long st_size$offset() {
        return st_size$OFFSET;
    }

    /**
     * The size is returned as a signed long read straight from the record, with no conversion or
     * check.
     */
    public static long st_size(final MemorySegment struct) {
        return struct.get(st_size$LAYOUT, st_size$OFFSET);
    }

    public static void st_size(final MemorySegment struct, final long fieldValue) {
        struct.set(st_size$LAYOUT, st_size$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt st_blksize$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_blksize"));

    public static final ValueLayout.OfInt st_blksize$layout() {
        return st_blksize$LAYOUT;
    }

    private static final long st_blksize$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_blksize"));

    public static final long st_blksize$offset() {
        return st_blksize$OFFSET;
    }

    public static int st_blksize(final MemorySegment struct) {
        return struct.get(st_blksize$LAYOUT, st_blksize$OFFSET);
    }

    public static void st_blksize(final MemorySegment struct, final int fieldValue) {
        struct.set(st_blksize$LAYOUT, st_blksize$OFFSET, fieldValue);
    }

    /**
     * At offset 60 this int brings the next member to 64, so st_blocks follows directly after it.
     */
    private static final ValueLayout.OfInt __pad2$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("__pad2"));

    public static final ValueLayout.OfInt __pad2$layout() {
        return __pad2$LAYOUT;
    }

    private static final long __pad2$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("__pad2"));

    public static final long __pad2$offset() {
        return __pad2$OFFSET;
    }

    public static int __pad2(final MemorySegment struct) {
        return struct.get(__pad2$LAYOUT, __pad2$OFFSET);
    }

    public static void __pad2(final MemorySegment struct, final int fieldValue) {
        struct.set(__pad2$LAYOUT, __pad2$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong st_blocks$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_blocks"));

    public static final ValueLayout.OfLong st_blocks$layout() {
        return st_blocks$LAYOUT;
    }

    private static final long st_blocks$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_blocks"));

    public static final long st_blocks$offset() {
        return st_blocks$OFFSET;
    }

    public static long st_blocks(final MemorySegment struct) {
        return struct.get(st_blocks$LAYOUT, st_blocks$OFFSET);
    }

    public static void st_blocks(final MemorySegment struct, final long fieldValue) {
        struct.set(st_blocks$LAYOUT, st_blocks$OFFSET, fieldValue);
    }

    /**
     * The cast holds because the member is built from timespec.layout(). That layout's byte size
     * decides where st_mtim, st_ctim and the reserved pair land.
     */
    private static final GroupLayout st_atim$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_atim"));

    public static final GroupLayout st_atim$layout() {
        return st_atim$LAYOUT;
    }

    /**
     * This is 72 by the count above; the offsets of the later timestamps are 72 plus one or two
     * timespec sizes.
     */
    private static final long st_atim$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_atim"));

    public static final long st_atim$offset() {
        return st_atim$OFFSET;
    }

    /**
     * Returns a view, not a copy. The slice shares memory with struct, so writes through it change
     * the record, and it stops being usable when struct's scope closes.
     */
    public static MemorySegment st_atim(final MemorySegment struct) {
        return struct.asSlice(st_atim$OFFSET, st_atim$LAYOUT.byteSize());
    }

    /**
     * Copies exactly the timespec byte size from offset 0 of fieldValue, so fieldValue must be at
     * least that long; only the leading bytes of a larger source are read.
     */
    public static void st_atim(final MemorySegment struct, final MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_atim$OFFSET, st_atim$LAYOUT.byteSize());
    }

    private static final GroupLayout st_mtim$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_mtim"));

    public static final GroupLayout st_mtim$layout() {
        return st_mtim$LAYOUT;
    }

    private static final long st_mtim$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_mtim"));

    public static final long st_mtim$offset() {
        return st_mtim$OFFSET;
    }

    public static MemorySegment st_mtim(final MemorySegment struct) {
        return struct.asSlice(st_mtim$OFFSET, st_mtim$LAYOUT.byteSize());
    }

    public static void st_mtim(final MemorySegment struct, final MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_mtim$OFFSET, st_mtim$LAYOUT.byteSize());
    }

    private static final GroupLayout st_ctim$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_ctim"));

    public static final GroupLayout st_ctim$layout() {
        return st_ctim$LAYOUT;
    }

    private static final long st_ctim$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_ctim"));

    public static final long st_ctim$offset() {
        return st_ctim$OFFSET;
    }

    public static MemorySegment st_ctim(final MemorySegment struct) {
        return struct.asSlice(st_ctim$OFFSET, st_ctim$LAYOUT.byteSize());
    }

    public static void st_ctim(final MemorySegment struct, final MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_ctim$OFFSET, st_ctim$LAYOUT.byteSize());
    }

    /**
     * The reserved member is a sequence of two ints, so it has two access styles below: the whole
     * member as one slice, or a single int by index.
     */
    private static final SequenceLayout __glibc_reserved$LAYOUT = (SequenceLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("__glibc_reserved"));

    public static final SequenceLayout __glibc_reserved$layout() {
        return __glibc_reserved$LAYOUT;
    }

    /**
     * This offset comes after all three timestamps, so it moves if the timespec layout changes
     * size.
     */
    private static final long __glibc_reserved$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("__glibc_reserved"));

    public static final long __glibc_reserved$offset() {
        return __glibc_reserved$OFFSET;
    }

    public static MemorySegment __glibc_reserved(final MemorySegment struct) {
        return struct.asSlice(__glibc_reserved$OFFSET, __glibc_reserved$LAYOUT.byteSize());
    }

    public static void __glibc_reserved(final MemorySegment struct, final MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, __glibc_reserved$OFFSET, __glibc_reserved$LAYOUT.byteSize());
    }

    /**
     * Holds the element count per dimension of the reserved array, matching the 2 given to the
     * sequence layout.
     */
    private static long[] __glibc_reserved$DIMS = { 2 };
    public static long[] __glibc_reserved$dimensions() {
        return __glibc_reserved$DIMS;
    }
    /**
     * A sequence-element path leaves one free index, so this handle takes the segment, a base
     * offset and that index. The accessors below pass the reserved member's offset within the
     * record as the base.
     */
    private static final VarHandle __glibc_reserved$ELEM_HANDLE = __glibc_reserved$LAYOUT.varHandle(MemoryLayout.PathElement.sequenceElement());
    /**
     * Reads the int at __glibc_reserved$OFFSET plus index0 times the int size. Only indices 0 and
     * 1 lie inside the sequence; other indices are refused by the layout's bounds check.
     */
    public static int __glibc_reserved(final MemorySegment struct, final long index0) {
        return (int)__glibc_reserved$ELEM_HANDLE.get(struct, __glibc_reserved$OFFSET, index0);
    }
    /**
     * Uses the same addressing as the indexed getter and writes fieldValue in place in the record.
     */
    public static void __glibc_reserved(final MemorySegment struct, final long index0, int fieldValue) {
        __glibc_reserved$ELEM_HANDLE.set(struct, __glibc_reserved$OFFSET, index0, fieldValue);
    }

    /**
     * Steps through a contiguous array of records: index 3 starts at 3 * sizeof() bytes. The slice
     * runs to the end of array, not just one record. The accessors read from its start, so the
     * result can be passed to them directly.
     */
    public static MemorySegment asSlice(final MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }

    /**
     * Equals the full struct layout size, including the pad and reserved members.
     */
    public static long sizeof() { return layout().byteSize(); }

    /**
     * The allocator receives the whole layout, so the segment has the record's size and alignment,
     * and its lifetime is set by that allocator.
     */
    public static MemorySegment allocate(final SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }

    /**
     * Lays len records back to back in one segment of len * sizeof() bytes, to be walked with
     * asSlice.
     */
    public static MemorySegment allocateArray(long len, final SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }

    /**
     * Shorthand for the counted form with a count of one record.
     */
    public static MemorySegment reinterpret(final MemorySegment addr, final Arena arena, final Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Gives a native address, such as a zero-length pointer returned by a downcall, a size of
     * count * sizeof() bytes and ties it to arena, after which the accessors can use it. cleanup
     * runs when arena closes. This is a restricted method, so native access must be enabled for
     * the calling module.
     */
    public static MemorySegment reinterpret(final MemorySegment addr, long count, final Arena arena, final Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
