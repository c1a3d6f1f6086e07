/*
 * Walks from the photo picker's album list into one album's photo grid. PhotoStore is loaded with
 * sample photos, the six-inch print product is set on the PickConfig as the product page would set
 * it, and the picker is started from that config's picker class. row and imageCount lay a
 * RecyclerView out at 1080 by 5000 before reading its children, since children exist only after
 * layout. row finds an album row by its name text; imageCount counts the visible photo cells
 * across all rows.
 */
package com.quarorix.in.picker;

import static com.quarorix.in.activity.AddressActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.res.pick.PickConfig;
import app.resources.ViewIds;
import com.google.gson.Gson;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import starts.PrintShopHost;
import stubs.media.PhotoStore;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Test
    public void thePhonesAlbumsAreListedAndOneOpensWithItsPhotos() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        PhotoStore.installSamples();
        // what the product page does before it opens the picker of the six-inch prints
        PickConfig cfg = QuarorixInApplication.getInstance().switchProductType(1);
        // Gson builds the ProductInfo from JSON with the product's id, name and type.
        cfg.setProductInfo(new Gson().fromJson("{\"id\":102,\"name\":\"6寸照片\",\"productType\":1}", ProductInfo.class));
        cfg.setTag("6寸照片");
        cfg.initLibrary(RuntimeEnvironment.getApplication());
        cfg.setPickIndex(0);
        // Clears any selection left in the shared photo book state, so the picker starts empty.
        QuarorixInApplication.getInstance().getHelper().getPhotobookState().resetSelection();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cfg.getPickerActivity());
        intent.putExtra("mode", 0);
        intent.putExtra("productType", 1);
        intent.putExtra("productId", 102L);
        intent.putExtra("productName", cfg.getTag());

        final PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row returns null until the list has loaded the Travel album, so the wait ends
                // only then.
                return row(picker.findViewById(ViewIds.list), "Travel") != null;
            }
        });
        View travel = row(picker.findViewById(ViewIds.list), "Travel");
        travel.performClick();
        // The click only records the album intent; it is read back here and built into its own
        // controller below.
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());

        final AlbumActivity photos = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageCount(photos.findViewById(ViewIds.list)) > 0;
            }
        });
        // sea, tower and stamp, three to a row
        assertEquals(3, imageCount(photos.findViewById(ViewIds.list)));
    }

    private static void layout(RecyclerView list) {
        // The tall 5000 height lets every row be laid out at once, so no rows are left unbound
        // below the fold.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    private static View row(View list, String album) {
        // findViewById may find no list yet; returning null keeps the wait polling.
        if (list == null) {
            return null;
        }
        // Laying out on every call picks up items the adapter added since the last pass.
        layout((RecyclerView) list);
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = (TextView) recycler.getChildAt(i).findViewById(ViewIds.txt_album_name);
            // contentEquals compares the CharSequence text without converting it to a String.
            if (name != null && album.contentEquals(name.getText())) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /** The photo cells the grid shows, over all its rows. */
    private static int imageCount(View list) {
        layout((RecyclerView) list);
        RecyclerView recycler = (RecyclerView) list;
        int count = 0;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row holds up to three cells; hidden cells, such as the spare ones in a short
            // last row, are not counted.
            for (int id : new int[] {ViewIds.img_wrapper0, ViewIds.img_wrapper1, ViewIds.img_wrapper2}) {
                View cell = recycler.getChildAt(i).findViewById(id);
                if (cell != null && cell.getVisibility() == View.VISIBLE) {
                    count++;
                }
            }
        }
        return count;
    }
}
