/*
 * Exercises the Windows serial bindings against pseudo-terminals. Each test opens a pty and opens
 * its peer through CreateFileA for overlapped I/O. It then drives the Win32 calls and checks the
 * effects from the master side, which is read and written with the Linux bindings. The native
 * library is loaded in the static initializer, before any test runs. Every buffer and structure
 * comes from one automatic arena held by the test instance, so nothing is freed by hand. Port
 * handles are closed inside the try-with-resources block that closes the pty.
 */
package serial.ffm.win;

import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_SHORT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import serial.ffm.Pty;
import serial.ffm.linux.Linux;

/**
 * The Windows bindings on the Win32 stand-in (stubs/win32.c). The ports are pseudo-terminals; their
 * master side is worked through the Linux bindings.
 */
class WindowsTest {

    static {
        // Runs once at class initialization and loads libwin32.so from the directory named by the
        // stubs.dir property; if the property is unset, Path.of receives null and initialization
        // fails.
        System.load(Path.of(System.getProperty("stubs.dir"), "libwin32.so").toString());
    }

    // The bits of _DCB's flag word at offset 8, which the layout skips, and of GetCommModemStatus.
    static final int DCB_FLAGS_OFFSET = 8;
    /**
     * DTR control is the two-bit field starting at bit 4 of the flag word, so enable (1) gives
     * 0x10.
     */
    static final int DTR_CONTROL_ENABLE = 1 << 4;
    /**
     * RTS control is the two-bit field starting at bit 12; shifting the handshake code there lets
     * it be ORed with the DTR bits into one word.
     */
    static final int RTS_CONTROL_HANDSHAKE = Windows.RTS_CONTROL_HANDSHAKE() << 12;
    /**
     * GetCommModemStatus reports DSR and carrier (RLSD) as these bits, together 0xA0.
     */
    static final int MS_DSR_ON = 0x20;
    static final int MS_RLSD_ON = 0x80;

    /**
     * With the default per-method test instance, each test gets its own arena, released by the
     * garbage collector once unreachable.
     */
    final Arena arena = Arena.ofAuto();

    MemorySegment openPort(String name) {
        // The Java literal yields the prefix \\.\, so "COM99" becomes \\.\COM99; share mode 0 asks
        // for exclusive access, and the overlapped flag makes reads, writes and waits complete
        // through OVERLAPPED structures.
        return Windows.CreateFileA(arena.allocateFrom("\\\\.\\" + name), Windows.GENERIC_READ() | Windows.GENERIC_WRITE(),
                0, Windows.NULL(), Windows.OPEN_EXISTING(), Windows.FILE_FLAG_OVERLAPPED(), Windows.NULL());
    }

    /**
     * The values of the SERIALCOMM key, name to data.
     */
    Map<String, String> serialComm() {
        // Pointer-sized cell that RegOpenKeyExA fills with the opened key handle.
        var key = arena.allocate(Windows.C_POINTER);
        assertEquals(Windows.ERROR_SUCCESS(), Windows.RegOpenKeyExA(Windows.HKEY_LOCAL_MACHINE(),
                arena.allocateFrom("HARDWARE\\DEVICEMAP\\SERIALCOMM"), 0, Windows.KEY_READ(), key));
        var hkey = key.get(Windows.C_POINTER, 0);
        var name = arena.allocate(256);
        var nameLength = arena.allocate(JAVA_INT);
        var data = arena.allocate(256);
        var dataSize = arena.allocate(JAVA_INT);
        Map<String, String> values = new LinkedHashMap<>();
        for (int index = 0; ; index++) {
            // RegEnumValueA takes these lengths as capacity and returns the actual length, so both
            // are reset to 256 each pass; otherwise a short earlier value would shrink the next
            // buffer.
            nameLength.set(JAVA_INT, 0, 256);
            dataSize.set(JAVA_INT, 0, 256);
            // Indexes count up from 0; the type pointer is NULL because only the name and string
            // data are kept.
            int status = Windows.RegEnumValueA(hkey, index, name, nameLength, Windows.NULL(), Windows.NULL(), data, dataSize);
            // ERROR_NO_MORE_ITEMS ends the loop, and any other non-success status fails the test.
            if (status == Windows.ERROR_NO_MORE_ITEMS()) {
                break;
            }
            assertEquals(Windows.ERROR_SUCCESS(), status);
            // Both strings are read up to their NUL; LinkedHashMap keeps enumeration order, and a
            // repeated name would overwrite the earlier entry.
            values.put(name.getString(0), data.getString(0));
        }
        assertEquals(Windows.ERROR_SUCCESS(), Windows.RegCloseKey(hkey));
        return values;
    }

