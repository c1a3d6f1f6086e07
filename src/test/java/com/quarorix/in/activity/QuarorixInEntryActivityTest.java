/*
 * Checks the entry screen's routing. With setUp given 0, a VIEW link is passed on unchanged as the
 * data of the home product list it starts; with -1, nothing is started. In both cases the entry
 * finishes itself.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class QuarorixInEntryActivityTest {

    @Test
    public void validAppIdOpensTheHomeListWithTheLink() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        Uri link = Uri.parse("http://www.photoprint.example/inpin/3");
        QuarorixInEntryActivity entry = Robolectric.buildActivity(QuarorixInEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();

        // getNextStartedActivity takes the intent off the shadow's queue, so it returns null when
        // nothing was started.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(HomeProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void invalidAppIdStopsAtTheEntry() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), -1);
        // Built with no intent at all, so no link is involved.
        QuarorixInEntryActivity entry = Robolectric.buildActivity(QuarorixInEntryActivity.class).setup().get();

        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }
}
