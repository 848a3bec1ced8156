#!/usr/bin/env python3
"""Stand-in for the AutoNavi telematics web service (telematics.autonavi.com), which cannot be
reached here. It answers AutoNavi.java's two calls from its own few roads around Zhangjiang,
Shanghai (the roads of stubs/sample.sql, GCJ-02 longitude/latitude). The JVM reaches it as its
HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080), so it reads the path and query
from the absolute URI of the request line. Requests whose sign is wrong get no roads."""
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

KEY = os.environ.get("AUTONAVI_KEY", "YOUR_AUTONAVI_KEY")
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
NEAR = 0.01  # degrees within which reversecode lists a road

ROADS = [
	{"name": "蔡伦路", "level": "44000", "adcode": "310115", "status": "2", "speed": "25",
	 "coors": [121.5909, 31.18, 121.5909, 31.195]},
	{"name": "哈雷路", "level": "45000", "adcode": "310115", "status": "1", "speed": "40",
	 "coors": [121.585, 31.1862, 121.595, 31.1862]},
	{"name": "张江路", "level": "44000", "adcode": "310115", "status": "0", "speed": "",  # no speed known
	 "coors": [121.585, 31.2, 121.6, 31.2]},
]


def sign(text):
	return hashlib.md5((text + "@" + KEY).encode("utf-8")).hexdigest().upper()


def distance(road, x, y):
	"""planar distance in degrees from (x, y) to the road's polyline"""
	c = road["coors"]
	best = float("inf")
	for i in range(0, len(c) - 2, 2):
		ax, ay, bx, by = c[i], c[i + 1], c[i + 2], c[i + 3]
		dx, dy = bx - ax, by - ay
		t = ((x - ax) * dx + (y - ay) * dy) / (dx * dx + dy * dy)
		t = min(1.0, max(0.0, t))
		best = min(best, ((x - ax - t * dx) ** 2 + (y - ay - t * dy) ** 2) ** 0.5)
	return best


def in_city(adcode, city):
	"""administrative codes are hierarchical: 310000 covers 31xxxx, 310100 covers 3101xx"""
	if city.endswith("0000"):
		return adcode[:2] == city[:2]
	if city.endswith("00"):
		return adcode[:4] == city[:4]
	return adcode == city


def reversecode(q):
	roads = []
	if q.get("sign") == sign(q.get("longitude", "") + q.get("latitude", "")):
		x, y = float(q["longitude"]), float(q["latitude"])
		near = sorted((distance(r, x, y), i) for i, r in enumerate(ROADS))
		roads = [{"name": ROADS[i]["name"], "level": ROADS[i]["level"]} for d, i in near if d <= NEAR]
	return {"ats": {"road_list": {"road": roads}}}


def search_lines(q):
	city, name = q.get("city", ""), q.get("name", "")
	if q.get("sign") != sign(city + q.get("type", "") + name):
		return {"ats": {"result": False}}
	found = [r for r in ROADS if in_city(r["adcode"], city)
	         and (name in r["name"] if q.get("fuzzy") == "1" else name == r["name"])]
	if not found:
		return {"ats": {"result": False}}
	info = [{"items": {"item": [{"coors": ",".join(str(v) for v in r["coors"]), "@status": r["status"],
	                             "@speed": r["speed"], "@road": r["name"]}]}} for r in found]
	return {"ats": {"result": True, "traffic_list": {"trafficinfo": info[0] if len(info) == 1 else info}}}


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		url = urlsplit(self.path)
		q = {k: v[0] for k, v in parse_qs(url.query).items()}
		if url.path == "/ws/mapapi/geo/reversecode":
			body = reversecode(q)
		elif url.path == "/ws/mapapi/trafficinfo/search_lines":
			body = search_lines(q)
		else:
			self.send_error(404)
			return
		data = json.dumps(body, ensure_ascii=False).encode("utf-8")
		self.send_response(200)
		self.send_header("Content-Type", "application/json; charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)


if __name__ == "__main__":
	ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