    String readMaster(Pty pty) {
        var buf = arena.allocate(64);
        // A single read of at most 64 bytes; a negative result is clamped to 0, giving an empty
        // string, and bytes are decoded with the default charset.
        long n = Linux.read(pty.master(), buf, 64);
        return new String(buf.asSlice(0, Math.max(n, 0)).toArray(JAVA_BYTE));
    }

    void writeMaster(Pty pty, String text) {
        var bytes = arena.allocateFrom(text);
        // allocateFrom appends a NUL, but only text.length() bytes are sent, which matches the
        // byte count only for single-byte text.
        assertEquals(text.length(), Linux.write(pty.master(), bytes, text.length()));
    }

    @Test
    void openAndCloseAPort() {
        try (var pty = Pty.open()) {
            var port = openPort(pty.peerName());
            assertNotEquals(Windows.INVALID_HANDLE_VALUE().address(), port.address());
            assertEquals(Windows.FILE_TYPE_CHAR(), Windows.GetFileType(port));
            assertEquals(Windows.TRUE(), Windows.CloseHandle(port));
        }
        // Once the pty is closed, a name with no device behind it yields INVALID_HANDLE_VALUE.
        assertEquals(Windows.INVALID_HANDLE_VALUE().address(), openPort("COM99").address());
    }

    @Test
    void configure() {
        try (var pty = Pty.open()) {
            var port = openPort(pty.peerName());
            var dcb = _DCB.allocate(arena);
            // Reading the current state first keeps every field not set below at the port's own
            // value.
            assertEquals(Windows.TRUE(), Windows.GetCommState(port, dcb));
            _DCB.BaudRate(dcb, 115200);
            _DCB.ByteSize(dcb, (byte) 8);
            _DCB.Parity(dcb, (byte) Windows.NOPARITY());
            _DCB.StopBits(dcb, (byte) Windows.TWOSTOPBITS());
            // Writes the whole flag word, so every flag bit other than the two fields is cleared.
            dcb.set(JAVA_INT, DCB_FLAGS_OFFSET, DTR_CONTROL_ENABLE | RTS_CONTROL_HANDSHAKE);
            assertEquals(Windows.TRUE(), Windows.SetCommState(port, dcb));
            assertEquals(Windows.TRUE(), Windows.SetupComm(port, 4096, 4096));

            // A fresh structure ensures the checks see what the port reports, not what was
            // written.
            var back = _DCB.allocate(arena);
            assertEquals(Windows.TRUE(), Windows.GetCommState(port, back));
            assertEquals(115200, _DCB.BaudRate(back));
            assertEquals(8, _DCB.ByteSize(back));
            assertEquals(Windows.NOPARITY(), _DCB.Parity(back));
            assertEquals(Windows.TWOSTOPBITS(), _DCB.StopBits(back));
            assertEquals(DTR_CONTROL_ENABLE | RTS_CONTROL_HANDSHAKE, back.get(JAVA_INT, DCB_FLAGS_OFFSET));

            // A pty forces 8 data bits, and no port takes a rate it has no code for.
            _DCB.ByteSize(dcb, (byte) 7);
            assertEquals(Windows.FALSE(), Windows.SetCommState(port, dcb));
            // Restored to 8 so the next failure comes from the baud rate alone.
            _DCB.ByteSize(dcb, (byte) 8);
            _DCB.BaudRate(dcb, 12345);
            assertEquals(Windows.FALSE(), Windows.SetCommState(port, dcb));

            // Arena allocations are zeroed, so the timeout fields not set here stay 0.
            var timeouts = _COMMTIMEOUTS.allocate(arena);
            _COMMTIMEOUTS.ReadIntervalTimeout(timeouts, 20);
            _COMMTIMEOUTS.ReadTotalTimeoutConstant(timeouts, 100);
            assertEquals(Windows.TRUE(), Windows.SetCommTimeouts(port, timeouts));
            var timeoutsBack = _COMMTIMEOUTS.allocate(arena);
            assertEquals(Windows.TRUE(), Windows.GetCommTimeouts(port, timeoutsBack));
            assertEquals(20, _COMMTIMEOUTS.ReadIntervalTimeout(timeoutsBack));
            assertEquals(100, _COMMTIMEOUTS.ReadTotalTimeoutConstant(timeoutsBack));

            // COMMPROP: wPacketLength at 0, dwMaxBaud at 20, dwSettableBaud at 36.
            var properties = arena.allocate(64);
            assertEquals(Windows.TRUE(), Windows.GetCommProperties(port, properties));
            assertEquals(64, properties.get(JAVA_SHORT, 0));
            final int BAUD_115200 = 0x20000;
            // Masking isolates the 115200 bit, so other settable rates in the word do not affect
            // the check.
            assertEquals(BAUD_115200, properties.get(JAVA_INT, 36) & BAUD_115200);
            Windows.CloseHandle(port);
        }
    }

