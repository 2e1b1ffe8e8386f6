package com.qualania.qualania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheStartPageAndRegistersTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = Shadows.shadowOf((WebView) activity.findViewById(R.id.mainWebView));
        assertEquals("http://localhost:8080/qualania", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("Android") instanceof WebAppInterface);
    }
}
