-- Stand-in for the content server's database: the tables and columns that the app's DBQueryManager
-- and its callers read. server.py builds dolomitilive_<language>.sqlite from this file and a data file.
-- Booleans are the text 'true'/'false'; image paths without "://" are files in the content zip,
-- relative to the app's external files folder.

CREATE TABLE app_prop (
	key TEXT PRIMARY KEY,
	value TEXT
);

-- ordine 0 marks a main area (AreaActivity)
CREATE TABLE area (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	img TEXT,
	superfice TEXT,
	altitudine TEXT,
	abitanti TEXT,
	ordine INTEGER DEFAULT 0
);

-- a section of an area; tipo is FEED, INFO, LUOGHI, MAPPA or PERCORSI, colore is #RRGGBB
CREATE TABLE area_menu (
	id INTEGER PRIMARY KEY,
	id_area INTEGER,
	tipo TEXT,
	img TEXT,
	colore TEXT,
	nome TEXT,
	data TEXT,
	img_interna TEXT,
	ordine INTEGER DEFAULT 0
);

CREATE TABLE categoria_luogo (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	id_area_menu INTEGER,
	visibile TEXT DEFAULT 'true',
	icona_mappa TEXT,
	ordine INTEGER DEFAULT 0
);

CREATE TABLE luogo (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	provincia TEXT,
	comune TEXT,
	indirizzo TEXT DEFAULT '',
	telefono TEXT,
	lng REAL DEFAULT 0,
	lat REAL DEFAULT 0,
	descrizione TEXT DEFAULT '',
	email TEXT,
	visibile TEXT DEFAULT 'true',
	sito TEXT,
	id_categoria_luogo INTEGER
);

CREATE TABLE luogo_foto (
	id_luogo INTEGER,
	foto TEXT,
	thumb TEXT
);

CREATE TABLE categoria_percorso (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	id_area_menu INTEGER,
	visibile TEXT DEFAULT 'true',
	icona_mappa TEXT,
	ordine INTEGER DEFAULT 0
);

-- kml: the route's KML document; img: an image blob; lunghezza in km and durata in minutes, 0 when unknown
CREATE TABLE percorso (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	partenza TEXT,
	arrivo TEXT,
	difficolta TEXT,
	lunghezza INTEGER DEFAULT 0,
	kml BLOB,
	descrizione TEXT,
	img BLOB,
	lat REAL DEFAULT 0,
	lng REAL DEFAULT 0,
	durata INTEGER DEFAULT 0,
	id_area_menu INTEGER,
	id_categoria_percorso INTEGER
);

-- foto: the image URL; thumb: a file in the content zip
CREATE TABLE percorso_foto (
	id_percorso INTEGER,
	foto TEXT,
	thumb TEXT
);

-- the places (points of interest) a route passes
CREATE TABLE percorso_luogo (
	id_percorso INTEGER,
	id_luogo INTEGER
);

CREATE TABLE categoria_info (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	id_area_menu INTEGER,
	visibile TEXT DEFAULT 'true',
	ordine INTEGER DEFAULT 0
);

CREATE TABLE info (
	id INTEGER PRIMARY KEY,
	id_categoria_info INTEGER,
	titolo TEXT,
	contenuto TEXT,
	visibile TEXT DEFAULT 'true'
);

CREATE TABLE categoria_feed (
	id INTEGER PRIMARY KEY,
	nome TEXT,
	id_area_menu INTEGER,
	visibile TEXT DEFAULT 'true',
	ordine INTEGER DEFAULT 0
);

CREATE TABLE feed (
	id INTEGER,
	titolo TEXT,
	url TEXT,
	visibile TEXT DEFAULT 'true',
	id_categoria_feed INTEGER
);

-- extra sections of a place or a route: id is the place's or the route's id
CREATE TABLE contenuto_sezioni (
	id INTEGER,
	titolo TEXT,
	descrizione TEXT,
	ordine INTEGER DEFAULT 0
);
