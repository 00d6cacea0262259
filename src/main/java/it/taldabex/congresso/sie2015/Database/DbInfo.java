/*
 * Reads the app database afresh on each call: each getter opens it read-only through DbUtils, runs
 * one query, and closes the cursor and the database before returning, so no connection is held
 * between calls. The language given to the constructor filters only the menu rows; page titles
 * come back for all languages at once.
 */
package it.taldabex.congresso.sie2015.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The app database: the top menu's rows and the page titles.
 */
public class DbInfo {

    private final Context context;
    private final String dbName;
    private final String lang;

    public DbInfo(Context ctx, String dbName, String lang) {
        context = ctx;
        this.dbName = dbName;
        this.lang = lang;
    }

    /**
     * The rows in this language, in their order.
     */
    public ArrayList<InfoData> getInfos() {
        ArrayList<InfoData> infos = new ArrayList<InfoData>();
        SQLiteDatabase db = DbUtils.open(context, dbName);
        // Rows of other languages are skipped; a language with no rows gives an empty list, not
        // null.
        Cursor c = db.rawQuery("SELECT * FROM infos WHERE lang = ? ORDER BY ord", new String[]{lang});
        while (c.moveToNext()) {
            infos.add(new InfoData(c));
        }
        c.close();
        db.close();
        return infos;
    }

    /**
     * The titles keyed by language, then by page id.
     */
    public Hashtable<String, Hashtable<String, String>> getPageTitles() {
        Hashtable<String, Hashtable<String, String>> titles = new Hashtable<String, Hashtable<String, String>>();
        SQLiteDatabase db = DbUtils.open(context, dbName);
        Cursor c = db.rawQuery("SELECT lang, page_id, title FROM page_titles", null);
        while (c.moveToNext()) {
            // The first row of a language creates its inner table; a later row with the same
            // language and page id overwrites the earlier title, so the last one read wins.
            // Example: rows (it, home, Casa) and (en, home, Home) give {it={home=Casa},
            // en={home=Home}}.
            if (!titles.containsKey(c.getString(0))) {
                titles.put(c.getString(0), new Hashtable<String, String>());
            }
            titles.get(c.getString(0)).put(c.getString(1), c.getString(2));
        }
        c.close();
        db.close();
        return titles;
    }
}
