package serial.ffm;

import static java.lang.foreign.ValueLayout.JAVA_INT;

import java.lang.foreign.Arena;

import serial.ffm.linux.Linux;

/**
 * A pseudo-terminal opened through the Linux bindings. Its peer, peerName, stands in for a serial
 * port; the master is the other end of the line.
 */
public record Pty(int master, String peerName) implements AutoCloseable {

    // Request codes of this machine's headers, not named in Linux.java.
    static final long TIOCGPTN = 0x80045430L;
    static final long TIOCSPTLCK = 0x40045431L;

    public static Pty open() {
        try (var arena = Arena.ofConfined()) {
            int master = Linux.open.makeInvoker().apply(arena.allocateFrom("/dev/ptmx"), Linux.O_RDWR());
            var number = arena.allocate(JAVA_INT);
            var ioctl = Linux.ioctl.makeInvoker(Linux.C_POINTER);
            ioctl.apply(master, TIOCSPTLCK, number);
            ioctl.apply(master, TIOCGPTN, number);
            return new Pty(master, "/dev/pts/" + number.get(JAVA_INT, 0));
        }
    }

    @Override
    public void close() {
        Linux.close(master);
    }
}
