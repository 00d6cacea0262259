/*
 * Robolectric tests that drive the event screens as a user would, through Host, which starts the
 * site-data server and the app. They cover the event splash, the download of an event's files, and
 * the walk from the menu to sessions, a session and a report. They also cover going back with the
 * back button, links opened in WebViewActivity, and the offline case. Host.reset before each test
 * drops the singletons but keeps files written earlier, which the offline test relies on.
 */
package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.taldabex.congresso.sie2015.Database.SessionData;
import it.taldabex.congresso.sie2015.Fragments.ReportFragment;
import it.taldabex.congresso.sie2015.Fragments.SessionDetailFragment;
import it.taldabex.congresso.sie2015.Utils.AssetsDownloader;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Takes each adapter item's toString, which gives the titles the menu shows, in list order.
     */
    private static ArrayList<String> entries(EventMenuActivity menu) {
        ListView list = (ListView) menu.findViewById(R.id.event_menu_list);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    @Test
    public void eventSplashThenItsMenuWithItsDataFetched() throws Exception {
        Host.startApp();
        // The current database is set before the splash is built, so the splash shows event 1's
        // image.
        Tools.getInstance(RuntimeEnvironment.getApplication()).setCurrentDatabase("1");
        StartEventActivity splash = Robolectric.buildActivity(StartEventActivity.class).setup().get();
        // A BitmapDrawable means an image was decoded and set, not left empty.
        assertTrue(((ImageView) splash.findViewById(R.id.splash_image_event)).getDrawable() instanceof BitmapDrawable);

        // openEvent starts the app again and goes through event 2's splash. That brings in event
        // 2's files, which the next checks look for.
        EventMenuActivity menu = Host.openEvent("2");
        Tools t = Tools.getInstance(menu);
        assertTrue(new File(t.getDataDir(), "event2_program.sqlite").exists());
        assertTrue(new File(t.getDataMixDir(), "splash2_as6.png").exists());
        // The archive lands at the path that databases.assets.splashes gives for event 2.
        assertTrue(new File(t.getDataDir(), "splashes/splashes2.zip").exists());
        assertTrue(t.isUpdated(AssetsDownloader.DOWNLOAD_TYPE_EVENT));
        assertEquals("Event", menu.getTitle());
        // Event 2 has no Informations entry, unlike event 1 in the next test.
        assertEquals("[Home, Sessions]", entries(menu).toString());
    }

    @Test
    public void walksFromTheMenuToAReportAndBack() throws Exception {
        EventMenuActivity menu = Host.openEvent("1");
        assertEquals("[Home, Sessions, Informations]", entries(menu).toString());
        final ListView list = (ListView) menu.findViewById(R.id.event_menu_list);
        // Position 1 is Sessions. shown waits until the new fragment is laid out before its views
        // are read.
        Host.tap(list, 1);
        ListView sessions = (ListView) Host.shown(menu).getView().findViewById(R.id.list_sessions);
        assertEquals("Sessions", menu.getTitle());
        String order = "";
        for (int i = 0; i < sessions.getCount(); i++) {
            order += ((SessionData) sessions.getAdapter().getItem(i)).getSessionId();
        }
        // Sessions appear as 2, 3, 4, 1, not in id order, so position 3 below is session 1.
        assertEquals("2341", order);

        Host.tap(sessions, 3);
        SessionDetailFragment session = (SessionDetailFragment) Host.shown(menu);
        assertEquals("Thyroid and pregnancy", ((TextView) session.getView().findViewById(R.id.sess_tit_ses)).getText().toString());
        assertEquals("Maria Rossi, Luca Bianchi", ((TextView) session.getView().findViewById(R.id.moder_ses)).getText().toString());
        assertEquals("3 reports", ((TextView) session.getView().findViewById(R.id.num_of_reports)).getText().toString());
        LinearLayout reports = (LinearLayout) session.getView().findViewById(R.id.list_reports);
        // Report rows are children of a LinearLayout, not ListView items, so they are clicked
        // directly. Child 1's title view shows the speaker.
        assertEquals("Sara Conti", ((TextView) reports.getChildAt(1).findViewById(R.id.title)).getText().toString());

        reports.getChildAt(1).performClick();
        ReportFragment report = (ReportFragment) Host.shown(menu);
        assertEquals("Report", menu.getTitle());
        assertEquals("AULA MAGNA", ((TextView) report.getView().findViewById(R.id.hall_name)).getText().toString());
        // The second report spans 09:20-09:50. The third report, opened below, shows 09:00-10:30.
        assertEquals("09:20-09:50", ((TextView) report.getView().findViewById(R.id.time_rep)).getText().toString());
        assertEquals("Treatment targets", ((TextView) report.getView().findViewById(R.id.report_title)).getText().toString());

        // Back returns to the session detail, and the title becomes Session again.
        menu.onBackPressed();
        session = (SessionDetailFragment) Host.shown(menu);
        assertEquals("Session", menu.getTitle());
        ((LinearLayout) session.getView().findViewById(R.id.list_reports)).getChildAt(2).performClick();
        report = (ReportFragment) Host.shown(menu);
        assertEquals("09:00-10:30", ((TextView) report.getView().findViewById(R.id.time_rep)).getText().toString());

        // Called directly. The link resolves to the local server's files, and the title is the
        // English proceedings label.
        report.onGoingToAttiOnline();
        Intent proceedings = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), proceedings.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/files/proceedings1.html", proceedings.getStringExtra(WebViewActivity.EXTRA_LINK));
        assertEquals("Online proceedings", proceedings.getStringExtra(WebViewActivity.EXTRA_TITLE));

        // Three backs: report to session, session to sessions, then sessions to the menu. Each
        // shown call waits for the fragment before the next back.
        menu.onBackPressed();
        Host.shown(menu);
        menu.onBackPressed();
        Host.shown(menu);
        menu.onBackPressed();
        Host.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Event", menu.getTitle());
        // Position 2, Informations, opens its page in WebViewActivity, with {url} resolved to the
        // server.
        Host.tap(list, 2);
        assertEquals("http://127.0.0.1:8765/files/info1.html", shadowOf(menu).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_LINK));
        // Home, at position 0, finishes the event menu.
        Host.tap(list, 0);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void offlineTheMenuNeedsTheEventFetchedBefore() throws Exception {
        // The live network info is kept so it can be put back later.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Host.startApp();
        Tools.getInstance(RuntimeEnvironment.getApplication()).setCurrentDatabase("2");
        // A null active network is how the activity sees that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EventMenuActivity menu = Robolectric.buildActivity(EventMenuActivity.class).setup().get();
        // Offline, with event 2 never fetched, the menu closes itself and shows the no_connection
        // toast.
        assertTrue(menu.isFinishing());
        assertEquals(menu.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Event 2 is fetched online first. After the reset only its files on disk remain, and they
        // are enough for the offline menu.
        Host.openEvent("2");
        Host.reset();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu = Host.openEvent("2");
        assertEquals("[Home, Sessions]", entries(menu).toString());
    }
}
