/*
 * Hosts the web app: it sets up AppConfig, exposes WebAppInterface to page scripts, and loads a
 * start page built from two string resources. Its WebViewClient decides for each link whether
 * navigation stays here or opens in LinkActivity, using the start host and AppConfig's main paths,
 * which page scripts can change through setConfig.
 */
package com.qualania.qualania;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "mainActivity";

    private WebView              webView;
    private AppConfig            config;
    private WebAppInterface      webAppInterface;
    private MainWebViewClient    webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any script call or link check, since those use the no-argument
        // AppConfig.getInstance.
        config = AppConfig.getInstance(getApplicationContext());
        webAppInterface = new WebAppInterface(this);
        webViewClient   = new MainWebViewClient();
        webView         = (WebView) findViewById(R.id.mainWebView);

        webView.setWebViewClient(webViewClient);
        // Page scripts reach the annotated WebAppInterface methods through the global name
        // Android, for example Android.showToast(...).
        webView.addJavascriptInterface(webAppInterface, "Android");
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);

        // ok - load the page from your server ....
        String startUrl = getString(R.string.mainActivityStartHost) +
                          getString(R.string.mainActivityStartPage);
        webView.loadUrl(startUrl);
        WebView.setWebContentsDebuggingEnabled(false);
   }

    public void setWebViewDebug(boolean debugActive) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
              WebView.setWebContentsDebuggingEnabled(debugActive);
    }

    private class MainWebViewClient extends WebViewClient {

        /**
         * Stays here only when host and path both match: with the start host, /qualania loads
         * here, while /help on that host, or /qualania on another host, opens LinkActivity. A link
         * with no path also goes to LinkActivity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            Uri linkUri = Uri.parse(link);
            String urlPath = linkUri.getPath();
            String startHost = Uri.parse(getString(R.string.mainActivityStartHost)).getAuthority();
            if(AppConfig.getInstance().isMainUrl(urlPath) && startHost.equals(linkUri.getAuthority())) {
                view.loadUrl(link);
            }
            else {
                 // links outside the main app paths or host open in a separate view
                 Intent intent = new Intent(MainActivity.this, LinkActivity.class);
                 intent.putExtra("Link", link);
                 MainActivity.this.startActivity(intent);
            }
            return true;
        }
    }
}
