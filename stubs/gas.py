#!/usr/bin/env python3
# gas.py - stand-in for the exhaust gas / opacity analyser and its launcher screen (HTTP port
# 8091 on the line's GAS device), for tests and local runs only; not a device driver.
# Python 3 standard library only.
#
# Start:  python3 stubs/gas.py [--host 127.0.0.7] [--port 8091] [--duration 5] [--fail]
# Prints "ready" once listening, then one line per request. Ends on stdin EOF (unless
# --no-stdin), SIGTERM or SIGINT. Stdin commands: pass | fail | duration N.
#
# HTTP, as read from the app (Pomiar_GasETS, RestClient, LauncherCommunication):
#   POST /lunch   JSON {id_badania, plate, vin, make, model, registration_date, category
#                 ("motorcycle" | "light vehicle" | "diesel"), ctg_enabled, temp, rpm,
#                 gas{fuel, numsystems}, opa{kavg, krange_low, krange_hi}}: starts a run of
#                 --duration s, remembered until the next /lunch. Answers "OK".
#   GET  /status  "0" no run yet, "1" running, "2" done (POST /status answers the same).
#   GET  /result  XML (below) once done; 409 before. Computed once per run.
#   POST /keypress {"command":"keypress","value_str":"{ENTER}|{UP}|..."}: logged, "OK".
#   POST /init_hlt /hlt /message_hlt /clean_hlt /init_slm /slm /clean_slm /init_gas
#        /message_gas /clean_gas /demoPlate /demoDevice /demoInfo (query string; bodies are
#        not valid JSON): logged, "OK". A repeated identical body on a path is counted, not
#        printed again. Anything else: 404, logged.
# Result XML (element names as Pomiar_GasETS looks them up, first match in document order):
#   <result><overall>pass|fail</overall><data><ctg_enabled>true|false</ctg_enabled>
#    <conditioning><eval>pass</eval><oilTemp><value>int</value><min/><max/></oilTemp>
#    </conditioning>
#    petrol / motorcycle: <idle> and (not motorcycle) <fastIdle>, each
#      <measures><co2|co|hc|o2|nox|lambda><value/><min/><max/></..></measures>
#      <values><rpm><value/><min/><max/></rpm></values>
#    diesel: <accelerations><values><basic><kAvg/></basic></values>
#      3 x <acceleration><kMin/><kMax/><NMin/><NMax/><riseTime/><rpmMin/><rpmMax/></acceleration>
#    </accelerations></data></result>
# Pass/fail: petrol values against the min/max sent; diesel kAvg against opa.kavg from /lunch
# when it is a number > 0, else 1.5 m-1. --fail (or "fail" on stdin) makes the next results
# fail (idle CO 1.2 %vol; diesel k about 2.8 m-1).
import argparse
import json
import math
import os
import random
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from stubcommon import add_common_args, ready, run_forever, say  # noqa: E402

LAUNCHER = {"init_hlt", "hlt", "message_hlt", "clean_hlt", "init_slm", "slm", "clean_slm",
            "init_gas", "message_gas", "clean_gas", "demoPlate", "demoDevice", "demoInfo"}
cfg = {"fail": False, "duration": 5.0}
run = {"req": None, "t0": None, "xml": None}
lock = threading.Lock()
last_body = {}  # launcher path -> [last body, repeats]


def r(v, n, d=2):
    x = round(v + random.uniform(-1, 1) * n, d)
    return int(x) if d == 0 else x


def gas_block(tag, fast, moto, fail):
    # name: (value, min, max)
    co = 1.2 if fail and not fast else (r(0.08, 0.03) if fast else r(0.12, 0.05))
    g = {
        "co2": (r(14.9, 0.3, 1), 12.0, 16.5),
        "co": (co, 0.0, 3.5 if moto else (0.2 if fast else 0.3)),
        "hc": (r(35 if fast else 60, 10, 0), 0, 1200 if moto else (100 if fast else 200)),
        "o2": (r(0.3, 0.1), 0.0, 2.0),
        "nox": (r(80, 20, 0), 0, 1000),
        "lambda": (r(1.0, 0.01, 3), 0.97, 1.03),
    }
    rpm = (r(2550, 80, 0), 2000, 3000) if fast else (r(820, 40, 0), 600, 1100)
    ok = all(lo <= v <= hi for v, lo, hi in g.values()) and rpm[1] <= rpm[0] <= rpm[2]
    def vmm(n, t):
        return "<%s><value>%s</value><min>%s</min><max>%s</max></%s>" % ((n,) + t + (n,))
    xml = "<%s>\n<measures>\n%s\n</measures>\n<values>%s</values>\n</%s>" % (
        tag, "\n".join(vmm(n, t) for n, t in g.items()), vmm("rpm", rpm), tag)
    return xml, ok


def opacity_block(limit, fail):
    accs, ks = [], []
    for _ in range(3):
        k_max = r(2.8 if fail else 0.9, 0.15)
        k_min = r(0.05, 0.02)
        n = lambda k: round(100 * (1 - math.exp(-k * 0.43)), 1)  # noqa: E731  N % over 0.43 m
        ks.append(k_max)
        accs.append("<acceleration><kMin>%s</kMin><kMax>%s</kMax><NMin>%s</NMin><NMax>%s</NMax>"
                    "<riseTime>%s</riseTime><rpmMin>%d</rpmMin><rpmMax>%d</rpmMax></acceleration>"
                    % (k_min, k_max, n(k_min), n(k_max), r(0.75, 0.1), r(800, 30), r(4550, 150)))
    k_avg = round(sum(ks) / len(ks), 2)
    xml = ("<accelerations>\n<values><basic><kAvg>%s</kAvg></basic></values>\n%s\n"
           "</accelerations>" % (k_avg, "\n".join(accs)))
    return xml, k_avg <= limit


