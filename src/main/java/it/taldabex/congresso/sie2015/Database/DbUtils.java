package it.taldabex.congresso.sie2015.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldabex.congresso.sie2015.Tools;

import java.util.ArrayList;

/**
 * What the Db classes share: the databases lie in the data folder, where the sync places them.
 */
class DbUtils {

    static SQLiteDatabase open(Context ctx, String dbName) {
        return SQLiteDatabase.openDatabase(Tools.getInstance(ctx).getDataDir() + "/" + dbName, null, SQLiteDatabase.OPEN_READONLY);
    }

    static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * The first column of each row.
     */
    static ArrayList<String> texts(SQLiteDatabase db, String sql, String arg) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = db.rawQuery(sql, new String[]{arg});
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }
}
