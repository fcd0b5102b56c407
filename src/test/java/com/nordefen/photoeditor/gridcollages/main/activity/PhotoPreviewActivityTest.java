/*
 * Checks that the preview screen shows the photo decoded from a file uri, and that for the
 * magic-guide source with no uri it shows a bundled drawable instead. The shown helper goes
 * through PhotoPreviewActivity.start, so the test also covers the extras that helper writes. The
 * class runs in native graphics mode so bitmaps carry real pixels that can be compared.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

    /** Starts the screen as PhotoPreviewActivity.start does and returns the bitmap it shows. */
    private static Bitmap shown(String from, Uri uri) {
        // start needs an activity to launch from; a plain activity serves, and its shadow records
        // the intent start sends.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPreviewActivity.start(caller, from, uri);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        // Assumes the image view holds a BitmapDrawable; any other drawable type ends the test
        // with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheGivenPhotoOrInTheMagicGuideItsExample() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 30 x 20 solid green image: its centre pixel is (15, 10) and its aspect is 1.5, which
        // must survive any scaling the screen applies.
        Bitmap green = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap shown = shown("_from_photo_detail", Uri.fromFile(photo));
        assertEquals(Color.GREEN, shown.getPixel(15, 10));
        // Width divided by height must stay 3/2 within 0.01, so a scaled copy passes while a
        // stretched one fails.
        assertEquals(3 / 2f, shown.getWidth() / (float) shown.getHeight(), 0.01f);

        // MagicGuideActivity passes no uri.
        Bitmap guide = shown("_from_magic_guide", null);
        // The guide's image is compared with the drawable itself by width and by the colour of the
        // centre pixel.
        Bitmap expected = ((BitmapDrawable) app.getDrawable(R.drawable.img_magic_guide2)).getBitmap();
        assertEquals(expected.getWidth(), guide.getWidth());
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                guide.getPixel(guide.getWidth() / 2, guide.getHeight() / 2));
    }
}
