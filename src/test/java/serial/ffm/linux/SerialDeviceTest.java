/*
 * Drives the modem-line and counter ioctls on a pseudo-terminal peer, with libserial_device.so
 * loaded when the class initializes. The expected bits follow the loopback wiring: DTR raises DSR
 * and CAR, and RTS raises CTS.
 */
package serial.ffm.linux;

import static java.lang.foreign.ValueLayout.JAVA_INT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.foreign.Arena;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import serial.ffm.Pty;

/**
 * Modem lines and line counters on the serial-device stand-in (stubs/serial_device.c): a
 * pseudo-terminal with a loopback plug on its modem lines.
 */
class SerialDeviceTest {

    static {
        System.load(Path.of(System.getProperty("stubs.dir"), "libserial_device.so").toString());
    }

    // A caller's literal: Linux.java does not name it.
    static final long TIOCGICOUNT = 0x545D;

    final Arena arena = Arena.ofAuto();
    final Linux.ioctl ioctl = Linux.ioctl.makeInvoker(Linux.C_POINTER);

    int modemLines(int fd) {
        var bits = arena.allocate(JAVA_INT);
        assertEquals(0, ioctl.apply(fd, Linux.TIOCMGET(), bits));
        return bits.get(JAVA_INT, 0);
    }

    void setModemLines(int fd, int lines) {
        // TIOCMSET takes a pointer, so the mask is placed in one freshly allocated int.
        assertEquals(0, ioctl.apply(fd, Linux.TIOCMSET(), arena.allocateFrom(JAVA_INT, lines)));
    }

    @Test
    void modemLinesAndLineCounters() {
        try (var pty = Pty.open()) {
            // Opened without O_NONBLOCK, so the read below blocks until input is there.
            int peer = Linux.open.makeInvoker().apply(arena.allocateFrom(pty.peerName()), Linux.O_RDWR() | Linux.O_NOCTTY());
            setModemLines(peer, Linux.TIOCM_DTR() | Linux.TIOCM_RTS());
            assertEquals(Linux.TIOCM_DTR() | Linux.TIOCM_RTS() | Linux.TIOCM_CTS() | Linux.TIOCM_DSR() | Linux.TIOCM_CAR(),
                    modemLines(peer));
            // Dropping RTS drops CTS and leaves the DSR and CAR that DTR raises.
            setModemLines(peer, Linux.TIOCM_DTR());
            assertEquals(Linux.TIOCM_DTR() | Linux.TIOCM_DSR() | Linux.TIOCM_CAR(), modemLines(peer));

            var line = arena.allocateFrom("abc\n");
            assertEquals(4, Linux.write(peer, line, 4));
            assertEquals(4, Linux.write(pty.master(), line, 4));
            // The line is left in canonical mode, so the 4-byte line "abc\n" from the master is
            // returned whole.
            assertEquals(4, Linux.read(peer, arena.allocate(16), 16));

            var count = serial_icounter_struct.allocate(arena);
            assertEquals(0, ioctl.apply(peer, TIOCGICOUNT, count));
            // CTS changed twice, on and then off, while DSR and DCD changed once; rx and tx count
            // the 4 bytes the peer read and wrote.
            assertEquals(2, serial_icounter_struct.cts(count));
            assertEquals(1, serial_icounter_struct.dsr(count));
            assertEquals(1, serial_icounter_struct.dcd(count));
            assertEquals(0, serial_icounter_struct.rng(count));
            assertEquals(4, serial_icounter_struct.rx(count));
            assertEquals(4, serial_icounter_struct.tx(count));
            assertEquals(0, serial_icounter_struct.frame(count));
            Linux.close(peer);
        }
    }
}
