#!/usr/bin/env python3
"""Stand-in for the quest server (a stub: the real one cannot be had here).

A small HTTP server on a loopback port that keeps its quests in a folder it is given. It serves what
was put in that folder or uploaded to it, nothing canned. The app reaches it when the system
property walkquest.server names its base (see com.dorravia.walkquestbuilder.loader.ServerUrl):
https://<host>.example/<app>/<path> becomes <base><host>/<app>/<path>; the host and app segments
are ignored here.

    python3 stubs/quest_server.py --port 8080 --data /tmp/quests

prints "PORT <n>" once it listens (--port 0 picks a free port).

Data folder (the same paths the app asks for):
    <list>/<list>.json                header lists: quest_list, wait_list
    private_list/private_<code>.json  header list of one private code
    <list>/<uid>/<uid>.json           one quest; <list>/<uid>/<name>.jpg its images
    events.log                        one line per player event: token uid action code
    next_id                           the last global id handed out

Calls (under index.php/; each answers {"status","message","data"}):
    POST QuestUpload/upload_json   quest_json, author_uuid, quest_uuid, global_id (new id when empty)
    POST QuestUpload/upload_image  global_id, image (file part)
    POST QuestUpload/upload_final  global_id: the quest's header joins the wait list
    GET  QuestDelete/quest_delete/<id>, QuestDelete/quest_private_delete/<code>/<id>
    GET  QuestMove/quest_global_move/<id>, QuestMove/quest_private_move/<code>/<id>,
         QuestMove/quest_wait_move/<id>
    GET  QuestHeader/quest_status/<id>: data is the list's mode (1 global, 2 private, 4 wait)
    GET  QuestEvent/quest_event/<token>/<uid>/<action>/<code>
"""
import argparse
import json
import os
import re
import shutil
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LISTS = {"quest_list": 1, "private_list": 2, "wait_list": 4}
LOCK = threading.Lock()


class QuestStore:
    def __init__(self, root):
        self.root = root

    def path(self, *parts):
        return os.path.join(self.root, *parts)

    def read_json(self, path, default):
        try:
            with open(path, encoding="utf-8") as f:
                return json.load(f)
        except (OSError, ValueError):
            return default

    def write_json(self, path, value):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            json.dump(value, f)

    def list_file(self, name, code=None):
        return self.path(name, ("private_%s.json" % code) if name == "private_list" else name + ".json")

    def set_header(self, name, code, header, gid):
        """Puts header in the list (header None: takes the quest out of it)."""
        path = self.list_file(name, code)
        headers = [h for h in self.read_json(path, []) if h.get("mGlobalID") != gid]
        if header is not None:
            headers.append(header)
        if header is not None or os.path.exists(path):
            self.write_json(path, headers)

    def find(self, gid):
        """The list that holds the quest, and the quest, or (None, None)."""
        for name in LISTS:
            quest = self.read_json(self.path(name, gid, gid + ".json"), None)
            if quest is not None:
                return name, quest
        return None, None

    def remove(self, gid, found=None):
        """Takes the quest out of its list (found: what find gave already); True when it was anywhere."""
        name, quest = found or self.find(gid)
        if name is None:
            return False
        code = quest.get("mHeader", {}).get("mPrivateCode")
        self.set_header(name, code, None, gid)
        shutil.rmtree(self.path(name, gid))
        return True

    def move(self, gid, target, code=None):
        """Moves the quest's folder and header to the target list; False when it is nowhere."""
        name, quest = self.find(gid)
        if name is None:
            return False
        header = quest.get("mHeader", {})
        self.set_header(name, header.get("mPrivateCode"), None, gid)
        if name != target:
            os.makedirs(self.path(target), exist_ok=True)
            shutil.move(self.path(name, gid), self.path(target, gid))
        self.set_header(target, code, header, gid)
        return True

    def next_id(self):
        """A global id no list holds yet."""
        path = self.path("next_id")
        n = self.read_json(path, 0) + 1
        while any(os.path.exists(self.path(name, str(n))) for name in LISTS):
            n += 1
        self.write_json(path, n)
        return str(n)


