/*
 * Shows the web page named by the intent's Link extra, titled by its Title extra, in a WebView
 * where every followed link also loads in place. Local file access is turned off, and closeIt only
 * finishes the activity.
 */
package com.qualania.qualania;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class LinkActivity extends AppCompatActivity {

    private static final String TAG = "LinkActivity";
    private WebView linkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);

        // if started without the required extras, nothing to do but return
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String linkUrl = extras.getString("Link");
        if (linkUrl == null) {
            return;
        }

        // started properly ... initialize and display the form
        String linkTitle = extras.getString("Title");
        // MainActivity starts this activity without a Title extra, so linkTitle is null for links
        // it forwards.
        TextView tv = (TextView) findViewById(R.id.linkTitle);
        tv.setText(linkTitle);

        linkView = (WebView) findViewById(R.id.linkWebView);
        linkView.setWebViewClient(new LinkWebClient());

        final WebSettings settings = linkView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);

        linkView.loadUrl(linkUrl);
   }

    public void closeIt(View view) {
      finish();
   }

    private class LinkWebClient extends WebViewClient {

        /**
         * Loads the new URL into this same view and returns true, so followed links never leave
         * for another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
