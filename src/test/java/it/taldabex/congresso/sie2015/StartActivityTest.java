package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startSyncsThenOpensTheTopMenu() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = Host.next(start);

        assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        Tools t = Tools.getInstance(start);
        assertTrue(new File(t.getDataMixDir(), "_mix__ab_10_ab6.jpg").exists());
        assertTrue(new File(t.getDataDir(), "appdb.sqlite").exists());
        Configuration c = Configuration.getInstance(start);
        assertFalse(c.isFirstTime());
        assertEquals("appdb.sqlite.zip", c.getInfoDatabase().getAppDb());
    }
}
