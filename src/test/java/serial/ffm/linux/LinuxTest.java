/*
 * Exercises the Linux bindings the way a serial-port library would: opening and configuring a
 * line, ioctl and fcntl requests, a lock file made with link and checked with kill, polling,
 * listing ports and reporting errors. Each test opens its own pseudo-terminal through Pty and
 * reaches its peer with openPeer. The helpers share one automatic arena and the invokers made once
 * per test instance. After a failing call, errno is copied into a local at once, before any
 * assertion runs.
 */
package serial.ffm.linux;

import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import serial.ffm.Pty;
import serial.ffm.unix.dirent;
import serial.ffm.unix.flock;
import serial.ffm.unix.pollfd;
import serial.ffm.unix.stat;

/**
 * The Linux bindings on this machine's C library; a pseudo-terminal stands in for the port.
 */
class LinuxTest {

    /**
     * An automatic arena frees its memory once it is unreachable, so the helpers allocate without
     * closing anything.
     */
    final Arena arena = Arena.ofAuto();
    /**
     * Each invoker fixes the layouts of its variadic arguments: none here, one int for open's
     * mode, one pointer for ioctl and one int for fcntl.
     */
    final Linux.open open = Linux.open.makeInvoker();
    final Linux.open openWithMode = Linux.open.makeInvoker(Linux.C_INT);
    final Linux.ioctl ioctlWithPointer = Linux.ioctl.makeInvoker(Linux.C_POINTER);
    final Linux.fcntl fcntlWithInt = Linux.fcntl.makeInvoker(Linux.C_INT);

    @TempDir
    Path dir;

    @BeforeAll
    static void lookUpErrno() {
        Linux.__errno_location();
    }

    /**
     * Read straight after the failing call, before anything else (an assertion's class loading,
     * say) can change it.
     */
    static int errno() {
        return Linux.__errno_location().reinterpret(4).get(JAVA_INT, 0);
    }

    MemorySegment path(Object path) {
        return arena.allocateFrom(path.toString());
    }

    int openPeer(Pty pty) {
        // With O_NONBLOCK, a read with nothing pending fails with EAGAIN instead of waiting, which
        // reportErrors relies on; the helpers wait with poll instead.
        int fd = open.apply(path(pty.peerName()), Linux.O_RDWR() | Linux.O_NOCTTY() | Linux.O_NONBLOCK());
        assertTrue(fd >= 0, "errno " + errno());
        return fd;
    }

    void makeRaw(int fd) {
        // Starting from tcgetattr keeps c_cflag, the speeds and the control characters as they
        // were. Clearing the three flag words whole turns off input translation, output
        // processing, echo and canonical mode, so bytes pass unchanged.
        var tty = termios.allocate(arena);
        assertEquals(0, Linux.tcgetattr(fd, tty));
        termios.c_iflag(tty, 0);
        termios.c_oflag(tty, 0);
        termios.c_lflag(tty, 0);
        assertEquals(0, Linux.tcsetattr(fd, Linux.TCSANOW(), tty));
    }

    long write(int fd, String text) {
        var bytes = arena.allocateFrom(text);
        // allocateFrom adds a NUL, so "ping\n" takes 6 bytes and 5 are written.
        return Linux.write(fd, bytes, bytes.byteSize() - 1);
    }

    void awaitInput(int fd) {
        var fds = pollfd.allocate(arena);
        pollfd.fd(fds, fd);
        pollfd.events(fds, (short) Linux.POLLIN());
        // poll returns how many descriptors have events, so 1 means the one given became readable
        // within 1000 ms.
        assertEquals(1, Linux.poll(fds, 1, 1000));
    }

    String read(int fd) {
        awaitInput(fd);
        var buf = arena.allocate(256);
        long n = Linux.read(fd, buf, buf.byteSize());
        assertTrue(n >= 0, "errno " + errno());
        return new String(buf.asSlice(0, n).toArray(JAVA_BYTE));
    }

