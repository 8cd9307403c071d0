/*
 * Shows bundled HTML help pages in a WebView and lets the user move back through them. onCreate
 * picks the page named by the "helpId" intent extra, or "index" if there is none, and loadPage
 * turns it into an asset URL under the help folder for the device language. getHelpLanguage uses
 * the locale's language only when isHelpAvailable finds a folder of that name in the assets, and
 * otherwise falls back to "en". The back key steps through the WebView history before it closes
 * the activity, and the Home menu item reloads the index and clears that history.
 */
package lanneren.common.activities;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.util.StringUtils;
import android.support.v7.app.AppCompatActivity;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Locale;

public class HelpActivity extends AppCompatActivity {
    public WebView webView;

    /**
     * Also (re)assigns the webView field, which onBackPressed needs; onCreate always calls this
     * first, so the field is set before any back press.
     */
    public void loadPage(String page, boolean clearHistory) {
        String helpLang = getHelpLanguage();

        webView = (WebView) findViewById(IdRes.webViewHelpPage);
        String url = "file:///android_asset/" + String.format("help/%s/%s.html", helpLang, page);
        webView.loadUrl(url);
        if (clearHistory) webView.clearHistory();
    }

    public boolean isHelpAvailable(String language) {
        AssetManager assetManager = getAssets();
        String[] languages = null;
        try {
            // Each entry of the assets "help" folder is treated as a language code; an IOException
            // from the listing counts as "not available".
            languages = assetManager.list("help");
            for (String avail : languages) {
             if (language.equals(avail)) return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    public String getHelpLanguage() {
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;

        if (!StringUtils.isEmpty(locale.getLanguage()) &&
                isHelpAvailable(locale.getLanguage())) {
            return locale.getLanguage();
        }

        // Used when the locale has no language or there is no help folder for it.
        return "en";
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.help);
        // Allow file:// URIs to be passed on from API 24 on
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The method is looked up by name through reflection; if the lookup or the call
                // fails, only the stack trace is printed and the page still loads.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String helpPage = "index";
        // A null extra keeps "index" as the page.
        if (getIntent().getStringExtra("helpId") != null) {
            helpPage = getIntent().getStringExtra("helpId");
        }
        loadPage(helpPage, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.help_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == IdRes.mnHome) {
            goHome();
            return true;
        }

        if (itemId == IdRes.mnClose) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goHome() {
        // Clearing the history here means a back press after going Home closes the activity
        // instead of returning to earlier pages.
        loadPage("index", true);
    }
}
