/*
 * Tests the report screen's heart button and rating bar on event 1, reached through Host as a user
 * would. The heart adds the report to the device calendar and to the Agenda, stays set after a
 * restart because the agenda file is saved, and removes both on the next tap. When the calendar
 * provider makes no row, a tap leaves the heart off and nothing is saved. A first rating is posted
 * to the server's /ratings endpoint and turns the bar read-only; turning ratings off hides the
 * bar.
 */
package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import it.taldabex.congresso.sie2015.Fragments.ReportFragment;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Gives the resource id that the button's left compound drawable was made from, so the heart's
     * state can be compared by resource.
     */
    private static int heart(Button button) {
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void heartAddsToCalendarAndAgendaKeptAcrossStartsThenRemovesBoth() throws Exception {
        // Session position 3 is session 1, and report child 0 is its first report.
        final ReportFragment report = Host.openReport(Host.openEvent("1"), 3, 0);
        // Waits for the speaker image so the screen has finished loading before the tap.
        Host.waitFor(() -> ((ImageView) report.getView().findViewById(R.id.speaker_image)).getDrawable() != null);
        Button heart = (Button) report.getView().findViewById(R.id.add_to_agenda);
        assertEquals(R.drawable.agenda_heart_btn_unsel_2x, heart(heart));

        heart.performClick();
        assertEquals(R.drawable.agenda_heart_btn_sel_2x, heart(heart));
        ShadowContentResolver calendar = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Robolectric's content resolver records inserts, and the first one is the calendar event.
        ContentValues event = calendar.getInsertStatements().get(0).getContentValues();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Start and end are compared as epoch milliseconds, parsed in the default time zone. The
        // event lasts 20 minutes, from 09:00 to 09:20.
        assertEquals(format.parse("23/10/2015 09:00").getTime(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(format.parse("23/10/2015 09:20").getTime(), (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Aula Magna - Congress 2015 - Rome", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        // The calendar row id is kept in the agenda entry for report 1 of database 1. The delete
        // check below uses it.
        long eventId = Tools.getInstance(report.getActivity()).getAgenda().getFromAgenda("1", "1").getCalEventID();

        // After the reset, the heart's state comes from the agenda file, not from memory.
        Host.reset();
        Button again = (Button) Host.openReport(Host.openEvent("1"), 3, 0).getView().findViewById(R.id.add_to_agenda);
        assertEquals(R.drawable.agenda_heart_btn_sel_2x, heart(again));
        again.performClick();
        assertEquals(R.drawable.agenda_heart_btn_unsel_2x, heart(again));
        // Removal deletes the exact calendar row the insert made.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), calendar.getDeletedUris().get(0));
        assertFalse(Tools.getInstance(report.getActivity()).getAgenda().isInAgenda("1", "1"));

        // From here on, calendar inserts return null.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new NoCalendar());
        // With no row made, the heart stays unselected. After another reset the agenda still lacks
        // report 1, so nothing was saved.
        again.performClick();
        assertEquals(R.drawable.agenda_heart_btn_unsel_2x, heart(again));
        Host.reset();
        assertFalse(Tools.getInstance(report.getActivity()).getAgenda().isInAgenda("1", "1"));
    }

    /**
     * A calendar provider with no calendar of id 1: it makes no row.
     */
    public static class NoCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null makes the insert give back no row URI.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * What the ratings stand-in got from this installation.
     */
    private static JSONObject ratingSent(String installation) throws Exception {
        // The server answers with every rating it has received as a JSON array. The \A delimiter
        // makes Scanner read the whole body as one token.
        InputStream in = new URL("http://127.0.0.1:" + Host.PORT + "/ratings").openStream();
        JSONArray received = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        for (int i = 0; i < received.length(); i++) {
            // Matched by installation id, so other installations' ratings are ignored. The method
            // gives null until this one arrives.
            if (received.getJSONObject(i).getString("id").equals(installation)) {
                return received.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void firstRatingIsStoredAndPostedThenTheBarIsReadOnly() throws Exception {
        EventMenuActivity menu = Host.openEvent("1");
        RatingBar bar = (RatingBar) Host.openReport(menu, 3, 1).getView().findViewById(R.id.ratingBar);
        assertFalse(bar.isIndicator());
        // The rating is posted in the background, so waitFor polls the server until it appears.
        bar.setRating(4);
        final String id = Configuration.getInstance(menu).getUUID();
        Host.waitFor(() -> ratingSent(id) != null);
        JSONObject sent = ratingSent(id);
        assertEquals("sie2015", sent.getString("appcode"));
        // Report child 1 of session 1 has id 2.
        assertEquals("2", sent.getString("report_id"));
        assertEquals("4.0", sent.getString("rating"));
        assertEquals("android", sent.getString("os"));

        menu.onBackPressed();
        ((LinearLayout) Host.shown(menu).getView().findViewById(R.id.list_reports)).getChildAt(1).performClick();
        bar = (RatingBar) Host.shown(menu).getView().findViewById(R.id.ratingBar);
        // Reopened, the bar is read-only and shows the stored 4.
        assertTrue(bar.isIndicator());
        assertEquals(4, bar.getRating(), 0);
        long now = SystemClock.uptimeMillis();
        // Touching the read-only bar shows the already-rated message.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("You have already rated this report", ShadowToast.getTextOfLatestToast());

        // Edits the in-memory ratings map. The next report screen to open reads it and hides the
        // bar.
        Configuration.getInstance(menu).getInfoDatabase().getRatings().put("enabled", "false");
        menu.onBackPressed();
        ((LinearLayout) Host.shown(menu).getView().findViewById(R.id.list_reports)).getChildAt(2).performClick();
        assertEquals(View.GONE, Host.shown(menu).getView().findViewById(R.id.ratingBar).getVisibility());
    }
}
