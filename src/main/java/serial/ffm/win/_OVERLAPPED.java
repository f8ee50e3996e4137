package serial.ffm.win;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout.OfLong;
import java.util.function.Consumer;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

/**
 * {@snippet lang=c :
 * struct _OVERLAPPED {
 *     ULONG_PTR Internal;
 *     ULONG_PTR InternalHigh;
 *     [skipped 8 bytes]
 *     HANDLE hEvent;
 * }
 * }
 */
public class _OVERLAPPED {

    /**
     * Package-private and empty. Every member is static and works on a segment the caller
     * supplies.
     */
    _OVERLAPPED() {
        // Should not be called directly
    }

    public static final GroupLayout layout() {
        return LAYOUT;
    }
    /**
     * Offsets are Internal 0, InternalHigh 8, the padding 16 to 23 for the bytes the class comment
     * marks as skipped, and hEvent 24. With an 8-byte pointer the struct is 32 bytes. This must
     * stay above the field constants, because static initializers run in text order.
     */
    private static final GroupLayout LAYOUT = MemoryLayout.structLayout(
        Windows.C_LONG_LONG.withName("Internal"),
        Windows.C_LONG_LONG.withName("InternalHigh"),
        MemoryLayout.paddingLayout(8),
        Windows.C_POINTER.withName("hEvent")
    ).withName("_OVERLAPPED");

    /**
     * Layout for field:
     * {@snippet lang=c :
     * ULONG_PTR Internal
     * }
     */
    public static final OfLong Internal$layout() {
        return Internal$LAYOUT;
    }
    private static final OfLong Internal$LAYOUT = (OfLong)LAYOUT.select(groupElement("Internal"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * ULONG_PTR Internal
     * }
     */
    public static final long Internal$offset() {
        return Internal$OFFSET;
    }
    private static final long Internal$OFFSET = LAYOUT.byteOffset(groupElement("Internal"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * ULONG_PTR Internal
     * }
     */
    public static long Internal(MemorySegment struct) {
        // ULONG_PTR is unsigned but read as a signed long, so values at or above 2^63 come back
        // negative. Use Long.compareUnsigned or Long.toUnsignedString on them.
        return struct.get(Internal$LAYOUT, Internal$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * ULONG_PTR Internal
     * }
     */
    public static void Internal(MemorySegment struct, long fieldValue) {
        struct.set(Internal$LAYOUT, Internal$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * ULONG_PTR InternalHigh
     * }
     */
    public static final OfLong InternalHigh$layout() {
        return InternalHigh$LAYOUT;
    }
    private static final OfLong InternalHigh$LAYOUT = (OfLong)LAYOUT.select(groupElement("InternalHigh"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * ULONG_PTR InternalHigh
     * }
     */
    public static final long InternalHigh$offset() {
        return InternalHigh$OFFSET;
    }
    private static final long InternalHigh$OFFSET = LAYOUT.byteOffset(groupElement("InternalHigh"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * ULONG_PTR InternalHigh
     * }
     */
    public static long InternalHigh(MemorySegment struct) {
        return struct.get(InternalHigh$LAYOUT, InternalHigh$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * ULONG_PTR InternalHigh
     * }
     */
    public static void InternalHigh(MemorySegment struct, long fieldValue) {
        struct.set(InternalHigh$LAYOUT, InternalHigh$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * HANDLE hEvent
     * }
     */
    public static final AddressLayout hEvent$layout() {
        return hEvent$LAYOUT;
    }
    private static final AddressLayout hEvent$LAYOUT = (AddressLayout)LAYOUT.select(groupElement("hEvent"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * HANDLE hEvent
     * }
     */
    public static final long hEvent$offset() {
        return hEvent$OFFSET;
    }
    private static final long hEvent$OFFSET = LAYOUT.byteOffset(groupElement("hEvent"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * HANDLE hEvent
     * }
     */
    public static MemorySegment hEvent(MemorySegment struct) {
        // The handle comes back as a MemorySegment holding an address. Compare it through
        // address() rather than reading through it, since its usable size depends on whether
        // C_POINTER carries a target layout.
        return struct.get(hEvent$LAYOUT, hEvent$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * HANDLE hEvent
     * }
     */
    public static void hEvent(MemorySegment struct, MemorySegment fieldValue) {
        // Only the address of fieldValue is stored, not its size or lifetime. A heap segment is
        // rejected with IllegalArgumentException.
        struct.set(hEvent$LAYOUT, hEvent$OFFSET, fieldValue);
    }

    /**
     * {@snippet lang=c :
     * struct _OVERLAPPED *asSlice(MemorySegment array, long index)
     * }
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // With 32-byte elements, index 1 starts at byte 32. The slice runs to the end of array,
        // and an index outside it throws IndexOutOfBoundsException.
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
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets a segment
     */
    public static MemorySegment reinterpret(MemorySegment segment, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(segment, 1, arena, cleanup);
    }

    /**
     * Reinterprets a segment
     */
    public static MemorySegment reinterpret(MemorySegment segment, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        return segment.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
