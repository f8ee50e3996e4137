/*
 * Stand-in for the Win32 calls of kernel32 and advapi32 that serial.ffm.win binds, for machines
 * that are not Windows. A test loads it with System.load, and Windows.java then finds these 24
 * functions here. A port is a terminal of this machine, opened by its path and made raw, so that
 * every byte passes unchanged both ways, as on a Windows port; it keeps its line settings, and its
 * modem lines are the loopback plug of modem.c. The SERIALCOMM registry key lists this machine's
 * serial ports and open pseudo-terminals. It is no kernel: handles are this library's own objects,
 * I/O completes before ReadFile and WriteFile return, and no last error is kept, since Windows.java
 * binds no GetLastError.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <glob.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#include "modem.h"

typedef uint32_t DWORD;
typedef int BOOL;
typedef int32_t LONG;
typedef void *HANDLE;

#define TRUE 1
#define FALSE 0
#define INVALID_HANDLE_VALUE ((HANDLE) -1)
#define HKEY_LOCAL_MACHINE ((HANDLE) (intptr_t) (int32_t) 0x80000002)
#define GENERIC_READ 0x80000000u
#define GENERIC_WRITE 0x40000000u
#define INFINITE 0xFFFFFFFFu
#define MAXDWORD 0xFFFFFFFFu
#define STATUS_PENDING 0x103

enum { FILE_TYPE_UNKNOWN, FILE_TYPE_DISK, FILE_TYPE_CHAR, FILE_TYPE_PIPE };
enum { EV_RXCHAR = 0x1, EV_TXEMPTY = 0x4, EV_CTS = 0x8, EV_DSR = 0x10, EV_RLSD = 0x20, EV_RING = 0x100 };
enum { MS_CTS_ON = 0x10, MS_DSR_ON = 0x20, MS_RING_ON = 0x40, MS_RLSD_ON = 0x80 };
enum { SETDTR = 5 };
enum { NOPARITY, ODDPARITY, EVENPARITY };
enum { ONESTOPBIT, ONE5STOPBITS, TWOSTOPBITS };
enum { DTR_CONTROL_ENABLE = 1, RTS_CONTROL_ENABLE = 1, RTS_CONTROL_HANDSHAKE = 2 };
enum { FORMAT_MESSAGE_FROM_SYSTEM = 0x1000, FORMAT_MESSAGE_MAX_WIDTH_MASK = 0xFF };
enum { ERROR_SUCCESS = 0, ERROR_FILE_NOT_FOUND = 2, ERROR_PATH_NOT_FOUND = 3, ERROR_INVALID_HANDLE = 6,
       ERROR_MORE_DATA = 234, WAIT_TIMEOUT = 258, ERROR_NO_MORE_ITEMS = 259, ERROR_IO_INCOMPLETE = 996,
       ERROR_IO_PENDING = 997 };
enum { REG_SZ = 1 };

typedef struct {
    uint64_t Internal, InternalHigh, Offset;
    HANDLE hEvent;
} OVERLAPPED;

typedef struct {
    DWORD ReadIntervalTimeout, ReadTotalTimeoutMultiplier, ReadTotalTimeoutConstant,
          WriteTotalTimeoutMultiplier, WriteTotalTimeoutConstant;
} COMMTIMEOUTS;

typedef struct {
    DWORD DCBlength, BaudRate, flags;
    uint16_t wReserved, XonLim, XoffLim;
    uint8_t ByteSize, Parity, StopBits;
    char XonChar, XoffChar, ErrorChar, EofChar, EvtChar;
    uint16_t wReserved1;
} DCB;

/* The bit fields of DCB.flags that a port keeps. */
#define DTR_CONTROL(flags) (((flags) >> 4) & 3)
#define RTS_CONTROL(flags) (((flags) >> 12) & 3)

typedef struct {
    DWORD fields, cbInQue, cbOutQue;
} COMSTAT;

