#!/usr/bin/env python3
"""Stand-in for the station server, for tests and local runs. It is NOT the real server.

Written from the app's own callers (communication/TcpConnection.java, RestConnection.java,
restLogger/RestService.java). One process serves both modes:
  TCP  :21301  STX..ETX frames of ';'-separated key=value blocks (TcpConnection)
  HTTP :8080   REST calls of RestConnection
  HTTP :8099   POST /multi_log of the REST logger
Every answer is computed from the data files in ./station/ (users.json, vehicles.json, lines.xml,
checklist.xml, limits.json, station.json) and from what the app sends. State lives in memory.

Start:  python3 stubs/station_server.py [--host 127.0.0.1] [--tcp-port 21301] [--http-port 8080]
        [--log-port 8099] [--data DIR] [--server-version V] [--min-client-version V]
        [--distname NAME] [--auto-register N] [--no-stdin]
It prints "ready" once all listeners are up and exits on stdin EOF (unless --no-stdin) or SIGTERM.
stdin lines: "register <phoneId>" completes a pending phone registration;
             "register <phoneId> <login>" registers a phone for a user directly.

stdout event lines (one per recorded event, fields separated by one space):
  ready
  tcp-connect <peer>                  | tcp-close <peer>
  login <tcp|rest> <login> <phone> <ok|bad-login|not-inspector|unregistered> [pin=<restPin>]
  token <login|-> <ok|bad>            | logout <tcp|rest> <login> <phone>
  register-pending <phone> <login> <registrationPin>   | registered <phone> <login>
  line <phone> <idLine>               (REST change-line)
  lock <line> <dev> <phone>           | unlock <line> <dev> <phone>
  vehicle-taken <id_badania> <phone>  | vehicle-refused <id_badania> <phone> <holder>
  start <id_badania> <phone> <login>
  odometer <id_badania> <value>
  result <tcp|rest> <id_badania> <KIND> <axle|-> <True|False> <reason...>
     KIND: UNX TUZ RH_rob RH_pos RH_awa ST20 SLM HLT GAS OPA SZX FINGER
  photo <tcp|rest> <id_badania> <checkId> <base64Length>
  finish <id_badania> <phone>         | leave-stage <id_badania> <phone>
  log <text>                          (body "value" of POST /multi_log)
  checklist-skipped <line>            (line not in checklist.xml, so nothing is sent)
  register-failed <phone> | error <tcp|rest> ...
"""
import argparse, base64, json, os, re, secrets, signal, socketserver, sys, threading, time
import urllib.parse
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STX, ETX, ETB = '\x02', '\x03', '\x17'
LOCK_TTL = 10.0          # s without a tick / locked-devices poll before a device lock lapses
_print_lock = threading.Lock()

def event(*parts):
    line = ' '.join(str(p) for p in parts).replace('\n', ' ').replace('\r', ' ')
    with _print_lock:
        sys.stdout.write(line + '\n')
        sys.stdout.flush()

# ----------------------------------------------------------------------------- data files
class Data:
    def __init__(self, d, args):
        load = lambda n: json.load(open(os.path.join(d, n), encoding='utf-8'))
        self.users = {u['login']: u for u in load('users.json')}
        self.vehicles = load('vehicles.json')
        self.limits = load('limits.json')
        st = load('station.json')
        self.distname = args.distname or st.get('distname', 'Standard')
        self.server_version = args.server_version or st.get('server_version', '1.3.0.8')
        self.min_client = args.min_client_version or st.get('min_client_version', '3.1')
        self.demo = bool(st.get('demo', False))
        self.auto_register = args.auto_register if args.auto_register is not None else int(st.get('auto_register', 3))
        self.lines_xml = open(os.path.join(d, 'lines.xml'), encoding='utf-8').read()
        self.checklist_xml = open(os.path.join(d, 'checklist.xml'), encoding='utf-8').read()
        self.lines = parse_lines(self.lines_xml)
        self.checklist = parse_checklist(self.checklist_xml)

    def vehicle(self, id_badania=None, id_pojazdu=None):
        for v in self.vehicles:
            if id_badania is not None and v['id_badania'] == id_badania: return v
            if id_pojazdu is not None and v['id_pojazdu'] == id_pojazdu: return v
        return None

    def line_devices(self, line):
        return [d['typ'] for d in self.lines.get(line, [])]

def parse_lines(text):
    """Same reading as LineConfigurationManager.readStructureFromFile: every <linia> anywhere,
    every <urzadzenie> below it; missing attributes read as ''."""
    out = {}
    for linia in ET.fromstring(text.encode('utf-8')).iter('linia'):
        out[linia.get('id', '')] = [{k: u.get(k, '') for k in ('typ', 'ip', 'ip_repetytor', 'protokol', 'param')}
                                    for u in linia.iter('urzadzenie')]
    return out

