/*
 * Checks that OS.current follows os.name, that the stat, dirent and flock facades in
 * serial.ffm.unix resolve to this machine's Linux struct classes, and that a facade refuses
 * another system. A facade makes its choice when its class initializes. So the tests that change
 * os.name or os.arch first set the property with withProperty, then load fresh copies of the
 * classes through a new class loader.
 */
package serial.ffm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

/**
 * The running system, and the struct classes that the unix facades forward to.
 */
class PlatformTest {

    /**
     * Runs body with a system property changed, and puts it back afterwards.
     */
    static void withProperty(String key, String value, ThrowingRunnable body) throws Exception {
        // The property must already be set, because System.setProperty rejects a null value and
        // restoring an unset key would throw.
        String old = System.getProperty(key);
        System.setProperty(key, value);
        try {
            body.run();
        } finally {
            System.setProperty(key, old);
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Loads the bindings anew, so that a facade's class init runs again under other properties.
     */
    static Class<?> fresh(String name) throws Exception {
        // The parent is the platform loader, not the application loader, so the compiled classes
        // are defined anew instead of being found already loaded. With initialize set to true,
        // their static init runs under the current properties. Each call makes its own loader.
        URL classes = OS.class.getProtectionDomain().getCodeSource().getLocation();
        return Class.forName(name, true, new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()));
    }

    @Test
    void currentNamesTheRunningSystem() throws Exception {
        assertEquals(OS.Linux, OS.current());
        withProperty("os.name", "Mac OS X", () -> assertEquals(OS.Mac, OS.current()));
        withProperty("os.name", "Windows 11", () -> assertEquals(OS.Windows, OS.current()));
    }

    @Test
    void facadesForwardToThisMachinesStructs() {
        boolean aarch64 = "aarch64".equals(System.getProperty("os.arch"));
        assertEquals(aarch64 ? serial.ffm.linux.aarch64.stat.layout() : serial.ffm.linux.stat.layout(), serial.ffm.unix.stat.layout());
        assertEquals(serial.ffm.linux.dirent.layout(), serial.ffm.unix.dirent.layout());
        var lock = serial.ffm.unix.flock.allocate(Arena.ofAuto());
        assertEquals(serial.ffm.linux.flock.layout().byteSize(), lock.byteSize());
        serial.ffm.unix.flock.l_whence(lock, (short) 2);
        assertEquals(2, serial.ffm.linux.flock.l_whence(lock));
    }

    @Test
    void aarch64SelectsItsOwnStat() throws Exception {
        withProperty("os.arch", "aarch64", () -> {
            // The two classes come from separate loaders, so their layouts are compared by
            // equality rather than identity.
            Class<?> facade = fresh("serial.ffm.unix.stat");
            Class<?> aarch64 = fresh("serial.ffm.linux.aarch64.stat");
            GroupLayout layout = (GroupLayout) facade.getMethod("layout").invoke(null);
            assertEquals(aarch64.getMethod("layout").invoke(null), layout);
            var st = (MemorySegment) facade.getMethod("allocate", SegmentAllocator.class).invoke(null, Arena.ofAuto());
            st.set(ValueLayout.JAVA_INT, (long) aarch64.getMethod("st_nlink$offset").invoke(null), 3);
            assertEquals(3L, facade.getMethod("st_nlink", MemorySegment.class).invoke(null, st));
        });
    }

    @Test
    void anotherSystemFailsTheFacadesClassInit() throws Exception {
        withProperty("os.name", "Windows 11", () -> {
            for (String facade : new String[] {"stat", "dirent", "flock"}) {
                // Class.forName wraps what a failing static initializer throws in
                // ExceptionInInitializerError, whose cause here is the facade's
                // IllegalStateException.
                var error = assertThrows(ExceptionInInitializerError.class, () -> fresh("serial.ffm.unix." + facade));
                assertInstanceOf(IllegalStateException.class, error.getCause());
            }
        });
    }
}
