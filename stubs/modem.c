/*
 * Stand-in for a serial device's modem lines: a serial port with a loopback plug, for machines
 * that have no serial device. It is no driver; the lines and counters live in this process, one
 * slot for each descriptor. RTS drives CTS, and DTR drives DSR and CAR; RNG is never on. The line
 * counters count the changes of those inputs, and the bytes read and written on the descriptor.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <linux/serial.h>
#include <string.h>
#include <sys/ioctl.h>
#include <unistd.h>

#include "modem.h"

#define SLOTS 1024

static struct line {
    int outputs;
    struct serial_icounter_struct count;
} lines[SLOTS];

static int with_inputs(int outputs) {
    int bits = outputs;
    if (outputs & TIOCM_RTS)
        bits |= TIOCM_CTS;
    if (outputs & TIOCM_DTR)
        bits |= TIOCM_DSR | TIOCM_CAR;
    return bits;
}

static void set_outputs(struct line *line, int outputs) {
    outputs &= TIOCM_DTR | TIOCM_RTS;
    int changed = with_inputs(line->outputs) ^ with_inputs(outputs);
    line->count.cts += !!(changed & TIOCM_CTS);
    line->count.dsr += !!(changed & TIOCM_DSR);
    line->count.dcd += !!(changed & TIOCM_CAR);
    line->outputs = outputs;
}

int modem_ioctl(int fd, unsigned long request, void *arg) {
    static int (*real_ioctl)(int, unsigned long, ...);
    if (!real_ioctl)
        real_ioctl = (int (*)(int, unsigned long, ...)) dlsym(RTLD_NEXT, "ioctl");
    int result = real_ioctl(fd, request, arg);
    if (result != -1 || (errno != ENOTTY && errno != EINVAL) || fd < 0 || fd >= SLOTS)
        return result;
    if (request != TIOCMGET && request != TIOCMSET && request != TIOCMBIS && request != TIOCMBIC
            && request != TIOCGICOUNT)
        return result;
    int refused = errno;
    if (!isatty(fd)) {
        errno = refused;
        return result;
    }
    struct line *line = &lines[fd];
    switch (request) {
    case TIOCMGET:
        *(int *) arg = with_inputs(line->outputs);
        break;
    case TIOCMSET:
        set_outputs(line, *(int *) arg);
        break;
    case TIOCMBIS:
        set_outputs(line, line->outputs | *(int *) arg);
        break;
    case TIOCMBIC:
        set_outputs(line, line->outputs & ~*(int *) arg);
        break;
    default:
        memcpy(arg, &line->count, sizeof line->count);
    }
    return 0;
}

void modem_count(int fd, ssize_t rx, ssize_t tx) {
    if (fd >= 0 && fd < SLOTS) {
        lines[fd].count.rx += rx;
        lines[fd].count.tx += tx;
    }
}

void modem_reset(int fd) {
    if (fd >= 0 && fd < SLOTS)
        memset(&lines[fd], 0, sizeof lines[fd]);
}
