/*
 * Stand-in for the macOS C library, so that the serial.ffm.mac bindings run on this machine. A
 * test loads it with System.load, and the Mac bindings then find its symbols before
 * this machine's C library. It exports only the calls whose macOS meaning differs from this
 * machine's, and translates macOS's flag values, request codes, errno numbers and structs, as
 * Mac.java and the mac struct classes give them, to and from this machine's C library. A request
 * or command that it does not translate goes to the C library unchanged. The modem lines are the
 * loopback plug of modem.c.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <termios.h>

#include "modem.h"

/* The calls of this machine's C library that the exports below hide. */
static struct {
    int (*open)(const char *, int, ...);
    int (*fcntl)(int, int, ...);
    int (*ioctl)(int, unsigned long, ...);
    int (*tcgetattr)(int, struct termios *);
    int (*tcsetattr)(int, int, const struct termios *);
    speed_t (*cfgetispeed)(const struct termios *);
    speed_t (*cfgetospeed)(const struct termios *);
    int (*cfsetispeed)(struct termios *, speed_t);
    int (*cfsetospeed)(struct termios *, speed_t);
    int (*stat)(const char *, struct stat *);
    struct dirent *(*readdir)(DIR *);
    char *(*strerror)(int);
} libc;

#define BIND(name) libc.name = dlsym(RTLD_NEXT, #name)

__attribute__((constructor)) static void bind_libc(void) {
    BIND(open), BIND(fcntl), BIND(ioctl), BIND(tcgetattr), BIND(tcsetattr), BIND(cfgetispeed);
    BIND(cfgetospeed), BIND(cfsetispeed), BIND(cfsetospeed), BIND(stat), BIND(readdir), BIND(strerror);
}

/* Pairs of a macOS bit mask and this machine's. A macOS mask of two bits (CRTSCTS) matches when
 * either is set, and both are set for it. */
typedef const unsigned long bits[][2];
#define COUNT(table) (sizeof table / sizeof table[0])

static bits open_flags = {{0x4, O_NONBLOCK}, {0x200, O_CREAT}, {0x800, O_EXCL}, {0x20000, O_NOCTTY}};
static bits input_flags = {{0x1, IGNBRK}, {0x2, BRKINT}, {0x4, IGNPAR}, {0x8, PARMRK}, {0x10, INPCK},
                           {0x20, ISTRIP}, {0x40, INLCR}, {0x80, IGNCR}, {0x100, ICRNL}, {0x200, IXON},
                           {0x400, IXOFF}, {0x800, IXANY}, {0x2000, IMAXBEL}};
static bits output_flags = {{0x1, OPOST}, {0x2, ONLCR}, {0x10, OCRNL}, {0x20, ONOCR}, {0x40, ONLRET}};
static bits local_flags = {{0x1, ECHOKE}, {0x2, ECHOE}, {0x4, ECHOK}, {0x8, ECHO}, {0x10, ECHONL},
                           {0x20, ECHOPRT}, {0x40, ECHOCTL}, {0x80, ISIG}, {0x100, ICANON}, {0x400, IEXTEN},
                           {0x400000, TOSTOP}, {0x80000000, NOFLSH}};
static bits control_flags = {{0x100, CS6}, {0x200, CS7}, {0x400, CSTOPB}, {0x800, CREAD},
                             {0x1000, PARENB}, {0x2000, PARODD}, {0x8000, CLOCAL}, {0x30000, CRTSCTS}};

static unsigned long translate(unsigned long value, bits table, size_t count, int from, int to) {
    unsigned long result = 0;
    for (size_t i = 0; i < count; i++)
        if (value & table[i][from])
            result |= table[i][to];
    return result;
}
#define TO_LINUX(value, table) translate(value, table, COUNT(table), 0, 1)
#define TO_MAC(value, table) translate(value, table, COUNT(table), 1, 0)
#define LINUX_MASK(table) TO_LINUX(~0UL, table)

/* macOS numbers EAGAIN 35 and EDEADLK 11, the other way round from this machine; the numbers
 * below 35 are the same. */
static int swap_errno(int number) {
    return number == EAGAIN ? EDEADLK : number == EDEADLK ? EAGAIN : number;
}

static __thread int handed_out;

/* errno as macOS numbers it. A value other than the one this call last handed out is taken for
 * one that this machine's C library set, and translated in place, even where the caller stored it
 * through the pointer. */
int *mac_error(void) __asm__("__error");
int *mac_error(void) {
    if (errno != handed_out)
        errno = swap_errno(errno);
    handed_out = errno;
    return &errno;
}

char *mac_strerror(int number) __asm__("strerror");
char *mac_strerror(int number) {
    return libc.strerror(swap_errno(number));
}

