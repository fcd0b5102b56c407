/*
 * Tests the gallery picker end to end against a fake media store: with two photos in two folders,
 * switching to the album page, opening the Pictures album and tapping a photo must finish with
 * RESULT_OK and that photo's path. Album and photo lists come from loaders that query on
 * background threads, so waitFor alternates fake-clock idling with real sleeps until a condition
 * holds.
 */
package com.nordefen.photoeditor.gridcollages.main.newgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.widget.AlbumItem;
import com.nordefen.photoeditor.gridcollages.album.widget.MediaItem;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryMain2ActivityTest {

    /** Runs the main looper until the loaders' background queries have answered. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 50 ms fake time plus 10 ms real sleep, about 5 s of wall time,
        // before the final assertion fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // done is called once more here so a timeout reports as a failed assertion rather than
        // silently passing.
        assertTrue(done.call());
    }

    @Test
    public void aPhotoPickedInAnAlbumGoesBackToTheRetouchScreen() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        media.addPhoto("DCIM/Camera/a.jpg", 1_700_000_000L);
        final File b = media.addPhoto("Pictures/b.jpg", 1_700_100_000L);
        // The extra names the retouch screen as the caller, which is the case where picking a
        // photo returns a result.
        Intent intent = new Intent().putExtra("gallery_from", "FaceBeautyActivity");
        final GalleryMain2Activity gallery = Robolectric.buildActivity(GalleryMain2Activity.class, intent).setup().get();
        ((ViewPager) gallery.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        final RecyclerView albums = gallery.findViewById(R.id.rv_albums);
        // Both the count and a bound holder at position 1 are needed: the adapter can report two
        // albums before the list has laid them out.
        waitFor(() -> albums.getAdapter().getItemCount() == 2 && albums.findViewHolderForAdapterPosition(1) != null);
        // The album holding b, the newer photo, is expected at position 0.
        AlbumItem pictures = (AlbumItem) albums.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pictures", pictures.getAlbum().getDisplayName(gallery));
        pictures.findViewById(R.id.media_thumbnail).performClick();

        final RecyclerView photos = gallery.findViewById(R.id.rv_media);
        // As before, the wait also requires the holder at position 1, the row tapped next.
        waitFor(() -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(1) != null);
        ((MediaItem) photos.findViewHolderForAdapterPosition(1).itemView).findViewById(R.id.media_thumbnail).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result's data uri must point at b's file path.
        assertEquals(b.getPath(), shadowOf(gallery).getResultIntent().getData().getPath());
    }
}
