/*
 * Robolectric tests of DbInfo, DbEvent and DbProgram against SQLite files that database() builds
 * in Tools' data folder from SQL scripts under stubs/files. Each test first calls Host.reset so
 * the singletons start fresh. Each test then opens one Db class on a built file and checks row
 * order, per-language filtering, joins between sessions, reports and speakers, null answers for
 * unknown ids, and the event menu built from translations.
 */
package it.taldabex.congresso.sie2015.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import it.taldabex.congresso.sie2015.EventMenuItem;
import it.taldabex.congresso.sie2015.Host;
import it.taldabex.congresso.sie2015.Tools;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Db classes on databases built from the stand-in's SQL, in the data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds name.sqlite in the data folder and returns only its file name, which is what the Db
     * constructors take. openOrCreateDatabase reuses a file that is already there, so the script
     * runs on top of any earlier tables.
     */
    private String database(String name, String sql) throws Exception {
        File file = new File(Tools.getInstance(app).getDataDir(), name + ".sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        String script = new String(Files.readAllBytes(Paths.get("stubs/files/" + sql + ".sql")), StandardCharsets.UTF_8);
        // The script is split on a semicolon followed by a newline. Only pieces that contain
        // INSERT or CREATE are executed, so other statements in the script are skipped.
        for (String statement : script.split(";\n")) {
            if (statement.contains("INSERT") || statement.contains("CREATE")) {
                db.execSQL(statement);
            }
        }
        db.close();
        // The bare name, for example appdb.sqlite, is what the Db constructors take.
        return file.getName();
    }

    @Test
    public void dbInfoGivesTheRowsOfOneLanguageInOrderAndTheTitles() throws Exception {
        String name = database("appdb", "appdb");
        ArrayList<InfoData> rows = new DbInfo(app, name, "it").getInfos();
        String types = "";
        for (InfoData row : rows) {
            types += row.getButtonType();
        }
        // The string holds one character per row, in returned order: two S rows, one E and two W,
        // all in Italian.
        assertEquals("SSEWW", types);
        assertEquals("Congresso 2015 - Roma", rows.get(0).getTitle());
        assertEquals("1", rows.get(0).getArg());
        assertEquals("e07b00", rows.get(0).getButtonColor());
        // getPageTitles keys by language first, so titles for both it and en come back even though
        // this DbInfo was built for it.
        Hashtable<String, Hashtable<String, String>> titles = new DbInfo(app, name, "it").getPageTitles();
        assertEquals("Relazione", titles.get("it").get("report"));
        assertEquals("Report", titles.get("en").get("report"));
    }

    @Test
    public void dbEventReadsSessionsReportsAndSpeakers() throws Exception {
        DbEvent event = new DbEvent(app, database("event1_data", "event1_data"), "en");
        SessionData session = event.getSession("3");
        assertEquals("Room B", session.getHall());
        assertEquals("Paolo Neri", session.getModeratorsString());
        // Session 3's comparable time is earlier than session 4's.
        assertTrue(session.getTimeCompare().before(event.getSession("4").getTimeCompare()));
        // An unknown session id gives null, not an exception.
        assertNull(event.getSession("9"));

        // getReports takes the session id as an int. The expected text below comes from
        // ReportData.toString, in list order.
        ArrayList<ReportData> reports = event.getReports(1);
        assertEquals("[1 1 Screening in the first trimester, 2 2 Treatment targets, 3 3 Discussion]", reports.toString());
        assertEquals("30", reports.get(1).getReportTime());
        // For the same second report, the two time getters return different values, 30 and 20.
        assertEquals("20", reports.get(1).getReportTimeSummed());
        ReportData report = event.getReport("1");
        assertEquals("Elena Fontana, Marco Ferri", report.getSpeakerString());
        // Image paths keep the {url} prefix unresolved. A speaker with no image gets the empty
        // string, not null.
        assertEquals("{url}speaker1.png", report.getSpeakers().get(0).getImage());
        assertEquals("", report.getSpeakers().get(1).getImage());
        assertEquals("1", report.getRelativeSession().getSessionId());
        assertNull(event.getReport("99"));
        assertTrue(event.canAddEventTreeToEventMenu());
        event.close();

        // The file holds only an empty sessions table, and for it canAddEventTreeToEventMenu
        // answers false.
        SQLiteDatabase.openOrCreateDatabase(new File(Tools.getInstance(app).getDataDir(), "empty.sqlite"), null)
                .execSQL("CREATE TABLE sessions (id INTEGER PRIMARY KEY)");
        assertFalse(new DbEvent(app, "empty.sqlite", "en").canAddEventTreeToEventMenu());
    }

    @Test
    public void dbProgramMenuLeadsHomeOnlyWhenMultiEventAndHasTheTreeOnlyWithSessions() throws Exception {
        // Menu labels come from Tools' translations, keyed by language and then by an s_ key. They
        // are set up before DbProgram is made.
        Hashtable<String, String> en = new Hashtable<String, String>();
        en.put("s_sessioni", "Sessions");
        en.put("s_info", "Informations");
        en.put("s_sponsor", "Exhibitors");
        Hashtable<String, Hashtable<String, String>> translations = new Hashtable<String, Hashtable<String, String>>();
        translations.put("en", en);
        Tools.getInstance(app).setTranslations(translations);
        DbProgram program = new DbProgram(app, database("event1_program", "event1_program"), "en");

        // As the three calls show, the first flag adds the Home entry and the second adds the
        // Sessions entry.
        ArrayList<EventMenuItem> menu = program.getEventMenuItems(true, true);
        assertEquals("[Home, Sessions]", menu.toString());
        assertEquals(FragmentsListenerConstants.GO_HOME, menu.get(0).getType());
        assertFalse(menu.get(0).isNull());
        // The Sessions entry carries the ids of all four sessions.
        assertEquals("[1, 2, 3, 4]", menu.get(1).getSessions().toString());
        assertEquals("[Sessions]", program.getEventMenuItems(false, true).toString());
        assertEquals("[Home]", program.getEventMenuItems(true, false).toString());

        ArrayList<EventMenuItem> extra = program.getExtraMenuElements();
        assertEquals("[Informations, Exhibitors]", extra.toString());
        assertEquals("{url}info1.html", extra.get(0).getLink());
        assertFalse(extra.get(0).isNull());
        // The second extra element has a title but still reports isNull true, while the first one
        // has a link.
        assertTrue(extra.get(1).isNull());
    }
}
