-- Stand-in data for the content server's database (loaded by stubs/server/server.py after schema.sql).
-- A little of everything the app shows: four areas with their sections of each type, place, route,
-- info and feed categories, places with and without coordinates, photos, extra sections, routes with
-- KML tracks and placemarks, points of interest, info pages and a feed.
-- Id ranges: sections 1xx, place categories 2xx, route categories 3xx, info categories 4xx,
-- feed categories 5xx, places 1xxx, routes 2xxx, info pages 3xxx, feeds 4xxx.
-- Relative image paths are generated into the content zip; /foto/ URLs are answered by the server.

INSERT INTO app_prop (key, value) VALUES ('versione', '3');

-- Aree (ordine 0 = area principale)
INSERT INTO area (id, nome, img, superfice, altitudine, abitanti, ordine) VALUES
	(4568, 'Val di Zoldo', 'aree/zoldo.png', '227 km²', '1177 m', '3.000', 0),
	(4569, 'Belluno e Ponte nelle Alpi', 'aree/belluno.png', '147 km²', '390 m', '44.000', 0),
	(3357, 'Feltrino', 'aree/feltrino.png', '513 km²', '325 m', '20.000', 0),
	(8198, 'Alpago', 'aree/alpago.png', '171 km²', '675 m', '9.000', 1);

-- Sezioni delle aree
INSERT INTO area_menu (id, id_area, tipo, img, colore, nome, data, img_interna, ordine) VALUES
	(101, 4568, 'LUOGHI', 'menu/dormire.png', '#2E8B57', 'Dove dormire', '2014-05-01', '', 1),
	(102, 4568, 'LUOGHI', 'menu/cultura.png', '#6B8E23', 'Cultura', '2014-05-01', '', 2),
	(103, 4568, 'PERCORSI', 'menu/escursioni.png', '#B03A2E', 'Escursioni', '2014-05-01', '', 3),
	(104, 4568, 'INFO', 'menu/info.png', '#2471A3', 'Informazioni utili', '2014-05-01', '', 4),
	(105, 4568, 'FEED', 'menu/eventi.png', '#D35400', 'Eventi', '2014-05-01', '', 5),
	(106, 4568, 'MAPPA', 'menu/mappa.png', '#7D3C98', 'Mappa', '2014-05-01', '', 6),
	(111, 4569, 'LUOGHI', 'menu/visitare.png', '#2E8B57', 'Da visitare', '2014-05-01', '', 1),
	(112, 4569, 'PERCORSI', 'menu/passeggiate.png', '#B03A2E', 'Passeggiate', '2014-05-01', '', 2),
	(113, 4569, 'INFO', 'menu/uffici.png', '#2471A3', 'Uffici turistici', '2014-05-01', '', 3),
	(114, 4569, 'FEED', 'menu/notizie.png', '#D35400', 'Eventi e notizie', '2014-05-01', '', 4),
	(115, 4569, 'MAPPA', 'menu/mappa.png', '#7D3C98', 'Mappa', '2014-05-01', '', 5),
	(121, 3357, 'LUOGHI', 'menu/mangiare.png', '#2E8B57', 'Dove mangiare', '2014-05-01', '', 1),
	(122, 3357, 'PERCORSI', 'menu/escursioni.png', '#B03A2E', 'Escursioni', '2014-05-01', '', 2),
	(123, 3357, 'INFO', 'menu/info.png', '#2471A3', 'Informazioni', '2014-05-01', '', 3),
	(124, 3357, 'FEED', 'menu/eventi.png', '#D35400', 'Eventi', '2014-05-01', '', 4),
	(125, 3357, 'MAPPA', 'menu/mappa.png', '#7D3C98', 'Mappa', '2014-05-01', '', 5),
	(131, 8198, 'LUOGHI', 'menu/natura.png', '#2E8B57', 'Natura', '2014-05-01', '', 1),
	(132, 8198, 'PERCORSI', 'menu/escursioni.png', '#B03A2E', 'Escursioni', '2014-05-01', '', 2),
	(133, 8198, 'INFO', 'menu/info.png', '#2471A3', 'Informazioni', '2014-05-01', '', 3),
	(134, 8198, 'FEED', 'menu/eventi.png', '#D35400', 'Eventi', '2014-05-01', '', 4),
	(135, 8198, 'MAPPA', 'menu/mappa.png', '#7D3C98', 'Mappa', '2014-05-01', '', 5);

