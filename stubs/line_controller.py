#!/usr/bin/env python3
# line_controller.py - stand-in for the line controller device (side slip plate, suspension
# tester, brake rollers, roller speed tester; also the SPM-1000 "SPTM" speed-meter frames),
# for tests and local runs only. Python 3 standard library only.
#
# Start:  python3 stubs/line_controller.py [--host 127.0.0.2] [--port 22178] [--mode main|sptm]
#         [options]  (--mode main: always the full line frame, e.g. for a Standalone app, whose
#         SPTMDriver sends only SLU/SPTD frames)
# Prints "ready" once listening, then one line per event. Ends on stdin EOF (unless
# --no-stdin), SIGTERM or SIGINT. Stdin lines are commands (type "help").
#
# Protocol, as read from the app (MainDriver, SPTMDriver, TCPClient, Logika.noweDaneOdTCP):
#  - one app connection at a time; the app greets with STX "ML" ETB ETX and then answers every
#    device frame with one control frame, so the device pushes a frame every --period s;
#  - app frame (main): STX ML ETB RHO=abc ETB RHC=abc ETB RHR=abc ETB TUZ=abc ETB SLU=<snd><led>
#    <ubr> ETB USP=x ETB POS=n ETB SPT<L|P|X>=%04x ETB ETX (a,b,c = left, right, common);
#  - app frame (SPTM, Standalone/OTC): STX ML ETB SLU=xyz ETB SPTD=%05d (diameter, 1/100 mm)
#    or SPTX=0000 ETB ... ETX.  A frame with SPTD switches the stand-in to SPTM mode, one with
#    RHO back to main mode;
#  - device frame (main), key order of OutStatusTools.toSentTcp, each item ETB-terminated
#    except the last: A0..A8, A2i..A5i, A2a..A5a, N, C, W, NL, NP, OL, OP, PL, PP, HZL, HZP,
#    ST20_status, ST20L_kmh, ST20P_kmh, ST20_DOWN, T, B; W is the load cells "l;l;r;r" (kg),
#    which InputState sums per wheel (cells 0, 1 left, 2, 3 right);
#  - device frame (SPTM): ST20_status, ST20L_kmh, ST20_DOWN, T, B.
import argparse
import math
import os
import random
import socket
import sys
import threading
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from stubcommon import (ETB, FrameSplitter, add_common_args, frame, parse_kv, ready,  # noqa: E402
                        run_forever, say)

CALIB_STAGES = (27.0, 57.0, 72.0)  # inside the bands 20-35, 50-65, >65 of the calibration


class SpeedRun:
    """Speed profile: segments (target km/h, hold s or None = forever) reached by linear ramps
    of `rate` km/h/s after `delay` s. on_plateau(target) is called when a target is reached."""

    def __init__(self, name, segments, rate, now, delay=0.0, on_plateau=None):
        self.name, self.segments, self.rate = name, list(segments), rate
        self.v, self.t, self.start = 0.0, now, now + delay
        self.idx, self.hold_until, self.done = 0, None, False
        self.on_plateau = on_plateau

    def skip(self, now):
        if not self.done:
            self.hold_until = now

    def update(self, now):
        dt, self.t = max(0.0, now - self.t), now
        if self.done or now < self.start:
            return self.v
        target, hold = self.segments[self.idx]
        if self.hold_until is None:
            step = self.rate * dt
            if abs(target - self.v) <= step:
                self.v = target
                self.hold_until = now + hold if hold is not None else float("inf")
                if self.on_plateau:
                    self.on_plateau(target)
            else:
                self.v += step if target > self.v else -step
        elif now >= self.hold_until:
            self.idx, self.hold_until = self.idx + 1, None
            self.done = self.idx >= len(self.segments)
        return self.v


class Roller:
    def __init__(self):
        self.running = self.slow = self.slipped = self.ol = False
        self.t_on, self.t_ol, self.force, self.pedal = 0.0, 0.0, 0.0, 0.0


