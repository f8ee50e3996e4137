/*
 * Runs the Mac bindings against libmacos_libc.so and checks their effects through this machine's
 * own views: stty, /proc/self/fdinfo, /proc/locks and file attributes. Pseudo-terminals still come
 * from Pty, which uses the Linux bindings. The static block sets os.name before any unix facade
 * loads, so the facades resolve to the mac struct classes. errno comes from Mac.__error and is
 * read right after each failing call.
 */
package serial.ffm.mac;

import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import serial.ffm.OS;
import serial.ffm.Pty;
import serial.ffm.unix.dirent;
import serial.ffm.unix.flock;
import serial.ffm.unix.pollfd;
import serial.ffm.unix.stat;

/**
 * The Mac bindings on the stand-in for the macOS C library (stubs/macos_libc.c). This JVM takes
 * itself for macOS, so the unix facades pick the mac struct classes.
 */
class MacTest {

    static {
        // Facades choose their struct classes at class init, so the property has to be set before
        // any of them loads.
        System.setProperty("os.name", "Mac OS X");
        System.load(Path.of(System.getProperty("stubs.dir"), "libmacos_libc.so").toString());
        // Looked up now so that its first-use setup does not fall between a failing call and the
        // errno read.
        Mac.__error();
    }

    final Arena arena = Arena.ofAuto();
    final Mac.open open = Mac.open.makeInvoker();
    final Mac.ioctl ioctlWithPointer = Mac.ioctl.makeInvoker(Mac.C_POINTER);

    @TempDir
    Path dir;

    /**
     * Read straight after the failing call.
     */
    static int errno() {
        // __error returns a zero-length segment, so it is widened to the 4 bytes of an int.
        return Mac.__error().reinterpret(4).get(JAVA_INT, 0);
    }

    MemorySegment path(Object path) {
        return arena.allocateFrom(path.toString());
    }

    int openPeer(Pty pty) {
        int fd = open.apply(path(pty.peerName()), Mac.O_RDWR() | Mac.O_NOCTTY() | Mac.O_NONBLOCK());
        assertTrue(fd >= 0, "errno " + errno());
        return fd;
    }

    long write(int fd, String text) {
        var bytes = arena.allocateFrom(text);
        // The NUL that allocateFrom adds is left out of the count.
        return Mac.write(fd, bytes, bytes.byteSize() - 1);
    }

    void awaitInput(int fd) {
        var fds = pollfd.allocate(arena);
        pollfd.fd(fds, fd);
        pollfd.events(fds, (short) Mac.POLLIN());
        assertEquals(1, Mac.poll(fds, 1, 1000));
    }

    String read(int fd) {
        awaitInput(fd);
        var buf = arena.allocate(256);
        long n = Mac.read(fd, buf, buf.byteSize());
        assertTrue(n >= 0, "errno " + errno());
        return new String(buf.asSlice(0, n).toArray(JAVA_BYTE));
    }

