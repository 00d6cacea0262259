/*
 * Made once per process from the application context. The first getInstance call reads the saved
 * preferences a single time: the first-update flag, the list of updated data and the site data as
 * JSON. Setters change only the instance in memory, and saveConfig writes all three back together.
 * Fixed settings are read from resources on every call, while the event lookups go through the
 * current database id that Tools holds.
 */
package it.taldabex.congresso.sie2015.InfoDatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import it.taldabex.congresso.sie2015.R;
import it.taldabex.congresso.sie2015.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;

/**
 * Process-wide singleton with the app's settings (res/values/settings.xml) and the saved site
 * configuration, which saveConfig keeps across starts.
 */
public class Configuration {

    /**
     * Name of the private preferences file that every key below lives in.
     */
    private static final String PREFS = "config_Info";

    private static Configuration instance = null;
    private final Context context;
    private final SharedPreferences prefs;
    private RootInfo infoDatabase;
    private boolean firstUpdate;
    private ArrayList<String> updatedData;

    private Configuration(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to false when nothing was ever saved.
        firstUpdate = prefs.getBoolean("first_update", false);
        String updated = prefs.getString("updated_data", "");
        // An empty saved text splits into an empty list, not one holding an empty string; "a,b"
        // gives [a, b].
        updatedData = new ArrayList<String>(Arrays.asList(TextUtils.split(updated, ",")));
        // With no saved site data, or JSON that fails to parse, infoDatabase stays null and
        // hasInfoDatabase reports false.
        if (prefs.contains("info")) {
            try {
                infoDatabase = new RootInfo(prefs.getString("info", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized Configuration getInstance(Context context) {
        if (instance == null) {
            // The application context lasts as long as the process, so keeping it in a static
            // field doesn't tie the instance to one activity.
            instance = new Configuration(context.getApplicationContext());
        }
        return instance;
    }

    public String getSiteDataUrl() {
        return context.getString(R.string.site_data_url);
    }

    /**
     * The path of the current database's site data, such as "sitedata/2".
     */
    public String getSiteDataInfo() {
        // The resource text is followed directly by the current id, with no separator added here.
        return context.getString(R.string.site_data_info) + Tools.getInstance(context).getCurrentDatabase();
    }

    public String getRatingsUrl() {
        return context.getString(R.string.ratings_url);
    }

    public String getAppcode() {
        return context.getString(R.string.appcode);
    }

    public boolean isMultiEvent() {
        return context.getResources().getBoolean(R.bool.multi_event);
    }

    public boolean isFirstTime() {
        // Checks the saved preferences, not the instance: setInfoDatabase alone doesn't end the
        // first time until saveConfig runs.
        return !prefs.contains("info");
    }

    public boolean hasInfoDatabase() {
        return infoDatabase != null;
    }

    public RootInfo getInfoDatabase() {
        return infoDatabase;
    }

    public void setInfoDatabase(RootInfo infoDatabase) {
        this.infoDatabase = infoDatabase;
    }

    public boolean isFirstUpdate() {
        return firstUpdate;
    }

    public void setFirstUpdate(boolean firstUpdate) {
        this.firstUpdate = firstUpdate;
    }

    public ArrayList<String> getUpdatedData() {
        return updatedData;
    }

    public void setUpdatedData(ArrayList<String> updatedData) {
        this.updatedData = updatedData;
    }

    /**
     * infoDatabase must be set first, since its JSON is written. commit stores the three keys
     * together and synchronously, so the next start reads them back.
     */
    public void saveConfig() {
        prefs.edit()
                .putString("info", infoDatabase.toJsonString())
                .putBoolean("first_update", firstUpdate)
                .putString("updated_data", TextUtils.join(",", updatedData))
                .commit();
    }

    /**
     * The local file of database dbId's event data (index 0) or event program (index 1).
     */
    public String getCurrentDatabaseName(String dbId, int index) {
        // Index 0 picks event_data and any other value picks event_program; the ".zip" ending is
        // dropped to name the unzipped file, so "prog.sqlite.zip" gives "prog.sqlite".
        Object zip = infoDatabase.getDataBaseEvent(dbId).get(index == 0 ? "event_data" : "event_program");
        return RootInfo.withoutZip((String) zip);
    }

    /**
     * The splash name of the current event, "" before its site data is known.
     */
    public String getSplashImageEvent() {
        Hashtable<String, Object> db = infoDatabase.getDataBaseEvent(Tools.getInstance(context).getCurrentDatabase());
        return db == null ? "" : (String) db.get("splash");
    }

    /**
     * One id for this installation, made on the first call.
     */
    public String getUUID() {
        if (!prefs.contains("uuid")) {
            // Saved with commit on the first call, so every later call, even after a restart,
            // returns the same id.
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("uuid", "");
    }

    public boolean isRatingOn() {
        // Only the exact text "true" turns rating on; a missing key gives false.
        return "true".equals(infoDatabase.getRatings().get("enabled"));
    }

    public String getRatingStringColor() {
        return (String) infoDatabase.getRatings().get("color");
    }

    public String getLocalizedRatingStringMessage() {
        // The message entry is a nested table keyed by language, as toTable in RootInfo builds
        // nested objects; the result is null when the default language has no message.
        Hashtable<String, String> messages = (Hashtable<String, String>) infoDatabase.getRatings().get("message");
        return messages.get(Tools.getInstance(context).getDefaultLanguage());
    }
}