typedef struct {
    uint16_t wPacketLength, wPacketVersion;
    DWORD dwServiceMask, dwReserved1, dwMaxTxQueue, dwMaxRxQueue, dwMaxBaud, dwProvSubType,
          dwProvCapabilities, dwSettableParams, dwSettableBaud;
    uint16_t wSettableData, wSettableStopParity;
    DWORD dwCurrentTxQueue, dwCurrentRxQueue, dwProvSpec1, dwProvSpec2;
    uint16_t wcProvChar[1];
} COMMPROP;

enum kind { PORT = 0x54524f50, EVENT = 0x544e5645, KEY = 0x5959454b };

struct port {
    enum kind kind;
    int fd;
    DWORD mask;
    int lines;              /* the modem lines when the mask was set or the last wait ended */
    COMMTIMEOUTS timeouts;
    OVERLAPPED *waiting;    /* a WaitCommEvent that is pending */
    DWORD *waiting_mask;
};

struct event {
    enum kind kind;
    int signaled;
};

struct key {
    enum kind kind;
    glob_t ports;
};

static pthread_mutex_t waits = PTHREAD_MUTEX_INITIALIZER;

static void *object(HANDLE handle, enum kind kind) {
    if (!handle || handle == INVALID_HANDLE_VALUE || handle == HKEY_LOCAL_MACHINE || *(enum kind *) handle != kind)
        return NULL;
    return handle;
}

static long long now_ms(void) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return now.tv_sec * 1000LL + now.tv_nsec / 1000000;
}

/* What is left of a wait that ends at deadline (-1: never), capped at cap ms when cap >= 0. */
static int remaining(long long deadline, int cap) {
    if (deadline < 0)
        return cap;
    long long left = deadline - now_ms();
    left = left < 0 ? 0 : left;
    return cap >= 0 && cap < left ? cap : (int) left;
}

static void complete(OVERLAPPED *overlapped, DWORD bytes) {
    overlapped->Internal = 0;
    overlapped->InternalHigh = bytes;
    struct event *event = object(overlapped->hEvent, EVENT);
    if (event)
        event->signaled = 1;
}

static int modem_lines(struct port *port) {
    int lines = 0;
    modem_ioctl(port->fd, TIOCMGET, &lines);
    return lines;
}

static const struct {
    DWORD rate;
    speed_t code;
} speeds[] = {{50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200}, {300, B300},
              {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800}, {9600, B9600},
              {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400}};

#define COUNT(table) (sizeof table / sizeof table[0])

HANDLE CreateFileA(const char *name, DWORD access, DWORD share, void *security, DWORD disposition,
                   DWORD flags, HANDLE template) {
    if (strncmp(name, "\\\\.\\", 4) == 0)
        name += 4;
    int mode = (access & GENERIC_READ) && (access & GENERIC_WRITE) ? O_RDWR : access & GENERIC_WRITE ? O_WRONLY : O_RDONLY;
    int fd = open(name, mode | O_NOCTTY | O_NONBLOCK);
    if (fd < 0)
        return INVALID_HANDLE_VALUE;
    struct termios tty;
    if (tcgetattr(fd, &tty) == 0) {
        tcflag_t line = tty.c_cflag;
        cfmakeraw(&tty);
        tty.c_cflag = line;
        tcsetattr(fd, TCSANOW, &tty);
    }
    struct port *port = calloc(1, sizeof *port);
    port->kind = PORT;
    port->fd = fd;
    modem_reset(fd);
    return port;
}

BOOL CloseHandle(HANDLE handle) {
    struct port *port = object(handle, PORT);
    if (port) {
        modem_reset(port->fd);
        close(port->fd);
    }
    if (!port && !object(handle, EVENT))
        return FALSE;
    *(enum kind *) handle = 0;
    free(handle);
    return TRUE;
}

DWORD GetFileType(HANDLE handle) {
    struct port *port = object(handle, PORT);
    struct stat st;
    if (!port || fstat(port->fd, &st) != 0)
        return FILE_TYPE_UNKNOWN;
    return S_ISCHR(st.st_mode) ? FILE_TYPE_CHAR : S_ISREG(st.st_mode) ? FILE_TYPE_DISK
         : S_ISFIFO(st.st_mode) || S_ISSOCK(st.st_mode) ? FILE_TYPE_PIPE : FILE_TYPE_UNKNOWN;
}

