/*
 * Binds C library functions for terminal, file, directory and process work through the Java
 * foreign function API, and exposes the matching POSIX and termios constants as static methods
 * returning int or long. Each fixed-arity function has a private holder class whose static fields
 * resolve the symbol through SYMBOL_LOOKUP and build a downcall handle when the holder is first
 * touched. A public static wrapper of the same name invokes that handle exactly and returns the
 * native result unchanged. open, fcntl and ioctl are C variadic functions, so they are public
 * classes instead: callers build an invoker with makeInvoker for the extra argument layouts, then
 * call apply. The wrappers never inspect errno; __error, strerror and strlen are bound so callers
 * can fetch and read the error themselves.
 */
package serial.ffm.mac;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

public class Mac extends Mac$shared {

    /**
     * Automatic arena: memory allocated from it is released by the garbage collector once the
     * arena becomes unreachable, and it can never be closed explicitly.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();
    
    /**
     * Symbols are searched first among libraries loaded through this class's class loader, for
     * example with System.loadLibrary, and only then in the native linker's default lookup, which
     * covers the standard C library. The first lookup that finds a name wins, so a loaded library
     * exporting a name like read would shadow the C library's version for the matching holder
     * class below.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    
    Mac() {
        // Do not instantiate this class
    }
    
    /**
     * Whence value meaning an offset counted from the start of the file; it is a plain value, not
     * a bit flag, so it must not be OR-ed with anything.
     */
    public static int SEEK_SET() {
        return (int)0L;
    }
    /**
     * The access mode and the open flags below are OR-ed into the single int flags argument of
     * open.apply. Example: O_RDWR | O_NOCTTY | O_NONBLOCK is 2 | 131072 | 4 = 131078, a read-write
     * descriptor that does not become the controlling terminal and whose reads return at once
     * instead of blocking.
     */
    public static int O_RDWR() {
        return (int)2L;
    }
    /**
     * Also valid as a status flag for fcntl with F_SETFL; with it set, a read with no data pending
     * fails with EAGAIN (35 here) rather than waiting.
     */
    public static int O_NONBLOCK() {
        return (int)4L;
    }
    /**
     * Combined with O_EXCL, creation fails with EEXIST when the path already exists, making the
     * existence check and the creation one atomic step. With O_CREAT, open expects a third,
     * variadic mode argument, so the invoker must be built with a layout for it.
     */
    public static int O_CREAT() {
        return (int)512L;
    }
    public static int O_EXCL() {
        return (int)2048L;
    }
    /**
     * Opening a terminal device with this flag keeps it from becoming the calling process's
     * controlling terminal.
     */
    public static int O_NOCTTY() {
        return (int)131072L;
    }
    /**
     * fcntl command that replaces the file status flags with its third argument, an int, so the
     * fcntl invoker used for it needs exactly one int variadic layout.
     */
    public static int F_SETFL() {
        return (int)4L;
    }
    /**
     * fcntl command that names the process to receive signals for I/O events on the descriptor;
     * its third argument is an int process id, such as the value from getpid.
     */
    public static int F_SETOWN() {
        return (int)6L;
    }
    /**
     * fcntl command that tries to place the lock described by the struct flock its third argument
     * points to, returning -1 at once with EACCES or EAGAIN if a conflicting lock is held instead
     * of waiting. F_WRLCK goes into that struct's lock-type field to request an exclusive write
     * lock.
     */
    public static int F_SETLK() {
        return (int)8L;
    }
    public static int F_WRLCK() {
        return (int)3L;
    }
    /**
     * Indexes into the c_cc control-character array of struct termios, not bit flags. In
     * noncanonical mode VMIN is the minimum byte count a read waits for and VTIME a timeout in
     * tenths of a second; with both entries 0 a read returns whatever is available, possibly
     * nothing.
     */
    public static int VMIN() {
        return (int)16L;
    }
    public static int VTIME() {
        return (int)17L;
    }
    /**
     * Input-mode bit that enables parity checking of received bytes; it only takes effect together
     * with PARENB in the control modes.
     */
    public static int INPCK() {
        return (int)16L;
    }
    /**
     * Input-mode bits for software XON/XOFF flow control: IXON honours stop/start characters on
     * output, IXOFF sends them to throttle input, and IXANY lets any received character restart
     * output. A raw binary link clears all three with iflag & ~(512 | 1024 | 2048).
     */
    public static int IXON() {
        return (int)512L;
    }
    public static int IXOFF() {
        return (int)1024L;
    }
    public static int IXANY() {
        return (int)2048L;
    }
    /**
     * Mask of the character-size field in the control modes. CS5 to CS8 are values inside that
     * field, not independent bits, so the field must be cleared before one is set: (cflag & ~768)
     * | 768 selects 8 data bits, whereas OR-ing CS7 (512) onto a field already holding CS6 (256)
     * would yield 768, which is CS8.
     */
    public static int CSIZE() {
        return (int)768L;
    }
    public static int CS5() {
        return (int)0L;
    }
    public static int CS6() {
        return (int)256L;
    }
    public static int CS7() {
        return (int)512L;
    }
    public static int CS8() {
        return (int)768L;
    }
    /**
     * Control-mode bit selecting two stop bits; when clear, one stop bit is used.
     */
    public static int CSTOPB() {
        return (int)1024L;
    }
    /**
     * CREAD enables the receiver, and without it no bytes are received. CLOCAL makes the line
     * ignore modem status lines; when it is clear, a modem disconnect can hang up the terminal.
     */
    public static int CREAD() {
        return (int)2048L;
    }
    /**
     * PARENB turns on parity generation and checking; PARODD selects odd parity and has no effect
     * unless PARENB is also set, so even parity is PARENB alone (4096) and odd parity is 4096 |
     * 8192 = 12288.
     */
    public static int PARENB() {
        return (int)4096L;
    }
    public static int PARODD() {
        return (int)8192L;
    }
    public static int CLOCAL() {
        return (int)32768L;
    }
    /**
     * Optional-actions value for tcsetattr meaning the new attributes take effect immediately,
     * without waiting for pending output to drain.
     */
    public static int TCSANOW() {
        return (int)0L;
    }
    /**
     * Speed value that, set as the output speed and applied, asks the driver to hang up the line
     * rather than select a rate.
     */
    public static int B0() {
        return (int)0L;
    }
    /**
     * On this platform each speed constant equals the bit rate itself (B9600 returns 9600), so a
     * numeric rate equal to one of these values is the same argument for cfsetispeed or
     * cfsetospeed, which take it widened to long.
     */
    public static int B50() {
        return (int)50L;
    }
    public static int B75() {
        return (int)75L;
    }
    public static int B110() {
        return (int)110L;
    }
    public static int B134() {
        return (int)134L;
    }
    public static int B150() {
        return (int)150L;
    }
    public static int B200() {
        return (int)200L;
    }
    public static int B300() {
        return (int)300L;
    }
    public static int B600() {
        return (int)600L;
    }
    public static int B1200() {
        return (int)1200L;
    }
    public static int B1800() {
        return (int)1800L;
    }
    public static int B2400() {
        return (int)2400L;
    }
    public static int B4800() {
        return (int)4800L;
    }
    public static int B9600() {
        return (int)9600L;
    }
    public static int B19200() {
        return (int)19200L;
    }
    public static int B38400() {
        return (int)38400L;
    }
    public static int B57600() {
        return (int)57600L;
    }
    public static int B115200() {
        return (int)115200L;
    }
    public static int B230400() {
        return (int)230400L;
    }
    /**
     * Modem-line bits in the int exchanged with ioctl through TIOCMGET and TIOCMSET: DTR and RTS
     * are outputs the program drives, while CTS, CAR, RNG and DSR are inputs read back. Example: a
     * status of 2 | 4 | 32 = 38 means DTR, RTS and CTS are all asserted.
     */
    public static int TIOCM_DTR() {
        return (int)2L;
    }
    public static int TIOCM_RTS() {
        return (int)4L;
    }
    public static int TIOCM_CTS() {
        return (int)32L;
    }
    public static int TIOCM_CAR() {
        return (int)64L;
    }
    public static int TIOCM_RNG() {
        return (int)128L;
    }
    public static int TIOCM_DSR() {
        return (int)256L;
    }
    /**
     * errno values, to be compared with the int that __error points to after a call has returned
     * -1 or a null pointer; they are only meaningful right after that failing call, because later
     * calls on the same thread may overwrite errno.
     */
    public static int EPERM() {
        return (int)1L;
    }
    public static int ENOENT() {
        return (int)2L;
    }
    /**
     * A blocking call such as read, poll or tcdrain interrupted by a signal fails with this code
     * and can be retried.
     */
    public static int EINTR() {
        return (int)4L;
    }
    public static int EBADF() {
        return (int)9L;
    }
    public static int EACCES() {
        return (int)13L;
    }
    public static int EBUSY() {
        return (int)16L;
    }
    public static int EEXIST() {
        return (int)17L;
    }
    /**
     * On this platform EAGAIN and EWOULDBLOCK share the value 35, so one comparison covers both
     * names for a non-blocking read or write that would have had to wait.
     */
    public static int EAGAIN() {
        return (int)35L;
    }
    /**
     * Bits for struct pollfd: POLLIN is requested in events to wait for readable data, while
     * POLLERR, POLLHUP and POLLNVAL (8 | 16 | 32 = 56) are reported in revents even when not
     * requested; POLLNVAL means the descriptor was not open.
     */
    public static int POLLIN() {
        return (int)1L;
    }
    public static int POLLERR() {
        return (int)8L;
    }
    public static int POLLHUP() {
        return (int)16L;
    }
    public static int POLLNVAL() {
        return (int)32L;
    }
    /**
     * Largest path length in bytes, including the terminating NUL; a caller-supplied output buffer
     * for realpath must be at least this large.
     */
    public static int PATH_MAX() {
        return (int)1024L;
    }
    /**
     * Holder for the close binding. Its static fields run only when the class is first
     * initialized, on the first call to close or one of its $descriptor, $handle or $address
     * accessors, so a missing symbol surfaces then as ExceptionInInitializerError rather than when
     * Mac loads, and later uses of the holder fail with NoClassDefFoundError. The same holder
     * pattern repeats for each fixed-arity function below.
     */
    private static class close {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT
        );
    
