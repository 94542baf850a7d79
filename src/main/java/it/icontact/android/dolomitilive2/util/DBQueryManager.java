package it.icontact.android.dolomitilive2.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Read-only queries over the downloaded database. Every returned Cursor belongs to the caller, who
 * must close it.
 */
public class DBQueryManager {
	private SQLiteDatabase db;

	/**
	 * Opens read-only without localized collators, so no locale metadata table is needed. If the
	 * file cannot be opened, SQLiteDatabase throws, so checkDb should pass first.
	 */
	public DBQueryManager() {
		// Prendo il db
		db = SQLiteDatabase.openDatabase(DLProp.getExternalPath()
				+ DLProp.getDatabaseName(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Apre il DB
	 */
	public void openDB() {
		// Prendo il db
		if (db != null && !db.isOpen()) {
			// Reopens only after closeDB. The constructor has already set db.
			db = SQLiteDatabase.openDatabase(DLProp.getExternalPath()
					+ DLProp.getDatabaseName(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.OPEN_READONLY);
		}
	}


	/**
	 * Chiude il database
	 */
	public void closeDB() {
		// After this, cursors from this database can no longer be read until openDB is called.
		db.close();
	}

	/**
	 * Ritorna le informazioni generali del database
	 */
	public Cursor getProprieta(String prop) {
		// The key is bound as an argument, so any string is matched literally.
		return db.query("app_prop", new String[] { "value" }, "key = ?",
				new String[] { prop }, null, null, null, null);
	}

	public String getDBVersion() {
		// A row with key 'versione' must exist. If the cursor is empty, getString throws because
		// moveToFirst leaves it before the first row.
		Cursor c = db.query("app_prop", new String[] { "value" },
				"key = 'versione'", null, null, null, null, null);
		c.moveToFirst();
		String versione = c.getString(0);
		c.close();
		return versione;
	}

	/**
	 * @return Ritorna le aree
	 */
	public Cursor getAree() {
		return db.query("area", new String[] { "id", "nome", "img",
				"superfice", "altitudine", "abitanti" }, null, null, null,
				null, "ordine ASC", null);
	}

	/**
	 * @param id
	 * @return Ritorna la singola area identificata dall'id
	 */
	public Cursor getArea(int id) {
		// The id is an int, so only digits are concatenated into the WHERE clause.
		return db.query("area", new String[] { "id", "nome", "img",
				"superfice", "altitudine", "abitanti", "ordine" }, "id = " + id, null,
				null, null, "ordine ASC", null);
	}

	/**
	 * @param id
	 * @return Ritorna il singolo menu identificato dall'id
	 */
	public Cursor getAreaMenu(int id) {

		return db.query("area_menu", new String[] { "id", "tipo", "img",
				"colore", "nome", "data", "img_interna", "ordine" }, "id = " + id, null,
				null, null, null, null);

	}

	/**
	 * @param id_area
	 * @return Ritorna il menu identificato da id_area
	 */
	public Cursor getAreaMenu2(int id_area) {

		return db.query("area_menu", new String[] { "id", "tipo", "img",
				"colore", "nome", "data", "img_interna", "ordine" }, "id_area = " + id_area,
				null,null, null, "ordine ASC", null);

	}

	
	
	/**
	 * @param id_area
	 * @param tipo
	 * @return Ritorna il menu identificato da id_area e tipo
	 */
	public Cursor getAreaMenu2(int id_area, String tipo) {

		return db.query("area_menu", new String[] { "id", "tipo", "img",
				"colore", "nome", "data", "img_interna", "ordine" }, "id_area = '" + id_area
				+ "' and tipo = ?", new String[] { tipo }, null, null, "ordine ASC", null);

	}

	/**
	 * @param id_area_menu
	 * @return Ritorna l'elenco delle categorie per il menu identificato da
	 *         id_area_menu
	 */
	public Cursor getCategorie(int id_area_menu) {
		// Visibility is stored as the text 'true', not as a number.
		return db.query("categoria_luogo", new String[] { "id", "nome",
				"id_area_menu", }, "visibile = 'true' AND id_area_menu = '"
				+ id_area_menu + "'", null, null, null, null, null);
	}

	/**
	 * @param id_categoria
	 * @return Ritorna la categoria identificata da quell'id
	 */
	public Cursor getCategoria(int id_categoria) {
		return db.query("categoria_luogo", new String[] { "id", "nome",
				"id_area_menu", "visibile", "icona_mappa" },
				"visibile = 'true' AND id = '" + id_categoria + "'", null, null,
				null, null, null);
	}

	/**
	 * @param id
	 * @return Ritorna il tipo dato un identificativo
	 */
	public Cursor getTipo(int id) {
		// Distinct, so duplicate types of the same id collapse into one row.
		return db.query(true, "area_menu", new String[] { "tipo" }, "id = " + id,
				null, null, null, null, null);
	}

	/**
	 * @param id_luogo
	 * @return Ritorna le immagini del luogo identificato da id_luogo
	 */
	public Cursor getImgsLuogo(int id_luogo) {
		return db.query(true, "luogo_foto", new String[] { "foto", "thumb" },
				"id_luogo= " + id_luogo, null, null, null, null, null);
	}

	/**
	 * @param id_percorso
	 * @return Ritorna le immagini del percorso identificato da id_percorso
	 */
	public Cursor getImgsPercorso(int id_percorso) {
		return db.query(true, "percorso_foto", new String[] { "foto", "thumb" },
				"id_percorso= " + id_percorso, null, null, null, null, null);
	}

	
	/**
	 * @param id_area_menu
	 * @return Ritorna la categoria del luogo prendendo quelle legate alla tabella
	 *         luogo e che hanno un riferimento con il menu
	 */
	public Cursor getCategoriaLuoghi(int id_area_menu) {
		// The WHERE test on luogo.visibile drops rows with no matching place. Only categories with
		// at least one visible place come back, one row per category through GROUP BY.
		return db.query("categoria_luogo LEFT JOIN luogo on luogo.id_categoria_luogo=categoria_luogo.id", new String[] { "categoria_luogo.id",
				"categoria_luogo.nome", "categoria_luogo.id_area_menu",
				"categoria_luogo.visibile", "categoria_luogo.icona_mappa" },
				"categoria_luogo.visibile = 'true' AND luogo.visibile = 'true' AND  categoria_luogo.id_area_menu = "
						+ id_area_menu, null,
				"categoria_luogo.id, categoria_luogo.nome", null, null);
	}

	public Cursor getCategoriaFeeds(int id_area_menu) {
		return db.query("categoria_feed LEFT JOIN feed on feed.id_categoria_feed=categoria_feed.id", new String[] { "categoria_feed.id",
				"categoria_feed.nome", "categoria_feed.id_area_menu",
				"categoria_feed.visibile" },
				"categoria_feed.visibile = 'true' AND feed.visibile = 'true' AND  categoria_feed.id_area_menu = "
						+ id_area_menu, null,
				"categoria_feed.id, categoria_feed.nome", null, "categoria_feed.ordine ASC");
	}

	public Cursor getCategoriaPercorsi(int id_area_menu) {
		// There is no test on the routes here, so categories with no route are kept as well. GROUP
		// BY leaves one row per category.
		return db.query("categoria_percorso LEFT JOIN percorso on percorso.id_categoria_percorso=categoria_percorso.id", new String[] { "categoria_percorso.id",
				"categoria_percorso.nome", "categoria_percorso.id_area_menu",
				"categoria_percorso.visibile" },
				"categoria_percorso.visibile = 'true' AND  categoria_percorso.id_area_menu = "
						+ id_area_menu, null,
				"categoria_percorso.id, categoria_percorso.nome", null, "categoria_percorso.ordine ASC");
	}

	public Cursor getCategoriaInfos(int id_area_menu) {
		return db.query("categoria_info LEFT JOIN info on info.id_categoria_info=categoria_info.id", new String[] { "categoria_info.id",
				"categoria_info.nome", "categoria_info.id_area_menu",
				"categoria_info.visibile" },
				"categoria_info.visibile = 'true' AND info.visibile = 'true' AND  categoria_info.id_area_menu = "
						+ id_area_menu, null,
				"categoria_info.id, categoria_info.nome", null, "categoria_info.ordine ASC");
	}

	/**
	 * @param id_categoria_luogo
	 * @return Ritorna tutti i luoghi identificati da id_categoria_luogo
	 */
	public Cursor getLuoghi(int id_categoria_luogo) {
		return db
				.query("luogo",
						new String[] { "id", "nome", "provincia", "comune",
								"indirizzo", "telefono", "lng", "lat",
								"descrizione", "email", "visibile", "sito",
								"id_categoria_luogo" }, " visibile = 'true' AND "
								+ "id_categoria_luogo= " + id_categoria_luogo,
						null, null, null, null, null);
	}

	/**
	 * @param id_categoria_feed
	 * @return Ritorna tutti i feed rss
	 */
	public Cursor getFeeds(int id_categoria_feed) {
		// rowid is returned next to id, so callers get the SQLite row key as well.
		return db.query("feed", new String[] { "rowid","id", "titolo",
				"url", "visibile" }, " visibile = 'true' AND "
				+ "id_categoria_feed= " + id_categoria_feed, null,	null, null, null, null);
	}

	/**
	 * @param id_categoria_info
	 * @return Ritorna tutte le info identificate da id_categoria_info
	 */
	public Cursor getInfos(int id_categoria_info) {
		return db.query("info", new String[] { "id",
				"id_categoria_info", "titolo",
				"contenuto" }, " visibile = 'true' AND " + "id_categoria_info= "
				+ id_categoria_info, null, null, null, null, null);
	}

	/**
	 * @param id_categoria_percorso
	 * @return Ritorna tutti i percorsi identificati da quella categoria
	 */
	public Cursor getPercorsi(int id_categoria_percorso) {
		return db.query("percorso", new String[] { "id", "nome", "partenza",
				"arrivo", "difficolta", "lunghezza", "kml", "descrizione",
				"img", "lat", "lng", "durata" }, "id_categoria_percorso= "
				+ id_categoria_percorso, null, null, null, null, null);
	}

	public Cursor getKml(int id_percorso) {
		return db.query("percorso", new String[] { "id", "kml", "img" },
				" id = " + id_percorso, null, null, null, null, null);
	}

	/**
	 * @param id_area
	 * @return Ritorna le categorie da mettere nella mappa identificate da id_area
	 */
	public Cursor getCategoriaLuoghiMappa(int id_area) {
		return db.query("categoria_luogo INNER JOIN area_menu", new String[] { "categoria_luogo.id",
				"categoria_luogo.nome", "id_area_menu", "visibile",
				"icona_mappa" },
				" visibile = 'true' AND area_menu.id = categoria_luogo.id_area_menu AND  area_menu.id_area = "
						+ id_area, null, null, null, "categoria_luogo.nome ASC", null);
	}

	/**
	 * @param id_cat
	 * @return Ritorna le categorie percorso da mettere nella mappa identificate da id_cat
	 */
	public Cursor getCategoriaPercorsiMappa(int id_cat) {
		// The join condition sits in WHERE, so rows without a matching menu are dropped as with an
		// inner join.
		return db.query("categoria_percorso LEFT JOIN area_menu", new String[] { "categoria_percorso.id",
				"categoria_percorso.nome", "id_area_menu", "visibile",
				"icona_mappa", "area_menu.id_area" },
				"area_menu.id = categoria_percorso.id_area_menu AND categoria_percorso.id = "
						+ id_cat, null, null, null, "categoria_percorso.nome ASC", null);
	}

	/**
	 * @param id_area
	 * @param id_categoria_luogo
	 * @return Ritorna le categorie identificate da id_area e id_categoria_luogo
	 */
	public Cursor getCategoriaLuoghiMappa(int id_area, int id_categoria_luogo) {
		String[] argomento = { Integer.toString(id_area),
				Integer.toString(id_categoria_luogo) };
		// Both ids are bound as arguments, in the order of the placeholders.
		return db.rawQuery(
				"select categoria_luogo.id, categoria_luogo.nome, id_area_menu, visibile, icona_mappa from categoria_luogo INNER JOIN area_menu where "
						+ "visibile = 'true' AND area_menu.id = categoria_luogo.id_area_menu  AND id_area = ? "
						+ "AND categoria_luogo.id = ?", argomento);
	}

	/**
	 * @param id_luogo
	 * @return Ritorna le informazioni del luogo identificato da id_luogo
	 */
	public Cursor getLuogo(int id_luogo) {
		return db
				.query("luogo INNER JOIN categoria_luogo",
						new String[] { "luogo.id", "luogo.id_categoria_luogo",
								"luogo.nome", "luogo.provincia",
								"luogo.comune", "luogo.indirizzo",
								"luogo.telefono", "luogo.lat", "luogo.lng",
								"luogo.descrizione", "luogo.email",
								"luogo.visibile", "luogo.sito",
								"categoria_luogo.id_area_menu" },
						"categoria_luogo.id = luogo.id_categoria_luogo AND luogo.id = "
								+ id_luogo, null, null, null, null, null);
	}

	/**
	 * @param id_percorso
	 * @return Ritorna le informazioni del percorso identificato da id_percorso
	 */
	public Cursor getPercorso(int id_percorso) {
		return db.query("percorso", new String[] { "percorso.nome",
				"percorso.partenza", "percorso.arrivo", "percorso.difficolta",
				"percorso.lunghezza", "percorso.descrizione",
				"percorso.durata", "percorso.lat", "percorso.lng",
				"id_area_menu", "id_categoria_percorso", "percorso.kml",
				"percorso.img" }, "percorso.id = " + id_percorso, null, null,
				null, null, null);
	}

	/**
	 * @param id_luogo
	 * @return Ritorna il contenuto extra
	 */
	public Cursor getContenutoExtra(int id_luogo) {
		return db.query("contenuto_sezioni", new String[] { "titolo",
				"descrizione", "ordine" }, "id =" + id_luogo, null, null,
				null, "ordine", null);
	}

	/**
	 * @param id_area_menu
	 * @return Ritorna il numero di luoghi per ogni categoria del menu identificato da
	 *         id_area_menu.
	 */
	public Cursor getNumLuoghi(int id_area_menu) {
		// Because of the LEFT JOIN and COUNT(*), categories with no places still count one row
		// each. They are grouped under a NULL key, so two empty categories give one row (NULL, 2).
		return db.query("categoria_luogo LEFT JOIN luogo ON luogo.id_categoria_luogo=categoria_luogo.id", new String[] {
				"luogo.id_categoria_luogo", "COUNT(*)" },
				"categoria_luogo.id_area_menu = " + id_area_menu, null,
				"luogo.id_categoria_luogo", null, null, null);
	}

	/**
	 * @param id_area_menu
	 * @return Ritorna il numero di info per ogni categoria del menu identificato da id_area_menu.
	 */
	public Cursor getNumInfos(int id_area_menu) {
		return db.query("categoria_info LEFT JOIN info ON info.id_categoria_info=categoria_info.id", new String[] {
				"info.id_categoria_info", "COUNT(*)" },
				"categoria_info.id_area_menu = " + id_area_menu, null,
				"info.id_categoria_info", null, null, null);
	}

	/**
	 * @param id_area_menu
	 * @return Ritorna il numero di percorsi per ogni categoria del menu identificato da id_area_menu.
	 */
	public Cursor getNumPercorsi(int id_area_menu) {
		return db.query("categoria_percorso LEFT JOIN percorso ON percorso.id_categoria_percorso=categoria_percorso.id", new String[] {
				"percorso.id_categoria_percorso", "COUNT(*)" },
				"categoria_percorso.id_area_menu = " + id_area_menu, null,
				"percorso.id_categoria_percorso", null, null, null);
	}

	/**
	 * @param id_area
	 * @return Ritorna le categoria raggruppate per tipo menu
	 */
	public Cursor getSottoCategorieLuoghi(int id_area) {
		// Rows are ordered by menu and then by category order.
		String[] arg = { Integer.toString(id_area) };
		return db
				.rawQuery(
						"SELECT a.nome, c.nome, c.id FROM area_menu a, categoria_luogo "
								+ "c where a.id = c.id_area_menu and a.id_area = ? order by a.id, c.ordine",
						arg);
	}

	/**
	 * @param id_percorso
	 * @return Ritorna i POI di un percorso
	 */
	public Cursor getPDIPercorso(int id_percorso) {
		return db.query("percorso_luogo ", new String[] { "id_percorso",
				"id_luogo" }, "id_percorso = " + id_percorso, null, null, null,
				null, null);
	}

	
	/**
	 * @param id_percorso
	 * @param id_categoria
	 * @return Ritorna i luoghi appartenenti ai POI di un percorso
	 */
	public Cursor getLuoghiPDIPercorso(int id_percorso, int id_categoria) {
		// An id_categoria of 0 means places of every category.
		String categoriaCondition = "";
		if (id_categoria != 0)
			categoriaCondition = " AND luogo.id_categoria_luogo = "
					+ id_categoria;
		// The IS NOT NULL test drops links whose place is missing from luogo.
		return db
				.query("percorso_luogo LEFT JOIN luogo ON percorso_luogo.id_luogo = luogo.id",
						new String[] { "id", "nome", "provincia", "comune",
								"indirizzo", "telefono", "lng", "lat",
								"descrizione", "email", "visibile", "sito",
								"id_categoria_luogo" },
						"luogo.id IS NOT NULL AND percorso_luogo.id_percorso = "
								+ id_percorso + categoriaCondition, null, null,
						null, null, null);
	}

	/**
	 * @param id_luogo
	 * @return Ritorna i percorsi passanti per un luogo
	 */
	public Cursor getPercorsiPassanti(int id_luogo) {
		return db.query("percorso_luogo ", new String[] { "id_luogo",
				"id_percorso" }, "id_luogo = " + id_luogo, null, null, null,
				null, null);
	}

	/**
	 * @param id_luogo
	 * @return Ritorna i percorsi per i quali il luogo è un POI
	 */
	public Cursor getPercorsiPDILuogo(int id_luogo) {
		return db
				.query("percorso_luogo LEFT JOIN percorso ON percorso_luogo.id_percorso = percorso.id",
						new String[] { "id", "nome", "partenza", "arrivo",
								"difficolta", "lunghezza", "kml",
								"descrizione", "img", "lat", "lng", "durata" },
						"percorso.id IS NOT NULL AND percorso_luogo.id_luogo = "
								+ id_luogo, null, null, null, null, null);
	}

	/**
	 * @param id_percorso
	 * @return Ritorna le aree attraversate da un percorso
	 */
	public Cursor getAreePercorsoMappa(int id_percorso) {
		String[] argomento = { Integer.toString(id_percorso) };
		// GROUP BY gives one row per menu area. SQLite fills the other columns from one place of
		// that group.
		return db
				.rawQuery(
						"SELECT area_menu.id, area_menu.nome, categoria_luogo.id, "
								+ "categoria_luogo.nome, luogo.id, luogo.nome, "
								+ "categoria_luogo.icona_mappa FROM percorso_luogo "
								+ "INNER JOIN luogo ON percorso_luogo.id_luogo = luogo.id "
								+ "AND id_percorso = ? "
								+ "INNER JOIN categoria_luogo ON luogo.id_categoria_luogo = categoria_luogo.id "
								+ "INNER JOIN area_menu ON area_menu.id = categoria_luogo.id_area_menu "
								+ "GROUP BY area_menu.id", argomento);
	}

	/**
	 * @param id_percorso
	 * @param id_area
	 * @return Ritorna le categorie di luoghi per un percorso
	 */
	public Cursor getCategoriePercorsoMappa(int id_percorso, int id_area) {
		String selectArea = "";
		String[] argomento;
		// An id_area of 0 means no area filter. The arguments must follow the order of the
		// placeholders: route first, then area.
		if (id_area != 0) {
			argomento = new String[] { Integer.toString(id_percorso),
					Integer.toString(id_area) };
			selectArea = " AND area_menu.id = ? ";
		} else
			argomento = new String[] { Integer.toString(id_percorso) };
		return db
				.rawQuery(
						"SELECT area_menu.id, area_menu.nome, categoria_luogo.id, "
								+ "categoria_luogo.nome, luogo.id, luogo.nome, "
								+ "categoria_luogo.icona_mappa FROM percorso_luogo "
								+ "INNER JOIN luogo ON percorso_luogo.id_luogo = luogo.id "
								+ "AND id_percorso = ? "
								+ selectArea
								+ "INNER JOIN categoria_luogo ON luogo.id_categoria_luogo = categoria_luogo.id "
								+ "INNER JOIN area_menu ON area_menu.id = categoria_luogo.id_area_menu "
								+ "GROUP BY categoria_luogo.id", argomento);
	}

	/**
	 * @param filter
	 * @return Ritorna i percorsi il cui nome contiene la stringa passata al
	 *         parametro. Utilizzata per la ricerca
	 */
	public Cursor searchPercorsi(String filter) {
		// The filter is wrapped in % for a substring match. Any % or _ it contains also acts as a
		// wildcard, and a null filter searches for "null".
		return db.query("percorso", new String[] { "id", "nome", "partenza",
				"arrivo", "difficolta", "lunghezza", "kml", "descrizione",
				"img", "lat", "lng", "durata" }, "nome LIKE ?",
				new String[] { "%" + filter + "%" }, null, null, null);
	}

	/**
	 * @param filter
	 * @return Ritorna i luoghi il cui nome contiene la stringa passata al
	 *         parametro. Utilizzata per la ricerca
	 */
	public Cursor searchLuoghi(String filter) {
		// Same substring search as searchPercorsi, but on place names.
		return db
				.query("luogo",
						new String[] { "id", "nome", "provincia", "comune",
								"indirizzo", "telefono", "lng", "lat",
								"descrizione", "email", "visibile", "sito",
								"id_categoria_luogo" }, "nome LIKE ?",
						new String[] { "%" + filter + "%" }, null, null, null);
	}
}
