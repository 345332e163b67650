#!/usr/bin/env python3
# hlt.py - stand-in for the headlight tester (HLT), for tests and local runs only; not a
# device driver. Python 3 standard library only.
#
# Start:  python3 stubs/hlt.py [--host 127.0.0.5] [--port 33113] [--units cm|deg] [--fail]
# The app connects to <HLT ip>:33113, or to the port named by "port=N" in the HLT device's
# params. Prints "ready" once listening, then events. Ends on stdin EOF (unless
# --no-stdin), SIGTERM or SIGINT. Stdin commands: pass | fail (left low beam aimed too high).
#
# Protocol, as read from the app (TCP_hlt, Pomiar_HLT, LightTestDriver):
#   app -> device: single bytes. D/F = 2 or 4 lamps, E/K/C = low+high / low / high beam,
#     A/Z/Y = both / left / right side (always sent last, so it completes the set-up),
#     M/N/O/P = read left main / right main / left aux / right aux lamp, X = stop,
#     R = reset, Q = task status; V W G L H and 0x15 are only acknowledged (0x06).
#   device -> app: a lone status byte, or a 34-byte result frame 0x01, NO, 31 ASCII, 0xFF.
#     'R' (0x52) after the side byte, once the set-up is complete (Pomiar_HLT waits for it);
#     'S' (0x53) after X; 'O' (0x4F, data ready) / 'R' after Q; 0x15 (NAK) for a read of a
#     lamp that the set-up excludes (right lamp after Z, aux lamps in 2-lamp mode, ...).
#   Frame text, frame byte index = LightTestDriver text index:
#     2-6 high-beam H   7-11 high-beam V   12-15 intensity in hundreds of cd
#     16-18 lamp height cm   19-23 low-beam H   24-28 low-beam V   29-32 target height cm
#   H/V are "%+05.1f" cm at 10 m (--units cm, how the app reads every NO code, its degree
#   table being empty) or "%+5.2f" degrees (--units deg); a field of a beam not measured is sent as zeros, which the app reads as
#   "keep the old value" (a leading '0'; for the target height the app tests index 30, so
#   the target is sent right-aligned "%4d" and never starts with 0 there).
#   NO codes, by the names in LightTestDriver's switch and its tables (left = the *_L codes;
#   Reflektor_* codes are kept out of the results sent, so they name the aux lamps):
#     main lamps with low beam (E/K): 0x21 left, 0x11 right (Lampa_L/P);
#     main lamps, high beam only (C):  0x91 left, 0x81 right (Swiatlo_drogowe_L/P);
#     aux lamps (4-lamp mode, high beam only): 0x51 left, 0x41 right (Reflektor_przedni_L/P);
#     low nibble 1 in 2-lamp mode (D), 2 in 4-lamp mode (F).
import argparse
import os
import random
import sys
import threading

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from stubcommon import add_common_args, ready, run_forever, say, serve_clients  # noqa: E402

NAK, ACK = 0x15, 0x06
# simulated aims: high H, high V (cm/10 m), intensity cd, lamp height cm, low H, low V
LAMPS = {
    "M": dict(hH=2.0, hV=-3.0, cd=32000, h=65, lH=4.0, lV=-12.0),   # left main
    "N": dict(hH=-1.5, hV=-2.5, cd=30500, h=65, lH=3.5, lV=-11.5),  # right main
    "O": dict(hH=1.0, hV=-2.0, cd=28000, h=58, lH=0.0, lV=0.0),     # left aux (high only)
    "P": dict(hH=-1.0, hV=-2.2, cd=27500, h=58, lH=0.0, lV=0.0),    # right aux (high only)
}
state = {"fail": False}


def aim_field(cm, units):
    if units == "deg":
        import math
        return "%+5.2f" % max(-9.99, min(9.99, math.degrees(math.atan(cm / 1000.0))))
    return "%+05.1f" % max(-99.9, min(99.9, cm))


