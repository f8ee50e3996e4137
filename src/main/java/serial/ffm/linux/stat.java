package serial.ffm.linux;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;
import java.util.function.Consumer;

/**
 * Static accessors for a native stat record kept in a MemorySegment. The Java side never copies
 * the record: each accessor reads or writes the segment in place at a fixed byte offset.
 */
public class stat {

  /**
   * Package-private and empty, because every member is static and works on a caller-supplied
   * segment.
   */
  stat() {}

  /**
   * Member order and widths must match the native record byte for byte, because nothing here
   * checks them against the C definition. Static fields initialise in textual order, so this
   * layout must stay above every select and byteOffset call below. With 8-byte longs, 4-byte ints
   * and a 16-byte timespec, the offsets run st_dev 0, st_ino 8, st_nlink 16, st_mode 24, st_gid
   * 32, st_rdev 40, st_atim 72, st_mtim 88, st_ctim 104 and __glibc_reserved 120, for 144 bytes in
   * total.
   */
  private static final GroupLayout $struct$LAYOUT = MemoryLayout.structLayout(
          Linux.C_LONG.withName("st_dev"),
          Linux.C_LONG.withName("st_ino"),
          Linux.C_LONG.withName("st_nlink"),
          Linux.C_INT.withName("st_mode"),
          Linux.C_INT.withName("st_uid"),
          Linux.C_INT.withName("st_gid"),
          Linux.C_INT.withName("__pad0"),
          Linux.C_LONG.withName("st_rdev"),
          Linux.C_LONG.withName("st_size"),
          Linux.C_LONG.withName("st_blksize"),
          Linux.C_LONG.withName("st_blocks"),
          timespec.layout().withName("st_atim"),
          timespec.layout().withName("st_mtim"),
          timespec.layout().withName("st_ctim"),
          MemoryLayout.sequenceLayout(3, Linux.C_LONG).withName("__glibc_reserved")
  ).withName("stat");

  /**
   * The layout of this struct
   */
  public static final GroupLayout layout() {
    return $struct$LAYOUT;
  }