class Sim:
    """Simulated device state. fixed_mode='sptm' makes it an SPM-1000 only."""

    def __init__(self, a, fixed_mode=None):
        self.a, self.lock = a, threading.RLock()
        self.rng = random.Random(a.seed)
        self.fixed = fixed_mode
        self.mode = fixed_mode or "main"
        self.vehicle = not getattr(a, "empty", False)
        self.estop, self.battery = False, a.battery
        self.diameter = None                      # mm, from SPTD
        self.rh = {"L": Roller(), "P": Roller()}
        self.usp_t = None
        self.tuz_on = {"L": False, "P": False}
        self.tuz_off_t = {"L": None, "P": None}
        self.led = None
        self.down_cmd, self.down_t = False, -99.0
        self.hz = {"L": 0, "P": 0}
        self.motor_v = {"L": 0.0, "P": 0.0}
        self.run = None
        self.unx_t0, self.unx_slip = None, getattr(a, "unx_slip", 3.0)
        self.autorun_at = None
        self.last_view, self.t_last = {}, time.monotonic()

    # ---- runs -----------------------------------------------------------------------------
    def _plateau(self, target):
        msg = "run: %.1f km/h reached" % target
        if self.mode == "sptm" and target > 0:
            d = self.a.wheel_diameter
            msg += " (wheel %.2f mm turns at %.1f rpm: probe value)" % (
                d, target * 1e5 / (6 * math.pi * d))
        say(msg)

    def start_run(self, now, kind=None, speed=None):
        a = self.a
        kind = kind or (a.profile if self.mode == "sptm" else "st20")
        if speed is not None:
            segs, kind = [(speed, None)], "hold"
        elif kind == "calib":
            segs = [(v, a.hold) for v in CALIB_STAGES] + [(0.0, 0)]
        elif kind == "otc":
            segs = [(a.top_speed, a.hold), (0.0, 0)]
        else:
            segs = [(getattr(a, "st20_speed", a.top_speed), getattr(a, "st20_hold", 12.0)),
                    (0.0, 0)]
        rate = {"calib": 4.0, "otc": 3.0}.get(kind, 6.0)
        cur = self.run.v if self.run else 0.0
        self.run = SpeedRun(kind, segs, rate, now, 0.0 if speed is not None else a.run_delay,
                            self._plateau)
        self.run.v = cur
        say("run %s started: %s" % (kind, ", ".join(
            "%.0f km/h%s" % (v, "" if h is None else " %gs" % h) for v, h in segs)))

    def start_pass(self, now, slip=None):
        if slip is not None:
            self.unx_slip = slip
        self.unx_t0 = now
        say("UNX pass started (peak %.2f)" % self.unx_slip)

    # ---- connection events ----------------------------------------------------------------
    def on_connect(self, now):
        with self.lock:
            self.last_view = {}
            ar = self.a.autorun
            self.autorun_at = now + ar if ar is not None and ar >= 0 else None

    def on_disconnect(self, now):
        with self.lock:  # controller watchdog: everything stops without an app
            for s in "LP":
                self.rh[s].running = self.tuz_on[s] = False
                self.hz[s], self.motor_v[s] = 0, 0.0
            self.usp_t = self.run = self.autorun_at = None
            self.led = None

    # ---- app frames -----------------------------------------------------------------------
    def on_app_frame(self, body, now):
        kv = parse_kv(body)
        with self.lock:
            if not kv:
                if body.startswith("ML"):
                    say("app greeting (ML)")
                return
            if not self.fixed:
                mode = "sptm" if "SPTD" in kv else ("main" if "RHO" in kv else self.mode)
                if mode != self.mode:
                    self.mode = mode
                    say("mode -> %s" % mode)
            view = {k: v for k, v in kv.items() if not k.startswith("SPT")}
            for k in ("SPTL", "SPTP"):
                if k in kv:
                    self.hz[k[-1]] = _hex(kv[k])
            if "SPTX" in kv and "RHO" in kv:   # motors not driven
                self.hz = {"L": 0, "P": 0}
            if self.mode == "main" and self.run and (self.hz["L"] or self.hz["P"]):
                self.run = None
                say("run cancelled: rollers driven by the app")
            if self.mode == "main":
                view["hz"] = "%d/%d" % (self.hz["L"], self.hz["P"])
            if "SPTD" in kv:
                d = _int(kv["SPTD"]) / 100.0
                if d != self.diameter:
                    self.diameter = d
                    say("diameter set to %.2f mm" % d)
            changed = [k for k in view if self.last_view.get(k) != view[k]]
            if changed:
                say("app: " + " ".join("%s=%s" % (k, view[k]) for k in changed))
            self.last_view.update(view)
            self._apply(kv, now)

    def _apply(self, kv, now):
        bits = {k: (kv.get(k, "") + "000")[:3] for k in ("RHO", "RHC", "RHR", "TUZ", "SLU")}
        if "RHO" in kv:
            for i, s in enumerate("LP"):
                r = self.rh[s]
                run = "1" in (bits["RHO"][i], bits["RHC"][i], bits["RHR"][i])
                r.slow = bits["RHC"][i] == "1"
                if run != r.running:
                    r.running, r.slipped, r.force, r.pedal = run, False, 0.0, 0.0
                    r.t_on = now
                    say("roller %s %s" % (s, "on" + (" (RHC)" if r.slow else "") +
                                          (" reverse" if bits["RHR"][i] == "1" else "")
                                          if run else "off"))
            usp = kv.get("USP", "0")[:1] == "1"
            if usp and self.usp_t is None:
                self.usp_t = now
            elif not usp:
                self.usp_t = None
        if "TUZ" in kv:
            for i, s in enumerate("LP"):
                on = bits["TUZ"][i] == "1"
                if on != self.tuz_on[s]:
                    self.tuz_on[s] = on
                    if not on:
                        self.tuz_off_t[s] = now
                    say("shaker %s %s" % (s, "on" if on else "off"))
        if "SLU" in kv:
            led = bits["SLU"][1] == "1"
            if led != self.led:
                if self.led and not led and not (self.hz["L"] or self.hz["P"]):
                    say("platform down commanded (LED off)")
                    self.start_run(now, "st20")
                self.led = led
            if (not led) != self.down_cmd:
                self.down_cmd, self.down_t = not led, now

    # ---- device frames --------------------------------------------------------------------
    def device_frame(self, now):
        with self.lock:
            dt, self.t_last = max(0.0, now - self.t_last), now
            if self.autorun_at is not None and now >= self.autorun_at:
                self.autorun_at = None
                if self.mode == "sptm":
                    self.start_run(now)
                else:
                    self.start_pass(now)
            vrun = self.run.update(now) if self.run else 0.0
            if self.run and self.run.done:
                say("run %s finished" % self.run.name)
                self.run = None
            down = self.down_cmd if now - self.down_t >= 1.0 else not self.down_cmd
            tail = [("ST20_status", 0)]
            err = 1 + self.a.speed_error / 100.0
            if self.mode == "sptm":
                d = self.diameter or self.a.wheel_diameter
                tail += [("ST20L_kmh", "%.2f" % (self._noisy(vrun) * d / self.a.wheel_diameter
                                                 * err))]
            else:
                sp = {}
                for s in "LP":
                    tgt = self.hz[s] * self.a.kmh_per_hz
                    self.motor_v[s] += (tgt - self.motor_v[s]) * min(1.0, dt / 0.5)
                    sp[s] = self._noisy(max(vrun, self.motor_v[s])) * self.a.st20_scale * err
                tail += [("ST20L_kmh", "%.2f" % sp["L"]), ("ST20P_kmh", "%.2f" % sp["P"])]
            tail += [("ST20_DOWN", int(down)), ("T", 1 if self.estop else 0),
                     ("B", "%.0f" % self.battery)]
            if self.mode == "sptm":
                return frame(tail, ETB, last_sep=False)
            return frame(self._main_pairs(now) + tail, ETB, last_sep=False)

    def _noisy(self, v):
        return v + self.rng.uniform(-0.03, 0.03) if v > 0.5 else v

    def _main_pairs(self, now):
        a, on = self.a, self.vehicle
        # side slip: sin^2 bump of unx_slip over unx_duration s
        unx = 0.0
        if self.unx_t0 is not None:
            x = (now - self.unx_t0) / a.unx_duration
            if x >= 1:
                self.unx_t0 = None
                say("UNX pass finished")
            else:
                unx = self.unx_slip * math.sin(math.pi * x) ** 2
        unx += self.rng.uniform(-0.04, 0.04)
        # suspension: static cell loads, per-side oscillation amplitude
        load = {"L": a.wheel_load if on else 0.0, "P": a.wheel_load * 0.97 if on else 0.0}
        cells, mins, maxs = [], [], []
        for s in "LP":
            peak = 1 - (a.tuz_adhesion - (4 if s == "P" else 0)) / 100.0
            off = self.tuz_off_t[s]
            if self.tuz_on[s]:
                amp = 0.12
            elif off is not None and now - off < 3.0:
                amp = peak * math.sin(math.pi * (now - off) / 3.0)   # run-down resonance
            else:
                amp = 0.01
            for _ in range(2):
                c = load[s] / 2
                cells.append(c)
                mins.append(c * (1 - amp) if c else 0)
                maxs.append(c * (1 + amp) if c else 0)
        # brake rollers
        rh = {}
        for i, s in enumerate("LP"):
            r = self.rh[s]
            rate = a.brake_rate * (1.0, 0.9)[i]
            adh = a.rh_adhesion * (1.0, 0.95)[i]
            hz = 0
            if r.running and on:
                start = r.t_on + 7.5
                if self.usp_t is not None:
                    start = max(self.usp_t + 3.5, r.t_on + 1.0)
                if not r.slipped:
                    f = a.rolling + max(0.0, now - start) * rate
                    r.pedal = min(600.0, 120.0 * max(0.0, now - start))
                    if f >= adh:
                        r.slipped = True
                        say("slip %s at %.2f kN" % (s, f))
                    if now - r.t_ol >= 0.15:
                        r.ol, r.t_ol = not r.ol, now
                    hz = 25 if r.slow else 50
                    r.force = f
                if r.slipped:
                    r.force, hz = adh * 0.85, 5
                r.force = max(0.0, r.force + self.rng.uniform(-0.01, 0.01))
            else:
                r.force = r.pedal = 0.0
            rh[s] = (r.force, hz)
        pedal = max(self.rh["L"].pedal, self.rh["P"].pedal)
        unx = "%.1f" % unx
        unx = "0.0" if unx == "-0.0" else unx
        return ([("A0", unx), ("A1", unx)] +
                [("A%d" % (i + 2), "%.0f" % c) for i, c in enumerate(cells)] +
                [("A6", "%.0f" % (rh["L"][0] * 100)), ("A7", "%.0f" % (rh["P"][0] * 100)),
                 ("A8", 0)] +
                [("A%di" % (i + 2), "%.0f" % c) for i, c in enumerate(mins)] +
                [("A%da" % (i + 2), "%.0f" % c) for i, c in enumerate(maxs)] +
                [("N", "%.0f" % pedal), ("C", 0), ("W", ";".join("%.1f" % (load[s] / 2) for s in "LLPP")),
                 ("NL", int(on)), ("NP", int(on)),
                 ("OL", int(self.rh["L"].ol)), ("OP", int(self.rh["P"].ol)),
                 ("PL", int(self.rh["L"].slipped)), ("PP", int(self.rh["P"].slipped)),
                 ("HZL", rh["L"][1]), ("HZP", rh["P"][1])])

    # ---- stdin commands -------------------------------------------------------------------
    def command(self, line):
        w = line.split()
        c, arg = w[0].lower(), (float(w[1]) if len(w) > 1 else None)
        now = time.monotonic()
        with self.lock:
            if c == "pass":
                self.start_pass(now, arg)
            elif c in ("run", "otc", "calib", "st20"):
                self.start_run(now, None if c == "run" else c)
            elif c == "speed":
                self.start_run(now, speed=arg or 0.0)
            elif c == "next" and self.run:
                self.run.skip(now)
            elif c == "stop":
                self.run = None
                say("run stopped")
            elif c in ("in", "out"):
                self.vehicle = c == "in"
                say("vehicle %s" % ("in position" if self.vehicle else "gone"))
            elif c == "estop":
                self.estop = arg is None or arg != 0
                say("T=%d" % self.estop)
            elif c == "battery" and arg is not None:
                self.battery = arg
                say("battery %.0f" % arg)
            else:
                say("commands: pass [peak] | run | otc | calib | st20 | speed N | next | stop |"
                    " in | out | estop [0|1] | battery N")


