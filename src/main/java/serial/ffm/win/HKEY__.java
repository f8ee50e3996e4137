package serial.ffm.win;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * All members are static helpers over a 4-byte struct that holds one C int at offset 0. Instances
 * carry no state, and the constructor is package-private.
 */
public class HKEY__ {

   HKEY__() {
      // Should not be called directly
   }

   private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
      Windows.C_INT.withName("unused")
   ).withName("HKEY__");
   /**
    * This cast holds only while Windows.C_INT is an int layout. With any other layout it throws,
    * and the class fails to initialize.
    */
   private static final ValueLayout.OfInt unused$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("unused"));
   private static final long unused$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("unused"));

   /**
    * The layout of this struct
    */
   public static final GroupLayout layout() {
      return $LAYOUT;
   }

   /**
    * Layout for field:
    * {@snippet lang=c :
    * int unused
    * }
    */
   public static final ValueLayout.OfInt unused$layout() {
      return unused$LAYOUT;
   }

   /**
    * Offset for field:
    * {@snippet lang=c :
    * int unused
    * }
    */
   public static final long unused$offset() {
      return unused$OFFSET;
   }

   /**
    * Getter for field:
    * {@snippet lang=c :
    * int unused
    * }
    */
   public static int unused(MemorySegment struct) {
      // A segment returned by a native call usually has size zero. Widen it with reinterpret
      // before this read, or the read throws IndexOutOfBoundsException.
      return struct.get(unused$LAYOUT, unused$OFFSET);
   }

   /**
    * Setter for field:
    * {@snippet lang=c :
    * int unused
    * }
    */
   public static void unused(MemorySegment struct, int fieldValue) {
      struct.set(unused$LAYOUT, unused$OFFSET, fieldValue);
   }

   /**
    * Obtains a slice of {@code array} which selects the array element at {@code index}.
    * The returned segment has address {@code array.address() + index * layout().byteSize()}
    */
   public static MemorySegment asSlice(MemorySegment array, long index) {
      // The slice runs from the element to the end of array, not just one element. For a 20-byte
      // array of five elements, index 3 starts at 12 and is 8 bytes long.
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
      return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
   }
}
