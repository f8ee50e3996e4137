/*
 * Opens a pseudo-terminal pair, sets its peer to raw 8-bit 9600 baud, writes one line on the
 * master and reads it back on the peer after a poll, then reads the errno of a failed open and
 * turns it into text. All native memory comes from one confined arena, freed when main leaves its
 * try block. The descriptors are plain ints handed from open to ioctl, tcsetattr, write, poll,
 * read and close.
 */
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.charset.StandardCharsets;

import serial.ffm.linux.Linux;
import serial.ffm.linux.termios;
import serial.ffm.unix.pollfd;

/**
 * Uses the Linux bindings as a caller would: a pseudo-terminal stands in for a serial port. The
 * line written on the master side is polled for and read on the peer side at 9600 baud, raw.
 */
public class PtyEcho {

    // Request codes of this machine's headers, not named in Linux.java.
    static final long TIOCGPTN = 0x80045430L;
    static final long TIOCSPTLCK = 0x40045431L;

    public static void main(String[] args) {
        try (var arena = Arena.ofConfined()) {
            var open = Linux.open.makeInvoker();
            var ioctl = Linux.ioctl.makeInvoker(Linux.C_POINTER);
            // Called once up front so that its first-use setup happens here, not between the
            // failing open at the end and the errno read.
            Linux.__errno_location();

            int master = open.apply(arena.allocateFrom("/dev/ptmx"), Linux.O_RDWR() | Linux.O_NOCTTY());
            // The arena hands out zeroed memory, so the first ioctl passes 0 to unlock the peer.
            // The second ioctl overwrites the same int with the peer's number, say 3 for
            // /dev/pts/3.
            var number = arena.allocate(ValueLayout.JAVA_INT);
            ioctl.apply(master, TIOCSPTLCK, number);
            ioctl.apply(master, TIOCGPTN, number);
            String peerName = "/dev/pts/" + number.get(ValueLayout.JAVA_INT, 0);
            int peer = open.apply(arena.allocateFrom(peerName), Linux.O_RDWR() | Linux.O_NOCTTY() | Linux.O_NONBLOCK());

            var tty = termios.allocate(arena);
            Linux.tcgetattr(peer, tty);
            termios.c_iflag(tty, 0);
            termios.c_oflag(tty, 0);
            termios.c_lflag(tty, 0);
            termios.c_cflag(tty, Linux.CS8() | Linux.CREAD() | Linux.CLOCAL());
            termios.c_cc(tty, Linux.VMIN(), (byte) 1);
            termios.c_cc(tty, Linux.VTIME(), (byte) 0);
            Linux.cfsetispeed(tty, Linux.B9600());
            Linux.cfsetospeed(tty, Linux.B9600());
            Linux.tcsetattr(peer, Linux.TCSANOW(), tty);

            // allocateFrom adds a NUL terminator, so byteSize is one more than the text, and
            // writing byteSize - 1 leaves the NUL out.
            var line = arena.allocateFrom("hello over " + peerName + "\n");
            Linux.write(master, line, line.byteSize() - 1);

            var fds = pollfd.allocateArray(1, arena);
            pollfd.fd(fds, peer);
            pollfd.events(fds, (short) Linux.POLLIN());
            Linux.poll(fds, 1, 1000);
            var buf = arena.allocate(256);
            long n = Linux.read(peer, buf, buf.byteSize());
            System.out.print("read " + n + " bytes: " + new String(buf.asSlice(0, n).toArray(ValueLayout.JAVA_BYTE), StandardCharsets.UTF_8));

            Linux.close(peer);
            Linux.close(master);

            int fd = open.apply(arena.allocateFrom("/no/such/port"), Linux.O_RDWR());
            // __errno_location returns a zero-length segment, so it is widened to the 4 bytes of
            // an int before the read.
            int errno = Linux.__errno_location().reinterpret(4).get(ValueLayout.JAVA_INT, 0);
            MemorySegment text = Linux.strerror(errno);
            System.out.println("open /no/such/port: " + fd + ", errno " + errno + ": "
                    + text.reinterpret(Linux.strlen(text) + 1).getString(0));
        }
    }
}
