/*
 * Forwards directory-entry operations to the Linux or Mac record class chosen when this class
 * initialises. The static block picks the class from OS.current() and resolves four method handles
 * through MH. Each public method invokes one handle exactly and turns any throwable into
 * AssertionError, including one thrown by the target.
 */
package serial.ffm.unix;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Consumer;

import serial.ffm.OS;

public final class dirent {

    public static MemorySegment allocate(SegmentAllocator allocator) {
        try {
            // invokeExact needs the cast and the argument's static type to match the handle's type
            // exactly; dropping the cast makes the call throw WrongMethodTypeException.
            return (MemorySegment) allocate.invokeExact(allocator);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanUp) {
        try {
            return (MemorySegment) reinterpret.invokeExact(addr, arena, cleanUp);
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

    public static MemorySegment d_name(MemorySegment struct) {
        try {
            return (MemorySegment) d_name.invokeExact(struct);
        } catch (Throwable e) {
            throw new AssertionError("should not reach here", e);
        }
    }

    private static final MethodHandle allocate, reinterpret, layout, d_name;
    static {
        final var lookup = MethodHandles.lookup();
        // Any other OS throws here. The first use of this class then fails with
        // ExceptionInInitializerError, and later uses fail with NoClassDefFoundError.
        final Class<?> c = switch (OS.current()) {
            case Linux -> serial.ffm.linux.dirent.class;
            case Mac   -> serial.ffm.mac.dirent.class;
            default -> throw new IllegalStateException();
        };
        final var mh = new MH(lookup, c);
        allocate = mh.allocate();
        reinterpret = mh.reinterpret();
        layout = mh.layout();
        d_name = mh.findStatic("d_name", MethodType.methodType(MemorySegment.class, MemorySegment.class));
    }
}
