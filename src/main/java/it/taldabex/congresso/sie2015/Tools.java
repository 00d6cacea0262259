/*
 * Process-wide holder of shared app state: data folder paths under the app's files folder, the
 * current database id, the forced or device language, label tables for translations and page
 * titles, and the Agenda. Activities reach it through getInstance and pass state to one another
 * through it. For example, StartActivity and TopMenuActivity set the current database that
 * getEventMenu and isUpdated later read. getEventMenu also uses Configuration to open the current
 * event's databases and build the event menu.
 */
package it.taldabex.congresso.sie2015;

import android.content.Context;
import android.util.Log;

import it.taldabex.congresso.sie2015.Database.DbEvent;
import it.taldabex.congresso.sie2015.Database.DbProgram;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.Utils.Agenda;
import it.taldabex.congresso.sie2015.Utils.AssetsDownloader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Tools
{

    /**
     * Created by the first getInstance call; later calls return the same object whatever context
     * they pass.
     */
    private static Tools instance = null;
    private Context context;
    private String dataDir;
    private String dataMixDir;

    /**
     * These three folders are not set by the constructor and stay null until their setters are
     * called.
     */
    private String dataAdvDir;
    private String dataMapsDir;
    private String dataIconsDir;
    private String forcedLanguage;
    private String currentDatabase;
    private Agenda agenda;
    private Hashtable<String, Hashtable<String, String>> pageTitles;
    private Hashtable<String, Hashtable<String, String>> translations;
    private String databasePath;

    /**
     * currentDatabase starts as "0". An empty forcedLanguage means the device locale is followed.
     * The data folders lie under the app's files folder.
     */
    public Tools(Context context)
    {
        this.context = context;
        forcedLanguage = "";
        currentDatabase = "0";
        agenda = new Agenda(context);
        dataDir = context.getFilesDir().getPath() + "/data";
        dataMixDir = dataDir + "/mix";
        pageTitles = new Hashtable<String, Hashtable<String, String>>();
        translations = new Hashtable<String, Hashtable<String, String>>();
    }

    /**
     * Singleton
     *
     * @param context
     * @return Tools
     */
    public static synchronized Tools getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to the activity that first asked for it.
            instance = new Tools(context.getApplicationContext());
        }
        return instance;
    }

    public String getForcedLanguage()
    {
        return forcedLanguage;
    }

    public void setForcedLanguage(String forcedLanguage)
    {
        this.forcedLanguage = forcedLanguage;
    }

    public Agenda getAgenda()
    {
        return agenda;
    }

    public String getCurrentDatabase()
    {
        return currentDatabase;
    }

    public void setCurrentDatabase(String currentDatabase)
    {
        this.currentDatabase = currentDatabase;
    }

    /**
     * Stores the number as text, e.g. 2 becomes "2", so both setters feed the same string form
     * that Configuration and isUpdated compare against.
     */
    public void setCurrentDatabase(int currentDatabase)
    {
        this.currentDatabase = String.valueOf(currentDatabase);
    }

    public String getDatabasePath()
    {
        return databasePath;
    }

    public void setDatabasePath(String databasePath)
    {
        this.databasePath = databasePath;
    }

    /**
     * The result joins the data folder with databasePath. For example, "<files>/data" and
     * "db/a.sqlite" give "<files>/data/db/a.sqlite". databasePath must be set first, or the text
     * "null" is joined.
     */
    public String getDatabaseFullPath(String dbFileName)
    {
        return this.dataDir + "/" + this.databasePath;
    }

    public String getDataDir()
    {
        return dataDir;
    }

    public void setDataDir(String dataDir)
    {
        this.dataDir = dataDir;
    }

    public String getDataMixDir()
    {
        return dataMixDir;
    }

    public void setDataMixDir(String dataMixDir)
    {
        this.dataMixDir = dataMixDir;
    }

    public String getDataAdvDir()
    {
        return dataAdvDir;
    }

    public void setDataAdvDir(String dataAdvDir)
    {
        this.dataAdvDir = dataAdvDir;
    }

    public String getDataMapsDir()
    {
        return dataMapsDir;
    }

    public void setDataMapsDir(String dataMapsDir)
    {
        this.dataMapsDir = dataMapsDir;
    }

    public String getDataIconsDir()
    {
        return dataIconsDir;
    }

    public void setDataIconsDir(String dataIconsDir)
    {
        this.dataIconsDir = dataIconsDir;
    }

    public ArrayList<EventMenuItem> getEventMenu()
    {
        ArrayList<EventMenuItem> menuItems = new ArrayList<EventMenuItem>();

        // Once getInstance has run, this returns this same object.
        Tools t = Tools.getInstance(this.context);
        Configuration c = Configuration.getInstance(this.context);

        // Configuration is asked for the current event's names under index 0 and 1; the first is
        // opened as DbEvent and the second as DbProgram, both in the default language.
        DbEvent dbE = new DbEvent(this.context, c.getCurrentDatabaseName(t.getCurrentDatabase(), 0), t.getDefaultLanguage());
        DbProgram dbP = new DbProgram(this.context, c.getCurrentDatabaseName(t.getCurrentDatabase(), 1), t.getDefaultLanguage());

        Log.d("Eventmenu","Inizio eventMenu");
        // DbProgram builds the list. The multi-event flag and DbEvent's answer on adding the event
        // tree are passed in to shape it.
        menuItems = dbP.getEventMenuItems(c.isMultiEvent(), dbE.canAddEventTreeToEventMenu());
        Log.d("Eventmenu prima", menuItems.toString());

        ArrayList<EventMenuItem> extraElements = dbP.getExtraMenuElements();
        menuItems.addAll(extraElements);

        // Items to drop are gathered first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. removeAll then drops every element
        // equal to a gathered one.
        ArrayList<EventMenuItem> toRemove= new ArrayList<EventMenuItem>();
        for (EventMenuItem evi : menuItems)
        {
            if (evi.isNull())
            {
                toRemove.add(evi);
            }
        }
        menuItems.removeAll(toRemove);
        Log.d("Eventmenu con extra", menuItems.toString());

        return menuItems;
    }

    public void setPageTitles(Hashtable<String, Hashtable<String, String>> pTitles)
    {
        this.pageTitles = pTitles;
    }

    /**
     * pageTitles must hold a table for lang. For an unknown language, get returns null and the
     * second lookup throws NullPointerException. An unknown pageId gives null.
     */
    public String getThePageTitle(String pageId, String lang)
    {
        Hashtable<String, String> tmpTitles = pageTitles.get(lang);

        return tmpTitles.get(pageId);
    }

    /**
     * A forced language wins; otherwise the device language code is used, e.g. "it" on an Italian
     * device. Only the empty string counts as not forced.
     */
    public String getDefaultLanguage()
    {
        String forcedLanguage;
        if (!this.forcedLanguage.equals(""))
        {
            Log.d("Forced language", "Is forced language. " + this.forcedLanguage);
            forcedLanguage = this.forcedLanguage;
        }
        else
        {
            forcedLanguage = Locale.getDefault().getLanguage();
        }
        return forcedLanguage;
    }

    public void setTranslations(Hashtable<String, Hashtable<String, String>> pTrans)
    {
        translations = pTrans;
    }

    /**
     * With the tables from StartActivity, only "it" and "en" exist. For any other lang, such as a
     * device language "de" with nothing forced, the inner table is null and the lookup throws
     * NullPointerException.
     */
    public String getTranslation(String transId, String lang)
    {
        Hashtable<String, String> tmpTranslations = translations.get(lang);
        return tmpTranslations.get(transId);
    }

    /**
     * EVENT is true only when the current database id is in the updated list. TOPMENU and ALL
     * follow the first-update flag. Any other type gives false.
     */
    public boolean isUpdated(int typeOfDownload)
    {
        boolean updated = false;
        Configuration c = Configuration.getInstance(this.context);
        //qui controllo quale dei dati è stato scaricato
        if (typeOfDownload == AssetsDownloader.DOWNLOAD_TYPE_EVENT)
        {
            // The list is checked for null and emptiness first. contains compares by equals, so
            // the stored ids must have the same text form as currentDatabase, e.g. "3".
            final ArrayList<String> updatedDB = c.getUpdatedData();
            String curDb = this.getCurrentDatabase();
            if ((updatedDB != null) && (updatedDB.size() != 0))
            {
                if (updatedDB.contains(curDb))
                {
                    updated = true;
                }
            }
        }
        else if ((typeOfDownload == AssetsDownloader.DOWNLOAD_TYPE_TOPMENU) || (typeOfDownload == AssetsDownloader.DOWNLOAD_TYPE_ALL))
        {
            if (c.isFirstUpdate())
            {
                updated = true;
            }
        }

        return updated;
    }

}
