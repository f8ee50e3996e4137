/*
 * Binds a set of C library functions and constants for working with terminal (serial) devices,
 * files and directories on Linux through the Java foreign function API. Each fixed-signature
 * function has a private holder class whose static fields look up the symbol in SYMBOL_LOOKUP and
 * link a downcall handle on first use. A public static wrapper of the same name calls that handle,
 * and $descriptor, $handle and $address accessors expose its parts. The variadic functions fcntl,
 * open and ioctl are public classes instead, where makeInvoker links a handle for one chosen set
 * of extra argument layouts. Wrappers return the raw C result, so callers check for -1 or NULL and
 * read errno themselves.
 */
package serial.ffm.linux;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * The C_INT, C_LONG and C_POINTER layouts, the TRACE_DOWNCALLS flag and traceDowncall are not
 * declared in this class and come through the superclass. The holder classes reach the layouts as
 * Linux.C_INT and so on, which resolves through that inheritance.
 */
public class Linux extends Linux$shared {

    /**
     * An automatic arena frees its memory once the garbage collector finds it unreachable, so
     * segments allocated here never need an explicit close.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();

    /**
     * The class loader's lookup is tried first, so a symbol from a library loaded with
     * System.loadLibrary or System.load takes precedence over the platform's default C library
     * lookup for the same name.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup()
            .or(Linker.nativeLinker().defaultLookup());

    /**
     * The private fields hold the same numbers as the public accessors below, but each accessor
     * returns its own literal rather than the field. A changed value must therefore be edited in
     * both places.
     */
    private static final int SEEK_SET = (int) 0L;
    private static final int O_RDWR = (int) 2L;
    /**
     * O_CREAT and O_EXCL are separate bits (64 and 128). Passing O_CREAT() | O_EXCL() = 192 makes
     * open fail with EEXIST when the path already exists.
     */
    private static final int O_CREAT = (int) 64L;
    private static final int O_EXCL = (int) 128L;
    private static final int O_NOCTTY = (int) 256L;
    /**
     * The value 2048 is shared with IXANY and CLOCAL. These flags belong to different words (open
     * flags, c_iflag, c_cflag), so a bit test is only meaningful against the word the flag was
     * defined for.
     */
    private static final int O_NONBLOCK = (int) 2048L;
    /**
     * F_SETFL is an fcntl command that replaces the file status flags. Clearing O_NONBLOCK after
     * opening means passing the new flag word as the variadic int argument.
     */
    private static final int F_SETFL = (int) 4L;
    /**
     * F_WRLCK is a lock type stored in a struct flock, not a command. It is used together with the
     * F_SETLK command defined further down.
     */
    private static final int F_WRLCK = (int) 1L;
    /**
     * VTIME and VMIN are indexes into the c_cc array of a termios struct, not bit flags. With VMIN
     * 0 and VTIME above 0, a read waits up to VTIME tenths of a second for data.
     */
    private static final int VTIME = (int) 5L;
    private static final int VMIN = (int) 6L;
    private static final int INPCK = (int) 16L;
    private static final int IXON = (int) 1024L;
    private static final int IXANY = (int) 2048L;
    private static final int IXOFF = (int) 4096L;
    /**
     * CSIZE is the mask for the character size field, and it has the same value as CS8 (48). To
     * select seven data bits, compute cflag & ~48 | 32. Because CS5 is 0, selecting CS5 only
     * clears the mask.
     */
    private static final int CSIZE = (int) 48L;
    private static final int CS5 = (int) 0L;
    private static final int CS6 = (int) 16L;
    private static final int CS7 = (int) 32L;
    private static final int CS8 = (int) 48L;
    /**
     * These are c_cflag bits. CSTOPB selects two stop bits, PARENB enables parity, and PARODD
     * switches parity from even to odd only while PARENB is also set.
     */
    private static final int CSTOPB = (int) 64L;
    private static final int CREAD = (int) 128L;
    private static final int PARENB = (int) 256L;
    private static final int PARODD = (int) 512L;
    private static final int CLOCAL = (int) 2048L;
    private static final int TCSANOW = (int) 0L;
    /**
     * These are ioctl request numbers, passed as the long request argument of ioctl.apply. The int
     * values widen to long without changing sign because all of them are positive.
     */
    private static final int TIOCEXCL = (int) 21516L;
    private static final int TIOCMGET = (int) 21525L;
    private static final int TIOCMSET = (int) 21528L;
    private static final int FIONREAD = (int) 21531L;
    /**
     * These are modem line bits, exchanged through a pointer to an int with TIOCMGET and TIOCMSET.
     * Raising both DTR and RTS means OR-ing 2 | 4 = 6 into the word read by TIOCMGET, then writing
     * it back with TIOCMSET.
     */
    private static final int TIOCM_DTR = (int) 2L;
    private static final int TIOCM_RTS = (int) 4L;
    private static final int TIOCM_CTS = (int) 32L;
    private static final int TIOCM_CAR = (int) 64L;
    private static final int TIOCM_RNG = (int) 128L;
    private static final int TIOCM_DSR = (int) 256L;
    /**
     * These are errno values to compare against the int read from __errno_location after a call
     * returns -1.
     */
    private static final int EPERM = (int) 1L;
    private static final int ENOENT = (int) 2L;
    private static final int EINTR = (int) 4L;
    private static final int EBADF = (int) 9L;
    private static final int EAGAIN = (int) 11L;
    private static final int EACCES = (int) 13L;
    private static final int EBUSY = (int) 16L;
    private static final int EEXIST = (int) 17L;
    /**
     * These are poll event bits. POLLERR, POLLHUP and POLLNVAL can appear in revents even when
     * only POLLIN was requested in events, so revents must be tested for them separately.
     */
    private static final int POLLIN = (int) 1L;
    private static final int POLLERR = (int) 8L;
    private static final int POLLHUP = (int) 16L;
    private static final int POLLNVAL = (int) 32L;
    /**
     * PATH_MAX is the size in bytes that realpath expects for a caller-supplied resolved_path
     * buffer.
     */
    private static final int PATH_MAX = (int) 4096L;
    /**
     * This is a zero-address segment passed where C expects a NULL pointer. Its size is zero, so
     * it cannot be read or written through.
     */
    private static final MemorySegment NULL = MemorySegment.ofAddress(0L);
    private static final int F_SETLK = (int) 6L;
    private static final int F_SETOWN = (int) 8L;
    /**
     * 2147483648 does not fit in an int, so the cast wraps it to -2147483648, leaving only bit 31
     * set. Bitwise & and | behave as intended, but a test such as flag > 0 does not.
     */
    private static final int CRTSCTS = (int) 2147483648L;
    /**
     * Speed values are codes, not baud rates: B9600 is 13, not 9600. Only these codes may be
     * handed to cfsetospeed and cfsetispeed, and cfgetispeed returns a code of the same kind.
     */
    private static final int B0 = (int) 0L;
    private static final int B50 = (int) 1L;
    private static final int B75 = (int) 2L;
    private static final int B110 = (int) 3L;
    private static final int B134 = (int) 4L;
    private static final int B150 = (int) 5L;
    private static final int B200 = (int) 6L;
    private static final int B300 = (int) 7L;
    private static final int B600 = (int) 8L;
    private static final int B1200 = (int) 9L;
    private static final int B1800 = (int) 10L;
    private static final int B2400 = (int) 11L;
    private static final int B4800 = (int) 12L;
    private static final int B9600 = (int) 13L;
    private static final int B19200 = (int) 14L;
    private static final int B38400 = (int) 15L;
    /**
     * From B57600 onward the codes do not continue the 0 to 15 sequence of the lower speeds. A
     * mapping from baud rate to code therefore has to list each pair rather than compute the code
     * from a position.
     */
    private static final int B57600 = (int) 4097L;
    private static final int B115200 = (int) 4098L;
    private static final int B230400 = (int) 4099L;
    /**
     * EWOULDBLOCK has the same value as EAGAIN (11), so one comparison against either covers a
     * read or write on a non-blocking descriptor that had nothing ready.
     */
    private static final int EWOULDBLOCK = (int) 11L;