BOOL FlushFileBuffers(HANDLE handle) {
    struct port *port = object(handle, PORT);
    return port && (isatty(port->fd) ? tcdrain(port->fd) : fsync(port->fd)) == 0;
}

BOOL GetCommState(HANDLE handle, DCB *dcb) {
    struct port *port = object(handle, PORT);
    struct termios tty;
    if (!port || tcgetattr(port->fd, &tty) != 0)
        return FALSE;
    memset(dcb, 0, sizeof *dcb);
    dcb->DCBlength = sizeof *dcb;
    for (size_t i = 0; i < COUNT(speeds); i++)
        if (speeds[i].code == cfgetospeed(&tty))
            dcb->BaudRate = speeds[i].rate;
    static const uint8_t sizes[] = {[CS5 >> 4] = 5, [CS6 >> 4] = 6, [CS7 >> 4] = 7, [CS8 >> 4] = 8};
    dcb->ByteSize = sizes[(tty.c_cflag & CSIZE) >> 4];
    dcb->Parity = !(tty.c_cflag & PARENB) ? NOPARITY : tty.c_cflag & PARODD ? ODDPARITY : EVENPARITY;
    dcb->StopBits = tty.c_cflag & CSTOPB ? TWOSTOPBITS : ONESTOPBIT;
    int lines = modem_lines(port);
    DWORD dtr = lines & TIOCM_DTR ? DTR_CONTROL_ENABLE : 0;
    DWORD rts = tty.c_cflag & CRTSCTS ? RTS_CONTROL_HANDSHAKE : lines & TIOCM_RTS ? RTS_CONTROL_ENABLE : 0;
    dcb->flags = dtr << 4 | rts << 12;
    return TRUE;
}

/* Applies BaudRate, ByteSize, Parity, StopBits, fDtrControl and fRtsControl. A value that the
 * terminal cannot take, or does not keep, fails. */
BOOL SetCommState(HANDLE handle, DCB *dcb) {
    struct port *port = object(handle, PORT);
    struct termios tty, kept;
    speed_t code = B0;
    for (size_t i = 0; i < COUNT(speeds); i++)
        if (speeds[i].rate == dcb->BaudRate)
            code = speeds[i].code;
    if (!port || code == B0 || dcb->ByteSize < 5 || dcb->ByteSize > 8 || dcb->Parity > EVENPARITY
            || dcb->StopBits == ONE5STOPBITS || dcb->StopBits > TWOSTOPBITS || tcgetattr(port->fd, &tty) != 0)
        return FALSE;
    static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};
    tty.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS);
    tty.c_cflag |= sizes[dcb->ByteSize - 5]
                 | (dcb->Parity == NOPARITY ? 0 : dcb->Parity == ODDPARITY ? PARENB | PARODD : PARENB)
                 | (dcb->StopBits == TWOSTOPBITS ? CSTOPB : 0)
                 | (RTS_CONTROL(dcb->flags) == RTS_CONTROL_HANDSHAKE ? CRTSCTS : 0);
    cfsetispeed(&tty, code);
    cfsetospeed(&tty, code);
    if (tcsetattr(port->fd, TCSANOW, &tty) != 0 || tcgetattr(port->fd, &kept) != 0)
        return FALSE;
    int lines = (DTR_CONTROL(dcb->flags) == DTR_CONTROL_ENABLE ? TIOCM_DTR : 0)
              | (RTS_CONTROL(dcb->flags) ? TIOCM_RTS : 0);
    modem_ioctl(port->fd, TIOCMSET, &lines);
    tcflag_t applied = CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS;
    return (kept.c_cflag & applied) == (tty.c_cflag & applied) && cfgetospeed(&kept) == code;
}

BOOL SetupComm(HANDLE handle, DWORD in_queue, DWORD out_queue) {
    return object(handle, PORT) != NULL;
}

BOOL GetCommTimeouts(HANDLE handle, COMMTIMEOUTS *timeouts) {
    struct port *port = object(handle, PORT);
    if (port)
        *timeouts = port->timeouts;
    return port != NULL;
}

