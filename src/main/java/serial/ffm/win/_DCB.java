package serial.ffm.win;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout.OfByte;
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.foreign.ValueLayout.OfShort;
import java.util.function.Consumer;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

/**
 * {@snippet lang=c :
 * struct _DCB {
 *     DWORD DCBlength;
 *     DWORD BaudRate;
 *     [skipped 4 bytes]
 *     WORD wReserved;
 *     WORD XonLim;
 *     WORD XoffLim;
 *     BYTE ByteSize;
 *     BYTE Parity;
 *     BYTE StopBits;
 *     char XonChar;
 *     char XoffChar;
 *     char ErrorChar;
 *     char EofChar;
 *     char EvtChar;
 *     WORD wReserved1;
 * }
 * }
 */
public class _DCB {

    /**
     * Package-private and empty. Every member is static and works on a segment the caller
     * supplies, so no instance is ever needed.
     */
    _DCB() {
        // Should not be called directly
    }

    /**
     * Layouts are immutable, so this one shared instance can be given to any caller.
     */
    public static final GroupLayout layout() {
        return LAYOUT;
    }
    /**
     * Field order and types must match the native struct byte for byte, because every offset below
     * is computed from this layout. With 4-byte ints, 2-byte shorts and 1-byte chars the offsets
     * are: DCBlength 0, BaudRate 4, the padding 8 to 11, wReserved 12, XonLim 14, XoffLim 16,
     * ByteSize 18, the single bytes through 25, and wReserved1 26. That makes 28 bytes in all. The
     * padding covers the 4 bytes the class comment marks as skipped, so nothing here reads or
     * writes them. This declaration must stay above every $LAYOUT and $OFFSET field. Static
     * initializers run in text order, and LAYOUT would still be null when those fields read it,
     * which fails class initialization.
     */
    private static final GroupLayout LAYOUT = MemoryLayout.structLayout(
        Windows.C_LONG.withName("DCBlength"),
        Windows.C_LONG.withName("BaudRate"),
        MemoryLayout.paddingLayout(4),
        Windows.C_SHORT.withName("wReserved"),
        Windows.C_SHORT.withName("XonLim"),
        Windows.C_SHORT.withName("XoffLim"),
        Windows.C_CHAR.withName("ByteSize"),
        Windows.C_CHAR.withName("Parity"),
        Windows.C_CHAR.withName("StopBits"),
        Windows.C_CHAR.withName("XonChar"),
        Windows.C_CHAR.withName("XoffChar"),
        Windows.C_CHAR.withName("ErrorChar"),
        Windows.C_CHAR.withName("EofChar"),
        Windows.C_CHAR.withName("EvtChar"),
        Windows.C_SHORT.withName("wReserved1")
    ).withName("_DCB");

