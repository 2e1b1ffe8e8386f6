/*
 * Checks FileActivity end to end on a file in the app's files folder. The file path and a title go
 * in as intent extras. The test then expects the title view to show the title and the WebView to
 * load the file as a file: URL. Calling closeIt must delete the file and finish the activity.
 */
package com.qualania.qualania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {

    @Test
    public void showsTitleLoadsTheFileAndCloseDeletesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        assertTrue(file.createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
                .putExtra("File", file.getAbsolutePath())
                .putExtra("Title", "Note");
        // setup() drives the activity through create, start and resume, so the views are filled
        // before the assertions read them.
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();

        assertEquals("Note", ((TextView) activity.findViewById(R.id.fileTitle)).getText().toString());
        String loaded = shadowOf((WebView) activity.findViewById(R.id.fileWebView)).getLastLoadedUrl();
        // Only the scheme prefix and the path suffix are checked, so either form of file URL
        // passes; the URL itself is the failure message.
        assertTrue(loaded, loaded.startsWith("file:") && loaded.endsWith(file.getAbsolutePath()));

        // closeIt takes the clicked view; passing null shows it does not depend on that argument.
        activity.closeIt(null);
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }
}