        /**
         * Resolves through SYMBOL_LOOKUP and throws NoSuchElementException if neither the loader
         * lookup nor the default lookup knows the name.
         */
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("close");
    
        /**
         * The handle's Java type, (int)int, is derived from DESC; it is created once and reused by
         * every call.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int close(int arg0)
     * }
     */
    public static FunctionDescriptor close$descriptor() {
        // Reading the holder field initializes the holder, so even this accessor triggers symbol
        // lookup; the descriptor can be used to link another handle with different linker options.
        return close.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int close(int arg0)
     * }
     */
    public static MethodHandle close$handle() {
        // Raw handle for callers that invoke it themselves; with invokeExact they must match the
        // type (int)int exactly, including a cast on the result.
        return close.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int close(int arg0)
     * }
     */
    public static MemorySegment close$address() {
        // Address of the resolved native symbol as a zero-length segment, usable where a function
        // pointer is expected.
        return close.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int close(int arg0)
     * }
     */
    public static int close(int __fd) {
        // The handle is read into a local before the try, so a failed holder initialization is
        // thrown here, outside the catch clauses below.
        var mh$ = close.HANDLE;
        try {
            // When the inherited TRACE_DOWNCALLS flag is set, the function name and arguments go
            // to traceDowncall before the native call, so the trace shows them even if the call
            // then fails.
            if (TRACE_DOWNCALLS) {
                traceDowncall("close", __fd);
            }
            // invokeExact needs the call-site type to match the handle exactly; the (int) cast
            // fixes the return type, and without it the call site would be typed with Object and
            // fail with WrongMethodTypeException. The C result comes back unchanged: 0 on success,
            // -1 with errno set on failure.
            return (int)mh$.invokeExact(__fd);
        } catch (Error | RuntimeException ex) {
             // Unchecked exceptions and errors from the linker or the handle pass through as they
             // are.
             throw ex;
        } catch (Throwable ex$) {
             // invokeExact declares Throwable, so checked throwables must be caught somewhere; a
             // native function cannot throw one, so it is wrapped in an AssertionError rather than
             // declared by this method.
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for getpid, which takes no arguments, so its descriptor has only a return layout.
     */
    private static class getpid {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("getpid");
    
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
            // pid_t is returned as a Java int; getpid always succeeds, so there is no -1 case to
            // check.
            return (int)mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for link(existing, new): both arguments point to NUL-terminated path strings in
     * native memory, so Java strings must be copied into a segment first. link adds a second name
     * for an existing file and fails with EEXIST if the new name already exists, leaving the first
     * name intact.
     */
    private static class link {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("link");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int link(char const *arg0, char const *arg1)
     * }
     */
    public static FunctionDescriptor link$descriptor() {
        return link.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int link(char const *arg0, char const *arg1)
     * }
     */
    public static MethodHandle link$handle() {
        return link.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int link(char const *arg0, char const *arg1)
     * }
     */
    public static MemorySegment link$address() {
        return link.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int link(char const *arg0, char const *arg1)
     * }
     */
    public static int link(MemorySegment arg0, MemorySegment arg1) {
        var mh$ = link.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("link", arg0, arg1);
            }
            // Returns 0 or -1; each segment must hold a NUL-terminated string, since the wrapper
            // passes only their addresses and does no conversion or checking.
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for read: ssize_t and the size argument both use the long layout, so the byte count
     * is passed as a Java long and the result comes back as one.
     */
    private static class read {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_LONG,
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_LONG
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("read");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t read(int arg0, void *arg1, unsigned long arg2)
     * }
     */
    public static FunctionDescriptor read$descriptor() {
        return read.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t read(int arg0, void *arg1, unsigned long arg2)
     * }
     */
    public static MethodHandle read$handle() {
        return read.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t read(int arg0, void *arg1, unsigned long arg2)
     * }
     */
    public static MemorySegment read$address() {
        return read.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t read(int arg0, void *arg1, unsigned long arg2)
     * }
     */
    public static long read(int arg0, MemorySegment arg1, long arg2) {
        var mh$ = read.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("read", arg0, arg1, arg2);
            }
            // The result is the number of bytes stored into arg1 (at most arg2), 0 at end of file,
            // or -1 with errno set, which is EAGAIN when O_NONBLOCK is on and no data is waiting.
            // arg2 must not exceed the segment's size, since the native side writes up to that
            // many bytes at the segment's address.
            return (long)mh$.invokeExact(arg0, arg1, arg2);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for unlink, which removes one name of a file; the file's data goes away only when no
     * names and no open descriptors remain.
     */
    private static class unlink {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("unlink");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int unlink(char const *arg0)
     * }
     */
    public static FunctionDescriptor unlink$descriptor() {
        return unlink.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int unlink(char const *arg0)
     * }
     */
    public static MethodHandle unlink$handle() {
        return unlink.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int unlink(char const *arg0)
     * }
     */
    public static MemorySegment unlink$address() {
        return unlink.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int unlink(char const *arg0)
     * }
     */
    public static int unlink(MemorySegment arg0) {
        var mh$ = unlink.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("unlink", arg0);
            }
            return (int)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for write, laid out like read: descriptor, buffer pointer and long byte count, with a
     * long result.
     */
    private static class write {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_LONG,
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_LONG
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("write");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t write(int arg0, void const *arg1, unsigned long arg2)
     * }
     */
    public static FunctionDescriptor write$descriptor() {
        return write.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t write(int arg0, void const *arg1, unsigned long arg2)
     * }
     */
    public static MethodHandle write$handle() {
        return write.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t write(int arg0, void const *arg1, unsigned long arg2)
     * }
     */
    public static MemorySegment write$address() {
        return write.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * ssize_t write(int arg0, void const *arg1, unsigned long arg2)
     * }
     */
    public static long write(int arg0, MemorySegment arg1, long arg2) {
        var mh$ = write.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("write", arg0, arg1, arg2);
            }
            // A non-negative result can be smaller than arg2 (a short write), and the rest must be
            // written by another call starting at the returned offset. Example: writing 100 bytes
            // that returns 60 leaves 40 bytes starting at offset 60; -1 signals an error.
            return (long)mh$.invokeExact(arg0, arg1, arg2);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for stat: the second pointer must address a buffer large enough for the platform's
     * struct stat, which the call fills. The result is 0 or -1, with ENOENT when the path does not
     * exist.
     */
    private static class stat {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("stat");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int stat(char const *arg0, struct stat *arg1)
     * }
     */
    public static FunctionDescriptor stat$descriptor() {
        return stat.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int stat(char const *arg0, struct stat *arg1)
     * }
     */
    public static MethodHandle stat$handle() {
        return stat.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int stat(char const *arg0, struct stat *arg1)
     * }
     */
    public static MemorySegment stat$address() {
        return stat.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int stat(char const *arg0, struct stat *arg1)
     * }
     */
    public static int stat(MemorySegment arg0, MemorySegment arg1) {
        var mh$ = stat.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("stat", arg0, arg1);
            }
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Invoker class for the variadic C function open. A variadic call needs the types of its extra
     * arguments when it is linked, so each instance carries a handle linked for one list of
     * variadic layouts instead of one static handle; build it with makeInvoker and reuse it for
     * every call of that shape.
     */
    public static class open {
    
        /**
         * Fixed part of the signature: path pointer and int flags, returning the descriptor or -1.
         * Its argument count, 2, is also the index where the variadic part begins.
         */
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_INT
        );
        /**
         * Resolved when the open class initializes and shared by all of its invokers.
         */
        private static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("open");
        /**
         * handle takes each argument separately; spreader is the same handle adapted to take the
         * variadic values as one Object[] and is what apply calls. descriptor records the full
         * signature including the appended variadic layouts.
         */
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;
    
        private open(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }
    
        /**
         * Example: makeInvoker(C_INT) for a mode argument yields the descriptor (pointer, int,
         * int)int with variadic arguments from index 2; makeInvoker() with no layouts yields the
         * plain two-argument form, and apply must then receive no varargs.
         */
        public static open makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            // firstVariadicArg(2) tells the linker which arguments are variadic, which matters on
            // platforms whose calling convention passes variadic arguments differently from named
            // ones.
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            // Linking is the costly step, so an invoker is worth creating once per argument shape
            // rather than per call.
            MethodHandle handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            // asSpreader makes the last parameter an Object[] of exactly variadicLayouts.length
            // elements, each cast or unboxed to the matching carrier type; an array of any other
            // length raises IllegalArgumentException at call time.
            MethodHandle spreaderHandle = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new open(handle, descriptor, spreaderHandle);
        }
    
        /**
         * Static because the symbol address does not depend on the variadic shape.
         */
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
         * {@snippet lang=c :
         * int open(char const *arg0, int arg1, ...)
         * }
         */
        public int apply(MemorySegment arg0, int arg1, Object... varargs) {
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("open", arg0, arg1, varargs);
                }
                // The array is spread into the variadic slots. Example: with an invoker made from
                // one int layout, apply(path, O_CREAT() | O_RDWR(), 0644) passes flags 512 | 2 =
                // 514 and boxes the octal mode into Object[]{420}, which the spreader unboxes to
                // an int.
                return (int)spreader.invokeExact(arg0, arg1, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                 // Only these two exceptions, raised for a varargs array of the wrong length or
                 // with an element of the wrong type, are rethrown unchanged; any other throwable,
                 // unchecked ones included, reaches the caller wrapped in an AssertionError.
                 throw ex;
            } catch (Throwable ex$) {
                 throw new AssertionError("should not reach here", ex$);
            }
        }
    }
    /**
     * Invoker for the variadic fcntl, built like open's; its fixed part is descriptor and command,
     * so the variadic part also starts at index 2.
     */
    public static class fcntl {
    
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_INT
        );
        private static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("fcntl");
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;
    