def _hex(v):
    try:
        return int(v, 16)
    except ValueError:
        return 0


def _int(v):
    try:
        return int(v)
    except ValueError:
        return 0


def serve(sim, host, port, period):
    """Listen on host:port and serve one app connection at a time (in a daemon thread)."""
    srv = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((host, port))
    srv.listen(4)

    def handle(conn, addr):
        say("app connected from %s:%d" % addr)
        sim.on_connect(time.monotonic())
        ended = threading.Event()

        def reader():
            sp = FrameSplitter()
            try:
                while True:
                    data = conn.recv(4096)
                    if not data:
                        break
                    for body in sp.feed(data):
                        sim.on_app_frame(body, time.monotonic())
            except OSError:
                pass
            ended.set()

        threading.Thread(target=reader, daemon=True).start()
        try:
            while True:
                conn.sendall(sim.device_frame(time.monotonic()).encode("latin-1"))
                if ended.wait(period):
                    break
        except OSError:
            pass
        conn.close()
        sim.on_disconnect(time.monotonic())
        say("app disconnected")

    def loop():
        while True:
            conn, addr = srv.accept()
            conn.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
            handle(conn, addr)

    threading.Thread(target=loop, daemon=True).start()
    return srv


def add_speed_args(p):
    p.add_argument("--period", type=float, default=0.1, help="device frame period, s")
    p.add_argument("--autorun", type=float, default=3.0,
                   help="s after each connection: start the SPTM run (SPTM mode) or a side slip"
                        " pass (main mode); negative = never")
    p.add_argument("--profile", choices=("otc", "calib"), default="otc",
                   help="SPTM run: otc = 0 -> --top-speed, hold, 0; calib = 27/57/72 km/h"
                        " plateaus of --hold s each")
    p.add_argument("--top-speed", type=float, default=40.0, help="otc run plateau, km/h")
    p.add_argument("--hold", type=float, default=20.0, help="plateau length, s")
    p.add_argument("--run-delay", type=float, default=1.5, help="s before a run accelerates")
    p.add_argument("--battery", type=float, default=85.0, help="B value sent")
    p.add_argument("--wheel-diameter", type=float, default=100.0,
                   help="true measuring-wheel diameter, mm (speed scales with SPTD/this)")
    p.add_argument("--speed-error", type=float, default=0.0, help="speed reading error, %%")
    p.add_argument("--seed", type=int, default=1, help="noise seed")
    return add_common_args(p)


