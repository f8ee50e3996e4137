package serial.ffm.win;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * The struct is 12 bytes: 4 bytes of padding at offset 0, then cbInQue at 4 and cbOutQue at 8. No
 * accessor reads or writes the leading 4 bytes.
 */
public class _COMSTAT {

   _COMSTAT() {
      // Should not be called directly
   }

   /**
    * The padding keeps both fields at their native offsets. Removing it would move them to 0 and 4
    * and shrink the struct to 8 bytes, so each getter would read the wrong word.
    */
   private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
      MemoryLayout.paddingLayout(4),
      Windows.C_LONG.withName("cbInQue"),
      Windows.C_LONG.withName("cbOutQue")
   ).withName("_COMSTAT");
   private static final ValueLayout.OfInt cbInQue$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("cbInQue"));
   private static final long cbInQue$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("cbInQue"));
   private static final ValueLayout.OfInt cbOutQue$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("cbOutQue"));
   private static final long cbOutQue$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("cbOutQue"));

   /**
    * The layout of this struct
    */
   public static final GroupLayout layout() {
      return $LAYOUT;
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD cbInQue
    * }
    */
   public static final ValueLayout.OfInt cbInQue$layout() {
      return cbInQue$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD cbInQue
    * }
    */
   public static final long cbInQue$offset() {
      return cbInQue$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD cbInQue
    * }
    */
   public static int cbInQue(MemorySegment struct) {
      // Returns the DWORD as a signed int; use Integer.toUnsignedLong for values above 2147483647.
      // The segment must span at least 8 bytes (12 for cbOutQue), so a zero-length pointer from
      // native code needs reinterpret first.
      return struct.get(cbInQue$LAYOUT, cbInQue$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD cbInQue
    * }
    */
   public static void cbInQue(MemorySegment struct, int fieldValue) {
      struct.set(cbInQue$LAYOUT, cbInQue$OFFSET, fieldValue);
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * DWORD cbOutQue
    * }
    */
   public static final ValueLayout.OfInt cbOutQue$layout() {
      return cbOutQue$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * DWORD cbOutQue
    * }
    */
   public static final long cbOutQue$offset() {
      return cbOutQue$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * DWORD cbOutQue
    * }
    */
   public static int cbOutQue(MemorySegment struct) {
      return struct.get(cbOutQue$LAYOUT, cbOutQue$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * DWORD cbOutQue
    * }
    */
   public static void cbOutQue(MemorySegment struct, int fieldValue) {
      struct.set(cbOutQue$LAYOUT, cbOutQue$OFFSET, fieldValue);
   }

   /**
    * Obtains a slice of {@code array} which selects the array element at {@code index}.
    * The returned segment has address {@code array.address() + index * layout().byteSize()}
    */
   public static MemorySegment asSlice(MemorySegment array, long index) {
      // Elements are 12 bytes apart, so index 2 starts at byte 24. The slice runs to the end of
      // array.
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
      // The size is elementCount * 12; elementCount 1 gives exactly one struct.
      return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
   }
}