        private fcntl(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }
    
        /**
         * Example: makeInvoker(C_INT) serves F_SETFL and F_SETOWN, which take an int third
         * argument, while F_SETLK needs a pointer layout for its struct flock; each shape needs
         * its own invoker because the handle's types are fixed when it is linked.
         */
        public static fcntl makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            MethodHandle handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            MethodHandle spreaderHandle = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new fcntl(handle, descriptor, spreaderHandle);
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
         * {@snippet lang=c :
         * int fcntl(int arg0, int arg1, ...)
         * }
         */
        public int apply(int arg0, int arg1, Object... varargs) {
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("fcntl", arg0, arg1, varargs);
                }
                // Example: apply(fd, F_SETFL(), 0) on an int invoker clears all status flags,
                // O_NONBLOCK included; the result is -1 on failure, otherwise a command-specific
                // value.
                return (int)spreader.invokeExact(arg0, arg1, varargs);
            } catch (IllegalArgumentException | ClassCastException ex) {
                 throw ex;
            } catch (Throwable ex$) {
                 throw new AssertionError("should not reach here", ex$);
            }
        }
    }
    /**
     * Holder for cfgetispeed: speed_t is unsigned long here and maps to the long layout; the
     * result is the input speed stored in the struct termios at arg0, read from that memory rather
     * than from the device.
     */
    private static class cfgetispeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_LONG,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("cfgetispeed");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long cfgetispeed(struct termios const *arg0)
     * }
     */
    public static FunctionDescriptor cfgetispeed$descriptor() {
        return cfgetispeed.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long cfgetispeed(struct termios const *arg0)
     * }
     */
    public static MethodHandle cfgetispeed$handle() {
        return cfgetispeed.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long cfgetispeed(struct termios const *arg0)
     * }
     */
    public static MemorySegment cfgetispeed$address() {
        return cfgetispeed.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long cfgetispeed(struct termios const *arg0)
     * }
     */
    public static long cfgetispeed(MemorySegment arg0) {
        var mh$ = cfgetispeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfgetispeed", arg0);
            }
            return (long)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for cfsetispeed, which only writes the speed into the struct termios in memory;
     * nothing reaches the device until that struct is passed to tcsetattr.
     */
    private static class cfsetispeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_LONG
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("cfsetispeed");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static FunctionDescriptor cfsetispeed$descriptor() {
        return cfsetispeed.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static MethodHandle cfsetispeed$handle() {
        return cfsetispeed.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static MemorySegment cfsetispeed$address() {
        return cfsetispeed.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetispeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static int cfsetispeed(MemorySegment arg0, long arg1) {
        var mh$ = cfsetispeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfsetispeed", arg0, arg1);
            }
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for cfsetospeed, the output-speed counterpart; setting B0 here requests a hang-up
     * once the struct is applied with tcsetattr.
     */
    private static class cfsetospeed {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_LONG
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("cfsetospeed");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static FunctionDescriptor cfsetospeed$descriptor() {
        return cfsetospeed.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static MethodHandle cfsetospeed$handle() {
        return cfsetospeed.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static MemorySegment cfsetospeed$address() {
        return cfsetospeed.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int cfsetospeed(struct termios *arg0, unsigned long arg1)
     * }
     */
    public static int cfsetospeed(MemorySegment arg0, long arg1) {
        var mh$ = cfsetospeed.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("cfsetospeed", arg0, arg1);
            }
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for tcgetattr, which fills the struct termios at arg1 with the descriptor's current
     * settings. The usual order is tcgetattr, then changes to flags and speeds in that buffer,
     * then tcsetattr, so fields left untouched keep their current values instead of arbitrary
     * ones.
     */
    private static class tcgetattr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("tcgetattr");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int tcgetattr(int arg0, struct termios *arg1)
     * }
     */
    public static FunctionDescriptor tcgetattr$descriptor() {
        return tcgetattr.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int tcgetattr(int arg0, struct termios *arg1)
     * }
     */
    public static MethodHandle tcgetattr$handle() {
        return tcgetattr.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int tcgetattr(int arg0, struct termios *arg1)
     * }
     */
    public static MemorySegment tcgetattr$address() {
        return tcgetattr.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int tcgetattr(int arg0, struct termios *arg1)
     * }
     */
    public static int tcgetattr(int arg0, MemorySegment arg1) {
        var mh$ = tcgetattr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcgetattr", arg0, arg1);
            }
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for tcsetattr(fd, optional actions, struct pointer). It can report success (0) when
     * only some of the requested changes were applied, so reading the settings back with tcgetattr
     * is the way to confirm them.
     */
    private static class tcsetattr {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("tcsetattr");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int tcsetattr(int arg0, int arg1, struct termios const *arg2)
     * }
     */
    public static FunctionDescriptor tcsetattr$descriptor() {
        return tcsetattr.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int tcsetattr(int arg0, int arg1, struct termios const *arg2)
     * }
     */
    public static MethodHandle tcsetattr$handle() {
        return tcsetattr.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int tcsetattr(int arg0, int arg1, struct termios const *arg2)
     * }
     */
    public static MemorySegment tcsetattr$address() {
        return tcsetattr.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int tcsetattr(int arg0, int arg1, struct termios const *arg2)
     * }
     */
    public static int tcsetattr(int arg0, int arg1, MemorySegment arg2) {
        var mh$ = tcsetattr.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcsetattr", arg0, arg1, arg2);
            }
            return (int)mh$.invokeExact(arg0, arg1, arg2);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for tcdrain, which blocks until all output written to the descriptor has been
     * transmitted, and can return -1 with EINTR if a signal arrives while it waits.
     */
    private static class tcdrain {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("tcdrain");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int tcdrain(int arg0)
     * }
     */
    public static FunctionDescriptor tcdrain$descriptor() {
        return tcdrain.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int tcdrain(int arg0)
     * }
     */
    public static MethodHandle tcdrain$handle() {
        return tcdrain.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int tcdrain(int arg0)
     * }
     */
    public static MemorySegment tcdrain$address() {
        return tcdrain.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int tcdrain(int arg0)
     * }
     */
    public static int tcdrain(int arg0) {
        var mh$ = tcdrain.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("tcdrain", arg0);
            }
            return (int)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Invoker for the variadic ioctl. Its request parameter is unsigned long in C and so a Java
     * long, which is why TIOCMSET, TIOCMGET and FIONREAD return long; an int request such as
     * TIOCEXCL widens to long when passed to apply.
     */
    public static class ioctl {
    
        private static final FunctionDescriptor BASE_DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_LONG
        );
        private static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("ioctl");
        private final MethodHandle handle;
        private final FunctionDescriptor descriptor;
        private final MethodHandle spreader;
    
        private ioctl(MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }
    
        /**
         * Example: makeInvoker(C_POINTER) serves TIOCMGET, TIOCMSET and FIONREAD, whose third
         * argument points to an int the driver reads or writes, while makeInvoker() with no
         * layouts serves TIOCEXCL, which takes no third argument.
         */
        public static ioctl makeInvoker(MemoryLayout... variadicLayouts) {
            FunctionDescriptor descriptor = BASE_DESC.appendArgumentLayouts(variadicLayouts);
            Linker.Option option = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            MethodHandle handle = Linker.nativeLinker().downcallHandle(ADDR, descriptor, option);
            MethodHandle spreaderHandle = handle.asSpreader(Object[].class, variadicLayouts.length);
            return new ioctl(handle, descriptor, spreaderHandle);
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
         * {@snippet lang=c :
         * int ioctl(int arg0, unsigned long arg1, ...)
         * }
         */
        public int apply(int arg0, long arg1, Object... varargs$) {
            try {
                if (TRACE_DOWNCALLS) {
                    traceDowncall("ioctl", arg0, arg1, varargs$);
                }
                // Example: on a pointer invoker, apply(fd, FIONREAD(), countSegment) stores the
                // number of bytes waiting to be read into the int at countSegment, so that segment
                // must hold at least 4 bytes.
                return (int)spreader.invokeExact(arg0, arg1, varargs$);
            } catch (IllegalArgumentException | ClassCastException ex) {
                 throw ex;
            } catch (Throwable ex$) {
                 throw new AssertionError("should not reach here", ex$);
            }
        }
    }
    /**
     * Holder for strerror: it returns a pointer to a message string owned by the C library for an
     * errno value; the text should be copied out before another strerror call can replace it, and
     * its length is found with strlen.
     */
    private static class strerror {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_POINTER,
            Mac.C_INT
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("strerror");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * char *strerror(int arg0)
     * }
     */
    public static FunctionDescriptor strerror$descriptor() {
        return strerror.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * char *strerror(int arg0)
     * }
     */
    public static MethodHandle strerror$handle() {
        return strerror.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * char *strerror(int arg0)
     * }
     */
    public static MemorySegment strerror$address() {
        return strerror.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * char *strerror(int arg0)
     * }
     */
    public static MemorySegment strerror(int arg0) {
        var mh$ = strerror.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("strerror", arg0);
            }
            return (MemorySegment)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for strlen, which counts the bytes before the first NUL at arg0, excluding the NUL
     * itself, so the message "No such file" gives 12; the wrapper does not check the pointer's
     * real extent.
     */
    private static class strlen {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_LONG,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("strlen");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long strlen(char const *arg0)
     * }
     */
    public static FunctionDescriptor strlen$descriptor() {
        return strlen.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long strlen(char const *arg0)
     * }
     */
    public static MethodHandle strlen$handle() {
        return strlen.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long strlen(char const *arg0)
     * }
     */
    public static MemorySegment strlen$address() {
        return strlen.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * unsigned long strlen(char const *arg0)
     * }
     */
    public static long strlen(MemorySegment arg0) {
        var mh$ = strlen.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("strlen", arg0);
            }
            return (long)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for __error, which returns the address of the calling thread's errno variable; the
     * int stored there is the code of the last failing call on that thread, provided no other call
     * on that thread has changed it in between.
     */
    private static class __error {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("__error");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int *__error()
     * }
     */
    public static FunctionDescriptor __error$descriptor() {
        return __error.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int *__error()
     * }
     */
    public static MethodHandle __error$handle() {
        return __error.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int *__error()
     * }
     */
    public static MemorySegment __error$address() {
        return __error.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int *__error()
     * }
     */
    public static MemorySegment __error() {
        var mh$ = __error.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("__error");
            }
            return (MemorySegment)mh$.invokeExact();
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for poll: arg0 points to an array of struct pollfd, arg1 is its element count and
     * arg2 a timeout in milliseconds, where -1 waits indefinitely and 0 returns at once.
     */
    private static class poll {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER,
            Mac.C_INT,
            Mac.C_INT
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("poll");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *arg0, unsigned int arg1, int arg2)
     * }
     */
    public static FunctionDescriptor poll$descriptor() {
        return poll.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *arg0, unsigned int arg1, int arg2)
     * }
     */
    public static MethodHandle poll$handle() {
        return poll.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *arg0, unsigned int arg1, int arg2)
     * }
     */
    public static MemorySegment poll$address() {
        return poll.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int poll(struct pollfd *arg0, unsigned int arg1, int arg2)
     * }
     */
    public static int poll(MemorySegment arg0, int arg1, int arg2) {
        var mh$ = poll.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("poll", arg0, arg1, arg2);
            }
            // Returns how many entries have nonzero revents, 0 if the timeout expired first, or -1
            // with errno set, such as EINTR after a signal.
            return (int)mh$.invokeExact(arg0, arg1, arg2);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for kill(pid, signal). With signal 0 nothing is delivered but the existence and
     * permission checks still run, so the result tells whether the process exists: 0 if it can be
     * signalled, -1 with EPERM if it exists but may not be signalled.
     */
    private static class kill {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_INT,
            Mac.C_INT
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("kill");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int kill(pid_t arg0, int arg1)
     * }
     */
    public static FunctionDescriptor kill$descriptor() {
        return kill.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int kill(pid_t arg0, int arg1)
     * }
     */
    public static MethodHandle kill$handle() {
        return kill.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int kill(pid_t arg0, int arg1)
     * }
     */
    public static MemorySegment kill$address() {
        return kill.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int kill(pid_t arg0, int arg1)
     * }
     */
    public static int kill(int arg0, int arg1) {
        var mh$ = kill.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("kill", arg0, arg1);
            }
            return (int)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for closedir; once it returns, the DIR pointer and every dirent pointer obtained from
     * it through readdir are invalid.
     */
    private static class closedir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_INT,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("closedir");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * int closedir(DIR *arg0)
     * }
     */
    public static FunctionDescriptor closedir$descriptor() {
        return closedir.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * int closedir(DIR *arg0)
     * }
     */
    public static MethodHandle closedir$handle() {
        return closedir.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * int closedir(DIR *arg0)
     * }
     */
    public static MemorySegment closedir$address() {
        return closedir.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * int closedir(DIR *arg0)
     * }
     */
    public static int closedir(MemorySegment arg0) {
        var mh$ = closedir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("closedir", arg0);
            }
            return (int)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for opendir: returns a DIR pointer for the NUL-terminated path, or an address of 0
     * with errno set on failure.
     */
    private static class opendir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_POINTER,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("opendir");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * DIR *opendir(char const *arg0)
     * }
     */
    public static FunctionDescriptor opendir$descriptor() {
        return opendir.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * DIR *opendir(char const *arg0)
     * }
     */
    public static MethodHandle opendir$handle() {
        return opendir.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * DIR *opendir(char const *arg0)
     * }
     */
    public static MemorySegment opendir$address() {
        return opendir.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * DIR *opendir(char const *arg0)
     * }
     */
    public static MemorySegment opendir(MemorySegment arg0) {
        var mh$ = opendir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("opendir", arg0);
            }
            return (MemorySegment)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for readdir: each call returns the next entry as a pointer to a struct dirent owned
     * by the DIR stream, and address 0 when the stream is exhausted or on error; an entry's
     * contents can be overwritten by the next readdir on the same stream.
     */
    private static class readdir {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_POINTER,
            Mac.C_POINTER
        );
    
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("readdir");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *arg0)
     * }
     */
    public static FunctionDescriptor readdir$descriptor() {
        return readdir.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *arg0)
     * }
     */
    public static MethodHandle readdir$handle() {
        return readdir.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *arg0)
     * }
     */
    public static MemorySegment readdir$address() {
        return readdir.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * struct dirent *readdir(DIR *arg0)
     * }
     */
    public static MemorySegment readdir(MemorySegment arg0) {
        var mh$ = readdir.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("readdir", arg0);
            }
            return (MemorySegment)mh$.invokeExact(arg0);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Holder for realpath, which resolves symbolic links and . and .. components into an absolute
     * path. Given a non-null arg1 buffer of at least PATH_MAX bytes, the result is written there
     * and arg1 is returned; on failure the result is address 0 with errno set.
     */
    private static class realpath {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Mac.C_POINTER,
            Mac.C_POINTER,
            Mac.C_POINTER
        );
    
        /**
         * The handle is bound to the exported symbol realpath$DARWIN_EXTSN rather than plain
         * realpath, so the wrapper name and the native symbol differ here, while the trace still
         * logs the call as realpath.
         */
        public static final MemorySegment ADDR = Mac.SYMBOL_LOOKUP.findOrThrow("realpath$DARWIN_EXTSN");
    
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }
    
    /**
     * {@snippet lang=c :
     * char *realpath(char const *arg0, char *arg1)
     * }
     */
    public static FunctionDescriptor realpath$descriptor() {
        return realpath.DESC;
    }
    
    /**
     * {@snippet lang=c :
     * char *realpath(char const *arg0, char *arg1)
     * }
     */
    public static MethodHandle realpath$handle() {
        return realpath.HANDLE;
    }
    
    /**
     * {@snippet lang=c :
     * char *realpath(char const *arg0, char *arg1)
     * }
     */
    public static MemorySegment realpath$address() {
        return realpath.ADDR;
    }
    
    /**
     * {@snippet lang=c :
     * char *realpath(char const *arg0, char *arg1)
     * }
     */
    public static MemorySegment realpath(MemorySegment arg0, MemorySegment arg1) {
        var mh$ = realpath.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("realpath", arg0, arg1);
            }
            return (MemorySegment)mh$.invokeExact(arg0, arg1);
        } catch (Error | RuntimeException ex) {
             throw ex;
        } catch (Throwable ex$) {
             throw new AssertionError("should not reach here", ex$);
        }
    }
    /**
     * Zero-length segment at address 0, created once and shared, to pass wherever a null pointer
     * argument is wanted.
     */
    private static final MemorySegment NULL = MemorySegment.ofAddress(0L);
    public static MemorySegment NULL() {
        return NULL;
    }
    /**
     * Control-mode value for hardware flow control on RTS and CTS; 196608 is 65536 | 131072, two
     * bits, so turning it off needs cflag & ~196608 to clear both.
     */
    public static int CRTSCTS() {
        return (int)196608L;
    }
    /**
     * ioctl request that puts the terminal into exclusive mode so later opens of the device are
     * refused; it takes no third argument, and its value fits in an int.
     */
    public static int TIOCEXCL() {
        return (int)536900621L;
    }
    /**
     * 2147775597 exceeds Integer.MAX_VALUE (2147483647), so this request is kept as a long;
     * narrowed to int it would become -2147191699, and sign-extended back for the unsigned long
     * parameter it would pass a different request to ioctl.
     */
    public static long TIOCMSET() {
        return 2147775597L;
    }
    /**
     * Fits in an int but is returned as long like TIOCMSET and FIONREAD, matching the long request
     * parameter of ioctl's apply.
     */
    public static long TIOCMGET() {
        return 1074033770L;
    }
    /**
     * ioctl request that stores the count of bytes readable without blocking into the int its
     * pointer argument addresses.
     */
    public static long FIONREAD() {
        return 1074030207L;
    }
    /**
     * Delegates to EAGAIN instead of repeating 35, so the two names cannot drift apart.
     */
    public static int EWOULDBLOCK() {
        return EAGAIN();
    }
}