-- Categorie dei luoghi (icona_mappa: icona del marker in mappa)
INSERT INTO categoria_luogo (id, nome, id_area_menu, visibile, icona_mappa, ordine) VALUES
	(201, 'Alberghi', 101, 'true', 'icone/albergo.png', 1),
	(202, 'Rifugi', 101, 'true', 'icone/rifugio.png', 2),
	(203, 'Campeggi', 101, 'false', 'icone/campeggio.png', 3),
	(204, 'Musei', 102, 'true', 'icone/museo.png', 1),
	(211, 'Chiese', 111, 'true', 'icone/chiesa.png', 1),
	(212, 'Piazze', 111, 'true', 'icone/piazza.png', 2),
	(221, 'Ristoranti', 121, 'true', 'icone/ristorante.png', 1),
	(231, 'Malghe', 131, 'true', 'icone/malga.png', 1),
	(232, 'Laghi', 131, 'true', 'icone/lago.png', 2);

-- Luoghi (lat/lng 0 = senza coordinate)
INSERT INTO luogo (id, nome, provincia, comune, indirizzo, telefono, lng, lat, descrizione, email, visibile, sito, id_categoria_luogo) VALUES
	(1001, 'Hotel Pelmo', 'BL', 'Val di Zoldo', 'Via Roma 12', '0437 789001', 12.1843, 46.3711,
		'<p>Albergo a conduzione familiare ai piedi del <b>Pelmo</b>, con vista sulle Dolomiti.</p>',
		'info@hotelpelmo.example', 'true', 'http://www.hotelpelmo.example', 201),
	(1002, 'Albergo Civetta', 'BL', 'Val di Zoldo', 'Località Pecol 3', '0437 789002', 12.1402, 46.3525,
		'<p>Albergo vicino agli impianti del Civetta, ideale per escursioni e sci.</p>',
		'', 'true', '', 201),
	(1003, 'Garni Bosconero', 'BL', 'Val di Zoldo', '', '', 0, 0,
		'<p>Piccola pensione nel bosco, senza posizione in mappa.</p>',
		'', 'true', '', 201),
	(1004, 'Hotel Chiuso', 'BL', 'Val di Zoldo', 'Via Chiusa 1', '', 12.1800, 46.3700,
		'<p>Non visibile.</p>', '', 'false', '', 201),
	(1005, 'Rifugio Coldai', 'BL', 'Val di Zoldo', 'Forcella Coldai', '0437 789005', 12.0560, 46.4010,
		'<p>Rifugio a 2132 m sotto la parete nord-ovest del <i>Civetta</i>.</p>',
		'rifugio@coldai.example', 'true', 'http://www.rifugiocoldai.example', 202),
	(1006, 'Rifugio Venezia', 'BL', 'Val di Zoldo', 'Passo di Rutorgo', '0437 789006', 12.1440, 46.4260,
		'<p>Storico rifugio ai piedi del Pelmo, a 1947 m.</p>',
		'', 'true', 'http://www.rifugiovenezia.example', 202),
	(1007, 'Campeggio Pian del Crep', 'BL', 'Val di Zoldo', 'Pian del Crep', '0437 789007', 12.1900, 46.3800,
		'<p>Campeggio in una categoria non visibile.</p>', '', 'true', '', 203),
	(1008, 'Museo del Ferro e del Chiodo', 'BL', 'Val di Zoldo', 'Piazza Forno 1', '0437 789008', 12.1720, 46.3640,
		'<p>Il museo racconta la lavorazione del ferro in valle.</p>',
		'museo@zoldo.example', 'true', '', 204),
	(1011, 'Duomo di Belluno', 'BL', 'Belluno', 'Piazza Duomo', '0437 940011', 12.2175, 46.1399,
		'<p>Cattedrale cinquecentesca con il campanile di Filippo Juvarra.</p>',
		'', 'true', '', 211),
	(1012, 'Chiesa di San Pietro', 'BL', 'Belluno', 'Via San Pietro', '', 12.2160, 46.1405,
		'<p>Chiesa con pale d''altare di scuola veneta.</p>', '', 'true', '', 211),
	(1013, 'Piazza dei Martiri', 'BL', 'Belluno', 'Piazza dei Martiri', '', 12.2150, 46.1420,
		'<p>Il salotto della città, detto <i>Campedel</i>.</p>', '', 'true', '', 212),
	(1014, 'Piazza del Mercato', 'BL', 'Belluno', '', '', 0, 0,
		'<p>Piazza medievale con la fontana; senza coordinate.</p>', '', 'true', '', 212),
	(1021, 'Trattoria al Capitello', 'BL', 'Feltre', 'Via Mezzaterra 5', '0439 300021', 11.9070, 46.0180,
		'<p>Cucina tipica feltrina, pasta e fagioli e formaggi locali.</p>',
		'capitello@feltre.example', 'true', 'http://www.capitello.example', 221),
	(1022, 'Osteria Feltre', 'BL', 'Feltre', 'Largo Castaldi 2', '', 11.9100, 46.0160,
		'<p>Osteria nel centro storico.</p>', '', 'true', '', 221),
	(1031, 'Malga Cate', 'BL', 'Alpago', 'Piana del Cansiglio', '0437 470031', 12.3800, 46.1500,
		'<p>Malga con produzione di formaggi.</p>', '', 'true', '', 231),
	(1032, 'Lago di Santa Croce', 'BL', 'Alpago', '', '', 12.3350, 46.1230,
		'<p>Lago amato dai surfisti per il vento costante.</p>', '', 'true', '', 232);

