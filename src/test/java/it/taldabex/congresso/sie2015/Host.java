package it.taldabex.congresso.sie2015;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.taldabex.congresso.sie2015.Fragments.ReportFragment;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * What the tests need of the host: the site-data stand-in (stubs/), fresh singletons for each
 * test, and a main looper run until the app has done what is awaited.
 */
public class Host {

    static final int PORT = 8765;

    /**
     * Starts the stand-in once for the run, and forgets the app's singletons, as a new start of
     * the app's process does: its files and preferences stay.
     */
    public static void reset() throws Exception {
        if (!stubAnswers()) {
            final Process stub = new ProcessBuilder("python3", "stubs/site_data.py", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            for (int i = 0; i < 100 && !stubAnswers(); i++) {
                Thread.sleep(100);
            }
        }
        for (Class<?> type : new Class<?>[]{Tools.class, Configuration.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static boolean stubAnswers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there");
    }

    /**
     * The activity that this one starts next.
     */
    static Intent next(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app and lets its first sync run: the top menu is what it opens.
     */
    static TopMenuActivity startApp() throws Exception {
        Intent topMenu = next(Robolectric.buildActivity(StartActivity.class).setup().get());
        return launch(TopMenuActivity.class, topMenu);
    }

    /**
     * From the top menu to the event's menu, through the event's splash.
     */
    static EventMenuActivity openEvent(String id) throws Exception {
        TopMenuActivity top = startApp();
        Tools.getInstance(top).setCurrentDatabase(id);
        final EventMenuActivity menu = launch(EventMenuActivity.class, next(Robolectric.buildActivity(StartEventActivity.class).setup().get()));
        waitFor(() -> ((ListView) menu.findViewById(R.id.event_menu_list)).getAdapter() != null);
        return menu;
    }

    /**
     * The fragment on top, once laid out: a user taps no faster than that.
     */
    static Fragment shown(EventMenuActivity menu) throws Exception {
        final FragmentManager fragments = menu.getSupportFragmentManager();
        waitFor(() -> {
            Fragment top = fragments.findFragmentById(R.id.fragment_container);
            return top != null && top.getView().isLaidOut();
        });
        return fragments.findFragmentById(R.id.fragment_container);
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Taps the menu's sessions entry, then a session and a report, as the user does.
     */
    static ReportFragment openReport(EventMenuActivity menu, int session, int report) throws Exception {
        ListView entries = (ListView) menu.findViewById(R.id.event_menu_list);
        tap(entries, 1);
        ListView sessions = (ListView) shown(menu).getView().findViewById(R.id.list_sessions);
        tap(sessions, session);
        LinearLayout reports = (LinearLayout) shown(menu).getView().findViewById(R.id.list_reports);
        reports.getChildAt(report).performClick();
        return (ReportFragment) shown(menu);
    }
}