def parse_checklist(text):
    """Same reading as ChecklistLoader: direct children of the root; each <punkt> goes to every
    line of the latest <Line_names> block and to the '' list."""
    out, names = {}, ['']
    for e in ET.fromstring(text.encode('utf-8')):
        if e.tag == 'Line_names':
            names = [''] + [(l.text or '') for l in e.iter('Line')]
        elif e.tag == 'punkt':
            for n in names:
                out.setdefault(n, []).append({'id': int(e.get('id')), 'opis': e.get('nazwa', ''),
                                              'widoczny': 'true' in e.get('dostepny', ''),
                                              'grupa': 'true' in e.get('grupa', '')})
    return out

# ----------------------------------------------------------------------------- shared state
class State:
    def __init__(self):
        self.lock = threading.RLock()
        self.tokens = {}        # TCP token -> login
        self.pending = {}       # phone -> {login, pin, polls, done}
        self.sessions = {}      # REST pin -> {login, phone, line, vehicle}
        self.locks = {}         # (line, dev) -> [phone, last_seen]
        self.taken = {}         # id_badania -> phone
        self.odometer = {}      # id_badania -> value
        self.started, self.finished = set(), set()
        self.results, self.photos = [], []

DATA = None
S = State()

def phone_ok(user, phone):
    return '*' in user.get('phones', []) or phone in user.get('phones', [])

def check_login(login, pin, phone):
    """-> ('ok', user) | ('bad-login'|'not-inspector', None) | ('unregistered', (new?, regPin))"""
    u = DATA.users.get(login)
    if u is None or str(u['pin']) != pin: return 'bad-login', None
    if not u.get('inspector', True): return 'not-inspector', None
    with S.lock:
        if phone_ok(u, phone): return 'ok', u
        p = S.pending.get(phone)
        if p is None:
            p = S.pending[phone] = {'login': login, 'pin': '%04d' % secrets.randbelow(10000), 'polls': 0, 'done': False}
            event('register-pending', phone, login, p['pin'])
            return 'unregistered', (True, p['pin'])
        poll_registration(phone)
        return ('ok', u) if phone_ok(u, phone) else ('unregistered', (False, p['pin']))

def poll_registration(phone):
    """One poll of a pending registration; completes it after --auto-register polls.
    Returns the registration PIN once the phone is registered, else None."""
    with S.lock:
        p = S.pending.get(phone)
        if p is None: return None
        p['polls'] += 1
        if not p['done'] and DATA.auto_register > 0 and p['polls'] >= DATA.auto_register:
            complete_registration(phone)
        return p['pin'] if p['done'] else None

def complete_registration(phone, login=None):
    with S.lock:
        p = S.pending.get(phone)
        login = login or (p and p['login'])
        if not login or login not in DATA.users: return False
        DATA.users[login].setdefault('phones', []).append(phone)
        if p: p['done'] = True
        event('registered', phone, login)
        return True

def expire_locks():
    now = time.time()
    for k, (ph, seen) in list(S.locks.items()):
        if now - seen > LOCK_TTL:
            del S.locks[k]; event('unlock', k[0], k[1], ph)

def release_locks(phone, keep=None):
    for k, (ph, _) in list(S.locks.items()):
        if ph == phone and k != keep:
            del S.locks[k]; event('unlock', k[0], k[1], ph)

def take_device(line, dev, phone):
    """Locks dev on line for phone (one device per phone). False if another phone holds it."""
    with S.lock:
        expire_locks()
        if dev not in DATA.line_devices(line):
            release_locks(phone); return True
        holder = S.locks.get((line, dev))
        if holder and holder[0] != phone: return False
        release_locks(phone, keep=(line, dev))
        if not holder: event('lock', line, dev, phone)
        S.locks[(line, dev)] = [phone, time.time()]
        return True

def busy_for(line, phone):
    with S.lock:
        expire_locks()
        for k, v in S.locks.items():
            if v[0] == phone: v[1] = time.time()
        return [d for (l, d), (ph, _) in S.locks.items() if l == line and ph != phone]

def take_vehicle(id_badania, phone):
    with S.lock:
        holder = S.taken.get(id_badania)
        if holder and holder != phone:
            event('vehicle-refused', id_badania, phone, holder); return False
        for k, ph in list(S.taken.items()):
            if ph == phone and k != id_badania: del S.taken[k]
        S.taken[id_badania] = phone
        event('vehicle-taken', id_badania, phone)
        return True

def set_odometer(id_badania, value):
    with S.lock: S.odometer[id_badania] = value
    event('odometer', id_badania, value)

def finish(id_badania, phone):
    with S.lock:
        S.finished.add(id_badania); S.taken.pop(id_badania, None)
    event('finish', id_badania, phone)

def queue():
    with S.lock:
        return [v for v in DATA.vehicles if v['id_badania'] not in S.finished]

def odo(v):
    with S.lock: return S.odometer.get(v['id_badania'], v.get('stan_licznika', 0))

# ----------------------------------------------------------------------------- verdicts
def num(x):
    try:
        f = float(str(x).split('|')[0])
        return None if f != f else f
    except (TypeError, ValueError):
        return None