-- Foto dei luoghi (URL)
INSERT INTO luogo_foto (id_luogo, foto, thumb) VALUES
	(1001, 'http://127.0.0.1:8765/foto/hotel_pelmo_1.png', 'http://127.0.0.1:8765/foto/hotel_pelmo_1_thumb.png'),
	(1001, 'http://127.0.0.1:8765/foto/hotel_pelmo_2.png', 'http://127.0.0.1:8765/foto/hotel_pelmo_2_thumb.png'),
	(1002, 'http://127.0.0.1:8765/foto/albergo_civetta.png', 'http://127.0.0.1:8765/foto/albergo_civetta_thumb.png'),
	(1005, 'http://127.0.0.1:8765/foto/rifugio_coldai_1.png', 'http://127.0.0.1:8765/foto/rifugio_coldai_1_thumb.png'),
	(1005, 'http://127.0.0.1:8765/foto/rifugio_coldai_2.png', 'http://127.0.0.1:8765/foto/rifugio_coldai_2_thumb.png'),
	(1005, 'http://127.0.0.1:8765/foto/rifugio_coldai_3.png', 'http://127.0.0.1:8765/foto/rifugio_coldai_3_thumb.png'),
	(1006, 'http://127.0.0.1:8765/foto/rifugio_venezia.png', 'http://127.0.0.1:8765/foto/rifugio_venezia_thumb.png'),
	(1008, 'http://127.0.0.1:8765/foto/museo_ferro.png', 'http://127.0.0.1:8765/foto/museo_ferro_thumb.png'),
	(1011, 'http://127.0.0.1:8765/foto/duomo_belluno.png', 'http://127.0.0.1:8765/foto/duomo_belluno_thumb.png'),
	(1013, 'http://127.0.0.1:8765/foto/piazza_martiri.png', 'http://127.0.0.1:8765/foto/piazza_martiri_thumb.png'),
	(1021, 'http://127.0.0.1:8765/foto/capitello.png', 'http://127.0.0.1:8765/foto/capitello_thumb.png'),
	(1032, 'http://127.0.0.1:8765/foto/santa_croce.png', 'http://127.0.0.1:8765/foto/santa_croce_thumb.png');

