#!/usr/bin/env python3
# slm.py - stand-in for the sound level meter (SLM), for tests and local runs only; not a
# device driver. Python 3 standard library only.
#
# Start:  python3 stubs/slm.py [--host 127.0.0.6] [--port 33113] [--rate 8] [--idle 72]
#                              [--peak 90] [--rev-period 6] [--rev-len 2.5]
# The app connects to <SLM ip>:33113, or to the port named by "port=N" in the SLM device's
# params in the line configuration (HLT also uses 33113, so give the SLM its own address or
# e.g. --port 33114 with param "port=33114"). Prints "ready" once listening, then events.
# Ends on stdin EOF (unless --no-stdin), SIGTERM or SIGINT. Stdin commands: rev (an engine
# rev now) | peak N | idle N (dB).
#
# Protocol, as read from the app (TCPSlm): the app never writes; the device pushes frames
#   STX + 14 chars + CR, the 14 chars being
#   0 'S' (status ok)  1-2 "LA" (value kind)  3 '1' (unit dB)  4 sign '0' = +, '1' = -
#   5 exponent e       6-13 eight digits d     level = sign * d / 10^e
#   e.g. "\x02SLA10100000723\r" = 72.3 dB. This stand-in always sends e = 1.
# Level model: --idle dB with +-0.4 dB noise; every --rev-period s an engine rev of --rev-len s
# rises smoothly to --peak dB (+-1 dB from rev to rev) and falls back. With the defaults every
# 5 s window (the app's measurement window) reaches at least 95 % of a rev's peak.
import argparse
import math
import os
import random
import sys
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from stubcommon import add_common_args, ready, run_forever, say, serve_clients  # noqa: E402

cfg = {"idle": 72.0, "peak": 90.0, "rev_at": None}


def level(args, now):
    t0 = cfg["rev_at"]
    if t0 is not None and now - t0 < args.rev_len:  # forced rev from stdin
        ph = (now - t0) / args.rev_len
    else:
        ph = ((now - T0) % args.rev_period) / args.rev_len  # periodic rev at the period's start
    bump = math.sin(math.pi * ph) if ph < 1 else 0.0
    vary = random.Random(int((now - T0) // args.rev_period)).uniform(-1, 1)  # per rev
    return cfg["idle"] + (cfg["peak"] + vary - cfg["idle"]) * bump + random.uniform(-0.4, 0.4)


def frame(db):
    digits = min(99999999, round(abs(db) * 10))
    return "\x02SLA1%s1%08d\r" % ("1" if db < 0 else "0", digits)


def client(conn, addr, args):
    say("connect %s:%d" % addr)
    peak_shown = 0.0
    try:
        while True:
            now = time.monotonic()
            db = level(args, now)
            conn.sendall(frame(db).encode("ascii"))
            if db > cfg["idle"] + 3 and db > peak_shown:
                peak_shown = db
            elif db < cfg["idle"] + 1 and peak_shown:
                say("rev peak %.1f dB" % peak_shown)
                peak_shown = 0.0
            time.sleep(1.0 / args.rate)
    except OSError:
        pass
    finally:
        conn.close()
        say("disconnect %s:%d" % addr)


def main():
    p = argparse.ArgumentParser(description="sound level meter stand-in")
    p.add_argument("--host", default="127.0.0.6")
    p.add_argument("--port", type=int, default=33113)
    p.add_argument("--rate", type=float, default=8.0, help="frames per second")
    p.add_argument("--idle", type=float, default=72.0, help="idle level, dB")
    p.add_argument("--peak", type=float, default=90.0, help="rev peak level, dB")
    p.add_argument("--rev-period", type=float, default=6.0, help="s between revs")
    p.add_argument("--rev-len", type=float, default=2.5, help="rev length, s")
    p.add_argument("--seed", type=int, help="random seed for the noise")
    args = add_common_args(p).parse_args()
    random.seed(args.seed)
    cfg.update(idle=args.idle, peak=args.peak)
    srv = serve_clients(args.host, args.port, client, args)
    say("SLM stand-in on %s:%d, %.0f Hz, idle %.1f dB, peak %.1f dB"
        % (args.host, args.port, args.rate, args.idle, args.peak))
    ready()

    def on_line(line):
        cmd, _, val = line.partition(" ")
        if cmd == "rev":
            cfg["rev_at"] = time.monotonic()
        elif cmd in ("peak", "idle") and val:
            cfg[cmd] = float(val)
        else:
            say("unknown command %r (rev | peak N | idle N)" % line)
            return
        say("ok %s" % line)

    run_forever(args, on_line=on_line, on_exit=srv.close)


T0 = time.monotonic()
if __name__ == "__main__":
    main()
