/*
 * Checks LinkActivity, which shows a title and loads a link into its WebView, both taken from
 * intent extras. The WebViewClient must keep further links inside the same WebView and start no
 * other activity. closeIt must finish the activity. Started without extras, the activity must
 * still come up, showing an empty title and loading nothing.
 */
package com.qualania.qualania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    @Test
    public void showsTitleLoadsLinkKeepsInnerLinksAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class)
                .putExtra("Link", "https://example.org/page")
                .putExtra("Title", "Help");
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();

        assertEquals("Help", ((TextView) activity.findViewById(R.id.linkTitle)).getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.linkWebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.org/page", shadow.getLastLoadedUrl());

        // The client returns true, so it handles the link itself, and the next assertion shows it
        // does so by loading the URL into this same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/next"));
        assertEquals("https://example.org/next", shadow.getLastLoadedUrl());
        // No intent is queued, so the link did not leave the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.closeIt(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasShowsAnEmptyScreen() {
        // An activity built without an intent gets one with no extras; the test expects no crash,
        // an empty title and no load at all.
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.linkTitle)).getText().toString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.linkWebView)).getLastLoadedUrl());
    }
}
