package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.netease.loftercam.entity.filters.FilterTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterQueryTest {

    @Test
    public void insertedFilterIsFoundByItsIdAndKeepsItsOrder() {
        // as FilterDownloader stores a downloaded filter
        FilterQuery.renumberFrom(1);
        FilterQuery.insertFilter("/data/files/t1.txt", "#123456", 42, "T1", 1, "/data/files/t1.jpg", 1, 1, 0, 0);

        FilterTable filter = FilterQuery.findRandomById(42);
        assertNotNull(filter);
        assertEquals(1, filter.psOrder);
        assertEquals(0, filter.jsFlag);

        // the origin preset stays first in the editor's list; the new filter follows it
        List<FilterTable> presets = FilterQuery.queryPresetsEnabled();
        assertEquals(-21, presets.get(0).fiId);
        assertEquals(42, presets.get(1).fiId);
    }
}