-- Categorie dei percorsi (303 senza percorsi)
INSERT INTO categoria_percorso (id, nome, id_area_menu, visibile, icona_mappa, ordine) VALUES
	(301, 'Sentieri', 103, 'true', 'icone/sentiero.png', 1),
	(302, 'Mountain bike', 103, 'true', 'icone/bici.png', 2),
	(303, 'Vie ferrate', 103, 'true', 'icone/ferrata.png', 3),
	(311, 'Passeggiate in città', 112, 'true', 'icone/sentiero.png', 1),
	(321, 'Vette Feltrine', 122, 'true', 'icone/sentiero.png', 1),
	(331, 'Giri del lago', 132, 'true', 'icone/sentiero.png', 1);

-- Percorsi (lunghezza km, durata minuti: 0 = non nota; lat/lng 0 = senza posizione)
INSERT INTO percorso (id, nome, partenza, arrivo, difficolta, lunghezza, kml, descrizione, img, lat, lng, durata, id_area_menu, id_categoria_percorso) VALUES
	(2001, 'Anello del Pelmo', 'Passo Staulanza', 'Passo Staulanza', 'EE', 12,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Anello del Pelmo</name>
<Placemark>
<name>Passo Staulanza</name>
<description><![CDATA[Partenza dal passo, 1766 m.<br/><img src="http://127.0.0.1:8765/foto/staulanza.png">]]></description>
<Point><coordinates>12.1155,46.4208,1766</coordinates></Point>
</Placemark>
<Placemark>
<name>Rifugio Venezia</name>
<description><![CDATA[Sosta al rifugio, 1947 m.<br/><img src="http://127.0.0.1:8765/foto/rifugio_venezia.png">]]></description>
<Point><coordinates>12.1440,46.4260,1947</coordinates></Point>
</Placemark>
<Placemark>
<name>Anello del Pelmo</name>
<LineString>
<coordinates>
12.1155,46.4208,1766 12.1230,46.4290,1900 12.1330,46.4330,2050
12.1440,46.4260,1947 12.1390,46.4150,1800 12.1250,46.4140,1750 12.1155,46.4208,1766
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Il giro completo attorno al Pelmo, tra ghiaioni e pascoli, con sosta al Rifugio Venezia.',
		NULL, 46.4208, 12.1155, 360, 103, 301),
	(2002, 'Sentiero del Civetta', 'Pecol', 'Rifugio Coldai', 'E', 0,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Sentiero del Civetta</name>
<Placemark>
<name>Rifugio Coldai</name>
<description><![CDATA[Arrivo al rifugio.<br/><img src="http://127.0.0.1:8765/foto/rifugio_coldai_1.png">]]></description>
<Point><coordinates>12.0560,46.4010,2132</coordinates></Point>
</Placemark>
<Placemark>
<name>Sentiero del Civetta</name>
<LineString>
<coordinates>
12.1402,46.3525,1380 12.1100,46.3700,1600 12.0800,46.3900,1900 12.0560,46.4010,2132
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Salita da Pecol al Rifugio Coldai; lunghezza non rilevata.',
		NULL, 0, 0, 240, 103, 301),
	(2003, 'Val Pramper', 'Forno di Zoldo', 'Malga Pramper', 'T', 8, NULL,
		'Facile passeggiata nella valle, senza traccia GPS.',
		NULL, 46.3300, 12.2000, 0, 103, 301),
	(2004, 'Giro di Forno', 'Forno di Zoldo', 'Forno di Zoldo', 'MC', 25,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Giro di Forno</name>
<Placemark>
<name>Museo del Ferro</name>
<description><![CDATA[Passaggio davanti al museo.<br/><img src="http://127.0.0.1:8765/foto/museo_ferro.png">]]></description>
<Point><coordinates>12.1720,46.3640,840</coordinates></Point>
</Placemark>
<Placemark>
<name>Belvedere</name>
<description><![CDATA[Panorama sulla valle, senza foto.]]></description>
<Point><coordinates>12.1950,46.3550,1100</coordinates></Point>
</Placemark>
<Placemark>
<name>Giro di Forno</name>
<LineString>
<coordinates>
12.1720,46.3640,840 12.1850,46.3600,950 12.1950,46.3550,1100 12.1800,46.3500,1000 12.1720,46.3640,840
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Anello in mountain bike su strade forestali attorno a Forno.',
		NULL, 46.3640, 12.1720, 150, 103, 302),
	(2011, 'Passeggiata lungo il Piave', 'Piazza dei Martiri', 'Ponte della Vittoria', 'T', 5,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Passeggiata lungo il Piave</name>
<Placemark>
<name>Piazza dei Martiri</name>
<description><![CDATA[Partenza dal centro.<br/><img src="http://127.0.0.1:8765/foto/piazza_martiri.png">]]></description>
<Point><coordinates>12.2150,46.1420,390</coordinates></Point>
</Placemark>
<Placemark>
<name>Passeggiata lungo il Piave</name>
<LineString>
<coordinates>
12.2150,46.1420,390 12.2175,46.1399,385 12.2200,46.1370,370 12.2250,46.1340,360
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Dal centro storico al fiume, passando per il Duomo.',
		NULL, 46.1420, 12.2150, 90, 112, 311),
	(2021, 'Anello delle Vette Feltrine', 'Passo Croce d''Aune', 'Passo Croce d''Aune', 'EE', 18,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Anello delle Vette Feltrine</name>
<Placemark>
<name>Passo Croce di Aune</name>
<description><![CDATA[Partenza.<br/><img src="http://127.0.0.1:8765/foto/croce_aune.png">]]></description>
<Point><coordinates>11.8400,46.0500,1015</coordinates></Point>
</Placemark>
<Placemark>
<name>Anello delle Vette Feltrine</name>
<LineString>
<coordinates>
11.8400,46.0500,1015 11.8600,46.0700,1500 11.8900,46.0500,1700 11.9070,46.0180,330
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Lungo giro sulle Vette Feltrine con discesa verso Feltre.',
		NULL, 46.0500, 11.8400, 480, 122, 321),
	(2031, 'Giro del lago di Santa Croce', 'Farra d''Alpago', 'Farra d''Alpago', 'T', 14,
		CAST('<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2">
<Document>
<name>Giro del lago di Santa Croce</name>
<Placemark>
<name>Spiaggia di Farra</name>
<description><![CDATA[La spiaggia dei surfisti.<br/><img src="http://127.0.0.1:8765/foto/santa_croce.png">]]></description>
<Point><coordinates>12.3350,46.1230,386</coordinates></Point>
</Placemark>
<Placemark>
<name>Giro del lago di Santa Croce</name>
<LineString>
<coordinates>
12.3350,46.1230,386 12.3500,46.1100,386 12.3400,46.0950,386 12.3200,46.1050,386 12.3350,46.1230,386
</coordinates>
</LineString>
</Placemark>
</Document>
</kml>' AS BLOB),
		'Giro pianeggiante attorno al lago, a piedi o in bicicletta.',
		NULL, 46.1230, 12.3350, 210, 132, 331);

-- Foto dei percorsi (foto: URL; thumb: file nello zip)
INSERT INTO percorso_foto (id_percorso, foto, thumb) VALUES
	(2001, 'http://127.0.0.1:8765/foto/anello_pelmo_1.png', 'percorsi/anello_pelmo_1.png'),
	(2001, 'http://127.0.0.1:8765/foto/anello_pelmo_2.png', 'percorsi/anello_pelmo_2.png'),
	(2002, 'http://127.0.0.1:8765/foto/sentiero_civetta.png', 'percorsi/sentiero_civetta.png'),
	(2004, 'http://127.0.0.1:8765/foto/giro_forno.png', 'percorsi/giro_forno.png'),
	(2011, 'http://127.0.0.1:8765/foto/lungo_piave.png', 'percorsi/lungo_piave.png'),
	(2021, 'http://127.0.0.1:8765/foto/vette_feltrine.png', 'percorsi/vette_feltrine.png'),
	(2031, 'http://127.0.0.1:8765/foto/giro_lago.png', 'percorsi/giro_lago.png');

-- Punti di interesse dei percorsi
INSERT INTO percorso_luogo (id_percorso, id_luogo) VALUES
	(2001, 1006),
	(2001, 1005),
	(2002, 1005),
	(2002, 1002),
	(2004, 1008),
	(2004, 1001),
	(2011, 1013),
	(2011, 1011),
	(2011, 1014),
	(2021, 1021),
	(2031, 1032),
	(2031, 1031);

-- Sezioni extra di luoghi e percorsi (id = id del luogo o del percorso)
INSERT INTO contenuto_sezioni (id, titolo, descrizione, ordine) VALUES
	(1001, 'Servizi', '<ul><li>Parcheggio</li><li>Sauna</li><li>Deposito sci</li></ul>', 1),
	(1001, 'Come arrivare', '<p>Da Longarone seguire la SP 251 per 20 km.</p>', 2),
	(1005, 'Apertura', '<p>Da giugno a settembre.</p>', 1),
	(1008, 'Orari', '<p>Martedì-domenica 10-12 e 15-18.</p>', 1),
	(2001, 'Attrezzatura', '<p>Scarponi, giacca antivento, acqua.</p>', 2),
	(2001, 'Periodo consigliato', '<p>Da luglio a settembre, con sentieri liberi dalla neve.</p>', 1),
	(2011, 'Curiosità', '<p>Lungo il percorso si vede l''antico porto fluviale.</p>', 1);

-- Categorie e pagine di informazioni
INSERT INTO categoria_info (id, nome, id_area_menu, visibile, ordine) VALUES
	(401, 'Numeri utili', 104, 'true', 1),
	(402, 'Trasporti', 104, 'true', 2),
	(411, 'Uffici turistici', 113, 'true', 1),
	(421, 'Informazioni generali', 123, 'true', 1),
	(431, 'Informazioni generali', 133, 'true', 1);

INSERT INTO info (id, id_categoria_info, titolo, contenuto, visibile) VALUES
	(3001, 401, 'Soccorso alpino', '<p>In caso di emergenza in montagna chiamare il <b>118</b>.</p>', 'true'),
	(3002, 401, 'Guardia medica', '<p>Guardia medica turistica di Forno: <a href="tel:0437789100">0437 789100</a>.</p>', 'true'),
	(3003, 402, 'Autobus', '<p>Linee Dolomitibus da Longarone e da Belluno, più corse al giorno.</p>', 'true'),
	(3004, 402, 'Vecchi orari', '<p>Non visibile.</p>', 'false'),
	(3011, 411, 'IAT Belluno', '<p>Piazza Duomo 2, aperto tutti i giorni 9-12:30 e 15:30-18:30.</p>', 'true'),
	(3012, 411, 'IAT Ponte nelle Alpi', '<p>Aperto solo in estate.</p>', 'true'),
	(3021, 421, 'Il Feltrino', '<p>Terra di confine tra Dolomiti e Prealpi, con la città murata di <i>Feltre</i>.</p>', 'true'),
	(3031, 431, 'L''Alpago', '<p>Conca tra il Cansiglio e il lago di Santa Croce.</p>', 'true');

-- Categorie dei feed ed elenco dei feed RSS
INSERT INTO categoria_feed (id, nome, id_area_menu, visibile, ordine) VALUES
	(501, 'Eventi in Val di Zoldo', 105, 'true', 1),
	(511, 'Eventi a Belluno', 114, 'true', 1),
	(512, 'Notizie', 114, 'true', 2),
	(521, 'Eventi nel Feltrino', 124, 'true', 1),
	(531, 'Eventi in Alpago', 134, 'true', 1);

INSERT INTO feed (id, titolo, url, visibile, id_categoria_feed) VALUES
	(4001, 'Eventi Zoldo', 'http://127.0.0.1:8765/feed/eventi.xml', 'true', 501),
	(4011, 'Eventi Belluno', 'http://127.0.0.1:8765/feed/eventi.xml', 'true', 511),
	(4012, 'Notizie Belluno', 'http://127.0.0.1:8765/feed/eventi.xml', 'true', 512),
	(4021, 'Eventi Feltre', 'http://127.0.0.1:8765/feed/eventi.xml', 'true', 521),
	(4031, 'Eventi Alpago', 'http://127.0.0.1:8765/feed/eventi.xml', 'true', 531);