    /**
     * The settings as this machine's stty reports them, not through the stand-in.
     */
    static String stty(String device) throws Exception {
        // stderr is merged so that an error from stty lands in the text the assertion prints.
        var process = new ProcessBuilder("stty", "-F", device, "-a").redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes());
    }

    /**
     * The descriptor's open flags, octal, as this machine's kernel reports them.
     */
    static int kernelFlags(int fd) throws Exception {
        for (String line : Files.readAllLines(Path.of("/proc/self/fdinfo/" + fd))) {
            if (line.startsWith("flags:")) {
                // The line holds flags: followed by an octal number, and substring(6) drops the
                // label.
                return Integer.parseInt(line.substring(6).trim(), 8);
            }
        }
        throw new AssertionError("no flags for " + fd);
    }

    @Test
    void openReadWriteClose() throws Exception {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            assertEquals(5, write(peer, "ping\n"));
            // The peer keeps its default output processing here, which turns the newline into CR
            // LF on the way to the master.
            assertEquals("ping\r\n", read(pty.master()));
            assertEquals(5, write(pty.master(), "pong\n"));
            assertEquals("pong\n", read(peer));
            assertEquals(0, Mac.close(peer));
        }
        var file = dir.resolve("created");
        var openWithMode = Mac.open.makeInvoker(Mac.C_INT);
        int flags = Mac.O_RDWR() | Mac.O_CREAT() | Mac.O_EXCL();
        int fd = openWithMode.apply(path(file), flags, 0640);
        assertTrue(fd >= 0);
        // The 0640 mode shows as rw-r----- provided the umask clears none of those bits.
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
        assertEquals(0, Mac.close(fd));
        fd = openWithMode.apply(path(file), flags, 0640);
        // The second O_EXCL create fails with EEXIST, and errno is saved before the assertions
        // run.
        int errno = errno();
        assertEquals(-1, fd);
        assertEquals(Mac.EEXIST(), errno);
    }

    @Test
    void configureTheLine() throws Exception {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            var tty = termios.allocate(arena);
            assertEquals(0, Mac.tcgetattr(peer, tty));
            // A raw line: each flag word is written whole, so echo, canonical input and output
            // processing go.
            termios.c_iflag(tty, Mac.IXON() | Mac.IXOFF());
            termios.c_oflag(tty, 0);
            termios.c_lflag(tty, 0);
            termios.c_cflag(tty, Mac.CS8() | Mac.CSTOPB() | Mac.CREAD() | Mac.CLOCAL() | Mac.CRTSCTS());
            termios.c_cc(tty, Mac.VMIN(), (byte) 0);
            termios.c_cc(tty, Mac.VTIME(), (byte) 10);
            assertEquals(0, Mac.cfsetispeed(tty, Mac.B115200()));
            assertEquals(0, Mac.cfsetospeed(tty, Mac.B115200()));
            assertEquals(0, Mac.tcsetattr(peer, Mac.TCSANOW(), tty));
            assertEquals(0, Mac.tcdrain(peer));

            String settings = stty(pty.peerName());
            // The leading space in " ixon" and the others keeps them from matching a negated form
            // such as -ixon. -ixany, -icrnl and -opost confirm that writing c_iflag and c_oflag
            // whole cleared those flags.
            for (String setting : new String[] {"speed 115200 baud", "min = 0; time = 10;", " cstopb", " crtscts", " ixon", " ixoff", " -ixany", "-icrnl", "-opost"}) {
                assertTrue(settings.contains(setting), setting + " in " + settings);
            }
            var back = termios.allocate(arena);
            assertEquals(0, Mac.tcgetattr(peer, back));
            assertEquals(Mac.B115200(), Mac.cfgetispeed(back));
            // Whole flag words are compared here, since each one was written whole.
            assertEquals(Mac.CS8() | Mac.CSTOPB() | Mac.CREAD() | Mac.CLOCAL() | Mac.CRTSCTS(), termios.c_cflag(back));
            assertEquals(Mac.IXON() | Mac.IXOFF(), termios.c_iflag(back));
            assertEquals(0, termios.c_oflag(back) | termios.c_lflag(back));
            assertEquals(10, termios.c_cc(back, Mac.VTIME()));

            // Bytes without a line end reach the peer whole, and nothing is echoed.
            write(pty.master(), "ping 42");
            assertEquals("ping 42", read(peer));
            var fds = pollfd.allocate(arena);
            pollfd.fd(fds, pty.master());
            pollfd.events(fds, (short) Mac.POLLIN());
            // With echo off the master gets nothing back, so a 100 ms poll finds no event.
            assertEquals(0, Mac.poll(fds, 1, 100));

            // A rate outside B50 to B230400 is refused.
            int result = Mac.cfsetispeed(back, 12345);
            int errno = errno();
            final int EINVAL = 22;
            assertEquals(-1, result);
            assertEquals(EINVAL, errno);
            Mac.close(peer);
        }
    }

    @Test
    void ioctlRequests() {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            assertEquals(0, Mac.ioctl.makeInvoker().apply(peer, Mac.TIOCEXCL()));
            write(pty.master(), "ping\n");
            awaitInput(peer);
            var count = arena.allocate(JAVA_INT);
            assertEquals(0, ioctlWithPointer.apply(peer, Mac.FIONREAD(), count));
            assertEquals(5, count.get(JAVA_INT, 0));

            assertEquals(0, ioctlWithPointer.apply(peer, Mac.TIOCMSET(), arena.allocateFrom(JAVA_INT, Mac.TIOCM_RTS())));
            assertEquals(0, ioctlWithPointer.apply(peer, Mac.TIOCMGET(), count));
            // After RTS alone is set, the read-back has CTS as well.
            assertEquals(Mac.TIOCM_RTS() | Mac.TIOCM_CTS(), count.get(JAVA_INT, 0));
            Mac.close(peer);
        }
    }

    @Test
    void fileControl() throws Exception {
        // The kernel reports flags in Linux's bit values, so the check uses Linux's O_NONBLOCK
        // rather than Mac.O_NONBLOCK().
        final int LINUX_O_NONBLOCK = 04000;
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            // openPeer opened the peer with O_NONBLOCK, so the kernel shows the bit before F_SETFL
            // runs.
            assertEquals(LINUX_O_NONBLOCK, kernelFlags(peer) & LINUX_O_NONBLOCK);
            var fcntlWithInt = Mac.fcntl.makeInvoker(Mac.C_INT);
            // Setting the flags to O_RDWR alone clears O_NONBLOCK, as the next kernelFlags read
            // confirms.
            assertEquals(0, fcntlWithInt.apply(peer, Mac.F_SETFL(), Mac.O_RDWR()));
            assertEquals(0, kernelFlags(peer) & LINUX_O_NONBLOCK);
            assertEquals(0, fcntlWithInt.apply(peer, Mac.F_SETOWN(), Mac.getpid()));
            Mac.close(peer);
        }
        Path file = Files.writeString(dir.resolve("locked"), "x");
        var lock = flock.allocate(arena);
        flock.l_type(lock, (short) Mac.F_WRLCK());
        flock.l_whence(lock, (short) Mac.SEEK_SET());
        int fd = open.apply(path(file), Mac.O_RDWR());
        assertEquals(0, Mac.fcntl.makeInvoker(Mac.C_POINTER).apply(fd, Mac.F_SETLK(), lock));
        String locks = Files.readString(Path.of("/proc/locks"));
        long inode = (long) Files.getAttribute(file, "unix:ino");
        // A /proc/locks entry names the lock kind, the access, the owner pid and device:inode, so
        // matching " pid " and ":inode " finds this process's write lock on this file.
        assertTrue(locks.lines().anyMatch(line -> line.contains("POSIX") && line.contains("WRITE")
                && line.contains(" " + Mac.getpid() + " ") && line.contains(":" + inode + " ")), locks);
        Mac.close(fd);
    }

    @Test
    void lockFileWithShortLinkCount() {
        var tmp = path(dir.resolve("LCK.tmp"));
        var lck = path(dir.resolve("LCK..cu.usbserial"));
        int fd = Mac.open.makeInvoker(Mac.C_INT).apply(tmp, Mac.O_RDWR() | Mac.O_CREAT() | Mac.O_EXCL(), 0644);
        // A 10-wide pid plus a newline is 11 bytes, the st_size checked below.
        write(fd, String.format("%10d\n", Mac.getpid()));
        Mac.close(fd);
        assertEquals(0, Mac.link(tmp, lck));
        var st = stat.allocate(arena);
        // Equal layouts show that the facade picked the mac stat because of the os.name set in the
        // static block.
        assertEquals(serial.ffm.mac.stat.layout(), stat.layout());
        assertEquals(0, Mac.stat(tmp, st));
        assertEquals(2, stat.st_nlink(st));
        assertEquals(11, serial.ffm.mac.stat.st_size(st));
        // Signal 0 only checks that the process exists, and the caller's own pid does.
        assertEquals(0, Mac.kill(Mac.getpid(), 0));
        assertEquals(0, Mac.unlink(tmp));
        assertEquals(0, Mac.unlink(lck));
    }

    @Test
    void pollForInput() {
        try (var quiet = Pty.open(); var busy = Pty.open()) {
            int quietPeer = openPeer(quiet);
            int busyPeer = openPeer(busy);
            // The busy peer is still in canonical mode, so its input becomes readable only once a
            // line end arrives; hence the \n.
            write(busy.master(), "x\n");
            var fds = pollfd.allocateArray(2, arena);
            pollfd.fd(fds, quietPeer);
            pollfd.events(fds, (short) Mac.POLLIN());
            pollfd.fd(pollfd.asSlice(fds, 1), busyPeer);
            pollfd.events(pollfd.asSlice(fds, 1), (short) Mac.POLLIN());
            // poll waits up to 1000 ms for the line, and only the busy peer counts as ready.
            assertEquals(1, Mac.poll(fds, 2, 1000));
            // revents on the array segment itself reads entry 0.
            assertEquals(0, pollfd.revents(fds));
            assertEquals(Mac.POLLIN(), pollfd.revents(pollfd.asSlice(fds, 1)));
            Mac.close(quietPeer);
            Mac.close(busyPeer);
        }
    }

    @Test
    void findPorts() throws Exception {
        // Confirms that the os.name set in the static block took effect for OS.current.
        assertEquals(OS.Mac, OS.current());
        Files.createFile(dir.resolve("cu.usbserial"));
        var stream = Mac.opendir(path(dir));
        List<String> names = new ArrayList<>();
        // Each entry is widened to a dirent before d_name is read, and NULL ends the loop; the
        // sort removes readdir's order.
        for (var entry = Mac.readdir(stream); entry.address() != 0; entry = Mac.readdir(stream)) {
            names.add(dirent.d_name(entry.reinterpret(dirent.layout().byteSize())).getString(0));
        }
        assertEquals(0, Mac.closedir(stream));
        assertEquals(List.of(".", "..", "cu.usbserial"), names.stream().sorted().toList());

        var link = Files.createSymbolicLink(dir.resolve("port"), dir.resolve("cu.usbserial"));
        var resolved = arena.allocate(Mac.PATH_MAX());
        // Given a buffer, realpath fills it and returns its address; given NULL, it allocates the
        // result, which is read through a PATH_MAX widening.
        assertEquals(resolved.address(), Mac.realpath(path(link), resolved).address());
        assertEquals(dir.toRealPath().resolve("cu.usbserial").toString(), resolved.getString(0));
        var allocated = Mac.realpath(path(link), Mac.NULL());
        assertEquals(resolved.getString(0), allocated.reinterpret(Mac.PATH_MAX()).getString(0));
    }

    @Test
    void reportErrors() {
        int fd = open.apply(path("/no/such/port"), Mac.O_RDWR());
        int errno = errno();
        assertEquals(-1, fd);
        assertEquals(Mac.ENOENT(), errno);
        var text = Mac.strerror(errno);
        // strlen leaves out the NUL, so the segment is widened to length + 1.
        assertEquals("No such file or directory", text.reinterpret(Mac.strlen(text) + 1).getString(0));

        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            var buf = arena.allocate(16);
            // Nothing was written to the nonblocking peer, so read fails at once, and its errno
            // matches both EAGAIN and EWOULDBLOCK.
            long n = Mac.read(peer, buf, 16);
            errno = errno();
            assertEquals(-1, n);
            assertEquals(Mac.EAGAIN(), errno);
            assertEquals(Mac.EWOULDBLOCK(), errno);
            text = Mac.strerror(errno);
            assertEquals("Resource temporarily unavailable", text.reinterpret(Mac.strlen(text) + 1).getString(0));
            Mac.close(peer);
        }
    }
}
