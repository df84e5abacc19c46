#!/usr/bin/env python3
"""Stand-in for the app's HTTP API, which can't be had here. Serves ApiClient's three calls on
127.0.0.1 at the port of the app's api_url setting, from api_data.json, read again on each request."""
import json
import re
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

HERE = Path(__file__).parent
SETTING = (HERE.parent / "src/main/res/values/strings.xml").read_text()
PORT = int(re.search(r"http://127\.0\.0\.1:(\d+)/", SETTING).group(1))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        data = json.loads((HERE / "api_data.json").read_text())
        ip = self.client_address[0]
        if self.path == "/servers":
            body = {"data": {"serverList": data["serverList"]}}
        elif self.path == "/config":
            body = {"data": {"config": data["config"]}}
        elif self.path == "/ip" and ip in data["countryCodes"]:
            body = {"ip": ip, "countryCode": data["countryCodes"][ip]}
        else:
            return self.send_error(404)
        out = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


print(f"API stand-in on http://127.0.0.1:{PORT}/", flush=True)
HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