    Linux() {
        // Should not be called directly
    }

    /**
     * Each constant is exposed as a static method. Callers get a plain int, and the value stays
     * independent of the private field with the same name.
     */
    public static int SEEK_SET() {
        return (int) 0L;
    }

    public static int O_RDWR() {
        return (int) 2L;
    }

    public static int O_CREAT() {
        return (int) 64L;
    }

    public static int O_EXCL() {
        return (int) 128L;
    }

    public static int O_NOCTTY() {
        return (int) 256L;
    }

    /**
     * OR this into the flags passed to open so that the open call does not block on a device
     * waiting for a carrier signal. The flag then stays set for later reads unless it is cleared
     * with F_SETFL.
     */
    public static int O_NONBLOCK() {
        return (int) 2048L;
    }

    public static int F_SETFL() {
        return (int) 4L;
    }

    public static int F_WRLCK() {
        return (int) 1L;
    }

    /**
     * Returns an index into c_cc, not a flag. For example, termios c_cc[VTIME()] = 10 sets a
     * one-second read timeout.
     */
    public static int VTIME() {
        return (int) 5L;
    }

    public static int VMIN() {
        return (int) 6L;
    }

    public static int INPCK() {
        return (int) 16L;
    }

    public static int IXON() {
        return (int) 1024L;
    }

    public static int IXANY() {
        return (int) 2048L;
    }

    public static int IXOFF() {
        return (int) 4096L;
    }

    /**
     * Use as a mask before OR-ing in a size code. With cflag 0xBD and CS8, 0xBD & ~48 is 0x8D, and
     * OR 48 gives 0xBD again, because CS8 fills the whole mask.
     */
    public static int CSIZE() {
        return (int) 48L;
    }

    public static int CS5() {
        return (int) 0L;
    }

    public static int CS6() {
        return (int) 16L;
    }

    public static int CS7() {
        return (int) 32L;
    }

    public static int CS8() {
        return (int) 48L;
    }

    public static int CSTOPB() {
        return (int) 64L;
    }

    public static int CREAD() {
        return (int) 128L;
    }

    public static int PARENB() {
        return (int) 256L;
    }

    public static int PARODD() {
        return (int) 512L;
    }

    public static int CLOCAL() {
        return (int) 2048L;
    }

    public static int TCSANOW() {
        return (int) 0L;
    }

    /**
     * Request that puts the terminal in exclusive mode. Its ioctl takes no extra argument, so it
     * pairs with an invoker made with no variadic layouts.
     */
    public static int TIOCEXCL() {
        return (int) 21516L;
    }

    public static int TIOCMGET() {
        return (int) 21525L;
    }

