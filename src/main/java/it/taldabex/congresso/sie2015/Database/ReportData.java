/*
 * Snapshot of one reports row, together with the session it belongs to and its speakers, all
 * handed in when it is built and never recomputed. Duration and start offset stay the texts stored
 * in the database; nothing here turns them into numbers.
 */
package it.taldabex.congresso.sie2015.Database;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A report of a session: its duration and its start, in minutes from the session's start.
 */
public class ReportData {

    private final String reportId;
    private final int ord;
    private final String title;
    private final String reportTime;
    private final String reportTimeSummed;
    private final SessionData relativeSession;
    private final ArrayList<SpeakerData> speakers;

    ReportData(Cursor c, SessionData relativeSession, ArrayList<SpeakerData> speakers) {
        reportId = DbUtils.text(c, "id");
        ord = c.getInt(c.getColumnIndexOrThrow("ord"));
        title = DbUtils.text(c, "title");
        reportTime = DbUtils.text(c, "duration");
        // Read as stored; nothing here adds up the earlier reports' durations to get it.
        reportTimeSummed = DbUtils.text(c, "start_offset");
        // Can be null, since the session lookup returns null for an id with no session.
        this.relativeSession = relativeSession;
        this.speakers = speakers;
    }

    public String getReportId() {
        return reportId;
    }

    public int getOrd() {
        return ord;
    }

    public String getTitle() {
        return title;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getReportTimeSummed() {
        return reportTimeSummed;
    }

    public SessionData getRelativeSession() {
        return relativeSession;
    }

    public ArrayList<SpeakerData> getSpeakers() {
        return speakers;
    }

    /**
     * Joins the speakers' toString values, which are their names, with ", ": two speakers give "A,
     * B", and none give "".
     */
    public String getSpeakerString() {
        return TextUtils.join(", ", speakers);
    }

    public String toString() {
        return reportId + " " + ord + " " + title;
    }
}
