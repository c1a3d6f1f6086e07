/*
 * Sets the shop up with app id 0 and starts its entry activity. If the entry asked for a next
 * screen, it builds HomeProductListActivity from that intent and waits up to 30 s for the loading
 * view to go. It then prints each row of the list's adapter. The wait loop both moves the looper
 * clock and sleeps, so looper-timed tasks and work on other threads both get to finish.
 */
package starts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.resources.ViewIds;

import com.quarorix.in.activity.HomeProductListActivity;
import com.quarorix.in.activity.QuarorixInEntryActivity;
import com.quarorix.in.view.HomeProductAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the print shop the way its host does, under Robolectric with the stand-in server
 * (`mvn test -Dtest=PrintShopStart`), and prints what the home list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintShopStart {

    @Test
    public void start() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        Activity entry = Robolectric.buildActivity(QuarorixInEntryActivity.class).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        // The entry may start nothing, for instance with a negative app id as PrintShopHost notes;
        // then there is no list to show.
        System.out.println("entry opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        Activity home = Robolectric.buildActivity(HomeProductListActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) home.findViewById(ViewIds.recycler_view);
        View loading = home.findViewById(ViewIds.loading_view);
        // SystemClock here follows Robolectric's looper clock, which each round moves by 100 ms,
        // so the loop ends after about 300 rounds even if loading never finishes.
        long end = SystemClock.uptimeMillis() + 30000;
        while (SystemClock.uptimeMillis() < end && loading.getVisibility() != View.GONE) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        // After a timeout the rows are whatever the adapter holds so far, possibly none.
        List<HomeProductAdapter.HomeProductItem> rows = ((HomeProductAdapter) list.getAdapter()).getItems();
        System.out.println("home list products: " + rows.size());
        for (HomeProductAdapter.HomeProductItem row : rows) {
            System.out.println("  " + row.getData().getId() + " " + row.getData().getProductName()
                    + " " + row.getData().getHomeUrl());
        }
    }
}
