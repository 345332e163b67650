#!/usr/bin/env bash
# otc_share.sh - stand-in for the OTC-LAN file share (Samba), for tests and local runs only.
# Needs Debian's samba package (smbd, smbpasswd) and root; binds 127.0.0.1:445 only.
#
#   stubs/otc_share.sh start    set up, start smbd in the background, print "ready" once
#                               127.0.0.1:445 answers, return (smbd pid in $OTC_RUN/smbd.pid)
#   stubs/otc_share.sh run      the same, then stay in the foreground; SIGTERM/SIGINT stops smbd
#   stubs/otc_share.sh stop     stop the smbd started here (by its recorded pid)
#   stubs/otc_share.sh ci       rewrite the CI files only (the share may be running)
#   stubs/otc_share.sh verify   check the EMPREINTE of every RES/*.V the app wrote
#   stubs/otc_share.sh status
# Settings (environment): OTC_RUN (default /tmp/otc-lan-run), OTC_USER / OTC_PASS (default
# otc / otc; the app's smb_username / smb_password), OTC_VEHICLES (default
# stubs/otc_vehicles.txt: plate;make;model;gvrw;category;time;class).
#
# The app (MobileFQAS, CIReader) reads smb://<server_ip>/OTC-LAN/CI/* every tick and writes
# RES/<plate>.V and SYNC/<brand>_<model>_<serial>.SYNC. Share layout: $OTC_RUN/share/{CI,RES,SYNC}.
# CI file: "KEY=value" lines ending in CRLF (C001 plate, C006 make, C007 model, C009 gvrw,
# C011 category, C012 time, C023 class 1-4), then EMPREINTE=<SHA-1, upper-case hex, of all the
# text up to and including "EMPREINTE=", as ASCII with CRLF line ends> and CRLF.
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${OTC_RUN:-/tmp/otc-lan-run}
U=${OTC_USER:-otc}
P=${OTC_PASS:-otc}
VEH=${OTC_VEHICLES:-$HERE/otc_vehicles.txt}
CONF=$RUN/smb.conf
SHARE=$RUN/share
PIDFILE=$RUN/smbd.pid

say() { echo "otc_share: $*"; }

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

kv() { if [ -n "$2" ]; then printf '%s=%s\r\n' "$1" "$2"; fi; }

write_ci() {
    mkdir -p "$SHARE/CI"
    rm -f "$SHARE/CI"/*
    local now n=0 plate make model gvrw cat time cls f sum
    now=$(date +%d%m%Y%H%M%S)
    while IFS=';' read -r plate make model gvrw cat time cls || [ -n "$plate" ]; do
        case "$plate" in '' | '#'*) continue ;; esac
        cls=${cls%$'\r'}
        [ "$time" = now ] && time=$now
        f="$SHARE/CI/$(printf '%s' "$plate" | tr -d ' -').CI"
        {
            kv C001 "$plate"; kv C006 "$make"; kv C007 "$model"; kv C009 "$gvrw"
            kv C011 "$cat"; kv C012 "$time"; kv C023 "$cls"
            printf 'EMPREINTE='
        } >"$f"
        sum=$(sha1sum <"$f" | cut -c1-40 | tr a-f A-F)
        printf '%s\r\n' "$sum" >>"$f"
        n=$((n + 1))
    done <"$VEH"
    chown -R "$U" "$SHARE/CI"
    say "wrote $n CI files from $VEH"
}

setup() {
    command -v smbd >/dev/null || { say "smbd not found (apt-get install samba)"; exit 1; }
    mkdir -p "$RUN"/{private,state,lock,cache,pid,ncalrpc,bind-dns,usershares,log} \
        "$SHARE"/{CI,RES,SYNC}
    chmod 755 "$RUN" "$SHARE"
    chmod 700 "$RUN/private"
    sed -e "s#/tmp/otc-lan-run#$RUN#g" -e "s#^\(\s*\(valid\|force\) user[s]* = \).*#\1$U#" \
        "$HERE/smb.conf" >"$CONF"
    if ! id -u "$U" >/dev/null 2>&1; then
        useradd --system --no-create-home --home-dir /nonexistent --shell /usr/sbin/nologin "$U"
        say "created system user $U"
    fi
    printf '%s\n%s\n' "$P" "$P" | smbpasswd -c "$CONF" -s -a "$U" >>"$RUN/log/smbpasswd.out" 2>&1
    chown -R "$U" "$SHARE"
    chmod 775 "$SHARE"/{CI,RES,SYNC}
    write_ci
}

start() {
    if running; then say "already running, pid $(cat "$PIDFILE")"; echo ready; return 0; fi
    setup
    # No --no-process-group: smbd then leads its own process group, and the SIGTERM it sends
    # to its group on shutdown cannot reach the caller (a test runner) of this script.
    smbd --foreground -s "$CONF" </dev/null >"$RUN/log/smbd.out" 2>&1 &
    echo $! >"$PIDFILE"
    for _ in $(seq 100); do
        if ! running; then
            say "smbd ended:"; tail -n 20 "$RUN/log/smbd.out" "$RUN/log/smbd.log" 2>/dev/null; exit 1
        fi
        if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
            say "smbd pid $(cat "$PIDFILE"): smb://127.0.0.1/OTC-LAN/ user $U, folder $SHARE"
            echo ready
            return 0
        fi
        sleep 0.2
    done
    say "smbd did not answer on 127.0.0.1:445"; stop; exit 1
}

stop() {
    if ! running; then say "not running"; rm -f "$PIDFILE"; return 0; fi
    local pid kids
    pid=$(cat "$PIDFILE")
    kids=$(ps -o pid= --ppid "$pid" 2>/dev/null || true)
    kill -TERM "$pid" $kids 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -KILL "$pid" $kids 2>/dev/null || true
    rm -f "$PIDFILE"
    say "stopped smbd pid $pid"
}

verify() {
    python3 - "$SHARE/RES" <<'EOF'
import glob, hashlib, os, sys
files = sorted(glob.glob(os.path.join(sys.argv[1], "*.V")))
bad = 0
for f in files:
    text = open(f, "rb").read().decode("ascii", "replace")
    i = text.find("EMPREINTE=")
    if i < 0:
        print("BAD  %s: no EMPREINTE" % f); bad += 1; continue
    head = text[:i + len("EMPREINTE=")]
    want = hashlib.sha1(head.encode("ascii", "replace")).hexdigest().upper()
    got = text[i + len("EMPREINTE="):].split("\r\n")[0]
    keys = [l.split("=")[0] for l in head.split("\r\n") if "=" in l]
    ok = got == want and "[IDENTIFICATION]" in head and "[MESURES]" in head and "[CRC]" in head
    bad += not ok
    print("%s %s: %s" % ("OK  " if ok else "BAD ", os.path.basename(f), " ".join(keys)))
print("%d file(s), %d bad" % (len(files), bad))
sys.exit(1 if bad or not files else 0)
EOF
}

case "${1:-}" in
start) start ;;
run)
    start
    trap 'stop; exit 0' TERM INT
    while running; do sleep 1 & wait $!; done
    say "smbd ended"; exit 1 ;;
stop) stop ;;
ci) write_ci ;;
verify) verify ;;
status) if running; then say "running, pid $(cat "$PIDFILE")"; else say "not running"; exit 1; fi ;;
*) sed -n '2,13p' "$0"; exit 2 ;;
esac