def result_frame(lamp, setup, units):
    """34-byte frame for a read command, or None if the set-up excludes that lamp."""
    lamps, beams, side = setup["lamps"], setup["beams"], setup["side"]
    left = lamp in "MO"
    aux = lamp in "OP"
    if (side == "Z" and not left) or (side == "Y" and left):
        return None
    if aux and (lamps == "D" or beams == "K"):
        return None
    s = dict(LAMPS[lamp])
    if lamp == "M" and state["fail"]:
        s["lV"] = -2.0  # low beam aimed far too high
    j = lambda v: v + random.uniform(-0.3, 0.3)  # noqa: E731
    high = aux or beams in "EC"
    low = not aux and beams in "EK"
    txt = (aim_field(j(s["hH"]), units) if high else "00000")
    txt += (aim_field(j(s["hV"]), units) if high else "00000")
    txt += "%04d" % (min(9999, round(s["cd"] * random.uniform(0.97, 1.03) / 100)) if high else 0)
    txt += "%03d" % s["h"]
    lv = j(s["lV"])
    txt += (aim_field(j(s["lH"]), units) if low else "00000")
    txt += (aim_field(lv, units) if low else "00000")
    txt += ("%4d" % round(s["h"] + lv) if low else "0000")  # cut-off height at 10 m
    assert len(txt) == 31, txt
    if aux:
        no = 0x51 if left else 0x41
    elif low:
        no = 0x21 if left else 0x11
    else:
        no = 0x91 if left else 0x81
    no += 0 if lamps == "D" else 1
    return bytes([0x01, no]) + txt.encode("ascii") + bytes([0xFF]), no, txt


def client(conn, addr, args):
    say("connect %s:%d" % addr)
    lock = threading.Lock()
    setup = {"lamps": "D", "beams": "E", "side": "A", "done": False}

    def send(data, what):
        with lock:
            try:
                conn.sendall(data)
            except OSError:
                return
        say("-> %s" % what)

    def setup_done():
        setup["done"] = True
        send(b"R", "R (set-up %s%s%s done)" % (setup["lamps"], setup["beams"], setup["side"]))

    try:
        while True:
            data = conn.recv(64)
            if not data:
                break
            for b in data:
                c = chr(b)
                say("<- %s" % (c if 32 < b < 127 else "0x%02X" % b))
                if c in "DF":
                    setup["lamps"], setup["done"] = c, False
                elif c in "EKC":
                    setup["beams"], setup["done"] = c, False
                elif c in "AZY":
                    setup["side"] = c
                    threading.Timer(args.setup_delay, setup_done).start()
                elif c in "MNOP":
                    r = result_frame(c, setup, args.units)
                    if r is None:
                        send(bytes([NAK]), "NAK (lamp %s not in set-up)" % c)
                    else:
                        send(r[0], "frame NO=0x%02X '%s'" % (r[1], r[2]))
                elif c == "X":
                    setup["done"] = False
                    send(b"S", "S (stopped)")
                elif c == "R":
                    setup.update(lamps="D", beams="E", side="A", done=False)
                    send(b"R", "R (reset)")
                elif c == "Q":
                    send(b"O" if setup["done"] else b"R", "status")
                else:
                    send(bytes([ACK]), "ACK")
    except OSError:
        pass
    finally:
        conn.close()
        say("disconnect %s:%d" % addr)


def main():
    p = argparse.ArgumentParser(description="headlight tester stand-in")
    p.add_argument("--host", default="127.0.0.5")
    p.add_argument("--port", type=int, default=33113)
    p.add_argument("--units", choices=("cm", "deg"), default="cm",
                   help="aim unit in frames: cm at 10 m (default) or degrees")
    p.add_argument("--setup-delay", type=float, default=1.0,
                   help="seconds from the side byte to the 'R' status")
    p.add_argument("--fail", action="store_true", help="left low beam aimed too high")
    p.add_argument("--seed", type=int, help="random seed for the jitter")
    args = add_common_args(p).parse_args()
    random.seed(args.seed)
    state["fail"] = args.fail
    srv = serve_clients(args.host, args.port, client, args)
    say("HLT stand-in on %s:%d units=%s" % (args.host, args.port, args.units))
    ready()

    def on_line(line):
        if line in ("pass", "fail"):
            state["fail"] = line == "fail"
            say("mode %s" % line)
        else:
            say("unknown command %r (pass|fail)" % line)

    run_forever(args, on_line=on_line, on_exit=srv.close)


if __name__ == "__main__":
    main()