    /**
     * Layout for field:
     * {@snippet lang=c :
     * DWORD DCBlength
     * }
     */
    public static final OfInt DCBlength$layout() {
        return DCBlength$LAYOUT;
    }
    /**
     * select returns a plain MemoryLayout. This cast throws ClassCastException during class
     * initialization if the named member ever stops being a 4-byte int layout.
     */
    private static final OfInt DCBlength$LAYOUT = (OfInt)LAYOUT.select(groupElement("DCBlength"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * DWORD DCBlength
     * }
     */
    public static final long DCBlength$offset() {
        return DCBlength$OFFSET;
    }
    /**
     * Resolved once when the class loads, so each accessor reads at a fixed offset, 0 for this
     * field.
     */
    private static final long DCBlength$OFFSET = LAYOUT.byteOffset(groupElement("DCBlength"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * DWORD DCBlength
     * }
     */
    public static int DCBlength(MemorySegment struct) {
        // Throws IndexOutOfBoundsException if the segment is shorter than offset plus 4 bytes, and
        // IllegalStateException if its arena is already closed.
        return struct.get(DCBlength$LAYOUT, DCBlength$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * DWORD DCBlength
     * }
     */
    public static void DCBlength(MemorySegment struct, int fieldValue) {
        // Writes exactly 4 bytes at offset 0. Win32 convention stores the struct size here, which
        // for this layout is sizeof(), 28.
        struct.set(DCBlength$LAYOUT, DCBlength$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * DWORD BaudRate
     * }
     */
    public static final OfInt BaudRate$layout() {
        return BaudRate$LAYOUT;
    }
    private static final OfInt BaudRate$LAYOUT = (OfInt)LAYOUT.select(groupElement("BaudRate"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * DWORD BaudRate
     * }
     */
    public static final long BaudRate$offset() {
        return BaudRate$OFFSET;
    }
    private static final long BaudRate$OFFSET = LAYOUT.byteOffset(groupElement("BaudRate"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * DWORD BaudRate
     * }
     */
    public static int BaudRate(MemorySegment struct) {
        // DWORD is unsigned but Java int is signed, so a rate of 2^31 or more reads back negative.
        // Integer.toUnsignedLong recovers the real value.
        return struct.get(BaudRate$LAYOUT, BaudRate$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * DWORD BaudRate
     * }
     */
    public static void BaudRate(MemorySegment struct, int fieldValue) {
        // A rate above Integer.MAX_VALUE has to be passed as its unsigned bit pattern, for example
        // (int) 3_000_000_000L.
        struct.set(BaudRate$LAYOUT, BaudRate$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * WORD wReserved
     * }
     */
    public static final OfShort wReserved$layout() {
        return wReserved$LAYOUT;
    }
    private static final OfShort wReserved$LAYOUT = (OfShort)LAYOUT.select(groupElement("wReserved"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * WORD wReserved
     * }
     */
    public static final long wReserved$offset() {
        return wReserved$OFFSET;
    }
    private static final long wReserved$OFFSET = LAYOUT.byteOffset(groupElement("wReserved"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * WORD wReserved
     * }
     */
    public static short wReserved(MemorySegment struct) {
        return struct.get(wReserved$LAYOUT, wReserved$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * WORD wReserved
     * }
     */
    public static void wReserved(MemorySegment struct, short fieldValue) {
        struct.set(wReserved$LAYOUT, wReserved$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * WORD XonLim
     * }
     */
    public static final OfShort XonLim$layout() {
        return XonLim$LAYOUT;
    }
    private static final OfShort XonLim$LAYOUT = (OfShort)LAYOUT.select(groupElement("XonLim"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * WORD XonLim
     * }
     */
    public static final long XonLim$offset() {
        return XonLim$OFFSET;
    }
    private static final long XonLim$OFFSET = LAYOUT.byteOffset(groupElement("XonLim"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * WORD XonLim
     * }
     */
    public static short XonLim(MemorySegment struct) {
        // WORD maps to a signed short, so limits from 32768 to 65535 read back negative.
        // Short.toUnsignedInt restores them.
        return struct.get(XonLim$LAYOUT, XonLim$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * WORD XonLim
     * }
     */
    public static void XonLim(MemorySegment struct, short fieldValue) {
        struct.set(XonLim$LAYOUT, XonLim$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * WORD XoffLim
     * }
     */
    public static final OfShort XoffLim$layout() {
        return XoffLim$LAYOUT;
    }
    private static final OfShort XoffLim$LAYOUT = (OfShort)LAYOUT.select(groupElement("XoffLim"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * WORD XoffLim
     * }
     */
    public static final long XoffLim$offset() {
        return XoffLim$OFFSET;
    }
    private static final long XoffLim$OFFSET = LAYOUT.byteOffset(groupElement("XoffLim"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * WORD XoffLim
     * }
     */
    public static short XoffLim(MemorySegment struct) {
        return struct.get(XoffLim$LAYOUT, XoffLim$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * WORD XoffLim
     * }
     */
    public static void XoffLim(MemorySegment struct, short fieldValue) {
        struct.set(XoffLim$LAYOUT, XoffLim$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * BYTE ByteSize
     * }
     */
    public static final OfByte ByteSize$layout() {
        return ByteSize$LAYOUT;
    }
    private static final OfByte ByteSize$LAYOUT = (OfByte)LAYOUT.select(groupElement("ByteSize"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * BYTE ByteSize
     * }
     */
    public static final long ByteSize$offset() {
        return ByteSize$OFFSET;
    }
    private static final long ByteSize$OFFSET = LAYOUT.byteOffset(groupElement("ByteSize"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * BYTE ByteSize
     * }
     */
    public static byte ByteSize(MemorySegment struct) {
        // BYTE maps to a signed byte, so values from 128 to 255 come back negative. Apply
        // Byte.toUnsignedInt before comparing.
        return struct.get(ByteSize$LAYOUT, ByteSize$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * BYTE ByteSize
     * }
     */
    public static void ByteSize(MemorySegment struct, byte fieldValue) {
        struct.set(ByteSize$LAYOUT, ByteSize$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * BYTE Parity
     * }
     */
    public static final OfByte Parity$layout() {
        return Parity$LAYOUT;
    }
    private static final OfByte Parity$LAYOUT = (OfByte)LAYOUT.select(groupElement("Parity"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * BYTE Parity
     * }
     */
    public static final long Parity$offset() {
        return Parity$OFFSET;
    }
    private static final long Parity$OFFSET = LAYOUT.byteOffset(groupElement("Parity"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * BYTE Parity
     * }
     */
    public static byte Parity(MemorySegment struct) {
        return struct.get(Parity$LAYOUT, Parity$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * BYTE Parity
     * }
     */
    public static void Parity(MemorySegment struct, byte fieldValue) {
        struct.set(Parity$LAYOUT, Parity$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * BYTE StopBits
     * }
     */
    public static final OfByte StopBits$layout() {
        return StopBits$LAYOUT;
    }
    private static final OfByte StopBits$LAYOUT = (OfByte)LAYOUT.select(groupElement("StopBits"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * BYTE StopBits
     * }
     */
    public static final long StopBits$offset() {
        return StopBits$OFFSET;
    }
    private static final long StopBits$OFFSET = LAYOUT.byteOffset(groupElement("StopBits"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * BYTE StopBits
     * }
     */
    public static byte StopBits(MemorySegment struct) {
        return struct.get(StopBits$LAYOUT, StopBits$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * BYTE StopBits
     * }
     */
    public static void StopBits(MemorySegment struct, byte fieldValue) {
        struct.set(StopBits$LAYOUT, StopBits$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char XonChar
     * }
     */
    public static final OfByte XonChar$layout() {
        return XonChar$LAYOUT;
    }
    private static final OfByte XonChar$LAYOUT = (OfByte)LAYOUT.select(groupElement("XonChar"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char XonChar
     * }
     */
    public static final long XonChar$offset() {
        return XonChar$OFFSET;
    }
    private static final long XonChar$OFFSET = LAYOUT.byteOffset(groupElement("XonChar"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char XonChar
     * }
     */
    public static byte XonChar(MemorySegment struct) {
        // The C char is a single byte and is read as a Java byte, not a Java char. No character
        // decoding takes place.
        return struct.get(XonChar$LAYOUT, XonChar$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char XonChar
     * }
     */
    public static void XonChar(MemorySegment struct, byte fieldValue) {
        struct.set(XonChar$LAYOUT, XonChar$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char XoffChar
     * }
     */
    public static final OfByte XoffChar$layout() {
        return XoffChar$LAYOUT;
    }
    private static final OfByte XoffChar$LAYOUT = (OfByte)LAYOUT.select(groupElement("XoffChar"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char XoffChar
     * }
     */
    public static final long XoffChar$offset() {
        return XoffChar$OFFSET;
    }
    private static final long XoffChar$OFFSET = LAYOUT.byteOffset(groupElement("XoffChar"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char XoffChar
     * }
     */
    public static byte XoffChar(MemorySegment struct) {
        return struct.get(XoffChar$LAYOUT, XoffChar$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char XoffChar
     * }
     */
    public static void XoffChar(MemorySegment struct, byte fieldValue) {
        struct.set(XoffChar$LAYOUT, XoffChar$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char ErrorChar
     * }
     */
    public static final OfByte ErrorChar$layout() {
        return ErrorChar$LAYOUT;
    }
    private static final OfByte ErrorChar$LAYOUT = (OfByte)LAYOUT.select(groupElement("ErrorChar"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char ErrorChar
     * }
     */
    public static final long ErrorChar$offset() {
        return ErrorChar$OFFSET;
    }
    private static final long ErrorChar$OFFSET = LAYOUT.byteOffset(groupElement("ErrorChar"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char ErrorChar
     * }
     */
    public static byte ErrorChar(MemorySegment struct) {
        return struct.get(ErrorChar$LAYOUT, ErrorChar$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char ErrorChar
     * }
     */
    public static void ErrorChar(MemorySegment struct, byte fieldValue) {
        struct.set(ErrorChar$LAYOUT, ErrorChar$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char EofChar
     * }
     */
    public static final OfByte EofChar$layout() {
        return EofChar$LAYOUT;
    }
    private static final OfByte EofChar$LAYOUT = (OfByte)LAYOUT.select(groupElement("EofChar"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char EofChar
     * }
     */
    public static final long EofChar$offset() {
        return EofChar$OFFSET;
    }
    private static final long EofChar$OFFSET = LAYOUT.byteOffset(groupElement("EofChar"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char EofChar
     * }
     */
    public static byte EofChar(MemorySegment struct) {
        return struct.get(EofChar$LAYOUT, EofChar$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char EofChar
     * }
     */
    public static void EofChar(MemorySegment struct, byte fieldValue) {
        struct.set(EofChar$LAYOUT, EofChar$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * char EvtChar
     * }
     */
    public static final OfByte EvtChar$layout() {
        return EvtChar$LAYOUT;
    }
    private static final OfByte EvtChar$LAYOUT = (OfByte)LAYOUT.select(groupElement("EvtChar"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * char EvtChar
     * }
     */
    public static final long EvtChar$offset() {
        return EvtChar$OFFSET;
    }
    private static final long EvtChar$OFFSET = LAYOUT.byteOffset(groupElement("EvtChar"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * char EvtChar
     * }
     */
    public static byte EvtChar(MemorySegment struct) {
        return struct.get(EvtChar$LAYOUT, EvtChar$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * char EvtChar
     * }
     */
    public static void EvtChar(MemorySegment struct, byte fieldValue) {
        struct.set(EvtChar$LAYOUT, EvtChar$OFFSET, fieldValue);
    }

    /**
     * Layout for field:
     * {@snippet lang=c :
     * WORD wReserved1
     * }
     */
    public static final OfShort wReserved1$layout() {
        return wReserved1$LAYOUT;
    }
    private static final OfShort wReserved1$LAYOUT = (OfShort)LAYOUT.select(groupElement("wReserved1"));

    /**
     * Offset for field:
     * {@snippet lang=c :
     * WORD wReserved1
     * }
     */
    public static final long wReserved1$offset() {
        return wReserved1$OFFSET;
    }
    private static final long wReserved1$OFFSET = LAYOUT.byteOffset(groupElement("wReserved1"));

    /**
     * Getter for field:
     * {@snippet lang=c :
     * WORD wReserved1
     * }
     */
    public static short wReserved1(MemorySegment struct) {
        return struct.get(wReserved1$LAYOUT, wReserved1$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang=c :
     * WORD wReserved1
     * }
     */
    public static void wReserved1(MemorySegment struct, short fieldValue) {
        struct.set(wReserved1$LAYOUT, wReserved1$OFFSET, fieldValue);
    }

    /**
     * {@snippet lang=c :
     * struct _DCB *asSlice(MemorySegment array, long index)
     * }
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // The offset is sizeof() times index, so index 2 starts at byte 56. The slice runs to the
        // end of array rather than covering one struct. A negative index, or one past the end,
        // throws IndexOutOfBoundsException.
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
        // The segment is 28 bytes at the layout's 4-byte alignment. Whether it starts zeroed
        // depends on the allocator.
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of size {@code elementCount} using {@code allocator}.
     * The returned segment has size {@code elementCount * layout().byteSize()}.
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        // Elements sit back to back with no gap, because 28 is already a multiple of the 4-byte
        // alignment; 10 elements take 280 bytes. A negative count, or one whose byte size
        // overflows a long, makes sequenceLayout throw.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets a segment
     */
    public static MemorySegment reinterpret(MemorySegment segment, Arena arena, Consumer<MemorySegment> cleanup) {
        // Views the segment as exactly one struct, 28 bytes.
        return reinterpret(segment, 1, arena, cleanup);
    }

    /**
     * Reinterprets a segment
     */
    public static MemorySegment reinterpret(MemorySegment segment, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // reinterpret is a restricted method, so native access must be enabled for the calling
        // module. The new size is sizeof() times elementCount, and nothing checks that the
        // underlying memory really spans that many bytes. The result lives as long as arena, and
        // cleanup runs when arena closes.
        return segment.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
