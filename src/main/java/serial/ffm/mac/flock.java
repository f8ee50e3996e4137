package serial.ffm.mac;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * {@snippet lang=c :
 * struct flock {
 *     __int64_t l_start;
 *     __int64_t l_len;
 *     __int32_t l_pid;
 *     short l_type;
 *     short l_whence;
 * }
 * }
 */
public class flock {

    flock() {
        // Should not be called directly
    }

    /**
     * Field offsets follow from this order: l_start at 0, l_len at 8, l_pid at 16, l_type at 20,
     * l_whence at 22, ending at 24. Because 24 is already a multiple of 8, no trailing padding is
     * needed, and the array stride equals the struct size.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
            Mac.C_LONG_LONG.withName("l_start"),
            Mac.C_LONG_LONG.withName("l_len"),
            Mac.C_INT.withName("l_pid"),
            Mac.C_SHORT.withName("l_type"),
            Mac.C_SHORT.withName("l_whence")
    ).withName("flock");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    /**
     * Fields are looked up by name, so a name that differs from $LAYOUT makes class initialization
     * fail.
     */
    private static final ValueLayout.OfLong l_start$LAYOUT = (ValueLayout.OfLong) $LAYOUT.select(MemoryLayout.PathElement.groupElement("l_start"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __int64_t l_start
     * }
     */
    public static final ValueLayout.OfLong l_start$layout() {
        return l_start$LAYOUT;
    }

    /**
     * These constants duplicate the positions in $LAYOUT. The accessors use them directly, so a
     * reorder must update both.
     */
    private static final long l_start$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __int64_t l_start
     * }
     */
    public static final long l_start$offset() {
        return l_start$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __int64_t l_start
     * }
     */
    public static long l_start(MemorySegment struct) {
        // The signed 64-bit value maps directly onto a Java long with no conversion.
        return struct.get(l_start$LAYOUT, l_start$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __int64_t l_start
     * }
     */
    public static void l_start(MemorySegment struct, long fieldValue) {
        struct.set(l_start$LAYOUT, l_start$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfLong l_len$LAYOUT = (ValueLayout.OfLong) $LAYOUT.select(MemoryLayout.PathElement.groupElement("l_len"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __int64_t l_len
     * }
     */
    public static final ValueLayout.OfLong l_len$layout() {
        return l_len$LAYOUT;
    }

    private static final long l_len$OFFSET = 8;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __int64_t l_len
     * }
     */
    public static final long l_len$offset() {
        return l_len$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __int64_t l_len
     * }
     */
    public static long l_len(MemorySegment struct) {
        return struct.get(l_len$LAYOUT, l_len$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __int64_t l_len
     * }
     */
    public static void l_len(MemorySegment struct, long fieldValue) {
        struct.set(l_len$LAYOUT, l_len$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt l_pid$LAYOUT = (ValueLayout.OfInt) $LAYOUT.select(MemoryLayout.PathElement.groupElement("l_pid"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * __int32_t l_pid
     * }
     */
    public static final ValueLayout.OfInt l_pid$layout() {
        return l_pid$LAYOUT;
    }

    private static final long l_pid$OFFSET = 16;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * __int32_t l_pid
     * }
     */
    public static final long l_pid$offset() {
        return l_pid$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * __int32_t l_pid
     * }
     */
    public static int l_pid(MemorySegment struct) {
        // __int32_t is signed, like Java int, so the value needs no conversion.
        return struct.get(l_pid$LAYOUT, l_pid$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * __int32_t l_pid
     * }
     */
    public static void l_pid(MemorySegment struct, int fieldValue) {
        struct.set(l_pid$LAYOUT, l_pid$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort l_type$LAYOUT = (ValueLayout.OfShort) $LAYOUT.select(MemoryLayout.PathElement.groupElement("l_type"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * short l_type
     * }
     */
    public static final ValueLayout.OfShort l_type$layout() {
        return l_type$LAYOUT;
    }

    /**
     * The offset is 20, directly after the 4-byte l_pid, which keeps each short on a 2-byte
     * boundary.
     */
    private static final long l_type$OFFSET = 20;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * short l_type
     * }
     */
    public static final long l_type$offset() {
        return l_type$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * short l_type
     * }
     */
    public static short l_type(MemorySegment struct) {
        return struct.get(l_type$LAYOUT, l_type$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * short l_type
     * }
     */
    public static void l_type(MemorySegment struct, short fieldValue) {
        struct.set(l_type$LAYOUT, l_type$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort l_whence$LAYOUT = (ValueLayout.OfShort) $LAYOUT.select(MemoryLayout.PathElement.groupElement("l_whence"));

    /**
     * Layout for field:
     * {@snippet lang=c :
     * short l_whence
     * }
     */
    public static final ValueLayout.OfShort l_whence$layout() {
        return l_whence$LAYOUT;
    }

    private static final long l_whence$OFFSET = 22;

    /**
     * Offset for field:
     * {@snippet lang=c :
     * short l_whence
     * }
     */
    public static final long l_whence$offset() {
        return l_whence$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang=c :
     * short l_whence
     * }
     */
    public static short l_whence(MemorySegment struct) {
        return struct.get(l_whence$LAYOUT, l_whence$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * short l_whence
     * }
     */
    public static void l_whence(MemorySegment struct, short fieldValue) {
        struct.set(l_whence$LAYOUT, l_whence$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the struct element at {@code index}.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // Returns everything from the element's start to the end of array, not a single struct.
        // The offset is 24 * index, so index 2 starts at 48.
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
        // An elementCount of 4 allocates 96 bytes. A negative count makes sequenceLayout throw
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
        // reinterpret is a restricted method, and the size 24 * elementCount is taken on trust.
        // The segment lives as long as arena, and cleanup runs when arena closes.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