BOOL SetCommTimeouts(HANDLE handle, COMMTIMEOUTS *timeouts) {
    struct port *port = object(handle, PORT);
    if (port)
        port->timeouts = *timeouts;
    return port != NULL;
}

BOOL GetCommProperties(HANDLE handle, COMMPROP *properties) {
    if (!object(handle, PORT))
        return FALSE;
    memset(properties, 0, sizeof *properties);
    properties->wPacketLength = sizeof *properties;
    properties->dwMaxBaud = 0x10000000; /* BAUD_USER: 230400 has no flag of its own */
    /* BAUD_075 to BAUD_38400, BAUD_115200, BAUD_57600 and BAUD_USER */
    properties->dwSettableBaud = 0x3ff | 0x800 | 0x2000 | 0x4000 | 0x20000 | 0x40000 | 0x10000000;
    return TRUE;
}

/* Reads as the port's timeouts say: all 0 waits for n bytes; ReadIntervalTimeout MAXDWORD with
 * the totals 0 returns at once; MAXDWORD for it and the multiplier returns with the first bytes,
 * waiting up to the constant for them; otherwise the total and the interval between two bytes
 * bound the wait. */
static long read_port(struct port *port, char *buffer, DWORD n) {
    COMMTIMEOUTS *t = &port->timeouts;
    int at_once = t->ReadIntervalTimeout == MAXDWORD && !t->ReadTotalTimeoutMultiplier && !t->ReadTotalTimeoutConstant;
    int first_bytes = t->ReadIntervalTimeout == MAXDWORD && t->ReadTotalTimeoutMultiplier == MAXDWORD;
    long long total = first_bytes ? t->ReadTotalTimeoutConstant
                    : (long long) t->ReadTotalTimeoutMultiplier * n + t->ReadTotalTimeoutConstant;
    long long deadline = total ? now_ms() + total : -1;
    DWORD got = 0;
    while (got < n) {
        ssize_t r = read(port->fd, buffer + got, n - got);
        if (r > 0) {
            got += r;
            if (first_bytes)
                break;
            continue;
        }
        if (r < 0 && errno != EAGAIN)
            return got ? (long) got : -1;
        if (r == 0 || at_once)
            break;
        DWORD interval = t->ReadIntervalTimeout;
        int wait = remaining(deadline, got && interval && interval != MAXDWORD ? (int) interval : -1);
        struct pollfd input = {port->fd, POLLIN, 0};
        if (wait == 0 || poll(&input, 1, wait) == 0)
            break;
    }
    return got;
}

BOOL ReadFile(HANDLE handle, void *buffer, DWORD n, DWORD *read_count, OVERLAPPED *overlapped) {
    struct port *port = object(handle, PORT);
    long got = port ? read_port(port, buffer, n) : -1;
    if (got < 0)
        return FALSE;
    if (read_count)
        *read_count = got;
    if (overlapped)
        complete(overlapped, got);
    return TRUE;
}

BOOL WriteFile(HANDLE handle, const void *buffer, DWORD n, DWORD *written, OVERLAPPED *overlapped) {
    struct port *port = object(handle, PORT);
    if (!port)
        return FALSE;
    for (DWORD done = 0; done < n;) {
        ssize_t w = write(port->fd, (const char *) buffer + done, n - done);
        struct pollfd output = {port->fd, POLLOUT, 0};
        if (w < 0 && (errno != EAGAIN || poll(&output, 1, -1) < 0))
            return FALSE;
        done += w > 0 ? w : 0;
    }
    if (written)
        *written = n;
    if (overlapped)
        complete(overlapped, n);
    return TRUE;
}

HANDLE CreateEventA(void *security, BOOL manual_reset, BOOL initial_state, const char *name) {
    struct event *event = calloc(1, sizeof *event);
    event->kind = EVENT;
    event->signaled = initial_state;
    return event;
}

/* The events of the port's mask that are ready: input waiting, output drained, a modem input
 * changed since the mask was set or the last wait ended. */