    public static int TIOCMSET() {
        return (int) 21528L;
    }

    public static int FIONREAD() {
        return (int) 21531L;
    }

    /**
     * Bit for the DTR line in the int that TIOCMGET fills and TIOCMSET reads.
     */
    public static int TIOCM_DTR() {
        return (int) 2L;
    }

    public static int TIOCM_RTS() {
        return (int) 4L;
    }

    public static int TIOCM_CTS() {
        return (int) 32L;
    }

    public static int TIOCM_CAR() {
        return (int) 64L;
    }

    public static int TIOCM_RNG() {
        return (int) 128L;
    }

    public static int TIOCM_DSR() {
        return (int) 256L;
    }

    /**
     * Permission error code. When kill returns -1 with this errno, the target process exists but
     * cannot be signalled by the caller.
     */
    public static int EPERM() {
        return (int) 1L;
    }

    public static int ENOENT() {
        return (int) 2L;
    }

    public static int EINTR() {
        return (int) 4L;
    }

    public static int EBADF() {
        return (int) 9L;
    }

    public static int EAGAIN() {
        return (int) 11L;
    }

    public static int EACCES() {
        return (int) 13L;
    }

    public static int EBUSY() {
        return (int) 16L;
    }

    public static int EEXIST() {
        return (int) 17L;
    }

    /**
     * Request bit placed in the events field of a pollfd, meaning data is ready to read.
     */
    public static int POLLIN() {
        return (int) 1L;
    }

    public static int POLLERR() {
        return (int) 8L;
    }

    public static int POLLHUP() {
        return (int) 16L;
    }

    public static int POLLNVAL() {
        return (int) 32L;
    }

    /**
     * Minimum byte length of a buffer passed as realpath's second argument. A smaller buffer lets
     * realpath write past its end.
     */
    public static int PATH_MAX() {
        return (int) 4096L;
    }

    /**
     * The holder's static fields are initialised the first time one of them is used, so the symbol
     * lookup and linking happen on the first call, not when Linux loads. If the symbol is absent,
     * findOrThrow throws NoSuchElementException, which then surfaces as
     * ExceptionInInitializerError on that first use.
     */
    private static class close {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT
        );

        /**
         * The symbol is resolved once and kept, and the returned segment holds the function's
         * entry address.
         */
        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("close");

        /**
         * The handle's Java type follows DESC: C_INT becomes int, C_LONG becomes long and
         * C_POINTER becomes MemorySegment. Any call through it must match that type exactly.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int close(int __fd)
     * }
     */
    public static FunctionDescriptor close$descriptor() {
        return close.DESC;
    }

