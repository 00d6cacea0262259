package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.taldabex.congresso.sie2015.Fragments.ReportFragment;
import it.taldabex.congresso.sie2015.Fragments.SessionDetailFragment;
import it.taldabex.congresso.sie2015.Fragments.SessionsSpeakersListFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    static EventMenuActivity openEvent(String id) throws Exception {
        TopMenuActivity top = Host.startApp();
        Tools.getInstance(top).setCurrentDatabase(id);
        StartEventActivity splash = Robolectric.buildActivity(StartEventActivity.class).setup().get();
        final EventMenuActivity menu = Host.launch(EventMenuActivity.class, Host.next(splash));
        Host.waitFor(() -> ((ListView) menu.findViewById(R.id.event_menu_list)).getAdapter() != null);
        return menu;
    }

    static Fragment shown(EventMenuActivity menu) throws Exception {
        Host.waitFor(() -> true);
        return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void walksFromTheMenuToAReport() throws Exception {
        EventMenuActivity menu = openEvent("1");
        ListView list = (ListView) menu.findViewById(R.id.event_menu_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Home", list.getAdapter().getItem(0).toString());
        assertEquals("Sessions", list.getAdapter().getItem(1).toString());
        assertEquals("Informations", list.getAdapter().getItem(2).toString());
        assertTrue(new File(Tools.getInstance(menu).getDataDir(), "event1_data.sqlite").exists());

        list.performItemClick(null, 1, 1);
        SessionsSpeakersListFragment sessions = (SessionsSpeakersListFragment) shown(menu);
        assertEquals("Sessions", menu.getTitle());
        ListView sessionList = (ListView) sessions.getView().findViewById(R.id.list_sessions);
        assertEquals("Opening lecture", ((it.taldabex.congresso.sie2015.Database.SessionData) sessionList.getAdapter().getItem(0)).getTitle());

        sessionList.performItemClick(sessionList.getAdapter().getView(3, null, sessionList), 3, 3);
        SessionDetailFragment session = (SessionDetailFragment) shown(menu);
        TextView count = (TextView) session.getView().findViewById(R.id.num_of_reports);
        assertEquals("3 reports", count.getText().toString());
        LinearLayout reports = (LinearLayout) session.getView().findViewById(R.id.list_reports);

        reports.getChildAt(1).performClick();
        ReportFragment report = (ReportFragment) shown(menu);
        assertEquals("09:20-09:50", ((TextView) report.getView().findViewById(R.id.time_rep)).getText().toString());
        menu.onBackPressed();
        shown(menu);
        reports = (LinearLayout) ((SessionDetailFragment) shown(menu)).getView().findViewById(R.id.list_reports);
        reports.getChildAt(2).performClick();
        report = (ReportFragment) shown(menu);
        assertEquals("09:00-10:30", ((TextView) report.getView().findViewById(R.id.time_rep)).getText().toString());
    }
}