static DWORD ready_events(struct port *port) {
    DWORD events = 0;
    int queued, changed = modem_lines(port) ^ port->lines;
    if (ioctl(port->fd, FIONREAD, &queued) == 0 && queued > 0)
        events |= EV_RXCHAR;
    if (ioctl(port->fd, TIOCOUTQ, &queued) == 0 && queued == 0)
        events |= EV_TXEMPTY;
    events |= (changed & TIOCM_CTS ? EV_CTS : 0) | (changed & TIOCM_DSR ? EV_DSR : 0)
            | (changed & TIOCM_CAR ? EV_RLSD : 0) | (changed & TIOCM_RNG ? EV_RING : 0);
    return events & port->mask;
}

/* Completes the pending WaitCommEvent with events. Called with waits held. */
static void end_wait(struct port *port, DWORD events) {
    if (port->waiting) {
        *port->waiting_mask = events;
        complete(port->waiting, 0);
        port->waiting = NULL;
    }
    port->lines = modem_lines(port);
}

/* Waits up to ms (INFINITE: without end) for the pending WaitCommEvent to end. */
static BOOL wait_event(struct port *port, DWORD ms) {
    long long deadline = ms == INFINITE ? -1 : now_ms() + ms;
    for (;;) {
        pthread_mutex_lock(&waits);
        DWORD events = port->waiting ? ready_events(port) : 0;
        if (events)
            end_wait(port, events);
        int ended = !port->waiting;
        pthread_mutex_unlock(&waits);
        int wait = remaining(deadline, 10);
        if (ended || wait == 0)
            return ended;
        struct pollfd input = {port->fd, port->mask & EV_RXCHAR ? POLLIN : 0, 0};
        poll(&input, 1, wait);
    }
}

BOOL SetCommMask(HANDLE handle, DWORD mask) {
    struct port *port = object(handle, PORT);
    if (!port)
        return FALSE;
    pthread_mutex_lock(&waits);
    port->mask = mask;
    end_wait(port, 0);
    pthread_mutex_unlock(&waits);
    return TRUE;
}

BOOL GetCommMask(HANDLE handle, DWORD *mask) {
    struct port *port = object(handle, PORT);
    if (port)
        *mask = port->mask;
    return port != NULL;
}

/* Without an OVERLAPPED this waits for an event; with one, it leaves the wait pending (FALSE)
 * when no event of the mask is ready. */
BOOL WaitCommEvent(HANDLE handle, DWORD *mask, OVERLAPPED *overlapped) {
    struct port *port = object(handle, PORT);
    OVERLAPPED own = {0};
    if (!port || port->waiting)
        return FALSE;
    pthread_mutex_lock(&waits);
    port->waiting = overlapped ? overlapped : &own;
    port->waiting->Internal = STATUS_PENDING;
    port->waiting_mask = mask;
    DWORD events = ready_events(port);
    if (events)
        end_wait(port, events);
    pthread_mutex_unlock(&waits);
    return events || (!overlapped && wait_event(port, INFINITE));
}

BOOL GetOverlappedResultEx(HANDLE handle, OVERLAPPED *overlapped, DWORD *transferred, DWORD ms, BOOL alertable) {
    struct port *port = object(handle, PORT);
    if (!port || (overlapped->Internal == STATUS_PENDING && (port->waiting != overlapped || !wait_event(port, ms))))
        return FALSE;
    *transferred = overlapped->InternalHigh;
    return overlapped->Internal == 0;
}

BOOL ClearCommError(HANDLE handle, DWORD *errors, COMSTAT *status) {
    struct port *port = object(handle, PORT);
    if (!port)
        return FALSE;
    if (errors)
        *errors = 0;
    if (status) {
        int in = 0, out = 0;
        ioctl(port->fd, FIONREAD, &in);
        ioctl(port->fd, TIOCOUTQ, &out);
        *status = (COMSTAT) {0, in, out};
    }
    return TRUE;
}

