/*
 * Top-level menu used when the app holds several events. onCreate hides the action bar, cuts a
 * header strip and a background out of one image in the mix folder, and lists rows read through
 * DbInfo from the app database named in Configuration. TopMenuListAdapter draws each row with its
 * colours, title and icon. The click listener routes on the row's button type: it sets the current
 * database in Tools and opens StartEventActivity, opens ListEventsActivity, or hands title, link
 * and content to WebViewActivity.
 */
package it.taldabex.congresso.sie2015;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.taldabex.congresso.sie2015.Database.DbInfo;
import it.taldabex.congresso.sie2015.Database.InfoData;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopMenuActivity extends ActionBarActivity
{
    /**
     * These key strings equal WebViewActivity's own constants, which is how the extras put here
     * are found there. Changing one side alone breaks the hand-over.
     */
    static final String EXTRA_TITLE = "it.taldabex.EXTRA_TITLE";
    static final String EXTRA_LINK = "it.taldabex.EXTRA_LINK";
    static final String EXTRA_CONTENT = "it.taldabex.EXTRA_CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_menu);

        Configuration c = Configuration.getInstance(this);
        Log.d("INfodb", c.getInfoDatabase().toJsonString());

        Log.d("Topmenu", c.getInfoDatabase().getAppDbWOZip());

        getSupportActionBar().hide();
        Tools t = Tools.getInstance(this);
        // The image is expected under a fixed name in the mix folder. decodeFile gives null when
        // it cannot read the file, and the crops below need a real bitmap.
        File menu_img = new File(t.getDataMixDir() + "/_mix__ab_10_ab6.jpg");
        ImageView backgroundImageMenu = (ImageView) findViewById(R.id.back_menu);
        Bitmap spBitmap = BitmapFactory.decodeFile(menu_img.getAbsolutePath());
        // Takes a region 750 pixels wide from x 0, y 152, and 1182 rows high, so rows 152 to 1333.
        // The source must be at least 750 by 1334, or createBitmap throws
        // IllegalArgumentException.
        Bitmap realbackgroundImage = Bitmap.createBitmap(spBitmap, 0, 152, 750, 1182);

        backgroundImageMenu.setImageBitmap(realbackgroundImage);
        backgroundImageMenu.setScaleType(ImageView.ScaleType.FIT_XY);

        // The header strip is rows 44 to 151, ending just above the background region that starts
        // at row 152.
        Bitmap topImage = Bitmap.createBitmap(spBitmap, 0, 44, 750, 108);
        ImageView topImageMenu = (ImageView) findViewById(R.id.top_image_menu);
        topImageMenu.setImageBitmap(topImage);
        topImageMenu.setScaleType(ImageView.ScaleType.FIT_XY);

        // The database name comes from the info database held by Configuration, and rows are read
        // in the default language from Tools.
        DbInfo dbI = new DbInfo(this, c.getInfoDatabase().getAppDbWOZip(), t.getDefaultLanguage());
        ArrayList<InfoData> infos = dbI.getInfos();

        TopMenuListAdapter topAdapter = new TopMenuListAdapter(this, R.layout.topmenu_row, infos);
        ListView topmenuListView = (ListView) findViewById(R.id.topmenu_list);
        topmenuListView.setAdapter(topAdapter);
        topmenuListView.invalidateViews();
        topmenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Get the Item from ListView
                final InfoData item = (InfoData) parent.getItemAtPosition(position);
                Log.i("Sel item", "title: " + item.getTitle());

                // Button types are compared case-sensitively. A type other than "S", "E" or "W"
                // leaves the click without effect.
                String typeB = item.getButtonType();
                Log.i("item type", "type: -" + typeB + "-");
                if (typeB.equals("S"))
                {
                    Log.i("item type", "S");
                    Tools t = Tools.getInstance(TopMenuActivity.this);
                    // The current database must be set before StartEventActivity starts, because
                    // that screen and the event menu read it from Tools.
                    t.setCurrentDatabase(item.getArg());
                    Intent intent = new Intent(getBaseContext(), StartEventActivity.class);
                    TopMenuActivity.this.startActivity(intent);
                }
                else if (typeB.equals("E"))
                {
                    Intent intent = new Intent(getBaseContext(), ListEventsActivity.class);
                    TopMenuActivity.this.startActivity(intent);
                }
                else if (typeB.equals("W"))
                {
                    Log.i("item type", "selecte webview ");
                    Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                    // Title, link and content are all passed. WebViewActivity shows the content
                    // when it is non-empty and loads the link only otherwise.
                    intent.putExtra(EXTRA_TITLE, item.getTitle());
                    intent.putExtra(EXTRA_LINK, item.getLink());
                    intent.putExtra(EXTRA_CONTENT, item.getContent());
                    TopMenuActivity.this.startActivity(intent);
                }
            }
        });

        getSupportActionBar().setTitle("Example Congress Society");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the InfoData rows that also keeps a map from each row to its position, used as
     * the row id.
     */
    public class TopMenuListAdapter extends ArrayAdapter<InfoData>
    {
        private final Context context;
        /**
         * Keyed by InfoData, so lookups rely on InfoData's equals and hashCode. Two equal rows
         * share one entry, and the later index wins.
         */
        HashMap<InfoData, Integer> mIdMap = new HashMap<InfoData, Integer>();

        public TopMenuListAdapter(Context context, int textViewResourceId, List<InfoData> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            for (int i = 0; i < objects.size(); ++i)
            {
                mIdMap.put(objects.get(i), i);
            }
        }

        /**
         * Rebuilds the id map from the given list, mapping each item to its index. The adapter's
         * own items are not touched here.
         */
        public void clearInsertAll(List<InfoData> objects)
        {
            mIdMap.clear();
            for (int i = 0; i < objects.size(); ++i)
            {
                Log.i("Clear", "clearInsert: " + objects.get(i).toString());
                mIdMap.put(objects.get(i), i);
            }
        }

        public void clearAll()
        {
            mIdMap.clear();
        }

        @Override
        public long getItemId(int position)
        {
            Log.i("Get", "pos: " + position);
            InfoData item = getItem(position);
            Log.i("Get", "item: " + item);
            Log.i("Get", "mIdMap: " + mIdMap);

            // An item missing from the map makes get return null. Unboxing that null throws
            // NullPointerException, which is caught, so the id stays -1.
            long retVal = -1;
            try
            {
                retVal = mIdMap.get(item);
            }
            catch(NullPointerException npe)
            {
                Log.i("Get", "elemento null");
            }
            return retVal;
        }

        /**
         * Ids stay the same while the map is not rebuilt, since each id is the item's index when
         * the map was filled.
         */
        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.i("Get view", "inview:");
            View rowView = convertView;
            ViewHolder viewHolder;

            // A row is inflated only when no recycled view is offered. Its child views are found
            // once and kept in the holder set as the tag, so a recycled row skips findViewById.
            if (rowView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.topmenu_row, parent, false);
                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView);

                rowView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) rowView.getTag();

            }
            Log.i("Get view", "in get view: " + viewHolder);
            // fill data
            final InfoData infoD = getItem(position);
            // set background color
            rowView.setBackgroundColor((int) Long.parseLong("ee" + infoD.getButtonColor(),16));
            Log.d("Hex Str", infoD.getImage());
            Log.d("Hex Str", infoD.getImageRetina());
            // Integer.parseInt works here because the six-digit value without alpha fits in an
            // int.
            Log.d("Hex", String.valueOf(Integer.parseInt(infoD.getButtonColor(),16)));

            viewHolder.title.setText(infoD.getTitle());

            Tools t = Tools.getInstance(TopMenuActivity.this);

            File imgFile = new File(t.getDataMixDir()+"/"+infoD.getImage());
            // The image name is relative to the mix dir. When the file is missing, the image view
            // is cleared.
            if (imgFile.exists() && !imgFile.isDirectory()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                viewHolder.imageView.setImageBitmap(myBitmap);
            } else {
                // Clearing matters for recycled rows, which would otherwise keep the icon of the
                // row they showed before.
                viewHolder.imageView.setImageBitmap(null);
            }

            // Text colour gets alpha "ff", so it is fully opaque; e.g. "000000" becomes
            // 0xff000000, black.
            viewHolder.title.setTextColor((int) Long.parseLong("ff" + infoD.getTextColor(),16));

            return rowView;
        }

        /**
         * Holder per le righe del menu
         */
        class ViewHolder
        {
            public TextView title;
            public ImageView imageView;
        }

    }

}
