/*
 * Plain serializable holder for one agenda entry. It keeps the report and session ids, the texts
 * shown for the entry, and the calendar event id. Nothing here reads a database, so callers fill
 * every field through the setters, and a field never set stays null or 0.
 */
package it.taldabex.congresso.sie2015.Database;

import java.io.Serializable;

/**
 * A report in the user's agenda, with the id of the calendar event made for it.
 */
public class AgendaData implements Serializable {

    private String reportId;
    private String sessionId;
    private String title;
    private String name;
    private String date;
    private String time;
    private String hall;
    /**
     * A long has no null, so this reads 0 until setCalEventID is called.
     */
    private long calEventID;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public long getCalEventID() {
        return calEventID;
    }

    public void setCalEventID(long calEventID) {
        this.calEventID = calEventID;
    }

    /**
     * Joins id, date, time and title with single spaces; fields never set print as "null", so a
     * fresh object gives "null null null null".
     */
    public String toString() {
        return reportId + " " + date + " " + time + " " + title;
    }
}
