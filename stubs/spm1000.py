#!/usr/bin/env python3
# spm1000.py - stand-in for the SPM-1000 speed meter used in OTC-LAN (French OTC) and
# Standalone modes, for tests and local runs only. Python 3 standard library only.
#
# Start:  python3 stubs/spm1000.py [--host 127.0.0.3] [--serial 0001] [--profile otc|calib]
# Prints "ready" once listening, then events. Ends on stdin EOF (unless --no-stdin), SIGTERM
# or SIGINT. Stdin commands: run | otc | calib | st20 | speed N | next | stop | estop [0|1] |
# battery N.
#
# 1. Discovery beacon (read from UniDevFinder / MobileUtils.checkSerialSpt1000): every 1 s a
#    UDP datagram  STX name=SPM-1000;serial=<--serial>;ver=<--ver>;ETX  from --host to
#    --beacon-to:--beacon-port (default 127.0.0.1:33110). The app takes the source address
#    as the SPM-1000's IP, so it is sent from --host, the address the TCP side listens on.
# 2. TCP device on --host:--port (22178), the SPTM mode of line_controller.py (same code):
#    the app (SPTMDriver) sends STX ML ETB SLU=xyz ETB SPTD=<diameter 1/100 mm> | SPTX=0000
#    ETB.. ETX; the device pushes every --period s
#    STX ST20_status=0 ETB ST20L_kmh=<km/h> ETB ST20_DOWN=<0|1> ETB T=<0|1> ETB B=<battery> ETX
#    The reported speed is the simulated speed * (SPTD diameter / --wheel-diameter).
#    Runs: --autorun s after each connection, profile "otc" (0 -> --top-speed at 3 km/h/s,
#    hold --hold s, back to 0) or "calib" (27, 57, 72 km/h plateaus of --hold s each, for the
#    UTAC calibration; the wheel rpm to enter as probe value is printed at each plateau).
import argparse
import os
import socket
import sys
import threading
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from line_controller import Sim, add_speed_args, serve  # noqa: E402
from stubcommon import frame, ready, run_forever, say  # noqa: E402


def main():
    p = argparse.ArgumentParser(description="SPM-1000 stand-in")
    p.add_argument("--host", default="127.0.0.3")
    p.add_argument("--port", type=int, default=22178)
    p.add_argument("--serial", default="0001")
    p.add_argument("--ver", default="1.0")
    p.add_argument("--beacon-to", default="127.0.0.1")
    p.add_argument("--beacon-port", type=int, default=33110)
    a = add_speed_args(p).parse_args()

    sim = Sim(a, fixed_mode="sptm")
    serve(sim, a.host, a.port, a.period)
    beacon = frame([("name", "SPM-1000"), ("serial", a.serial), ("ver", a.ver)], ";")
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind((a.host, 0))

    def beacon_loop():
        errors = 0
        while True:
            try:
                udp.sendto(beacon.encode("ascii"), (a.beacon_to, a.beacon_port))
            except OSError as e:
                errors += 1
                if errors == 1:
                    say("beacon send error: %s" % e)
            time.sleep(1.0)

    threading.Thread(target=beacon_loop, daemon=True).start()
    say("SPM-1000 serial %s on %s:%d, beacon to %s:%d" % (a.serial, a.host, a.port,
                                                          a.beacon_to, a.beacon_port))
    ready()
    run_forever(a, sim.command)


if __name__ == "__main__":
    main()
