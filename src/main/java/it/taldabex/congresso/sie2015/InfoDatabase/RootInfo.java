package it.taldabex.congresso.sie2015.InfoDatabase;

import it.taldabex.congresso.sie2015.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site data: what the site-data server answered, merged and saved by AssetsDownloader. The
 * JSON form uses the answer's own keys.
 */
public class RootInfo {

    private int version;
    private String appDb = "";
    private String url = "";
    private String asset = "";
    private ArrayList<Hashtable<String, Object>> databases = new ArrayList<Hashtable<String, Object>>();
    private Hashtable<String, String> colors = new Hashtable<String, String>();
    private Hashtable<String, Object> ratings = new Hashtable<String, Object>();
    private String image = "";
    private String image_menu = "";

    public RootInfo() {
    }

    /**
     * Reads back what toJsonString wrote.
     */
    public RootInfo(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        version = o.getInt("version");
        appDb = o.getString("appdb");
        url = o.getString("url");
        asset = o.getString("asset");
        image = o.getString("image");
        image_menu = o.getString("image_menu");
        JSONArray dbs = o.getJSONArray("databases");
        for (int i = 0; i < dbs.length(); i++) {
            databases.add(toTable(dbs.getJSONObject(i)));
        }
        colors = (Hashtable) toTable(o.getJSONObject("colors"));
        ratings = toTable(o.getJSONObject("ratings"));
    }

    /**
     * Nested objects become nested tables and every other value its text.
     */
    private static Hashtable<String, Object> toTable(JSONObject o) {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject inner = o.optJSONObject(key);
            table.put(key, inner != null ? toTable(inner) : o.optString(key));
        }
        return table;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("version", version);
            o.put("appdb", appDb);
            o.put("url", url);
            o.put("asset", asset);
            o.put("image", image);
            o.put("image_menu", image_menu);
            JSONArray dbs = new JSONArray();
            for (Hashtable<String, Object> db : databases) {
                dbs.put(new JSONObject(db));
            }
            o.put("databases", dbs);
            o.put("colors", new JSONObject(colors));
            o.put("ratings", new JSONObject(ratings));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Resolves a dotted key such as "appdb" or "databases.assets.maps" to its text. "databases"
     * stands for the entry of the current database, or the first entry while the current database
     * has none. A missing or non-text value gives "".
     */
    public String getWithDots(String key, Tools t) {
        Object node = toJson();
        for (String part : key.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return "";
            }
            if (part.equals("databases")) {
                Hashtable<String, Object> db = getDataBaseEvent(t.getCurrentDatabase());
                if (db == null && !databases.isEmpty()) {
                    // Before an event is chosen, the first one is the event asked for.
                    db = databases.get(0);
                }
                node = db == null ? null : new JSONObject(db);
            } else {
                node = ((JSONObject) node).opt(part);
            }
        }
        return node instanceof String ? (String) node : "";
    }

    /**
     * The database entry whose "id" is dbId, or null.
     */
    public Hashtable<String, Object> getDataBaseEvent(String dbId) {
        for (Hashtable<String, Object> db : databases) {
            if (dbId.equals(db.get("id"))) {
                return db;
            }
        }
        return null;
    }

    /**
     * The local name of a downloaded zip's content: "app.sqlite.zip" is unzipped to "app.sqlite".
     */
    static String withoutZip(String fileName) {
        return fileName.endsWith(".zip") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    public String getAppDbWOZip() {
        return withoutZip(appDb);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAppDb() {
        return appDb;
    }

    public void setAppDb(String appDb) {
        this.appDb = appDb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public ArrayList<Hashtable<String, Object>> getDatabases() {
        return databases;
    }

    public void setDatabases(ArrayList<Hashtable<String, Object>> databases) {
        this.databases = databases;
    }

    public Hashtable<String, String> getColors() {
        return colors;
    }

    public void setColors(Hashtable<String, String> colors) {
        this.colors = colors;
    }

    public Hashtable<String, Object> getRatings() {
        return ratings;
    }

    public void setRatings(Hashtable<String, Object> ratings) {
        this.ratings = ratings;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_menu() {
        return image_menu;
    }

    public void setImage_menu(String image_menu) {
        this.image_menu = image_menu;
    }
}
