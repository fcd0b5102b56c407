/*
 * Sticker editing panel for the beauty editor. It builds sticker categories from bundled asset
 * folders and from downloaded folders on disk, shows them in a tabbed pager, and places the chosen
 * image on a StickerPhotoView laid over the current photo. updateViewFactory rebuilds the category
 * list (assets first, then disk folders whose file count matches market data, then up to three
 * recommendations) and refreshes the adapter and tab indicator. changedAlphaLayout switches the
 * bottom panels between sticker list, alpha slider and eraser controls, while a Handler sequences
 * delayed work such as jumping to a cached category and finishing a save once the merged bitmap is
 * written. done, reset and saveEdit report results to the hosting BeautyActivity through
 * hideListener.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SeekBar;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.StickerGroupPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.LegacyStickerPagerAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.color.BeautyConfig;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.BaseItem;
import com.nordefen.photoeditor.gridcollages.common.model.StickerCateBean;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.utils.BitmapUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.views.edit.EditFragment;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectStickerDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectsActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.LanguageIndex;
import com.nordefen.photoeditor.gridcollages.view.indicator.TabIconPageIndicator;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerBean;
import com.fentedex.photoedit.sticker.StickerData;
import com.fentedex.photoedit.sticker.StickerIcon;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.StickerPhotoView;

@SuppressLint("ValidFragment")
public class StickerEditFragment extends EditFragment {

    /**
     * String resource ids of the bundled categories. Each id names an asset folder when resolved
     * in English and gives the tab label when resolved in the current locale; the array is also
     * passed to the pager adapter.
     */
    private static final int[] categoryTitles = new int[]{
            R.string.sticker_emoji,
            R.string.sticker_animal,
            R.string.sticker_cartoon_emoji,
            R.string.sticker_cartoon_food
    };
    /**
     * Saved sticker placements received through updateStickerData; replayed onto stickerView with
     * restoreStickersMatrix when the view exists.
     */
    public ArrayList<StickerData> stickerData = new ArrayList<>();
    private final int initialPage = 1;
    private AssetManager assets;
    private StickerPhotoView stickerView;
    private TabIconPageIndicator categoryIndicator;
    /**
     * These four sizes are overwritten with zero in onCreateView, so the initial values only hold
     * until the view is created.
     */
    private int smallThumbWidth = 5;
    private int smallThumbHeight = 30;
    private int largeThumbWidth = 5;
    private int largeThumbHeight = 30;
    private boolean recommendsLoaded = false;
    private int pendingCount = 0;
    /**
     * One BeautyConfig per sticker category, rebuilt by updateViewFactory with the first entry
     * enabled and an intensity picked by label length.
     */
    private List<BeautyConfig> categoryItems;
    /**
     * Market sub-category info loaded in onCreateView; a downloaded folder is listed only when its
     * id and file count match an entry here.
     */
    private List<MarketSubCategoryInfo> marketSubCategories = new ArrayList<>();
    private LegacyStickerPagerAdapter stickerAdapter;
    /**
     * Backing list of the pager adapter; updateViewFactory clears and refills this same instance,
     * so the adapter keeps seeing current data.
     */
    private List<StickerCateBean> stickerCategories = new ArrayList<>();
    /**
     * Up to three recommended market categories offered for download; filled by listRecommends and
     * handed to the adapter next to the local categories.
     */
    private List<LanguageIndex> recommendItems = new ArrayList<>();
    private ViewPager stickerPager;
    private MarketDataLoader marketDataManager;
    /**
     * Tab index last reported by the indicator's page-change listener, -1 until a page is
     * selected. Reselecting this same tab toggles the pager instead of always opening it.
     */
    private int lastSelectedTab = -1;
    private View alphaControlLayout;
    private EraserSeekBar eraserSeekBar;
    private SeekBar alphaSeekBar;
    private View eraserLayout;
    private View eraserOpLayout;
    private View undoButton;
    private View recoverButton;
    private View eraserModeLayout;
    private View hardEraserButton;
    private View softEraserButton;
    private View typeListLayout;
    private int screenWidth;
    /**
     * Shared click handler for the eraser undo and recover buttons and the market icon.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Undo and recover change the eraser history, so the enabled state of both buttons is
            // refreshed right after each call.
            switch (view.getId()) {
                case R.id.btn_undo:
                    stickerView.undoEraser();
                    updateUndoAndRecoverEnable();
                    break;
                case R.id.btn_recover:
                    stickerView.recoverEraser();
                    updateUndoAndRecoverEnable();
                    break;

                // The market is started through the activity with request code 10, so its result
                // goes to the activity's onActivityResult rather than to this fragment.
                case R.id.sticker_market_iv:
                    Intent intent = new Intent(getActivity(), EffectsActivity.class);
                    intent.putExtra("market_type", 1);
                    intent.putExtra("from", 81);
                    getActivity().startActivityForResult(intent, 10);
                    break;
            }

        }
    };
    /**
     * When set through setNeedSaveEmpty, done runs saveEdit even if no sticker has been added.
     */
    private boolean needSaveEmpty = false;
    /**
     * Called from a sticker grid item; the pager is hidden only when the sticker was decoded and
     * added.
     */
    private StickerGroupPagerAdapter.StickerClickListener stickerClickListener = new StickerGroupPagerAdapter.StickerClickListener() {

        @Override
        public void onClick(int scrollPosition, StickerBean bean) {
            if (addStickerFromBean(scrollPosition, bean))
                stickerPager.setVisibility(View.GONE);
        }

    };
    /**
     * Copies the recommended category's id, name, cover and count into a BaseItem and opens the
     * detail screen, again through the activity with request code 10.
     */
    private LegacyStickerPagerAdapter.LegacyDownloadClickListener downloadClickListener = new LegacyStickerPagerAdapter.LegacyDownloadClickListener() {
        @Override
        public void onDownload(int position, LanguageIndex languageIndex) {
            BaseItem item = new BaseItem();
            item.categoryId = languageIndex.language.categoryId;
            item.categoryName = languageIndex.language.categoryName;
            item.coverImg = languageIndex.language.coverImg;
            item.totalNum = languageIndex.language.totalNum;

            Intent intent = new Intent(getActivity(), EffectStickerDetailActivity.class);
            intent.putExtra("from", "beautyRecommend");
            intent.putExtra("cate_info", item);
            getActivity().startActivityForResult(intent, 10);
        }
    };
    /**
     * Handler bound to the looper of the thread that creates the fragment; onDestroyView removes
     * all its pending messages and posted runnables.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 48 looks for the category matching cachedStickerId: a disk category
                // (type 17) matches when its name with sticker_id removed parses to that id, a
                // bundled one (type 16) when its category id equals it. Each match schedules
                // message 123 after 1200 ms. Example: a folder named sticker_id97 matches a cached
                // id of 97.
                case 48:
                    // Skipped while the fragment is not visible, so the cached id waits for the
                    // next resume or show.
                    if (isVisible()) {
                        if (cachedStickerId != -1) {
                            for (final StickerCateBean bean : stickerCategories) {
                                String cateName = bean.getCateName();
                                // A name that leaves a non-number after removing sticker_id throws
                                // NumberFormatException; it is logged and the loop moves on to the
                                // next category.
                                try {
                                    if (!TextUtils.isEmpty(cateName))
                                        if ((bean.getSrcType() == 17 && cachedStickerId == Integer.valueOf(cateName.replace("sticker_id", "")).intValue()) ||
                                                bean.getSrcType() == 16 && cachedStickerId == bean.getCategoryId()) {
                                            Message cc = new Message();
                                            cc.what = 123;
                                            cc.obj = bean;
                                            handler.sendMessageDelayed(cc, 1200);
                                        }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                // Message 123 carries the matched category; the adapter maps it to a page index
                // and the sticker list is opened on that page.
                case 123:
                    stickerPager.setCurrentItem(stickerAdapter.getItemPosition(msg.obj));
                    changedAlphaLayout(1);
                    break;
                // Message 1 finishes saveEdit after the merged bitmap is saved. Stickers are
                // cleared because the display now holds them, the loading dialog closes, and the
                // activity either saves its result directly (when ever opened from the main
                // sticker entry) or hides this panel; onSuccess follows 200 ms later.
                case 1:
                    stickerView.removeAllStickers();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (((BeautyActivity) getActivity()).isEverFrom("main_sticker")) {
                        ((BeautyActivity) getActivity()).saveResult();
                    } else {
                        hideListener.onHide(BeautyActivity.EditType.Sticker, true);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideListener.onSuccess(BeautyActivity.EditType.Sticker);
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
        }

    };
    private StaggeredGridLayoutManager gridLayoutManager;
    private View gestureGuideView;
    private JSONArray stickerNamesJson = null;
    /**
     * Category id to jump to once data is loaded; -1 means none. Set from outside through
     * setCacheTargetStickerId.
     */
    private int cachedStickerId = -1;

    public StickerEditFragment() {
    }

    /**
     * Adds one category per downloaded folder under the sticker files directory. A folder is used
     * only if its name contains sticker_id, the remainder parses to a number, and some market
     * sub-category has that id with totalNum equal to the folder's file count, so a partly
     * downloaded folder is skipped. Example: sticker_id97 holding 12 files is listed only if entry
     * 97 has totalNum 12.
     */
    private void loadStickerFoldersFromDisk() {
        List<StickerCateBean> beans = new ArrayList<>();

        String dirForSticker = FileUtils.getFilesDirForSticker(getBeautyActivity());
        File root = new File(dirForSticker);

        StringBuffer sb = new StringBuffer();
        // A missing directory is created and yields no categories; an existing but empty one makes
        // the method return at once.
        if (!root.exists()) {
            root.mkdirs();
            sb.append("root.mkdir").append("\n");
        } else {
            File[] files = root.listFiles();
            if (files == null || files.length <= 0) {
                sb.append("root list none").append("\n");
                return;
            }

            for (File file : files) {
                String name = file.getName();
                sb.append("--- " + name + "; " + file.getAbsolutePath()).append("\n");
                if (!name.contains("sticker_id")) continue;
                // A non-numeric remainder makes Integer.valueOf throw; there is no catch here, so
                // the exception propagates to the caller.
                int stickerId = Integer.valueOf(name.replace("sticker_id", ""));
                boolean flag = false;
                for (MarketSubCategoryInfo info : marketSubCategories) {
                    // Any single matching market entry is enough to accept the folder.
                    if ((info.categoryId == stickerId) && file.list().length == info.totalNum) {
                        flag = true;
                    }
                }
                if (flag) {
                    StickerCateBean bean = new StickerCateBean(name);
                    bean.setSrcType(17);
                    // Scans every entry of the names JSON; the last entry with a matching id sets
                    // the localized name, and a malformed entry ends the scan through the catch.
                    if (stickerNamesJson != null && stickerNamesJson.length() > 0) {
                        int k = 0;
                        try {
                            for (; k < stickerNamesJson.length(); k++) {
                                JSONObject jsonObject = (JSONObject) stickerNamesJson.get(k);
                                if (jsonObject.getInt("id") == stickerId)
                                    bean.setLanName(jsonObject.getString("name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Each file in the folder becomes a type 17 sticker whose path is built under
                    // the sticker directory, so addStickerFromBean can decode it with
                    // Drawable.createFromPath.
                    String[] beautyStickerNames = file.list();
                    List<StickerBean> stickerBeans = new ArrayList<>();
                    for (String beautyStickerName : beautyStickerNames) {
                        StickerBean stickerBean = new StickerBean(name);
                        stickerBean.setName(beautyStickerName);
                        stickerBean.setPath(dirForSticker + File.separator + name + File.separator + beautyStickerName);
                        stickerBean.setSrcType(17);
                        stickerBeans.add(stickerBean);
                        sb.append("------ " + beautyStickerName).append("\n");
                    }
                    // A category is added only when its folder produced at least one sticker.
                    if (stickerBeans.size() != 0) {
                        bean.setList(stickerBeans);
                        beans.add(bean);
                    }
                }
            }
        }
        // Merges by category name: a disk category whose name is already present is dropped. size
        // is read before the loop, so new beans are compared only against the categories that
        // existed beforehand, not against each other.
        int size = stickerCategories.size();
        for (int i = 0; i < beans.size(); i++) {
            StickerCateBean bean = beans.get(i);
            boolean flag = false;
            for (int k = 0; k < size; k++) {
                String cateName = stickerCategories.get(k).getCateName();
                if (cateName.equals(bean.getCateName())) flag = true;
            }
            if (!flag) stickerCategories.add(bean);
        }


    }

    /**
     * Builds one bundled category from a string resource: the English form of the string names the
     * asset folder, the current-locale form becomes the label, and each asset in the folder
     * becomes a type 16 sticker with a path relative to the asset root. Nothing is added when the
     * fragment is detached or the listing is null; an exception from the asset lookup is logged
     * and the category is skipped.
     */
    private void loadLocalizedCategory(int id) {
        final Activity activity = getActivity();
        if (activity == null)
            return;

        // English resources keep the asset folder name the same whatever language the app runs in.
        final Resources resources = AppUtils2.getLocalizedResources(activity, new Locale("en"));
        final String dirName = resources.getString(id);
        final String cateName = activity.getString(id);
        StickerCateBean bean = new StickerCateBean(cateName);
        bean.setSrcType(16);
        try {
            final String[] names = assets.list(dirName);
            if (names == null)
                return;

            List<StickerBean> list = new ArrayList<>();
            for (String name : names) {
                StickerBean stickerBean = new StickerBean(dirName);
                stickerBean.setName(name);
                stickerBean.setPath(dirName + File.separator + name);
                stickerBean.setSrcType(16);
                list.add(stickerBean);
            }
            bean.setList(list);
            stickerCategories.add(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the one-time gesture guide from its ViewStub. Both the i_know button and a tap on
     * the guide hide it and store 2 under sticker_edit_gesture_guide, so onViewCreated, which
     * shows it only for the default 1, will not show it again. The button writes with commit and
     * the guide tap with apply; both store the same value.
     */
    private void setupGestureGuide(final View root) {
        gestureGuideView = ((ViewStub) root.findViewById(R.id.ly_guide_sticker)).inflate();
        root.findViewById(R.id.edit_sticker_relat_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("sticker_edit_gesture_guide", 2).commit();
                if (gestureGuideView != null) {
                    gestureGuideView.setVisibility(View.GONE);
                }
            }
        });
        gestureGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureGuideView.setVisibility(View.GONE);
                PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("sticker_edit_gesture_guide", 2).apply();
            }
        });
    }

    /**
     * Decodes the chosen sticker and adds it to stickerView, returning true on success. Type 16
     * paths are opened from assets with the stream closed in finally even if decoding throws; type
     * 17 paths are read from the file system. A null drawable returns false, and any exception,
     * including one from logging a null bean, is swallowed and yields false. A bean of another
     * type adds nothing but returns true.
     */
    private boolean addStickerFromBean(int categoryId, StickerBean stickerBean) {
        try {
            LogUtil.logDebug("jdoe", "StickerOnclick::::" + stickerBean.toString());
            if (stickerBean != null) {
                if (16 == stickerBean.getSrcType()) {
                    InputStream ims = assets.open(stickerBean.getPath());
                    Drawable d;
                    try {
                        d = InputStream2Drawable(ims);
                    } finally {
                        ims.close();
                    }
                    if (d == null) return false;
                    stickerView.addSticker(new DrawableSticker(d, stickerBean.getPath()));
                } else if (17 == stickerBean.getSrcType()) {
                    Drawable mDrawable = Drawable.createFromPath(stickerBean.getPath());
                    if (mDrawable == null) return false;
                    stickerView.addSticker(new DrawableSticker(mDrawable, stickerBean.getPath()));

                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * BitmapFactory.decodeStream returns null when the stream cannot be decoded.
     */
    public Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Chains decodeStream and bitmap2Drawable; used for type 16 asset stickers.
     */
    public Drawable InputStream2Drawable(InputStream is) {
        Bitmap bitmap = InputStream2Bitmap(is);
        return this.bitmap2Drawable(bitmap);
    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        Drawable d = (Drawable) bd;
        return d;
    }

    /**
     * Switches the bottom panels by mode: 0 drops focus and hides the pager and alpha bar unless
     * stickerView is in its setting state; 1 drops focus and shows the pager; 2 shows the alpha
     * slider with the eraser off; 3 turns the eraser on and shows its size bar, hard/soft choice
     * and undo/recover; 4 returns to the category list and hides alpha and eraser controls. Other
     * values do nothing. Modes 2 to 4 use the panel views directly, so onViewCreated must have
     * found them.
     */
    public void changedAlphaLayout(int model) {
        switch (model) {
            case 2:
                if (stickerView != null) {
                    stickerView.setEraser(false);
                }
                typeListLayout.setVisibility(View.GONE);
                alphaControlLayout.setVisibility(View.VISIBLE);
                stickerPager.setVisibility(View.GONE);
                eraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserModeLayout.setVisibility(View.GONE);
                eraserSeekBar.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // Enabled states are refreshed before entering eraser mode so undo and recover
                // match the current sticker's history.
                updateUndoAndRecoverEnable();
                eraserModeLayout.setVisibility(View.VISIBLE);
                if (stickerView != null) {
                    stickerView.setEraser(true);
                }
                stickerPager.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the alpha row's space in the layout.
                alphaControlLayout.setVisibility(View.INVISIBLE);
                typeListLayout.setVisibility(View.GONE);
                eraserLayout.setVisibility(View.VISIBLE);
                eraserOpLayout.setVisibility(View.VISIBLE);
                eraserSeekBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                eraserModeLayout.setVisibility(View.GONE);
                typeListLayout.setVisibility(View.VISIBLE);
                eraserLayout.setVisibility(View.GONE);
                eraserOpLayout.setVisibility(View.GONE);
                eraserSeekBar.setVisibility(View.INVISIBLE);
                alphaControlLayout.setVisibility(View.GONE);
                break;
            case 1:
                if (stickerView != null) {
                    stickerView.cancelHandlingStickerFocus();
                }
                alphaControlLayout.setVisibility(View.GONE);
                stickerPager.setVisibility(View.VISIBLE);
                break;
            case 0:
                if (stickerView != null) {
                    // while a sticker is being edited the panels stay as they are
                    if (stickerView.isInOtherSetting()) {
                        break;
                    }
                    stickerView.cancelHandlingStickerFocus();
                }
                alphaControlLayout.setVisibility(View.GONE);
                stickerPager.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm action. In the setting state it only commits the current sticker operation and the
     * panel stays open; otherwise it merges stickers into the photo when at least one exists or
     * needSaveEmpty is set, and else just hides. Every path returns true.
     */
    @Override
    public boolean done() {
        if (stickerView.isInOtherSetting()) {
            stickerView.saveOperate();
        } else {
            if (stickerView.getStickerCount() > 0 || (needSaveEmpty && stickerView.getStickerCount() >= 0)) {
                saveEdit();
            } else {
                hideListener.onHide(BeautyActivity.EditType.Sticker);
            }
        }
        return true;
    }

    @Override
    protected boolean isChanged() {
        return stickerView.getStickerCount() > 0;
    }

    /**
     * Null-checked because stickerView is null before onViewCreated and after onDestroyView.
     */
    public boolean isInSetting() {
        return stickerView != null && stickerView.isInOtherSetting();
    }

    /**
     * Fills recommendItems from the cached market JSON for the current app language, but only when
     * the server market version equals the stored sticker version and that cache is not empty. It
     * takes the second MarketData of the parsed result, walks its categories in order, keeps
     * sub-categories whose id is one of three fixed values, and stops at three items.
     */
    protected void listRecommends() {
        String local = "market_data_" + AppUtils2.getInAppLanguage(getActivity());
        String market_data = PreferenceHelper.getLocalStickerDataShared(getActivity()).getString(local, "");
        if (!PreferenceHelper.getLocalStatShared(getActivity()).getString("server_market_version", "0")
                .equals(PreferenceHelper.getLocalStatShared(getActivity()).getString("current_sticker_version", "0"))
                || TextUtils.isEmpty(market_data)) {
            return;
        }

        MarketData marketData = marketDataManager.getMarketCategory(market_data).get(1);
        recommendItems.clear();
        // i is raised before the sub-category loop and j after it, so items from the first
        // category get i = 1 and j = 0.
        int i = 0;
        int j = 0;
        for (MarketCategory marketCategory : marketData.categories) {
            i++;
            for (final MarketSubCategoryInfo marketSubCategoryInfo : marketCategory.subCategories) {
                if (marketSubCategoryInfo.categoryId == 118 ||
                        marketSubCategoryInfo.categoryId == 97 ||
                        marketSubCategoryInfo.categoryId == 99) {
                    recommendItems.add(new LanguageIndex(2, j, i, marketSubCategoryInfo));
                }
                if (recommendItems.size() >= 3) {
                    break;
                }
            }
            j++;
            if (recommendItems.size() >= 3) {
                break;
            }
        }
    }

    /**
     * Loads market sub-category info before the view exists, since loadStickerFoldersFromDisk
     * matches folders against it; the thumbnail sizes are zeroed on each creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        smallThumbWidth = 0;
        smallThumbHeight = 0;
        largeThumbWidth = 0;
        largeThumbHeight = 0;

        marketDataManager = new MarketDataLoader(getActivity());
        marketSubCategories.clear();
        marketSubCategories.addAll(marketDataManager.initMarketSubCategoryData());
        return inflater.inflate(R.layout.fragment_image_edit_sticker, container, false);
    }

    @Override
    public void onDestroyView() {

        // Pending handler work is dropped first so no queued save step or jump runs after
        // stickerView is destroyed and set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (stickerView != null) {
            stickerView.destroy();
            stickerView = null;
        }

        super.onDestroyView();
    }

    /**
     * On becoming visible again the view is reset: stickers removed, the current display bitmap
     * set as background, categories rebuilt, and message 48 sent at once when a positive target id
     * is cached or after one second otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            stickerView.removeAllStickers();
            stickerView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));
            reLoadStickerData(true);
            if (cachedStickerId > 0 && !"".equals(cachedStickerId))
                handler.sendEmptyMessage(48);
            else
                handler.sendEmptyMessageDelayed(48, 1000);
        }
    }

    @Override
    protected void onHide() {
        if (gestureGuideView != null && gestureGuideView.getVisibility() == View.VISIBLE) {
            gestureGuideView.setVisibility(View.GONE);
            PreferenceHelper.getLocalSettingShared(getActivity()).edit().putInt("sticker_edit_gesture_guide", 2).apply();
        } else {
            hideListener.onHide(BeautyActivity.EditType.Sticker);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reLoadStickerData(true);
        Log.d("jdoe", "ActivityResult:onResume---" + isInSetting());
        if (!isInSetting()) {
            if (cachedStickerId > 0 && !"".equals(cachedStickerId))
                handler.sendEmptyMessage(48);
            else
                handler.sendEmptyMessageDelayed(48, 1000);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getMagicImageDisplay() == null) return;
        // The guide shows while the stored value is the default 1; dismissing it stores 2.
        if (PreferenceHelper.getLocalSettingShared(getActivity()).getInt("sticker_edit_gesture_guide", 1) == 1) {
            setupGestureGuide(view);
        } else if (gestureGuideView != null) {
            gestureGuideView.setVisibility(View.GONE);
        }
        alphaControlLayout = view.findViewById(R.id.alpha_control_layout);
        eraserModeLayout = view.findViewById(R.id.eraser_soft_hard_ly);

        hardEraserButton = view.findViewById(R.id.btn_hard_eraser);
        softEraserButton = view.findViewById(R.id.btn_soft_eraser);
        // The hard eraser starts selected; the two buttons act as a pair and choose setBlur(false)
        // or setBlur(true) on stickerView.
        hardEraserButton.setSelected(true);
        hardEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hardEraserButton.setSelected(true);
                softEraserButton.setSelected(false);
                stickerView.setBlur(false);
            }
        });
        softEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softEraserButton.setSelected(true);
                hardEraserButton.setSelected(false);
                stickerView.setBlur(true);
            }
        });

        alphaSeekBar = ((SeekBar) view.findViewById(R.id.sticker_alpha_seek_bar));
        stickerView = (StickerPhotoView) view.findViewById(R.id.sticker_photo_view);
        screenWidth = DeviceUtils.getScreenPix(getActivity()).widthPixels;

        view.findViewById(R.id.sticker_market_iv).setOnClickListener(tabClickListener);


        // Taps on the photo, long clicks and taps outside it all fall back to mode 0, which closes
        // the pager unless a sticker is in its setting state.
        stickerView.registerOnPhotoTapListener(new StickerPhotoView.PairConsumer<Float, Float>() {
            @Override
            public void consume(Float aFloat, Float aFloat2) {
                changedAlphaLayout(0);
            }
        });
        stickerView.registerOnPhotoLongClickListener(new StickerPhotoView.ValueConsumer<View>() {
            @Override
            public void consume(View view) {
                changedAlphaLayout(0);
            }
        });
        stickerView.registerOnOutsidePhotoTapListener(new Runnable() {
            @Override
            public void run() {
                changedAlphaLayout(0);
            }
        });

        eraserOpLayout = view.findViewById(R.id.eraser_op_rl);
        undoButton = view.findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(tabClickListener);
        recoverButton = view.findViewById(R.id.btn_recover);
        recoverButton.setOnClickListener(tabClickListener);
        eraserSeekBar = ((EraserSeekBar) view.findViewById(R.id.sticker_eraser_size_seekbar));
        // Eraser size follows the seek position; the second argument is always 0 here.
        eraserSeekBar.setOnSeekPositionListener(new EraserSeekBar.SeekPositionListener() {
            @Override
            public void onSeek(int position) {
                stickerView.setEraserSize(position, 0);
            }
        });
        eraserLayout = view.findViewById(R.id.sticker_eraser_rl);
        typeListLayout = view.findViewById(R.id.type_list_rl);
        stickerView.setStickerIcons(getBeautyActivity(), StickerIcon.StickerIconType.values());
        stickerView.setBackgroundColor(0);
        stickerView.setStickerViewLocked(false);
        stickerView.setStickerViewConstrained(false);
        // On a focus change in the setting state, the alpha bar shows the new sticker's
        // transparency as 255 minus alpha, so a fully opaque sticker (alpha 255) puts the bar at
        // 0.
        stickerView.registerOnFocusListener(new StickerPhotoView.PairConsumer<Sticker, Sticker>() {
            @Override
            public void consume(Sticker previousSticker, Sticker newSticker) {
                if (stickerView.isInOtherSetting()) {
                    if (newSticker != null && newSticker instanceof DrawableSticker) {
                        alphaSeekBar.setProgress(255 - ((DrawableSticker) newSticker).getAlpha());
                    }
                }
                updateUndoAndRecoverEnable();
            }
        });
        stickerView.registerStickerListener(StickerPhotoView.StickerEvent.OnEraserEnd, new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker sticker) {
                updateUndoAndRecoverEnable();
            }
        });

        // The view's OtherSetting event opens the setting panel in mode 2, the alpha controls.
        StickerPhotoView.ValueConsumer otherSetting = new StickerPhotoView.ValueConsumer<Sticker>() {
            @Override
            public void consume(Sticker sticker) {
                showSetting(2);
            }
        };
        stickerView.registerStickerListener(StickerPhotoView.StickerEvent.OtherSetting, otherSetting);
        stickerView.setBackgroundImageBitmap(BitmapUtils.getDisplayBitmap(getBeautyActivity(), getMagicImageDisplay()));

        assets = getActivity().getAssets();
        // Inverse of the focus mapping: progress 100 sets alpha 155, and invalidate redraws with
        // the new value. No selection or a non-drawable sticker is ignored.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof DrawableSticker) {
                    ((DrawableSticker) sticker).setAlpha(255 - progress);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        categoryItems = new ArrayList<>();
        // Loading dialog owned by the activity; shown by saveEdit and dismissed by handler message
        // 1.
        dialog = ((BeautyActivity) getActivity()).loadingDialog;
        /////////////////////sticker/////////////////////////////////////
        stickerPager = (ViewPager) view.findViewById(R.id.sticker_view_pager);
        stickerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            int scrollPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });


        categoryIndicator = (TabIconPageIndicator) view.findViewById(R.id.sticker_main_indicator);
        // The adapter gets the same list instances that updateViewFactory refills, so
        // notifyDataSetChanged there is enough to show new data.
        stickerAdapter = new LegacyStickerPagerAdapter(getBeautyActivity(), categoryTitles, stickerCategories, recommendItems);
        stickerAdapter.setOnStickerItemClickedListener(stickerClickListener);
        stickerAdapter.setOnDownloadClickListener(downloadClickListener);
        stickerPager.setAdapter(stickerAdapter);
        // Tapping a different tab always opens the pager; tapping the current tab again toggles it
        // between shown (mode 1) and hidden (mode 0). The pager then moves to the tapped position.
        categoryIndicator.setOnTabReselectedListener(new TabIconPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position != lastSelectedTab) {
                    changedAlphaLayout(1);
                } else {
                    if (stickerPager.getVisibility() == View.GONE) {
                        changedAlphaLayout(1);
                    } else {
                        changedAlphaLayout(0);
                    }
                }
                stickerPager.setCurrentItem(position);
            }
        });
        categoryIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changedAlphaLayout(1);
                lastSelectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Reads the localized market sticker names used to label disk categories; if the stored text
     * is not a valid JSON array the exception is logged and stickerNamesJson keeps its previous
     * value. With flag true the whole category list is rebuilt.
     */
    public void reLoadStickerData(boolean flag) {
        try {
            stickerNamesJson =
                    new JSONArray(PreferenceHelper.getLocalStickerDataShared(getActivity()).getString("market_sticker_names_" + AppUtils2.getInAppLanguage(getActivity()), ""));
        } catch (Exception e) {
            e.printStackTrace();
        } //动态数据
        if (flag) updateViewFactory();
    }

    @Override
    public void reset() {
        if (stickerView.isInOtherSetting()) {
            stickerView.cancelOperate();
        } else {
            stickerView.removeAllStickers();
            hideListener.onDiscard(BeautyActivity.EditType.Sticker);
            hideListener.onHide(BeautyActivity.EditType.Sticker);
        }
    }

    /**
     * Logs one analytics event per sticker with its name, then shows the loading dialog unless the
     * activity was ever opened from the main sticker entry. The merged bitmap is built
     * asynchronously; its callback puts it on the display, saves it as a JPEG in the temp edit
     * folder, stores the returned Uri as the display's origin and sends message 1 to finish.
     */
    public void saveEdit() {
        HashMap<String, String> params21 = new HashMap<>();
        for (Sticker sticker : stickerView.getStickers()) {
            if (sticker != null) {
                // The same map instance is reused, so each event carries only the current
                // sticker's name.
                params21.put("sticker_used", ((DrawableSticker) sticker).getmName());
                FlurryAgent.logEvent("EditSticker", params21);
            }
        }

        if (!((BeautyActivity) getActivity()).isEverFrom("main_sticker")) {
            dialog.setLoadingText(getString(R.string.loading_title));
            dialog.show();
        }
        stickerView.asyncCreateBitmapWithInitialScale(new StickerPhotoView.ValueConsumer<Bitmap>() {
            @Override
            public void consume(Bitmap bitmap1) {
                StickerEditFragment.this.getMagicImageDisplay().setImageBitmap(bitmap1);
                Uri uri = PictureSaver.savePicture(bitmap1, FilePaths.encodeTempEditFolder(getBeautyActivity()) + File.separator + "sticker_temp_file.jpeg");
                getMagicImageDisplay().setmOriginBitmapUri(uri);
                // Finishing goes through the handler so the dialog and listener calls run on its
                // looper whatever thread delivers this callback.
                handler.sendEmptyMessage(1);
            }
        });


    }

    /**
     * Only stored here; the jump happens on the next message 48, sent from onResume or
     * onHiddenChanged.
     */
    public void setCacheTargetStickerId(int stickerId) {
        cachedStickerId = stickerId;
    }

    public void setNeedSaveEmpty(boolean needSaveEmpty) {
        this.needSaveEmpty = needSaveEmpty;
    }

    /**
     * Enters the setting state for the current sticker: the activity shows its setting bar, the
     * alpha bar is synced to the sticker's alpha, and the panels switch to the given mode.
     */
    protected void showSetting(int mode) {
        ((BeautyActivity) getActivity()).showSettingBottom();
        stickerView.setInOtherSetting(true);
        Sticker sticker = stickerView.getCurrentSticker();
        if (stickerView.isInOtherSetting() && sticker != null) {
            if (sticker instanceof DrawableSticker) {
                alphaSeekBar.setProgress(255 - ((DrawableSticker) sticker).getAlpha());
            }
        }
        changedAlphaLayout(mode);
    }

    /**
     * Keeps a copy of non-empty saved sticker data and restores it onto the view at once if the
     * view exists; null or empty input leaves the previous data untouched.
     */
    public void updateStickerData(ArrayList<StickerData> stickerData) {
        StringBuffer sb = new StringBuffer();
        if (stickerData != null) {
            for (StickerData data : stickerData)
                sb.append(data.toString()).append("\n");
            Log.d("jdoe", "beautyFrom.data(2):" + sb.toString());
        }

        if (stickerData == null || stickerData.size() == 0) return;
        this.stickerData.clear();
        this.stickerData.addAll(stickerData);
        Log.d("jdoe", "beautyFrom.data(3):" + this.stickerData.size() + ";" + (stickerView != null));
        if (stickerView != null && this.stickerData != null && this.stickerData.size() > 0) {
            stickerView.restoreStickersMatrix(this.stickerData);
        }
    }

    /**
     * Needs onViewCreated to have found both buttons; called after each eraser stroke, focus
     * change, undo and recover.
     */
    protected void updateUndoAndRecoverEnable() {
        undoButton.setEnabled(stickerView.isCanUndo());
        recoverButton.setEnabled(stickerView.isCanRecover());
    }

    /**
     * Rebuilds everything the pager shows in this order: bundled asset categories, one per
     * categoryTitles entry, then downloaded disk categories, then recommendations. The order
     * matters because a disk category is added only when no earlier category has the same name.
     */
    public void updateViewFactory() {
        if (stickerCategories == null) stickerCategories = new ArrayList<>();
        else {
            int sizeStickerCate = stickerCategories.size();
            stickerCategories.clear();
        }
        for (int id : categoryTitles) {
            loadLocalizedCategory(id);
        }
        loadStickerFoldersFromDisk();
        listRecommends();

        if (categoryItems == null) {
            categoryItems = new ArrayList<>();
        } else {
            categoryItems.clear();
        }


        // Intensity grows with label length: under 9 characters LEVEL_LOW, 9 to 14 LEVEL_MID, 15
        // or more LEVEL_HIGH, each converted from dp to pixels. Only the first category starts
        // enabled.
        for (int i = 0; i < stickerCategories.size(); i++) {
            final BeautyConfig item = new BeautyConfig();
            item.label = stickerCategories.get(i).getCateName();
            item.enabled = i == 0;
            if (item.label.length() < 9)
                item.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_LOW);
            else if (item.label.length() < 15)
                item.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_MID);
            else item.intensity = DeviceUtils.dpToPx(getActivity(), BeautyConfig.LEVEL_HIGH);
            categoryItems.add(item);
        }

        gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        // Removes each recommendation that stickerCategories reports as contained, as decided by
        // the elements' equals.
        for (Iterator<LanguageIndex> it = recommendItems.iterator(); it.hasNext(); ) {
            LanguageIndex item = it.next();
            if (stickerCategories.contains(item)) {
                it.remove();
            }
        }
        // stickerAdapter is null when onViewCreated returned early, so only the data lists are
        // refreshed then; otherwise the indicator is re-bound so its tabs match the new page
        // count.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
            categoryIndicator.setViewPager(stickerPager);
            categoryIndicator.notifyDataSetChanged();
        }


    }
}
