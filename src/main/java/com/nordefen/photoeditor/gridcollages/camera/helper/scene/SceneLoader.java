/*
 * A lazily created singleton that builds the list of sticker scene categories from bundled assets
 * and from cached market data, gets each downloadable category's material list from a two-hour
 * cache or the network, and then downloads missing files on background tasks. loadData sets the
 * order: clear the list, add asset scenes, add market scenes, index files already on disk, then
 * refresh materials. Every category reports through markSceneReady, and once all have reported,
 * downloads start for the incomplete ones. Each downloaded file arrives as a handler message, and
 * a category is rescanned from disk once its count reaches the expected total. An optional
 * listener hears about index updates and download results.
 */
package com.nordefen.photoeditor.gridcollages.camera.helper.scene;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.camera.render.StickerIntroStore;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.SceneCategory;
import com.nordefen.photoeditor.gridcollages.common.model.StickerGroup;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeGroup;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeItem;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.StringCallback;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.fentedex.photoedit.sticker.StickerBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneLoader implements Handler.Callback {
    private String categoryTag = "market_category_detail";
    private SceneLoadListener listener;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private static SceneLoader instance;
    /**
     * Categories in load order. Some methods lock on this list, but getSceneCatList hands out the
     * live list itself.
     */
    private List<SceneCategory> sceneCatList = new ArrayList<>();
    private List<SceneCategory> downloadList = new ArrayList<>();
    /**
     * Category id to its sticker group, filled from assets or from files found on disk.
     */
    private SparseArray<StickerGroup> sceneContents = new SparseArray<>();
    /**
     * Category id to the material entries parsed from market data; used to pick the files to
     * download.
     */
    private SparseArray<List<ThemeItem>> sceneMaterials = new SparseArray<>();
    /**
     * Ids that have reported ready in the current refresh; the all-ready check compares its size
     * with the category list.
     */
    private Set<Integer> completedScenes = new HashSet<>();
    /**
     * Created without an explicit Looper, so it uses the Looper of whichever thread first builds
     * the singleton, and handleMessage runs on that thread.
     */
    Handler handler = new Handler(this);
    MarketDataLoader dataLoader;
    private AssetManager assetManager;

    private SceneLoader() {
        dataLoader = new MarketDataLoader(getContext());
        assetManager = getContext().getAssets();
    }

    private Context getContext() {
        return MagicPhotoApplication.getInstance();
    }

    /**
     * Linear search that matches on subCategoryInfo's id and returns null when no category
     * matches.
     */
    private SceneCategory findSceneCat(int catId) {
        synchronized (sceneCatList) {
            for (SceneCategory sceneCategory : sceneCatList) {
                if (sceneCategory.subCategoryInfo.categoryId == catId) {
                    return sceneCategory;
                }
            }
        }
        return null;
    }

    private void setDownloadedCount(int catId, int count) {
        SceneCategory category = findSceneCat(catId);
        if (category != null) {
            category.downloadCount = count;
        }
    }

    private void putSceneMaterials(int categoryId, List<ThemeItem> items) {
        synchronized (sceneMaterials) {
            sceneMaterials.put(categoryId, items);
        }
    }

    /**
     * Files go to <scene dir>/scene_id<id>/, so category 12 uses a folder ending in scene_id12/.
     * For each material, title holds the URL and the name is the text after its last slash, so a
     * URL ending in /b.png gives b.png. Files already present are skipped. Each intro is stored
     * before its download starts so that a later disk scan can attach it.
     */
    private void downloadSceneFiles(final SceneCategory category) {
        final int categoryId = category.subCategoryInfo.categoryId;
        StringBuffer buffer = new StringBuffer("");
        buffer.append(FileUtils.getFilesDirForScene(MagicPhotoApplication.getInstance()));
        buffer.append("/").append("scene_id").append(categoryId).append("/");
        File dir = new File(buffer.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // With no materials loaded for this category, nothing is downloaded.
        List<ThemeItem> items = sceneMaterials.get(categoryId);
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                ThemeItem item = items.get(i);
                String url = item.title;
                String name = url.substring(url.lastIndexOf("/") + 1);
                File file = new File(buffer + name);
                if (!file.exists()) {
                    StickerIntroStore.putStickerIntro(categoryId, name, item.path);
                    HttpUtils.downloadSceneFile(url, name, buffer.toString(), categoryId, handler);
                }
            }
        }
    }

    /**
     * Gives an empty list when nothing is cached or when parsing yields no group.
     */
    private List<ThemeItem> loadSceneMaterials(int categoryId) {
        List<ThemeItem> result = new ArrayList<>();
        String materialsJson = SceneAssetUtils.getLocalSceneMaterialData(categoryId);
        if (!TextUtils.isEmpty(materialsJson)) {
            ThemeGroup tg = dataLoader.parseMaterialCategoryData(materialsJson);
            if (tg != null) {
                result = tg.items;
            }
        }

        return result;
    }

    private void clearSceneCatList() {
        synchronized (sceneCatList) {
            sceneCatList.clear();
        }
    }

    /**
     * Categories with a negative id or srcType 16 count as ready at once, so the all-ready size
     * check can still be met. For example, with three categories where one has srcType 16, that
     * one is added now and the other two are added as their loads finish.
     */
    private void refreshAllSceneMaterials() {
        completedScenes.clear();
        for (SceneCategory category : sceneCatList) {
            int id = category.categoryId;
            if (id >= 0 && category.srcType != 16) {
                loadCategory(id);
            } else {
                completedScenes.add(id);
            }
        }
    }

    /**
     * Uses cached materials only when they are non-empty and under two hours old; otherwise
     * requests them. On failure the category is still marked ready, without materials.
     */
    private void loadCategory(final int categoryId) {
        boolean expired = SceneAssetUtils.updateTimeExpired(categoryId);
        List<ThemeItem> localMaterials = loadSceneMaterials(categoryId);
        if (!expired && !localMaterials.isEmpty()) {
            putSceneMaterials(categoryId, localMaterials);
            markSceneReady(categoryId);
        } else {
            // On success, the response and the current time are saved first and the materials are
            // then parsed back from that cache, so memory and storage agree. On failure the
            // timestamp is not updated, and the next refresh tries again.
            dataLoader.requestSceneMaterialCategory(categoryId, "tmpTag", new StringCallback() {
                @Override
                public void onFail(int catId, String err) {
                    markSceneReady(categoryId);
                }

                @Override
                public void onSuccess(int catId, String resp) {
                    SceneAssetUtils.saveLocalSceneMaterialData(catId, resp);
                    SceneAssetUtils.saveSceneMaterialUpdateTime(catId,
                            System.currentTimeMillis());
                    putSceneMaterials(categoryId, loadSceneMaterials(categoryId));
                    markSceneReady(categoryId);
                }
            });
        }
    }

    private void onAllScenesReady() {
        downloadPendingScenes();
    }

    /**
     * The listener hears every report. Downloads start when the set's size equals the list's size,
     * and repeated reports of one id do not grow the set.
     */
    private void markSceneReady(int catId) {
        if (listener != null) {
            listener.onSceneIndexUpdated();
        }
        completedScenes.add(catId);
        if (completedScenes.size() == sceneCatList.size()) {
            onAllScenesReady();
        }
    }

    /**
     * Each folder under the scenes asset directory becomes a category, with its id and title taken
     * from scene_intro.json in the language stored under lion_language, or DEFAULT if none is
     * stored. Its files become sticker beans with srcType 16. Any exception ends the whole loop,
     * so folders after the failing one are not loaded.
     */
    private void loadAssetScenes() {
        try {
            String[] dirs = assetManager.list("scenes");
            for (String dir : dirs) {
                int id = SceneAssetUtils.getAssetSceneCategoryId(dir);
                String title = SceneAssetUtils.getAssetSceneText(dir, PreferenceHelper.getLocalSettingShared(getContext())
                        .getString("lion_language", "DEFAULT"));
                SceneCategory category = new SceneCategory(dir, id, title);

                synchronized (sceneCatList) {
                    sceneCatList.add(category);
                }

                String[] stickers = assetManager.list("scenes" + File.separator + dir);
                List<StickerBean> items = new ArrayList<>();
                for (String sticker : stickers) {
                    StickerBean itemBean = new StickerBean(category.categoryName);
                    itemBean.setName(sticker);
                    itemBean.setPath("scenes" + File.separator + dir + File.separator + sticker);
                    itemBean.setCategory(String.valueOf(category.categoryId));
                    // The file name's stem is parsed as the material index, so 3.png looks up
                    // index 3. A name that starts with a dot is left unchanged, and a non-numeric
                    // stem throws.
                    if (sticker.indexOf(".") > 0) {
                        sticker = sticker.substring(0, sticker.lastIndexOf("."));
                    }
                    itemBean.setIntro(SceneAssetUtils.getAssetSceneIntro(dir, Integer.valueOf(sticker)));
                    itemBean.setSrcType(16);
                    itemBean.setUseType(32);
                    items.add(itemBean);
                }

                synchronized (sceneContents) {
                    sceneContents.put(category.categoryId, new StickerGroup(category.categoryId, items));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each incomplete category whose srcType is not 16 gets its own background task.
     */
    private void downloadPendingScenes() {
        for (final SceneCategory category : sceneCatList) {
            if (!category.isComplete() && category.srcType != 16) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadSceneFiles(category);
                    }
                });
            }
        }
    }

    /**
     * Locks on the class so that concurrent first calls create only one instance.
     */
    public static SceneLoader getInstance() {
        synchronized (SceneLoader.class) {
            if (instance == null) {
                instance = new SceneLoader();
            }
            return instance;
        }
    }

    public List<SceneCategory> getSceneCatList() {
        return sceneCatList;
    }

    public StickerGroup getSceneContent(int categoryId) {
        return sceneContents.get(categoryId);
    }

    /**
     * Message 101 means one file finished for the category in arg2. When the count reaches the
     * category's total, the folder is rescanned and the listener is told. Message 102 reports a
     * failure for the category in arg2. Every message is treated as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                int categoryId = msg.arg2;
                String fileName = (String) msg.obj;
                SceneCategory category = findSceneCat(categoryId);
                if (category != null) {
                    category.downloadCount += 1;
                    if (category.downloadCount == category.subCategoryInfo.totalNum) {
                        //Download completed
                        loadLocalSceneElements(categoryId);
                        if (listener != null) {
                            listener.onSceneDownloadSuccess(categoryId);
                        }
                    }
                }
                break;
            case 102:
                categoryId = msg.arg2;
                if (listener != null) {
                    listener.onSceneDownloadFail(categoryId);
                }
                break;
        }

        return true;
    }

    /**
     * The order matters: material refresh counts readiness against the full list, so every
     * category must be added before it runs.
     */
    public void loadData() {
        clearSceneCatList();
        loadAssetScenes();
        refreshSceneCatList();
        loadLocalAllElements();
        refreshAllSceneMaterials();
    }

    public void loadLocalAllElements() {
        synchronized (sceneCatList) {
            for (SceneCategory category : sceneCatList) {
                if (category.srcType != 16) {
                    loadLocalSceneElements(category.categoryId);
                }
            }
        }
    }

    /**
     * Creates the scene root if it is missing; otherwise it looks for the folder whose number
     * matches the category, so scene_id12 matches id 12, and turns its files into sticker beans
     * with srcType 17 and intros from StickerIntroStore. The group and the downloaded count are
     * replaced only when the folder holds at least one file.
     */
    public void loadLocalSceneElements(int categoryId) {
        String rootDir = FileUtils.getFilesDirForScene(getContext());
        File root = new File(rootDir);
        StringBuffer logInfo = new StringBuffer();

        if (!root.exists()) {
            root.mkdirs();
            logInfo.append("root.mkdir\n");
        } else {
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String dirName = f.getName();
                    logInfo.append("--- " + dirName + "; " + f.getAbsolutePath() + "\n");
                    if (!dirName.contains("scene_id")) {
                        break;
                    }
                    int id = Integer.valueOf(dirName.replace("scene_id", ""));

                    if (id == categoryId) {
                        String[] files2 = f.list();
                        List<StickerBean> items = new ArrayList<StickerBean>();
                        for (String file : files2) {
                            StickerBean itemBean = new StickerBean(dirName);
                            itemBean.setName(file);
                            itemBean.setPath(rootDir + File.separator + dirName + File.separator
                                    + file);
                            itemBean.setCategory(String.valueOf(id));
                            itemBean.setIntro(StickerIntroStore.getStickerIntro(id, file));
                            itemBean.setSrcType(17);
                            itemBean.setUseType(32);
                            items.add(itemBean);
                            logInfo.append("------ " + file + "\n");
                        }

                        if (items.size() != 0) {
                            sceneContents.put(categoryId, new StickerGroup(categoryId, items));
                            setDownloadedCount(categoryId, items.size());
                        }
                    }
                }
            } else {
                logInfo.append("root list none\n");
            }
        }
    }

    /**
     * Market categories are added only when the server market version equals the current sticker
     * version and cached market data exists for the in-app language. Both versions default to "0",
     * so they also match when neither has been saved.
     */
    protected void refreshSceneCatList() {
        synchronized (sceneCatList) {
            String key = "market_data_"
                    + AppUtils2.getInAppLanguage(getContext());
            String dataStr = PreferenceHelper.getLocalStickerDataShared(getContext()).getString(key, "");
            String statMarVer = PreferenceHelper.getLocalStatShared(getContext()).getString(
                    "server_market_version", "0");
            String currentVer = PreferenceHelper.getLocalStatShared(getContext()).getString(
                    "current_sticker_version", "0");

            boolean validVersion = statMarVer.equals(currentVer);
            if (validVersion && !TextUtils.isEmpty(dataStr)) {
                List<MarketSubCategoryInfo> groups = dataLoader.getSceneSubCategoryData();
                for (MarketSubCategoryInfo group : groups) {
                    sceneCatList.add(new SceneCategory(group));
                }
            }
        }
    }

    public void removeSceneLoadCallback() {
        listener = null;
    }

    public void setSceneLoadCallback(SceneLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The second isComplete check on the background thread skips the download if the category
     * became complete after the task was scheduled.
     */
    public void tryDownloadScene(final SceneCategory category) {
        if (!category.isComplete()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!category.isComplete()) {
                        downloadSceneFiles(category);
                    }
                }
            });
        }
    }

    /**
     * Receives the results of downloads started through the handler and a notice each time a
     * category reports ready.
     */
    public interface SceneLoadListener {
        void onSceneDownloadSuccess(int sceneId);

        void onSceneDownloadFail(int sceneId);

        void onSceneIndexUpdated();
    }
}
