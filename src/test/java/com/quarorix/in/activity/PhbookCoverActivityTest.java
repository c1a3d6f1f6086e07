/*
 * Drives the photo book cover editor under Robolectric with native graphics. start writes a 2000
 * by 2000 JPEG into the cache, picks the photo book product (type 4) at pick slot 1 and launches
 * the screen, then settle pumps the main looper until the AsyncTask pool goes quiet. addTitles
 * plays the round trip through the title editor: it clicks add-title, builds the started editor,
 * types and confirms the titles, and hands the editor's result back to the paused cover screen.
 * The tests then tap next and check the result intent's gallery item and the decoded pixels of the
 * rendered cover file. The controller field is shared so addTitles can pause and resume the same
 * screen that start built.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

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

    /**
     * Polls every 50 ms for up to 600 rounds. busy is sampled before the sleep and the idle, so
     * the loop ends only on a round that began with no active pool thread, and never before round
     * 39, which is 40 rounds or about 2 s. Tasks that are queued but not yet running do not count
     * as active.
     */
    private static void settle() throws InterruptedException {
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            // The cast needs the pool to be a ThreadPoolExecutor, or it throws ClassCastException.
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            // Runs the work posted to the main thread, such as callbacks of finished tasks, which
            // Robolectric's paused looper does not run by itself.
            shadowOf(Looper.getMainLooper()).idle();
            if (i >= 39 && !busy) {
                break;
            }
        }
    }

    /**
     * Set by start and read after saving to predict the result's crop path from the photo's lomo
     * path.
     */
    private QuarorixGalleryItem cover;
    /**
     * Kept so addTitles can pause and resume the cover screen around delivering the editor's
     * result.
     */
    private ActivityController<PhbookCoverActivity> controller;

    @Test
    public void theCoverIsRenderedWithItsTitle() throws Exception {
        PhbookCoverActivity activity = start();

        // "add title" opens the title editor with the template's limits
        addTitles(activity, "夏天", null);
        // The typed main title reaches the application's shared cover state, not just the screen.
        assertEquals("夏天", QuarorixInApplication.getInstance().getHelper().getCoverState().getCurrentTemplate().getMainTitle());

        activity.findViewById(ViewIds.next_txt).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QuarorixGalleryItem result = (QuarorixGalleryItem) shadowOf(activity).getResultIntent().getSerializableExtra("coverGalleryItem");
        assertNotNull(result);
        // The rendered cover is written next to the photo's lomo path with the .phbookcover
        // suffix.
        assertEquals(cover.getLomoPath() + ".phbookcover", result.getCropFilePath());
        assertNotNull(result.getMd5());
        // inJustDecodeBounds reads only the file header, so outWidth and outHeight give the size
        // without decoding pixels; the 2000-pixel square photo comes out 2007 by 2058.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getCropFilePath(), bounds);
        assertEquals(2007, bounds.outWidth);
        assertEquals(2058, bounds.outHeight);
    }

    @Test
    public void theSecondTemplateNeedsBothTitlesAndRendersThem() throws Exception {
        PhbookCoverActivity activity = start();
        RecyclerView covers = activity.findViewById(ViewIds.covers_picker);
        // The picker has to be measured and laid out by hand at 1080 by 400, or no view holders
        // exist and findViewHolderForAdapterPosition returns null.
        covers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 1080, 400);
        // Adapter position 1 is the second template, and the state then reports template index 2.
        covers.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for the work the template switch starts.
        settle();
        assertEquals(2, QuarorixInApplication.getInstance().getHelper().getCoverState().getCurrentTemplate().getIndex());

        // one title is refused
        addTitles(activity, "TRIP", null);
        activity.findViewById(ViewIds.next_txt).performClick();
        // The refusal shows as a popup window instead of a finish; its ok button closes it and the
        // screen stays open.
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertFalse(activity.isFinishing());
        hint.getContentView().findViewById(ViewIds.ok_btn).performClick();
        assertFalse(hint.isShowing());

        addTitles(activity, "TRIP", "JULY");
        activity.findViewById(ViewIds.next_txt).performClick();
        assertTrue(activity.isFinishing());
        QuarorixGalleryItem result = (QuarorixGalleryItem) shadowOf(activity).getResultIntent().getSerializableExtra("coverGalleryItem");
        // With this template the result item carries an extra number of 1.
        assertEquals(1, result.getExtraNum());
        // the white titles area (340 x 132 at y 124 of 690) holds two lines of dark text
        Bitmap rendered = BitmapFactory.decodeFile(result.getCropFilePath());
        // k scales positions from a 690-wide reference layout to the rendered width. For a
        // 2007-wide render, k is about 2.909, so x 200 maps to pixel 581 and y 140 to pixel 407.
        float k = rendered.getWidth() / 690f;
        // ORing in 0x0F0F0F sets the low four bits of each color channel, so an opaque pixel whose
        // channels are all at least 240 (JPEG noise near white) compares equal to Color.WHITE.
        assertEquals(Color.WHITE, rendered.getPixel((int) (200 * k), (int) (140 * k)) | 0x0F0F0F);
        // Counts bands of rows. A row is dark if any pixel from reference x 200 to 490 has red
        // below 128, and each change from a light row to a dark row starts a new line, so two text
        // lines with at least one light row between them give 2.
        int lines = 0;
        boolean inLine = false;
        for (int y = (int) (140 * k); y < (int) (240 * k); y++) {
            boolean dark = false;
            // The scan of a row stops at its first dark pixel.
            for (int x = (int) (200 * k); x < (int) (490 * k) && !dark; x++) {
                dark = Color.red(rendered.getPixel(x, y)) < 128;
            }
            if (dark && !inLine) {
                lines++;
            }
            inLine = dark;
        }
        assertEquals(2, lines);
    }

    /** The title editor, as "add title" opens it, with the titles typed and confirmed. */
    private void addTitles(PhbookCoverActivity activity, String main, String sub) {
        activity.findViewById(ViewIds.add_titles).performClick();
        // The editor is not run by the platform; the intent it would start is taken from the
        // shadow and built into its own controller.
        Intent titles = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhbcEditActivity.class.getName(), titles.getComponent().getClassName());
        ActivityController<PhbcEditActivity> editing = Robolectric.buildActivity(PhbcEditActivity.class, titles).setup();
        PhbcEditActivity editor = editing.get();
        ((EditText) editor.findViewById(ViewIds.main_edit)).setText(main);
        // With a null sub title the second field is left as the editor filled it.
        if (sub != null) {
            ((EditText) editor.findViewById(ViewIds.sub_edit)).setText(sub);
        }
        editor.findViewById(ViewIds.ok_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the finished editor goes, as on a device
        editing.pause().stop().destroy();
        // Pausing before receiveResult and resuming after matches the lifecycle around
        // onActivityResult on a device; receiveResult finds the request code by matching the
        // started intent titles.
        controller.pause();
        shadowOf(activity).receiveResult(titles, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.resume();
    }

    private PhbookCoverActivity start() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // a cover photo large enough for the book (2000 x 2000)
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "401.jpg");
        Bitmap photo = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        // One flat color is enough; the checks look at sizes and at the title area only.
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        cover = new QuarorixGalleryItem();
        cover.setImgId("401");
        cover.setFilePath(file.getAbsolutePath());
        cover.setWidth(2000);
        cover.setHeight(2000);
        ArrayList<QuarorixGalleryItem> selected = new ArrayList<>();
        selected.add(cover);
        // the photo book's cover pick (slot 1) opens the cover editor
        PickConfig config = QuarorixInApplication.getInstance().switchProductType(4);
        config.setPickIndex(1);
        // The selection goes through cleanCache before the screen starts, as the picker's next
        // step does in the T-shirt test.
        com.quarorix.in.util.AppUtils.cleanCache(selected);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhbookCoverActivity.class)
                .putExtra("productType", 4).putExtra("selGalleryItems", selected);
        // setup runs create, start, post-create, resume and visible, then settle waits for the
        // background work that startup begins.
        controller = Robolectric.buildActivity(PhbookCoverActivity.class, start).setup();
        settle();
        return controller.get();
    }
}
