# stubcommon.py - small helpers shared by the device stand-ins in this folder
# (stand-ins for tests and local runs; not a device driver). Standard library only.
#
# API (keep it minimal):
#   STX, ETX, ETB             control characters as 1-char str ('\x02', '\x03', '\x17')
#   say(msg)                  print "<seconds since start> msg" to stdout, flushed
#   ready()                   print "ready", flushed (call once the socket is listening)
#   frame(pairs, sep)         STX + "k=v" items each followed by sep + ETX;
#                             pairs is a list of (key, value); with last_sep=False the
#                             last item has no trailing separator
#   parse_kv(text)            frame body -> dict; STX/ETX dropped, items split on ETB or ';',
#                             items without '=' ignored, key=value split on the first '='
#   FrameSplitter             .feed(bytes) -> list of complete STX...ETX frames (str, markers
#                             removed); bytes before STX are dropped
#   add_common_args(parser)   adds --no-stdin
#   run_forever(args, on_line=None, on_exit=None)
#                             blocks the main thread until stdin EOF (unless --no-stdin),
#                             SIGTERM or SIGINT; each stdin line (stripped, non-empty) goes to
#                             on_line(line); then calls on_exit() and ends the process (code 0)
#   serve_clients(host, port, client, *args)
#                             listens on host:port (TCP); each connection gets
#                             client(conn, addr, *args) in its own daemon thread; returns the
#                             listening socket
import os
import signal
import socket
import sys
import threading
import time

STX, ETX, ETB = "\x02", "\x03", "\x17"
_T0 = time.monotonic()
try:  # never die on a message the console encoding cannot show
    sys.stdout.reconfigure(errors="backslashreplace")
except (AttributeError, ValueError):
    pass
_out_lock = threading.Lock()


def say(msg):
    with _out_lock:
        sys.stdout.write("%8.2f %s\n" % (time.monotonic() - _T0, msg))
        sys.stdout.flush()


def ready():
    with _out_lock:
        sys.stdout.write("ready\n")
        sys.stdout.flush()


def frame(pairs, sep=ETB, last_sep=True):
    items = ["%s=%s" % (k, v) for k, v in pairs]
    body = sep.join(items) + (sep if last_sep and items else "")
    return STX + body + ETX


def parse_kv(text):
    out = {}
    for item in text.replace(STX, "").replace(ETX, "").replace(";", ETB).split(ETB):
        if "=" in item:
            k, v = item.split("=", 1)
            out[k.strip()] = v.strip()
    return out


class FrameSplitter:
    def __init__(self):
        self.buf = None  # None = waiting for STX

    def feed(self, data):
        frames = []
        for ch in data.decode("latin-1"):
            if ch == STX:
                self.buf = []
            elif ch == ETX:
                if self.buf is not None:
                    frames.append("".join(self.buf))
                self.buf = None
            elif self.buf is not None:
                self.buf.append(ch)
        return frames


def serve_clients(host, port, client, *args):
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind((host, port))
    srv.listen(4)

    def accept_loop():
        while True:
            conn, addr = srv.accept()
            threading.Thread(target=client, args=(conn, addr) + args, daemon=True).start()

    threading.Thread(target=accept_loop, daemon=True).start()
    return srv


def add_common_args(parser):
    parser.add_argument("--no-stdin", action="store_true",
                        help="do not watch stdin (run until SIGTERM/SIGINT)")
    return parser


def run_forever(args, on_line=None, on_exit=None):
    done = threading.Event()

    def stdin_reader():
        for line in sys.stdin:
            line = line.strip()
            if line and on_line:
                try:
                    on_line(line)
                except Exception as e:  # a bad command must not kill the stand-in
                    say("command error: %r" % e)
        done.set()

    if not getattr(args, "no_stdin", False):
        threading.Thread(target=stdin_reader, daemon=True).start()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *_: done.set())
    while not done.wait(0.5):
        pass
    if on_exit:
        try:
            on_exit()
        except Exception:
            pass
    say("exit")
    sys.stdout.flush()
    os._exit(0)
