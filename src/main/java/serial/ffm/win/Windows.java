package serial.ffm.win;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

/**
 * Static bindings for the Win32 calls the serial code uses. C_INT, C_LONG, C_POINTER,
 * TRACE_DOWNCALLS and traceDowncall are not declared here; they come from Windows$shared. Every
 * function has the same shape: a private holder class with DESC, ADDR and HANDLE, three accessors
 * that expose those fields, and a wrapper that traces the call and then invokes the handle.
 */
public class Windows extends Windows$shared {


    /** FFM Stuff */

    static final Arena LIBRARY_ARENA = Arena.ofAuto();

    /**
     * Symbols are searched first in libraries loaded through this class's loader, then in the
     * native linker's default lookup. The search runs only when a holder class below initializes.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());

    /**
     * The accessors from FALSE() through FORMAT_MESSAGE_MAX_WIDTH_MASK() return literals and never
     * read these fields. Every value in that range is written twice, and both copies must change
     * together. From NULL() onward, the accessors do return the fields.
     */
    private static final int FALSE = 0;
    private static final int TRUE = 1;

    private static final int FILE_ATTRIBUTE_NORMAL = 128;

    /**
     * With OPEN_EXISTING (3), CreateFileA never creates anything; a missing name is a failure.
     */
    private static final int OPEN_EXISTING = 3;

    /**
     * This is the same bit as GENERIC_WRITE, but it belongs in dwFlagsAndAttributes, not
     * dwDesiredAccess; swapping the two arguments still compiles. With this flag set, ReadFile,
     * WriteFile and WaitCommEvent take an OVERLAPPED and may return FALSE with ERROR_IO_PENDING
     * while the operation continues.
     */
    private static final int FILE_FLAG_OVERLAPPED = 0x40000000;

    /**
     * Values for the DCB fDtrControl and fRtsControl fields, applied through SetCommState.
     * RTS_CONTROL_HANDSHAKE (2) lets the driver drive RTS from the input buffer level.
     */
    private static final int DTR_CONTROL_DISABLE = 0;
    private static final int RTS_CONTROL_DISABLE = 0;
    private static final int RTS_CONTROL_HANDSHAKE = 2;

    /**
     * GetFileType results. FILE_TYPE_CHAR (2) is a character device such as a serial port, and
     * FILE_TYPE_UNKNOWN (0) is also what a failed call returns.
     */
    private static final int FILE_TYPE_UNKNOWN = 0;
    private static final int FILE_TYPE_CHAR = 2;

    /**
     * StopBits uses 0 for one stop bit and 2 for two. Value 1 is the one-and-a-half setting and
     * has no constant here.
     */
    private static final int NOPARITY = 0;
    private static final int ONESTOPBIT = 0;
    private static final int TWOSTOPBITS = 2;

    /**
     * Bits of the error word ClearCommError writes to lpErrors. Several can be set at once, so
     * each one is tested with &, e.g. (errors & 0x0008) != 0 for a framing error.
     */
    private static final int CE_RXOVER = 0x0001;
    private static final int CE_OVERRUN = 0x0002;
    private static final int CE_RXPARITY = 0x0004;
    private static final int CE_FRAME = 0x0008;
    private static final int CE_BREAK = 0x0010;

    /**
     * Event bits for SetCommMask and for the word WaitCommEvent fills in. They are combined with
     * |: EV_RXCHAR | EV_ERR is 0x0081.
     */
    private static final int EV_RXCHAR = 0x0001;
    private static final int EV_TXEMPTY = 0x0004;
    private static final int EV_CTS = 0x0008;
    private static final int EV_DSR = 0x0010;
    private static final int EV_RLSD = 0x0020;
    private static final int EV_BREAK = 0x0040;
    private static final int EV_ERR = 0x0080;
    private static final int EV_RING = 0x0100;

    /**
     * dwFunc for EscapeCommFunction; raises the DTR line.
     */
    private static final int SETDTR = 5;

    /**
     * FormatMessageA flags. IGNORE_INSERTS lets Arguments be NULL even when the system text
     * contains inserts, and the 0xFF width mask drops the message's ordinary line breaks.
     */
    private static final int FORMAT_MESSAGE_IGNORE_INSERTS = 0x00000200;
    private static final int FORMAT_MESSAGE_FROM_SYSTEM = 0x00001000;
    private static final int FORMAT_MESSAGE_MAX_WIDTH_MASK = 0x000000FF;

    private static final MemorySegment NULL;

    /**
     * As an int this is negative (-2147483648). It is passed as a DWORD, where only the bit
     * pattern matters. Combine access rights with |, e.g. 0x80000000 | 0x40000000 = 0xC0000000.
     */
    private static final int GENERIC_READ = 0x80000000;
    private static final int GENERIC_WRITE = 0x40000000;

    /**
     * Access mask for samDesired in RegOpenKeyExA; 0x20019 is 131097 decimal.
     */
    private static final int KEY_READ            = 0x20019;

    /**
     * Address -1 has all bits set (0xFFFFFFFFFFFFFFFF in a 64-bit process). CreateFileA returns it
     * on failure, so a returned handle is checked by comparing address() values. CreateEventA
     * reports failure with address 0 instead.
     */
    private static final MemorySegment INVALID_HANDLE_VALUE = MemorySegment.ofAddress(-1);