def evaluate(kind, d, id_badania):
    """One verdict function for TCP and REST. d is the normalised result; -> (bool, reason)."""
    L, v = DATA.limits, DATA.vehicle(id_badania=id_badania) or {}
    if kind == 'UNX':
        return abs(d['value']) <= L['unx_max_abs_m_per_km'], 'value=%s max=%s' % (d['value'], L['unx_max_abs_m_per_km'])
    if kind == 'TUZ':
        lo = min(d['left'], d['right'])
        ok = lo >= L['tuz_min_adhesion_pct'] and d['diff'] <= L['tuz_max_diff_pct']
        return ok, 'min=%s diff=%s' % (lo, d['diff'])
    if kind.startswith('RH_'):
        eff_key = {'RH_rob': 'rh_service_min_efficiency_pct', 'RH_pos': 'rh_parking_min_efficiency_pct',
                   'RH_awa': 'rh_emergency_min_efficiency_pct'}[kind]
        ok, why = d['diff'] <= L['rh_max_diff_pct'], 'diff=%s' % d['diff']
        if d['weight'] > 0:   # forces in kN, axle weights in kg; no weight -> no efficiency check
            eff = (d['left'] + d['right']) * 1000.0 / (d['weight'] * 9.81) * 100.0
            ok, why = ok and eff >= L[eff_key], why + ' eff=%.1f' % eff
        return ok, why
    if kind == 'ST20':
        if d['exempted']: return True, 'exempted'
        return d['speed'] <= d['set'] + L['st20_tolerance_kmh'], 'speed=%s set=%s' % (d['speed'], d['set'])
    if kind == 'SLM':
        if d['source'] == 'KLAKSON': return d['db'] >= L['slm_horn_min_db'], 'horn db=%s' % d['db']
        return d['db'] <= L['slm_engine_max_db'], 'engine db=%s' % d['db']
    if kind == 'HLT':
        ok, why = True, []
        for lamp in d['lamps']:
            if lamp.get('low_v') is not None:   # cm at 10 m, as the tester and the app give it; /10 -> %
                ok &= L['hlt_low_beam_v_min_pct'] <= abs(lamp['low_v']) / 10 <= L['hlt_low_beam_v_max_pct']
                why.append('lowV=%s' % lamp['low_v'])
            if lamp.get('high_cd') is not None:
                ok &= lamp['high_cd'] <= L['hlt_high_beam_max_cd']; why.append('cd=%s' % lamp['high_cd'])
        return ok, ' '.join(why) or 'no-values'
    if kind == 'GAS':
        ok = (d['co_idle'] is None or d['co_idle'] <= L['gas_co_idle_max_pct']) and \
             (d['co_fast'] is None or d['co_fast'] <= L['gas_co_fast_idle_max_pct'])
        return ok, 'co_idle=%s co_fast=%s' % (d['co_idle'], d['co_fast'])
    if kind == 'OPA':
        kmax = float(v.get('kavg') or L['opa_k_max_default'])
        return d['k'] is not None and d['k'] <= kmax, 'k=%s max=%s' % (d['k'], kmax)
    if kind == 'SZX':
        bad = [i for i, w in d['items'].items() if int(w) == 2]
        return not bad, 'bad=' + (','.join(str(i) for i in bad) or '-')
    return False, 'unknown-kind'

def record(mode, id_badania, kind, axle, d):
    ok, why = evaluate(kind, d, id_badania)
    with S.lock: S.results.append((mode, id_badania, kind, axle, ok, d))
    event('result', mode, id_badania, kind, '-' if axle is None else axle, ok, why)
    return ok

def from_tcp_report(kv):
    """kv: list of (key, value) between ML_RAPORT_START and ML_RAPORT_END -> [(kind, axle, d)]."""
    groups, out = {}, []
    for k, val in kv:
        m = re.match(r'^(.*)\[(-?\d+)\]$', k)
        name, idx = (m.group(1), int(m.group(2))) if m else (k, None)
        if name == 'UNX': out.append(('UNX', idx, {'value': num(val)}))
        elif name.startswith('TUZ_'): groups.setdefault(('TUZ', idx), {})[name[4:]] = val
        elif name[:6] in ('RH_HR_', 'RH_HP_', 'RH_HA_'):
            kind = {'HR': 'RH_rob', 'HP': 'RH_pos', 'HA': 'RH_awa'}[name[3:5]]
            groups.setdefault((kind, idx), {})[name[6:]] = val
        elif name.startswith('ST20_'): groups.setdefault(('ST20', None), {})[name[5:]] = val
        elif name == 'SLM': out.append(('SLM', None, {'db': num(val), 'source': 'SILNIK'}))
        elif name == 'HLT':
            j = json.loads(val)
            out.append(('HLT', None, {'lamps': [{'low_v': num(j.get(lo, {}).get('V')), 'high_cd': num(j.get(hi, {}).get('c'))}
                                                for lo, hi in (('ML', 'DL'), ('MP', 'DP'))]}))
        elif name.startswith('GAS_'): groups.setdefault(('GAS', None), {})[name[4:]] = val
        elif name.startswith('OPA_'): groups.setdefault(('OPA', None), {})[name[4:]] = val
        elif name == 'szx_l': groups.setdefault(('SZX', None), {})[idx] = val
        elif name.startswith('Finger_p_'): groups.setdefault(('FINGER', None), {})[name[9:]] = val
    for (kind, idx), g in groups.items():
        if kind == 'TUZ': d = {'left': num(g.get('SPL')) or 0, 'right': num(g.get('SPP')) or 0, 'diff': num(g.get('RSP')) or 0}
        elif kind.startswith('RH_'):
            d = {'left': num(g.get('SHL')) or 0, 'right': num(g.get('SHP')) or 0, 'diff': num(g.get('RSH')) or 0,
                 'weight': (num(g.get('WAG_L')) or 0) + (num(g.get('WAG_P')) or 0)}
        elif kind == 'ST20': d = {'exempted': 'exempted' in g, 'speed': num(g.get('speed')) or 0, 'set': num(g.get('set_speed')) or 0}
        elif kind == 'GAS': d = {'co_idle': num(g.get('LI_CO')), 'co_fast': num(g.get('HI_CO'))}
        elif kind == 'OPA': d = {'k': num(g.get('kAvg'))}
        elif kind == 'SZX': d = {'items': g}
        else: d = g
        out.append((kind, idx, d))
    return out

