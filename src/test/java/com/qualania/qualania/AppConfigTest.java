/*
 * Exercises the AppConfig singleton by feeding JSON override strings to setOverrides and reading
 * back routes, main URLs, strings and the app-launcher switch. Each test first goes through reset
 * and then getInstance with the Robolectric application, so it starts from the base config. The
 * expected values show how overrides behave: entries are added or changed, and an "action" of "D"
 * removes one. Base entries that no override names keep their values. Malformed JSON is ignored,
 * and a section of the wrong shape is skipped without stopping the other sections.
 */
package com.qualania.qualania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private AppConfig config;

    /**
     * Static state outlives a test under Robolectric, though each test has its own files folder:
     * start each test from the base config and from a FileProvider that has cached no roots.
     */
    static void reset() {
        try {
            Field instance = AppConfig.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // sCache is the support library's private static map from FileProvider authority to
            // its path roots; clearing it makes the next content URI be built from this test's own
            // files folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of letting it run on the
            // previous test's state.
            throw new AssertionError(e);
        }
    }

    @Before
    public void freshConfig() {
        reset();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void routesAreAddedChangedAndDeleted() {
        // The text/html entry carries both a route and "action":"D", and the expectation below
        // shows that the delete wins over the route.
        config.setOverrides("{\"routes\":["
                + "{\"contentType\":\"text/csv\",\"route\":\"W\"},"
                + "{\"contentType\":\"image/png\",\"route\":\"A\"},"
                + "{\"contentType\":\"application/pdf\",\"action\":\"D\"},"
                + "{\"contentType\":\"text/html\",\"route\":\"W\",\"action\":\"D\"}]}");
        assertEquals("W", config.getContentTypeRoute("text/csv"));
        assertEquals("A", config.getContentTypeRoute("image/png"));
        // A deleted content type reads as the empty string, not as a fallback route.
        assertEquals("", config.getContentTypeRoute("application/pdf"));
        assertEquals("", config.getContentTypeRoute("text/html"));
        // video/mp4 appears in no override yet routes to A, so base routes survive setOverrides
        // rather than being replaced by it.
        assertEquals("A", config.getContentTypeRoute("video/mp4"));
    }

    @Test
    public void mainUrlsAreAddedAndDeleted() {
        // An empty action counts as an add. Deleting "/gone", which was never a main URL, is
        // expected to pass without error.
        config.setOverrides("{\"mainUrls\":[{\"url\":\"/extra\",\"action\":\"\"},"
                + "{\"url\":\"/qualania-offline\",\"action\":\"D\"},{\"url\":\"/gone\",\"action\":\"D\"}]}");
        assertTrue(config.isMainUrl("/extra"));
        // "/qualania" is untouched here, so it shows a base main URL that outlasts the overrides.
        assertTrue(config.isMainUrl("/qualania"));
        assertFalse(config.isMainUrl("/qualania-offline"));
        assertFalse(config.isMainUrl("/gone"));
    }

    @Test
    public void stringsAreAddedChangedAndDeleted() {
        config.setOverrides("{\"strings\":[{\"id\":\"hello\",\"value\":\"Hi\"},"
                + "{\"id\":\"noExtStore\",\"value\":\"No storage\"},{\"id\":\"noAppAvail\",\"action\":\"D\"}]}");
        assertEquals("Hi", config.getString("hello"));
        assertEquals("No storage", config.getString("noExtStore"));
        assertEquals("", config.getString("noAppAvail"));
        // invalidContent is not overridden, so this is the base string text.
        assertEquals("Cannot display this document type", config.getString("invalidContent"));
    }

    @Test
    public void appLauncherIsSwitchedOnWithYAndOffWithN() {
        // With no override the launcher is off, which is the base value.
        assertFalse(config.isAppLaunchActive());
        config.setOverrides("{\"settings\":{\"appLauncher\":\"Y\"}}");
        assertTrue(config.isAppLaunchActive());
        config.setOverrides("{\"settings\":{\"appLauncher\":\"N\"}}");
        assertFalse(config.isAppLaunchActive());
    }

    @Test
    public void malformedJsonOrSectionIsIgnored() {
        // The closing brace is missing, so the JSON does not parse; neither this call nor the null
        // below may switch the launcher on.
        config.setOverrides("{\"settings\":{\"appLauncher\":\"Y\"}");
        config.setOverrides(null);
        assertFalse(config.isAppLaunchActive());

        // Here settings is a string and routes is an object rather than an array, so both are
        // skipped, while the well-formed strings array is still applied.
        config.setOverrides("{\"settings\":\"Y\",\"routes\":{\"contentType\":\"text/csv\"},"
                + "\"strings\":[{\"id\":\"hello\",\"value\":\"Hi\"}]}");
        assertFalse(config.isAppLaunchActive());
        // The empty result shows the base config has no route for text/csv and the skipped routes
        // object added none.
        assertEquals("", config.getContentTypeRoute("text/csv"));
        assertEquals("Hi", config.getString("hello"));
    }
}
