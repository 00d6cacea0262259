/*
 * Checks two things. First, RootInfo's dotted key lookup against the site description in
 * stubs/site.json. Second, that Configuration saves its state and reads it all back after
 * Host.reset drops the singletons, as a new start of the app's process would.
 */
package it.taldabex.congresso.sie2015.InfoDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import it.taldabex.congresso.sie2015.Host;
import it.taldabex.congresso.sie2015.Tools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Context app;
    private RootInfo site;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // RootInfo is parsed from the raw JSON text of the file.
        site = new RootInfo(new String(Files.readAllBytes(Paths.get("stubs/site.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void getWithDotsResolvesEachKindOfKey() {
        Tools t = Tools.getInstance(app);
        // databases.* keys resolve against the current database, so it is set first.
        t.setCurrentDatabase("2");
        assertEquals("appdb.sqlite.zip", site.getWithDots("appdb", t));
        assertEquals("asset.zip", site.getWithDots("asset", t));
        // With current database 2, databases.event_program gives event2_program.sqlite.zip.
        assertEquals("event2_program.sqlite.zip", site.getWithDots("databases.event_program", t));
        assertEquals("splashes/splashes2.zip", site.getWithDots("databases.assets.splashes", t));
        // Any key without a string value gives the empty string. That covers an absent asset, a
        // key that names an object rather than a leaf, and an unknown key.
        assertEquals("", site.getWithDots("databases.assets.maps", t));
        assertEquals("", site.getWithDots("databases.assets", t));
        assertEquals("", site.getWithDots("appdb.assets", t));
        assertEquals("", site.getWithDots("missing", t));
        // Current database 0 yields event1's file, so the id does not appear as the number in the
        // file name.
        t.setCurrentDatabase("0");
        assertEquals("event1_data.sqlite.zip", site.getWithDots("databases.event_data", t));
        // An empty RootInfo also answers with the empty string.
        assertEquals("", new RootInfo().getWithDots("databases.event_data", t));
    }

    @Test
    public void savedConfigurationIsReadBackAfterARestart() throws Exception {
        Configuration c = Configuration.getInstance(app);
        assertTrue(c.isFirstTime());
        c.setInfoDatabase(site);
        c.setFirstUpdate(true);
        c.setUpdatedData(new ArrayList<String>(Arrays.asList("0", "2")));
        c.saveConfig();
        // Kept to check below that the installation id survives the restart.
        String installation = c.getUUID();

        Host.reset();
        c = Configuration.getInstance(app);
        assertFalse(c.isFirstTime());
        RootInfo saved = c.getInfoDatabase();
        assertEquals(site.getDatabases(), saved.getDatabases());
        assertEquals(site.getColors(), saved.getColors());
        assertEquals(site.getRatings(), saved.getRatings());
        assertEquals("appdb.sqlite", saved.getAppDbWOZip());
        assertTrue(c.isFirstUpdate());
        assertEquals(Arrays.asList("0", "2"), c.getUpdatedData());
        assertEquals(installation, c.getUUID());
        // The second argument picks the file: 0 gives the data file and 1 the program file, both
        // without the .zip suffix.
        assertEquals("event2_data.sqlite", c.getCurrentDatabaseName("2", 0));
        assertEquals("event2_program.sqlite", c.getCurrentDatabaseName("2", 1));
        Tools.getInstance(app).setCurrentDatabase("2");
        // The splash and site-data values depend on the current database, so it is set again after
        // the reset.
        assertEquals("splash2", c.getSplashImageEvent());
        assertEquals("sitedata/2", c.getSiteDataInfo());
        assertTrue(c.isRatingOn());
        assertEquals("e6a100", c.getRatingStringColor());
        assertEquals("You have already rated this report", c.getLocalizedRatingStringMessage());
    }
}
