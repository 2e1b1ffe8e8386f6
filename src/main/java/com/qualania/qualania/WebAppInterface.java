/*
 * Bridge whose @JavascriptInterface methods let page scripts read version details, show toasts and
 * alerts, push configuration overrides, open pages and documents, and clear stored document files.
 * openDoc asks AppConfig for a route: W writes the bytes under the app's files/browser folder and
 * shows them in FileActivity, A writes them under files/downloads and asks another app to view
 * them through a FileProvider URI. housekeeping empties both folders. The context must be an
 * Activity, because the A route casts it for ShareCompat.
 */
package com.qualania.qualania;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class WebAppInterface {

    private boolean initialized = false;
    /**
     * The MainActivity that created this bridge; used for toasts, dialogs, file paths and starting
     * activities.
     */
    private Context ctx;

    WebAppInterface(Context context) {
        ctx = context;
    }
     @JavascriptInterface
     public void setConfig(String config) {
        // Needs the AppConfig singleton that MainActivity created; malformed JSON is ignored
        // inside setOverrides.
        AppConfig.getInstance().setOverrides(config);
     }

     @JavascriptInterface
     public void showToast(String toast) {
       Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
     }

     @JavascriptInterface
     public String getOsVersion() {
        return Build.VERSION.RELEASE;
     }

     @JavascriptInterface
     public int getApiVersion() {
        return Build.VERSION.SDK_INT;
     }

    /**
     * Returns an empty string below API 26 or when no WebView package information is available.
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.O)
    public String getWebViewVersion() {
        String webViewVersion = "";
        if (getApiVersion() >= Build.VERSION_CODES.O) {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null && webViewPackageInfo.versionName != null) {
                webViewVersion = webViewPackageInfo.versionName;
            }
        }
        return webViewVersion;
    }

     /**
      * Returns this app's own versionName, or an empty string if the package is not found.
      */
     @JavascriptInterface
     public String getAppVersion() {
        String appVersion = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo (
                                  ctx.getPackageName(), 0);
            appVersion = info.versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
           // eat it and return empty string
        }
        return appVersion;
     }

    /**
     * Opens url in LinkActivity under the given title.
     */
    @JavascriptInterface
    public void openViewer (String title, String url)  {
        Intent intent = new Intent(ctx, LinkActivity.class);
        intent.putExtra ("Link", url);
        intent.putExtra ("Title", title);
        ctx.startActivity(intent);
    }

     /**
      * The outcome is settled before anything starts: opened becomes true only once an intent is
      * ready, otherwise appMsg holds a configured message for an alert. Any exception, such as a
      * failed write or a rejected file name, also ends in an alert with the exception's message.
      */
     @JavascriptInterface
     public void openDoc(String title, String fileName, String contentType, byte[] docBytes) {
         boolean opened   = false;
         String  appMsg = "";
         Intent intent = null;
         try {
             String route = AppConfig.getInstance().getContentTypeRoute(contentType);
             if (route.equals("W")) {
                String workPath = "browser";
                File browserPath = new File(ctx.getFilesDir(),workPath);
                // Creates the folder if needed; a false result because it already exists is
                // ignored, and a real failure surfaces when the stream opens.
                browserPath.mkdir();
                File browserFile = fileInFolder(browserPath, fileName);
                // An existing file of the same name is overwritten, since FileOutputStream
                // truncates it.
                browserFile.createNewFile();
                try (FileOutputStream browserFiler = new FileOutputStream(browserFile)) {
                    browserFiler.write(docBytes);
                }
                intent = new Intent(ctx, FileActivity.class);
                intent.putExtra("File", browserFile.getAbsolutePath());
                intent.putExtra("Title", title);
                opened = true;
             }
             else if (route.equals("A")) {
                // app launch not allowed by external config switch
                if (!AppConfig.getInstance().isAppLaunchActive()) {
                    appMsg = AppConfig.getInstance().getString("noAppLaunch");
                } else {
                    // check if external storage is available
                    String extState = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(extState)) {
                        appMsg = AppConfig.getInstance().getString("noExtStore");
                    } else {
                        String downPath = "downloads";
                        File downLoadPath = new File(ctx.getFilesDir(), downPath);
                        downLoadPath.mkdir();
                        File downLoadFile = fileInFolder(downLoadPath, fileName);
                        downLoadFile.createNewFile();
                        try (FileOutputStream downLoadFiler = new FileOutputStream(downLoadFile)) {
                            downLoadFiler.write(docBytes);
                        }

                        // The authority must match a FileProvider declared in the app manifest, or
                        // getUriForFile throws and the alert shows.
                        Uri uriPath = FileProvider.getUriForFile(
                                      ctx, "com.qualania.qualania.fileprovider", downLoadFile);
                        // ShareCompat builds the base intent, which is then turned into
                        // ACTION_VIEW on the same URI and type with read permission.
                        intent = ShareCompat.IntentBuilder.from((Activity) ctx)
                                .setStream(uriPath)
                                .setType(contentType)
                                .getIntent()
                                .setAction(Intent.ACTION_VIEW)
                                .setDataAndType(uriPath, contentType)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // grant read access to every app that can view the document
                        PackageManager pManager = ctx.getPackageManager();
                        List<ResolveInfo> rList = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // When no activity can view this type, no intent is started and noAppAvail
                        // is shown.
                        if (rList.size() <= 0) {
                            appMsg = AppConfig.getInstance().getString("noAppAvail");
                        } else {
                            // Each matching package gets read permission on the URI, so whichever
                            // viewer the user picks can open it.
                            for (int i = 0; i < rList.size(); i++) {
                                String packageName = rList.get(i).activityInfo.packageName;
                                ctx.grantUriPermission(packageName, uriPath, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            opened = true;
                        }
                    }
                }
             }
             else {
                // A type with no route gives an empty string, which lands here.
                appMsg = AppConfig.getInstance().getString("invalidContent");
             }

             if(opened) {
                 ctx.startActivity(intent);
             }
             else {
                 showAlert(appMsg);
             }
         }

         catch (Exception e) {
             showAlert(e.getMessage());
         }
    }

    /**
     * Cancelable dialog with one button whose click only closes it.
     */
    @JavascriptInterface
    public void showAlert (String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton( R.string.WAInt_alertNegative,
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialogInterface, int i) {
                                           // no action needed
                                       }});
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Folders that do not exist are skipped by deleteFiles.
     */
    @JavascriptInterface
    public void housekeeping() {
       // delete the stored downloaded and webview files and directories for app launch and browser
       File filePath;
       filePath = new File(ctx.getFilesDir(), "downloads");
       deleteFiles (filePath);
       filePath = new File(ctx.getFilesDir(), "browser");
       deleteFiles (filePath);
    }

    /**
     * Resolves fileName inside folder and rejects any name whose canonical path leaves it.
     * Example: folder files/browser with ../downloads/a.pdf resolves to files/downloads/a.pdf,
     * which lacks the files/browser/ prefix, so IOException is thrown. The added separator stops a
     * sibling such as files/browser2 from passing the prefix test.
     */
    private File fileInFolder (File folder, String fileName) throws IOException {
        File target = new File(folder.getPath(), fileName);
        String folderPath = folder.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(folderPath)) {
            throw new IOException("File name outside of folder: " + fileName);
        }
        return target;
    }

    /**
     * Deletes the folder's direct entries, then the folder; any exception, including a null
     * listing, is swallowed.
     */
    private void deleteFiles (File filePath) {
      if (filePath.exists()) {
          try {
              File[] fileList = filePath.listFiles();
              for (File file : fileList) {
                  file.delete();
              }
              filePath.delete();
          } catch (Exception e) {
              // eat it
          }
      }
    }
}
