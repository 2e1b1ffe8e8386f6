/*
 * Drives the WebAppInterface bridge that MainActivity registers as "Android", calling it the way
 * page scripts would. setConfig must reach the shared AppConfig. openDoc must sort documents by
 * content type. Route W writes the bytes under files/browser and opens FileActivity. Route A needs
 * the app launcher on and mounted external storage, writes under files/downloads, and sends
 * ACTION_VIEW with a FileProvider content URI. Each failure must show an alert with a config
 * string. Other tests cover toasts, alerts, version queries, the link viewer and the recursive
 * cleanup of both folders.
 */
package com.qualania.qualania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    /**
     * A small payload compared byte for byte with what openDoc writes.
     */
    private static final byte[] BYTES = {1, 2, 3};

    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void startMainActivity() {
        // Clears the config singleton and the FileProvider root cache before a new activity builds
        // its own.
        AppConfigTest.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is taken from the WebView itself, so the tests act on the very object page
        // scripts would call.
        bridge = (WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.mainWebView))
                .getJavascriptInterface("Android");
    }

    private String alertMessage() {
        // Reads the most recent dialog, so after several openDoc calls it reflects only the last
        // alert shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Intent started() {
        // Pops the next queued start; it returns null when nothing was started, which the
        // no-launch checks rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setConfigAppliesEverySection() {
        // The debug section is part of the input, but no assertion depends on it; the other four
        // sections are checked through the shared instance.
        bridge.setConfig("{\"settings\":{\"appLauncher\":\"Y\"},\"mainUrls\":[{\"url\":\"/more\"}],"
                + "\"routes\":[{\"contentType\":\"text/csv\",\"route\":\"W\"}],"
                + "\"strings\":[{\"id\":\"noAppAvail\",\"value\":\"None\"}],\"debug\":{\"webView\":\"Y\"}}");
        // The no-argument getInstance returns the singleton already built by MainActivity, so
        // setConfig must have updated that same object.
        AppConfig config = AppConfig.getInstance();
        assertTrue(config.isAppLaunchActive());
        assertTrue(config.isMainUrl("/more"));
        assertEquals("W", config.getContentTypeRoute("text/csv"));
        assertEquals("None", config.getString("noAppAvail"));
    }

    @Test
    public void showToastShowsTheText() {
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionsComeFromTheDeviceTheWebViewAndTheManifest() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "120.0";
        // Makes the current WebView package report version name 120.0, which getWebViewVersion is
        // expected to pass through.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        assertEquals(Build.VERSION.RELEASE, bridge.getOsVersion());
        assertEquals(35, bridge.getApiVersion());
        assertEquals("120.0", bridge.getWebViewVersion());
        assertEquals("1.0", bridge.getAppVersion());
    }

    @Test
    public void openViewerOpensLinkActivity() {
        bridge.openViewer("Terms", "https://example.org/terms");
        Intent intent = started();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/terms", intent.getStringExtra("Link"));
        assertEquals("Terms", intent.getStringExtra("Title"));
    }

    @Test
    public void openDocRouteWWritesToBrowserAndOpensFileActivity() throws Exception {
        // image/png routes to W in the base config, so the file goes under browser/ and opens in
        // FileActivity.
        bridge.openDoc("Scan", "scan.png", "image/png", BYTES);
        File file = new File(activity.getFilesDir(), "browser/scan.png");
        assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
        Intent intent = started();
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("File"));
        assertEquals("Scan", intent.getStringExtra("Title"));
    }

    @Test
    public void openDocRouteAAlertsWhenItCannotLaunch() {
        File file = new File(activity.getFilesDir(), "downloads/doc.pdf");
        bridge.openDoc("Doc", "doc.pdf", "application/pdf", BYTES);
        // The launcher is off by default, so route A stops at the noAppLaunch message.
        assertEquals(AppConfig.getInstance().getString("noAppLaunch"), alertMessage());

        bridge.setConfig("{\"settings\":{\"appLauncher\":\"Y\"}}");
        // Even with the launcher on, unmounted storage must stop openDoc before anything is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        bridge.openDoc("Doc", "doc.pdf", "application/pdf", BYTES);
        assertEquals("External storage is not available", alertMessage());
        assertFalse(file.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and the file can be written, but no activity handles the view intent,
        // so only the alert appears and nothing is started.
        bridge.openDoc("Doc", "doc.pdf", "application/pdf", BYTES);
        assertEquals("No App available to open this document type", alertMessage());
        assertNull(started());
    }

    @Test
    public void openDocRouteAOpensTheDocumentInAnApp() throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Registers a viewer whose filter matches ACTION_VIEW in the default category for
        // application/pdf, so the view intent resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bridge.setConfig("{\"settings\":{\"appLauncher\":\"Y\"}}");

        bridge.openDoc("Doc", "doc.pdf", "application/pdf", BYTES);
        File file = new File(activity.getFilesDir(), "downloads/doc.pdf");
        assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The authority is the package name plus ".fileprovider", and "downloads" is the provider
        // path for files/downloads.
        assertEquals("content://com.qualania.qualania.fileprovider/downloads/doc.pdf",
                     intent.getData().toString());
        assertEquals("application/pdf", intent.getType());
        // The read grant lets the receiving app open a content URI it does not own.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void openDocAlertsOnAnUnknownTypeAndWritesNothingOutsideItsFolder() {
        bridge.openDoc("Data", "data.bin", "application/octet-stream", BYTES);
        // application/octet-stream has no route, so the invalidContent text is shown.
        assertEquals("Cannot display this document type", alertMessage());

        // A name that climbs out of browser/ must not produce a file in the files root, and no
        // viewer may start.
        bridge.openDoc("Scan", "../scan.png", "image/png", BYTES);
        assertFalse(new File(activity.getFilesDir(), "scan.png").exists());
        assertNull(started());
    }

    @Test
    public void showAlertShowsTheMessageWithItsButton() {
        bridge.showAlert("Hello");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", alertMessage());
        // The dialog's single button is the negative one, labelled OK.
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void housekeepingDeletesDownloadsAndBrowserFiles() throws Exception {
        File browser = new File(activity.getFilesDir(), "browser");
        File downloads = new File(activity.getFilesDir(), "downloads");
        for (File folder : new File[] {browser, downloads}) {
            // Each folder gets a file inside, so housekeeping must delete recursively for the
            // folders themselves to disappear.
            assertTrue(folder.mkdir() && new File(folder, "doc.pdf").createNewFile());
        }
        bridge.housekeeping();
        assertFalse(browser.exists());
        assertFalse(downloads.exists());
    }
}
