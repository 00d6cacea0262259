/*
 * Launch screen that shows a bundled splash image, fills the shared Tools singleton with the
 * Italian and English label tables, and starts an AssetsDownloader over a fixed list of data keys
 * while a spinner blocks the screen. The downloader reports back through OnAssetDownloadFinished.
 * That callback dismisses the spinner and routes by Configuration: to TopMenuActivity when several
 * events exist, otherwise to StartEventActivity after choosing the first database. This activity
 * then finishes, so Back does not return to it.
 */
package it.taldabex.congresso.sie2015;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.InfoDatabase.RootInfo;
import it.taldabex.congresso.sie2015.Utils.AssetsDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the downloader's listener, so the end of the download arrives through
 * OnAssetDownloadFinished and not as a return value of startControl.
 */
public class StartActivity extends Activity implements AssetsDownloader.AssetsDownloaderListener
{
    private Hashtable<String, String> configDic;
    private String urlSiteData;
    private int versionNumber;
    private int versionNumberFromWeb;
    private String dataInfo;
    private RootInfo responseInfo;
    private String version;
    private String versionFromWeb;
    private ProgressDialog progDialog;
    private boolean updated;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final Tools t = Tools.getInstance(this);
        Configuration c = Configuration.getInstance(this);

        // Both tables use the same keys. Tools.getTranslation looks up the language first ("it" or
        // "en") and then one of these keys inside that language's table.
        Hashtable<String, String> tmpTransIT = new Hashtable<String, String>();
        tmpTransIT.put("s_relazioni", "Relazioni");
        tmpTransIT.put("s_sessioni", "Sessioni");
        tmpTransIT.put("s_relatori", "Relatori");
        tmpTransIT.put("s_sponsor", "Exhibitors");
        tmpTransIT.put("s_poi", "Point of interest");
        tmpTransIT.put("s_info", "Informations");

        Hashtable<String, String> tmpTransEN = new Hashtable<String, String>();
        tmpTransEN.put("s_relazioni", "Reports");
        tmpTransEN.put("s_sessioni", "Sessions");
        tmpTransEN.put("s_relatori", "Speakers");
        tmpTransEN.put("s_sponsor", "Exhibitors");
        tmpTransEN.put("s_poi", "Point of interest");
        tmpTransEN.put("s_info", "Informations");

        Hashtable<String, Hashtable<String, String>> tmpTrans = new Hashtable<String, Hashtable<String, String>>();
        tmpTrans.put("it", tmpTransIT);
        tmpTrans.put("en", tmpTransEN);
        t.setTranslations(tmpTrans);

        InputStream splashIs = null;
        try
        {
            // If the asset cannot be opened, the stream stays null and the error is only printed,
            // so onCreate goes on without stopping.
            splashIs = getAssets().open("splash/launch6_st6.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        ImageView imgV = (ImageView) findViewById(R.id.splash_image);
        Bitmap spBitmap = BitmapFactory.decodeStream(splashIs);
        imgV.setImageBitmap(spBitmap);
        // The stream is closed only after decodeStream has read it; closing it earlier would leave
        // nothing to decode.
        try
        {
            if (splashIs != null)
            {
                splashIs.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        imgV.setScaleType(ImageView.ScaleType.FIT_XY);
        progDialog = new ProgressDialog(this, R.style.VisioDialog);
        // The dialog cannot be dismissed by the user. It stays up until OnAssetDownloadFinished
        // dismisses it, or the start of the download fails.
        progDialog.setCancelable(false);
        progDialog.setIndeterminate(true);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.show();

        int opcode = 0;
        try
        {
            Log.d("Asset downloader start", "Start");
            AssetsDownloader asDown = new AssetsDownloader(this, AssetsDownloader.DOWNLOAD_TYPE_ALL);
            // The key list is complete, and the listener is set, before startControl runs, so a
            // finish reported during startControl still reaches this activity.
            ArrayList<String> files2Down = new ArrayList<String>();
            files2Down.add("asset");
            files2Down.add("appdb");
            files2Down.add("databases.event_program");
            files2Down.add("databases.event_data");
            files2Down.add("databases.assets.splashes");
            files2Down.add("databases.assets.sponsors");
            files2Down.add("databases.assets.maps");
            asDown.setAssetsDownloaderListener(this);
            asDown.startControl(files2Down);
            Log.d("Asset downloader opcode", "op: " + opcode);
        }
        catch (Exception e)
        {
            // On any exception from the downloader the spinner is dismissed and the splash image
            // stays showing; moving to another screen happens only in OnAssetDownloadFinished.
            Log.d("Exception", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
            progDialog.dismiss();
        }

        if ((opcode == -1) && (c.isFirstTime()))
        {
            Log.d("OpCOde stop", "Stop for opcode");
        }
    }

    /**
     * Called by the downloader when it is done. The spinner is dismissed before the next activity
     * starts, and responseCode does not change which screen is chosen.
     */
    @Override
    public void OnAssetDownloadFinished(int responseCode)
    {
        progDialog.dismiss();

        Intent intent;
        final Tools t = Tools.getInstance(this);
        Configuration c = Configuration.getInstance(this);
        if (c.isMultiEvent())
        {
            intent = new Intent(this, TopMenuActivity.class);
        }
        else
        {
            // Single-event mode needs at least one entry in the database list. The "id" of the
            // first entry becomes the current database in Tools, which StartEventActivity and
            // Tools.getEventMenu then read.
            t.setCurrentDatabase((String) c.getInfoDatabase().getDatabases().get(0).get("id"));
            Log.d("Current DB ", (String) c.getInfoDatabase().getDatabases().get(0).get("id"));
            intent = new Intent(this, StartEventActivity.class);

        }
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the next screen leaves the
        // app instead of returning here.
        finish();
        Log.d("StartActivity","Raggiunta la fine");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

}