int mac_open(const char *path, int flags, ...) __asm__("open");
int mac_open(const char *path, int flags, ...) {
    int mode = 0;
    if (flags & 0x200) {
        va_list args;
        va_start(args, flags);
        mode = va_arg(args, int);
        va_end(args);
    }
    return libc.open(path, (flags & O_ACCMODE) | TO_LINUX(flags, open_flags), mode);
}

struct mac_flock {
    int64_t l_start, l_len;
    int32_t l_pid;
    int16_t l_type, l_whence;
};

int mac_fcntl(int fd, int cmd, ...) __asm__("fcntl");
int mac_fcntl(int fd, int cmd, ...) {
    va_list args;
    va_start(args, cmd);
    void *arg = va_arg(args, void *);
    va_end(args);
    switch (cmd) {
    case 4: /* F_SETFL */
        return libc.fcntl(fd, F_SETFL, (int) TO_LINUX((int) (intptr_t) arg, open_flags));
    case 6: /* F_SETOWN */
        return libc.fcntl(fd, F_SETOWN, (int) (intptr_t) arg);
    case 8: { /* F_SETLK */
        struct mac_flock *mac = arg;
        static const short lock_types[] = {[1] = F_RDLCK, [2] = F_UNLCK, [3] = F_WRLCK};
        if (mac->l_type < 1 || mac->l_type > 3) {
            errno = EINVAL;
            return -1;
        }
        struct flock lock = {.l_type = lock_types[mac->l_type], .l_whence = mac->l_whence,
                             .l_start = mac->l_start, .l_len = mac->l_len, .l_pid = mac->l_pid};
        return libc.fcntl(fd, F_SETLK, &lock);
    }
    default:
        return libc.fcntl(fd, cmd, arg);
    }
}

int mac_ioctl(int fd, unsigned long request, ...) __asm__("ioctl");
int mac_ioctl(int fd, unsigned long request, ...) {
    va_list args;
    va_start(args, request);
    void *arg = va_arg(args, void *);
    va_end(args);
    switch (request) {
    case 0x2000740dUL:
        return libc.ioctl(fd, TIOCEXCL);
    case 0x4004667fUL:
        return libc.ioctl(fd, FIONREAD, arg);
    case 0x4004746aUL:
        return modem_ioctl(fd, TIOCMGET, arg);
    case 0x8004746dUL:
        return modem_ioctl(fd, TIOCMSET, arg);
    default:
        return libc.ioctl(fd, request, arg);
    }
}

struct mac_termios {
    unsigned long c_iflag, c_oflag, c_cflag, c_lflag;
    unsigned char c_cc[20];
    unsigned long c_ispeed, c_ospeed;
};

enum { MAC_VMIN = 16, MAC_VTIME = 17 };

/* macOS gives speeds as plain rates. */
static const struct {
    unsigned long rate;
    speed_t code;
} speeds[] = {{0, B0}, {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200},
              {300, B300}, {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800},
              {9600, B9600}, {19200, B19200}, {38400, B38400}, {57600, B57600},
              {115200, B115200}, {230400, B230400}};

static int speed_index(unsigned long rate, speed_t code) {
    for (size_t i = 0; i < COUNT(speeds); i++)
        if (speeds[i].rate == rate || speeds[i].code == code)
            return i;
    errno = EINVAL;
    return -1;
}

int mac_tcgetattr(int fd, struct mac_termios *mac) __asm__("tcgetattr");
int mac_tcgetattr(int fd, struct mac_termios *mac) {
    struct termios tty;
    if (libc.tcgetattr(fd, &tty) != 0)
        return -1;
    memset(mac, 0, sizeof *mac);
    mac->c_iflag = TO_MAC(tty.c_iflag, input_flags);
    mac->c_oflag = TO_MAC(tty.c_oflag, output_flags);
    mac->c_lflag = TO_MAC(tty.c_lflag, local_flags);
    mac->c_cflag = TO_MAC(tty.c_cflag, control_flags);
    mac->c_cc[MAC_VMIN] = tty.c_cc[VMIN];
    mac->c_cc[MAC_VTIME] = tty.c_cc[VTIME];
    int in = speed_index(-1, libc.cfgetispeed(&tty)), out = speed_index(-1, libc.cfgetospeed(&tty));
    mac->c_ispeed = in < 0 ? 0 : speeds[in].rate;
    mac->c_ospeed = out < 0 ? 0 : speeds[out].rate;
    return 0;
}

