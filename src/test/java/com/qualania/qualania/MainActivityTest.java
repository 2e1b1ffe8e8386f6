/*
 * Checks that MainActivity loads its start page and registers a WebAppInterface under the
 * JavaScript name "Android". It also checks how the main WebViewClient sorts link clicks. A link
 * whose path is a configured main URL on the start host loads in the main view. Any other link
 * goes to LinkActivity with the URL in the "Link" extra, and the main view keeps its current page.
 */
package com.qualania.qualania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheStartPageAndRegistersTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.mainWebView));
        assertEquals("http://localhost:8080/qualania", webView.getLastLoadedUrl());
        // "Android" is the name page scripts use to reach the bridge object.
        assertTrue(webView.getJavascriptInterface("Android") instanceof WebAppInterface);
    }

    @Test
    public void mainPathsOfTheStartHostStayInTheMainViewOtherLinksOpenLinkActivity() {
        // The config singleton is static, so it is reset here to keep overrides from other tests
        // out of the main-URL check.
        AppConfigTest.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.mainWebView);
        ShadowWebView shadow = shadowOf(webView);

        // "/qualania-offline" is a base main URL; the query string is expected not to spoil the
        // match.
        String main = "http://localhost:8080/qualania-offline?a=1";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, main));
        assertEquals(main, shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // "/qualania" is a main URL but "/qualania/help" is not, so matching is on the whole path
        // and not on a prefix.
        String other = "http://localhost:8080/qualania/help";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, other));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other, started.getStringExtra("Link"));
        // The main view still holds the earlier page, because links sent to LinkActivity are not
        // loaded here.
        assertEquals(main, shadow.getLastLoadedUrl());

        // Same path as the start page but a different host, so the host must match too before a
        // link stays in the main view.
        String foreign = "http://example.com/qualania";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, foreign));
        assertEquals(foreign, shadowOf(activity).getNextStartedActivity().getStringExtra("Link"));
        assertEquals(main, shadow.getLastLoadedUrl());
    }
}
