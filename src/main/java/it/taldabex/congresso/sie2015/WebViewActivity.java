/*
 * Shows a page handed over by TopMenuActivity. It reads title, link and content from the intent
 * extras and turns on cookies, including third-party cookies from Lollipop on, and JavaScript. It
 * then loads the content as HTML when that is non-empty, else the link. TaldabexWebViewClient
 * keeps later navigation inside this WebView and sends PDF links to an outside app.
 */
package it.taldabex.congresso.sie2015;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

public class WebViewActivity extends ActionBarActivity {
    private WebView webView;
    private CookieManager cookieManager;
    private CookieSyncManager cookieSyncManager;

    static final String EXTRA_TITLE = "it.taldabex.EXTRA_TITLE";
    static final String EXTRA_LINK = "it.taldabex.EXTRA_LINK";
    static final String EXTRA_CONTENT = "it.taldabex.EXTRA_CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The intent must carry extras. content is always compared with equals and link only when
        // content is empty, so neither may be null when it is reached; when both are empty,
        // nothing is loaded.
        Bundle bundl = getIntent().getExtras();
        String title = bundl.getString(EXTRA_TITLE);
        String link = bundl.getString(EXTRA_LINK);
        String content = bundl.getString(EXTRA_CONTENT);
        setTitle(title);

        webView = (WebView) findViewById(R.id.webview);
        // createInstance has to run before the sync manager is used; startSync below begins its
        // syncing.
        cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieSyncManager.startSync();

        // Getting the webview settings
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

        Log.d("ExampleWebView", "Start web view");
        webView.setWebViewClient(new TaldabexWebViewClient());

        if(!content.equals("")) {
            // Base64 keeps a "%" or "#" in the content from being read as an escape or a fragment.
            webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
        }else if(!link.equals(""))
        {
            webView.loadUrl(link);
        }
    }

    /**
     * Handles every navigation itself and always returns true, so the WebView never follows a
     * clicked link on its own.
     */
    private class TaldabexWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("ExampleWebView", url);
            // Only URLs whose text ends exactly in lowercase ".pdf" leave the WebView. The check
            // is on the whole string, so a query after the file name keeps the URL inside.
            if (url.endsWith(".pdf"))
            {
                Log.d("ExampleWebView", "Dentro down pdf");
                // PDF files are opened by an external viewer
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // Without an app for the PDF, the link is dropped and the current page stays.
                    Log.d("ExampleWebView", "No pdf viewer");
                }
            }
            else
            {

                // Other URLs load in this same view, so pages never open in an outside browser.
                view.loadUrl(url);
            }
            return true;
        }
    }
}
