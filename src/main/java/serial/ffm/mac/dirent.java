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

/**
 * {@snippet lang=c :
 * struct dirent {
 *     __darwin_ino64_t d_ino;
 *     __uint64_t d_seekoff;
 *     __uint16_t d_reclen;
 *     __uint16_t d_namlen;
 *     __uint8_t d_type;
 *     char d_name[1024];
 * }
 * }
 */
public class dirent {

    dirent() {
        // Should not be called directly
    }

    /**
     * Field offsets follow from this order: d_ino at 0, d_seekoff at 8, d_reclen at 16, d_namlen
     * at 18, d_type at 20, and d_name from 21 up to 1045. The 3 padding bytes round 1045 up to
     * 1048, a multiple of 8. That makes the struct size equal the array stride, and sequenceLayout
     * in allocateArray accepts the layout as an element.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
            Mac.C_LONG_LONG.withName("d_ino"),
            Mac.C_LONG_LONG.withName("d_seekoff"),
            Mac.C_SHORT.withName("d_reclen"),
            Mac.C_SHORT.withName("d_namlen"),
            Mac.C_CHAR.withName("d_type"),
            MemoryLayout.sequenceLayout(1024, Mac.C_CHAR).withName("d_name"),
            MemoryLayout.paddingLayout(3)
    ).withName("dirent");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * Fields are looked up by name, so renaming a member of $LAYOUT without changing these paths
     * makes class initialization fail.
     */
    private static final ValueLayout.OfLong d_ino$LAYOUT = (ValueLayout.OfLong) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_ino"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __darwin_ino64_t d_ino
     * }
     */
    public static final ValueLayout.OfLong d_ino$layout() {
        return d_ino$LAYOUT;
    }

    /**
     * The offsets are written out as constants and are not recomputed from $LAYOUT, so reordering
     * a field means updating them by hand.
     */
    private static final long d_ino$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __darwin_ino64_t d_ino
     * }
     */
    public static final long d_ino$offset() {
        return d_ino$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __darwin_ino64_t d_ino
     * }
     */
    public static long d_ino(MemorySegment struct) {
        return struct.get(d_ino$LAYOUT, d_ino$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __darwin_ino64_t d_ino
     * }
     */
    public static void d_ino(MemorySegment struct, long fieldValue) {
        struct.set(d_ino$LAYOUT, d_ino$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong d_seekoff$LAYOUT = (ValueLayout.OfLong) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_seekoff"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __uint64_t d_seekoff
     * }
     */
    public static final ValueLayout.OfLong d_seekoff$layout() {
        return d_seekoff$LAYOUT;
    }

    private static final long d_seekoff$OFFSET = 8;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __uint64_t d_seekoff
     * }
     */
    public static final long d_seekoff$offset() {
        return d_seekoff$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __uint64_t d_seekoff
     * }
     */
    public static long d_seekoff(MemorySegment struct) {
        // The unsigned 64-bit value is read into a signed long, so values above Long.MAX_VALUE
        // come back negative.
        return struct.get(d_seekoff$LAYOUT, d_seekoff$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __uint64_t d_seekoff
     * }
     */
    public static void d_seekoff(MemorySegment struct, long fieldValue) {
        struct.set(d_seekoff$LAYOUT, d_seekoff$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort d_reclen$LAYOUT = (ValueLayout.OfShort) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_reclen"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __uint16_t d_reclen
     * }
     */
    public static final ValueLayout.OfShort d_reclen$layout() {
        return d_reclen$LAYOUT;
    }

    private static final long d_reclen$OFFSET = 16;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __uint16_t d_reclen
     * }
     */
    public static final long d_reclen$offset() {
        return d_reclen$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __uint16_t d_reclen
     * }
     */
    public static short d_reclen(MemorySegment struct) {
        // The unsigned 16-bit value arrives as a signed short, so 40000 reads as -25536. Use
        // Short.toUnsignedInt to recover it.
        return struct.get(d_reclen$LAYOUT, d_reclen$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __uint16_t d_reclen
     * }
     */
    public static void d_reclen(MemorySegment struct, short fieldValue) {
        struct.set(d_reclen$LAYOUT, d_reclen$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort d_namlen$LAYOUT = (ValueLayout.OfShort) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_namlen"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __uint16_t d_namlen
     * }
     */
    public static final ValueLayout.OfShort d_namlen$layout() {
        return d_namlen$LAYOUT;
    }

    private static final long d_namlen$OFFSET = 18;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __uint16_t d_namlen
     * }
     */
    public static final long d_namlen$offset() {
        return d_namlen$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __uint16_t d_namlen
     * }
     */
    public static short d_namlen(MemorySegment struct) {
        return struct.get(d_namlen$LAYOUT, d_namlen$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __uint16_t d_namlen
     * }
     */
    public static void d_namlen(MemorySegment struct, short fieldValue) {
        struct.set(d_namlen$LAYOUT, d_namlen$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfByte d_type$LAYOUT = (ValueLayout.OfByte) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_type"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __uint8_t d_type
     * }
     */
    public static final ValueLayout.OfByte d_type$layout() {
        return d_type$LAYOUT;
    }

    private static final long d_type$OFFSET = 20;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __uint8_t d_type
     * }
     */
    public static final long d_type$offset() {
        return d_type$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __uint8_t d_type
     * }
     */
    public static byte d_type(MemorySegment struct) {
        // Values from 128 to 255 read as negative bytes. Byte.toUnsignedInt recovers them.
        return struct.get(d_type$LAYOUT, d_type$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __uint8_t d_type
     * }
     */
    public static void d_type(MemorySegment struct, byte fieldValue) {
        struct.set(d_type$LAYOUT, d_type$OFFSET, fieldValue);
    }

    private static final SequenceLayout d_name$LAYOUT = (SequenceLayout) $LAYOUT.select(MemoryLayout.PathElement.groupElement("d_name"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static final SequenceLayout d_name$layout() {
        return d_name$LAYOUT;
    }

    /**
     * The offset is 21, directly after the one-byte d_type, because byte elements need no
     * alignment.
     */
    private static final long d_name$OFFSET = 21;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static final long d_name$offset() {
        return d_name$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static MemorySegment d_name(MemorySegment struct) {
        // Returns a view into the struct, so writes through it change the struct. Its length is
        // always 1024, whatever the content.
        return struct.asSlice(d_name$OFFSET, d_name$LAYOUT.byteSize());
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static void d_name(MemorySegment struct, MemorySegment fieldValue) {
        // Always copies exactly 1024 bytes from offset 0 of fieldValue. A shorter source throws
        // IndexOutOfBoundsException rather than doing a partial copy, and no terminator is added.
        MemorySegment.copy(fieldValue, 0L, struct, d_name$OFFSET, d_name$LAYOUT.byteSize());
    }

    private static long[] d_name$DIMS = { 1024 };

    /**
     * Dimensions for array field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static long[] d_name$dimensions() {
        return d_name$DIMS;
    }

    /**
     * The handle takes (segment, base offset, index). Passing d_name$OFFSET as the base selects
     * the array inside the struct, and an index outside 0..1023 makes the access throw.
     */
    private static final VarHandle d_name$ELEM_HANDLE = d_name$LAYOUT.varHandle(MemoryLayout.PathElement.sequenceElement());

    /**
     * Indexed getter for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static byte d_name(MemorySegment struct, long index0) {
        return (byte) d_name$ELEM_HANDLE.get(struct, d_name$OFFSET, index0);
    }

    /**
     * Indexed setter for field:
     * {@snippet lang=c :
     * char d_name[1024]
     * }
     */
    public static void d_name(MemorySegment struct, long index0, byte fieldValue) {
        d_name$ELEM_HANDLE.set(struct, d_name$OFFSET, index0, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the struct element at {@code index}.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // Returns everything from the element's start to the end of array, not just one struct.
        // The offset is 1048 * index, so index 2 starts at 2096.
        return array.asSlice(layout().byteSize() * index);
    }

    /**
     * The size (in bytes) of this struct
     */
    public static long sizeof() { return layout().byteSize(); }

    /**
     * Allocate a segment of size {@code layout().byteSize()} using {@code allocator}
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of size {@code elementCount} using {@code allocator}.
     * The returned segment has size {@code elementCount * layout().byteSize()}.
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        // An elementCount of 3 allocates 3144 bytes. A negative count makes sequenceLayout throw
        // IllegalArgumentException.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code elementCount * layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // reinterpret is a restricted method and does not check that addr really holds
        // elementCount structs. The new size is 1048 * elementCount, the segment lives as long as
        // arena, and cleanup runs when arena closes.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
