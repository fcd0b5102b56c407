/*
 * Drives BeautyActivity, and FaceBeautyActivity in one test, under Robolectric with native
 * graphics. Each test writes a known bitmap as the input JPEG, opens the editor through open, and
 * works a panel by clicks and synthetic touches. It then reads back the temp image that
 * doneAndRead waits for. Work the editor does on other threads is awaited by alternately advancing
 * the main looper's clock and sleeping in real time. Colours are compared with near to absorb JPEG
 * loss. Further tests cover how the editor is started: a shared or picked photo, pip, collage
 * cell, filter and edit requests.
 */
package com.nordefen.photoeditor.gridcollages.beauty.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.data.filters.FilterCodeTable;
import com.fentedex.cfilter.filter.ShaderFilter;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.photoedit.sticker.TextSticker;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.data.BeautyInfo;
import com.nordefen.photoeditor.gridcollages.common.model.FilterInfo;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.doodle.ColorPickerView;
import com.nordefen.photoeditor.gridcollages.holder.EditResourceHeap;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.StickerPhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor opened with a JPEG (beauty_input_uri): each panel's done writes the temp image the
 * edit made, and save writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyActivityTest {
    /**
     * The Robolectric application, against which the temp, save and filter folders are resolved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The input JPEG that open writes and that most tests hand to the editor.
     */
    private File input;

    @Before
    public void setUp() throws IOException {
        // Granted up front so the editor's storage permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The guide would cover the screen; it is seen.
        PreferenceHelper.getLocalSettingShared(app).edit().putInt("beauty_gesture_guide", 2).commit();
        // Only a path here; open writes the file for each test.
        input = new File(app.getFilesDir(), "in.jpg");
    }

    /** 400x300: red top left, green top right, blue bottom left, yellow bottom right. */
    private static Bitmap quadrants() {
        // Quadrant i is drawn at x = i % 2 * 200 and y = i / 2 * 150. For example, i = 3 covers x
        // 200 to 400 and y 150 to 300, the yellow bottom right.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, paint);
        }
        return bitmap;
    }

    private static Paint redPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        return paint;
    }

    private BeautyActivity open(Bitmap photo, Intent intent) throws IOException {
        // Quality 95 keeps the JPEG close enough for near to match the quadrant colours.
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // An intent that already carries data, as the edit request does, keeps it instead of
        // getting the beauty_input_uri extra.
        if (intent.getData() == null) {
            intent.putExtra("beauty_input_uri", Uri.fromFile(input));
        }
        // setClass keeps the caller's action, data and extras while aiming the intent at
        // BeautyActivity.
        intent.setClass(app, BeautyActivity.class);
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private BeautyActivity open(Bitmap photo) throws IOException {
        // The plain start most tests use, marked as coming from the media preview.
        return open(photo, new Intent().putExtra("from", "mediaPreviewFROM"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in steps of fake and real time until done holds, at most 30 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The 30 s limit is real time. Each round advances the looper's clock by 100 ms and then
        // sleeps 20 ms so that background threads can progress. A condition still false past the
        // limit fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Bitmap read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Gives null when the file does not decode as an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    private File temp(String name) {
        // The temp images each panel writes live in the editor's temp edit folder, and the name
        // tells which panel wrote the image.
        return new File(FilePaths.encodeTempEditFolder(app), name);
    }

    /** Presses done and waits until the panel has handed the display a new image file. */
    private Bitmap doneAndRead(final BeautyActivity activity, String tempName) throws Exception {
        final File file = temp(tempName);
        activity.findViewById(R.id.done_view).performClick();
        // Two conditions must hold before the file is read. First, the display's origin Uri has
        // become this temp file. Second, the label is back to the main beauty text, so the panel
        // has closed.
        await(() -> Uri.fromFile(file).equals(activity.getMagicImageDisplay().getmOriginBitmapUri()));
        await(() -> ((android.widget.TextView) activity.findViewById(R.id.edit_type_text)).getText()
                .toString().equals(activity.getString(R.string.beauty_text)));
        return read(file);
    }

    private static boolean near(int color, int expected) {
        // True when each of red, green and blue differs by less than 60. For example, (220, 40,
        // 30) is near red (255, 0, 0), because 35, 40 and 30 are all under 60. Alpha is not
        // compared.
        return Math.abs(Color.red(color) - Color.red(expected)) < 60
                && Math.abs(Color.green(color) - Color.green(expected)) < 60
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }

    private static void touch(View view, int action, float x, float y, long down, long at) {
        // One pointer at (x, y) with meta state 0; down is the gesture's start time and at this
        // event's time. recycle returns the event to its pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A one-finger stroke across the middle of the view, from 10 % to 90 % of its width. */
    private static void strokeAcross(View view) {
        // One frame lays the photo out in the view before it is touched.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The stroke runs along the vertical middle. It goes down at 10 % of the width, makes
        // eight moves 20 ms apart ending at 90 %, and goes up at 200 ms.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * 0.1f, y, t, t);
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * (0.1f + 0.1f * i), y, t, t + i * 20);
        }
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.9f, y, t, t + 200);
    }

    /** Clicks the first item of the first RecyclerView under the root, on its view of that id if it has one. */
    private static void clickFirstItem(View root, int imageId) {
        RecyclerView list = findList(root);
        assertNotNull(list);
        // The list is measured and laid out at 720 by 400 first, since without a layout pass there
        // is no view holder at position 0 to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        View image = item.findViewById(imageId);
        (image != null ? image : item).performClick();
    }

    private static RecyclerView findList(View view) {
        // Searches depth first in child order and returns the first RecyclerView found. That is
        // the root itself if it is one, and null when none lies under it.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPhotoSentFromAnotherAppIsLoadedFromItsMediaStoreRow() throws Exception {
        // MediaStoreProvider gets a row with id 1 for Pictures/sent.jpg, and the quadrant JPEG is
        // then written to the file it returns.
        File sent = MediaStoreProvider.install().addPhoto("Pictures/sent.jpg", 1);
        try (FileOutputStream out = new FileOutputStream(sent)) {
            quadrants().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // ACTION_SEND with a content Uri for row 1 in EXTRA_STREAM, the way another app shares a
        // photo.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(app, BeautyActivity.class)
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class, send).setup().get();
        idle();

        // The editor resolves the row to its file path. Green at (380, 20) shows the top right
        // quadrant landed where it belongs.
        assertEquals(sent.getPath(), activity.getMagicImageDisplay().getmOriginBitmapUri().getPath());
        assertTrue(near(activity.getMagicImageDisplay().getBitmap().getPixel(380, 20), Color.GREEN));
    }

    @Test
    public void aStickerStartWithoutAPhotoPicksOneInTheGalleryThenOpensTheStickerPanel() throws Exception {
        try (FileOutputStream out = new FileOutputStream(input)) {
            quadrants().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // As the sticker detail page starts it when no photo was stashed.
        Intent intent = new Intent(app, BeautyActivity.class).putExtra("beauty_type", "sticker").putExtra("use_sticker_id", 142);
        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
        // With no photo given, the editor first asks the gallery for one.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryMainActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The gallery's answer carries the picked file as its result data.
        shadowOf(activity).receiveResult(pick.intent, BeautyActivity.RESULT_OK, new Intent().setData(Uri.fromFile(input)));
        idle();
        assertEquals(Uri.fromFile(input), activity.getMagicImageDisplay().getmOriginBitmapUri());
        // 400 is the quadrant photo's width, so the picked file was loaded at full size.
        assertEquals(400, activity.getMagicImageDisplay().getBitmap().getWidth());
        assertEquals(activity.getString(R.string.sticker_text),
                ((android.widget.TextView) activity.findViewById(R.id.edit_type_text)).getText().toString());
    }

    @Test
    public void aPipStartHandsThePhotoToThePipEditorAndCloses() throws Exception {
        // open supplies the photo through beauty_input_uri, next to the pip type and the zip name.
        BeautyActivity activity = open(quadrants(), new Intent().putExtra("beauty_type", "pip").putExtra("zipFileName", "frame0"));

        // A pip start closes the editor at once instead of showing its panels.
        assertTrue(activity.isFinishing());
        Intent pip = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectPIPActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals("frame0", pip.getStringExtra("zipFileName"));
        assertTrue(pip.getBooleanExtra("stashUri", false));
        // What EffectPIPActivity takes for stashUri.
        assertEquals(Uri.fromFile(input), EditResourceHeap.retrieve());
    }

    @Test
    public void aCollageCellConfirmedInTheEditorGoesBackAsGridUri() throws Exception {
        // As GridActivity starts it.
        BeautyActivity activity = open(quadrants(), new Intent().putExtra("gridFrom", "from_grid"));
        // Started from a collage cell, save confirms the edit back to the caller instead of
        // opening the result page.
        activity.findViewById(R.id.save_share_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(BeautyActivity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri back = shadowOf(activity).getResultIntent().getParcelableExtra("grid_uri");
        Bitmap cell = read(new File(back.getPath()));
        // The cell keeps the 4:3 shape of the 400 by 300 photo within 0.02, and red stays at its
        // top left.
        assertEquals(4 / 3f, cell.getWidth() / (float) cell.getHeight(), 0.02f);
        assertTrue(near(cell.getPixel(5, 5), Color.RED));
    }

    @Test
    public void anAdjustmentSetsItsFilterTheSliderItsUniformAndDoneCommits() throws Exception {
        final BeautyActivity activity = open(quadrants());
        // Opens the adjust panel; brightness is then chosen by its tag in the list.
        activity.findViewById(R.id.adjust_layout).performClick();
        idle();
        activity.findViewById(R.id.adjust_list).findViewWithTag("brightness").performClick();
        final CFilterProcessor display = activity.getMagicImageDisplay();
        // The renderer loads the filter on its GL thread, which runs queued events here.
        await(() -> display.getFilter() instanceof ShaderFilter);
        ShaderFilter filter = (ShaderFilter) display.getFilter();
        // The freshly loaded filter has its brightness uniform at 0.
        assertEquals(0f, filter.getUniformVariable("brightness", Float.class), 0.001f);

        // Dragged to the right end: the uniform reaches its maximum.
        View slider = activity.findViewById(R.id.adjust_seek_bar);
        long t = SystemClock.uptimeMillis();
        // A tap on the last pixel of the seek bar moves it to its maximum.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f, t, t);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f, t, t + 50);
        // At the slider's maximum the uniform reads 0.5.
        assertEquals(0.5f, filter.getUniformVariable("brightness", Float.class), 0.001f);

        // The adjust panel's done writes adjust_temp_file.jpeg.
        doneAndRead(activity, "adjust_temp_file.jpeg");
        // The filter is now part of the photo.
        assertNull(display.getFilter());
    }

    /** Opens the text panel, adds a text sticker and types the text into its dialog. */
    private static void addText(BeautyActivity activity, String text) {
        activity.findViewById(R.id.text_layout).performClick();
        idle();
        activity.findViewById(R.id.ll_add_text).performClick();
        idle();
        // The text dialog is found by its fragment tag, and its EditText has the platform id
        // android.R.id.edit.
        DialogFragment input = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TextDialogFragment");
        AlertDialog dialog = (AlertDialog) input.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The positive button adds the typed text as a sticker.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void textIsTypedOnAStickerAndMergedIntoThePhoto() throws Exception {
        BeautyActivity activity = open(quadrants());
        addText(activity, "Hello");

        // The text panel's done writes text_edit_temp_file.jpeg.
        Bitmap result = doneAndRead(activity, "text_edit_temp_file.jpeg");
        // The merge is made at the size the photo is shown.
        assertEquals(4 / 3f, result.getWidth() / (float) result.getHeight(), 0.02f);
        int dark = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int c = result.getPixel(x, y);
                // A channel sum under 150 counts as dark. No quadrant colour is dark: red, green
                // and blue each sum to 255, and yellow to 510. Only the text's pixels count.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 150) {
                    dark++;
                }
            }
        }
        // Black text over a photo that has no dark pixel.
        assertTrue("dark pixels: " + dark, dark > 50);
    }

    /** A shadow colour picked before any text is added leaves the next text in the default black. */
    @Test
    public void aShadowColourPickedBeforeAddingTextDoesNotColourTheText() throws Exception {
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        BeautyActivity activity = open(white);
        activity.findViewById(R.id.text_layout).performClick();
        idle();
        activity.findViewById(R.id.ll_textcolor_text).performClick();
        idle();
        // The colour menu: text colour, then shadow colour.
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        idle();
        // The latest dialog is the colour picker that the shadow colour item opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).setColor(Color.RED, true);
        // Red, set just above, is confirmed as the shadow colour by the OK view.
        picker.findViewById(R.id.relat_ok).performClick();
        addText(activity, "HELLO");

        Bitmap result = doneAndRead(activity, "text_edit_temp_file.jpeg");
        int dark = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                // Counts pixels near black on the white photo. Red text would leave few of them.
                dark += near(result.getPixel(x, y), Color.BLACK) ? 1 : 0;
            }
        }
        // Black text with a red shadow, not red text.
        assertTrue("black pixels: " + dark, dark > 50);
    }

    /** With two texts, changing the text of the one tapped edits that one, not the one added last. */
    @Test
    public void changedTextGoesToTheTappedStickerNotTheLastAdded() throws Exception {
        BeautyActivity activity = open(quadrants());
        addText(activity, "one");
        // The gesture guide shown after the first text is closed.
        activity.findViewById(R.id.edit_text_relat_i_know).performClick();
        addText(activity, "Happy birthday");
        StickerPhotoView stickers = activity.findViewById(R.id.spv_edit);
        // Stickers are listed in the order they were added: index 0 holds "one" and index 1 the
        // later text.
        TextSticker one = (TextSticker) stickers.getStickers().get(0);
        TextSticker two = (TextSticker) stickers.getStickers().get(1);
        // The second lies over the first: it is dragged down by its left part (its middle holds
        // handles), then the first is tapped there.
        stickers.draw(new Canvas(Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888)));
        // The mapped bound points hold the corners as x, y pairs. x is a quarter of the way along
        // the top edge from its left end, and y is halfway between the top left and bottom left y.
        float[] b = two.getMappedBoundPoints();
        float x = (3 * b[0] + b[2]) / 4, y = (b[1] + b[5]) / 2;
        long t = SystemClock.uptimeMillis();
        touch(stickers, MotionEvent.ACTION_DOWN, x, y, t, t);
        // Dragging 90 px down moves the second text off this point, so the later tap there falls
        // on the first text.
        touch(stickers, MotionEvent.ACTION_MOVE, x, y + 90, t, t + 50);
        touch(stickers, MotionEvent.ACTION_UP, x, y + 90, t, t + 100);
        // A new gesture 500 ms later taps the first text, which makes it the selected sticker.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y, t + 500, t + 500);
        touch(stickers, MotionEvent.ACTION_UP, x, y, t + 500, t + 550);
        // Change text edits the selected sticker through the same dialog.
        activity.findViewById(R.id.ll_change_text).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("TextDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("new");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("new", one.getText());
        assertEquals("Happy birthday", two.getText());
    }

    @Test
    public void aTextureFromItsPanelColoursTheTextWhereItWasPlaced() throws Exception {
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        BeautyActivity activity = open(white);
        addText(activity, "HELLO");
        View photo = activity.findViewById(R.id.spv_edit);
        // The photo's height before the texture panel opens, to check that it keeps it.
        int height = photo.getHeight();

        // The panel opens over the photo, which keeps its size.
        activity.findViewById(R.id.ll_texteffect_text).performClick();
        idle();
        assertEquals(height, photo.getHeight());
        // The first texture, stripe_1, is pink.
        clickFirstItem(activity.findViewById(R.id.texteffect_view_pager), R.id.tf_item_iv);
        idle();

        Bitmap result = doneAndRead(activity, "text_edit_temp_file.jpeg");
        int middle = 0, elsewhere = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int c = result.getPixel(x, y);
                // Pink is taken as red above green by more than 50, with blue above green. White
                // fails the first test, so only the textured text counts.
                if (Color.red(c) - Color.green(c) > 50 && Color.blue(c) > Color.green(c)) {
                    // Central means within a quarter of the width and of the height from the
                    // centre: the middle half on each axis.
                    boolean central = Math.abs(x - result.getWidth() / 2) < result.getWidth() / 4
                            && Math.abs(y - result.getHeight() / 2) < result.getHeight() / 4;
                    if (central) {
                        middle++;
                    } else {
                        elsewhere++;
                    }
                }
            }
        }
        // Pink text in the middle of the white photo, where it was placed.
        assertTrue("pink pixels: " + middle, middle > 50);
        // No pink outside the middle shows the texture colours only the placed text.
        assertEquals(0, elsewhere);
    }

    @Test
    public void cropToOneToOneKeepsTheMiddleSquare() throws Exception {
        BeautyActivity activity = open(quadrants());
        activity.findViewById(R.id.crop_layout).performClick();
        idle();
        // rl_asp2 selects the 1:1 ratio.
        activity.findViewById(R.id.rl_asp2).performClick();
        idle();

        Bitmap result = doneAndRead(activity, "text_edit_temp_file.jpeg");
        assertEquals(result.getWidth(), result.getHeight());
        // A centred 300 by 300 square of the 400 by 300 photo spans x 50 to 350. Its (20, 20) is
        // the photo's (70, 20), which is red, and its bottom right area lies in the photo's
        // yellow.
        assertEquals(300, result.getHeight(), 2);
        assertTrue(near(result.getPixel(20, 20), Color.RED));
        assertTrue(near(result.getPixel(result.getWidth() - 20, result.getHeight() - 20), Color.YELLOW));
    }

    @Test
    public void aRatioTappedAgainFlipsAndCropsAWholeFrame() throws Exception {
        BeautyActivity activity = open(quadrants());
        activity.findViewById(R.id.crop_layout).performClick();
        idle();
        // 3:4, then 4:3, the photo's own shape.
        activity.findViewById(R.id.rl_asp3).performClick();
        idle();
        activity.findViewById(R.id.rl_asp3).performClick();
        idle();

        Bitmap result = doneAndRead(activity, "text_edit_temp_file.jpeg");
        // The second tap flips 3:4 to 4:3, which fits the whole 400 by 300 photo, within 2 px.
        assertEquals(400, result.getWidth(), 2);
        assertEquals(300, result.getHeight(), 2);
        assertTrue(near(result.getPixel(20, 20), Color.RED));
        assertTrue(near(result.getPixel(result.getWidth() - 20, result.getHeight() - 20), Color.YELLOW));
    }

    @Test
    public void horizontalKeystoneHeightensTheLeftEdge() throws Exception {
        // Red above y 75, blue below.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Red covers the top 75 rows and the rest stays blue.
        new Canvas(photo).drawRect(0, 0, 400, 75, redPaint());
        BeautyActivity activity = open(photo);
        activity.findViewById(R.id.ladder_change_layout).performClick();
        idle();
        SeekBar horizontal = activity.findViewById(R.id.ladder_horizontal_seek);
        // 20 of 100 is an offset of 30: the left edge grows by 45 px above and below.
        horizontal.setProgress(20);
        idle();

        Bitmap result = doneAndRead(activity, "ladder_change_temp_file.png");
        assertEquals(400, result.getWidth());
        assertEquals(300, result.getHeight());
        // At the left edge red now ends near y 52; at the right edge it still reaches y 75.
        assertTrue(near(result.getPixel(2, 62), Color.BLUE));
        assertTrue(near(result.getPixel(397, 62), Color.RED));
    }

    @Test
    public void rotateClockwiseTurnsThePhoto() throws Exception {
        BeautyActivity activity = open(quadrants());
        activity.findViewById(R.id.flip_rotate_layout).performClick();
        idle();
        activity.findViewById(R.id.rl_cw_rotate).performClick();
        idle();

        // The rotate panel's done writes sticker_temp_file.jpeg.
        Bitmap result = doneAndRead(activity, "sticker_temp_file.jpeg");
        // A quarter turn swaps the sides: 400 by 300 becomes 300 by 400.
        assertEquals(300, result.getWidth());
        assertEquals(400, result.getHeight());
        // Red, the top left, is now the top right; blue, the bottom left, the top left.
        assertTrue(near(result.getPixel(280, 20), Color.RED));
        assertTrue(near(result.getPixel(20, 20), Color.BLUE));
    }

    /**
     * Shared by the sticker and shape panels. It opens a white photo, clicks the pager's first
     * item and presses done. More than 200 changed pixels in the middle half show that a sticker
     * was merged there.
     */
    private void placeFirstStickerAndCheck(int panelId) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        BeautyActivity activity = open(photo);
        activity.findViewById(panelId).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.sticker_view_pager);
        // Clicking the first item's image view places that sticker on the photo.
        clickFirstItem(pager, R.id.sticker_item_iv);
        idle();

        Bitmap result = doneAndRead(activity, "sticker_temp_file.jpeg");
        // The merged result keeps the photo's 4:3 shape.
        assertEquals(4 / 3f, result.getWidth() / (float) result.getHeight(), 0.02f);
        // The sticker is placed in the middle.
        int changed = 0;
        for (int x = result.getWidth() / 4; x < result.getWidth() * 3 / 4; x++) {
            for (int y = result.getHeight() / 4; y < result.getHeight() * 3 / 4; y++) {
                if (!near(result.getPixel(x, y), Color.WHITE)) {
                    changed++;
                }
            }
        }
        assertTrue("changed pixels: " + changed, changed > 200);
    }

    @Test
    public void aStickerFromTheAssetsIsMergedIntoThePhoto() throws Exception {
        placeFirstStickerAndCheck(R.id.sticker_layout);
    }

    @Test
    public void aShapeStickerIsMergedIntoThePhoto() throws Exception {
        placeFirstStickerAndCheck(R.id.shape_layout);
    }

    @Test
    public void aStickersSettingsOpenFromItsIconAndAnErasedStrokeShowsThePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        BeautyActivity activity = open(photo);
        activity.findViewById(R.id.sticker_layout).performClick();
        idle();
        StickerPhotoView stickers = activity.findViewById(R.id.sticker_photo_view);
        // The view's height before a sticker is added, to check that adding one and opening its
        // settings keep the height.
        int height = stickers.getHeight();
        clickFirstItem(activity.findViewById(R.id.sticker_view_pager), R.id.sticker_item_iv);
        idle();
        assertEquals(height, stickers.getHeight());

        // The settings icon sits on the sticker's bottom left corner.
        stickers.draw(new Canvas(Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] corners = stickers.getCurrentSticker().getMappedBoundPoints();
        long t = SystemClock.uptimeMillis();
        // A tap at corners[4], corners[5], the bottom left corner, hits the settings icon.
        touch(stickers, MotionEvent.ACTION_DOWN, corners[4], corners[5], t, t);
        touch(stickers, MotionEvent.ACTION_UP, corners[4], corners[5], t, t + 50);
        idle();
        // The view enters its other-setting mode and the alpha controls show, still at the same
        // height.
        assertTrue(stickers.isInOtherSetting());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alpha_control_layout).getVisibility());
        assertEquals(height, stickers.getHeight());

        // The eraser is chosen before the stroke is drawn across the sticker view's middle.
        activity.findViewById(R.id.eraser_view).performClick();
        strokeAcross(stickers);
        idle();
        // Done commits the eraser, then saves.
        activity.findViewById(R.id.done_view).performClick();
        idle();
        Bitmap result = doneAndRead(activity, "sticker_temp_file.jpeg");
        // Two rows are sampled over the middle half of the width. One is the stroke's row at
        // mid-height; the other lies an eighth of the height above it, where the stroke does not
        // reach.
        int y = result.getHeight() / 2, stroke = 0, sticker = 0;
        for (int x = result.getWidth() / 4; x < result.getWidth() * 3 / 4; x++) {
            if (!near(result.getPixel(x, y), Color.GREEN)) {
                stroke++;
            }
            if (!near(result.getPixel(x, y - result.getHeight() / 8), Color.GREEN)) {
                sticker++;
            }
        }
        // Off the stroke the sticker stays; under it the photo shows.
        assertTrue("sticker pixels off the stroke: " + sticker, sticker > 10);
        // Every sampled pixel on the stroke's row must show the green photo again.
        assertEquals(0, stroke);
    }

    /** Vertical stripes 5 px wide, black and white. */
    private static Bitmap stripes() {
        // 480 by 360 with black columns 5 px wide every 10 px, so x 0 to 4 is black and x 5 to 9
        // white.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int x = 0; x < 480; x += 10) {
            canvas.drawRect(x, 0, x + 5, 360, paint);
        }
        return bitmap;
    }

    /**
     * Gives the mean absolute red difference over x 60 to 419, which is 360 columns. For example,
     * a striped row flattened to grey 128 differs by about 127 in each column, and identical rows
     * give 0.
     */
    private static int rowDifference(Bitmap a, Bitmap b, int y) {
        int sum = 0;
        for (int x = 60; x < 420; x++) {
            sum += Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y)));
        }
        return sum / 360;
    }

    @Test
    public void aMosaicStrokePixelatesOnlyWhereItRuns() throws Exception {
        Bitmap photo = stripes();
        final BeautyActivity activity = open(photo);
        activity.findViewById(R.id.mosaic_layout).performClick();
        idle();
        // The pixelated and blurred copies are made off the main thread, under the panel's dialog.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The stroke crosses the view's vertical middle, which is row 180 of the 360-row photo.
        strokeAcross(activity.findViewById(R.id.mosaic_image));

        Bitmap result = doneAndRead(activity, "mosaic_temp_file.jpeg");
        Bitmap original = read(input);
        // Row 180, under the stroke, must differ from the stripes by more than 30 on average. Row
        // 20, far from it, must differ by less than 15.
        assertTrue(rowDifference(result, original, 180) > 30);
        assertTrue(rowDifference(result, original, 20) < 15);
    }

    @Test
    public void aDoodleStrokeIsDrawnIntoThePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        BeautyActivity activity = open(photo);
        activity.findViewById(R.id.doodle_layout).performClick();
        idle();
        // The doodle panel's done also writes mosaic_temp_file.jpeg.
        strokeAcross(activity.findViewById(R.id.draw_image));

        Bitmap result = doneAndRead(activity, "mosaic_temp_file.jpeg");
        // The default pen is black.
        assertTrue(near(result.getPixel(200, 150), Color.BLACK));
        assertTrue(near(result.getPixel(200, 20), Color.WHITE));
    }

    @SuppressWarnings("unchecked")
    private static List<FilterInfo> filterInfos(BeautyActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.filter_listView);
        // Reads the adapter's private filterInfos field by reflection, so the field name here must
        // match the adapter's.
        Field field = list.getAdapter().getClass().getDeclaredField("filterInfos");
        field.setAccessible(true);
        return (List<FilterInfo>) field.get(list.getAdapter());
    }

    @Test
    public void aFilterStartOpensTheFilterPanelListingBuiltInDownloadedAndMarketFilters() throws Exception {
        File downloads = new File(FilePaths.getFilesDirForFilterFile(app));
        downloads.mkdirs();
        // An empty file named Retro is placed in the folder for downloaded filters.
        new FileOutputStream(new File(downloads, "Retro")).close();
        String market = "[{\"market_type\":2,\"main_category\":[{\"main_category_name\":\"Film\",\"main_weight\":1,"
                + "\"category_list\":[{\"type_name\":\"Retro\",\"thum_img\":\"http://market.example/retro.jpg\","
                + "\"lq_img1\":\"\",\"lq_img2\":\"\",\"hq_img1\":\"\",\"hq_img2\":\"\",\"filter_file\":\"\","
                + "\"description_file\":\"http://market.example/retro.json\",\"weight\":1}]}]}]";
        // The market data, one category holding one entry, is stored under the preference key the
        // panel reads.
        PreferenceHelper.getLocalStatShared(app).edit().putString("filter_market_data", market).commit();

        final BeautyActivity activity = open(quadrants(), new Intent()
                .putExtra("from", "mediaPreviewFROM").putExtra("beauty_type", "filter").putExtra("apply_type", "retro"));
        assertNotNull(activity.findViewById(R.id.filter_listView));

        List<FilterInfo> infos = filterInfos(activity);
        // The expected list is "none", then the built-in codes from FilterCodeTable in order, then
        // exactly one more entry, retro, at the end.
        assertEquals(1 + FilterCodeTable.FILTER_CODES.size() + 1, infos.size());
        assertEquals("none", infos.get(0).getFilterTypeCode());
        assertEquals(FilterCodeTable.FILTER_CODES.get(0), infos.get(1).getFilterTypeCode());
        BeautyInfo retro = (BeautyInfo) infos.get(infos.size() - 1);
        assertEquals("retro", retro.getFilterTypeCode());
        // The market entry's thumbnail address becomes key, and its description address becomes
        // value.
        assertEquals("http://market.example/retro.jpg", retro.key);
        assertEquals("http://market.example/retro.json", retro.value);
        // The caller's filter is chosen once the panel reloads.
        await(() -> filterInfos(activity).get(filterInfos(activity).size() - 1).isSelected());
    }

    @Test
    public void saveWritesAPngInTheSaveFolderAndOpensTheResultPage() throws Exception {
        BeautyActivity activity = open(quadrants());
        activity.findViewById(R.id.save_share_button).performClick();

        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so starts other than
        // EditResultActivity are passed over until the result page appears.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && EditResultActivity.class.getName().equals(started[0].getComponent().getClassName()));
        Uri saved = started[0].getParcelableExtra("image_uri");
        File file = new File(saved.getPath());
        // The PNG lies directly in FileSaver's save folder and keeps the photo's 400 px width.
        assertEquals(new File(FileSaver.getSaveDir(app)), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        Bitmap png = read(file);
        assertEquals(400, png.getWidth());
        assertTrue(near(png.getPixel(20, 20), Color.RED));
    }

    @Test
    public void anEditRequestGetsTheSavedPngBack() throws Exception {
        // ACTION_EDIT carries the input as data, so open keeps it and adds no beauty_input_uri.
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(input), "image/jpeg");
        final BeautyActivity activity = open(quadrants(), edit);
        activity.findViewById(R.id.save_share_button).performClick();

        // The edit request ends with the activity finishing with RESULT_OK and the saved PNG's
        // path as its result data.
        await(activity::isFinishing);
        assertEquals(BeautyActivity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(file.getName().endsWith(".png"));
        assertNotEquals(0, file.length());
        assertTrue(near(read(file).getPixel(20, 20), Color.RED));
    }

    @Test
    public void retouchMergesAnEyeColourStickerAndSavesIt() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // As the editor's retouch button starts it.
        Intent intent = new Intent(app, FaceBeautyActivity.class).setData(Uri.fromFile(input)).putExtra("from", 10);
        final FaceBeautyActivity activity = Robolectric.buildActivity(FaceBeautyActivity.class, intent).setup().get();
        idle();
        // The eye button opens the eye-colour stickers, and the first one is then placed.
        activity.findViewById(R.id.btn_eye).performClick();
        idle();
        clickFirstItem(activity.findViewById(R.id.sticker_view_pager), R.id.sticker_item_iv);
        idle();

        final View stickers = activity.findViewById(R.id.sticker_photo_view);
        // The first done merges the sticker and hides the sticker view; the second saves and
        // finishes.
        activity.findViewById(R.id.done_view).performClick();
        await(() -> stickers.getVisibility() == View.GONE);
        activity.findViewById(R.id.done_view).performClick();
        await(activity::isFinishing);

        assertEquals(FaceBeautyActivity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(file.getName().endsWith(".png"));
        Bitmap result = read(file);
        // Changed pixels in the middle half of the white photo show the sticker was merged before
        // saving.
        int changed = 0;
        for (int x = result.getWidth() / 4; x < result.getWidth() * 3 / 4; x++) {
            for (int y = result.getHeight() / 4; y < result.getHeight() * 3 / 4; y++) {
                if (!near(result.getPixel(x, y), Color.WHITE)) {
                    changed++;
                }
            }
        }
        assertTrue("changed pixels: " + changed, changed > 200);
    }
}
