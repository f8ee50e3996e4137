package serial.ffm.win;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * Five 4-byte DWORD fields packed with no padding, at offsets 0, 4, 8, 12 and 16. The struct is 20
 * bytes and must match the native struct byte for byte.
 */
public class _COMMTIMEOUTS {

   _COMMTIMEOUTS() {
      // Should not be called directly
   }

   /**
    * Field order fixes the offsets. Reordering these entries changes every offset after the moved
    * field, and the struct no longer lines up with the memory native code reads.
    */
   private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
      Windows.C_LONG.withName("ReadIntervalTimeout"),
      Windows.C_LONG.withName("ReadTotalTimeoutMultiplier"),
      Windows.C_LONG.withName("ReadTotalTimeoutConstant"),
      Windows.C_LONG.withName("WriteTotalTimeoutMultiplier"),
      Windows.C_LONG.withName("WriteTotalTimeoutConstant")
   ).withName("_COMMTIMEOUTS");
   /**
    * These are computed once at class initialization. The cast requires Windows.C_LONG to be a
    * 4-byte int layout, as C long is on Windows. Any other layout makes the cast throw, and the
    * class fails to load.
    */
   private static final ValueLayout.OfInt ReadIntervalTimeout$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("ReadIntervalTimeout"));
   private static final long ReadIntervalTimeout$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("ReadIntervalTimeout"));
   private static final ValueLayout.OfInt ReadTotalTimeoutMultiplier$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("ReadTotalTimeoutMultiplier"));
   private static final long ReadTotalTimeoutMultiplier$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("ReadTotalTimeoutMultiplier"));
   private static final ValueLayout.OfInt ReadTotalTimeoutConstant$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("ReadTotalTimeoutConstant"));
   private static final long ReadTotalTimeoutConstant$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("ReadTotalTimeoutConstant"));
   private static final ValueLayout.OfInt WriteTotalTimeoutMultiplier$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("WriteTotalTimeoutMultiplier"));
   private static final long WriteTotalTimeoutMultiplier$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("WriteTotalTimeoutMultiplier"));
   private static final ValueLayout.OfInt WriteTotalTimeoutConstant$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("WriteTotalTimeoutConstant"));
   private static final long WriteTotalTimeoutConstant$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("WriteTotalTimeoutConstant"));

   /**
    * The layout of this struct
    */
   public static final GroupLayout layout() {
      return $LAYOUT;
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD ReadIntervalTimeout
    * }
    */
   public static final ValueLayout.OfInt ReadIntervalTimeout$layout() {
      return ReadIntervalTimeout$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD ReadIntervalTimeout
    * }
    */
   public static final long ReadIntervalTimeout$offset() {
      return ReadIntervalTimeout$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD ReadIntervalTimeout
    * }
    */
   public static int ReadIntervalTimeout(MemorySegment struct) {
      // DWORD is unsigned, but this returns a Java int, so values above 2147483647 come back
      // negative. Integer.toUnsignedLong recovers them; for example -1 becomes 4294967295.
      return struct.get(ReadIntervalTimeout$LAYOUT, ReadIntervalTimeout$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD ReadIntervalTimeout
    * }
    */
   public static void ReadIntervalTimeout(MemorySegment struct, int fieldValue) {
      // To store a DWORD above 2147483647, pass its low 32 bits as an int; for example (int)
      // 4294967295L is -1.
      struct.set(ReadIntervalTimeout$LAYOUT, ReadIntervalTimeout$OFFSET, fieldValue);
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutMultiplier
    * }
    */
   public static final ValueLayout.OfInt ReadTotalTimeoutMultiplier$layout() {
      return ReadTotalTimeoutMultiplier$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutMultiplier
    * }
    */
   public static final long ReadTotalTimeoutMultiplier$offset() {
      return ReadTotalTimeoutMultiplier$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutMultiplier
    * }
    */
   public static int ReadTotalTimeoutMultiplier(MemorySegment struct) {
      return struct.get(ReadTotalTimeoutMultiplier$LAYOUT, ReadTotalTimeoutMultiplier$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutMultiplier
    * }
    */
   public static void ReadTotalTimeoutMultiplier(MemorySegment struct, int fieldValue) {
      struct.set(ReadTotalTimeoutMultiplier$LAYOUT, ReadTotalTimeoutMultiplier$OFFSET, fieldValue);
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutConstant
    * }
    */
   public static final ValueLayout.OfInt ReadTotalTimeoutConstant$layout() {
      return ReadTotalTimeoutConstant$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutConstant
    * }
    */
   public static final long ReadTotalTimeoutConstant$offset() {
      return ReadTotalTimeoutConstant$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutConstant
    * }
    */
   public static int ReadTotalTimeoutConstant(MemorySegment struct) {
      return struct.get(ReadTotalTimeoutConstant$LAYOUT, ReadTotalTimeoutConstant$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD ReadTotalTimeoutConstant
    * }
    */
   public static void ReadTotalTimeoutConstant(MemorySegment struct, int fieldValue) {
      struct.set(ReadTotalTimeoutConstant$LAYOUT, ReadTotalTimeoutConstant$OFFSET, fieldValue);
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutMultiplier
    * }
    */
   public static final ValueLayout.OfInt WriteTotalTimeoutMultiplier$layout() {
      return WriteTotalTimeoutMultiplier$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutMultiplier
    * }
    */
   public static final long WriteTotalTimeoutMultiplier$offset() {
      return WriteTotalTimeoutMultiplier$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutMultiplier
    * }
    */
   public static int WriteTotalTimeoutMultiplier(MemorySegment struct) {
      return struct.get(WriteTotalTimeoutMultiplier$LAYOUT, WriteTotalTimeoutMultiplier$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutMultiplier
    * }
    */
   public static void WriteTotalTimeoutMultiplier(MemorySegment struct, int fieldValue) {
      struct.set(WriteTotalTimeoutMultiplier$LAYOUT, WriteTotalTimeoutMultiplier$OFFSET, fieldValue);
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutConstant
    * }
    */
   public static final ValueLayout.OfInt WriteTotalTimeoutConstant$layout() {
      return WriteTotalTimeoutConstant$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutConstant
    * }
    */
   public static final long WriteTotalTimeoutConstant$offset() {
      return WriteTotalTimeoutConstant$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutConstant
    * }
    */
   public static int WriteTotalTimeoutConstant(MemorySegment struct) {
      return struct.get(WriteTotalTimeoutConstant$LAYOUT, WriteTotalTimeoutConstant$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD WriteTotalTimeoutConstant
    * }
    */
   public static void WriteTotalTimeoutConstant(MemorySegment struct, int fieldValue) {
      struct.set(WriteTotalTimeoutConstant$LAYOUT, WriteTotalTimeoutConstant$OFFSET, fieldValue);
   }

   /**
    * Obtains a slice of {@code array} which selects the array element at {@code index}.
    * The returned segment has address {@code array.address() + index * layout().byteSize()}
    */
   public static MemorySegment asSlice(MemorySegment array, long index) {
      // The offset is index * 20, so index 2 starts at byte 40. The slice extends to the end of
      // array and covers every later element too. An offset beyond the array's size throws
      // IndexOutOfBoundsException.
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
      // The size is elementCount * 20 bytes, so 3 elements take 60 bytes. sequenceLayout rejects a
      // negative count.
      return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
   }

   /**
    * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
    * The returned segment has size {@code layout().byteSize()}
    */
   public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
      // Same as elementCount 1, giving a 20-byte segment. This is how a zero-length pointer from
      // native code becomes readable through the getters.
      return reinterpret(addr, 1, arena, cleanup);
   }

   /**
    * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
    * The returned segment has size {@code elementCount * layout().byteSize()}
    */
   public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
      // reinterpret is a restricted method, so native access must be enabled for the calling
      // module. The new segment has size elementCount * 20 and the lifetime of arena. A non-null
      // cleanup runs when arena is closed. Nothing checks the size against the native allocation,
      // so elementCount must not exceed what that memory holds.
      return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
   }
}
