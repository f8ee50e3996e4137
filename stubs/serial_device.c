/*
 * Stand-in for a serial device with modem lines, for machines that have none: a test
 * loads it with System.load, and the Linux bindings then find its ioctl, read and write before the
 * C library's. ioctl answers the modem-line and line-counter requests through the loopback plug of
 * modem.c where the descriptor's own driver refuses them; read and write count bytes for
 * TIOCGICOUNT. Everything else goes to the C library unchanged.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdarg.h>
#include <sys/ioctl.h>
#include <unistd.h>

#include "modem.h"

int ioctl(int fd, unsigned long request, ...) {
    va_list args;
    va_start(args, request);
    void *arg = va_arg(args, void *);
    va_end(args);
    return modem_ioctl(fd, request, arg);
}

ssize_t read(int fd, void *buf, size_t nbytes) {
    static ssize_t (*real_read)(int, void *, size_t);
    if (!real_read)
        real_read = (ssize_t (*)(int, void *, size_t)) dlsym(RTLD_NEXT, "read");
    ssize_t n = real_read(fd, buf, nbytes);
    if (n > 0)
        modem_count(fd, n, 0);
    return n;
}

ssize_t write(int fd, const void *buf, size_t n) {
    static ssize_t (*real_write)(int, const void *, size_t);
    if (!real_write)
        real_write = (ssize_t (*)(int, const void *, size_t)) dlsym(RTLD_NEXT, "write");
    ssize_t written = real_write(fd, buf, n);
    if (written > 0)
        modem_count(fd, 0, written);
    return written;
}
