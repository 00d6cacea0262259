/*
 * Builds event menu entries from the program database's menu table, where extra = 0 marks the main
 * entries and extra = 1 the extra ones. Each call to menu opens the database read-only, reads the
 * matching rows in ord order, turns each title id into a title in the chosen language through
 * Tools, and closes the database again.
 */
package it.taldabex.congresso.sie2015.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldabex.congresso.sie2015.EventMenuItem;
import it.taldabex.congresso.sie2015.R;
import it.taldabex.congresso.sie2015.Tools;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;

import java.util.ArrayList;

/**
 * An event's program: the entries of its menu, titled by Tools' translations.
 */
public class DbProgram {

    private final Context context;
    private final String dbName;
    private final String lang;

    public DbProgram(Context ctx, String dbName, String lang) {
        context = ctx;
        this.dbName = dbName;
        this.lang = lang;
    }

    /**
     * Home first in a multi-event app, then the program's entries when the event has sessions.
     */
    public ArrayList<EventMenuItem> getEventMenuItems(boolean isMultiEvent, boolean canAddEventTree) {
        ArrayList<EventMenuItem> items = new ArrayList<EventMenuItem>();
        // The home entry gets empty session and link texts, which EventMenuItem turns into an
        // empty session list.
        if (isMultiEvent) {
            items.add(new EventMenuItem(context.getString(R.string.event_menu_home), FragmentsListenerConstants.GO_HOME, "", ""));
        }
        // When false, the list holds at most the home entry.
        if (canAddEventTree) {
            items.addAll(menu(0));
        }
        return items;
    }

    /**
     * Entries with extra = 1, with no home entry and no check that the event has sessions.
     */
    public ArrayList<EventMenuItem> getExtraMenuElements() {
        return menu(1);
    }

    private ArrayList<EventMenuItem> menu(int extra) {
        Tools t = Tools.getInstance(context);
        ArrayList<EventMenuItem> items = new ArrayList<EventMenuItem>();
        SQLiteDatabase db = DbUtils.open(context, dbName);
        Cursor c = db.rawQuery("SELECT * FROM menu WHERE extra = ? ORDER BY ord", new String[]{String.valueOf(extra)});
        while (c.moveToNext()) {
            // type is read as an int and kept as the entry's code; sessions stays the
            // comma-separated text that EventMenuItem splits into ids.
            items.add(new EventMenuItem(t.getTranslation(DbUtils.text(c, "title_id"), lang),
                    c.getInt(c.getColumnIndexOrThrow("type")), DbUtils.text(c, "sessions"), DbUtils.text(c, "link")));
        }
        c.close();
        db.close();
        return items;
    }
}
