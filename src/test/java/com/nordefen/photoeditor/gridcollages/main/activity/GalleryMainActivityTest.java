/*
 * Drives the gallery timeline over a fake media store that holds three photos taken on two days.
 * The tests cover ordering, picking for an editor, multi-select delete, share, edit and
 * move-to-vault, and the preview and details pages. A fresh provider is installed before each
 * test, and ActiveAndroid is disposed after it, so no test sees another's data. Background loaders
 * answer asynchronously, so every check that depends on them goes through waitFor, which keeps
 * idling the main looper until a condition holds or the rounds run out.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.fentedex.activeandroid.ActiveAndroid;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.DetailsPhotoActivity;
import com.nordefen.photoeditor.gridcollages.album.activity.MediaPreviewActivity;
import com.nordefen.photoeditor.gridcollages.album.ui.adapter.AdPagerAdapter;
import com.nordefen.photoeditor.gridcollages.album.vault.VaultDataManager;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.widget.MediaItem;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryMainActivityTest {
    private File older;
    private File morning;
    private File evening;

    /**
     * Returns Unix seconds for the given day and hour, in the default time zone, at minute and
     * second zero of a fixed month. Calendar.set leaves the current millisecond field untouched,
     * and the division by 1000 drops it, so repeated calls agree.
     */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        // The two photos of day 5 share a day heading, and older sits alone under day 3. Morning
        // lies in a different folder from the other two.
        older = media.addPhoto("DCIM/Camera/older.jpg", at(3, 12));
        morning = media.addPhoto("Pictures/morning.jpg", at(5, 9));
        evening = media.addPhoto("DCIM/Camera/evening.jpg", at(5, 20));
    }

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    /** Runs the main looper until the loaders' background queries have answered. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round advances 50 ms of virtual time and sleeps 10 ms of real time for worker
        // threads, for up to 500 rounds. The final assert fails with no message if the condition
        // never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static RecyclerView timeline(Activity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recyclerview);
    }

    /** The timeline once it holds count rows, the last of them laid out. */
    private static RecyclerView shownTimeline(final Activity gallery, final int count) throws Exception {
        // Waiting for the last row's view holder as well as the count means cell() can find every
        // row up to count - 1, not just the adapter data.
        waitFor(() -> timeline(gallery).getAdapter().getItemCount() == count
                && timeline(gallery).findViewHolderForAdapterPosition(count - 1) != null);
        return timeline(gallery);
    }

    private static MediaItem cell(RecyclerView grid, int position) {
        // Only photo rows are asked for, since the item view is cast to MediaItem.
        return (MediaItem) grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static GalleryMainActivity open(String from) {
        // The gallery_from extra selects the mode: from_main browses with multi-select, while an
        // editor name such as BeautyActivity makes a tap return the pick.
        Intent intent = new Intent().putExtra("gallery_from", from);
        return Robolectric.buildActivity(GalleryMainActivity.class, intent).setup().get();
    }

    @Test
    public void theTimelineListsThePhotosNewestFirstUnderTheirDays() throws Exception {
        // Five rows: two day headings and three photos.
        RecyclerView grid = shownTimeline(open("from_main"), 5);

        int[] types = new int[5];
        for (int i = 0; i < types.length; i++) {
            types[i] = grid.getAdapter().getItemViewType(i);
        }
        // Positions 0 and 3 carry the heading type, as the photos sit at 1, 2 and 4: evening and
        // morning under day 5, then older under day 3.
        assertEquals("[3, 2, 2, 3, 2]", Arrays.toString(types));
        assertEquals(evening.getPath(), cell(grid, 1).getMedia().path);
        assertEquals(morning.getPath(), cell(grid, 2).getMedia().path);
        assertEquals(older.getPath(), cell(grid, 4).getMedia().path);
    }

    @Test
    public void aPickForTheEditorReturnsTheFileUri() throws Exception {
        GalleryMainActivity gallery = open("BeautyActivity");
        // Position 2 is the morning photo.
        cell(shownTimeline(gallery, 5), 2).findViewById(R.id.media_thumbnail).performClick();

        assertTrue(gallery.isFinishing());
        // In pick mode the tap ends the gallery with RESULT_OK and a file Uri of the photo, not a
        // content Uri.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Uri picked = shadowOf(gallery).getResultIntent().getData();
        assertEquals("file", picked.getScheme());
        assertEquals(morning.getPath(), picked.getPath());
    }

    @Test
    public void multiSelectDeleteRemovesTheFileAndItsRow() throws Exception {
        final GalleryMainActivity gallery = open("from_main");
        // A long click starts multi-select with the evening photo chosen. clickMenuItem returns
        // false if the menu did not handle the item.
        cell(shownTimeline(gallery, 5), 1).findViewById(R.id.media_thumbnail).performLongClick();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.gallery_menu_delete));

        // After removal, day 5 keeps one photo, so morning moves up to position 1 and the timeline
        // shrinks to four rows.
        waitFor(() -> timeline(gallery).getAdapter().getItemCount() == 4
                && morning.getPath().equals(cell(timeline(gallery), 1).getMedia().path));
        assertFalse(evening.exists());
        assertTrue(morning.exists());
    }

    /** The preview the timeline opens on a tap of the morning photo, once its pages are loaded. */
    private MediaPreviewActivity previewOfMorning() throws Exception {
        GalleryMainActivity gallery = open("from_main");
        cell(shownTimeline(gallery, 5), 2).findViewById(R.id.media_thumbnail).performClick();
        // In browse mode a tap opens the preview instead of returning a result.
        Intent shown = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), shown.getComponent().getClassName());

        // The preview is built from the captured intent, because Robolectric records the start but
        // does not launch the activity.
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, shown).setup().get();
        final ViewPager pager = preview.findViewById(R.id.pager);
        final AdPagerAdapter pages = (AdPagerAdapter) pager.getAdapter();
        // All three photos become pages, and the pager opens on the one that was tapped.
        waitFor(() -> pages.getCount() == 3);
        assertEquals(morning.getPath(), pages.getMediaItem(pager.getCurrentItem()).path);
        return preview;
    }

    @Test
    public void thePreviewShowsTheTappedPhotoAndDeletesIt() throws Exception {
        MediaPreviewActivity preview = previewOfMorning();
        final AdPagerAdapter pages = (AdPagerAdapter) ((ViewPager) preview.findViewById(R.id.pager)).getAdapter();

        preview.findViewById(R.id.btn_recent_delete).performClick();
        // Deleting asks for confirmation first. The positive button removes the file, and the
        // pager drops to two pages.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        assertFalse(morning.exists());
        assertEquals(2, pages.getCount());
    }

    @Test
    public void thePreviewsInfoPageShowsThePhotosDetails() throws Exception {
        MediaPreviewActivity preview = previewOfMorning();
        preview.findViewById(R.id.btn_recent_info).performClick();
        Intent info = shadowOf(preview).getNextStartedActivity();
        // The info button's intent is built into the details page the same way.
        DetailsPhotoActivity details = Robolectric.buildActivity(DetailsPhotoActivity.class, info).setup().get();

        assertEquals("morning.jpg", text(details, R.id.info_title));
        assertEquals("4x3", text(details, R.id.info_dimension));
        assertEquals(morning.getPath(), text(details, R.id.info_filepath));
        // at() gives seconds, so it is multiplied back to milliseconds for DateFormat, which
        // formats in the local zone just as at() built it.
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm", at(5, 9) * 1000).toString(), text(details, R.id.info_data));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void multiSelectShareAndEditHandTheSelectedPhotoOn() throws Exception {
        GalleryMainActivity gallery = open("from_main");
        // One long click sets the selection that both menu items below act on.
        cell(shownTimeline(gallery, 5), 2).findViewById(R.id.media_thumbnail).performLongClick();

        assertTrue(shadowOf(gallery).clickMenuItem(R.id.gallery_menu_share));
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditShareActivity.class.getName(), share.getComponent().getClassName());
        // Share opens the app's share page with the file Uri of the selected photo.
        assertEquals(Uri.fromFile(morning), share.getParcelableExtra("image_uri"));

        assertTrue(shadowOf(gallery).clickMenuItem(R.id.gallery_menu_edit));
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), edit.getComponent().getClassName());
        // Edit hands the same Uri to the beauty editor under its own extra key.
        assertEquals(Uri.fromFile(morning), edit.getParcelableExtra("beauty_input_uri"));
    }

    @Test
    public void multiSelectMoveToVaultTakesThePhotoOutOfTheGalleryIntoTheVault() throws Exception {
        final GalleryMainActivity gallery = open("from_main");
        cell(shownTimeline(gallery, 5), 1).findViewById(R.id.media_thumbnail).performLongClick();
        // The vault move removes the photo from the gallery as delete does, and also records it in
        // the vault.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.gallery_menu_vault));

        waitFor(() -> timeline(gallery).getAdapter().getItemCount() == 4
                && morning.getPath().equals(cell(timeline(gallery), 1).getMedia().path));
        assertFalse(evening.exists());
        // Folder id 1 must hold exactly the moved photo. Its sourcePath keeps the path the file
        // had before the move.
        List<VaultFile> vault = VaultDataManager.getInstance().getPrivacyFileByFolderId(1);
        assertEquals(1, vault.size());
        assertEquals(evening.getPath(), vault.get(0).sourcePath);
    }
}
