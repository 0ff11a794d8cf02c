/*
 * Shows one URL in an in-app WebView, with JavaScript and DOM storage on, and sends links outside
 * the welraro, haptikapi hosts to other apps. launch passes the URL in the "url" extra. onCreate
 * builds the toolbar, wires the WebView and loads that URL. The page title comes from the URL's
 * host. The page clients switch between a progress bar and the WebView while pages load, and the
 * "key_js" extra changes how that switch looks.
 */
package co.welraro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import co.welraro.util.DeviceUtils;
import co.welraro.util.StubTracker;

import java.util.Locale;

/**
 * Extends BaseToolbarActivity, yet onCreate finds and installs its toolbar as the support action
 * bar itself.
 */
public class WebViewActivity extends BaseToolbarActivity {

    private ProgressBar progressBar;

    private void setTitleFromUrl(String url) {
        String[] urlParts = url.split("/");
        String parsedString;
        for (String urlPart: urlParts) {
            if (!(urlPart.equals("http:") || urlPart.equals("https:")) && !urlPart.equals("")) {
                parsedString = urlPart.replace("www.", "");
                setTitle(parsedString);
                break;
            }
        }
    }

    private boolean isExternalUrl(String url) {
        if (url == null) {
            return false;
        }
        // A URL without a host, such as a tel: or mailto: link, counts as external and is handed
        // to another app.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return true;
        }
        // Hosts are lowercased with a fixed locale, so "Chat.Welraro.AI" matches welraro.ai on any
        // device language.
        host = host.toLowerCase(Locale.US);
        return !isHostOrSubdomain(host, "welraro.ai")
                && !isHostOrSubdomain(host, "welraro.co")
                && !isHostOrSubdomain(host, "welraro.mobi")
                && !isHostOrSubdomain(host, "haptikapi.com");
    }

    /**
     * Matching on "." + domain means "chat.welraro.ai" matches "welraro.ai" but "nothaptik.ai" does
     * not.
     */
    private static boolean isHostOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * The url extra is read in onCreate; the "key_js" extra is never set here, so pages opened
     * through launch show the progress bar.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content view is added, so it comes before
        // super.onCreate and setContentView.
        if (! DeviceUtils.isLollipopOrHigher()) {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null){
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String js = intent.getStringExtra("key_js");
        String url = intent.getStringExtra("url");

        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);
        // With a key_js extra the WebView starts hidden and no progress bar shows; without one the
        // progress bar shows at once.
        if (!TextUtils.isEmpty(js)) {
            webView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to StubTracker; returning true marks the message as
                // handled.
                StubTracker.trackPair("WebViewActivity", consoleMessage.message() + " -- From line " +
                        consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When a page finishes, the progress bar goes away and the WebView shows again.
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView is hidden on every page start; the progress bar shows only when no
                // key_js extra was given.
                if (TextUtils.isEmpty(js)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For external URLs the WebView loads nothing; an ACTION_VIEW intent opens the
                // link, and if no app can handle it the error is only printed.
                if(isExternalUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Returning false lets the WebView load welraro and haptikapi pages itself.
                return false;
            }
        });

        webView.loadUrl(url);

        // Runs after loadUrl, so the title comes from the first URL, not from later redirects.
        setTitleFromUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation opens the declared parent with CLEAR_TOP. If no parent is declared,
            // the null intent throws, the catch prints it, and finish still closes this screen.
            Intent intent = NavUtils.getParentActivityIntent(this);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            finish();
        }
        // Returns true for every menu item, so none goes on to default handling.
        return true;
    }
}
