/*
 * Checks the printed trace of calls through the Linux, Mac and Windows bindings by capturing
 * System.out around each call.
 */
package serial.ffm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.foreign.Arena;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import serial.ffm.linux.Linux;
import serial.ffm.mac.Mac;
import serial.ffm.win.Windows;

/**
 * With jextract.trace.downcalls=true, set before the bindings load, every wrapper prints
 * its name and arguments. Windows' calls run on the Win32 stand-in (stubs/win32.c).
 */
class TraceTest {

    static {
        // TRACE_DOWNCALLS is read once, when a bindings class loads, so the property is set here,
        // before the test methods first touch Linux, Mac or Windows.
        System.setProperty("jextract.trace.downcalls", "true");
        System.load(Path.of(System.getProperty("stubs.dir"), "libwin32.so").toString());
    }

    /**
     * traceDowncall prints through System.out, so swapping the stream captures its output. The
     * finally block restores the stream even when the call throws.
     */
    static String traced(Runnable call) {
        var out = System.out;
        var captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    void wrappersPrintTheirCalls() {
        assertEquals("getpid()\n", traced(Linux::getpid));
        assertEquals("kill(" + ProcessHandle.current().pid() + ", 0)\n", traced(() -> Mac.kill((int) ProcessHandle.current().pid(), 0)));

        assertEquals("FormatMessageA(4096, MemorySegment{ kind: native, address: 0x0, byteSize: 0 }, 2, 0, "
                + "MemorySegment{ kind: native, address: 0x0, byteSize: 0 }, 0, MemorySegment{ kind: native, address: 0x0, byteSize: 0 })\n",
                traced(() -> Windows.FormatMessageA(Windows.FORMAT_MESSAGE_FROM_SYSTEM(), Windows.NULL(), Windows.ERROR_FILE_NOT_FOUND(), 0, Windows.NULL(), 0, Windows.NULL())));

        var path = Arena.ofAuto().allocateFrom("/no/such/port");
        // The mode 0644 is octal and prints in decimal as 420. The path segment's address varies,
        // so only the start and end of the line are checked.
        String line = traced(() -> Linux.open.makeInvoker(Linux.C_INT).apply(path, Linux.O_RDWR() | Linux.O_CREAT(), 0644));
        assertTrue(line.startsWith("open(MemorySegment{"), line);
        assertTrue(line.endsWith(", 66, 420)\n"), line);
    }
}