REST_KIND = {'M_UNX': 'UNX', 'M_TUZ': 'TUZ', 'M_RHrob': 'RH_rob', 'M_RHpos': 'RH_pos', 'M_RHawa': 'RH_awa',
             'M_SpeedTest': 'ST20', 'M_SILNIK': 'SLM', 'M_KLAKSON': 'SLM', 'M_LightTest': 'HLT',
             'M_Gasbox': 'GAS', 'M_Opabox': 'OPA', 'M_CHECKLIST': 'SZX'}

def from_rest_result(rtype, j):
    """Result JSON of RestConnection (ResultUnx, ResultTuz, ResultRh, ...) -> (kind, axle, d)."""
    kind = REST_KIND[rtype]
    g = lambda k, o=j: num(o.get(k)) or 0
    if kind == 'UNX': d = {'value': g('result')}
    elif kind == 'TUZ': d = {'left': g('wL'), 'right': g('wP'), 'diff': g('diff')}
    elif kind.startswith('RH_'):
        d = {'left': g('silaKoncowaL'), 'right': g('silaKoncowaP'), 'diff': g('difference'),
             'weight': g('waga_raport_L') + g('waga_raport_P')}
    elif kind == 'ST20': d = {'exempted': bool(j.get('exempted')), 'speed': g('averageResult'), 'set': g('setSpeed')}
    elif kind == 'SLM': d = {'db': g('maxValue'), 'source': j.get('testType') or rtype[2:]}
    elif kind == 'HLT':
        d = {'lamps': [{'low_v': num((j.get(s) or {}).get('Mijania_V')), 'high_cd': num((j.get(s) or {}).get('Drogowe_cd'))}
                       for s in ('Do_wyslania_L', 'Do_wyslania_P')]}
    elif kind == 'GAS':
        gas = j.get('gas') or {}
        d = {'co_idle': num((gas.get('idle') or {}).get('co')), 'co_fast': num((gas.get('fastIdle') or {}).get('co'))}
    elif kind == 'OPA': d = {'k': num((j.get('opa') or {}).get('kAvg'))}
    else: d = {'items': {c.get('id'): c.get('wynik', 0) for c in j.get('checklist') or []}}
    return kind, j.get('axleNumber'), d

# ----------------------------------------------------------------------------- TCP (TcpConnection)
def clean(v):
    """Values must not break the ';' / '=' framing, and the app reads ASCII."""
    return re.sub(r'[;=\x00-\x1f]', ' ', str(v)).encode('ascii', 'replace').decode()

