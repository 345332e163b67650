#!/usr/bin/env python3
# q3_1.py - stand-in for the ST20 roller speed tester on UDP (line config protokol="q3_1"),
# for tests and local runs only. Python 3 standard library only.
#
# Start:  python3 stubs/q3_1.py [--host 127.0.0.2] [--port 33423] [--reply-port 33424]
# Prints "ready" once bound, then events. Ends on stdin EOF (unless --no-stdin), SIGTERM or
# SIGINT. Stdin commands: run | stop | estop [0|1] | battery N.
#
# Protocol, as read from the app (UDP_Q3_1): every 20 ms the app sends
#   STX ST20_o1=<platform down 0|1>;ST20_o2=<not down>;ETX   to <device ip>:33423
# and listens on UDP 33424. This stand-in answers every --period s, while the app keeps
# sending, to <sender ip>:<reply-port> with
#   STX ST20L_kmh=<km/h>;ST20P_kmh=<km/h>;ST20_DOWN=<0|1>;T=<0|1>;B=<battery>;ETX
# B is not part of the brief's format but the app's ST20 test stops with "low battery" when B
# was never received (Pomiar_ST20: stanBateriiSPTM < 20); --no-battery leaves it out.
# Simulation: ST20_o1 going 0->1 lowers the platform (ST20_DOWN=1 after 1 s) and starts a
# vehicle run: after 1.5 s it accelerates at 6 km/h/s to --st20-speed, holds --st20-hold s
# and slows back to 0. ST20_o1 going to 0 raises the platform (ST20_DOWN=0 after 1 s).
import argparse
import os
import random
import socket
import sys
import threading
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from line_controller import SpeedRun  # noqa: E402
from stubcommon import FrameSplitter, add_common_args, frame, parse_kv, ready, run_forever, say  # noqa: E402,E501


def main():
    p = argparse.ArgumentParser(description="ST20 q3_1 UDP stand-in")
    p.add_argument("--host", default="127.0.0.2")
    p.add_argument("--port", type=int, default=33423)
    p.add_argument("--reply-port", type=int, default=33424)
    p.add_argument("--period", type=float, default=0.05, help="reply period, s")
    p.add_argument("--st20-speed", type=float, default=38.0, help="vehicle run plateau, km/h")
    p.add_argument("--st20-hold", type=float, default=12.0, help="plateau length, s")
    p.add_argument("--battery", type=float, default=100.0)
    p.add_argument("--no-battery", action="store_true", help="do not send B")
    p.add_argument("--seed", type=int, default=1)
    a = add_common_args(p).parse_args()

    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind((a.host, a.port))
    rng, lock = random.Random(a.seed), threading.Lock()
    st = {"peer": None, "seen": 0.0, "down_cmd": False, "down_t": -99.0, "run": None,
          "estop": False, "battery": a.battery}

    def start_run(now):
        st["run"] = SpeedRun("st20", [(a.st20_speed, a.st20_hold), (0.0, 0)], 6.0, now, 1.5,
                             lambda v: say("run: %.1f km/h reached" % v))
        say("run started: %.0f km/h for %gs" % (a.st20_speed, a.st20_hold))

    def receiver():
        sp = FrameSplitter()
        while True:
            data, addr = sock.recvfrom(1500)
            now = time.monotonic()
            for body in sp.feed(data):
                kv = parse_kv(body)
                with lock:
                    if st["peer"] != addr[0]:
                        say("app at %s" % addr[0])
                    st["peer"], st["seen"] = addr[0], now
                    down = kv.get("ST20_o1") == "1"
                    if down != st["down_cmd"]:
                        st["down_cmd"], st["down_t"] = down, now
                        say("app: ST20_o1=%s ST20_o2=%s -> platform %s" % (
                            kv.get("ST20_o1"), kv.get("ST20_o2"), "down" if down else "up"))
                        if down:
                            start_run(now)

    def sender():
        while True:
            time.sleep(a.period)
            now = time.monotonic()
            with lock:
                if not st["peer"]:
                    continue
                if now - st["seen"] > 2.0:
                    say("app silent, stop sending")
                    st["peer"], st["run"] = None, None
                    continue
                run = st["run"]
                v = run.update(now) if run else 0.0
                if run and run.done:
                    st["run"] = None
                    say("run finished")
                down = st["down_cmd"] if now - st["down_t"] >= 1.0 else not st["down_cmd"]
                pairs = [("ST20L_kmh", "%.2f" % (v + rng.uniform(-0.03, 0.03) if v > 0.5 else v)),
                         ("ST20P_kmh", "%.2f" % (v + rng.uniform(-0.03, 0.03) if v > 0.5 else v)),
                         ("ST20_DOWN", int(down)), ("T", int(st["estop"]))]
                if not a.no_battery:
                    pairs.append(("B", "%.0f" % st["battery"]))
                target = (st["peer"], a.reply_port)
            try:
                sock.sendto(frame(pairs, ";").encode("ascii"), target)
            except OSError as e:
                say("send error: %s" % e)

    def command(line):
        w = line.split()
        with lock:
            if w[0] == "run":
                start_run(time.monotonic())
            elif w[0] == "stop":
                st["run"] = None
            elif w[0] == "estop":
                st["estop"] = len(w) < 2 or w[1] != "0"
                say("T=%d" % st["estop"])
            elif w[0] == "battery" and len(w) > 1:
                st["battery"] = float(w[1])
            else:
                say("commands: run | stop | estop [0|1] | battery N")

    threading.Thread(target=receiver, daemon=True).start()
    threading.Thread(target=sender, daemon=True).start()
    say("q3_1 on udp %s:%d, replies to <sender>:%d" % (a.host, a.port, a.reply_port))
    ready()
    run_forever(a, command)


if __name__ == "__main__":
    main()