  /**
   * The cast holds only while st_dev stays a long-typed member. Changing that member's type in the
   * struct layout makes class initialisation fail with ClassCastException.
   */
  private static final ValueLayout.OfLong st_dev$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_dev"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_dev;
   * }
   */
  public static final ValueLayout.OfLong st_dev$layout() {
    return st_dev$LAYOUT;
  }

  /**
   * Resolved once from the struct layout, so reordering or resizing members above shifts this
   * value automatically.
   */
  private static final long st_dev$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_dev"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_dev;
   * }
   */
  public static final long st_dev$offset() {
    return st_dev$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_dev;
   * }
   */
  public static long st_dev(MemorySegment struct) {
    // The read checks bounds and the layout's alignment. A segment shorter than offset plus eight
    // bytes, or one placed at a misaligned address, throws instead of reading.
    return struct.get(st_dev$LAYOUT, st_dev$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_dev;
   * }
   */
  public static void st_dev(MemorySegment struct, long fieldValue) {
    struct.set(st_dev$LAYOUT, st_dev$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfLong st_ino$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_ino"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_ino;
   * }
   */
  public static final ValueLayout.OfLong st_ino$layout() {
    return st_ino$LAYOUT;
  }

  private static final long st_ino$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_ino"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_ino;
   * }
   */
  public static final long st_ino$offset() {
    return st_ino$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_ino;
   * }
   */
  public static long st_ino(MemorySegment struct) {
    return struct.get(st_ino$LAYOUT, st_ino$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_ino;
   * }
   */
  public static void st_ino(MemorySegment struct, long fieldValue) {
    struct.set(st_ino$LAYOUT, st_ino$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfLong st_nlink$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_nlink"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_nlink;
   * }
   */
  public static final ValueLayout.OfLong st_nlink$layout() {
    return st_nlink$LAYOUT;
  }

  private static final long st_nlink$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_nlink"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_nlink;
   * }
   */
  public static final long st_nlink$offset() {
    return st_nlink$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_nlink;
   * }
   */
  public static long st_nlink(MemorySegment struct) {
    return struct.get(st_nlink$LAYOUT, st_nlink$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_nlink;
   * }
   */
  public static void st_nlink(MemorySegment struct, long fieldValue) {
    struct.set(st_nlink$LAYOUT, st_nlink$OFFSET, fieldValue);
  }

  /**
   * st_mode, st_uid, st_gid and __pad0 are ints, so their getters and setters take and return int.
   * Handing them a long would not select the matching overload.
   */
  private static final ValueLayout.OfInt st_mode$LAYOUT = (ValueLayout.OfInt)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_mode"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * int st_mode;
   * }
   */
  public static final ValueLayout.OfInt st_mode$layout() {
    return st_mode$LAYOUT;
  }

  private static final long st_mode$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_mode"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * int st_mode;
   * }
   */
  public static final long st_mode$offset() {
    return st_mode$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * int st_mode;
   * }
   */
  public static int st_mode(MemorySegment struct) {
    return struct.get(st_mode$LAYOUT, st_mode$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * int st_mode;
   * }
   */
  public static void st_mode(MemorySegment struct, int fieldValue) {
    struct.set(st_mode$LAYOUT, st_mode$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfInt st_uid$LAYOUT = (ValueLayout.OfInt)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_uid"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * int st_uid;
   * }
   */
  public static final ValueLayout.OfInt st_uid$layout() {
    return st_uid$LAYOUT;
  }

  private static final long st_uid$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_uid"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * int st_uid;
   * }
   */
  public static final long st_uid$offset() {
    return st_uid$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * int st_uid;
   * }
   */
  public static int st_uid(MemorySegment struct) {
    return struct.get(st_uid$LAYOUT, st_uid$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * int st_uid;
   * }
   */
  public static void st_uid(MemorySegment struct, int fieldValue) {
    struct.set(st_uid$LAYOUT, st_uid$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfInt st_gid$LAYOUT = (ValueLayout.OfInt)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_gid"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * int st_gid;
   * }
   */
  public static final ValueLayout.OfInt st_gid$layout() {
    return st_gid$LAYOUT;
  }

  private static final long st_gid$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_gid"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * int st_gid;
   * }
   */
  public static final long st_gid$offset() {
    return st_gid$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * int st_gid;
   * }
   */
  public static int st_gid(MemorySegment struct) {
    return struct.get(st_gid$LAYOUT, st_gid$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * int st_gid;
   * }
   */
  public static void st_gid(MemorySegment struct, int fieldValue) {
    struct.set(st_gid$LAYOUT, st_gid$OFFSET, fieldValue);
  }

  /**
   * __pad0 fills the four bytes after st_gid. Without it st_rdev would start at 36, and
   * structLayout rejects a member whose alignment its offset does not meet.
   */
  private static final ValueLayout.OfInt __pad0$LAYOUT = (ValueLayout.OfInt)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("__pad0"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * int __pad0;
   * }
   */
  public static final ValueLayout.OfInt __pad0$layout() {
    return __pad0$LAYOUT;
  }

  private static final long __pad0$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("__pad0"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * int __pad0;
   * }
   */
  public static final long __pad0$offset() {
    return __pad0$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * int __pad0;
   * }
   */
  public static int __pad0(MemorySegment struct) {
    return struct.get(__pad0$LAYOUT, __pad0$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * int __pad0;
   * }
   */
  public static void __pad0(MemorySegment struct, int fieldValue) {
    struct.set(__pad0$LAYOUT, __pad0$OFFSET, fieldValue);
  }

  /**
   * st_rdev is the first member after the padding. It lands on the next 8-byte boundary rather
   * than directly after st_gid.
   */
  private static final ValueLayout.OfLong st_rdev$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_rdev"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_rdev;
   * }
   */
  public static final ValueLayout.OfLong st_rdev$layout() {
    return st_rdev$LAYOUT;
  }

  private static final long st_rdev$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_rdev"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_rdev;
   * }
   */
  public static final long st_rdev$offset() {
    return st_rdev$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_rdev;
   * }
   */
  public static long st_rdev(MemorySegment struct) {
    return struct.get(st_rdev$LAYOUT, st_rdev$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_rdev;
   * }
   */
  public static void st_rdev(MemorySegment struct, long fieldValue) {
    struct.set(st_rdev$LAYOUT, st_rdev$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfLong st_size$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_size"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_size;
   * }
   */
  public static final ValueLayout.OfLong st_size$layout() {
    return st_size$LAYOUT;
  }

  private static final long st_size$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_size"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_size;
   * }
   */
  public static final long st_size$offset() {
    return st_size$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_size;
   * }
   */
  public static long st_size(MemorySegment struct) {
    return struct.get(st_size$LAYOUT, st_size$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_size;
   * }
   */
  public static void st_size(MemorySegment struct, long fieldValue) {
    struct.set(st_size$LAYOUT, st_size$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfLong st_blksize$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_blksize"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_blksize;
   * }
   */
  public static final ValueLayout.OfLong st_blksize$layout() {
    return st_blksize$LAYOUT;
  }

  private static final long st_blksize$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_blksize"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_blksize;
   * }
   */
  public static final long st_blksize$offset() {
    return st_blksize$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_blksize;
   * }
   */
  public static long st_blksize(MemorySegment struct) {
    return struct.get(st_blksize$LAYOUT, st_blksize$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_blksize;
   * }
   */
  public static void st_blksize(MemorySegment struct, long fieldValue) {
    struct.set(st_blksize$LAYOUT, st_blksize$OFFSET, fieldValue);
  }

  private static final ValueLayout.OfLong st_blocks$LAYOUT = (ValueLayout.OfLong)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_blocks"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long st_blocks;
   * }
   */
  public static final ValueLayout.OfLong st_blocks$layout() {
    return st_blocks$LAYOUT;
  }

  private static final long st_blocks$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_blocks"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long st_blocks;
   * }
   */
  public static final long st_blocks$offset() {
    return st_blocks$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long st_blocks;
   * }
   */
  public static long st_blocks(MemorySegment struct) {
    return struct.get(st_blocks$LAYOUT, st_blocks$OFFSET);
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long st_blocks;
   * }
   */
  public static void st_blocks(MemorySegment struct, long fieldValue) {
    struct.set(st_blocks$LAYOUT, st_blocks$OFFSET, fieldValue);
  }

  /**
   * The three time members are nested groups, not values. They are read as slices or written by
   * copying, never through a single get or set.
   */
  private static final GroupLayout st_atim$LAYOUT = (GroupLayout)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_atim"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * struct timespec st_atim;
   * }
   */
  public static final GroupLayout st_atim$layout() {
    return st_atim$LAYOUT;
  }

  private static final long st_atim$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_atim"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * struct timespec st_atim;
   * }
   */
  public static final long st_atim$offset() {
    return st_atim$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * struct timespec st_atim;
   * }
   */
  public static MemorySegment st_atim(MemorySegment struct) {
    // The slice is a view over the same memory. Writes through it change the enclosing record, and
    // it stays usable only while the struct segment's scope is alive.
    return struct.asSlice(st_atim$OFFSET, st_atim$LAYOUT.byteSize());
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * struct timespec st_atim;
   * }
   */
  public static void st_atim(MemorySegment struct, MemorySegment fieldValue) {
    // Copies exactly the group's size from offset 0 of fieldValue. A shorter source throws
    // IndexOutOfBoundsException, and any bytes past that size are ignored.
    MemorySegment.copy(fieldValue, 0L, struct, st_atim$OFFSET, st_atim$LAYOUT.byteSize());
  }

  private static final GroupLayout st_mtim$LAYOUT = (GroupLayout)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_mtim"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * struct timespec st_mtim;
   * }
   */
  public static final GroupLayout st_mtim$layout() {
    return st_mtim$LAYOUT;
  }

  private static final long st_mtim$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_mtim"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * struct timespec st_mtim;
   * }
   */
  public static final long st_mtim$offset() {
    return st_mtim$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * struct timespec st_mtim;
   * }
   */
  public static MemorySegment st_mtim(MemorySegment struct) {
    return struct.asSlice(st_mtim$OFFSET, st_mtim$LAYOUT.byteSize());
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * struct timespec st_mtim;
   * }
   */
  public static void st_mtim(MemorySegment struct, MemorySegment fieldValue) {
    MemorySegment.copy(fieldValue, 0L, struct, st_mtim$OFFSET, st_mtim$LAYOUT.byteSize());
  }

  private static final GroupLayout st_ctim$LAYOUT = (GroupLayout)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("st_ctim"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * struct timespec st_ctim;
   * }
   */
  public static final GroupLayout st_ctim$layout() {
    return st_ctim$LAYOUT;
  }

  private static final long st_ctim$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("st_ctim"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * struct timespec st_ctim;
   * }
   */
  public static final long st_ctim$offset() {
    return st_ctim$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * struct timespec st_ctim;
   * }
   */
  public static MemorySegment st_ctim(MemorySegment struct) {
    return struct.asSlice(st_ctim$OFFSET, st_ctim$LAYOUT.byteSize());
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * struct timespec st_ctim;
   * }
   */
  public static void st_ctim(MemorySegment struct, MemorySegment fieldValue) {
    MemorySegment.copy(fieldValue, 0L, struct, st_ctim$OFFSET, st_ctim$LAYOUT.byteSize());
  }

  /**
   * Three longs, 24 bytes with 8-byte longs. They make the layout's total size match the native
   * record, so arrays and reinterpret use the right stride.
   */
  private static final SequenceLayout __glibc_reserved$LAYOUT = (SequenceLayout)$struct$LAYOUT.select(MemoryLayout.PathElement.groupElement("__glibc_reserved"));

  /**
   * Layout for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static final SequenceLayout __glibc_reserved$layout() {
    return __glibc_reserved$LAYOUT;
  }

  private static final long __glibc_reserved$OFFSET = $struct$LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("__glibc_reserved"));

  /**
   * Offset for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static final long __glibc_reserved$offset() {
    return __glibc_reserved$OFFSET;
  }

  /**
   * Getter for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static MemorySegment __glibc_reserved(MemorySegment struct) {
    return struct.asSlice(__glibc_reserved$OFFSET, __glibc_reserved$LAYOUT.byteSize());
  }

  /**
   * Setter for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static void __glibc_reserved(MemorySegment struct, MemorySegment fieldValue) {
    MemorySegment.copy(fieldValue, 0L, struct, __glibc_reserved$OFFSET, __glibc_reserved$LAYOUT.byteSize());
  }

  private static long[] __glibc_reserved$DIMS = { 3 };

  /**
   * Dimensions for array field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static long[] __glibc_reserved$dimensions() {
    return __glibc_reserved$DIMS;
  }

  private static final VarHandle __glibc_reserved$ELEM_HANDLE = __glibc_reserved$LAYOUT.varHandle(MemoryLayout.PathElement.sequenceElement());

  /**
   * Indexed getter for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static long __glibc_reserved(MemorySegment struct, long index0) {
    return (long)__glibc_reserved$ELEM_HANDLE.get(struct, __glibc_reserved$OFFSET, index0);
  }

  /**
   * Indexed setter for field:
   * {@snippet lang=c :
   * long __glibc_reserved[3];
   * }
   */
  public static void __glibc_reserved(MemorySegment struct, long index0, long fieldValue) {
    __glibc_reserved$ELEM_HANDLE.set(struct, __glibc_reserved$OFFSET, index0, fieldValue);
  }

  /**
   * Offsets by whole records, so index 2 starts 288 bytes in when the record is 144 bytes. The
   * slice runs to the end of array, not just one record. An index equal to the element count gives
   * an empty slice, and a larger or negative index throws.
   */
  public static MemorySegment asSlice(MemorySegment array, long index) {
    return array.asSlice(layout().byteSize() * index);
  }

  /**
   * Equals the summed member sizes, since the layout has no implicit padding: every gap is an
   * explicit member.
   */
  public static long sizeof() { return layout().byteSize(); }

  public static MemorySegment allocate(SegmentAllocator allocator) {
    // Uses the full struct layout, so the allocator also applies its size and alignment.
    return allocator.allocate(layout());
  }

  public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
    // A negative len, or one whose total byte size overflows a long, is rejected by sequenceLayout
    // before any memory is allocated.
    return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
  }

  public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
    // Treats addr as a single record. It is typically a zero-length pointer returned from a native
    // call, which cannot be read until resized.
    return reinterpret(addr, 1, arena, cleanup);
  }

  public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
    // Resizes to count records, e.g. 3 records give 432 bytes at 144 each, and binds the segment
    // to arena. cleanup runs when the arena closes. This is a restricted method, so the caller's
    // module needs native access enabled. count is not checked against the real native allocation.
    return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
  }
}
