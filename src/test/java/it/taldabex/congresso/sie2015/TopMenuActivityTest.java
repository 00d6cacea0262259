/*
 * Checks the top menu and the screens it opens. The tests cover the rows' text and styling from
 * the app database, which activity each row starts with which extras, and the events list
 * switching the current database. They also cover the web page screen, which shows inline content
 * or else a link, loads HTML links itself and passes PDFs to a viewer. click taps a row and reads
 * the started intent; openPage launches the web screen with given extras.
 */
package it.taldabex.congresso.sie2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TopMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Taps a row, and gives the activity that this starts.
     */
    static Intent click(Activity activity, ListView list, int position) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each click sees
        // only the activity its own tap started, or null.
        Host.tap(list, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheAppDatabaseAndOpenWhatTheyName() throws Exception {
        TopMenuActivity top = Host.startApp();
        ListView list = (ListView) top.findViewById(R.id.topmenu_list);
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("Congress 2015 - Rome", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Colors compare as packed ARGB ints, so the alpha byte must match as well.
        assertEquals(0xeee07b00, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(0xffffffff, ((TextView) first.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(80, ((ImageView) first.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
        assertEquals(108, ((ImageView) top.findViewById(R.id.top_image_menu)).getDrawable().getIntrinsicHeight());

        // Row 1 opens an event and sets the current database to "2"; row position and database id
        // are not the same number.
        Intent event = click(top, list, 1);
        assertEquals(StartEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("2", Tools.getInstance(top).getCurrentDatabase());
        assertEquals(ListEventsActivity.class.getName(), click(top, list, 2).getComponent().getClassName());
        Intent page = click(top, list, 3);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("About the society", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_CONTENT).startsWith("<h1>The society"));
        // A row with inline content sends an empty link rather than leaving the extra out.
        assertEquals("", page.getStringExtra(WebViewActivity.EXTRA_LINK));
        // Row 4 carries only a link, pointing at the local test server.
        assertEquals("http://127.0.0.1:8765/files/society.html", click(top, list, 4).getStringExtra(WebViewActivity.EXTRA_LINK));
    }

    @Test
    public void eventsListOpensThePickedEvent() throws Exception {
        Host.startApp();
        ListEventsActivity events = Host.launch(ListEventsActivity.class, new Intent());
        ListView list = (ListView) events.findViewById(R.id.events_list);
        assertEquals("Congress 2015 - Rome", list.getAdapter().getItem(0));
        // Setting "0" first makes the later "1" prove that the tap chose the database.
        Tools.getInstance(events).setCurrentDatabase("0");

        Intent event = click(events, list, 0);
        assertEquals(StartEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("1", Tools.getInstance(events).getCurrentDatabase());
    }

    /**
     * Every page gets the title "Page"; the link and content vary, and the result is the screen's
     * WebView.
     */
    private static WebView openPage(String link, String content) {
        Intent intent = new Intent().putExtra(WebViewActivity.EXTRA_TITLE, "Page")
                .putExtra(WebViewActivity.EXTRA_LINK, link).putExtra(WebViewActivity.EXTRA_CONTENT, content);
        return (WebView) Host.launch(WebViewActivity.class, intent).findViewById(R.id.webview);
    }

    @Test
    public void webPageShowsContentFirstThenTheLinkAndHandsPdfToAViewer() throws Exception {
        ShadowWebView inline = shadowOf(openPage("http://127.0.0.1:8765/files/society.html", "<p>Inline: 100% #1</p>"));
        // The content holds % and #, which carry meaning in URLs; decoding the Base64 load data
        // must give them back unchanged.
        assertEquals("<p>Inline: 100% #1</p>", new String(Base64.decode(inline.getLastLoadData().data, Base64.DEFAULT), "UTF-8"));
        // When content is given, no URL is loaded.
        assertEquals(null, inline.getLastLoadedUrl());

        // Empty content makes the screen fall back to loading the link.
        WebView view = openPage("http://127.0.0.1:8765/files/society.html", "");
        ShadowWebView linked = shadowOf(view);
        assertEquals("http://127.0.0.1:8765/files/society.html", linked.getLastLoadedUrl());

        Activity page = (Activity) view.getContext();
        // An HTML link returns true and loads in the same view, starting no activity.
        assertTrue(linked.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/files/info1.html"));
        assertEquals("http://127.0.0.1:8765/files/info1.html", linked.getLastLoadedUrl());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // A PDF link is handed off as an ACTION_VIEW intent carrying the URL.
        assertTrue(linked.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/files/atti.pdf"));
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8765/files/atti.pdf"), viewer.getData());

        // With activity checks on, Robolectric throws when no activity resolves an intent; the PDF
        // tap must still return true, throw nothing and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(linked.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8765/files/atti.pdf"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