    /**
     * -1 passed as a DWORD is 0xFFFFFFFF, the wait-forever value for dwMilliseconds in
     * GetOverlappedResultEx.
     */
    private static final int INFINITE                   = -1;

    /**
     * Registry calls return their status code directly, and 0 means success. NO_ERROR has the same
     * value and serves calls that report through the last-error code.
     */
    private static final int ERROR_SUCCESS              = 0;
    private static final int NO_ERROR                   = 0;
    /**
     * CreateFileA reports a device name that does not exist with one of these two codes.
     */
    private static final int ERROR_FILE_NOT_FOUND       = 2;
    private static final int ERROR_PATH_NOT_FOUND       = 3;
    private static final int ERROR_INVALID_HANDLE       = 6;

    /**
     * 0x102 is 258 decimal. GetOverlappedResultEx leaves this as the last error when a nonzero
     * wait runs out. A zero wait on an unfinished operation gives ERROR_IO_INCOMPLETE (996)
     * instead.
     */
    private static final int WAIT_TIMEOUT               = 0x00000102;
    /**
     * 259 is returned directly by RegEnumValueA once dwIndex passes the last value. It ends an
     * enumeration and is not a failure.
     */
    private static final int ERROR_NO_MORE_ITEMS        = 259;

    /**
     * A FALSE result from ReadFile, WriteFile or WaitCommEvent with 997 as the last error means
     * the operation was queued, not that it failed. Its outcome is collected later with
     * GetOverlappedResultEx.
     */
    private static final int ERROR_IO_INCOMPLETE = 996;
    private static final int ERROR_IO_PENDING = 997;


    private static final MemorySegment HKEY_LOCAL_MACHINE;


    static {
        // A zero-length segment at address 0, passed for optional pointer parameters such as
        // lpSecurityAttributes, hTemplateFile or lpName.
        NULL = MemorySegment.ofAddress(0);
        // -2147483646 is 0x80000002 read as a signed int. Passed to ofAddress as a long, it is
        // sign-extended, giving 0xFFFFFFFF80000002 in a 64-bit process, which is the form the
        // Windows headers give this predefined key. Writing 0x80000002L instead would give
        // 0x0000000080000002, a different handle.
        HKEY_LOCAL_MACHINE = MemorySegment.ofAddress(-2147483646);
    }

    /**
     * Package-private, so only code in serial.ffm.win can create one. All members are static.
     */
    Windows() {}


    // Constants
    public static int FALSE() {
        return 0;
    }
    public static int TRUE() {
        return 1;
    }

    public static int FILE_ATTRIBUTE_NORMAL() {
        return 128;
    }
    public static int OPEN_EXISTING() {
        return 3;
    }
    public static int FILE_FLAG_OVERLAPPED() {
        return 0x4000_0000;
    }
    public static int DTR_CONTROL_DISABLE() {
        return 0;
    }
    public static int RTS_CONTROL_DISABLE() {
        return 0;
    }
    public static int RTS_CONTROL_HANDSHAKE() {
        return 2;
    }
    public static int FILE_TYPE_UNKNOWN() {
        return 0;
    }
    public static int FILE_TYPE_CHAR() {
        return 2;
    }
    public static int NOPARITY() {
        return 0;
    }
    public static int ONESTOPBIT() {
        return 0;
    }
    public static int TWOSTOPBITS() {
        return 2;
    }
    public static int CE_RXOVER() {
        return 0x0001;
    }
    public static int CE_OVERRUN() {
        return 0x0002;
    }
    public static int CE_RXPARITY() {
        return 0x0004;
    }
    public static int CE_FRAME() {
        return 0x0008;
    }
    public static int CE_BREAK() {
        return 0x0010;
    }
    public static int EV_RXCHAR() {
        return 0x0001;
    }
    public static int EV_TXEMPTY() {
        return 0x0004;
    }
    public static int EV_CTS() {
        return 0x0008;
    }
    public static int EV_DSR() {
        return 0x0010;
    }
    public static int EV_RLSD() {
        return 0x0020;
    }
    public static int EV_BREAK() {
        return 0x0040;
    }
    public static int EV_ERR() {
        return 0x0080;
    }
    public static int EV_RING() {
        return 0x0100;
    }
    public static int SETDTR() {
        return 5;
    }
    public static int FORMAT_MESSAGE_IGNORE_INSERTS() {
        return 0x00000200;
    }
    public static int FORMAT_MESSAGE_FROM_SYSTEM() {
        return 0x00001000;
    }
    public static int FORMAT_MESSAGE_MAX_WIDTH_MASK() {
        return 0x0000_00FF;
    }

    /**
     * {@snippet lang=c :
     * HANDLE CreateFileA(const char *lpFileName, DWORD dwDesiredAccess, DWORD dwShareMode, LPSECURITY_ATTRIBUTES lpSecurityAttributes, DWORD dwCreationDisposition, DWORD dwFlagsAndAttributes, HANDLE hTemplateFile)
     * }
     */
    public static FunctionDescriptor CreateFileA$descriptor() {
        // Calling any of the three accessors initializes the holder, which looks up and links the
        // symbol just as the first wrapper call would.
        return CreateFileA.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * HANDLE CreateFileA(const char *lpFileName, DWORD dwDesiredAccess, DWORD dwShareMode, LPSECURITY_ATTRIBUTES lpSecurityAttributes, DWORD dwCreationDisposition, DWORD dwFlagsAndAttributes, HANDLE hTemplateFile)
     * }
     */
    public static MethodHandle CreateFileA$handle() {
        return CreateFileA.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * HANDLE CreateFileA(const char *lpFileName, DWORD dwDesiredAccess, DWORD dwShareMode, LPSECURITY_ATTRIBUTES lpSecurityAttributes, DWORD dwCreationDisposition, DWORD dwFlagsAndAttributes, HANDLE hTemplateFile)
     * }
     */
    public static MemorySegment CreateFileA$address() {
        return CreateFileA.ADDR;
    }

