/*
 * Resolves static methods on one platform-specific class through a lookup supplied by the caller.
 * This lets the shared wrappers bind to whichever struct class the running OS needs. A failed
 * lookup becomes an AssertionError, which leaves a static initializer unwrapped and makes that
 * class unusable.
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

final class MH {

    private final Class<?> refc;
    private final MethodHandles.Lookup lookup;

    MH(MethodHandles.Lookup lookup, Class<?> refc) {
        this.lookup = lookup;
        this.refc = refc;
    }

    MethodHandle findStatic(String name, MethodType type) {
        try {
            return lookup.findStatic(refc, name, type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The type must match the target exactly, here MemorySegment allocate(SegmentAllocator); a
     * mismatch fails the lookup.
     */
    MethodHandle allocate() {
        return findStatic("allocate", MethodType.methodType(MemorySegment.class, SegmentAllocator.class));
    }

    MethodHandle reinterpret() {
        return findStatic("reinterpret", MethodType.methodType(MemorySegment.class, MemorySegment.class, Arena.class, Consumer.class));
    }

    MethodHandle layout() {
        return findStatic("layout", MethodType.methodType(GroupLayout.class));
    }
}
