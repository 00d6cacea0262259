/*
 * Copy of one sessions row plus its moderators' names. Day and times stay text; only
 * getTimeCompare turns day and start time into a Date, so that sessions can be ordered by when
 * they begin.
 */
package it.taldabex.congresso.sie2015.Database;

import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A session: its day is dd/MM/yyyy, its times HH:mm.
 */
public class SessionData {

    private final String sessionId;
    private final String title;
    private final String hall;
    private final String day;
    private final String startTime;
    private final String endTime;
    /**
     * Names in the order the caller read them.
     */
    private final ArrayList<String> moderators;

    SessionData(Cursor c, ArrayList<String> moderators) {
        sessionId = DbUtils.text(c, "id");
        title = DbUtils.text(c, "title");
        hall = DbUtils.text(c, "hall");
        day = DbUtils.text(c, "day");
        startTime = DbUtils.text(c, "start_time");
        endTime = DbUtils.text(c, "end_time");
        this.moderators = moderators;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTitle() {
        return title;
    }

    public String getHall() {
        return hall;
    }

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Joined like the speakers, with ", "; no moderators give "".
     */
    public String getModeratorsString() {
        return TextUtils.join(", ", moderators);
    }

    /**
     * The session's start, day and time, for sorting.
     */
    public Date getTimeCompare() {
        try {
            // Builds a new formatter on each call, in the default locale and time zone;
            // "05/06/2015 09:30" parses to that day at 9:30. The format is lenient by default, so
            // a day such as 32/01 rolls into the next month instead of failing.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(day + " " + startTime);
        } catch (ParseException e) {
            // Text that does not fit the pattern yields the epoch, so such sessions sort ahead of
            // any dated later.
            return new Date(0);
        }
    }

    public String toString() {
        return sessionId + " " + day + " " + startTime + " " + title;
    }
}