    /**
     * {@snippet lang=c :
     * HANDLE CreateFileA(const char *lpFileName, DWORD dwDesiredAccess, DWORD dwShareMode, LPSECURITY_ATTRIBUTES lpSecurityAttributes, DWORD dwCreationDisposition, DWORD dwFlagsAndAttributes, HANDLE hTemplateFile)
     * }
     */
    public static MemorySegment CreateFileA(MemorySegment lpFileName, int dwDesiredAccess, int dwShareMode, MemorySegment lpSecurityAttributes, int dwCreationDisposition, int dwFlagsAndAttributes, MemorySegment hTemplateFile) {
        // Reading HANDLE before tracing forces the holder to initialize first, so a missing symbol
        // throws before anything is traced.
        var mh$ = CreateFileA.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CreateFileA", lpFileName, dwDesiredAccess, dwShareMode, lpSecurityAttributes, dwCreationDisposition, dwFlagsAndAttributes, hTemplateFile);
            }
            // invokeExact needs the static types here, including the (MemorySegment) cast on the
            // result, to equal the handle's type exactly. Dropping or widening the cast breaks the
            // call at run time.
            return (MemorySegment)mh$.invokeExact(lpFileName, dwDesiredAccess, dwShareMode, lpSecurityAttributes, dwCreationDisposition, dwFlagsAndAttributes, hTemplateFile);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            // invokeExact is declared to throw Throwable, but a native downcall cannot raise a
            // checked exception. Errors and runtime exceptions pass through unchanged, and
            // anything else is wrapped as an AssertionError so that no wrapper has to declare
            // Throwable.
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL FlushFileBuffers(HANDLE hFile)
     * }
     */
    public static FunctionDescriptor FlushFileBuffers$descriptor() {
        return FlushFileBuffers.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL FlushFileBuffers(HANDLE hFile)
     * }
     */
    public static MethodHandle FlushFileBuffers$handle() {
        return FlushFileBuffers.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL FlushFileBuffers(HANDLE hFile)
     * }
     */
    public static MemorySegment FlushFileBuffers$address() {
        return FlushFileBuffers.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL FlushFileBuffers(HANDLE hFile)
     * }
     */
    public static int FlushFileBuffers(MemorySegment hFile) {
        var mh$ = FlushFileBuffers.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FlushFileBuffers", hFile);
            }
            return (int)mh$.invokeExact(hFile);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * DWORD GetFileType(HANDLE hFile)
     * }
     */
    public static FunctionDescriptor GetFileType$descriptor() {
        return GetFileType.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * DWORD GetFileType(HANDLE hFile)
     * }
     */
    public static MethodHandle GetFileType$handle() {
        return GetFileType.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * DWORD GetFileType(HANDLE hFile)
     * }
     */
    public static MemorySegment GetFileType$address() {
        return GetFileType.ADDR;
    }

    /**
     * {@snippet lang=c :
     * DWORD GetFileType(HANDLE hFile)
     * }
     */
    public static int GetFileType(MemorySegment hFile) {
        var mh$ = GetFileType.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetFileType", hFile);
            }
            return (int)mh$.invokeExact(hFile);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL ReadFile(HANDLE hFile, LPVOID lpBuffer, DWORD nNumberOfBytesToRead, LPDWORD lpNumberOfBytesRead, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static FunctionDescriptor ReadFile$descriptor() {
        return ReadFile.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL ReadFile(HANDLE hFile, LPVOID lpBuffer, DWORD nNumberOfBytesToRead, LPDWORD lpNumberOfBytesRead, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MethodHandle ReadFile$handle() {
        return ReadFile.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL ReadFile(HANDLE hFile, LPVOID lpBuffer, DWORD nNumberOfBytesToRead, LPDWORD lpNumberOfBytesRead, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MemorySegment ReadFile$address() {
        return ReadFile.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL ReadFile(HANDLE hFile, LPVOID lpBuffer, DWORD nNumberOfBytesToRead, LPDWORD lpNumberOfBytesRead, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static int ReadFile(MemorySegment hFile, MemorySegment lpBuffer, int nNumberOfBytesToRead, MemorySegment lpNumberOfBytesRead, MemorySegment lpOverlapped) {
        // With an overlapped handle, the memory behind lpBuffer and lpOverlapped is still in use
        // after ReadFile returns FALSE with ERROR_IO_PENDING. The arena owning them must stay open
        // until GetOverlappedResultEx reports completion.
        var mh$ = ReadFile.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("ReadFile", hFile, lpBuffer, nNumberOfBytesToRead, lpNumberOfBytesRead, lpOverlapped);
            }
            return (int)mh$.invokeExact(hFile, lpBuffer, nNumberOfBytesToRead, lpNumberOfBytesRead, lpOverlapped);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL WriteFile(HANDLE hFile, LPCVOID lpBuffer, DWORD nNumberOfBytesToWrite, LPDWORD lpNumberOfBytesWritten, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static FunctionDescriptor WriteFile$descriptor() {
        return WriteFile.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL WriteFile(HANDLE hFile, LPCVOID lpBuffer, DWORD nNumberOfBytesToWrite, LPDWORD lpNumberOfBytesWritten, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MethodHandle WriteFile$handle() {
        return WriteFile.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL WriteFile(HANDLE hFile, LPCVOID lpBuffer, DWORD nNumberOfBytesToWrite, LPDWORD lpNumberOfBytesWritten, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MemorySegment WriteFile$address() {
        return WriteFile.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL WriteFile(HANDLE hFile, LPCVOID lpBuffer, DWORD nNumberOfBytesToWrite, LPDWORD lpNumberOfBytesWritten, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static int WriteFile(MemorySegment hFile, MemorySegment lpBuffer, int nNumberOfBytesToWrite, MemorySegment lpNumberOfBytesWritten, MemorySegment lpOverlapped) {
        // The same ownership rule as ReadFile applies: with an overlapped handle, lpBuffer and
        // lpOverlapped must stay allocated until the write completes, not just until this call
        // returns.
        var mh$ = WriteFile.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("WriteFile", hFile, lpBuffer, nNumberOfBytesToWrite, lpNumberOfBytesWritten, lpOverlapped);
            }
            return (int)mh$.invokeExact(hFile, lpBuffer, nNumberOfBytesToWrite, lpNumberOfBytesWritten, lpOverlapped);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL CloseHandle(HANDLE hObject)
     * }
     */
    public static FunctionDescriptor CloseHandle$descriptor() {
        return CloseHandle.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL CloseHandle(HANDLE hObject)
     * }
     */
    public static MethodHandle CloseHandle$handle() {
        return CloseHandle.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL CloseHandle(HANDLE hObject)
     * }
     */
    public static MemorySegment CloseHandle$address() {
        return CloseHandle.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL CloseHandle(HANDLE hObject)
     * }
     */
    public static int CloseHandle(MemorySegment hObject) {
        // Returns nonzero on success. A handle is closed once; after that its value must not be
        // passed to any other call here.
        var mh$ = CloseHandle.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CloseHandle", hObject);
            }
            return (int)mh$.invokeExact(hObject);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetOverlappedResultEx(HANDLE hFile, LPOVERLAPPED lpOverlapped, LPDWORD lpNumberOfBytesTransferred, DWORD dwMilliseconds, BOOL bAlertable)
     * }
     */
    public static FunctionDescriptor GetOverlappedResultEx$descriptor() {
        return GetOverlappedResultEx.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetOverlappedResultEx(HANDLE hFile, LPOVERLAPPED lpOverlapped, LPDWORD lpNumberOfBytesTransferred, DWORD dwMilliseconds, BOOL bAlertable)
     * }
     */
    public static MethodHandle GetOverlappedResultEx$handle() {
        return GetOverlappedResultEx.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetOverlappedResultEx(HANDLE hFile, LPOVERLAPPED lpOverlapped, LPDWORD lpNumberOfBytesTransferred, DWORD dwMilliseconds, BOOL bAlertable)
     * }
     */
    public static MemorySegment GetOverlappedResultEx$address() {
        return GetOverlappedResultEx.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetOverlappedResultEx(HANDLE hFile, LPOVERLAPPED lpOverlapped, LPDWORD lpNumberOfBytesTransferred, DWORD dwMilliseconds, BOOL bAlertable)
     * }
     */
    public static int GetOverlappedResultEx(MemorySegment hFile, MemorySegment lpOverlapped, MemorySegment lpNumberOfBytesTransferred, int dwMilliseconds, int bAlertable) {
        var mh$ = GetOverlappedResultEx.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetOverlappedResultEx", hFile, lpOverlapped, lpNumberOfBytesTransferred, dwMilliseconds, bAlertable);
            }
            return (int)mh$.invokeExact(hFile, lpOverlapped, lpNumberOfBytesTransferred, dwMilliseconds, bAlertable);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * HANDLE CreateEventA(LPSECURITY_ATTRIBUTES lpEventAttributes, BOOL bManualReset, BOOL bInitialState, const char *lpName)
     * }
     */
    public static FunctionDescriptor CreateEventA$descriptor() {
        return CreateEventA.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * HANDLE CreateEventA(LPSECURITY_ATTRIBUTES lpEventAttributes, BOOL bManualReset, BOOL bInitialState, const char *lpName)
     * }
     */
    public static MethodHandle CreateEventA$handle() {
        return CreateEventA.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * HANDLE CreateEventA(LPSECURITY_ATTRIBUTES lpEventAttributes, BOOL bManualReset, BOOL bInitialState, const char *lpName)
     * }
     */
    public static MemorySegment CreateEventA$address() {
        return CreateEventA.ADDR;
    }

    /**
     * {@snippet lang=c :
     * HANDLE CreateEventA(LPSECURITY_ATTRIBUTES lpEventAttributes, BOOL bManualReset, BOOL bInitialState, const char *lpName)
     * }
     */
    public static MemorySegment CreateEventA(MemorySegment lpEventAttributes, int bManualReset, int bInitialState, MemorySegment lpName) {
        var mh$ = CreateEventA.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("CreateEventA", lpEventAttributes, bManualReset, bInitialState, lpName);
            }
            return (MemorySegment)mh$.invokeExact(lpEventAttributes, bManualReset, bInitialState, lpName);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL ClearCommError(HANDLE hFile, LPDWORD lpErrors, LPCOMSTAT lpStat)
     * }
     */
    public static FunctionDescriptor ClearCommError$descriptor() {
        return ClearCommError.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL ClearCommError(HANDLE hFile, LPDWORD lpErrors, LPCOMSTAT lpStat)
     * }
     */
    public static MethodHandle ClearCommError$handle() {
        return ClearCommError.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL ClearCommError(HANDLE hFile, LPDWORD lpErrors, LPCOMSTAT lpStat)
     * }
     */
    public static MemorySegment ClearCommError$address() {
        return ClearCommError.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL ClearCommError(HANDLE hFile, LPDWORD lpErrors, LPCOMSTAT lpStat)
     * }
     */
    public static int ClearCommError(MemorySegment hFile, MemorySegment lpErrors, MemorySegment lpStat) {
        // Returns nonzero on success. The call also clears the device's error state, which
        // otherwise blocks further I/O.
        var mh$ = ClearCommError.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("ClearCommError", hFile, lpErrors, lpStat);
            }
            return (int)mh$.invokeExact(hFile, lpErrors, lpStat);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL SetupComm(HANDLE hFile, DWORD dwInQueue, DWORD dwOutQueue)
     * }
     */
    public static FunctionDescriptor SetupComm$descriptor() {
        return SetupComm.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL SetupComm(HANDLE hFile, DWORD dwInQueue, DWORD dwOutQueue)
     * }
     */
    public static MethodHandle SetupComm$handle() {
        return SetupComm.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL SetupComm(HANDLE hFile, DWORD dwInQueue, DWORD dwOutQueue)
     * }
     */
    public static MemorySegment SetupComm$address() {
        return SetupComm.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL SetupComm(HANDLE hFile, DWORD dwInQueue, DWORD dwOutQueue)
     * }
     */
    public static int SetupComm(MemorySegment hFile, int dwInQueue, int dwOutQueue) {
        // Queue sizes are in bytes and are a recommendation to the driver, not a guarantee.
        var mh$ = SetupComm.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("SetupComm", hFile, dwInQueue, dwOutQueue);
            }
            return (int)mh$.invokeExact(hFile, dwInQueue, dwOutQueue);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL EscapeCommFunction(HANDLE hFile, DWORD dwFunc)
     * }
     */
    public static FunctionDescriptor EscapeCommFunction$descriptor() {
        return EscapeCommFunction.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL EscapeCommFunction(HANDLE hFile, DWORD dwFunc)
     * }
     */
    public static MethodHandle EscapeCommFunction$handle() {
        return EscapeCommFunction.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL EscapeCommFunction(HANDLE hFile, DWORD dwFunc)
     * }
     */
    public static MemorySegment EscapeCommFunction$address() {
        return EscapeCommFunction.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL EscapeCommFunction(HANDLE hFile, DWORD dwFunc)
     * }
     */
    public static int EscapeCommFunction(MemorySegment hFile, int dwFunc) {
        var mh$ = EscapeCommFunction.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("EscapeCommFunction", hFile, dwFunc);
            }
            return (int)mh$.invokeExact(hFile, dwFunc);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommMask(HANDLE hFile, LPDWORD lpEvtMask)
     * }
     */
    public static FunctionDescriptor GetCommMask$descriptor() {
        return GetCommMask.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetCommMask(HANDLE hFile, LPDWORD lpEvtMask)
     * }
     */
    public static MethodHandle GetCommMask$handle() {
        return GetCommMask.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetCommMask(HANDLE hFile, LPDWORD lpEvtMask)
     * }
     */
    public static MemorySegment GetCommMask$address() {
        return GetCommMask.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommMask(HANDLE hFile, LPDWORD lpEvtMask)
     * }
     */
    public static int GetCommMask(MemorySegment hFile, MemorySegment lpEvtMask) {
        var mh$ = GetCommMask.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetCommMask", hFile, lpEvtMask);
            }
            return (int)mh$.invokeExact(hFile, lpEvtMask);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommProperties(HANDLE hFile, LPCOMMPROP lpCommProp)
     * }
     */
    public static FunctionDescriptor GetCommProperties$descriptor() {
        return GetCommProperties.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetCommProperties(HANDLE hFile, LPCOMMPROP lpCommProp)
     * }
     */
    public static MethodHandle GetCommProperties$handle() {
        return GetCommProperties.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetCommProperties(HANDLE hFile, LPCOMMPROP lpCommProp)
     * }
     */
    public static MemorySegment GetCommProperties$address() {
        return GetCommProperties.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommProperties(HANDLE hFile, LPCOMMPROP lpCommProp)
     * }
     */
    public static int GetCommProperties(MemorySegment hFile, MemorySegment lpCommProp) {
        var mh$ = GetCommProperties.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetCommProperties", hFile, lpCommProp);
            }
            return (int)mh$.invokeExact(hFile, lpCommProp);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommModemStatus(HANDLE hFile, LPDWORD lpModemStat)
     * }
     */
    public static FunctionDescriptor GetCommModemStatus$descriptor() {
        return GetCommModemStatus.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetCommModemStatus(HANDLE hFile, LPDWORD lpModemStat)
     * }
     */
    public static MethodHandle GetCommModemStatus$handle() {
        return GetCommModemStatus.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetCommModemStatus(HANDLE hFile, LPDWORD lpModemStat)
     * }
     */
    public static MemorySegment GetCommModemStatus$address() {
        return GetCommModemStatus.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommModemStatus(HANDLE hFile, LPDWORD lpModemStat)
     * }
     */
    public static int GetCommModemStatus(MemorySegment hFile, MemorySegment lpModemStat) {
        var mh$ = GetCommModemStatus.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetCommModemStatus", hFile, lpModemStat);
            }
            return (int)mh$.invokeExact(hFile, lpModemStat);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static FunctionDescriptor GetCommState$descriptor() {
        return GetCommState.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static MethodHandle GetCommState$handle() {
        return GetCommState.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static MemorySegment GetCommState$address() {
        return GetCommState.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static int GetCommState(MemorySegment hFile, MemorySegment lpDCB) {
        var mh$ = GetCommState.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetCommState", hFile, lpDCB);
            }
            return (int)mh$.invokeExact(hFile, lpDCB);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static FunctionDescriptor GetCommTimeouts$descriptor() {
        return GetCommTimeouts.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL GetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static MethodHandle GetCommTimeouts$handle() {
        return GetCommTimeouts.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL GetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static MemorySegment GetCommTimeouts$address() {
        return GetCommTimeouts.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL GetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static int GetCommTimeouts(MemorySegment hFile, MemorySegment lpCommTimeouts) {
        var mh$ = GetCommTimeouts.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("GetCommTimeouts", hFile, lpCommTimeouts);
            }
            return (int)mh$.invokeExact(hFile, lpCommTimeouts);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommMask(HANDLE hFile, DWORD dwEvtMask)
     * }
     */
    public static FunctionDescriptor SetCommMask$descriptor() {
        return SetCommMask.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL SetCommMask(HANDLE hFile, DWORD dwEvtMask)
     * }
     */
    public static MethodHandle SetCommMask$handle() {
        return SetCommMask.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL SetCommMask(HANDLE hFile, DWORD dwEvtMask)
     * }
     */
    public static MemorySegment SetCommMask$address() {
        return SetCommMask.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommMask(HANDLE hFile, DWORD dwEvtMask)
     * }
     */
    public static int SetCommMask(MemorySegment hFile, int dwEvtMask) {
        // Setting a mask while a WaitCommEvent is pending makes that wait complete.
        var mh$ = SetCommMask.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("SetCommMask", hFile, dwEvtMask);
            }
            return (int)mh$.invokeExact(hFile, dwEvtMask);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static FunctionDescriptor SetCommState$descriptor() {
        return SetCommState.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL SetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static MethodHandle SetCommState$handle() {
        return SetCommState.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL SetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static MemorySegment SetCommState$address() {
        return SetCommState.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommState(HANDLE hFile, LPDCB lpDCB)
     * }
     */
    public static int SetCommState(MemorySegment hFile, MemorySegment lpDCB) {
        // SetCommState applies every field of the DCB, so the segment has to hold a complete,
        // valid DCB.
        var mh$ = SetCommState.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("SetCommState", hFile, lpDCB);
            }
            return (int)mh$.invokeExact(hFile, lpDCB);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static FunctionDescriptor SetCommTimeouts$descriptor() {
        return SetCommTimeouts.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL SetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static MethodHandle SetCommTimeouts$handle() {
        return SetCommTimeouts.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL SetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static MemorySegment SetCommTimeouts$address() {
        return SetCommTimeouts.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL SetCommTimeouts(HANDLE hFile, LPCOMMTIMEOUTS lpCommTimeouts)
     * }
     */
    public static int SetCommTimeouts(MemorySegment hFile, MemorySegment lpCommTimeouts) {
        var mh$ = SetCommTimeouts.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("SetCommTimeouts", hFile, lpCommTimeouts);
            }
            return (int)mh$.invokeExact(hFile, lpCommTimeouts);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * BOOL WaitCommEvent(HANDLE hFile, LPDWORD lpEvtMask, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static FunctionDescriptor WaitCommEvent$descriptor() {
        return WaitCommEvent.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * BOOL WaitCommEvent(HANDLE hFile, LPDWORD lpEvtMask, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MethodHandle WaitCommEvent$handle() {
        return WaitCommEvent.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * BOOL WaitCommEvent(HANDLE hFile, LPDWORD lpEvtMask, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static MemorySegment WaitCommEvent$address() {
        return WaitCommEvent.ADDR;
    }

    /**
     * {@snippet lang=c :
     * BOOL WaitCommEvent(HANDLE hFile, LPDWORD lpEvtMask, LPOVERLAPPED lpOverlapped)
     * }
     */
    public static int WaitCommEvent(MemorySegment hFile, MemorySegment lpEvtMask, MemorySegment lpOverlapped) {
        // lpEvtMask receives the EV_* bits that fired. With an overlapped handle it is written
        // when the operation completes, so its segment must outlive this call.
        var mh$ = WaitCommEvent.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("WaitCommEvent", hFile, lpEvtMask, lpOverlapped);
            }
            return (int)mh$.invokeExact(hFile, lpEvtMask, lpOverlapped);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * DWORD FormatMessageA(DWORD dwFlags, LPCVOID lpSource, DWORD dwMessageId, DWORD dwLanguageId, LPTSTR lpBuffer, DWORD nSize, char *Arguments)
     * }
     */
    public static FunctionDescriptor FormatMessageA$descriptor() {
        return FormatMessageA.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * DWORD FormatMessageA(DWORD dwFlags, LPCVOID lpSource, DWORD dwMessageId, DWORD dwLanguageId, LPTSTR lpBuffer, DWORD nSize, char *Arguments)
     * }
     */
    public static MethodHandle FormatMessageA$handle() {
        return FormatMessageA.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * DWORD FormatMessageA(DWORD dwFlags, LPCVOID lpSource, DWORD dwMessageId, DWORD dwLanguageId, LPTSTR lpBuffer, DWORD nSize, char *Arguments)
     * }
     */
    public static MemorySegment FormatMessageA$address() {
        return FormatMessageA.ADDR;
    }

    /**
     * {@snippet lang=c :
     * DWORD FormatMessageA(DWORD dwFlags, LPCVOID lpSource, DWORD dwMessageId, DWORD dwLanguageId, LPTSTR lpBuffer, DWORD nSize, char *Arguments)
     * }
     */
    public static int FormatMessageA(int dwFlags, MemorySegment lpSource, int dwMessageId, int dwLanguageId, MemorySegment lpBuffer, int nSize, MemorySegment Arguments) {
        var mh$ = FormatMessageA.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("FormatMessageA", dwFlags, lpSource, dwMessageId, dwLanguageId, lpBuffer, nSize, Arguments);
            }
            return (int)mh$.invokeExact(dwFlags, lpSource, dwMessageId, dwLanguageId, lpBuffer, nSize, Arguments);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegCloseKey(HKEY hKey)
     * }
     */
    public static FunctionDescriptor RegCloseKey$descriptor() {
        return RegCloseKey.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * LSTATUS RegCloseKey(HKEY hKey)
     * }
     */
    public static MethodHandle RegCloseKey$handle() {
        return RegCloseKey.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * LSTATUS RegCloseKey(HKEY hKey)
     * }
     */
    public static MemorySegment RegCloseKey$address() {
        return RegCloseKey.ADDR;
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegCloseKey(HKEY hKey)
     * }
     */
    public static int RegCloseKey(MemorySegment hKey) {
        var mh$ = RegCloseKey.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("RegCloseKey", hKey);
            }
            return (int)mh$.invokeExact(hKey);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegEnumValueA(HKEY hKey, DWORD dwIndex, LPTSTR lpValueName, LPDWORD lpcchValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData)
     * }
     */
    public static FunctionDescriptor RegEnumValueA$descriptor() {
        return RegEnumValueA.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * LSTATUS RegEnumValueA(HKEY hKey, DWORD dwIndex, LPTSTR lpValueName, LPDWORD lpcchValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData)
     * }
     */
    public static MethodHandle RegEnumValueA$handle() {
        return RegEnumValueA.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * LSTATUS RegEnumValueA(HKEY hKey, DWORD dwIndex, LPTSTR lpValueName, LPDWORD lpcchValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData)
     * }
     */
    public static MemorySegment RegEnumValueA$address() {
        return RegEnumValueA.ADDR;
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegEnumValueA(HKEY hKey, DWORD dwIndex, LPTSTR lpValueName, LPDWORD lpcchValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData)
     * }
     */
    public static int RegEnumValueA(MemorySegment hKey, int dwIndex, MemorySegment lpValueName, MemorySegment lpcchValueName, MemorySegment lpReserved, MemorySegment lpType, MemorySegment lpData, MemorySegment lpcbData) {
        var mh$ = RegEnumValueA.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("RegEnumValueA", hKey, dwIndex, lpValueName, lpcchValueName, lpReserved, lpType, lpData, lpcbData);
            }
            return (int)mh$.invokeExact(hKey, dwIndex, lpValueName, lpcchValueName, lpReserved, lpType, lpData, lpcbData);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegOpenKeyExA(HKEY hKey, LPCTSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult)
     * }
     */
    public static FunctionDescriptor RegOpenKeyExA$descriptor() {
        return RegOpenKeyExA.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * LSTATUS RegOpenKeyExA(HKEY hKey, LPCTSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult)
     * }
     */
    public static MethodHandle RegOpenKeyExA$handle() {
        return RegOpenKeyExA.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * LSTATUS RegOpenKeyExA(HKEY hKey, LPCTSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult)
     * }
     */
    public static MemorySegment RegOpenKeyExA$address() {
        return RegOpenKeyExA.ADDR;
    }

    /**
     * {@snippet lang=c :
     * LSTATUS RegOpenKeyExA(HKEY hKey, LPCTSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult)
     * }
     */
    public static int RegOpenKeyExA(MemorySegment hKey, MemorySegment lpSubKey, int ulOptions, int samDesired, MemorySegment phkResult) {
        var mh$ = RegOpenKeyExA.HANDLE;
        try {
            if (TRACE_DOWNCALLS) {
                traceDowncall("RegOpenKeyExA", hKey, lpSubKey, ulOptions, samDesired, phkResult);
            }
            return (int)mh$.invokeExact(hKey, lpSubKey, ulOptions, samDesired, phkResult);
        } catch (Error | RuntimeException ex) {
            throw ex;
        } catch (Throwable ex$) {
            throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder classes are initialized only when first touched. Each symbol is therefore looked up
     * and linked on the first call of its wrapper or accessor, not when Windows is loaded. If
     * findOrThrow cannot find the name, that first use fails with ExceptionInInitializerError, and
     * every later use of the same holder fails with NoClassDefFoundError. The other functions keep
     * working.
     */
    private static class CreateFileA {

        /**
         * The first layout is the return type; the rest are the parameters in C order. Each layout
         * fixes the Java carrier in the handle's type: C_POINTER is MemorySegment, and C_INT and
         * C_LONG are both int, because C long is 32 bits on Windows. The wrapper's invokeExact
         * arguments and result cast must match this list exactly. A mismatch throws
         * WrongMethodTypeException at the call rather than failing to compile, so change both
         * together.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_POINTER,
                C_LONG,
                C_LONG,
                C_POINTER,
                C_LONG,
                C_LONG,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("CreateFileA");

        /**
         * Linking happens once per holder, and every later call reuses this handle.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class FlushFileBuffers {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("FlushFileBuffers");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetFileType {

        /**
         * GetFileType returns a DWORD, so the return layout is C_LONG rather than the C_INT used
         * for BOOL results. Both carry int.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_LONG,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetFileType");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class ReadFile {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_LONG,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("ReadFile");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class WriteFile {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_LONG,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("WriteFile");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class CloseHandle {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("CloseHandle");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetOverlappedResultEx {

        /**
         * dwMilliseconds is C_LONG (DWORD) and bAlertable is C_INT (BOOL). Both are carried as
         * int, so INFINITE (-1) arrives unchanged as 0xFFFFFFFF.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_LONG,
                C_INT
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetOverlappedResultEx");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class CreateEventA {

        /**
         * The HANDLE comes back as a MemorySegment whose address is 0 on failure, not -1 as with
         * CreateFileA.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_POINTER,
                C_POINTER,
                C_INT,
                C_INT,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("CreateEventA");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class ClearCommError {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("ClearCommError");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class SetupComm {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_LONG,
                C_LONG
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("SetupComm");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class EscapeCommFunction {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("EscapeCommFunction");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetCommMask {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetCommMask");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetCommProperties {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetCommProperties");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetCommModemStatus {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetCommModemStatus");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetCommState {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetCommState");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class GetCommTimeouts {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("GetCommTimeouts");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class SetCommMask {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_LONG
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("SetCommMask");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class SetCommState {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("SetCommState");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class SetCommTimeouts {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("SetCommTimeouts");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class WaitCommEvent {

        /**
         * Both pointer parameters are C_POINTER; lpOverlapped is NULL() only for a handle opened
         * without FILE_FLAG_OVERLAPPED.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_INT,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("WaitCommEvent");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class FormatMessageA {

        /**
         * Returns the number of characters written to lpBuffer, not counting the terminating null;
         * 0 means failure. nSize is the buffer size in characters, which for this A variant are
         * bytes.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_LONG,
                C_LONG,
                C_POINTER,
                C_LONG,
                C_LONG,
                C_POINTER,
                C_LONG,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("FormatMessageA");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class RegCloseKey {

        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_LONG,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("RegCloseKey");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class RegEnumValueA {

        /**
         * lpcchValueName and lpcbData are in/out. On entry they hold the buffer sizes, and on
         * return the lengths written, so they must be reset before each dwIndex.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_LONG,
                C_POINTER,
                C_LONG,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("RegEnumValueA");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    private static class RegOpenKeyExA {

        /**
         * phkResult receives the opened HKEY and must point to pointer-sized memory. The key
         * written there is released with RegCloseKey.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
                C_LONG,
                C_POINTER,
                C_POINTER,
                C_LONG,
                C_LONG,
                C_POINTER
        );

        public static final MemorySegment ADDR = Windows.SYMBOL_LOOKUP.findOrThrow("RegOpenKeyExA");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    public static MemorySegment NULL() {
        return NULL;
    }

    public static int GENERIC_READ() {
        return GENERIC_READ;
    }
    public static int GENERIC_WRITE() {
        return GENERIC_WRITE;
    }

    public static int KEY_READ() {
        return KEY_READ;
    }

    /**
     * One shared instance; comparisons against it go by address(), -1.
     */
    public static MemorySegment INVALID_HANDLE_VALUE() {
        return INVALID_HANDLE_VALUE;
    }

    public static int INFINITE() {
        return INFINITE;
    }

    public static int ERROR_SUCCESS() {
        return ERROR_SUCCESS;
    }

    public static int NO_ERROR() {
        return NO_ERROR;
    }

    public static int ERROR_FILE_NOT_FOUND() {
        return ERROR_FILE_NOT_FOUND;
    }
    public static int ERROR_PATH_NOT_FOUND() {
        return ERROR_PATH_NOT_FOUND;
    }
    public static int ERROR_INVALID_HANDLE() {
        return ERROR_INVALID_HANDLE;
    }

    public static int WAIT_TIMEOUT() {
        return WAIT_TIMEOUT;
    }

    public static int ERROR_NO_MORE_ITEMS() {
        return ERROR_NO_MORE_ITEMS;
    }

    public static int ERROR_IO_INCOMPLETE() {
        return ERROR_IO_INCOMPLETE;
    }

    public static int ERROR_IO_PENDING() {
        return ERROR_IO_PENDING;
    }

    /**
     * Returns the sign-extended predefined key built in the static initializer.
     */
    public static MemorySegment HKEY_LOCAL_MACHINE() {
        return HKEY_LOCAL_MACHINE;
    }

}
