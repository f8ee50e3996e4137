/*
 * Gives file-status access on Linux aarch64, on other Linux and on Mac by binding to the matching
 * record class at initialisation. The link-count field has a different Java type on each platform.
 * Its handle is therefore looked up with that platform's return type and called with invoke rather
 * than invokeExact.
 */
package serial.ffm.unix;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import serial.ffm.OS;

public final class stat {

    public static MemorySegment allocate(SegmentAllocator allocator) {
        try {
            return (MemorySegment) allocate.invokeExact(allocator);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    public static GroupLayout layout() {
        try {
            return (GroupLayout) layout.invokeExact();
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    public static long st_nlink(MemorySegment struct) {
        try {
            // invoke adapts the handle's int, long or short result to long, so a Mac short 2
            // becomes 2L. invokeExact would throw WrongMethodTypeException on the two platforms
            // whose type is not long.
            return (long) st_nlink.invoke(struct);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    private static final MethodHandle allocate, layout, st_nlink;
    static {
        final var os_arch = System.getProperty("os.arch");
        // A case-sensitive equals check; on Linux, any other architecture string selects the
        // general Linux class.
        final var aarch64 = "aarch64".equals(os_arch);
        final var lookup = MethodHandles.lookup();
        final Class<?> c = switch (OS.current()) {
            case Linux -> aarch64 ? serial.ffm.linux.aarch64.stat.class : serial.ffm.linux.stat.class;
            case Mac   -> serial.ffm.mac.stat.class;
            default -> throw new IllegalStateException();
        };
        final var mh = new MH(lookup, c);
        allocate = mh.allocate();
        layout = mh.layout();
        final var st_nlinkReturnType = switch (OS.current()) {
            case Linux -> aarch64 ? int.class : long.class;
            case Mac   -> short.class;
            default -> throw new IllegalStateException();
        };
        st_nlink = mh.findStatic("st_nlink", MethodType.methodType(st_nlinkReturnType, MemorySegment.class));
    }
}