class TcpSession:
    def __init__(self, peer):
        self.peer, self.phone, self.line, self.user = peer, None, None, None
        self.fresh_token, self.login_time, self.want_checklist = None, 0.0, False

    def checklist_frame(self):
        if self.line not in DATA.checklist:
            event('checklist-skipped', self.line); return None
        b64 = base64.b64encode(DATA.checklist_xml.encode('utf-8')).decode()
        return 'check_list_for_szx_b64=x\n' + b64

    def on_frame(self, body):
        """One received frame -> list of frame bodies to send."""
        body = body.replace('\r', '').replace('\n', '')
        if body.startswith('SZX_IMAGE='):
            m = re.match(r'SZX_IMAGE=ID=(-?\d+),NAME=(.*),IMAGE=(.*)$', body, re.S)
            if not m: return []
            with S.lock:
                idb = next((i for i, ph in S.taken.items() if ph == self.phone), '-')
                S.photos.append((idb, int(m.group(1)), m.group(2), m.group(3)))
            event('photo', 'tcp', idb, m.group(1), len(m.group(3)))
            return ['szx_image_received=%s;' % m.group(1)]
        if body.rstrip(ETB) == 'ML':
            return ['distname=%s;CurrServerVersion=%s;MinClientAndroidVersion=%s;%sUser_token_required;' % (
                clean(DATA.distname), clean(DATA.server_version), clean(DATA.min_client), 'Demo;' if DATA.demo else '')]
        blocks = [b for b in body.split(';') if b]
        kv = [(k, v) for k, _, v in (b.partition('=') for b in blocks)]
        keys = dict(kv)
        if 'ML_RAPORT_START' in keys: return self.report(kv)
        if 'curr_line_selected_id_busy_info' in keys: return self.tick(keys)
        reply, frames = [], []
        for k, v in kv:
            if k == 'measurements_open_get_info(all)':
                q = queue()
                reply.append('measurements_open_num=%d' % len(q))
                for x in q:
                    reply += ['id_badania=%d' % x['id_badania'], 'nr_rej=' + clean(x['nr_rej']),
                              'rodzaj_pojazdu=' + clean(x['rodzaj_pojazdu']), '4x4=' + clean(x['naped4x4'])]
            elif k == 'Login_user_credentials': reply += self.login(v)
            elif k == 'User_token': reply += self.token(v)
            elif k == 'Logout_user':
                if self.user and time.time() - self.login_time > 3:   # the tick sends it while logged out
                    event('logout', 'tcp', self.user, self.phone); self.user = None
            elif k == 'set_vehicle_taken':
                idb, _, phone = v.partition(',')
                self.phone = phone or self.phone
                ok = int(idb) <= 0 or DATA.vehicle(id_badania=int(idb)) is None or take_vehicle(int(idb), self.phone)
                reply.append('vehicleFree' if ok else 'vehicleTaken')
            elif k == 'startTestOnVehicle':
                p = (v.split(',') + ['', ''])[:3]
                with S.lock: S.started.add(int(p[0]))
                event('start', p[0], p[1] or '-', p[2] or '-')
            elif k == 'get_vechicle_info_by_id_badania':
                x = DATA.vehicle(id_badania=int(v))
                if x:
                    reply += ['%s=%s' % (a, clean(b)) for a, b in (
                        ('ID_pojazdu', x['id_pojazdu']), ('nr_rejestracyjny', x['nr_rej']), ('vin', x['vin']),
                        ('dmc', x['dmc']), ('data_1ej_rejestracji', x['data_1ej_rejestracji']), ('marka', x['marka']),
                        ('model', x['model']), ('liczba_osi', x['liczba_osi']), ('kategoria_pojazdu', x['kategoria']),
                        ('Stan_licznika', odo(x)), ('rodzaj_paliwa', x['rodzaj_paliwa']),
                        ('liczba_wydechow', x['liczba_wydechow']), ('kolor', x['kolor']), ('kavg', x['kavg']))]
            elif k.startswith('update_stan_licznika_w_id_badania['):
                set_odometer(int(k[k.index('[') + 1:-1]), int(v))
            elif k == 'finish_test': finish(int(v), self.phone)
            elif k == 'get_configuration_line_file':
                frames.append('configuration_line_file=x\n' + DATA.lines_xml)
            elif k == 'get_check_list_for_szx_b64':
                if self.line is None: self.want_checklist = True   # sent after the first tick naming a line
                else: frames.append(self.checklist_frame())
        return ([';'.join(reply) + ';'] if reply else []) + [f for f in frames if f]

    def login(self, v):
        parts = v.split(',')
        self.phone = (parts[1] if len(parts) > 1 and parts[1] else self.phone) or '-'
        try: login, _, pin = base64.b64decode(parts[0] + '=' * (-len(parts[0]) % 4)).decode('utf-8').strip().partition(':')
        except Exception: login, pin = '?', ''
        res, info = check_login(login.strip(), pin.strip(), self.phone)
        event('login', 'tcp', login or '-', self.phone, res)
        if res == 'ok':
            tok = secrets.token_hex(12)
            with S.lock: S.tokens[tok] = login
            self.user, self.fresh_token, self.login_time = login, tok, time.time()
            return ['Token_new=' + tok, 'User_data_to_present=' + self.user_b64(info)]
        if res == 'unregistered':
            return ['Pin_for_registration=' + info[1]] if info[0] else ['waitingForRegistration']
        return ['User_login_required_loginError']

    def token(self, t):
        with S.lock: login = S.tokens.get(t) if t else None
        event('token', login or '-', 'ok' if login else 'bad')
        if not login: return ['User_login_required']
        if t == self.fresh_token:             # the echo of Token_new; user data already sent
            self.fresh_token = None; return []
        self.user, self.login_time = login, time.time()
        return ['User_data_to_present=' + self.user_b64(DATA.users[login])]

    @staticmethod
    def user_b64(u):
        return base64.b64encode(json.dumps({'login': u['login'], 'first_name': u['first_name'],
                                            'last_name': u['last_name']}).encode('utf-8')).decode()

    def tick(self, k):
        self.phone = k.get('Android_id') or self.phone or self.peer
        line, dev = k.get('curr_line_selected_id'), k.get('curr_line_selected_dev_type')
        if line is not None: self.line = line
        ok = take_device(line, dev, self.phone) if line is not None and dev is not None else True
        busy = busy_for(line if line is not None else k.get('curr_line_selected_id_busy_info'), self.phone)
        out = ['curr_line_busy_dev=' + '&'.join(busy) + (';curr_line_selected_dev_type_reply=ok' if line is not None and ok else '') + ';']
        if self.want_checklist and self.line is not None:
            self.want_checklist = False
            f = self.checklist_frame()
            if f: out.append(f)
        return out

    def report(self, kv):
        idb = int(dict(kv).get('id_badania') or 0)
        out = []
        for kind, axle, d in from_tcp_report(kv):
            if kind == 'FINGER':
                event('result', 'tcp', idb, 'FINGER', '-', True, ' '.join('%s=%s' % x for x in d.items())); continue
            ok = record('tcp', idb, kind, axle, d)
            if kind == 'SZX': out += ['OK.', 'OCENA=SZX=%s' % ok]
            elif kind in ('RH_rob', 'RH_pos'): out.append('OCENA=%s=%s,%s' % (kind, axle, ok))
            elif kind in ('GAS', 'OPA'): out.append('OCENA=GAS=%s' % ok)
            elif kind != 'RH_awa': out.append('OCENA=%s=%s' % (kind, ok))   # the app has no RH_awa verdict
        return [';'.join(out) + ';'] if out else []