    @Test
    void overlappedWriteAndRead() {
        try (var pty = Pty.open()) {
            var port = openPort(pty.peerName());
            var timeouts = _COMMTIMEOUTS.allocate(arena);
            _COMMTIMEOUTS.ReadTotalTimeoutConstant(timeouts, 1000);
            assertEquals(Windows.TRUE(), Windows.SetCommTimeouts(port, timeouts));
            var overlapped = _OVERLAPPED.allocate(arena);
            // Manual-reset event, initially unsignaled; the same OVERLAPPED serves the read and
            // then the write.
            _OVERLAPPED.hEvent(overlapped, Windows.CreateEventA(Windows.NULL(), Windows.TRUE(), Windows.FALSE(), Windows.NULL()));
            var transferred = arena.allocate(JAVA_INT);

            // Every byte passes unchanged: no CR/LF rewriting, line editing or echo.
            writeMaster(pty, "pong 7\r\nabc");
            var buf = arena.allocate(16);
            // Requests 11 bytes, the length of "pong 7\r\nabc" (6 + 2 + 3); the count pointer is
            // NULL because the count comes from GetOverlappedResultEx.
            assertEquals(Windows.TRUE(), Windows.ReadFile(port, buf, 11, Windows.NULL(), overlapped));
            assertEquals(Windows.TRUE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, 1000, Windows.FALSE()));
            assertEquals(11, transferred.get(JAVA_INT, 0));
            assertEquals("pong 7\r\nabc", new String(buf.asSlice(0, 11).toArray(JAVA_BYTE)));

            assertEquals(Windows.TRUE(), Windows.WriteFile(port, arena.allocateFrom("ping 42\r\n"), 9, Windows.NULL(), overlapped));
            assertEquals(Windows.TRUE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, Windows.INFINITE(), Windows.FALSE()));
            assertEquals(9, transferred.get(JAVA_INT, 0));
            // Flushing first lets one master read return all 9 bytes.
            assertEquals(Windows.TRUE(), Windows.FlushFileBuffers(port));
            assertEquals("ping 42\r\n", readMaster(pty));
            // The event handle is closed separately from the port.
            Windows.CloseHandle(_OVERLAPPED.hEvent(overlapped));
            Windows.CloseHandle(port);
        }
    }

    @Test
    void eventsAndLineStatus() {
        try (var pty = Pty.open()) {
            var port = openPort(pty.peerName());
            assertEquals(Windows.TRUE(), Windows.SetCommMask(port, Windows.EV_RXCHAR() | Windows.EV_DSR()));
            var mask = arena.allocate(JAVA_INT);
            assertEquals(Windows.TRUE(), Windows.GetCommMask(port, mask));
            assertEquals(Windows.EV_RXCHAR() | Windows.EV_DSR(), mask.get(JAVA_INT, 0));

            var overlapped = _OVERLAPPED.allocate(arena);
            var events = arena.allocate(JAVA_INT);
            var transferred = arena.allocate(JAVA_INT);
            // FALSE because no selected event has occurred yet and the wait stays pending; hEvent
            // is zero since the structure was zeroed.
            assertEquals(Windows.FALSE(), Windows.WaitCommEvent(port, events, overlapped));
            // A timeout of 0 only polls; the 50 ms wait after it also finds nothing, proving the
            // wait does not end on its own.
            assertEquals(Windows.FALSE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, 0, Windows.FALSE()));
            assertEquals(Windows.FALSE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, 50, Windows.FALSE()));
            writeMaster(pty, "abc\n");
            assertEquals(Windows.TRUE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, 1000, Windows.FALSE()));
            // Only EV_RXCHAR is reported, though DSR is also in the mask.
            assertEquals(Windows.EV_RXCHAR(), events.get(JAVA_INT, 0));

            var errors = arena.allocate(JAVA_INT, 1);
            var status = _COMSTAT.allocate(arena);
            assertEquals(Windows.TRUE(), Windows.ClearCommError(port, errors, status));
            // All 4 bytes of "abc\n" are still queued, since completing the wait does not consume
            // input.
            assertEquals(4, _COMSTAT.cbInQue(status));
            assertEquals(0, _COMSTAT.cbOutQue(status));
            // Only framing, overrun and parity errors are checked; other error bits are ignored.
            assertEquals(0, errors.get(JAVA_INT, 0) & (Windows.CE_FRAME() | Windows.CE_OVERRUN() | Windows.CE_RXPARITY()));

            // Raising DTR drives DSR and carrier through the loopback plug.
            assertEquals(Windows.TRUE(), Windows.SetCommMask(port, Windows.EV_DSR()));
            // A new wait on DSR alone, started before DTR is raised so the change is seen.
            assertEquals(Windows.FALSE(), Windows.WaitCommEvent(port, events, overlapped));
            assertEquals(Windows.TRUE(), Windows.EscapeCommFunction(port, Windows.SETDTR()));
            assertEquals(Windows.TRUE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, Windows.INFINITE(), Windows.FALSE()));
            assertEquals(Windows.EV_DSR(), events.get(JAVA_INT, 0));
            var modem = arena.allocate(JAVA_INT);
            assertEquals(Windows.TRUE(), Windows.GetCommModemStatus(port, modem));
            // Exactly DSR and carrier: 0x20 | 0x80 = 0xA0, with every other status bit clear.
            assertEquals(MS_DSR_ON | MS_RLSD_ON, modem.get(JAVA_INT, 0));

            // A new mask ends a pending wait with no event.
            assertEquals(Windows.FALSE(), Windows.WaitCommEvent(port, events, overlapped));
            assertEquals(Windows.TRUE(), Windows.SetCommMask(port, Windows.EV_CTS()));
            // The wait has already ended, so a zero timeout completes it, and events holds 0.
            assertEquals(Windows.TRUE(), Windows.GetOverlappedResultEx(port, overlapped, transferred, 0, Windows.FALSE()));
            assertEquals(0, events.get(JAVA_INT, 0));
            Windows.CloseHandle(port);
        }
    }

    @Test
    void errorText() {
        var buf = arena.allocate(256);
        // System message table, no insert expansion, and line breaks removed by the max-width
        // mask.
        int flags = Windows.FORMAT_MESSAGE_FROM_SYSTEM() | Windows.FORMAT_MESSAGE_IGNORE_INSERTS() | Windows.FORMAT_MESSAGE_MAX_WIDTH_MASK();
        int length = Windows.FormatMessageA(flags, Windows.NULL(), Windows.ERROR_FILE_NOT_FOUND(), 0, buf, 256, Windows.NULL());
        assertTrue(length > 0);
        // The returned count is the character count without the terminating NUL.
        assertEquals(length, buf.getString(0).length());
        assertTrue(buf.getString(0).contains("file"), buf.getString(0));
        // A code with no message yields 0.
        assertEquals(0, Windows.FormatMessageA(flags, Windows.NULL(), 12345, 0, buf, 256, Windows.NULL()));
    }

    @Test
    void findPorts() {
        try (var pty = Pty.open()) {
            Map<String, String> ports = serialComm();
            // The registry value name is the peer path without its "/dev/" prefix, so for example
            // "/dev/pts/3" maps to "pts/3".
            String name = pty.peerName().substring("/dev/".length());
            assertEquals(pty.peerName(), ports.get(name));
            // The port is opened by the value's data, as a caller would after enumeration.
            var port = openPort(ports.get(name));
            assertEquals(Windows.TRUE(), Windows.CloseHandle(port));
        }
        var key = arena.allocate(Windows.C_POINTER);
        // A missing key yields ERROR_FILE_NOT_FOUND rather than an empty key.
        assertEquals(Windows.ERROR_FILE_NOT_FOUND(), Windows.RegOpenKeyExA(Windows.HKEY_LOCAL_MACHINE(),
                arena.allocateFrom("SOFTWARE\\NoSuchKey"), 0, Windows.KEY_READ(), key));
    }
}
