package serial.ffm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.foreign.Arena;

import org.junit.jupiter.api.Test;

import serial.ffm.linux.Linux;
import serial.ffm.mac.Mac;

/**
 * Job 11: with jextract.trace.downcalls=true, set before the bindings load, every wrapper prints
 * its name and arguments.
 */
class TraceTest {

    static {
        System.setProperty("jextract.trace.downcalls", "true");
    }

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

        var path = Arena.ofAuto().allocateFrom("/no/such/port");
        String line = traced(() -> Linux.open.makeInvoker(Linux.C_INT).apply(path, Linux.O_RDWR() | Linux.O_CREAT(), 0644));
        assertTrue(line.startsWith("open(MemorySegment{"), line);
        assertTrue(line.endsWith(", 66, 420)\n"), line);
    }
}
