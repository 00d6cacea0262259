package it.taldabex.congresso.sie2015;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

    static void reset() throws Exception {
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
}
