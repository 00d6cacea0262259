package it.taldabex.congresso.sie2015;

import android.text.TextUtils;

import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An entry of the event menu: what it opens (a FragmentsListenerConstants code) and the session
 * ids or the link that needs.
 */
public class EventMenuItem {

    private final String title;
    private final int type;
    private final ArrayList<String> sessions;
    private final String link;

    /**
     * sessions holds the ids separated by commas.
     */
    public EventMenuItem(String title, int type, String sessions, String link) {
        this.title = title;
        this.type = type;
        this.sessions = new ArrayList<String>(Arrays.asList(TextUtils.split(sessions, ",")));
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ArrayList<String> getSessions() {
        return sessions;
    }

    public String getLink() {
        return link;
    }

    /**
     * An entry with neither sessions nor a link opens nothing. Home needs neither.
     */
    public boolean isNull() {
        return type != FragmentsListenerConstants.GO_HOME && sessions.isEmpty() && link.equals("");
    }

    /**
     * The menu's list shows this.
     */
    public String toString() {
        return title;
    }
}