def multipart(content_type, body):
    """The parts of a multipart/form-data body: {name: (filename or None, bytes)}. The boundary may
    be unquoted even where it holds "=", as UploadWorker sends it."""
    match = re.search(r'boundary="?([^";]+)', content_type)
    fields = {}
    if not match:
        return fields
    for part in body.split(b"--" + match.group(1).encode()):
        head, gap, data = part.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]*)"', head)
        if not gap or not name:
            continue
        filename = re.search(rb'filename="([^"]*)"', head)
        fields[name.group(1).decode()] = (filename and filename.group(1).decode(),
                                          data[:-2] if data.endswith(b"\r\n") else data)
    return fields


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):
        sys.stderr.write("quest_server: " + (fmt % args) + "\n")

    def parts(self):
        # /<host>/<app>/<path...>: the host and app segments are left out
        segments = [s for s in self.path.split("?")[0].split("/") if s]
        if any(s in (".", "..") for s in segments):
            return None
        return segments[2:]

    def reply(self, code, body, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def answer(self, ok, message, data=None):
        self.reply(200, {"status": "success" if ok else "error", "message": message, "data": data})

    def do_GET(self):
        parts = self.parts()
        if not parts:
            return self.reply(404, {"status": "error", "message": "Not found"})
        if parts[0] == "index.php":
            with LOCK:
                return self.call(parts[1:], {})
        path = self.store.path(*parts)
        if not os.path.isfile(path):
            return self.reply(404, {"status": "error", "message": "Not found"})
        with open(path, "rb") as f:
            data = f.read()
        self.reply(200, data, "image/jpeg" if path.endswith(".jpg") else "application/json")

    def do_POST(self):
        parts = self.parts()
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length)
        fields = multipart(self.headers.get("Content-Type", ""), body)
        if not parts or parts[0] != "index.php":
            return self.reply(404, {"status": "error", "message": "Not found"})
        with LOCK:
            self.call(parts[1:], fields)

    def call(self, parts, fields):
        store = self.store
        text = lambda key: (fields.get(key, (None, b""))[1] or b"").decode("utf-8").strip()
        route = "/".join(parts[:2])
        args = parts[2:]
        if route == "QuestUpload/upload_json":
            try:
                quest = json.loads(text("quest_json"))
                header = quest["mHeader"]
            except (ValueError, KeyError, TypeError):
                return self.answer(False, "Quest JSON is not valid")
            if not text("author_uuid") or not text("quest_uuid"):
                return self.answer(False, "Author and quest ids are needed")
            gid = text("global_id") or store.next_id()
            store.remove(gid)
            header["mGlobalID"] = gid
            store.write_json(store.path("wait_list", gid, gid + ".json"), quest)
            return self.answer(True, "Quest received", gid)
        if route == "QuestUpload/upload_image":
            gid = text("global_id")
            name, data = fields.get("image", (None, None))
            folder = store.path("wait_list", gid)
            if not gid or not os.path.isdir(folder):
                return self.answer(False, "Unknown quest " + gid)
            if not name or not data or os.path.basename(name) != name:
                return self.answer(False, "No image")
            with open(os.path.join(folder, name), "wb") as f:
                f.write(data)
            return self.answer(True, "Image received", gid)
        if route == "QuestUpload/upload_final":
            gid = text("global_id")
            quest = store.read_json(store.path("wait_list", gid, gid + ".json"), None)
            if quest is None:
                return self.answer(False, "Unknown quest " + gid)
            store.set_header("wait_list", None, quest["mHeader"], gid)
            return self.answer(True, "Quest is waiting for the moderator", gid)
        if route in ("QuestDelete/quest_delete", "QuestDelete/quest_private_delete") and args:
            gid = args[-1]
            name, quest = store.find(gid)
            if name is not None and len(args) == 2 and quest["mHeader"].get("mPrivateCode") != args[0]:
                return self.answer(False, "Wrong private code")
            return self.answer(store.remove(gid, (name, quest)), "Quest deleted" if name else "Quest not found", gid)
        if route == "QuestMove/quest_global_move" and len(args) == 1:
            return self.answer(store.move(args[0], "quest_list"), "Moved to the global list", args[0])
        if route == "QuestMove/quest_private_move" and len(args) == 2:
            return self.answer(store.move(args[1], "private_list", args[0]), "Moved to the private list", args[1])
        if route == "QuestMove/quest_wait_move" and len(args) == 1:
            return self.answer(store.move(args[0], "wait_list"), "Moved to the wait list", args[0])
        if route == "QuestHeader/quest_status" and len(args) == 1:
            name, quest = store.find(args[0])
            if name is None:
                return self.answer(False, "Quest not found")
            return self.answer(True, "Quest is in the " + name.replace("_", " "), str(LISTS[name]))
        if route == "QuestEvent/quest_event" and len(args) == 4:
            with open(store.path("events.log"), "a", encoding="utf-8") as f:
                f.write(" ".join(args) + "\n")
            return self.answer(True, "Event received", args[2])
        self.reply(404, {"status": "error", "message": "Unknown call"})


def main():
    parser = argparse.ArgumentParser(description="Quest server stand-in")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default="quest_data")
    options = parser.parse_args()
    os.makedirs(options.data, exist_ok=True)
    Handler.store = QuestStore(os.path.abspath(options.data))
    server = ThreadingHTTPServer(("127.0.0.1", options.port), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
