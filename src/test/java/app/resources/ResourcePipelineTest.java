/*
 * Inflates LayoutRes.lofterin_custom_toast with the application context and looks up
 * ViewIds.toast_text inside it. The test passes only if that view is a TextView and its id reads
 * back from the resources as the entry name toast_text, so a wrong number in either constant fails
 * one of the checks.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers hard-coded in app/resources reach the resource table that aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void pinnedLayoutInflatesAndItsViewIsFoundByPinnedId() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutRes.lofterin_custom_toast, null);
        View text = root.findViewById(ViewIds.toast_text);
        assertTrue(text instanceof TextView);
        assertEquals("toast_text", root.getResources().getResourceEntryName(ViewIds.toast_text));
    }
}
