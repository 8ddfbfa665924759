#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had here.

It answers every service the app calls, with the keys the app reads: it registers devices
(phone number -> interim token -> device token), refuses unknown tokens, serves each device its
configuration and the fences, health-and-safety messages and incident lists from data/, and
records every report it receives. Each record is printed as a JSON line and listed at /records;
uploaded audio is stored as a file whose path the record names.

    python3 stubs/backend.py [--port 8089] [--uploads DIR]
"""
import argparse
import json
import os
import re
import tempfile
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
POSITION_SERVICES = {"Panic", "Green", "Yellow", "Orange", "Red", "Scheduled"}
LISTS = {"EventTypes": "event_types", "Territories": "territories", "Zones": "zones"}


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


class Backend:
    def __init__(self, uploads):
        self.devices = load("devices.json")
        self.fences = load("fences.json")
        self.messages = load("health_safety.json")
        self.lists = load("incident_lists.json")
        self.uploads = uploads
        self.interim = {}   # interim token -> phone number
        self.tokens = {}    # device token -> phone number
        self.records = []
        self.lock = threading.Lock()

    def record(self, service, token, **fields):
        entry = dict(service=service, token=token, **fields)
        with self.lock:
            self.records.append(entry)
        print(json.dumps(entry, ensure_ascii=False), flush=True)

    def configuration(self, phone):
        configuration = dict(self.devices["default_configuration"])
        configuration.update(self.devices["devices"][phone].get("configuration", {}))
        return configuration

    def handle(self, method, parts, body):
        """Returns (HTTP status, JSON answer)."""
        refused = {"ResponseCode": 1, "MesageBundle": "Token no válido"}
        if parts == ["records"]:
            with self.lock:
                return 200, list(self.records)
        if len(parts) == 2 and parts[0] == "HealthSafety":
            return 200, {"MesageBundle": [m for m in self.messages if m["PAIS_ID"] == parts[1]]}
        if len(parts) < 2:
            return 404, {"ResponseCode": 404, "MesageBundle": "Servicio desconocido"}
        service, key = parts[0], parts[1]
        with self.lock:
            if service == "RegisterToken":
                if key not in self.devices["devices"]:
                    return 200, {"ResponseCode": 2, "MesageBundle": "Número no registrado"}
                interim = uuid.uuid4().hex
                self.interim[interim] = key
                return 200, {"ResponseCode": 0, "MesageBundle": interim}
            if service == "RegisterDevice":
                phone = self.interim.pop(key, None)
                if phone is None:
                    return 200, refused
                token = uuid.uuid4().hex
                self.tokens[token] = phone
                return 200, {"ResponseCode": 0, "MesageBundle": token}
            phone = self.tokens.get(key)
        if phone is None:
            # Lists are read as JSON arrays, so their refusal is an HTTP error.
            return (401 if service in LISTS or service == "Fences" else 200), refused
        if service == "Configuration":
            return 200, {"ResponseCode": 0, "MesageBundle": self.configuration(phone)}
        if service == "Fences":
            return 200, self.fences
        if service in LISTS:
            return 200, self.lists[LISTS[service]]
        if service in POSITION_SERVICES and len(parts) == 4:
            self.record(service, key, phone=phone, latitude=float(parts[2]), longitude=float(parts[3]))
        elif service in ("PanicMessage", "OffPanic"):
            self.record(service, key, phone=phone)
        elif service == "UploadAudio" and method == "POST":
            path = os.path.join(self.uploads, "%s-%s.3gp" % (phone, uuid.uuid4().hex))
            with open(path, "wb") as f:
                f.write(body)
            self.record(service, key, phone=phone, file=path, size=len(body))
        elif service == "IncidentReport" and method == "POST":
            report = json.loads(body or b"{}")
            known = all(any(item[id_key] == report.get(id_key) for item in self.lists[name])
                        for id_key, name in (("ID_EVENT_TYPE", "event_types"),
                                             ("ID_TERRITORY", "territories"), ("ID_ZONE", "zones")))
            if not known or not report.get("DESCRIPTION"):
                return 200, {"ResponseCode": 3, "MesageBundle": "Reporte incompleto"}
            self.record(service, key, phone=phone, report=report)
        else:
            return 404, {"ResponseCode": 404, "MesageBundle": "Servicio desconocido"}
        return 200, {"ResponseCode": 0, "MesageBundle": "OK"}


def handler_for(backend):
    class Handler(BaseHTTPRequestHandler):
        def answer(self, method):
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length) if length else b""
            parts = [p for p in re.split(r"/+", self.path.split("?")[0]) if p]
            status, answer = backend.handle(method, parts, body)
            data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            self.answer("GET")

        def do_POST(self):
            self.answer("POST")

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--uploads", default=None, help="folder for uploaded audio (a new temporary one by default)")
    args = parser.parse_args()
    uploads = args.uploads or tempfile.mkdtemp(prefix="backend-uploads-")
    os.makedirs(uploads, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler_for(Backend(uploads)))
    print("backend stand-in on http://127.0.0.1:%d/ (uploads in %s)" % (args.port, uploads), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
