package it.taldabex.congresso.sie2015.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * An event's data: its sessions, their moderators, reports and speakers.
 */
public class DbEvent {

    private final SQLiteDatabase db;

    public DbEvent(Context ctx, String dbName, String lang) {
        db = DbUtils.open(ctx, dbName);
    }

    /**
     * The session with that id, or null.
     */
    public SessionData getSession(String id) {
        SessionData session = null;
        Cursor c = db.rawQuery("SELECT * FROM sessions WHERE id = ?", new String[]{id});
        if (c.moveToFirst()) {
            session = new SessionData(c, DbUtils.texts(db, "SELECT name FROM moderators WHERE session_id = ? ORDER BY rowid", id));
        }
        c.close();
        return session;
    }

    /**
     * The session's reports in their order.
     */
    public ArrayList<ReportData> getReports(int sessionId) {
        return reports("session_id = ? ORDER BY ord", String.valueOf(sessionId));
    }

    /**
     * The report with that id, or null.
     */
    public ReportData getReport(String id) {
        ArrayList<ReportData> found = reports("id = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private ArrayList<ReportData> reports(String where, String arg) {
        ArrayList<ReportData> reports = new ArrayList<ReportData>();
        Cursor c = db.rawQuery("SELECT * FROM reports WHERE " + where, new String[]{arg});
        while (c.moveToNext()) {
            ArrayList<SpeakerData> speakers = new ArrayList<SpeakerData>();
            Cursor s = db.rawQuery("SELECT * FROM speakers WHERE report_id = ? ORDER BY rowid", new String[]{DbUtils.text(c, "id")});
            while (s.moveToNext()) {
                speakers.add(new SpeakerData(s));
            }
            s.close();
            reports.add(new ReportData(c, getSession(DbUtils.text(c, "session_id")), speakers));
        }
        c.close();
        return reports;
    }

    /**
     * The sessions' entries belong in the event menu only when the event has sessions.
     */
    public boolean canAddEventTreeToEventMenu() {
        return DatabaseUtils.queryNumEntries(db, "sessions") > 0;
    }

    public void close() {
        db.close();
    }
}
