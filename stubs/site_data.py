#!/usr/bin/env python3
"""Stand-in for the app maker's site-data server and ratings service, which can't be had here.

  python3 stubs/site_data.py [port]      (default 8765, on 127.0.0.1, as res/values/settings.xml says)

At start it builds its files from the text beside it: each files/NAME.sql becomes the SQLite
database NAME.sqlite inside NAME.sqlite.zip, each folder files/DIR becomes DIR.zip, and other files
are served as they are; "{url}" in the SQL and in site.json is this server's files address.

  POST /sitedata/ID  site.json, with database ID first in "databases"; ID 0 (no event chosen yet)
                     keeps their order, an unknown ID is answered 404 in plain text
  GET  /files/NAME   a built file, found by its last part (event 3's files are missing: 404)
  POST /ratings      keeps the posted form (id, appcode, report_id, rating, os) and answers JSON
  GET  /ratings      the ratings kept so far
"""
import http.server
import json
import os
import sqlite3
import sys
import tempfile
import urllib.parse
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
SOURCE = os.path.join(HERE, "files")
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
FILES_URL = "http://127.0.0.1:%d/files/" % PORT
BUILT = tempfile.mkdtemp(prefix="site_data_")
RATINGS = []


def zip_files(zip_path, paths):
    with zipfile.ZipFile(zip_path, "w") as z:
        for path in paths:
            z.write(path, os.path.basename(path))


def build():
    for name in sorted(os.listdir(SOURCE)):
        path = os.path.join(SOURCE, name)
        if name.endswith(".sql"):
            db = os.path.join(BUILT, name[:-4] + ".sqlite")
            with open(path, encoding="utf-8") as f:
                sql = f.read().replace("{url}", FILES_URL)
            con = sqlite3.connect(db)
            con.executescript(sql)
            con.close()
            zip_files(db + ".zip", [db])
        elif os.path.isdir(path):
            zip_files(os.path.join(BUILT, name + ".zip"),
                      [os.path.join(path, f) for f in sorted(os.listdir(path))])
        else:
            with open(path, "rb") as src, open(os.path.join(BUILT, name), "wb") as dest:
                dest.write(src.read())


def site_data(db_id):
    with open(os.path.join(HERE, "site.json"), encoding="utf-8") as f:
        site = json.loads(f.read().replace("{url}", FILES_URL))
    if db_id == "0":
        return site
    asked = [db for db in site["databases"] if str(db["id"]) == db_id]
    if not asked:
        return None
    site["databases"] = asked + [db for db in site["databases"] if str(db["id"]) != db_id]
    return site


class Handler(http.server.BaseHTTPRequestHandler):

    def answer(self, status, body, content_type="application/json"):
        if content_type == "application/json":
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if self.path.startswith("/sitedata/"):
            site = site_data(self.path[len("/sitedata/"):])
            if site is None:
                self.answer(404, b"unknown database", "text/plain")
            else:
                self.answer(200, site)
        elif self.path == "/ratings":
            RATINGS.append(dict(urllib.parse.parse_qsl(form)))
            self.answer(200, {"saved": len(RATINGS)})
        else:
            self.answer(404, {"error": "not found"})

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(BUILT, name)
        if self.path == "/ratings":
            self.answer(200, RATINGS)
        elif self.path.startswith("/files/") and os.path.isfile(path):
            with open(path, "rb") as f:
                self.answer(200, f.read(), "application/octet-stream")
        else:
            self.answer(404, {"error": "not found"})


if __name__ == "__main__":
    build()
    server = http.server.ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("site-data stand-in on %s, built in %s" % (FILES_URL, BUILT), flush=True)
    server.serve_forever()
