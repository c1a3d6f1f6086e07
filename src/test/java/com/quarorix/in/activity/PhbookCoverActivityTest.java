package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import app.res.pick.PickConfig;
import app.resources.ViewIds;

import com.quarorix.in.entity.QuarorixGalleryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhbookCoverActivityTest {

    private static void settle() throws InterruptedException {
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (i >= 39 && !busy) {
                break;
            }
        }
    }

    @Test
    public void theCoverIsRenderedWithItsTitle() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // a cover photo large enough for the book (2000 x 2000)
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "401.jpg");
        Bitmap photo = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        QuarorixGalleryItem cover = new QuarorixGalleryItem();
        cover.setImgId("401");
        cover.setFilePath(file.getAbsolutePath());
        cover.setWidth(2000);
        cover.setHeight(2000);
        ArrayList<QuarorixGalleryItem> selected = new ArrayList<>();
        selected.add(cover);
        // the photo book's cover pick (slot 1) opens the cover editor
        PickConfig config = QuarorixInApplication.getInstance().switchProductType(4);
        config.setPickIndex(1);
        com.quarorix.in.util.AppUtils.cleanCache(selected);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhbookCoverActivity.class)
                .putExtra("productType", 4).putExtra("selGalleryItems", selected);
        ActivityController<PhbookCoverActivity> controller = Robolectric.buildActivity(PhbookCoverActivity.class, start).setup();
        PhbookCoverActivity activity = controller.get();
        settle();

        // "add title" opens the title editor with the template's limits
        activity.findViewById(ViewIds.add_titles).performClick();
        Intent titles = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhbcEditActivity.class.getName(), titles.getComponent().getClassName());
        PhbcEditActivity editor = Robolectric.buildActivity(PhbcEditActivity.class, titles).setup().get();
        ((EditText) editor.findViewById(ViewIds.main_edit)).setText("夏天");
        editor.findViewById(ViewIds.ok_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        controller.pause();
        shadowOf(activity).receiveResult(titles, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.resume();
        assertEquals("夏天", QuarorixInApplication.getInstance().getHelper().getCoverState().getCurrentTemplate().getMainTitle());

        activity.findViewById(ViewIds.next_txt).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QuarorixGalleryItem result = (QuarorixGalleryItem) shadowOf(activity).getResultIntent().getSerializableExtra("coverGalleryItem");
        assertNotNull(result);
        assertEquals(cover.getLomoPath() + ".phbookcover", result.getCropFilePath());
        assertNotNull(result.getMd5());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getCropFilePath(), bounds);
        assertEquals(2007, bounds.outWidth);
        assertEquals(2058, bounds.outHeight);
    }
}
