# Stand-in for the app's backend and the TTS vendors, reached as the JVM's HTTP proxy.
import json, math, os, struct, sys, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

port, cache = sys.argv[1:]
voices = {"xiaoyan": "iflytek", "nannan": "soundAi", "xiaoyun": "ali"}
tokens = set()


def tone(c):  # 0.1 s of 16-bit PCM at 16 kHz
    return struct.pack("<1600h", *(int(8000 * math.sin(i * (ord(c) % 64 + 20) / 80)) for i in range(1600)))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=b"", sid=None):
        self.send_response(code)
        if sid:
            self.send_header("sid", sid)
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        print(self.rfile.read(int(self.headers["Content-Length"])).decode(), flush=True)
        self.send(200)

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qsl(url.query)
        if url.path == "/api/tts/v2/start":
            voice = dict(query).get("voiceCode", "")
            vendor, code = voices.get(voice, "baidu" if voice.isdigit() else None), uuid.uuid4().hex
            if voice in next(os.walk(cache))[1]:
                vendor, code = "file-cache", "http://www.tts-server.example/cache/%s/" % voice
            tokens.add(code)
            self.send(200 if vendor else 404, json.dumps({"vendor": vendor, "vendorCode": vendor and code}).encode())
        elif url.path.startswith("/cache/"):
            file = os.path.join(cache, url.path[7:])
            self.send(200, open(file, "rb").read()) if os.path.isfile(file) else self.send(404)
        elif tokens & {v for _, v in query}:
            self.send(200, b"".join(map(tone, query[-1][1])), uuid.uuid4().hex)
        else:
            self.send(401)


HTTPServer(("127.0.0.1", int(port)), Handler).serve_forever()