int mac_tcsetattr(int fd, int action, const struct mac_termios *mac) __asm__("tcsetattr");
int mac_tcsetattr(int fd, int action, const struct mac_termios *mac) {
    struct termios tty;
    int in = speed_index(mac->c_ispeed, -1), out = speed_index(mac->c_ospeed, -1);
    if (in < 0 || out < 0 || libc.tcgetattr(fd, &tty) != 0)
        return -1;
    tty.c_iflag = (tty.c_iflag & ~LINUX_MASK(input_flags)) | TO_LINUX(mac->c_iflag, input_flags);
    tty.c_oflag = (tty.c_oflag & ~LINUX_MASK(output_flags)) | TO_LINUX(mac->c_oflag, output_flags);
    tty.c_lflag = (tty.c_lflag & ~LINUX_MASK(local_flags)) | TO_LINUX(mac->c_lflag, local_flags);
    tty.c_cflag = (tty.c_cflag & ~LINUX_MASK(control_flags)) | TO_LINUX(mac->c_cflag, control_flags);
    tty.c_cc[VMIN] = mac->c_cc[MAC_VMIN];
    tty.c_cc[VTIME] = mac->c_cc[MAC_VTIME];
    libc.cfsetispeed(&tty, speeds[in].code);
    libc.cfsetospeed(&tty, speeds[out].code);
    return libc.tcsetattr(fd, action, &tty);
}

unsigned long mac_cfgetispeed(const struct mac_termios *mac) __asm__("cfgetispeed");
unsigned long mac_cfgetispeed(const struct mac_termios *mac) {
    return mac->c_ispeed;
}

int mac_cfsetispeed(struct mac_termios *mac, unsigned long rate) __asm__("cfsetispeed");
int mac_cfsetispeed(struct mac_termios *mac, unsigned long rate) {
    if (speed_index(rate, -1) < 0)
        return -1;
    mac->c_ispeed = rate;
    return 0;
}

int mac_cfsetospeed(struct mac_termios *mac, unsigned long rate) __asm__("cfsetospeed");
int mac_cfsetospeed(struct mac_termios *mac, unsigned long rate) {
    if (speed_index(rate, -1) < 0)
        return -1;
    mac->c_ospeed = rate;
    return 0;
}

struct mac_stat {
    int32_t st_dev;
    uint16_t st_mode, st_nlink;
    uint64_t st_ino;
    uint32_t st_uid, st_gid;
    int32_t st_rdev;
    struct timespec st_atimespec, st_mtimespec, st_ctimespec, st_birthtimespec;
    int64_t st_size, st_blocks;
    int32_t st_blksize;
    uint32_t st_flags, st_gen;
    int32_t st_lspare;
    int64_t st_qspare[2];
};

_Static_assert(sizeof(struct mac_stat) == 144, "mac stat is 144 bytes");

int mac_stat(const char *path, struct mac_stat *mac) __asm__("stat");
int mac_stat(const char *path, struct mac_stat *mac) {
    struct stat st;
    if (libc.stat(path, &st) != 0)
        return -1;
    *mac = (struct mac_stat) {
        .st_dev = st.st_dev, .st_mode = st.st_mode, .st_nlink = st.st_nlink, .st_ino = st.st_ino,
        .st_uid = st.st_uid, .st_gid = st.st_gid, .st_rdev = st.st_rdev,
        .st_atimespec = st.st_atim, .st_mtimespec = st.st_mtim, .st_ctimespec = st.st_ctim,
        .st_size = st.st_size, .st_blocks = st.st_blocks, .st_blksize = st.st_blksize,
    };
    return 0;
}

struct mac_dirent {
    uint64_t d_ino, d_seekoff;
    uint16_t d_reclen, d_namlen;
    uint8_t d_type;
    char d_name[1024];
};

struct mac_dirent *mac_readdir(DIR *dir) __asm__("readdir");
struct mac_dirent *mac_readdir(DIR *dir) {
    static __thread struct mac_dirent entry;
    struct dirent *next = libc.readdir(dir);
    if (!next)
        return NULL;
    entry = (struct mac_dirent) {.d_ino = next->d_ino, .d_seekoff = next->d_off, .d_reclen = sizeof entry,
                                 .d_namlen = strlen(next->d_name), .d_type = next->d_type};
    strcpy(entry.d_name, next->d_name);
    return &entry;
}

/* resolved, unless NULL, holds macOS's PATH_MAX of 1024 bytes. */
char *mac_realpath(const char *path, char *resolved) __asm__("realpath$DARWIN_EXTSN");
char *mac_realpath(const char *path, char *resolved) {
    char *full = realpath(path, NULL);
    if (!full || !resolved)
        return full;
    size_t length = strlen(full);
    if (length < 1024)
        memcpy(resolved, full, length + 1);
    else
        errno = ENAMETOOLONG;
    free(full);
    return length < 1024 ? resolved : NULL;
}