def add_line_args(p):
    p.add_argument("--empty", action="store_true", help="start with no vehicle in position")
    p.add_argument("--unx-slip", type=float, default=3.0, help="side slip pass peak")
    p.add_argument("--unx-duration", type=float, default=2.5, help="side slip pass length, s")
    p.add_argument("--wheel-load", type=float, default=300.0, help="left wheel load, kg")
    p.add_argument("--tuz-adhesion", type=float, default=65.0,
                   help="left suspension adhesion %% (right is 4 less)")
    p.add_argument("--rh-adhesion", type=float, default=3.5,
                   help="left slip force, kN (right 0.95 of it)")
    p.add_argument("--brake-rate", type=float, default=1.0, help="brake force rise, kN/s")
    p.add_argument("--rolling", type=float, default=0.15, help="rolling resistance, kN")
    p.add_argument("--st20-speed", type=float, default=38.0, help="vehicle ST20 run, km/h")
    p.add_argument("--st20-hold", type=float, default=12.0, help="vehicle ST20 run hold, s")
    p.add_argument("--st20-scale", type=float, default=1.0,
                   help="ST20 value per km/h (100 for ST20TW lines)")
    p.add_argument("--kmh-per-hz", type=float, default=0.01,
                   help="roller km/h per SPTL/SPTP unit (6000 -> 60 km/h)")
    return p


def main():
    p = argparse.ArgumentParser(description="line controller stand-in")
    p.add_argument("--host", default="127.0.0.2")
    p.add_argument("--port", type=int, default=22178)
    p.add_argument("--mode", choices=("main", "sptm"), default=None,
                   help="keep this frame format whatever the app sends (default: follow SPTD/RHO)")
    add_line_args(add_speed_args(p))
    a = p.parse_args()
    sim = Sim(a, fixed_mode=a.mode)
    serve(sim, a.host, a.port, a.period)
    say("line controller on %s:%d" % (a.host, a.port))
    ready()
    run_forever(a, sim.command)


if __name__ == "__main__":
    main()