def make_result(req, fail):
    cat = str(req.get("category", "light vehicle"))
    parts, ok = [], True
    if cat == "diesel":
        try:
            limit = float(req.get("opa", {}).get("kavg"))
        except (TypeError, ValueError, AttributeError):
            limit = 0
        xml, ok = opacity_block(limit if limit > 0 else 1.5, fail)
        parts.append(xml)
    else:
        moto = cat == "motorcycle"
        for tag, fast in (("idle", False), ("fastIdle", True))[:1 if moto else 2]:
            xml, good = gas_block(tag, fast, moto, fail)
            parts.append(xml)
            ok = ok and good
    ctg = str(req.get("ctg_enabled", False)).lower()
    cond = ("<conditioning><eval>pass</eval><oilTemp><value>%d</value><min>60</min>"
            "<max>150</max></oilTemp></conditioning>" % random.randint(82, 92))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<result>\n<overall>%s</overall>\n<data>\n'
            "<ctg_enabled>%s</ctg_enabled>\n%s\n%s\n</data>\n</result>\n"
            % ("pass" if ok else "fail", "true" if ctg == "true" else "false", cond,
               "\n".join(parts)))


def status():
    with lock:
        if run["t0"] is None:
            return "0"
        return "2" if time.monotonic() - run["t0"] >= cfg["duration"] else "1"


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return out.decode("utf-8", "replace")
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n).decode("utf-8", "replace") if n else ""

    def reply(self, code, text, ctype="text/plain; charset=utf-8"):
        data = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any("GET", "")

    def do_POST(self):
        self.handle_any("POST", self.body())

    def handle_any(self, method, body):
        u = urlsplit(self.path)
        path = u.path.strip("/")
        if path == "status":
            return self.reply(200, status())
        if path == "result":
            if status() != "2":
                say("GET /result before the run is done -> 409")
                return self.reply(409, "not ready")
            with lock:
                if run["xml"] is None:
                    run["xml"] = make_result(run["req"], cfg["fail"])
                    say("result ready: %s" % run["xml"].split("<overall>")[1].split("<")[0])
                xml = run["xml"]
            return self.reply(200, xml, "application/xml; charset=utf-8")
        if path == "lunch" and method == "POST":
            try:
                req = json.loads(body)
                if not isinstance(req, dict):
                    raise ValueError("not an object")
            except ValueError as e:
                say("POST /lunch bad JSON (%s): %.200s" % (e, body))
                return self.reply(400, "bad JSON")
            with lock:
                run.update(req=req, t0=time.monotonic(), xml=None)
            say("POST /lunch plate=%s category=%s fuel=%s kavg=%s ctg=%s -> run %.1f s"
                % (req.get("plate"), req.get("category"), (req.get("gas") or {}).get("fuel"),
                   (req.get("opa") or {}).get("kavg"), req.get("ctg_enabled"), cfg["duration"]))
            return self.reply(200, "OK")
        if path == "keypress":
            try:
                key = json.loads(body).get("value_str")
            except (ValueError, AttributeError):
                key = body
            say("POST /keypress %s" % key)
            return self.reply(200, "OK")
        if path in LAUNCHER:
            text = (u.query + " " + body).strip()
            last = last_body.setdefault(path, [None, 0])
            if last[0] == text:
                last[1] += 1
            else:
                rep = " (previous repeated %d x)" % last[1] if last[1] else ""
                last[:] = [text, 0]
                say("%s /%s %.300s%s" % (method, path, text, rep))
            return self.reply(200, "OK")
        say("%s %s -> 404 %.200s" % (method, self.path, body))
        self.reply(404, "unknown path")


def main():
    p = argparse.ArgumentParser(description="gas analyser / launcher stand-in")
    p.add_argument("--host", default="127.0.0.7")
    p.add_argument("--port", type=int, default=8091)
    p.add_argument("--duration", type=float, default=5.0, help="run length, s")
    p.add_argument("--fail", action="store_true", help="results fail")
    p.add_argument("--seed", type=int, help="random seed")
    args = add_common_args(p).parse_args()
    random.seed(args.seed)
    cfg.update(fail=args.fail, duration=args.duration)
    srv = ThreadingHTTPServer((args.host, args.port), Handler)
    srv.daemon_threads = True
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    say("GAS stand-in on http://%s:%d, run %.1f s" % (args.host, args.port, args.duration))
    ready()

    def on_line(line):
        cmd, _, val = line.partition(" ")
        if cmd in ("pass", "fail"):
            cfg["fail"] = cmd == "fail"
        elif cmd == "duration" and val:
            cfg["duration"] = float(val)
        else:
            say("unknown command %r (pass | fail | duration N)" % line)
            return
        say("ok %s" % line)

    run_forever(args, on_line=on_line, on_exit=srv.server_close)


if __name__ == "__main__":
    main()