    /**
     * {@snippet lang=c :
     * int close(int __fd)
     * }
     */
    public static MethodHandle close$handle() {
        // A caller invoking this handle directly must use invokeExact with types that match
        // exactly, (int)int here, or get a WrongMethodTypeException. It also gets no tracing.
        return close.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int close(int __fd)
     * }
     */
    public static MemorySegment close$address() {
        // Raw entry address of close, for code that links its own handle with different options.
        return close.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int close(int __fd)
     * }
     */
    public static int close(int __fd) {
        // Returns 0 on success and -1 on failure, with errno set. The descriptor is released
        // either way, so retrying after EINTR is not done here.
        var mh$ = close.HANDLE;
        try {
            // Tracing runs before the native call, so a traced call appears even when the call
            // itself then fails.
            if (TRACE_DOWNCALLS) {
                traceDowncall("close", __fd);
            }
            // The (int) cast is part of the call-site type used by invokeExact. Without it the
            // call type becomes (int)Object, does not match the handle, and
            // WrongMethodTypeException is thrown.
            return (int) mh$.invokeExact(__fd);
        } catch (Error | RuntimeException ex) {
            // Runtime exceptions from the linker pass through unchanged. Examples are a heap
            // segment passed as a pointer argument (IllegalArgumentException) or a segment whose
            // arena is closed (IllegalStateException).
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact declares Throwable, but a native function raises no Java exception. Any
            // checked throwable reaching this point is wrapped in AssertionError so the method
            // needs no throws clause.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * read maps ssize_t and size_t to C_LONG, so the count and the result are 64-bit Java longs
     * and a count above Long.MAX_VALUE cannot be expressed.
     */
    private static class read {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_LONG,
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_LONG
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("read");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * ssize_t read(int __fd, void *__buf, size_t __nbytes)
     * }
     */
    public static FunctionDescriptor read$descriptor() {
        return read.DESC;
    }

    /**
     * {@snippet lang=c :
     * ssize_t read(int __fd, void *__buf, size_t __nbytes)
     * }
     */
    public static MethodHandle read$handle() {
        return read.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * ssize_t read(int __fd, void *__buf, size_t __nbytes)
     * }
     */
    public static MemorySegment read$address() {
        return read.ADDR;
    }

    /**
     * {@snippet lang=c :
     * ssize_t read(int __fd, void *__buf, size_t __nbytes)
     * }
     */
    public static long read(int __fd, MemorySegment __buf, long __nbytes) {
        // Returns the number of bytes read, 0 at end of input, or -1 with errno set. The buffer
        // must be a native segment of at least __nbytes bytes, because C writes that far without
        // any bounds check.
        var mh$ = read.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("read", __fd, __buf, __nbytes);
            }
            // On a non-blocking descriptor with nothing waiting, this returns -1 with errno EAGAIN
            // rather than 0.
            return (long) mh$.invokeExact(__fd, __buf, __nbytes);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * write has the same argument and result layouts as read: an int descriptor, a pointer, and a
     * 64-bit count and result.
     */
    private static class write {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_LONG,
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_LONG
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("write");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * ssize_t write(int __fd, void *__buf, size_t __n)
     * }
     */
    public static FunctionDescriptor write$descriptor() {
        return write.DESC;
    }

    /**
     * {@snippet lang=c :
     * ssize_t write(int __fd, void *__buf, size_t __n)
     * }
     */
    public static MethodHandle write$handle() {
        return write.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * ssize_t write(int __fd, void *__buf, size_t __n)
     * }
     */
    public static MemorySegment write$address() {
        return write.ADDR;
    }

    /**
     * {@snippet lang=c :
     * ssize_t write(int __fd, void *__buf, size_t __n)
     * }
     */
    public static long write(int __fd, MemorySegment __buf, long __n) {
        var mh$ = write.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("write", __fd, __buf, __n);
            }
            // Returns the number of bytes accepted, which can be fewer than __n. A caller that
            // needs everything sent must loop, advancing the segment offset by the returned count.
            return (long) mh$.invokeExact(__fd, __buf, __n);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * getpid takes no arguments, so DESC has only a return layout and the handle's type is ()int.
     */
    private static class getpid {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("getpid");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * pid_t getpid()
     * }
     */
    public static FunctionDescriptor getpid$descriptor() {
        return getpid.DESC;
    }

    /**
     * {@snippet lang=c :
     * pid_t getpid()
     * }
     */
    public static MethodHandle getpid$handle() {
        return getpid.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * pid_t getpid()
     * }
     */
    public static MemorySegment getpid$address() {
        return getpid.ADDR;
    }

    /**
     * {@snippet lang=c :
     * pid_t getpid()
     * }
     */
    public static int getpid() {
        var mh$ = getpid.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("getpid");
            }
            // Always succeeds and returns this process's id, for example to write into a lock file
            // or to compare with a pid read from one.
            return (int) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Both arguments are pointers to NUL-terminated path strings in native memory.
     */
    private static class link {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("link");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int link(char *__from, char *__to)
     * }
     */
    public static FunctionDescriptor link$descriptor() {
        return link.DESC;
    }

    /**
     * {@snippet lang=c :
     * int link(char *__from, char *__to)
     * }
     */
    public static MethodHandle link$handle() {
        return link.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int link(char *__from, char *__to)
     * }
     */
    public static MemorySegment link$address() {
        return link.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int link(char *__from, char *__to)
     * }
     */
    public static int link(MemorySegment __from, MemorySegment __to) {
        var mh$ = link.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("link", __from, __to);
            }
            // Returns 0 on success. It returns -1 with errno EEXIST if __to already exists, which
            // makes link usable as an atomic create-if-absent step for a path prepared under
            // another name.
            return (int) mh$.invokeExact(__from, __to);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * unlink takes one pointer to a NUL-terminated path.
     */
    private static class unlink {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("unlink");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int unlink(char *__name)
     * }
     */
    public static FunctionDescriptor unlink$descriptor() {
        return unlink.DESC;
    }

    /**
     * {@snippet lang=c :
     * int unlink(char *__name)
     * }
     */
    public static MethodHandle unlink$handle() {
        return unlink.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int unlink(char *__name)
     * }
     */
    public static MemorySegment unlink$address() {
        return unlink.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int unlink(char *__name)
     * }
     */
    public static int unlink(MemorySegment __name) {
        var mh$ = unlink.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("unlink", __name);
            }
            // Returns 0 on success, or -1 with errno ENOENT when the path does not exist.
            return (int) mh$.invokeExact(__name);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The second argument points to caller-allocated memory that stat fills, so it must be at
     * least the size of the platform's struct stat.
     */
    private static class stat {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("stat");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int stat(char *__file, struct stat *__buf)
     * }
     */
    public static FunctionDescriptor stat$descriptor() {
        return stat.DESC;
    }

    /**
     * {@snippet lang=c :
     * int stat(char *__file, struct stat *__buf)
     * }
     */
    public static MethodHandle stat$handle() {
        return stat.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int stat(char *__file, struct stat *__buf)
     * }
     */
    public static MemorySegment stat$address() {
        return stat.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int stat(char *__file, struct stat *__buf)
     * }
     */
    public static int stat(MemorySegment __file, MemorySegment __buf) {
        var mh$ = stat.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("stat", __file, __buf);
            }
            // Returns 0 and fills __buf on success, or -1 with errno set, for example ENOENT for a
            // missing path.
            return (int) mh$.invokeExact(__file, __buf);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * fcntl is variadic, so there is no single handle. Each invoker instance is linked for one
     * fixed list of extra argument layouts, and callers keep one instance per argument shape.
     */
    public static class fcntl {

        /**
         * Fixed part of the signature: the descriptor and the command. Extra layouts are appended
         * after these two.
         */
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_INT
        );

        /**
         * Looked up when this class initialises, and shared by every invoker made from it.
         */
        private static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("fcntl");

        /**
         * The linked handle whose parameter list includes every variadic argument as its own
         * parameter.
         */
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        /**
         * The handle above, adapted so that the trailing variadic arguments arrive together as one
         * Object[].
         */
        private final MethodHandle spreader;

        private fcntl(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Links a new downcall handle on every call, so the invoker should be kept rather than
         * rebuilt per use. For example, fcntl.makeInvoker(Linux.C_INT).apply(fd, F_SETFL(), 0)
         * passes one int after the command.
         */
        public static fcntl makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            // The variadic part starts at index 2, the size of BASE_DESC, so the linker applies C
            // variadic calling rules to every appended argument.
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            // The spreader expects an array of exactly variadicLayouts.length elements. Each
            // element is cast or unboxed to the matching parameter type, such as Integer for
            // C_INT.
            var spreader = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new fcntl(handle, descriptor, spreader);
        }

        /**
         * Static because the address does not depend on the chosen argument layouts.
         */
        public static MemorySegment address() {
            return ADDR;
        }

        /**
         * Unspread handle that takes each variadic argument as its own parameter and does no
         * tracing.
         */
        public MethodHandle handle() {
            return handle;
        }

        /**
         * Descriptor including the appended variadic layouts, which is what was linked.
         */
        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        /**
         * The number of varargs must equal the layout count given to makeInvoker, or the spreader
         * throws IllegalArgumentException. A value of the wrong box type throws
         * ClassCastException.
         */
        public int apply(int __fd, int __cmd, Object... varargs) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("fcntl", __fd, __cmd, varargs);
                }
                // The call type (int, int, Object[])int matches the spreader exactly, because the
                // varargs parameter is already an Object[].
                return (int) mh$.invokeExact(__fd, __cmd, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                // Only these two exception types are rethrown unchanged. Any other throwable,
                // including other runtime exceptions, is wrapped in AssertionError below.
                throw ex;
            } catch (Throwable ex$) {
                // A native call raises no checked exception, so reaching this line means something
                // other than a bad argument array failed.
                throw new AssertionError("should not reach here", ex$);
            }
        }
    }

    /**
     * open is variadic for the mode argument, so it uses the same invoker pattern as fcntl, with a
     * path pointer and an int flag word as the fixed part.
     */
    public static class open {

        /**
         * Fixed arguments are the path pointer and the flags. The mode goes in the variadic part
         * only when it is needed.
         */
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_INT
        );

        private static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("open");

        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        private open(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * Pass no layouts when opening an existing device, and pass Linux.C_INT when the flags
         * include O_CREAT, since a mode then follows.
         */
        public static open makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            var spreader = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new open(handle, descriptor, spreader);
        }

        public static MemorySegment address() {
            return ADDR;
        }

        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        /**
         * Returns a new descriptor or -1 with errno set. For example, flags O_RDWR() | O_NOCTTY()
         * | O_NONBLOCK() = 2 + 256 + 2048 = 2306 open a device read/write, without making it the
         * controlling terminal and without blocking.
         */
        public int apply(MemorySegment __file, int __oflag, Object... varargs) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("open", __file, __oflag, varargs);
                }
                // __file must be a native segment holding a NUL-terminated path, since C reads it
                // until the terminator.
                return (int) mh$.invokeExact(__file, __oflag, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }
    }

    /**
     * Takes a pointer to a termios struct already filled by tcgetattr.
     */
    private static class cfgetispeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("cfgetispeed");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int cfgetispeed(struct termios *__termios_p)
     * }
     */
    public static FunctionDescriptor cfgetispeed$descriptor() {
        return cfgetispeed.DESC;
    }

    /**
     * {@snippet lang=c :
     * int cfgetispeed(struct termios *__termios_p)
     * }
     */
    public static MethodHandle cfgetispeed$handle() {
        return cfgetispeed.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int cfgetispeed(struct termios *__termios_p)
     * }
     */
    public static MemorySegment cfgetispeed$address() {
        return cfgetispeed.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int cfgetispeed(struct termios *__termios_p)
     * }
     */
    public static int cfgetispeed(MemorySegment __termios_p) {
        var mh$ = cfgetispeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfgetispeed", __termios_p);
            }
            // Returns a speed code such as 13, not a baud rate such as 9600, so matching the
            // result against a baud rate needs the B constants.
            return (int) mh$.invokeExact(__termios_p);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The speed argument is a speed_t passed as C_INT. Only the B codes are meaningful here.
     */
    private static class cfsetospeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("cfsetospeed");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static FunctionDescriptor cfsetospeed$descriptor() {
        return cfsetospeed.DESC;
    }

    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static MethodHandle cfsetospeed$handle() {
        return cfsetospeed.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static MemorySegment cfsetospeed$address() {
        return cfsetospeed.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static int cfsetospeed(MemorySegment __termios_p, int __speed) {
        var mh$ = cfsetospeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfsetospeed", __termios_p, __speed);
            }
            // Changes only the termios struct in memory and returns 0, or -1 for an invalid code.
            // The device is unaffected until tcsetattr applies the struct.
            return (int) mh$.invokeExact(__termios_p, __speed);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as cfsetospeed, for the input direction.
     */
    private static class cfsetispeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("cfsetispeed");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static FunctionDescriptor cfsetispeed$descriptor() {
        return cfsetispeed.DESC;
    }

    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static MethodHandle cfsetispeed$handle() {
        return cfsetispeed.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static MemorySegment cfsetispeed$address() {
        return cfsetispeed.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *__termios_p, speed_t __speed)
     * }
     */
    public static int cfsetispeed(MemorySegment __termios_p, int __speed) {
        var mh$ = cfsetispeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfsetispeed", __termios_p, __speed);
            }
            // Like cfsetospeed, this only edits the struct. Setting both directions to the same
            // code before tcsetattr keeps input and output speeds equal.
            return (int) mh$.invokeExact(__termios_p, __speed);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Reads the device's current settings into a caller-allocated termios struct.
     */
    private static class tcgetattr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("tcgetattr");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int tcgetattr(int __fd, struct termios *__termios_p)
     * }
     */
    public static FunctionDescriptor tcgetattr$descriptor() {
        return tcgetattr.DESC;
    }

    /**
     * {@snippet lang=c :
     * int tcgetattr(int __fd, struct termios *__termios_p)
     * }
     */
    public static MethodHandle tcgetattr$handle() {
        return tcgetattr.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int tcgetattr(int __fd, struct termios *__termios_p)
     * }
     */
    public static MemorySegment tcgetattr$address() {
        return tcgetattr.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tcgetattr(int __fd, struct termios *__termios_p)
     * }
     */
    public static int tcgetattr(int __fd, MemorySegment __termios_p) {
        var mh$ = tcgetattr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcgetattr", __fd, __termios_p);
            }
            // Returns 0 on success, or -1 with errno set when the descriptor is not a terminal.
            // Calling this first gives the struct valid contents to modify, so fields left
            // untouched keep the device's settings.
            return (int) mh$.invokeExact(__fd, __termios_p);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Arguments are the descriptor, the timing action, and the termios struct to apply.
     */
    private static class tcsetattr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("tcsetattr");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int tcsetattr(int __fd, int __optional_actions, struct termios *__termios_p)
     * }
     */
    public static FunctionDescriptor tcsetattr$descriptor() {
        return tcsetattr.DESC;
    }

    /**
     * {@snippet lang=c :
     * int tcsetattr(int __fd, int __optional_actions, struct termios *__termios_p)
     * }
     */
    public static MethodHandle tcsetattr$handle() {
        return tcsetattr.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int tcsetattr(int __fd, int __optional_actions, struct termios *__termios_p)
     * }
     */
    public static MemorySegment tcsetattr$address() {
        return tcsetattr.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tcsetattr(int __fd, int __optional_actions, struct termios *__termios_p)
     * }
     */
    public static int tcsetattr(int __fd, int __optional_actions, MemorySegment __termios_p) {
        var mh$ = tcsetattr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcsetattr", __fd, __optional_actions, __termios_p);
            }
            // Apply settings with TCSANOW() (0) to take effect at once. Returns 0 when the request
            // is accepted, or -1 with errno set.
            return (int) mh$.invokeExact(__fd, __optional_actions, __termios_p);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * tcdrain takes just the descriptor.
     */
    private static class tcdrain {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("tcdrain");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int tcdrain(int __fd)
     * }
     */
    public static FunctionDescriptor tcdrain$descriptor() {
        return tcdrain.DESC;
    }

    /**
     * {@snippet lang=c :
     * int tcdrain(int __fd)
     * }
     */
    public static MethodHandle tcdrain$handle() {
        return tcdrain.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int tcdrain(int __fd)
     * }
     */
    public static MemorySegment tcdrain$address() {
        return tcdrain.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tcdrain(int __fd)
     * }
     */
    public static int tcdrain(int __fd) {
        var mh$ = tcdrain.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcdrain", __fd);
            }
            // Blocks until all output already written to the descriptor has been sent, and returns
            // 0. A signal can interrupt it with -1 and errno EINTR.
            return (int) mh$.invokeExact(__fd);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * ioctl is variadic after the request, so it follows the invoker pattern. TIOCMGET and
     * TIOCMSET need one pointer argument, while TIOCEXCL needs none.
     */
    public static class ioctl {

        /**
         * The request is a C_LONG, so apply takes a long and int request constants widen into it.
         */
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_LONG
        );

        private static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("ioctl");

        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;

        private ioctl(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }

        /**
         * For example, ioctl.makeInvoker(Linux.C_POINTER).apply(fd, TIOCMGET(), bits) fills a
         * 4-byte native segment with the modem line bits. makeInvoker() with no layouts suits
         * TIOCEXCL.
         */
        public static ioctl makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            var handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            var spreader = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new ioctl(handle, descriptor, spreader);
        }

        public static MemorySegment address() {
            return ADDR;
        }

        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return descriptor;
        }

        /**
         * The varargs must match the layouts given to makeInvoker in count and type, so a pointer
         * argument has to be a native MemorySegment.
         */
        public int apply(int __fd, long __request, Object... varargs) {
            var mh$ = spreader;
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("ioctl", __fd, __request, varargs);
                }
                // Same exception handling as fcntl.apply: an argument array of the wrong length or
                // type is reported unchanged.
                return (int) mh$.invokeExact(__fd, __request, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                throw ex;
            } catch (Throwable ex$) {
                throw new AssertionError("should not reach here", ex$);
            }
        }
    }

    /**
     * Length in bytes of a C string, not counting the terminator, returned as a 64-bit long.
     */
    private static class strlen {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_LONG,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("strlen");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * size_t strlen(char *s)
     * }
     */
    public static FunctionDescriptor strlen$descriptor() {
        return strlen.DESC;
    }

    /**
     * {@snippet lang=c :
     * size_t strlen(char *s)
     * }
     */
    public static MethodHandle strlen$handle() {
        return strlen.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * size_t strlen(char *s)
     * }
     */
    public static MemorySegment strlen$address() {
        return strlen.ADDR;
    }

    /**
     * {@snippet lang=c :
     * size_t strlen(char *s)
     * }
     */
    public static long strlen(MemorySegment s) {
        var mh$ = strlen.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("strlen", s);
            }
            // Reads until the first NUL byte, so the segment must hold a terminated string. Its
            // main use here is sizing a zero-length pointer result before reading it.
            return (long) mh$.invokeExact(s);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Returns a pointer to a static message string for an errno value.
     */
    private static class strerror {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_POINTER,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("strerror");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * char *strerror(int __errnum)
     * }
     */
    public static FunctionDescriptor strerror$descriptor() {
        return strerror.DESC;
    }

    /**
     * {@snippet lang=c :
     * char *strerror(int __errnum)
     * }
     */
    public static MethodHandle strerror$handle() {
        return strerror.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * char *strerror(int __errnum)
     * }
     */
    public static MemorySegment strerror$address() {
        return strerror.ADDR;
    }

    /**
     * {@snippet lang=c :
     * char *strerror(int __errnum)
     * }
     */
    public static MemorySegment strerror(int __errnum) {
        var mh$ = strerror.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("strerror", __errnum);
            }
            // The returned segment has length zero, because the pointer layout carries no target
            // size. Reading the text needs something like s.reinterpret(strlen(s) +
            // 1).getString(0).
            return (MemorySegment) mh$.invokeExact(__errnum);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * errno is per thread and is reached through this function's returned address.
     */
    private static class __errno_location {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("__errno_location");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int *__errno_location()
     * }
     */
    public static FunctionDescriptor __errno_location$descriptor() {
        return __errno_location.DESC;
    }

    /**
     * {@snippet lang=c :
     * int *__errno_location()
     * }
     */
    public static MethodHandle __errno_location$handle() {
        return __errno_location.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int *__errno_location()
     * }
     */
    public static MemorySegment __errno_location$address() {
        return __errno_location.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int *__errno_location()
     * }
     */
    public static MemorySegment __errno_location() {
        var mh$ = __errno_location.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("__errno_location");
            }
            // The result points to an int but has length zero, so reading it needs reinterpret(4)
            // first. Read it right after the failing call, because a later C call on the same
            // thread can overwrite it.
            return (MemorySegment) mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * poll takes an array of pollfd structs, their count as a 64-bit nfds_t, and a timeout in
     * milliseconds.
     */
    private static class poll {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER,
            Linux.C_LONG,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("poll");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *__fds, nfds_t __nfds, int __timeout)
     * }
     */
    public static FunctionDescriptor poll$descriptor() {
        return poll.DESC;
    }

    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *__fds, nfds_t __nfds, int __timeout)
     * }
     */
    public static MethodHandle poll$handle() {
        return poll.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *__fds, nfds_t __nfds, int __timeout)
     * }
     */
    public static MemorySegment poll$address() {
        return poll.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *__fds, nfds_t __nfds, int __timeout)
     * }
     */
    public static int poll(MemorySegment __fds, long __nfds, int __timeout) {
        var mh$ = poll.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("poll", __fds, __nfds, __timeout);
            }
            // Returns the number of entries with non-zero revents, 0 when the timeout passed, or
            // -1 with errno set. A timeout of -1 waits without limit, and 0 returns immediately.
            return (int) mh$.invokeExact(__fds, __nfds, __timeout);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Both pid_t and the signal number are 32-bit C ints.
     */
    private static class kill {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_INT,
            Linux.C_INT
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("kill");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int kill(pid_t __pid, int __sig)
     * }
     */
    public static FunctionDescriptor kill$descriptor() {
        return kill.DESC;
    }

    /**
     * {@snippet lang=c :
     * int kill(pid_t __pid, int __sig)
     * }
     */
    public static MethodHandle kill$handle() {
        return kill.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int kill(pid_t __pid, int __sig)
     * }
     */
    public static MemorySegment kill$address() {
        return kill.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int kill(pid_t __pid, int __sig)
     * }
     */
    public static int kill(int __pid, int __sig) {
        var mh$ = kill.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("kill", __pid, __sig);
            }
            // With signal 0 nothing is sent, only checked. A result of 0, or -1 with EPERM, means
            // the process exists, which suits testing a pid found in a lock file.
            return (int) mh$.invokeExact(__pid, __sig);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * closedir releases a stream opened by opendir.
     */
    private static class closedir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_INT,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("closedir");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * int closedir(DIR *__dirp)
     * }
     */
    public static FunctionDescriptor closedir$descriptor() {
        return closedir.DESC;
    }

    /**
     * {@snippet lang=c :
     * int closedir(DIR *__dirp)
     * }
     */
    public static MethodHandle closedir$handle() {
        return closedir.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * int closedir(DIR *__dirp)
     * }
     */
    public static MemorySegment closedir$address() {
        return closedir.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int closedir(DIR *__dirp)
     * }
     */
    public static int closedir(MemorySegment __dirp) {
        var mh$ = closedir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("closedir", __dirp);
            }
            // Returns 0 on success. After this call the stream pointer and any entry from readdir
            // on it must not be used again.
            return (int) mh$.invokeExact(__dirp);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * opendir returns a DIR stream pointer, or NULL on failure.
     */
    private static class opendir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_POINTER,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("opendir");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * DIR *opendir(char *__name)
     * }
     */
    public static FunctionDescriptor opendir$descriptor() {
        return opendir.DESC;
    }

    /**
     * {@snippet lang=c :
     * DIR *opendir(char *__name)
     * }
     */
    public static MethodHandle opendir$handle() {
        return opendir.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * DIR *opendir(char *__name)
     * }
     */
    public static MemorySegment opendir$address() {
        return opendir.ADDR;
    }

    /**
     * {@snippet lang=c :
     * DIR *opendir(char *__name)
     * }
     */
    public static MemorySegment opendir(MemorySegment __name) {
        var mh$ = opendir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("opendir", __name);
            }
            // Test for failure with result.address() == 0, since a failed call returns a
            // zero-address segment rather than Java null.
            return (MemorySegment) mh$.invokeExact(__name);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * readdir returns one directory entry per call from an open stream.
     */
    private static class readdir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_POINTER,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("readdir");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *__dirp)
     * }
     */
    public static FunctionDescriptor readdir$descriptor() {
        return readdir.DESC;
    }

    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *__dirp)
     * }
     */
    public static MethodHandle readdir$handle() {
        return readdir.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *__dirp)
     * }
     */
    public static MemorySegment readdir$address() {
        return readdir.ADDR;
    }

    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *__dirp)
     * }
     */
    public static MemorySegment readdir(MemorySegment __dirp) {
        var mh$ = readdir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("readdir", __dirp);
            }
            // Returns a zero-length segment for the next entry, or address 0 at the end or on
            // error. The entry's storage can be overwritten by the next readdir on the same
            // stream.
            return (MemorySegment) mh$.invokeExact(__dirp);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Both arguments are char pointers, and the result points to the resolved path.
     */
    private static class realpath {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Linux.C_POINTER,
            Linux.C_POINTER,
            Linux.C_POINTER
        );

        public static final MemorySegment ADDR = Linux.SYMBOL_LOOKUP.findOrThrow("realpath");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * {@snippet lang=c :
     * char *realpath(char *path, char resolved_path[PATH_MAX])
     * }
     */
    public static FunctionDescriptor realpath$descriptor() {
        return realpath.DESC;
    }

    /**
     * {@snippet lang=c :
     * char *realpath(char *path, char resolved_path[PATH_MAX])
     * }
     */
    public static MethodHandle realpath$handle() {
        return realpath.HANDLE;
    }

    /**
     * {@snippet lang=c :
     * char *realpath(char *path, char resolved_path[PATH_MAX])
     * }
     */
    public static MemorySegment realpath$address() {
        return realpath.ADDR;
    }

    /**
     * {@snippet lang=c :
     * char *realpath(char *path, char resolved_path[PATH_MAX])
     * }
     */
    public static MemorySegment realpath(MemorySegment path, MemorySegment resolved_path) {
        var mh$ = realpath.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("realpath", path, resolved_path);
            }
            // Fills resolved_path, which must be at least PATH_MAX() bytes, and returns its
            // address. With NULL() as the buffer, C allocates the result. A zero address means
            // failure, with errno set.
            return (MemorySegment) mh$.invokeExact(path, resolved_path);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Pass this wherever a C function accepts NULL, for example realpath's buffer argument.
     */
    public static java.lang.foreign.MemorySegment NULL() {
        return NULL;
    }

    /**
     * fcntl command that sets or clears a lock described by a struct flock pointer. It returns -1
     * immediately instead of waiting when another process holds a conflicting lock.
     */
    public static int F_SETLK() {
        return (int) 6L;
    }

    /**
     * fcntl command that takes a process id as its int argument.
     */
    public static int F_SETOWN() {
        return (int) 8L;
    }

    /**
     * Returns -1 × 2^31, the int whose only set bit is 31. OR it into c_cflag to enable hardware
     * flow control, and clear it with cflag & ~CRTSCTS().
     */
    public static int CRTSCTS() {
        return (int) 2147483648L;
    }

    /**
     * Code 0, which cfsetospeed treats as the hang-up speed rather than a real baud rate.
     */
    public static int B0() {
        return (int) 0L;
    }

    public static int B50() {
        return (int) 1L;
    }

    public static int B75() {
        return (int) 2L;
    }

    public static int B110() {
        return (int) 3L;
    }

    public static int B134() {
        return (int) 4L;
    }

    public static int B150() {
        return (int) 5L;
    }

    public static int B200() {
        return (int) 6L;
    }

    public static int B300() {
        return (int) 7L;
    }

    public static int B600() {
        return (int) 8L;
    }

    public static int B1200() {
        return (int) 9L;
    }

    public static int B1800() {
        return (int) 10L;
    }

    public static int B2400() {
        return (int) 11L;
    }

    public static int B4800() {
        return (int) 12L;
    }

    public static int B9600() {
        return (int) 13L;
    }

    public static int B19200() {
        return (int) 14L;
    }

    public static int B38400() {
        return (int) 15L;
    }

    /**
     * 4097 is a code, not 57600. A table from baud rates to codes must map this rate to this value
     * explicitly.
     */
    public static int B57600() {
        return (int) 4097L;
    }

    public static int B115200() {
        return (int) 4098L;
    }

    public static int B230400() {
        return (int) 4099L;
    }

    /**
     * Same value as EAGAIN(), so a comparison against either one covers both names.
     */
    public static int EWOULDBLOCK() {
        return (int) 11L;
    }
}
