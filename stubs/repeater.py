#!/usr/bin/env python3
# repeater.py - stand-in for the repeater display (large screen at the test stand), for tests
# and local runs only. Python 3 standard library only.
#
# Start:  python3 stubs/repeater.py [--host 127.0.0.1] [--port 22101]
# Prints "ready" once bound, then one line each time what it would show changes:
#   <sender ip> <app_tryb> axle=<app_nr_osi> <key>=<value> ... | "<message>" <#AARRGGBB>
# Ends on stdin EOF (unless --no-stdin), SIGTERM or SIGINT.
#
# Frames, as read from the app (Repetytor_IP), one UDP datagram each, ASCII:
#   "Multiline Android\r\n" then "key=>value\r\n" lines then an empty line. app_komunikat is
#   Base64 (wrapped with '\n' every 76 chars) of the UTF-16LE message; it is decoded here.
#   The checklist frame has no header: "app_tryb=>RP_TRYB_SCHK\r\nchklist_data=><Base64 of UTF-8
#   JSON list of groups {group_name, list:[{description, result}]}>\r\n".
import argparse
import base64
import binascii
import json
import os
import socket
import sys
import threading

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from stubcommon import add_common_args, ready, run_forever, say  # noqa: E402

HIDDEN = ("app_tryb", "app_nr_osi", "app_nr_osi_visible", "app_komunikat",
          "app_komunikat_color", "chklist_data")


def b64(value):
    return base64.b64decode("".join(value.split()), validate=False)


def parse(data):
    text = data.decode("ascii", "replace")
    kv = {}
    for line in text.split("\r\n"):
        if "=>" in line:
            k, v = line.split("=>", 1)
            kv[k.strip()] = v
    return text.startswith("Multiline Android\r\n"), kv


def render(kv):
    tryb = kv.get("app_tryb", "?")
    out = [tryb]
    if "app_nr_osi" in kv:
        out.append("axle=%s" % kv["app_nr_osi"])
    out += ["%s=%s" % (k, v.strip()) for k, v in kv.items() if k not in HIDDEN]
    if "chklist_data" in kv:
        try:
            groups = json.loads(b64(kv["chklist_data"]).decode("utf-8") or "[]")
            for g in groups:
                items = g.get("list", [])
                out.append("[%s: %s]" % (g.get("group_name", ""), ", ".join(
                    "%s=%s" % (i.get("description", ""), i.get("result", "")) for i in items)))
        except (ValueError, binascii.Error) as e:
            out.append("chklist_data undecodable (%s)" % e)
    if "app_komunikat" in kv:
        try:
            msg = b64(kv["app_komunikat"]).decode("utf-16-le")
        except (ValueError, binascii.Error) as e:
            msg = "<undecodable: %s>" % e
        out.append('| "%s" %s' % (msg.replace("\n", "\\n"), kv.get("app_komunikat_color", "")
                                  .strip()))
    return " ".join(out)


def main():
    p = argparse.ArgumentParser(description="repeater display stand-in")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=22101)
    a = add_common_args(p).parse_args()
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind((a.host, a.port))
    shown = {}

    def loop():
        while True:
            data, addr = sock.recvfrom(65535)
            header, kv = parse(data)
            if not kv:
                say("%s: unreadable datagram %r" % (addr[0], data[:60]))
                continue
            line = render(kv)
            if not header and kv.get("app_tryb") != "RP_TRYB_SCHK":
                line += " (no header)"
            if shown.get(addr[0]) != line:
                shown[addr[0]] = line
                say("%s %s" % (addr[0], line))

    threading.Thread(target=loop, daemon=True).start()
    say("repeater on udp %s:%d" % (a.host, a.port))
    ready()
    run_forever(a)


if __name__ == "__main__":
    main()