BOOL GetCommModemStatus(HANDLE handle, DWORD *status) {
    struct port *port = object(handle, PORT);
    if (!port)
        return FALSE;
    int lines = modem_lines(port);
    *status = (lines & TIOCM_CTS ? MS_CTS_ON : 0) | (lines & TIOCM_DSR ? MS_DSR_ON : 0)
            | (lines & TIOCM_RNG ? MS_RING_ON : 0) | (lines & TIOCM_CAR ? MS_RLSD_ON : 0);
    return TRUE;
}

BOOL EscapeCommFunction(HANDLE handle, DWORD function) {
    struct port *port = object(handle, PORT);
    int dtr = TIOCM_DTR;
    return port && function == SETDTR && modem_ioctl(port->fd, TIOCMBIS, &dtr) == 0;
}

/* A text for each error code that Windows.java names; 0 for any other code. */
DWORD FormatMessageA(DWORD flags, const void *source, DWORD id, DWORD language, char *buffer, DWORD size, void *arguments) {
    const char *text;
    switch (id) {
    case ERROR_SUCCESS: text = "The operation succeeded."; break;
    case ERROR_FILE_NOT_FOUND: text = "No file of that name was found."; break;
    case ERROR_PATH_NOT_FOUND: text = "The path was not found."; break;
    case ERROR_INVALID_HANDLE: text = "The handle is not valid."; break;
    case WAIT_TIMEOUT: text = "The wait ran out of time."; break;
    case ERROR_NO_MORE_ITEMS: text = "There are no more items."; break;
    case ERROR_IO_INCOMPLETE: text = "The overlapped operation has not completed."; break;
    case ERROR_IO_PENDING: text = "The overlapped operation is in progress."; break;
    default: return 0;
    }
    if (!(flags & FORMAT_MESSAGE_FROM_SYSTEM))
        return 0;
    int length = snprintf(buffer, size, "%s%s", text, flags & FORMAT_MESSAGE_MAX_WIDTH_MASK ? "" : "\r\n");
    return length < (int) size ? length : 0;
}

LONG RegOpenKeyExA(HANDLE key, const char *subkey, DWORD options, DWORD desired, HANDLE *result) {
    if (key != HKEY_LOCAL_MACHINE || strcasecmp(subkey, "HARDWARE\\DEVICEMAP\\SERIALCOMM") != 0)
        return ERROR_FILE_NOT_FOUND;
    struct key *serialcomm = calloc(1, sizeof *serialcomm);
    serialcomm->kind = KEY;
    static const char *patterns[] = {"/dev/ttyS*", "/dev/ttyUSB*", "/dev/ttyACM*", "/dev/pts/[0-9]*"};
    for (size_t i = 0; i < COUNT(patterns); i++)
        glob(patterns[i], i ? GLOB_APPEND : 0, NULL, &serialcomm->ports);
    *result = serialcomm;
    return ERROR_SUCCESS;
}

/* Value index is named by its device path less "/dev/" (ttyS0, pts/3); its data, a REG_SZ, is the
 * path that CreateFileA opens. */
LONG RegEnumValueA(HANDLE handle, DWORD index, char *name, DWORD *name_length, DWORD *reserved, DWORD *type,
                   uint8_t *data, DWORD *data_size) {
    struct key *key = object(handle, KEY);
    if (!key)
        return ERROR_INVALID_HANDLE;
    if (index >= key->ports.gl_pathc)
        return ERROR_NO_MORE_ITEMS;
    const char *path = key->ports.gl_pathv[index];
    DWORD length = strlen(path);
    if (*name_length < length - 5 + 1 || (data && *data_size < length + 1))
        return ERROR_MORE_DATA;
    strcpy(name, path + 5);
    *name_length = length - 5;
    if (type)
        *type = REG_SZ;
    if (data)
        memcpy(data, path, length + 1);
    if (data_size)
        *data_size = length + 1;
    return ERROR_SUCCESS;
}

LONG RegCloseKey(HANDLE handle) {
    struct key *key = object(handle, KEY);
    if (!key)
        return ERROR_INVALID_HANDLE;
    globfree(&key->ports);
    key->kind = 0;
    free(key);
    return ERROR_SUCCESS;
}
