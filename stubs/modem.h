/*
 * The loopback modem lines of the serial-device stand-in, shared by the stand-ins in this folder.
 * See modem.c.
 */
#ifndef MODEM_H
#define MODEM_H

#include <sys/types.h>

#pragma GCC visibility push(hidden)

/* ioctl on this machine's C library; TIOCMGET, TIOCMSET, TIOCMBIS, TIOCMBIC and TIOCGICOUNT are
 * answered by the loopback plug where a terminal's own driver refuses them. */
int modem_ioctl(int fd, unsigned long request, void *arg);

/* Adds bytes read and written on fd to its line counters. */
void modem_count(int fd, ssize_t rx, ssize_t tx);

/* Puts fd's lines down and its counters to 0, as for a port just opened. */
void modem_reset(int fd);

#pragma GCC visibility pop

#endif
