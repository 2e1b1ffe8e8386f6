/*
 * Shows a document that was written to local storage, using the file path and title from the
 * launching intent's File and Title extras. Links inside the document are consumed and go nowhere,
 * and closeIt deletes the file before finishing.
 */
package com.qualania.qualania;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

public class FileActivity  extends AppCompatActivity {

    private File    file;
    private WebView fileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        Bundle extras = getIntent().getExtras();
        // Without extras or without a File path the activity keeps its empty layout and loads
        // nothing.
        if (extras == null) {
            return;
        }

        String fileFullName = extras.getString("File");
        if (fileFullName == null) {
            return;
        }

        String fileTitle = extras.getString("Title");
        TextView tv = (TextView) findViewById(R.id.fileTitle);
        tv.setText(fileTitle);

        file     = new File(fileFullName);
        fileView = (WebView) findViewById(R.id.fileWebView);
        fileView.setWebViewClient(new FileWebClient(file));

        final WebSettings settings = fileView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Needed so the WebView may load the file URL built below.
        settings.setAllowFileAccess(true);

        fileView.loadUrl("file:///" + file.getAbsolutePath());
   }

    /**
     * If onCreate returned before setting file, the NullPointerException from delete is caught and
     * the activity still finishes.
     */
    public void closeIt(View view) {
      try {
          file.delete();
      }
      catch (Exception e) {
         // eat it
      }
      finish();
   }

    private class FileWebClient extends WebViewClient {

        private File file;

        private FileWebClient (File file) {
            this.file = file;
        }

        /**
         * Returning true without loading anything keeps the view on the document.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            return true;
        }

        @Override
        public void onPageFinished (WebView view, String link) {
            // nothing special planned
        }

    }
}
