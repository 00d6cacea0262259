/*
 * Screen for one event. On creation it asks AssetsDownloader for the event's program and data
 * databases and its splash, sponsor and map assets, and only when that download reports back does
 * it fill the menu list. Menu taps and fragment callbacks then either push a fragment into the
 * container or start WebViewActivity with a title and a link. A back stack listener keeps list and
 * title in step: an empty stack shows the menu under the event_menu title, while any open fragment
 * hides the list.
 */
package it.taldabex.congresso.sie2015;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import it.taldabex.congresso.sie2015.Database.ReportData;
import it.taldabex.congresso.sie2015.Database.SessionData;
import it.taldabex.congresso.sie2015.Fragments.ReportFragment;
import it.taldabex.congresso.sie2015.Fragments.SessionDetailFragment;
import it.taldabex.congresso.sie2015.Fragments.SessionsSpeakersListFragment;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.Utils.AssetsDownloader;
import it.taldabex.congresso.sie2015.Utils.FragmentsListener;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;
import it.taldabex.congresso.sie2015.Utils.NoConnectionException;

import java.util.ArrayList;

/**
 * Gets the current event's data, then shows its menu. It hosts the event's fragments, each pushed
 * on the back stack under its page id, which also names its title.
 */
public class EventMenuActivity extends ActionBarActivity implements AssetsDownloader.AssetsDownloaderListener, FragmentsListener
{
    /**
     * Set in onCreate before anything else uses it; both the back stack listener and the download
     * callback change it.
     */
    private ListView menuListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_menu);
        menuListView = (ListView) findViewById(R.id.event_menu_list);

        // Registered before the download starts, so every fragment pushed later and every pop by
        // Back updates the list and the title.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                // Popping the last entry with Back makes the list visible again.
                menuListView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                // Example: after opening the sessions list and then one session, count is 2, and
                // entry 1's name "session" picks the title.
                setPageTitle(count == 0 ? "event_menu" : fm.getBackStackEntryAt(count - 1).getName());
            }
        });

        ArrayList<String> files2Down = new ArrayList<String>();
        files2Down.add("databases.event_program");
        files2Down.add("databases.event_data");
        files2Down.add("databases.assets.splashes");
        files2Down.add("databases.assets.sponsors");
        files2Down.add("databases.assets.maps");
        AssetsDownloader asDown = new AssetsDownloader(this, AssetsDownloader.DOWNLOAD_TYPE_EVENT);
        asDown.setAssetsDownloaderListener(this);
        try
        {
            // The menu is built only in OnAssetDownloadFinished, so until the downloader calls
            // back the list stays empty.
            asDown.startControl(files2Down);
        }
        catch (NoConnectionException e)
        {
            // Without a connection the event can't be loaded, so the activity closes and the
            // screen under it shows again.
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Titles are always looked up in the default language, by page id, through Tools.
     */
    private void setPageTitle(String pageId)
    {
        Tools t = Tools.getInstance(this);
        setTitle(t.getThePageTitle(pageId, t.getDefaultLanguage()));
    }

    @Override
    public void OnAssetDownloadFinished(int filesDownloadStatus)
    {
        setPageTitle("event_menu");
        // Final so the click listener reads the same list the adapter shows, and position indexes
        // it directly.
        final ArrayList<EventMenuItem> menuItems = Tools.getInstance(this).getEventMenu();
        // The adapter shows each entry's toString, which is its title.
        menuListView.setAdapter(new ArrayAdapter<EventMenuItem>(this, R.layout.list_row, menuItems));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                EventMenuItem item = menuItems.get(position);
                if (item.getType() == FragmentsListenerConstants.GO_HOME)
                {
                    // The top menu is the screen before the event's.
                    finish();
                }
                else if (!item.getSessions().isEmpty())
                {
                    // An entry with session ids opens the list of those sessions, even if it also
                    // has a link.
                    showFragment(SessionsSpeakersListFragment.newInstance(item.getSessions()), "sessions");
                }
                else
                {
                    // Any other entry opens its link in the web view, under its title.
                    openPage(item.getTitle(), item.getLink());
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(int fragmentType, Object data)
    {
        // The type of data depends on fragmentType: a SessionData here and a ReportData for a
        // report; a mismatched pair throws ClassCastException.
        if (fragmentType == FragmentsListenerConstants.SESSION_DETAIL)
        {
            showFragment(SessionDetailFragment.newInstance(((SessionData) data).getSessionId()), "session");
        }
        else if (fragmentType == FragmentsListenerConstants.REPORT_DETAIL)
        {
            ReportData report = (ReportData) data;
            // Only the id and the two time texts travel to the fragment, not the ReportData
            // itself.
            showFragment(ReportFragment.newInstance(report.getReportId(), report.getReportTime(), report.getReportTimeSummed()), "report");
        }
        else if (fragmentType == FragmentsListenerConstants.ATTI_ONLINE)
        {
            Tools t = Tools.getInstance(this);
            // Reads the "atti_online" value from the current event's entry in the saved site data.
            String link = (String) Configuration.getInstance(this).getInfoDatabase().getDataBaseEvent(t.getCurrentDatabase()).get("atti_online");
            openPage(t.getThePageTitle("atti_online", t.getDefaultLanguage()), link);
        }
    }

    private void showFragment(Fragment fragment, String pageId)
    {
        // replace swaps out whatever the container holds, and addToBackStack records pageId, which
        // the listener above reads back as the title key.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(pageId).commit();
    }

    private void openPage(String title, String link)
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        intent.putExtra(WebViewActivity.EXTRA_LINK, link);
        // Content is empty because the page is the link, not inline text.
        intent.putExtra(WebViewActivity.EXTRA_CONTENT, "");
        startActivity(intent);
    }
}
