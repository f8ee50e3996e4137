/*
 * Describes one native C struct named stat as a fixed memory layout, and gives static helpers to
 * read and write its fields inside a MemorySegment. Every field's layout and byte offset is looked
 * up once, when the class initializes, and stored in constants that the getters and setters share.
 * Scalar fields are read and written in place. The nested timespec fields and the st_qspare array
 * come back as slices that alias the struct's memory, and they are written by bulk copy. The
 * helpers at the end size memory, allocate it, index it and reinterpret it as one or more whole
 * structs by multiplying layout().byteSize().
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

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static java.lang.foreign.MemoryLayout.PathElement.sequenceElement;

/**
 * Used only through its static members, which take the struct memory as an explicit MemorySegment
 * argument instead of holding any state.
 */
public class stat {

    stat() {
    }

    /**
     * The casts below to OfInt, OfShort and OfLong fix the sizes of these members at 4, 2 and 8
     * bytes, which gives these offsets: st_dev 0, st_mode 4, st_nlink 6, st_ino 8, st_uid 16,
     * st_gid 20 and st_rdev 24. structLayout inserts no padding by itself, so the explicit four
     * bytes move the first timespec from 28 to 32. Without them every later offset would shift by
     * four, and an 8-byte-aligned nested layout would make structLayout throw.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Mac.C_INT.withName("st_dev"),
        Mac.C_SHORT.withName("st_mode"),
        Mac.C_SHORT.withName("st_nlink"),
        Mac.C_LONG_LONG.withName("st_ino"),
        Mac.C_INT.withName("st_uid"),
        Mac.C_INT.withName("st_gid"),
        Mac.C_INT.withName("st_rdev"),
        MemoryLayout.paddingLayout(4),
        timespec.layout().withName("st_atimespec"),
        timespec.layout().withName("st_mtimespec"),
        timespec.layout().withName("st_ctimespec"),
        timespec.layout().withName("st_birthtimespec"),
        Mac.C_LONG_LONG.withName("st_size"),
        Mac.C_LONG_LONG.withName("st_blocks"),
        Mac.C_INT.withName("st_blksize"),
        Mac.C_INT.withName("st_flags"),
        Mac.C_INT.withName("st_gen"),
        Mac.C_INT.withName("st_lspare"),
        MemoryLayout.sequenceLayout(2, Mac.C_LONG_LONG).withName("st_qspare")
    ).withName("stat");

    /**
     * The same immutable layout instance is returned on every call, and sizeof, allocate, asSlice
     * and reinterpret all size memory from it.
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    /**
     * select returns a plain MemoryLayout, so the cast is checked at class initialization, and a
     * mismatch with the layout above fails there with ClassCastException instead of at the first
     * access.
     */
    private static final ValueLayout.OfInt st_dev$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_dev"));
    public static final ValueLayout.OfInt st_dev$layout() {
        return st_dev$LAYOUT;
    }
    /**
     * Evaluates to 0, since st_dev is the first member.
     */
    private static final long st_dev$OFFSET = $LAYOUT.byteOffset(groupElement("st_dev"));
    public static final long st_dev$offset() {
        return st_dev$OFFSET;
    }
    /**
     * Reads in the layout's byte order at the precomputed offset. A segment shorter than offset
     * plus four bytes throws IndexOutOfBoundsException, and an address not aligned to the int
     * layout throws IllegalArgumentException.
     */
    public static int st_dev(MemorySegment struct) {
        return struct.get(st_dev$LAYOUT, st_dev$OFFSET);
    }
    public static void st_dev(MemorySegment struct, int fieldValue) {
        struct.set(st_dev$LAYOUT, st_dev$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfShort st_mode$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(groupElement("st_mode"));
    public static final ValueLayout.OfShort st_mode$layout() {
        return st_mode$LAYOUT;
    }
    /**
     * Evaluates to 4, right after the 4-byte st_dev.
     */
    private static final long st_mode$OFFSET = $LAYOUT.byteOffset(groupElement("st_mode"));
    public static final long st_mode$offset() {
        return st_mode$OFFSET;
    }
    /**
     * Java's short is signed, so a stored value of 0x8000 or more comes back negative, and callers
     * wanting the raw bits should mask with 0xFFFF.
     */
    public static short st_mode(MemorySegment struct) {
        return struct.get(st_mode$LAYOUT, st_mode$OFFSET);
    }
    public static void st_mode(MemorySegment struct, short fieldValue) {
        struct.set(st_mode$LAYOUT, st_mode$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfShort st_nlink$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(groupElement("st_nlink"));
    public static final ValueLayout.OfShort st_nlink$layout() {
        return st_nlink$LAYOUT;
    }
    /**
     * Evaluates to 6.
     */
    private static final long st_nlink$OFFSET = $LAYOUT.byteOffset(groupElement("st_nlink"));
    public static final long st_nlink$offset() {
        return st_nlink$OFFSET;
    }
    public static short st_nlink(MemorySegment struct) {
        return struct.get(st_nlink$LAYOUT, st_nlink$OFFSET);
    }
    public static void st_nlink(MemorySegment struct, short fieldValue) {
        struct.set(st_nlink$LAYOUT, st_nlink$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong st_ino$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(groupElement("st_ino"));
    public static final ValueLayout.OfLong st_ino$layout() {
        return st_ino$LAYOUT;
    }
    /**
     * Evaluates to 8, which keeps this 8-byte member naturally aligned with no padding needed
     * after st_nlink.
     */
    private static final long st_ino$OFFSET = $LAYOUT.byteOffset(groupElement("st_ino"));
    public static final long st_ino$offset() {
        return st_ino$OFFSET;
    }
    public static long st_ino(MemorySegment struct) {
        return struct.get(st_ino$LAYOUT, st_ino$OFFSET);
    }
    public static void st_ino(MemorySegment struct, long fieldValue) {
        struct.set(st_ino$LAYOUT, st_ino$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_uid$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_uid"));
    public static final ValueLayout.OfInt st_uid$layout() {
        return st_uid$LAYOUT;
    }
    /**
     * Evaluates to 16; st_gid follows at 20 and st_rdev at 24.
     */
    private static final long st_uid$OFFSET = $LAYOUT.byteOffset(groupElement("st_uid"));
    public static final long st_uid$offset() {
        return st_uid$OFFSET;
    }
    /**
     * Returned as a signed int, so values above Integer.MAX_VALUE appear negative, and
     * Integer.toUnsignedLong recovers the unsigned number.
     */
    public static int st_uid(MemorySegment struct) {
        return struct.get(st_uid$LAYOUT, st_uid$OFFSET);
    }
    public static void st_uid(MemorySegment struct, int fieldValue) {
        struct.set(st_uid$LAYOUT, st_uid$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_gid$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_gid"));
    public static final ValueLayout.OfInt st_gid$layout() {
        return st_gid$LAYOUT;
    }
    private static final long st_gid$OFFSET = $LAYOUT.byteOffset(groupElement("st_gid"));
    public static final long st_gid$offset() {
        return st_gid$OFFSET;
    }
    public static int st_gid(MemorySegment struct) {
        return struct.get(st_gid$LAYOUT, st_gid$OFFSET);
    }
    public static void st_gid(MemorySegment struct, int fieldValue) {
        struct.set(st_gid$LAYOUT, st_gid$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_rdev$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_rdev"));
    public static final ValueLayout.OfInt st_rdev$layout() {
        return st_rdev$LAYOUT;
    }
    private static final long st_rdev$OFFSET = $LAYOUT.byteOffset(groupElement("st_rdev"));
    public static final long st_rdev$offset() {
        return st_rdev$OFFSET;
    }
    public static int st_rdev(MemorySegment struct) {
        return struct.get(st_rdev$LAYOUT, st_rdev$OFFSET);
    }
    public static void st_rdev(MemorySegment struct, int fieldValue) {
        struct.set(st_rdev$LAYOUT, st_rdev$OFFSET, fieldValue);
    }
    /**
     * The nested member is a whole group, so it has no scalar getter, only slice and copy
     * accessors below.
     */
    private static final GroupLayout st_atimespec$LAYOUT = (GroupLayout)$LAYOUT.select(groupElement("st_atimespec"));
    public static final GroupLayout st_atimespec$layout() {
        return st_atimespec$LAYOUT;
    }
    /**
     * Evaluates to 32 because of the explicit padding after st_rdev.
     */
    private static final long st_atimespec$OFFSET = $LAYOUT.byteOffset(groupElement("st_atimespec"));
    public static final long st_atimespec$offset() {
        return st_atimespec$OFFSET;
    }
    /**
     * The slice shares memory and lifetime with struct, so writes through it, for example via
     * timespec's accessors, change this struct directly, and it becomes unusable once the struct's
     * arena closes.
     */
    public static MemorySegment st_atimespec(MemorySegment struct) {
        return struct.asSlice(st_atimespec$OFFSET, st_atimespec$LAYOUT.byteSize());
    }
    /**
     * Copies exactly the nested layout's byte size from the start of fieldValue, so fieldValue
     * must be at least that long or the copy throws IndexOutOfBoundsException; any extra bytes are
     * ignored.
     */
    public static void st_atimespec(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_atimespec$OFFSET, st_atimespec$LAYOUT.byteSize());
    }
    private static final GroupLayout st_mtimespec$LAYOUT = (GroupLayout)$LAYOUT.select(groupElement("st_mtimespec"));
    public static final GroupLayout st_mtimespec$layout() {
        return st_mtimespec$LAYOUT;
    }
    /**
     * Lies one timespec size past st_atimespec, and st_ctimespec and st_birthtimespec follow at
     * the same stride.
     */
    private static final long st_mtimespec$OFFSET = $LAYOUT.byteOffset(groupElement("st_mtimespec"));
    public static final long st_mtimespec$offset() {
        return st_mtimespec$OFFSET;
    }
    public static MemorySegment st_mtimespec(MemorySegment struct) {
        return struct.asSlice(st_mtimespec$OFFSET, st_mtimespec$LAYOUT.byteSize());
    }
    public static void st_mtimespec(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_mtimespec$OFFSET, st_mtimespec$LAYOUT.byteSize());
    }
    private static final GroupLayout st_ctimespec$LAYOUT = (GroupLayout)$LAYOUT.select(groupElement("st_ctimespec"));
    public static final GroupLayout st_ctimespec$layout() {
        return st_ctimespec$LAYOUT;
    }
    private static final long st_ctimespec$OFFSET = $LAYOUT.byteOffset(groupElement("st_ctimespec"));
    public static final long st_ctimespec$offset() {
        return st_ctimespec$OFFSET;
    }
    public static MemorySegment st_ctimespec(MemorySegment struct) {
        return struct.asSlice(st_ctimespec$OFFSET, st_ctimespec$LAYOUT.byteSize());
    }
    public static void st_ctimespec(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_ctimespec$OFFSET, st_ctimespec$LAYOUT.byteSize());
    }
    private static final GroupLayout st_birthtimespec$LAYOUT = (GroupLayout)$LAYOUT.select(groupElement("st_birthtimespec"));
    public static final GroupLayout st_birthtimespec$layout() {
        return st_birthtimespec$LAYOUT;
    }
    private static final long st_birthtimespec$OFFSET = $LAYOUT.byteOffset(groupElement("st_birthtimespec"));
    public static final long st_birthtimespec$offset() {
        return st_birthtimespec$OFFSET;
    }
    public static MemorySegment st_birthtimespec(MemorySegment struct) {
        return struct.asSlice(st_birthtimespec$OFFSET, st_birthtimespec$LAYOUT.byteSize());
    }
    public static void st_birthtimespec(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_birthtimespec$OFFSET, st_birthtimespec$LAYOUT.byteSize());
    }
    /**
     * Comes after the four consecutive timespec groups, so its offset depends on
     * timespec.layout().byteSize().
     */
    private static final ValueLayout.OfLong st_size$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(groupElement("st_size"));
    public static final ValueLayout.OfLong st_size$layout() {
        return st_size$LAYOUT;
    }
    private static final long st_size$OFFSET = $LAYOUT.byteOffset(groupElement("st_size"));
    public static final long st_size$offset() {
        return st_size$OFFSET;
    }
    /**
     * Read as a signed 64-bit value at the precomputed offset.
     */
    public static long st_size(MemorySegment struct) {
        return struct.get(st_size$LAYOUT, st_size$OFFSET);
    }
    public static void st_size(MemorySegment struct, long fieldValue) {
        struct.set(st_size$LAYOUT, st_size$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfLong st_blocks$LAYOUT = (ValueLayout.OfLong)$LAYOUT.select(groupElement("st_blocks"));
    public static final ValueLayout.OfLong st_blocks$layout() {
        return st_blocks$LAYOUT;
    }
    private static final long st_blocks$OFFSET = $LAYOUT.byteOffset(groupElement("st_blocks"));
    public static final long st_blocks$offset() {
        return st_blocks$OFFSET;
    }
    /**
     * Read as a signed 64-bit value at the precomputed offset.
     */
    public static long st_blocks(MemorySegment struct) {
        return struct.get(st_blocks$LAYOUT, st_blocks$OFFSET);
    }
    public static void st_blocks(MemorySegment struct, long fieldValue) {
        struct.set(st_blocks$LAYOUT, st_blocks$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_blksize$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_blksize"));
    public static final ValueLayout.OfInt st_blksize$layout() {
        return st_blksize$LAYOUT;
    }
    private static final long st_blksize$OFFSET = $LAYOUT.byteOffset(groupElement("st_blksize"));
    public static final long st_blksize$offset() {
        return st_blksize$OFFSET;
    }
    /**
     * The four int members from here on are stored back to back, each four bytes after the
     * previous one.
     */
    public static int st_blksize(MemorySegment struct) {
        return struct.get(st_blksize$LAYOUT, st_blksize$OFFSET);
    }
    public static void st_blksize(MemorySegment struct, int fieldValue) {
        struct.set(st_blksize$LAYOUT, st_blksize$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_flags$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_flags"));
    public static final ValueLayout.OfInt st_flags$layout() {
        return st_flags$LAYOUT;
    }
    private static final long st_flags$OFFSET = $LAYOUT.byteOffset(groupElement("st_flags"));
    public static final long st_flags$offset() {
        return st_flags$OFFSET;
    }
    public static int st_flags(MemorySegment struct) {
        return struct.get(st_flags$LAYOUT, st_flags$OFFSET);
    }
    public static void st_flags(MemorySegment struct, int fieldValue) {
        struct.set(st_flags$LAYOUT, st_flags$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_gen$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_gen"));
    public static final ValueLayout.OfInt st_gen$layout() {
        return st_gen$LAYOUT;
    }
    private static final long st_gen$OFFSET = $LAYOUT.byteOffset(groupElement("st_gen"));
    public static final long st_gen$offset() {
        return st_gen$OFFSET;
    }
    public static int st_gen(MemorySegment struct) {
        return struct.get(st_gen$LAYOUT, st_gen$OFFSET);
    }
    public static void st_gen(MemorySegment struct, int fieldValue) {
        struct.set(st_gen$LAYOUT, st_gen$OFFSET, fieldValue);
    }
    private static final ValueLayout.OfInt st_lspare$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(groupElement("st_lspare"));
    public static final ValueLayout.OfInt st_lspare$layout() {
        return st_lspare$LAYOUT;
    }
    private static final long st_lspare$OFFSET = $LAYOUT.byteOffset(groupElement("st_lspare"));
    public static final long st_lspare$offset() {
        return st_lspare$OFFSET;
    }
    public static int st_lspare(MemorySegment struct) {
        return struct.get(st_lspare$LAYOUT, st_lspare$OFFSET);
    }
    public static void st_lspare(MemorySegment struct, int fieldValue) {
        struct.set(st_lspare$LAYOUT, st_lspare$OFFSET, fieldValue);
    }
    /**
     * Two 8-byte elements, so the sequence spans 16 bytes in total.
     */
    private static final SequenceLayout st_qspare$LAYOUT = (SequenceLayout)$LAYOUT.select(groupElement("st_qspare"));
    public static final SequenceLayout st_qspare$layout() {
        return st_qspare$LAYOUT;
    }
    private static final long st_qspare$OFFSET = $LAYOUT.byteOffset(groupElement("st_qspare"));
    public static final long st_qspare$offset() {
        return st_qspare$OFFSET;
    }
    /**
     * Returns both elements as one 16-byte view that aliases the struct, for bulk access; the
     * indexed overloads below read a single element.
     */
    public static MemorySegment st_qspare(MemorySegment struct) {
        return struct.asSlice(st_qspare$OFFSET, st_qspare$LAYOUT.byteSize());
    }
    /**
     * Overwrites both elements from the first 16 bytes of fieldValue.
     */
    public static void st_qspare(MemorySegment struct, MemorySegment fieldValue) {
        MemorySegment.copy(fieldValue, 0L, struct, st_qspare$OFFSET, st_qspare$LAYOUT.byteSize());
    }
    /**
     * Holds the single dimension of st_qspare, matching the element count of 2 given in the
     * layout.
     */
    private static long[] st_qspare$DIMS = { 2 };
    public static long[] st_qspare$dimensions() {
        return st_qspare$DIMS;
    }
    /**
     * The handle's coordinates are the segment, a base offset and an element index, and the
     * element address is the base plus index times 8, so index 1 with base st_qspare$OFFSET reads
     * the second long.
     */
    private static final VarHandle st_qspare$ELEM_HANDLE = st_qspare$LAYOUT.varHandle(sequenceElement());
    /**
     * VarHandle.get is signature-polymorphic, so the (long) cast fixes the access type. An index
     * outside 0 to 1 throws IndexOutOfBoundsException.
     */
    public static long st_qspare(MemorySegment struct, long index0) {
        return (long)st_qspare$ELEM_HANDLE.get(struct, st_qspare$OFFSET, index0);
    }
    /**
     * The long parameter type matches the element layout, so the handle's set call binds to an
     * exact long signature without boxing.
     */
    public static void st_qspare(MemorySegment struct, long index0, long fieldValue) {
        st_qspare$ELEM_HANDLE.set(struct, st_qspare$OFFSET, index0, fieldValue);
    }

    /**
     * Offsets by whole structs: index 3 starts at 3 times sizeof(). The slice has no length
     * argument, so it runs to the end of array and is not limited to one struct.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        return array.asSlice(layout().byteSize() * index);
    }
    public static long sizeof() { return layout().byteSize(); }
    /**
     * The allocator decides lifetime and initial contents; the segment is exactly one struct long
     * and uses the layout's alignment.
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }
    /**
     * Builds a sequence layout of len structs, so a negative len or a total size that overflows a
     * long makes sequenceLayout throw before any allocation.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    /**
     * Shorthand for a single struct, equal to a count of 1.
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * Gives an address, typically a zero-length segment returned by native code, a size of count
     * structs and the arena's lifetime. cleanup runs when that arena closes.
     * MemorySegment.reinterpret is a restricted method, so native access must be enabled for the
     * calling module.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