class TcpHandler(socketserver.BaseRequestHandler):
    def handle(self):
        peer = '%s:%d' % self.client_address
        s, buf = TcpSession(peer), b''
        event('tcp-connect', peer)
        try:
            while True:
                data = self.request.recv(65536)
                if not data: break
                buf += data
                while True:
                    i = buf.find(b'\x02')
                    if i < 0: buf = b''; break
                    j = buf.find(b'\x03', i)
                    if j < 0: buf = buf[i:]; break
                    body = buf[i + 1:j].decode('utf-8', 'replace').rsplit(STX, 1)[-1]
                    buf = buf[j + 1:]
                    try: out = s.on_frame(body)
                    except Exception as e:
                        event('error', 'tcp', repr(e)); out = []
                    if out:
                        wire = ''.join(STX + f + ETX for f in out)
                        if len(wire) > 2047 and len(wire) % 2047 == 26:   # TCPClient drops a 26-char read
                            wire += STX + ETX
                        self.request.sendall(wire.encode('ascii', 'replace'))
        except OSError:
            pass
        finally:
            if s.phone:
                with S.lock: release_locks(s.phone)
            event('tcp-close', peer)

# ----------------------------------------------------------------------------- REST (RestConnection)
def ub64(s):
    s = urllib.parse.unquote(s).strip()
    try: return base64.urlsafe_b64decode(s + '=' * (-len(s) % 4)).decode('utf-8')
    except Exception: return None

def iso(d): return (d + 'T00:00:00') if d and 'T' not in d else d

def vehicle_info_json(v):
    return {'idBadania': v['id_badania'], 'nrRejestracyjny': v['nr_rej'], 'rodzajPojazdu': v['rodzaj_pojazdu'],
            'naped4X4': v['naped4x4'], 'idPojazdu': v['id_pojazdu'], 'vin': v['vin'], 'dmc': v['dmc'],
            'data1EjRejestracji': iso(v['data_1ej_rejestracji']), 'marka': v['marka'], 'model': v['model'],
            'liczbaOsi': v['liczba_osi'], 'kategoriaPojazdu': v['kategoria'], 'stanLicznika': odo(v),
            'rodzajPaliwa': v['rodzaj_paliwa'], 'liczbaWydechow': v['liczba_wydechow'], 'kolor': v['kolor'],
            'kavg': v['kavg'], 'newData': False, 'identyfikator': '', 'correct': True}

def vehicle_json(v):
    return {'id': v['id_pojazdu'], 'typeId': 0, 'color': v['kolor'], 'plateNumber': v['nr_rej'], 'vin': v['vin'],
            'firstRegistrationDate': iso(v['data_1ej_rejestracji']), 'make': v['marka'], 'model': v['model'],
            'category': v['kategoria'], 'axleNumber': v['liczba_osi'], 'exhaustNumber': v['liczba_wydechow'],
            'fuelType': v['rodzaj_paliwa'], 'dmc': v['dmc']}

def inspection_json(v):
    with S.lock:
        idb, ph = v['id_badania'], S.taken.get(v['id_badania'])
        return {'id': idb, 'idPojazdu': v['id_pojazdu'], 'badanieZakonczone': int(idb in S.finished),
                'badanieRozpoczete': int(idb in S.started or ph is not None), 'stanLicznika': odo(v),
                'phoneId': ph, 'flag': 0, 'mvisrNumber': 0}

ROUTES = []

def route(method, pattern):
    def reg(fn): ROUTES.append((method, re.compile('^' + pattern + '$'), fn)); return fn
    return reg

def sess(pin):
    with S.lock: return S.sessions.get(pin)

@route('GET', '/test')
def r_test(h): return 200, 'OK'

