/*
 * Compares a remote JSON description of the app's data with the stored configuration, downloads
 * and unzips the files whose listed values changed, then saves the configuration and notifies a
 * listener. startControl takes one of three paths: it throws when offline and this type was never
 * updated, finishes at once from stored data when offline but updated, or posts to the info URL.
 * The parsed reply is kept in responseInfo, which needToUpdate, updateConfigFile and
 * getOnlyEventDbData read later. Parallel downloads share the queue lists, counters and the
 * updated flag, so only the last completion saves and moves on. setAssetsDownloaderListener must
 * be called before startControl, because goToNext calls the listener without a null check,
 * sometimes before startControl returns.
 */
package it.taldabex.congresso.sie2015.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import it.taldabex.congresso.sie2015.Database.DbInfo;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.InfoDatabase.RootInfo;
import it.taldabex.congresso.sie2015.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsDownloader {

    /**
     * goToNext is the only caller shown, and it always passes 0.
     */
    public interface AssetsDownloaderListener{
        void OnAssetDownloadFinished(int filesDownloadStatus);
    }

    /**
     * Relative paths queued in this run, duplicates included; each path is also the suffix of its
     * download URL and of its target under the data dir.
     */
    private ArrayList<String> fileController;
    /**
     * Paths still pending; it is filled from fileController before any request is sent and shrinks
     * as downloads report back.
     */
    private ArrayList<String> fileControllerRemovable;

    /**
     * Number of distinct completions so far, compared with countFile to detect the end of the run.
     */
    private int countController;
    private int countFile;

    private String version;
    private Hashtable<String, String> configDic;
    private String urlSiteData;
    private String dataInfo;
    private int versionNumber;
    private RootInfo responseInfo;
    /**
     * Set to true when downloads start; any single failed download sets it back to false for the
     * whole run.
     */
    private boolean updated;
    private String versionFromWeb;
    /**
     * The version from the reply, written to preferences under "version" once an update starts or
     * succeeds.
     */
    private int versionNumberFromWeb;
    private int type;
     private final Context mContext;


    /**
     * EVENT and ALL merge the reply's first database into the stored list, while TOPMENU keeps the
     * stored list unchanged.
     */
    public final static int DOWNLOAD_TYPE_TOPMENU = 1;
    public final static int DOWNLOAD_TYPE_EVENT = 2;
    public final static int DOWNLOAD_TYPE_ALL = 3;


    private AssetsDownloaderListener callbackDelegate;

    /**
     * Only reads settings; no request is made until startControl is called.
     */
    public AssetsDownloader( Context ctx, int types){

        mContext = ctx;
        Tools.getInstance(mContext);
        Configuration c= Configuration.getInstance(mContext);


        urlSiteData = c.getSiteDataUrl();
        dataInfo = c.getSiteDataInfo();
        // Same preference key and file that needToUpdate and updateConfigFile later overwrite with
        // the web version.
        versionNumber = Wrench.getIntPreferences(mContext, "version", "config_Data");
        Log.d("Assetsdownloader",String.valueOf(versionNumber));
        type = types;


        fileController = new ArrayList<>();
        fileControllerRemovable = new ArrayList<>();

        countFile = 0;
        countController = 0;

    }

    /**
     * Fresh lists rather than clear(), so each call to startControl starts from an empty queue and
     * zero counters.
     */
    private void resetController(){
        countController = 0;
        countFile = 0;
        fileController = new ArrayList<String>();
        fileControllerRemovable = new ArrayList<String>();
    }

    /**
     * Null or empty values and paths that resolve outside the data dir are not queued; countFile
     * always matches the queue size afterwards.
     */
    private void addToDownloadQueue(String fToDownload){
        if ((fToDownload==null)||(fToDownload.equals(""))){
            return;
        }else{
            Tools t = Tools.getInstance(mContext);
            if(!isInsideDataDir(t.getDataDir(), fToDownload)){
                Log.d("Assets skipped", fToDownload);
                return;
            }
            fileController.add(fToDownload);
            countFile = fileController.size();
        }
    }

    /**
     * Both paths are made canonical, and the target's ancestors are then walked upward. With
     * dataDir "/d", "sub/a.zip" gives /d/sub and then /d, so the result is true, while "../x.zip"
     * resolves to /x, whose only ancestor is /, so it is false. A path that resolves to the data
     * dir itself is also false, as is any IOException.
     */
    private boolean isInsideDataDir(String dataDir, String relativePath){
        try {
            File base = new File(dataDir).getCanonicalFile();
            File target = new File(dataDir + "/" + relativePath).getCanonicalFile();
            File parent = target.getParentFile();
            while(parent != null){
                if(parent.equals(base)){
                    return true;
                }
                parent = parent.getParentFile();
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each finished download, failed or not, is matched by its queued relative path. A path counts
     * only while it is still pending, so the same path is never counted twice. With 3 queued, the
     * third distinct completion gives 3 == 3 with nothing left, so the result is true.
     */
    private boolean isCompleted(File fileDownloaded){

        String filename = fileDownloaded.getPath();
        Log.d("Completed","Completed: " + filename);

        if(fileControllerRemovable.contains(filename)){
            countController++;
            fileControllerRemovable.remove(filename);
        }

        Log.d("Completed","num file: " + fileControllerRemovable.size() + " controller " + countController + " filecount: " + countFile);


        return (countController == countFile&&fileControllerRemovable.size() == 0);
    }



    public void setAssetsDownloaderListener(AssetsDownloaderListener assListener){
        callbackDelegate = assListener;
    }

    /**
     * The connectivity test runs after the reset, so a thrown NoConnectionException leaves an
     * empty queue behind.
     */
    public void startControl(final ArrayList<String> filesToDownload) throws NoConnectionException{

        resetController();


        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = false;
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
            isConnected = true;
        }

        Tools t = Tools.getInstance(mContext);

        if (!isConnected){
            Log.d("AssetsDonwloader","No connection");
            Log.d("AssetsDonwloader type",String.valueOf(type));
            Log.d("AssetsDonwloader up",String.valueOf(t.isUpdated(type)));
            // Offline with an earlier update for this type, the stored configuration is saved
            // unchanged and the run ends synchronously inside this call.
            if(!t.isUpdated(type)){
                Log.d("AssetsDonwloader","Not updated");
                throw new NoConnectionException("Connessione assente", new Throwable(String.valueOf(NoConnectionException.NO_CONNECTION)));
            }else {
                Log.d("AssetsDonwloader","Is updated");
                updateConfigFile(true);
                goToNext();
                return;
            }
        }


        AsyncHttpClient client = new AsyncHttpClient();

        // Plain concatenation: any separator between the two parts must already be in the
        // configured values.
        final String hostUrl = urlSiteData + dataInfo;
        Log.d("Assets hosturl",hostUrl);
        client.post(hostUrl,null, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                Log.i("Down Version", "Success: " + response.toString());
                int jsonVersion = -1;
                try {
                    // parse json response content
                    jsonVersion = response.getInt("version");
                    // getInt, getString, getJSONObject and getJSONArray throw when a key is
                    // absent, so all nine keys must be present for parsing to succeed.
                    String appdb = response.getString("appdb");
                    String url = response.getString("url");
                    String asset = response.getString("asset");

                    JSONArray databases = response.getJSONArray("databases");

                    JSONObject colors = response.getJSONObject("colors");
                    JSONObject ratings = response.getJSONObject("ratings");
                    String image = response.getString("image");
                    String image_menu = response.getString("image_menu");

                    responseInfo = new RootInfo();
                    responseInfo.setVersion(jsonVersion);


                    if ((appdb!=null)){
                        responseInfo.setAppDb(appdb);
                    }

                    if ((url!=null)){

                        if (!url.endsWith("/")) {
                            url=(url+"/");
                        }
                        responseInfo.setUrl(url);
                    }

                    // An empty asset string is left unset on responseInfo.
                    if ((asset!=null)&&(!asset.equals(""))){
                        responseInfo.setAsset(asset);
                    }

                    if ((image!=null)){
                        responseInfo.setImage(image);
                    }
                    if ((image_menu!=null)){
                        responseInfo.setImage_menu(image_menu);
                    }

                    if (databases!=null) {

                        ArrayList<Hashtable<String,Object>> tmpDbList = new ArrayList<Hashtable<String,Object>>();

                        int len = databases.length();
                        for (int i1 = 0; i1<len; i1++) {

                            Hashtable<String,Object> tmpSDb = new Hashtable<String,Object>();
                            JSONObject objDb = databases.getJSONObject(i1);

                            Iterator<String> keyDbs = objDb.keys();
                            while(keyDbs.hasNext()){
                                String keyDb = keyDbs.next();
                                Object tmpO = objDb.opt(keyDb);
                                // Only String, Integer and nested object values are kept; any
                                // other JSON value type in a database entry is left out.
                                if(tmpO.getClass() == String.class) {
                                    tmpSDb.put(keyDb,tmpO);
                                }else if(tmpO.getClass() == Integer.class){
                                    Log.d("Databases value id","Id: " + tmpO);
                                    // An integer id such as 5 is stored as "5", because
                                    // getOnlyEventDbData and goToNext cast "id" to String.
                                    tmpSDb.put(keyDb, String.valueOf(tmpO));
                                }else if(tmpO.getClass() == JSONObject.class){
                                    JSONObject jsInnerDbObj = (JSONObject)tmpO;
                                    Hashtable<String,String> newInnerDbObj = new Hashtable<String,String>();
                                    Iterator<String> iteInnerO = jsInnerDbObj.keys();
                                    while(iteInnerO.hasNext()){
                                        String jsInnerKey = iteInnerO.next();
                                        // Each nested value becomes text, and "" is used when it
                                        // cannot be read.
                                        newInnerDbObj.put(jsInnerKey,jsInnerDbObj.optString(jsInnerKey, ""));
                                    }
                                    tmpSDb.put(keyDb,newInnerDbObj);
                                }
                            }
                            tmpDbList.add(tmpSDb);
                        }

                        responseInfo.setDatabases(tmpDbList);


                    }
                    Log.d("Databases","DBS: " + responseInfo.getDatabases().toString());

                    if ((colors!=null)){
                        Hashtable<String,String> tmpColors = new Hashtable<String,String>();
                        Iterator<String> keysColors = colors.keys();
                        while(keysColors.hasNext()){
                            String keyCol = keysColors.next();
                            tmpColors.put(keyCol,colors.getString(keyCol));
                        }
                        responseInfo.setColors(tmpColors);
                    }

                    if ((ratings!=null)){
                        Hashtable<String,Object> tmpRatings = new Hashtable<String,Object>();
                        Iterator<String> keysRatings = ratings.keys();
                        while(keysRatings.hasNext()){
                            String keyRat = keysRatings.next();
                            Object tmpObj = ratings.opt(keyRat);
                            if(tmpObj!=null){
                                // String ratings are kept as they are, and object ratings become
                                // string tables; any other type is left out.
                                if(tmpObj.getClass() == String.class){
                                    tmpRatings.put(keyRat, tmpObj);
                                }else if(tmpObj.getClass() == JSONObject.class){
                                    Hashtable<String,String> tmpLang = new Hashtable<String,String>();

                                    JSONObject tmpJSonObj = (JSONObject)tmpObj;
                                    Iterator<String> keyTmpJsonObj = tmpJSonObj.keys();

                                    while(keyTmpJsonObj.hasNext()){
                                        String kTmpJsonObj = keyTmpJsonObj.next();
                                        tmpLang.put(kTmpJsonObj,tmpJSonObj.optString(kTmpJsonObj));
                                    }

                                    tmpRatings.put(keyRat,tmpLang);
                                }
                            }
                        }
                        responseInfo.setRatings(tmpRatings);
                    }

                } catch(Throwable e) {
                    Log.e("Errore", "Could not parse malformed JSON");
                    e.printStackTrace();
                    // A response that lacks a key is handled as a failure.
                    onFailure(statusCode, headers, e, response);
                    return;
                }

                Tools t = Tools.getInstance(mContext);
                Configuration c= Configuration.getInstance(mContext);

                // queue every requested entry whose value differs from the stored configuration
                for( String file_in : filesToDownload){



                    // Each requested key is looked up both in the reply and in the stored info
                    // before the two values are compared.
                    String valueResponse = responseInfo.getWithDots(file_in,t);

                    Log.d("Assets val resp", valueResponse);

                    if(c.hasInfoDatabase()){
                        if (c==null) Log.d("Conf Test","Conf is null");
                        if (c.getInfoDatabase()==null) Log.d("Conf Test","Info is null");
                        if (file_in==null) Log.d("Conf Test","Filein is null");
                    }
                    // With no stored info this stays "", so any non-empty value from the reply
                    // counts as changed: a reply value of "event.zip" compared with "" is queued.
                    String valueConfig = "";

                    if(c.getInfoDatabase() != null){
                        valueConfig = c.getInfoDatabase().getWithDots(file_in,t);
                    }else{
                        Log.d("getInfoDatabase null", "E' null");
                    }


                    if(valueConfig==null) Log.d("valueConfig null", "valueConfig è null");
                    // equals also returns false when valueConfig is null, so that case is queued
                    // too.
                    if (!valueResponse.equals(valueConfig)){
                        Log.d("Assets added",valueResponse);
                        addToDownloadQueue(valueResponse);

                    }
                }



                // Kept in fields because needToUpdate and updateConfigFile write it later, after
                // this callback has returned.
                versionFromWeb = String.valueOf(jsonVersion);
                versionNumberFromWeb = jsonVersion;

                // Nothing changed: the reply is merged into the stored info at once and no file is
                // fetched.
                if(fileController.size() > 0) {
                    Log.d("Assets added","Update");
                    needToUpdate();
                }else  {
                    Log.d("NO UPDATE","NO UPDATE");
                    updateConfigFile(false);
                    goToNext();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.e("Errore", "Errore failure 1 ");
                // HTTP or parse failure: the stored configuration is kept, but the flow still
                // moves on to goToNext.
                updateConfigFile(true);
                goToNext();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Log.e("Errore", "Errore string: " + s);
                updateConfigFile(true);
                goToNext();
            }

        });



    }

    /**
     * The reply's first database replaces the stored entry that has the same "id", or is appended
     * when no stored entry matches. With stored [{id:"1"},{id:"2"}] and reply first {id:"2",...},
     * the result is [{id:"1"}, new id "2"]. updateConfigFile creates the stored info before
     * calling this method.
     */
    private ArrayList<Hashtable<String,Object>> getOnlyEventDbData(){

        Configuration c= Configuration.getInstance(mContext);
        ArrayList<Hashtable<String,Object>> tmpArray = new ArrayList<Hashtable<String, Object>>();

        Log.d("Nuovo Db how many: ", String.valueOf(responseInfo.getDatabases().size()));

        Hashtable<String,Object> eventUpdatedDb = responseInfo.getDatabases().get(0);


        tmpArray.addAll(c.getInfoDatabase().getDatabases());

        Log.d("Nuovo Db 1: ", tmpArray.toString());

        if(tmpArray.isEmpty()){
            if((eventUpdatedDb!=null)&&(!eventUpdatedDb.isEmpty())){
                tmpArray.add(eventUpdatedDb);
            }

        }else{

            boolean exists = false;
            Hashtable<String,Object> replacedDb = null;
            for(Hashtable<String,Object> dictDb : tmpArray){
                // Both ids are cast to String, which relies on the parsing step turning integer
                // ids into text.
                String idDb = (String)dictDb.get("id");
                String curEv = (String) eventUpdatedDb.get("id");
                if(idDb.equals(curEv)){
                    exists = true;
                    replacedDb = dictDb;
                }
            }
            // replace outside the loop to avoid modifying the list while iterating
            if(replacedDb != null){
                // Remove and re-add moves the updated entry to the end of the list.
                tmpArray.remove(replacedDb);
                tmpArray.add(eventUpdatedDb);
            }
            if(!exists){
                if(eventUpdatedDb != null) {
                    tmpArray.add(eventUpdatedDb);
                }
            }
        }

        Log.d("Nuovo Db 2: ", tmpArray.toString());
        return tmpArray;
    }


    /**
     * Returns the stored list, or a new empty list when none is stored.
     */
    private ArrayList<Hashtable<String,Object>> getDatabasesFromConfig(){

        Configuration c= Configuration.getInstance(mContext);
        ArrayList<Hashtable<String,Object>> tmpArray = c.getInfoDatabase().getDatabases();
        if(tmpArray==null) return new ArrayList<Hashtable<String, Object>>();
        else return c.getInfoDatabase().getDatabases();
    }


    /**
     * Writes the web version to preferences as soon as downloads begin, before any file has
     * arrived.
     */
    private void needToUpdate(){



        Wrench.setIntPreferences(mContext, "version", versionNumberFromWeb, "config_Data");
        Tools t = Tools.getInstance(mContext);
        updated = true;

        if (fileController.size() == 0) {
            updateConfigFile(false);
            goToNext();
        }else{


            // The pending list is filled before any request starts, so every callback finds its
            // own path there.
            for(String cloneFile : fileController){
                fileControllerRemovable.add(cloneFile);
            }

            for(String testF: fileControllerRemovable){
                Log.d("Update removable",testF);
            }
            //delete directory unzipped
            File d = new File(mContext.getFilesDir().getPath() + "/unzipped");
            // File.delete removes a directory only when it is empty; the returned result is not
            // used and the run goes on.
            d.delete();
            //delete data directory
            d = new File(t.getDataDir());
            d.delete();

            for(final String pathFile:fileController) {
                Log.d("Update","comincio ciclo");

                // One client per file; the requests run at the same time and their callbacks can
                // arrive in any order.
                AsyncHttpClient client = new AsyncHttpClient();
                String url = responseInfo.getUrl() + pathFile;
                final String destPath = pathFile;
                Log.d("Update url",url);
                Log.d("Update dest",destPath);

                // The response body is handed over as a temporary File, which is then copied to
                // its final place.
                client.get(url, new FileAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {



                        Tools t = Tools.getInstance(mContext);
                        Log.d("path file db", t.getDataDir() + "/" + destPath);
                        try {
                            // A copy error makes this a failed download, and nothing is unzipped.
                            Wrench.copyFileUsingFileChannels(response, new File(t.getDataDir() + "/" + destPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, response);
                            return;
                        }

                        // This is the same path the copy above just wrote.
                        File zipFile = new File(t.getDataDir() + "/" + destPath);
                        if(zipFile.exists()){
                            Log.d("File exists","Evviva prova");
                        }

                        //Copio eventualmente immagini
                        Wrench.unzip(mContext, zipFile.getPath(), mContext.getFilesDir().getPath() + "/unzipped");
                        Wrench.copyDirFilesRecur(mContext.getFilesDir().getPath() + "/unzipped");

                        Log.d("Finish down",responseInfo.getAppDb());

                        // A file counts as finished only after its copy and unzip steps have run.
                        downloadFinished(destPath);


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                        // A failed download is counted too, and the run keeps the stored
                        // configuration.
                        Log.d("Errore down","Errore download" + response.toString());
                        // Because the flag is shared, one failure marks the whole run as failed,
                        // whatever order the other callbacks arrive in.
                        updated = false;
                        downloadFinished(destPath);
                    }
                });



            }


        }
    }

    /**
     * Counts a finished download. Only the one that completes the set saves the configuration and
     * notifies the listener. After a failed download, as offline, that needs this type to have been
     * updated before.
     */
    private void downloadFinished(String destPath){
        if(isCompleted(new File(destPath)) && (updated || Tools.getInstance(mContext).isUpdated(type))){
            updateConfigFile(!updated);
            goToNext();
        }
    }

    /**
     * Creates the stored info if it is missing. When not failed, it merges the response into it,
     * saves the web version, appends the current database to the updated list and sets the
     * first-update flag. The configuration is saved in every case.
     */
    private void updateConfigFile(boolean isFailedDownload){
        Configuration c= Configuration.getInstance(mContext);
        RootInfo hereFileInfo = c.getInfoDatabase();

        if(hereFileInfo == null){
            hereFileInfo = new RootInfo();
            c.setInfoDatabase(hereFileInfo);
        }
        if(responseInfo != null && !isFailedDownload){
            hereFileInfo.setAppDb(responseInfo.getAppDb());
            // TOPMENU keeps the stored databases, while EVENT and ALL merge the reply's first
            // database into them.
            if(type == DOWNLOAD_TYPE_EVENT || type == DOWNLOAD_TYPE_ALL){
                hereFileInfo.setDatabases(getOnlyEventDbData());
            }else {
                hereFileInfo.setDatabases(getDatabasesFromConfig());
            }
            hereFileInfo.setUrl(responseInfo.getUrl());
            hereFileInfo.setAsset(responseInfo.getAsset());
            hereFileInfo.setColors(responseInfo.getColors());
            hereFileInfo.setRatings(responseInfo.getRatings());
            hereFileInfo.setImage(responseInfo.getImage());
            hereFileInfo.setImage_menu(responseInfo.getImage_menu());
        }
        if(!isFailedDownload){
            Wrench.setIntPreferences(mContext,"version", versionNumberFromWeb, "config_Data");
            ArrayList<String> updatedData = c.getUpdatedData();
            if(updatedData == null){
                updatedData = new ArrayList<String>();
            }
            Tools t = Tools.getInstance(mContext);
            String ce = t.getCurrentDatabase();
            // The current database is appended on every successful run, even when it is already
            // listed.
            updatedData.add(ce);
            c.setFirstUpdate(true);
            c.setUpdatedData(updatedData);
        }
        c.getInfoDatabase().toJson();
        // Persists the configuration whether the run failed or not.
        c.saveConfig();
    }

    private void goToNext() {


        Tools t = Tools.getInstance(mContext);
        Configuration c = Configuration.getInstance(mContext);

        Log.d("Language",t.getDefaultLanguage());
        Log.d("Files config ",c.getInfoDatabase().getAppDbWOZip());

        // Reads page titles from the stored app database in the default language, so the stored
        // info must name an app database by this point.
        DbInfo dbI = new DbInfo(mContext, c.getInfoDatabase().getAppDbWOZip(), t.getDefaultLanguage());
        t.setPageTitles(dbI.getPageTitles());

        if(!c.isMultiEvent()) {
            Log.d("Files config", "Databases data " + c.getInfoDatabase().getDatabases().get(0).toString());
            // Single-event mode always selects the first stored database, which must exist with a
            // String "id".
            t.setCurrentDatabase((String) c.getInfoDatabase().getDatabases().get(0).get("id"));
            Log.d("Current DB ",(String) c.getInfoDatabase().getDatabases().get(0).get("id"));
        }

        // Fails with a NullPointerException when no listener was set before startControl.
        callbackDelegate.OnAssetDownloadFinished(0);

}

}
