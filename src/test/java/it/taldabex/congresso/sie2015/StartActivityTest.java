/*
 * Checks the app's start sequence under Robolectric. A first start syncs the data files and the
 * configuration, then opens the top menu and finishes. Further tests cover a second start with
 * nothing changed, a start with no active network, and starts where the current database cannot be
 * fetched. Each test begins with Host.reset() and gets the connectivity service, whose shadow lets
 * a test take the network away.
 */
package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.Utils.AssetsDownloader;
import it.taldabex.congresso.sie2015.Utils.NoConnectionException;
import it.taldabex.congresso.sie2015.Utils.Wrench;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The application's connectivity service; setting its shadow's active network to null is how
     * these tests go offline.
     */
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void startSyncsThenOpensTheTopMenu() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Host.next gives the intent the start activity launched once its work has run.
        Intent next = Host.next(start);

        assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        Tools t = Tools.getInstance(start);
        // The first sync must leave an image in the mix folder and both SQLite databases in the
        // data folder.
        assertTrue(new File(t.getDataMixDir(), "_mix__ab_10_ab6.jpg").exists());
        assertTrue(new File(t.getDataDir(), "appdb.sqlite").exists());
        assertTrue(new File(t.getDataDir(), "event1_data.sqlite").exists());
        // After the first sync, the "version" preference in the "config_Data" store reads 1.
        assertEquals(1, Wrench.getIntPreferences(start, "version", "config_Data"));
        Host.reset();
        Configuration c = Configuration.getInstance(start);
        assertFalse(c.isFirstTime());
        assertEquals("appdb.sqlite", c.getInfoDatabase().getAppDbWOZip());
        // Only database id "0" is recorded as updated, so one sync lists just the databases it
        // fetched.
        assertEquals(Arrays.asList("0"), c.getUpdatedData());
    }

    @Test
    public void startWithNothingChangedDownloadsNothing() throws Exception {
        TopMenuActivity top = Host.startApp();
        // The first start leaves the zipped app database behind; the delete below must succeed.
        File appZip = new File(Tools.getInstance(top).getDataDir(), "appdb.sqlite.zip");
        assertTrue(appZip.delete());
        Host.reset();

        // If this second start downloaded anything, the zip would come back; its absence shows
        // nothing was fetched.
        Host.startApp();
        assertFalse(appZip.exists());
    }

    @Test
    public void offlineStartStopsBeforeAnySyncAndContinuesAfterOne() throws Exception {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Five seconds of main-looper time lets any delayed start step run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
        // A dialog was created, but it is no longer on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Configuration.getInstance(start).isFirstTime());
        try {
            // Called directly with an empty list, the downloader must throw; the cause's message
            // is the NO_CONNECTION code as text.
            new AssetsDownloader(start, AssetsDownloader.DOWNLOAD_TYPE_ALL).startControl(new ArrayList<String>());
            fail();
        } catch (NoConnectionException e) {
            assertEquals(String.valueOf(NoConnectionException.NO_CONNECTION), e.getCause().getMessage());
        }

        // Back online, one full start saves the data; offline again, the next start still reaches
        // the menu with its 5 rows.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Host.startApp();
        Host.reset();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(5, ((android.widget.ListView) Host.startApp().findViewById(R.id.topmenu_list)).getCount());
    }

    @Test
    public void httpFailureOrAFailedDownloadContinuesWithTheSavedData() throws Exception {
        Host.startApp();
        Host.reset();
        // Database id "99" is one whose fetch fails here; the start must still reach the menu with
        // the saved app database.
        Tools.getInstance(RuntimeEnvironment.getApplication()).setCurrentDatabase("99");

        TopMenuActivity top = Host.startApp();
        Configuration c = Configuration.getInstance(top);
        assertEquals("appdb.sqlite.zip", c.getInfoDatabase().getAppDb());
        assertFalse(c.getUpdatedData().contains("99"));

        Host.reset();
        Tools.getInstance(top).setCurrentDatabase("3");
        // For id "3" the event database stays unset and the id is not marked updated.
        c = Configuration.getInstance(Host.startApp());
        assertNull(c.getInfoDatabase().getDataBaseEvent("3"));
        assertFalse(c.getUpdatedData().contains("3"));
    }
}