@route('GET', '/inspector/mobile-b64login/([^/]+)/([^/]+)/([^/]+)')
def r_login(h, login, pwd, phone):
    login, pwd, phone = urllib.parse.unquote(login), (ub64(pwd) or '').strip(), ub64(phone) or urllib.parse.unquote(phone)
    res, info = check_login(login, pwd, phone)
    code = {'ok': None, 'bad-login': -1, 'not-inspector': -5, 'unregistered': -2}[res]
    if code is not None:
        event('login', 'rest', login, phone, res); return 200, str(code)
    with S.lock:
        pin = str(1000 + secrets.randbelow(999000))
        while pin in S.sessions: pin = str(1000 + secrets.randbelow(999000))
        S.sessions[pin] = {'login': login, 'phone': phone, 'line': None, 'vehicle': None}
    event('login', 'rest', login, phone, 'ok', 'pin=' + pin)
    return 200, pin

@route('GET', '/inspector/authorisation-pin/([^/]+)')
def r_auth_pin(h, phone):
    phone = urllib.parse.unquote(phone)
    with S.lock:
        if phone not in S.pending: phone = ub64(phone) or phone   # the app sends it raw; accept b64 too
    return 200, poll_registration(phone) or '-1'

@route('GET', '/inspector/get-by-login/([^/]+)/([^/]+)')
def r_inspector(h, login, pin):
    s, u = sess(pin), DATA.users.get(urllib.parse.unquote(login))
    if not s or not u or s['login'] != u['login']:
        return 200, {'id': -1, 'firstName': '', 'lastName': '', 'login': urllib.parse.unquote(login)}
    return 200, {'id': u['id'], 'firstName': u['first_name'], 'lastName': u['last_name'], 'login': u['login'],
                 'permAdmin': 0, 'permDiagnostic': int(bool(u.get('inspector'))), 'permManager': 0}

@route('POST', '/inspector/change-line/([^/]*)/([^/]+)')
def r_change_line(h, line, pin):
    s = sess(pin)
    if not s: return 401, 'false'
    with S.lock: release_locks(s['phone']); s['line'] = urllib.parse.unquote(line)
    event('line', s['phone'], s['line'])
    return 200, 'true'

@route('POST', '/inspector/log-out/([^/]+)/([^/]+)')
def r_logout(h, inspector_id, pin):
    with S.lock:
        s = S.sessions.pop(pin, None)
        if s: release_locks(s['phone'])
    if not s: return 401, 'false'
    event('logout', 'rest', s['login'], s['phone'])
    return 200, 'true'

@route('GET', '/inspector/locked-devices/([^/]+)')
def r_locked(h, pin):
    s = sess(pin)
    return (200, busy_for(s['line'], s['phone'])) if s else (401, [])

@route('GET', '/conf/get-station-configuration')
def r_station(h):
    return 200, {'lines': [{'idLine': l, 'listDevices': [
        {'Type': d['typ'], 'addressIP': d['ip'], 'repetytorIP': d['ip_repetytor'], 'protokol': d['protokol'],
         'params': d['param']} for d in devs]} for l, devs in DATA.lines.items()]}

@route('GET', '/conf/get-checklist')
def r_checklist(h): return 200, DATA.checklist

@route('GET', '/state/get/distName/([^/]+)')
def r_dist(h, pin): return 200, DATA.distname     # asked before login, with the default PIN

@route('GET', '/inspection/get-queue/([^/]+)')
def r_queue(h, pin):
    if not sess(pin): return 401, {'error': 'bad pin'}
    return 200, [vehicle_info_json(v) for v in queue()]

@route('POST', '/inspection/take-vehicle/([^/]+)')
def r_take_vehicle(h, pin):
    s, v = sess(pin), None
    if not s: return 401, 'false'
    try: v = DATA.vehicle(id_pojazdu=int(h.json().get('id')))
    except Exception: pass
    if not v: return 404, 'false'
    ok = take_vehicle(v['id_badania'], s['phone'])
    if ok: s['vehicle'] = v['id_badania']
    return 200, 'true' if ok else 'false'

@route('GET', '/inspection/take-device/([^/]+)/([^/]+)')
def r_take_device(h, name, pin):
    s = sess(pin)
    if not s: return 401, 'false'
    return 200, 'true' if take_device(s['line'], urllib.parse.unquote(name), s['phone']) else 'false'

@route('GET', '/vehicle/get-vehicle-by-inspection/([^/]+)/([^/]+)')
def r_vehicle(h, idb, pin):
    v = DATA.vehicle(id_badania=int(idb)) if sess(pin) and idb.lstrip('-').isdigit() else None
    return (200, vehicle_json(v)) if v else (404, '')

@route('GET', '/inspection/get-by-id/([^/]+)/([^/]+)')
def r_inspection(h, idb, pin):
    v = DATA.vehicle(id_badania=int(idb)) if sess(pin) and idb.lstrip('-').isdigit() else None
    return (200, inspection_json(v)) if v else (404, '')

@route('POST', '/inspection/update-counter/([^/]+)/([^/]+)')
def r_counter(h, value, pin):
    s = sess(pin)
    if not s: return 401, 'false'
    if s['vehicle'] is None: return 409, 'false'      # the call carries no inspection id
    set_odometer(s['vehicle'], int(float(value)))
    return 200, 'true'