    @Test
    void openReadWriteCloseAPortAndAFile() {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            makeRaw(peer);
            assertEquals(5, write(pty.master(), "ping\n"));
            assertEquals("ping\n", read(peer));
            // The peer's output processing is off, so "pong\n" reaches the master without a
            // carriage return.
            assertEquals(5, write(peer, "pong\n"));
            assertEquals("pong\n", read(pty.master()));
            assertEquals(0, Linux.close(peer));
        }
        var file = path(dir.resolve("created"));
        int flags = Linux.O_RDWR() | Linux.O_CREAT() | Linux.O_EXCL();
        int fd = openWithMode.apply(file, flags, 0640);
        assertTrue(fd >= 0);
        assertEquals(3, write(fd, "abc"));
        assertEquals(0, Linux.close(fd));
        // O_EXCL makes a second create of the same path fail, and errno is saved before the
        // assertions run.
        fd = openWithMode.apply(file, flags, 0640);
        int errno = errno();
        assertEquals(-1, fd);
        assertEquals(Linux.EEXIST(), errno);
    }

    @Test
    void configureTheLine() {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            var tty = termios.allocate(arena);
            assertEquals(0, Linux.tcgetattr(peer, tty));
            termios.c_iflag(tty, Linux.INPCK() | Linux.IXON() | Linux.IXOFF() | Linux.IXANY());
            // CSIZE is cleared before CS8 is added, so no bits of an earlier character size remain
            // in the field.
            termios.c_cflag(tty, (termios.c_cflag(tty) & ~Linux.CSIZE()) | Linux.CS8() | Linux.CSTOPB()
                    | Linux.CREAD() | Linux.CLOCAL() | Linux.CRTSCTS());
            termios.c_cc(tty, Linux.VMIN(), (byte) 0);
            // With VMIN 0 and VTIME 10, a read returns as soon as a byte arrives, or after one
            // second with none, since VTIME counts tenths of a second.
            termios.c_cc(tty, Linux.VTIME(), (byte) 10);
            assertEquals(0, Linux.cfsetispeed(tty, Linux.B57600()));
            assertEquals(0, Linux.cfsetospeed(tty, Linux.B57600()));
            assertEquals(0, Linux.tcsetattr(peer, Linux.TCSANOW(), tty));
            // tcdrain returns once the output queued on the peer has been sent.
            assertEquals(0, Linux.tcdrain(peer));

            var back = termios.allocate(arena);
            assertEquals(0, Linux.tcgetattr(peer, back));
            assertEquals(Linux.B57600(), Linux.cfgetispeed(back));
            assertEquals(Linux.INPCK() | Linux.IXON() | Linux.IXOFF() | Linux.IXANY(), termios.c_iflag(back));
            // c_cflag is compared under masks, so any other bits the kernel keeps in the word do
            // not matter.
            int cflag = termios.c_cflag(back);
            assertEquals(Linux.CS8(), cflag & Linux.CSIZE());
            assertEquals(Linux.CSTOPB() | Linux.CRTSCTS(), cflag & (Linux.CSTOPB() | Linux.CRTSCTS()));
            assertEquals(0, termios.c_cc(back, Linux.VMIN()));
            assertEquals(10, termios.c_cc(back, Linux.VTIME()));
            Linux.close(peer);
        }
    }

    @Test
    void controlTheDeviceByIoctl() {
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            makeRaw(peer);
            // TIOCEXCL takes no argument, so this invoker passes no varargs.
            assertEquals(0, Linux.ioctl.makeInvoker().apply(peer, Linux.TIOCEXCL()));
            write(pty.master(), "12345");
            // Waiting for input first makes sure all 5 bytes have arrived before FIONREAD counts
            // them.
            awaitInput(peer);
            var count = arena.allocate(JAVA_INT);
            assertEquals(0, ioctlWithPointer.apply(peer, Linux.FIONREAD(), count));
            assertEquals(5, count.get(JAVA_INT, 0));
            Linux.close(peer);
        }
    }

    @Test
    void variadicInvokersRejectTheWrongVarargs() {
        var file = path(dir.resolve("never"));
        // The invoker checks arguments against its layouts in Java. A missing or extra vararg
        // throws IllegalArgumentException, and a long where an int is laid out, or an int where a
        // pointer is, throws ClassCastException.
        assertThrows(IllegalArgumentException.class, () -> openWithMode.apply(file, Linux.O_RDWR()));
        assertThrows(ClassCastException.class, () -> openWithMode.apply(file, Linux.O_RDWR(), 0640L));
        assertThrows(IllegalArgumentException.class, () -> fcntlWithInt.apply(0, Linux.F_SETFL(), 1, 2));
        assertThrows(ClassCastException.class, () -> ioctlWithPointer.apply(0, Linux.FIONREAD(), 5));
    }

    @Test
    void fileControlByFcntl() throws Exception {
        final int F_GETFL = 3;
        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            var getfl = Linux.fcntl.makeInvoker();
            int flags = getfl.apply(peer, F_GETFL);
            // Clearing O_NONBLOCK from the flags just read, then reading them again, shows that
            // F_SETFL took effect.
            assertEquals(0, fcntlWithInt.apply(peer, Linux.F_SETFL(), flags & ~Linux.O_NONBLOCK()));
            assertEquals(0, getfl.apply(peer, F_GETFL) & Linux.O_NONBLOCK());
            assertEquals(0, fcntlWithInt.apply(peer, Linux.F_SETOWN(), Linux.getpid()));
            Linux.close(peer);
        }
        Path file = Files.writeString(dir.resolve("locked"), "x");
        var lock = flock.allocate(arena);
        // l_start and l_len stay zero from the allocation, and a length of 0 covers the file up to
        // its end.
        flock.l_type(lock, (short) Linux.F_WRLCK());
        flock.l_whence(lock, (short) Linux.SEEK_SET());
        var setlk = Linux.fcntl.makeInvoker(Linux.C_POINTER);
        int fd = open.apply(path(file), Linux.O_RDWR());
        assertEquals(0, setlk.apply(fd, Linux.F_SETLK(), lock));
        Linux.close(fd);
        // A write lock needs a descriptor open for writing.
        fd = open.apply(path(file), 0);
        int result = setlk.apply(fd, Linux.F_SETLK(), lock);
        int errno = errno();
        assertEquals(-1, result);
        assertEquals(Linux.EBADF(), errno);
        Linux.close(fd);
    }

    @Test
    void lockFileWithLinkAndAStaleOwner() throws Exception {
        var tmp = path(dir.resolve("LCK.tmp"));
        var lck = path(dir.resolve("LCK..ttyS0"));
        // The lock file is written under a temporary name, and link then gives it the final name,
        // which fails with EEXIST if another owner got there first. The pid fills a 10-wide field
        // plus a newline, 11 bytes in all.
        int fd = openWithMode.apply(tmp, Linux.O_RDWR() | Linux.O_CREAT() | Linux.O_EXCL(), 0644);
        assertTrue(fd >= 0);
        write(fd, String.format("%10d\n", Linux.getpid()));
        Linux.close(fd);

        assertEquals(0, Linux.link(tmp, lck));
        var st = stat.allocate(arena);
        assertEquals(0, Linux.stat(tmp, st));
        // Both names refer to one inode, so the link count stays 2 until tmp is removed.
        assertEquals(2, stat.st_nlink(st));
        int result = Linux.link(tmp, lck);
        int errno = errno();
        assertEquals(-1, result);
        assertEquals(Linux.EEXIST(), errno);
        assertEquals(0, Linux.unlink(tmp));
        assertEquals(0, Linux.stat(lck, st));
        assertEquals(1, stat.st_nlink(st));
        // The reserved slots stand behind the timestamps, clear of st_dev, st_ino and st_nlink.
        var record = serial.ffm.linux.stat.allocate(arena);
        // The record is zeroed when allocated, so if index 2 of the reserved array shared bytes
        // with st_nlink, the count would no longer read 0.
        serial.ffm.linux.stat.__glibc_reserved(record, 2, 7L);
        assertEquals(0, serial.ffm.linux.stat.st_nlink(record));
        assertEquals(7, serial.ffm.linux.stat.__glibc_reserved(record, 2));

        int owner = Integer.parseInt(Files.readString(dir.resolve("LCK..ttyS0")).trim());
        // Signal 0 sends nothing and only checks that the process exists; here the lock file's
        // owner is this process.
        assertEquals(0, Linux.kill(owner, 0));
        // A process that has exited and been reaped by waitFor no longer exists, so kill reports
        // ESRCH, the sign of a stale lock.
        var gone = new ProcessBuilder("true").start();
        gone.waitFor();
        final int ESRCH = 3;
        result = Linux.kill((int) gone.pid(), 0);
        errno = errno();
        assertEquals(-1, result);
        assertEquals(ESRCH, errno);
        assertEquals(0, Linux.unlink(lck));
    }

    @Test
    void pollForInput() {
        try (var quiet = Pty.open(); var busy = Pty.open()) {
            int quietPeer = openPeer(quiet);
            int busyPeer = openPeer(busy);
            makeRaw(busyPeer);
            write(busy.master(), "x");
            awaitInput(busyPeer);
            var fds = pollfd.allocateArray(3, arena);
            // 1_000_000 is a descriptor that is not open. It is reported with POLLNVAL and, with
            // the busy peer, makes up the 2 entries that poll counts.
            int[] watched = {quietPeer, busyPeer, 1_000_000};
            for (int i = 0; i < 3; i++) {
                // asSlice picks entry i of the pollfd array.
                pollfd.fd(pollfd.asSlice(fds, i), watched[i]);
                pollfd.events(pollfd.asSlice(fds, i), (short) Linux.POLLIN());
            }
            assertEquals(2, Linux.poll(fds, 3, 1000));
            assertEquals(0, pollfd.revents(pollfd.asSlice(fds, 0)));
            assertEquals(Linux.POLLIN(), pollfd.revents(pollfd.asSlice(fds, 1)));
            // A descriptor that is not open is reported without being asked for.
            assertEquals(Linux.POLLNVAL(), pollfd.revents(pollfd.asSlice(fds, 2)));
            Linux.close(quietPeer);
            Linux.close(busyPeer);
        }
    }

    @Test
    void findPorts() throws Exception {
        Files.createFile(dir.resolve("ttyS0"));
        Files.createFile(dir.resolve("ttyUSB0"));
        var stream = Linux.opendir(path(dir));
        assertTrue(stream.address() != 0);
        List<String> names = new ArrayList<>();
        // readdir returns a zero-length segment, so it is widened to a dirent before d_name is
        // read, and a NULL address ends the loop. The order of entries is not defined, hence the
        // sort.
        for (var entry = Linux.readdir(stream); entry.address() != 0; entry = Linux.readdir(stream)) {
            names.add(dirent.d_name(entry.reinterpret(dirent.layout().byteSize())).getString(0));
        }
        assertEquals(0, Linux.closedir(stream));
        assertEquals(List.of(".", "..", "ttyS0", "ttyUSB0"), names.stream().sorted().toList());

        var link = Files.createSymbolicLink(dir.resolve("port"), dir.resolve("ttyUSB0"));
        var resolved = arena.allocate(Linux.PATH_MAX());
        // Given a buffer, realpath fills it and returns the same address.
        assertEquals(resolved.address(), Linux.realpath(path(link), resolved).address());
        assertEquals(dir.toRealPath().resolve("ttyUSB0").toString(), resolved.getString(0));
        // Given NULL, realpath allocates the result itself and returns it as a zero-length
        // segment, widened here to PATH_MAX.
        var allocated = Linux.realpath(path(link), Linux.NULL());
        assertEquals(resolved.getString(0), allocated.reinterpret(Linux.PATH_MAX()).getString(0));

        var missing = path(dir.resolve("missing"));
        long address = Linux.realpath(missing, resolved).address();
        int errno = errno();
        // Failure shows as a NULL address with errno set to ENOENT, and opendir fails the same
        // way.
        assertEquals(0, address);
        assertEquals(Linux.ENOENT(), errno);
        assertEquals(0, Linux.opendir(missing).address());
    }

    @Test
    void reportErrors() {
        var missing = path("/no/such/port");
        int fd = open.apply(missing, Linux.O_RDWR());
        int errno = errno();
        assertEquals(-1, fd);
        assertEquals(Linux.ENOENT(), errno);
        var text = Linux.strerror(Linux.ENOENT());
        long length = Linux.strlen(text);
        assertEquals("No such file or directory", text.reinterpret(length + 1).getString(0));
        // strlen counts 25 bytes without the NUL, so the segment is widened to length + 1 for
        // getString to find the terminator.
        assertEquals(25, length);

        try (var pty = Pty.open()) {
            int peer = openPeer(pty);
            var buf = arena.allocate(16);
            // The peer is nonblocking and nothing was written to it, so read fails at once with
            // EAGAIN.
            long n = Linux.read(peer, buf, 16);
            errno = errno();
            assertEquals(-1, n);
            assertEquals(Linux.EAGAIN(), errno);
            // On Linux the two names carry the same value.
            assertEquals(Linux.EWOULDBLOCK(), Linux.EAGAIN());
            Linux.close(peer);
        }
    }
}
