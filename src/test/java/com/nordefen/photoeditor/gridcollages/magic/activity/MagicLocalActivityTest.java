/*
 * Exercises the local style screen end to end under Robolectric with native graphics. Each test
 * writes a JPEG into the cache directory, starts the activity with it (or through the gallery),
 * taps a style in the list and polls the main looper until the activity clears its rendering flag.
 * The styled result is then read back from the app's files directory, under a name built from the
 * style and the photo's MD5. Saving is checked through the started result page and the first bytes
 * of the file it receives.
 */
package com.nordefen.photoeditor.gridcollages.magic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo rendered in a style by the model asset, blended and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicLocalActivityTest {
    private Context app;
    /**
     * Shared JPEG. The size test rewrites it in place before starting the activity, so the MD5 in
     * the cached result name follows the new bytes.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // The channels reach at most 238, 178 and 207 here, so every value stays within
                // 0..255. The gradient gives a style something to change in every pixel.
                bitmap.setPixel(x, y, Color.rgb(x * 2, y * 2, x + y));
            }
        }
        photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Quality 95 keeps the decoded photo close to the drawn gradient, so the later
            // mean-difference check measures the style and not JPEG loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Taps the style named name, waits for the model run, and returns the cached result. */
    private Bitmap render(MagicLocalActivity activity, String name) throws Exception {
        // Only laid-out children are searched, so the style must already be on screen. If labels
        // repeat, the last match wins. With no match, item stays null and the click throws.
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        View item = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.style_name);
            if (name.contentEquals(label.getText())) {
                item = list.getChildAt(i);
            }
        }
        item.performClick();
        // The render runs on the task's own thread and reports on the main looper.
        for (int i = 0; i < 1500 && activity.rendering; i++) {
            // Each round advances the virtual clock 200 ms and sleeps 20 ms of real time for the
            // worker thread. The loop gives up after 1500 rounds, and the file check below then
            // reports the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // For example, style1 with a photo whose MD5 is m gives magic_temp_folder/style1_m.jpg.
        File result = new File(activity.getFilesDir(), "magic_temp_folder/" + name + "_"
                + CommonUtils.getFileMD5(activity, Uri.fromFile(photo)) + ".jpg");
        assertTrue(result.getName(), result.exists());
        return BitmapFactory.decodeFile(result.getPath());
    }

    /**
     * Averages the absolute per-channel RGB difference over all channels, so the result ranges
     * from 0 to 255. Alpha is ignored.
     */
    private static double meanDifference(Bitmap a, Bitmap b) {
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        // For the 120x90 photo the sum is divided by 3*120*90 = 32400 channel values. The long sum
        // cannot overflow: at most 765 per pixel times 10800 pixels.
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    @Test
    public void stylesRenderThePhotoAndSaveOpensTheResultPage() throws Exception {
        Intent intent = new Intent(app, MagicLocalActivity.class).putExtra("uri", Uri.fromFile(photo));
        MagicLocalActivity activity = Robolectric.buildActivity(MagicLocalActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the style list is laid out before render searches
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap style1 = render(activity, "style1");
        // The second render starts only after the first has cleared the rendering flag, so the two
        // runs never overlap.
        Bitmap style2 = render(activity, "style2");
        // Comparing against the original also requires the styled result to keep the photo's
        // 120x90 size. A mean above 10 shows the style changed the picture, not just re-encoded
        // it.
        assertTrue(meanDifference(BitmapFactory.decodeFile(photo.getPath()), style1) > 10);
        assertTrue(meanDifference(style1, style2) > 10);

        activity.findViewById(R.id.ll_magic_save).performClick();
        // Saving ends by finishing the activity. Each round advances 100 ms of virtual time, for
        // up to 500 rounds.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent resultPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditResultActivity.class.getName(), resultPage.getComponent().getClassName());
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(((Uri) resultPage.getParcelableExtra("image_uri")).getPath())) {
            assertEquals(4, in.read(head));
        }
        // The saved file must start with the PNG signature, even though the cached styled result
        // is a JPEG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    /** A photo whose longer side is exactly 512 px comes back styled at its full 512x384 size. */
    @Test
    public void photoWhoseLongerSideIsASizeStepKeepsItsFullSize() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
        // A single flat colour is enough, since only the output dimensions are checked.
        bitmap.eraseColor(Color.rgb(180, 120, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(app, MagicLocalActivity.class).putExtra("uri", Uri.fromFile(photo));
        MagicLocalActivity activity = Robolectric.buildActivity(MagicLocalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap styled = render(activity, "style1");
        assertEquals(512, styled.getWidth());
        assertEquals(384, styled.getHeight());
    }

    @Test
    public void startWithoutPhotoOpensTheGalleryAndRendersThePickedPhoto() throws Exception {
        // Without a uri extra the activity has no photo and must ask the gallery for one.
        Intent intent = new Intent(app, MagicLocalActivity.class).putExtra("from", "mainPage_btn");
        MagicLocalActivity activity = Robolectric.buildActivity(MagicLocalActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryMainActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery is told who asked, so it can answer with a result instead of opening its own
        // pages.
        assertEquals("MagicLocalActivity", gallery.intent.getStringExtra("gallery_from"));
        // The gallery answers with the picked photo's file Uri (AlbumMediaFragment).
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Passes only if the picked photo is rendered: render asserts that the cached result file
        // exists.
        render(activity, "style1");
    }
}
