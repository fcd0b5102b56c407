package com.nordefen.photoeditor.gridcollages.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectFilterDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.MarketPIPActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.NamedIndexRange;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectPipFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.EffectStickerFragment;
import com.nordefen.photoeditor.gridcollages.market.fragment.FilterListFragment;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
    private Servers servers;

    @Before
    public void startServers() throws Exception {
        servers = Servers.start(new File(Servers.DATA_DIR), 0);
        System.setProperty("gridcollages.server", servers.baseUrl());
        EffectsActivity.entryFrom = -1;
    }

    @After
    public void stopServers() {
        System.clearProperty("gridcollages.server");
        servers.stop();
    }

    /** Runs the main looper, in steps of fake and real time, until done holds or 30 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static void clickAction(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void stickerTabListsTheServerCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("from", 132);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        final EffectStickerFragment stickers = fragment(activity, EffectStickerFragment.class);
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
        assertEquals("[Animals, Love]", titles.toString());
        assertNotNull(hearts);
        assertEquals("Hearts", hearts.language.categoryName);
        assertEquals(3, hearts.language.totalNum);
        assertFalse(stickers.getView().findViewById(R.id.effect_manual_refresh).isShown());
    }

    @Test
    public void withTheServerDownBothTabsOfferARetry() throws Exception {
        servers.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("from", 132);
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        final View stickerRetry = fragment(activity, EffectStickerFragment.class).getView().findViewById(R.id.effect_manual_refresh);
        final FilterListFragment filterTab = fragment(activity, FilterListFragment.class);
        final View filterRetry = filterTab.getView().findViewById(R.id.effect_manual_refresh);
        await(() -> stickerRetry.getVisibility() == View.VISIBLE && filterRetry.getVisibility() == View.VISIBLE);
        List<FilterCategoryDetail> filters = field(filterTab, "filters");
        assertEquals(2, filters.size());
    }

    @Test
    public void stickerDownloadFillsItsFolderAndApplyOpensTheEditor() throws Exception {
        BaseItem info = new BaseItem();
        info.categoryId = 142;
        info.categoryName = "Hearts";
        info.totalNum = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectStickerDetailActivity.class).putExtra("cate_info", info);
        final EffectStickerDetailActivity activity = Robolectric.buildActivity(EffectStickerDetailActivity.class, intent).setup().get();
        final AbsListView grid = activity.findViewById(R.id.gv_list);
        await(() -> grid.getAdapter().getCount() == 3);

        clickAction(activity);
        final File dir = new File(FileUtils.getFilesDirForSticker(activity), "sticker_id142");
        final Button action = activity.findViewById(R.id.btn_action);
        await(() -> action.isShown() && activity.getString(R.string.apply_txt).contentEquals(action.getText()));
        assertEquals(3, dir.list().length);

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
        assertEquals("[crayon, sketch, sunrise.filter, sunset.filter]", codes.toString());

        Intent detail = new Intent(activity, EffectFilterDetailActivity.class).putExtra("data", filters.get(2));
        final EffectFilterDetailActivity filterDetail = Robolectric.buildActivity(EffectFilterDetailActivity.class, detail).setup().get();
        clickAction(filterDetail);
        final File bundle = new File(FilePaths.getFilesDirForFilterFile(filterDetail), "sunrise.filter");
        final Button action = filterDetail.findViewById(R.id.btn_action);
        await(() -> action.isShown() && filterDetail.getString(R.string.apply_txt).contentEquals(action.getText()));
        assertTrue(bundle.length() > 0);
    }

    @Test
    public void pipFrameDownloadsAndUnpacks() throws Exception {
        MarketPIPActivity market = Robolectric.buildActivity(MarketPIPActivity.class).setup().get();
        final EffectPipFragment pips = fragment(market, EffectPipFragment.class);
        final RecyclerView list = pips.getView().findViewById(R.id.recycler_list);
        await(() -> pips.isDataLoaded() && list.getAdapter().getItemCount() > 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(market).getNextStartedActivity();
        FilterCategoryDetail frame = (FilterCategoryDetail) intent.getSerializableExtra("market");
        assertEquals("frame3", frame.typeCode);

        final EffectPIPDetailActivity detail = Robolectric.buildActivity(EffectPIPDetailActivity.class, intent).setup().get();
        clickAction(detail);
        final Button action = detail.findViewById(R.id.btn_action);
        await(() -> action.isShown() && detail.getString(R.string.apply_txt).contentEquals(action.getText()));
        assertTrue(new File(detail.getFilesDir() + "/pip_config//frame3/config.json").isFile());
    }

    @Test
    public void aFailedDownloadShowsTheErrorInsteadOfWaiting() throws Exception {
        FilterCategoryDetail frame = new FilterCategoryDetail();
        frame.typeCode = "frame9";
        frame.filterFile = "http://market.example/pip/frame9.zip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectPIPDetailActivity.class).putExtra("market", frame);
        final EffectPIPDetailActivity detail = Robolectric.buildActivity(EffectPIPDetailActivity.class, intent).setup().get();
        clickAction(detail);
        final Button action = detail.findViewById(R.id.btn_action);
        await(() -> action.isShown());
        assertEquals(detail.getString(R.string.market_download), action.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(detail.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }
}
