/*
 * Runs the market screens against a local content server started once for the class, whose address
 * reaches OkHttpManager through a system property set before the app starts. Each test opens a
 * sticker, filter, PIP or art screen, waits with await for background fetches, reads private lists
 * by reflection, then clicks the action button once to download and again to apply.
 * EffectsActivity.entryFrom is static, so it is reset before every test, and the server-down test
 * restores the property it changes.
 */
package com.nordefen.photoeditor.gridcollages.market;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.fentedex.cfilter.utils.FilePaths;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.camera.activity.SimpleCameraActivity;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectFilterDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.MarketPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.NamedIndexRange;
import com.nordefen.photoeditor.gridcollages.market.fragment.ArtListFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectPipFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectStickerFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.FilterListFragment;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;
import com.nordefen.photoeditor.gridcollages.market.svg.ShapeParser;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market jobs against the replacement content server: lists, downloads and what Apply opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Shared by every test in the class; started in startServers and stopped in stopServers.
     */
    private static Servers servers;

    /** Before the app starts, so its own start-up fetches reach the replacement server too. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Serves the market data found under DATA_DIR; baseUrl gives the address the app is
        // pointed at.
        servers = Servers.start(new File(Servers.DATA_DIR), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
    }

    /** The property stays set: a fetch still running then fails here, not on the network. */
    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void noEntry() {
        // Reset to -1 so an entry value set by one test cannot steer the next one.
        EffectsActivity.entryFrom = -1;
    }

    /** Runs the main looper, in steps of fake and real time, until done holds or 30 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        // A 30 s wall-clock deadline for the whole wait.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Fake time fires the app's posted delays; the real sleep gives network and worker
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test if none is
     * attached.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads a field declared on the owner's own class, not an inherited one, and casts it
     * unchecked to whatever type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static void clickAction(Activity activity) {
        // Idles first so pending UI updates have settled before the action button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void stickerTabListsTheServerCategories() throws Exception {
        // 132 as the from extra opens the screen on its sticker tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("from", 132);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        final EffectStickerFragment stickers = fragment(activity, EffectStickerFragment.class);
        // The field holds the fragment's live list, so await sees it grow as the server's answer
        // arrives.
        final List<Object> items = field(stickers, "items");
        await(() -> items.size() > 2);

        List<String> titles = new ArrayList<>();
        LanguageIndex hearts = null;
        for (Object item : items) {
            if (item instanceof NamedIndexRange) {
                titles.add(((NamedIndexRange) item).name);
            } else if (item instanceof LanguageIndex && ((LanguageIndex) item).language.categoryId == 142) {
                hearts = (LanguageIndex) item;
            }
        }
        // Only the section titles, in list order.
        assertEquals("[Animals, Love]", titles.toString());
        assertNotNull(hearts);
        assertEquals("Hearts", hearts.language.categoryName);
        assertEquals(3, hearts.language.totalNum);
        // The retry button stays hidden when the fetch succeeded.
        assertFalse(stickers.getView().findViewById(R.id.effect_manual_refresh).isShown());
    }

    @Test
    public void withTheServerDownBothTabsOfferARetry() throws Exception {
        // The app's start-up fetch ends by stamping its time; were it still running, it could
        // cache the lists again after they are dropped.
        final Application app = RuntimeEnvironment.getApplication();
        // Waits for the start-up fetch's time stamp, so it cannot refill the caches cleared below.
        await(() -> PreferenceHelper.getLocalStatShared(app).contains("last_market_update_time"));
        // Nothing listens on the discard port; the lists cached at start-up are dropped.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:9");
        PreferenceHelper.getLocalStickerDataShared(app).edit().clear().commit();
        PreferenceHelper.getLocalStatShared(app).edit().remove("filter_market_data").commit();
        // finally restores the real server's address so later tests still reach it.
        try {
            serverDown();
        } finally {
            System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
        }
    }

    private void serverDown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("from", 132);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        final View stickerRetry = fragment(activity, EffectStickerFragment.class).getView().findViewById(R.id.effect_manual_refresh);
        final FilterListFragment filterTab = fragment(activity, FilterListFragment.class);
        final View filterRetry = filterTab.getView().findViewById(R.id.effect_manual_refresh);
        // Both tabs must show their retry buttons.
        await(() -> stickerRetry.getVisibility() == View.VISIBLE && filterRetry.getVisibility() == View.VISIBLE);
        List<FilterCategoryDetail> filters = field(filterTab, "filters");
        // Only the two filters shipped with the app remain when the server is unreachable.
        assertEquals(2, filters.size());
    }

    @Test
    public void stickerDownloadFillsItsFolderAndApplyOpensTheEditor() throws Exception {
        // A category built by hand to match the server's category 142 with its 3 stickers.
        BaseItem info = new BaseItem();
        info.categoryId = 142;
        info.categoryName = "Hearts";
        info.totalNum = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectStickerDetailActivity.class).putExtra("cate_info", info);
        final EffectStickerDetailActivity activity = Robolectric.buildActivity(EffectStickerDetailActivity.class, intent).setup().get();
        final AbsListView grid = activity.findViewById(R.id.gv_list);
        // Waits for the three stickers to be listed.
        await(() -> grid.getAdapter().getCount() == 3);

        // The first click starts the download.
        clickAction(activity);
        final File dir = new File(FileUtils.getFilesDirForSticker(activity), "sticker_id142");
        final Button action = activity.findViewById(R.id.btn_action);
        // The button changes its label to apply once the download has finished.
        await(() -> action.isShown() && activity.getString(R.string.apply_txt).contentEquals(action.getText()));
        // Each of the 3 stickers lands as one file in the category's folder.
        assertEquals(3, dir.list().length);

        // The second click applies the category and opens the editor in sticker mode.
        action.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(142, next.getIntExtra("use_sticker_id", -1));
        assertEquals("sticker", next.getStringExtra("beauty_type"));
    }

    @Test
    public void filterTabListsBuiltInsThenServerFiltersAndAFilterDownloadLandsItsBundle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("from", 133);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        final List<FilterCategoryDetail> filters = field(fragment(activity, FilterListFragment.class), "filters");
        await(() -> filters.size() > 2);
        List<String> codes = new ArrayList<>();
        for (FilterCategoryDetail f : filters) {
            codes.add(f.typeCode);
        }
        // The two built-in filters come first, then the server's two in order.
        assertEquals("[crayon, sketch, sunrise.filter, sunset.filter]", codes.toString());

        // Index 2 is sunrise.filter, the first filter from the server.
        Intent detail = new Intent(activity, EffectFilterDetailActivity.class).putExtra("data", filters.get(2));
        final EffectFilterDetailActivity filterDetail = Robolectric.buildActivity(EffectFilterDetailActivity.class, detail).setup().get();
        clickAction(filterDetail);
        final File bundle = new File(FilePaths.getFilesDirForFilterFile(filterDetail), "sunrise.filter");
        final Button action = filterDetail.findViewById(R.id.btn_action);
        await(() -> action.isShown() && filterDetail.getString(R.string.apply_txt).contentEquals(action.getText()));
        // A non-empty file means the bundle was written.
        assertTrue(bundle.length() > 0);
    }

    @Test
    public void pipFrameDownloadsAndUnpacks() throws Exception {
        // PipConfigLoader.pipRootDir keeps the files folder of the test that first loaded it, as a
        // device keeps one for the process, while each test has its own: this test's pip folder
        // is linked to that one.
        Path here = Paths.get(FilePaths.getFilesDirForPipFile(RuntimeEnvironment.getApplication()));
        // pipRootDir is a static value kept from the first test that loaded the class.
        Path root = Files.createDirectories(Paths.get(PipConfigLoader.pipRootDir));
        if (!here.equals(root)) {
            Files.createDirectories(here.getParent());
            // The symbolic link sends files written under this test's folder to that kept root.
            Files.createSymbolicLink(here, root);
        }
        MarketPIPActivity market = Robolectric.buildActivity(MarketPIPActivity.class).setup().get();
        final EffectPipFragment pips = fragment(market, EffectPipFragment.class);
        final RecyclerView list = pips.getView().findViewById(R.id.recycler_list);
        // Waits until the fragment reports its data loaded and the list holds more than 3 items.
        await(() -> pips.isDataLoaded() && list.getAdapter().getItemCount() > 3);
        // The list is measured and laid out by hand at 720 x 4000 so the holder at position 3
        // exists to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(market).getNextStartedActivity();
        // The clicked item's detail intent carries the frame as a serializable extra.
        FilterCategoryDetail frame = (FilterCategoryDetail) intent.getSerializableExtra("market");
        assertEquals("frame3", frame.typeCode);

        final EffectPIPDetailActivity detail = Robolectric.buildActivity(EffectPIPDetailActivity.class, intent).setup().get();
        clickAction(detail);
        final Button action = detail.findViewById(R.id.btn_action);
        await(() -> action.isShown() && detail.getString(R.string.apply_txt).contentEquals(action.getText()));
        // The download succeeded only if the frame's config.json was unpacked into its own folder.
        assertTrue(new File(detail.getFilesDir() + "/pip_config//frame3/config.json").isFile());
    }

    @Test
    public void aFailedDownloadShowsTheErrorInsteadOfWaiting() throws Exception {
        FilterCategoryDetail frame = new FilterCategoryDetail();
        frame.typeCode = "frame9";
        // The .example domain is reserved and never resolves, so this download fails.
        frame.filterFile = "http://market.example/pip/frame9.zip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectPIPDetailActivity.class).putExtra("market", frame);
        final EffectPIPDetailActivity detail = Robolectric.buildActivity(EffectPIPDetailActivity.class, intent).setup().get();
        clickAction(detail);
        final Button action = detail.findViewById(R.id.btn_action);
        // The button reappears once the failure has been handled.
        await(() -> action.isShown());
        assertEquals(detail.getString(R.string.market_download), action.getText().toString());
        // On failure the button reverts to its download label, the progress bar is gone and a
        // toast shows the download error.
        assertEquals(View.GONE, detail.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(detail.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pipEditorSavesThePhotoInTheFrameAsAPng() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the editor may read the photo and write its result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // 600 x 800, its left half red and its right half blue.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 300, 800);
        canvas.drawColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(app, EffectPIPActivity.class)
                .putExtra("imgUri", Uri.fromFile(photo).toString())
                .putExtra("zipFileName", "frame0");
        // Today's stats pings are sent: a first one sleeps 15 s on its thread, which moves Robolectric's
        // clock past the editor's delayed start before its view is laid out.
        int today = CommonUtils.getTodayDayInYear();
        // Stamping both stats days as today counts today's pings as already sent.
        PreferenceHelper.getLocalStatShared(app).edit().putInt("used_day", today).putInt("used_day_base", today).commit();
        final EffectPIPActivity activity = Robolectric.buildActivity(EffectPIPActivity.class, intent).setup().visible().get();
        // The editor clears bottomBarPending once its delayed start has run.
        await(() -> !(Boolean) field(activity, "bottomBarPending"));

        // A drag inside the shape moves the photo a quarter of the view to the right.
        View surface = activity.findViewById(R.id.surface_view_pip);
        int width = surface.getWidth();
        int y = surface.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // Down at the middle, a move to three quarters, then up: a drag of width / 4 to the right.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width * 3 / 4, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * 3 / 4, y, 0));

        activity.findViewById(R.id.ll_magic_save).performClick();
        // Saving runs off the main thread, so the test waits for the result screen's intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditResultActivity.class.getName(), result.getComponent().getClassName());
        File saved = new File(((Uri) result.getParcelableExtra("image_uri")).getPath());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // frame0 is 300 x 400: the saved picture is as wide as the view, with the frame's shape.
        int height = width * 400 / 300;
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        // Its background outside the hexagon (30..270 of 300 across the middle row).
        Bitmap background = BitmapFactory.decodeFile(PipConfigLoader.getConfigDirPath(app, "frame0") + "bg.png");
        int frameColour = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // A top-left pixel and one at the right edge's middle both lie outside the hexagon and
        // must show the frame's background.
        assertTrue(near(frameColour, png.getPixel(2, 2)));
        assertTrue(near(frameColour, png.getPixel(width - 2, height / 2)));
        // The photo, scaled to cover the frame's 300 x 400, starts at the hexagon's left edge (0.1
        // of the width): its red half ends near 0.57, or 0.82 after the drag. Red at 0.75, blue at 0.88.
        assertTrue(near(Color.RED, png.getPixel(width * 3 / 4, height / 2)));
        assertTrue(near(Color.BLUE, png.getPixel(width * 88 / 100, height / 2)));
    }

    /** A frame layout whose polygon is written with ", " and a leading space still gives its three corners. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pipLayoutPolygonWithSpacedPointsGivesItsCorners() throws Exception {
        String layout = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"400\">"
                + "<polygon points=\" 90, 40 210,40 270,200\"/></svg>";
        // The polygon's points are written with a leading space and a comma plus space, both of
        // which the parser must accept.
        List<android.graphics.Path> paths = ShapeParser.parseXMLWithPull(layout);
        assertEquals(1, paths.size());
        // Each point of the outline comes as (fraction of length, x, y).
        float[] p = paths.get(0).approximate(1f);
        // Three points of three numbers each give 9 values; p[1], p[2], p[4], p[5], p[7], p[8] are
        // the corners' x and y.
        assertEquals(9, p.length);
        assertArrayEquals(new float[]{90, 40, 210, 40, 270, 200}, new float[]{p[1], p[2], p[4], p[5], p[7], p[8]}, 0.01f);
    }

    /**
     * Each channel may differ by up to 39, enough for JPEG loss and scaling.
     */
    private static boolean near(int expected, int color) {
        return Math.abs(Color.red(expected) - Color.red(color)) < 40
                && Math.abs(Color.green(expected) - Color.green(color)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 40;
    }

    @Test
    public void anArtStyleUnlocksAfterItsWaitAndApplyOpensTheSimpleCamera() throws Exception {
        EffectArtActivity list = Robolectric.buildActivity(EffectArtActivity.class).setup().get();
        ArtListFragment arts = fragment(list, ArtListFragment.class);
        List<IntValueBean> styles = field(arts, "artList");
        // Index 2 is style3, which starts out not yet unlocked.
        MagicStyleInfo style3 = (MagicStyleInfo) styles.get(2);
        assertEquals("style3", style3.name);
        assertFalse(style3.isFakeLocal);
        arts.onItemClick(2, style3, false);
        ShadowActivity.IntentForResult detailIntent = shadowOf(list).getNextStartedActivityForResult();
        // The detail screen is started for a result with request code 34.
        assertEquals(34, detailIntent.requestCode);

        EffectArtDetailActivity detail = Robolectric.buildActivity(EffectArtDetailActivity.class, detailIntent.intent).setup().get();
        // The first click starts the unlock wait.
        clickAction(detail);
        // Not yet unlocked after 5 s, unlocked after 8 s: the wait ends between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(AppUtils2.getFakeLocalArts(detail).contains("style3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppUtils2.getFakeLocalArts(detail).contains("style3"));

        // The second click applies the style, opening the simple camera with style3 as its extra.
        clickAction(detail);
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(SimpleCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("style3", ((MagicStyleInfo) camera.getSerializableExtra("apply_style")).name);
    }
}
