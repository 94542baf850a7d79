#!/usr/bin/env python3
"""Stand-in for the app's content server and weather server, on this machine.

Usage: python3 stubs/server/server.py [--port 8765] [datafile]

At start it builds the content database from schema.sql and the data file (data.sql by default) in a
temporary folder and zips it as dolomitilive.zip: one copy of the database per device language
(dolomitilive_<language>.sqlite), the images the data names as relative paths (generated placeholders)
and sponsor.png, with folder entries before their files. It answers:
  GET /contenuti/dolomitilive.zip       the zip, with its Content-Length
  GET /aggiornamento/<version>/xml      the update answer: aggiornabile is true when <version> is lower
                                        than the database's app_prop 'versione'
  GET /<path>                           the file stubs/server/www/<path> as it is (RSS feed, weather files)
  GET /foto/<name>.png|.jpg|...         a placeholder PNG when no such file is under www/
Python 3 standard library only.
"""

import argparse
import hashlib
import io
import os
import shutil
import signal
import sqlite3
import struct
import sys
import tempfile
import zipfile
import zlib
from urllib.parse import unquote
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
WWW = os.path.join(HERE, "www")
LANGUAGES = ("it", "en")
DB_PREFIX = "dolomitilive_"
DB_SUFFIX = ".sqlite"
ZIP_NAME = "dolomitilive.zip"
SPONSOR = "sponsor.png"
IMAGE_EXTENSIONS = (".png", ".jpg", ".jpeg", ".gif")

# Columns holding image paths, with the size of the placeholder made for them.
IMAGE_COLUMNS = (
	("area", "img", (480, 270)),
	("area_menu", "img", (48, 48)),
	("area_menu", "img_interna", (48, 48)),
	("categoria_luogo", "icona_mappa", (24, 24)),
	("categoria_percorso", "icona_mappa", (24, 24)),
	("luogo_foto", "foto", (480, 320)),
	("luogo_foto", "thumb", (96, 72)),
	("percorso_foto", "foto", (480, 320)),
	("percorso_foto", "thumb", (96, 72)),
)


def png(name, width, height):
	"""A PNG of one solid shape (circle, square or diamond) on a solid background; colours from name."""
	h = hashlib.md5(name.encode("utf-8")).digest()
	bg = (h[0], h[1], h[2])
	fg = (255 - h[0], 255 - h[1], 255 - h[2])
	shape = h[3] % 3
	cx, cy = width / 2.0, height / 2.0
	r = min(width, height) * 0.35
	rows = bytearray()
	for y in range(height):
		rows.append(0)
		for x in range(width):
			dx, dy = abs(x + 0.5 - cx), abs(y + 0.5 - cy)
			if shape == 0:
				inside = dx * dx + dy * dy <= r * r
			elif shape == 1:
				inside = dx <= r and dy <= r
			else:
				inside = dx + dy <= r
			rows.extend(fg if inside else bg)

	def chunk(kind, data):
		return (struct.pack(">I", len(data)) + kind + data
				+ struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))

	return (b"\x89PNG\r\n\x1a\n"
			+ chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(bytes(rows), 9))
			+ chunk(b"IEND", b""))


def build_database(path, data_file):
	db = sqlite3.connect(path)
	with open(os.path.join(HERE, "schema.sql"), encoding="utf-8") as f:
		db.executescript(f.read())
	with open(data_file, encoding="utf-8") as f:
		db.executescript(f.read())
	db.commit()
	return db


def relative_images(db):
	"""Relative image paths named by the data, each with its placeholder size."""
	images = {}
	for table, column, size in IMAGE_COLUMNS:
		for (value,) in db.execute("SELECT DISTINCT %s FROM %s" % (column, table)):
			if value and "://" not in value and not value.startswith("/"):
				images.setdefault(value.strip(), size)
	return images


def build_zip(db_path, images):
	"""The content zip: folders first (parents before children), then the databases and images."""
	folders = set()
	for name in images:
		parts = name.split("/")[:-1]
		for i in range(1, len(parts) + 1):
			folders.add("/".join(parts[:i]) + "/")
	buf = io.BytesIO()
	with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
		for folder in sorted(folders):
			z.writestr(zipfile.ZipInfo(folder), b"")
		for language in LANGUAGES:
			z.write(db_path, DB_PREFIX + language + DB_SUFFIX)
		z.writestr(SPONSOR, png(SPONSOR, 320, 480))
		for name in sorted(images):
			width, height = images[name]
			z.writestr(name, png(name, width, height))
	return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
	zip_bytes = b""
	versione = 0

	def do_GET(self):
		path = self.path.split("?", 1)[0]
		parts = [unquote(p) for p in path.split("/") if p]
		if path == "/contenuti/" + ZIP_NAME:
			self.answer(self.zip_bytes, "application/zip")
		elif len(parts) == 3 and parts[0] == "aggiornamento" and parts[2] == "xml":
			try:
				version = int(parts[1])
			except ValueError:
				self.send_error(404)
				return
			aggiornabile = "true" if version < self.versione else "false"
			xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<aggiornamento>\n'
				'\t<aggiornabile>%s</aggiornabile>\n\t<file>%s</file>\n</aggiornamento>\n'
				% (aggiornabile, ZIP_NAME))
			self.answer(xml.encode("utf-8"), "application/xml; charset=UTF-8")
		else:
			file_path = os.path.realpath(os.path.join(WWW, *parts))
			inside = file_path.startswith(os.path.realpath(WWW) + os.sep)
			if inside and os.path.isfile(file_path):
				with open(file_path, "rb") as f:
					self.answer(f.read(), content_type(file_path))
			elif parts and parts[0] == "foto" and path.lower().endswith(IMAGE_EXTENSIONS):
				name = parts[-1]
				size = (96, 72) if "_thumb." in name else (480, 320)
				self.answer(png(name, size[0], size[1]), "image/png")
			else:
				self.send_error(404)

	def answer(self, body, kind):
		self.send_response(200)
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def log_message(self, format, *args):
		pass


def content_type(path):
	ext = os.path.splitext(path)[1].lower()
	return {
		".xml": "application/xml; charset=UTF-8",
		".plist": "application/xml; charset=UTF-8",
		".png": "image/png",
		".jpg": "image/jpeg",
		".jpeg": "image/jpeg",
		".gif": "image/gif",
		".html": "text/html; charset=UTF-8",
	}.get(ext, "application/octet-stream")


def main():
	parser = argparse.ArgumentParser(description="Content and weather server stand-in")
	parser.add_argument("--port", type=int, default=8765)
	parser.add_argument("datafile", nargs="?", default=os.path.join(HERE, "data.sql"))
	args = parser.parse_args()

	# The database is built in a temporary folder, outside the project, and removed once zipped.
	build = tempfile.mkdtemp(prefix="dolomitilive-server-")
	try:
		db_path = os.path.join(build, "content.sqlite")
		db = build_database(db_path, args.datafile)
		Handler.versione = int(db.execute(
			"SELECT value FROM app_prop WHERE key = 'versione'").fetchone()[0])
		images = relative_images(db)
		db.close()
		Handler.zip_bytes = build_zip(db_path, images)
	finally:
		shutil.rmtree(build, ignore_errors=True)

	server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
	server.daemon_threads = True
	signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
	print("listening on 127.0.0.1:%d" % args.port, flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass
	finally:
		server.server_close()


if __name__ == "__main__":
	sys.exit(main())
