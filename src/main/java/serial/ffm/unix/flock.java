/*
 * Sets fields of a native file-lock record through the Linux or Mac class picked at
 * initialisation. Only allocation and the two short fields are bound. Each wrapper invokes its
 * handle exactly and converts any throwable into AssertionError.
 */
package serial.ffm.unix;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import serial.ffm.OS;

public final class flock {

    public static MemorySegment allocate(SegmentAllocator allocator) {
        try {
            return (MemorySegment) allocate.invokeExact(allocator);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }
    public static void l_type(MemorySegment struct, short fieldValue) {
        try {
            // With no cast, the call site returns void, which matches the handle type
            // (MemorySegment, short)void. The argument must be a short, so callers cast int
            // constants before passing them.
            l_type.invokeExact(struct, fieldValue);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }
    public static void l_whence(MemorySegment struct, short fieldValue) {
        try {
            l_whence.invokeExact(struct, fieldValue);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    private static final MethodHandle allocate, l_type, l_whence;
    static {
        final var lookup = MethodHandles.lookup();
        final Class<?> c = switch (OS.current()) {
            case Linux -> serial.ffm.linux.flock.class;
            case Mac   -> serial.ffm.mac.flock.class;
            default -> throw new IllegalStateException();
        };
        final var mh = new MH(lookup, c);
        allocate = mh.allocate();
        l_type = mh.findStatic("l_type", MethodType.methodType(void.class, MemorySegment.class, short.class));
        l_whence = mh.findStatic("l_whence", MethodType.methodType(void.class, MemorySegment.class, short.class));
    }
}