@route('POST', '/inspection/set-photo-szx/([^/]+)')
def r_photo(h, pin):
    s = sess(pin)
    if not s: return 401, '-1'
    j = h.json()
    with S.lock:
        S.photos.append((s['vehicle'], j.get('checkId'), j.get('description'), j.get('base64Photo') or ''))
        n = len(S.photos)
    event('photo', 'rest', s['vehicle'] if s['vehicle'] is not None else '-', j.get('checkId'), len(j.get('base64Photo') or ''))
    return 200, str(n)

@route('POST', '/inspection/result/([^/]+)/([^/]+)')
def r_result(h, rtype, pin):
    s = sess(pin)
    if not s or rtype not in REST_KIND: return (401 if not s else 404), '0'
    j = h.json()
    kind, axle, d = from_rest_result(rtype, j)
    idb = j.get('inspectionId', s['vehicle'])
    return 200, '1' if record('rest', idb if idb is not None else '-', kind, axle, d) else '0'

@route('POST', '/inspection/finish/([^/]+)/([^/]+)')
def r_finish(h, idb, pin):
    s = sess(pin)
    if not s: return 401, 'false'
    finish(int(idb), s['phone'])
    if s['vehicle'] == int(idb): s['vehicle'] = None
    return 200, 'true'

@route('POST', '/inspection/leave-stage/([^/]+)')
def r_leave(h, pin):
    s = sess(pin)
    if not s: return 401, 'false'
    with S.lock:
        if s['vehicle'] is not None and S.taken.get(s['vehicle']) == s['phone']: del S.taken[s['vehicle']]
        release_locks(s['phone'])
    event('leave-stage', s['vehicle'] if s['vehicle'] is not None else '-', s['phone'])
    s['vehicle'] = None
    return 200, 'true'

class Http(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, *a): pass

    def json(self):
        try: return json.loads(self.body or b'{}')
        except ValueError: return {}

    def send(self, code, body):
        if isinstance(body, (dict, list)): data, ctype = json.dumps(body).encode(), 'application/json'
        else: data, ctype = str(body).encode(), 'text/plain; charset=utf-8'
        self.send_response(code)
        self.send_header('Content-Type', ctype); self.send_header('Content-Length', str(len(data)))
        self.end_headers(); self.wfile.write(data)

    def dispatch(self, method):
        self.body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        path = urllib.parse.urlsplit(self.path).path
        for m, rx, fn in ROUTES:
            g = rx.match(path)
            if g:
                if m != method: return self.send(405, 'method not allowed')
                try: return self.send(*fn(self, *g.groups()))
                except Exception as e:
                    event('error', 'rest', path, repr(e)); return self.send(500, 'error')
        self.send(404, 'not found')

    def do_GET(self): self.dispatch('GET')

    def do_POST(self): self.dispatch('POST')

class LogHttp(Http):
    def dispatch(self, method):
        self.body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if method != 'POST' or urllib.parse.urlsplit(self.path).path != '/multi_log': return self.send(404, 'not found')
        event('log', self.json().get('value', self.body.decode('utf-8', 'replace')))
        self.send(200, 'OK')

# ----------------------------------------------------------------------------- main
def stdin_loop():
    for line in sys.stdin:
        p = line.split()
        if len(p) >= 2 and p[0] == 'register':
            if not complete_registration(p[1], p[2] if len(p) > 2 else None): event('register-failed', p[1])
    os._exit(0)

def main():
    global DATA
    ap = argparse.ArgumentParser(description='Stand-in for the station server (tests and local runs).')
    ap.add_argument('--host', default='127.0.0.1')
    ap.add_argument('--tcp-port', type=int, default=21301)
    ap.add_argument('--http-port', type=int, default=8080)
    ap.add_argument('--log-port', type=int, default=8099)
    ap.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'station'))
    ap.add_argument('--server-version', help='CurrServerVersion sent over TCP (station.json otherwise)')
    ap.add_argument('--min-client-version', help='MinClientAndroidVersion sent over TCP')
    ap.add_argument('--distname', help='distname (TCP) and /state/get/distName (REST)')
    ap.add_argument('--auto-register', type=int, help='polls/attempts after which a pending phone is registered (0 = never)')
    ap.add_argument('--no-stdin', action='store_true', help='do not exit on stdin EOF')
    args = ap.parse_args()
    DATA = Data(args.data, args)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    ThreadingHTTPServer.allow_reuse_address = True
    servers = [socketserver.ThreadingTCPServer((args.host, args.tcp_port), TcpHandler),
               ThreadingHTTPServer((args.host, args.http_port), Http),
               ThreadingHTTPServer((args.host, args.log_port), LogHttp)]
    for srv in servers: threading.Thread(target=srv.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *a: os._exit(0))
    event('ready')
    if not args.no_stdin: threading.Thread(target=stdin_loop, daemon=True).start()
    try:
        while True: time.sleep(3600)
    except KeyboardInterrupt:
        os._exit(0)

if __name__ == '__main__':
    main()
