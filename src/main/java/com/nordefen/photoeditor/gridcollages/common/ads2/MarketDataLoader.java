/*
 * Loads the sticker, filter, PIP and material catalogues from a market API, turns the JSON replies
 * into model objects, and caches the raw arrays in shared preferences so the string parsers can
 * rebuild the same objects later without a network. The sticker catalogue is fetched with action
 * photo_sort and cached per in-app language under market_data_<language>. Filter and PIP
 * catalogues share one photo_sort_special array cached as filter_market_data and are told apart by
 * market_type 2 and 3. getMarketVersion stores the server's version in server_market_version, and
 * each successful download copies that value into current_sticker_version or
 * current_filter_market_version, so the version check has to run first for the copy to be up to
 * date. Whether a download is complete is judged from disk, by counting a sticker directory or
 * checking a filter file's size.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.common.model.FilterCategory;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSubCategoryInfo;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeGroup;
import com.nordefen.photoeditor.gridcollages.common.model.ThemeItem;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.common.utils.http.StringCallback;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketDataLoader {
    /**
     * Set once in the constructor and used for network checks, preference access and file paths by
     * every instance method.
     */
    private Context context;

    /**
     * Keeps only the application context, so holding the loader does not keep an activity alive.
     */
    public MarketDataLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Treats a sticker category as fully downloaded when its directory exists and holds exactly
     * gifCount entries; a missing directory counts as incomplete.
     */
    public static boolean isComplete(Context context, int size, int gifCount) {
        StringBuffer sb = new StringBuffer();
        // Builds the path <sticker files dir>/sticker_id<size>, with size being the category id;
        // for example id 12 gives the folder sticker_id12.
        sb.append(FileUtils.getFilesDirForSticker(context)).append(File.separator).append("sticker_id").append(size);
        File file = new File(sb.toString());
        if (file.exists()) {
            // Compares the count exactly, so with gifCount 20 a folder of 19 or 21 entries is
            // reported incomplete; with gifCount 0 the result is true only for an existing, empty
            // folder.
            return file.list().length == gifCount;
        }
        return false;
    }

    /**
     * A filter counts as downloaded when its file exists under the filter files dir and is not
     * empty; a zero-byte file is reported incomplete.
     */
    public static boolean isFilterComplete(Context context, String path) {
        File file = new File(FilePaths.getFilesDirForFilterFile(context) + File.separator + path);
        return file.exists() && file.length() > 0;
    }

    /**
     * Rebuilds the sticker market from the cached array written by the network fetches, keyed by
     * each entry's type value, which is kept in MarketData.count.
     */
    public Map<Integer, MarketData> getMarketCategory(String data) {
        if (TextUtils.isEmpty(data)) {
            // An empty or null cache yields null rather than an empty map, so callers check for
            // null before reading it.
            return null;
        }
        Map<Integer, MarketData> marketDataMap = new HashMap<>();
        try {
            JSONArray marketData = new JSONArray(data);
            for (int i = 0; i < marketData.length(); i++) {
                JSONObject dataObject = marketData.getJSONObject(i);
                MarketData data_ = new MarketData();
                // The type becomes the map key further down, so two entries with the same type
                // leave only the later one in the map.
                data_.count = dataObject.getInt("type");
                JSONObject data_value_list = dataObject.getJSONObject("data_list");
                JSONArray img_list = data_value_list.getJSONArray("img_list");
                List<StickerRecommendBean> stickerRecommends = new ArrayList<>();
                for (int j = 0; j < img_list.length(); j++) {
                    JSONObject item = img_list.getJSONObject(j);
                    StickerRecommendBean bean = new StickerRecommendBean();
                    bean.categoryId = item.getInt("sid");
                    bean.bannerUrl = item.getString("banner");
                    bean.type = 0;
                    bean.coverImg = item.getString("sort_img");
                    bean.categoryName = item.getString("name");
                    bean.marketType = data_.count;
                    // The recommendation JSON carries no total, so 0 is passed and the flag only
                    // holds for an empty folder; getRecommendSticker recomputes it once totalNum
                    // is known.
                    bean.isComplete = isComplete(context, bean.categoryId, 0);
                    stickerRecommends.add(bean);
                }

                JSONArray listArray = data_value_list.getJSONArray("category_list");
                List<MarketCategory> marketCategories = new ArrayList<>();
                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject object = listArray.getJSONObject(j);
                    MarketCategory category = new MarketCategory();
                    category.name = object.getString("category_name");
                    JSONArray itemList = object.getJSONArray("category_data");
                    List<MarketSubCategoryInfo> subCategories = new ArrayList<>();
                    for (int k = 0; k < itemList.length(); k++) {
                        JSONObject o = itemList.getJSONObject(k);
                        MarketSubCategoryInfo info = new MarketSubCategoryInfo();
                        info.categoryId = o.getInt("sid");
                        info.categoryName = o.getString("name");
                        info.coverImg = o.getString("sort_img");
                        info.afterImg = o.getString("after_img");
                        info.status = o.getInt("status");
                        info.totalNum = o.getInt("total");
                        // Sub-categories do carry their total, so their completeness is exact at
                        // parse time.
                        info.isComplete = isComplete(context, info.categoryId, info.totalNum);
                        subCategories.add(info);
                    }
                    category.subCategories = subCategories;
                    marketCategories.add(category);
                }
                data_.stickerRecommends = stickerRecommends;
                data_.categories = marketCategories;
                marketDataMap.put(data_.count, data_);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marketDataMap;
    }

    /**
     * Fetches the photo_sort_special catalogue and reports only the market_type 3 section to the
     * callback, after caching the whole reply array.
     */
    public void getPIPMarketCategory(String tag, final ResultCallback<FilterCategoryList> listCallback) {
        // Offline is reported at once with code 999, before any request is built.
        if (!NetworkUtils.isNetworkConnected(context)) {
            listCallback.onFailure(999, "net work error");
            return;
        }

        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        params.put("action", "photo_sort_special");

        String baseUrl = "https://market.example/api.php";
        HttpUtils.doSyncPost(baseUrl, params, tag, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject status = response.getJSONObject("status");
                    int code = status.getInt("code");
                    // Code 0 is the only success status; any other value ends in failure code 10
                    // further down.
                    if (code == 0) {
                        FilterCategoryList listData = new FilterCategoryList();
                        JSONArray dataJson = response.getJSONArray("data");
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject o = dataJson.getJSONObject(i);
                            int type = o.getInt("market_type");
                            // Entries of other market types are skipped, and each type 3 entry
                            // replaces the category list, so with several type 3 entries only the
                            // last one's categories remain.
                            if (3 == type) {
                                JSONArray mainCategoryArray = o.getJSONArray("main_category");
                                listData.categories = new ArrayList<>();
                                for (int j = 0; j < mainCategoryArray.length(); j++) {
                                    JSONObject mainObj = mainCategoryArray.getJSONObject(j);
                                    FilterCategory category = new FilterCategory();
                                    category.categoryName = mainObj.getString("main_category_name");
                                    // The category id is taken from the main_weight field.
                                    category.categoryId = mainObj.getInt("main_weight");

                                    JSONArray subCategoryArray = mainObj.getJSONArray("category_list");
                                    category.filters = new ArrayList<>();
                                    for (int k = 0; k < subCategoryArray.length(); k++) {
                                        FilterCategoryDetail detail = new FilterCategoryDetail();
                                        JSONObject object = subCategoryArray.getJSONObject(k);
                                        detail.typeCode = object.getString("type_name");
                                        detail.coverImg = object.getString("thum_img");
                                        detail.lqImg1 = object.getString("lq_img1");
                                        detail.lqImg2 = object.getString("lq_img2");
                                        detail.hqImg1 = object.getString("hq_img1");
                                        detail.hqImg2 = object.getString("hq_img2");
                                        detail.filterFile = object.getString("filter_file");
                                        detail.descriptionFile = object.getString("description_file");
                                        detail.weight = object.getInt("weight");
                                        category.filters.add(detail);
                                    }
                                    listData.categories.add(category);
                                }
                            }
                        }

                        // The whole data array is cached, not just the type 3 part, so
                        // getFilterMarketCategory(String) can later read its type 2 section from
                        // the same key.
                        if (listData != null) {
                            SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
                            String versionName = sp.getString("server_market_version", "0");
                            // Marks the filter cache as matching the version last recorded by
                            // getMarketVersion; both writes use commit, which saves to disk before
                            // returning.
                            sp.edit().putString("current_filter_market_version", versionName).commit();
                            sp.edit().putString("filter_market_data", dataJson.toString()).commit();
                            if (listCallback != null) {
                                listCallback.onSuccess(listData);
                            }
                        } else {
                            if (listCallback != null) {
                                listCallback.onFailure(998, "data error");
                            }
                        }
                    } else {
                        // The server answered but with a non-zero status code.
                        if (listCallback != null) {
                            listCallback.onFailure(10, "net work error");
                        }
                    }
                } catch (Exception e) {
                    // Any missing key or wrong type in the reply lands here and is reported as
                    // 998, with no cache written if the failure came before the preference writes.
                    e.printStackTrace();
                    if (listCallback != null) {
                        listCallback.onFailure(998, "data error");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listCallback != null) {
                    listCallback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Same request and caching as the PIP loader, but keeps the market_type 2 section, which is
     * the one the cached filter parser reads.
     */
    public void getFilterMarketCategory(String tag, final ResultCallback<FilterCategoryList> listCallback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            listCallback.onFailure(999, "net work error");
            return;
        }

        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        params.put("action", "photo_sort_special");

        String baseUrl = "https://market.example/api.php";
        HttpUtils.doSyncPost(baseUrl, params, tag, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject status = response.getJSONObject("status");
                    int code = status.getInt("code");
                    if (code == 0) {
                        FilterCategoryList listData = new FilterCategoryList();
                        JSONArray dataJson = response.getJSONArray("data");
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject o = dataJson.getJSONObject(i);
                            int type = o.getInt("market_type");
                            // As in the PIP loader, each matching entry replaces the list, so the
                            // last type 2 entry wins.
                            if (2 == type) {
                                JSONArray mainCategoryArray = o.getJSONArray("main_category");
                                listData.categories = new ArrayList<>();
                                for (int j = 0; j < mainCategoryArray.length(); j++) {
                                    JSONObject mainObj = mainCategoryArray.getJSONObject(j);
                                    FilterCategory category = new FilterCategory();
                                    category.categoryName = mainObj.getString("main_category_name");
                                    category.categoryId = mainObj.getInt("main_weight");

                                    JSONArray subCategoryArray = mainObj.getJSONArray("category_list");
                                    category.filters = new ArrayList<>();
                                    for (int k = 0; k < subCategoryArray.length(); k++) {
                                        FilterCategoryDetail detail = new FilterCategoryDetail();
                                        JSONObject object = subCategoryArray.getJSONObject(k);
                                        detail.typeCode = object.getString("type_name");
                                        detail.coverImg = object.getString("thum_img");
                                        detail.lqImg1 = object.getString("lq_img1");
                                        detail.lqImg2 = object.getString("lq_img2");
                                        detail.hqImg1 = object.getString("hq_img1");
                                        detail.hqImg2 = object.getString("hq_img2");
                                        detail.filterFile = object.getString("filter_file");
                                        detail.descriptionFile = object.getString("description_file");
                                        detail.weight = object.getInt("weight");
                                        category.filters.add(detail);
                                    }
                                    listData.categories.add(category);
                                }
                            }
                        }

                        // On success the raw array overwrites filter_market_data and the callback
                        // receives the parsed type 2 categories.
                        if (listData != null) {
                            SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
                            String versionName = sp.getString("server_market_version", "0");
                            sp.edit().putString("current_filter_market_version", versionName).commit();
                            sp.edit().putString("filter_market_data", dataJson.toString()).commit();
                            listCallback.onSuccess(listData);
                        } else {
                            listCallback.onFailure(998, "data error");
                        }
                    } else {
                        // Non-zero status is reported as 10, parse errors as 998 and offline as
                        // 999, the same codes the PIP loader uses.
                        listCallback.onFailure(10, "net work error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listCallback.onFailure(998, "data error");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                listCallback.onFailure(code, msg);
            }
        });
    }

    /**
     * Fills each recommendation's totalNum from the cached type 1 sub-categories with the same
     * categoryId, changing the beans in place and returning the same list.
     */
    public List<StickerRecommendBean> rebuildMarketRecommendCategory(List<StickerRecommendBean> list) {
        List<MarketSubCategoryInfo> subCategories = initMarketSubCategoryData();
        for (StickerRecommendBean bean : list) {
            for (MarketSubCategoryInfo info : subCategories) {
                // The first matching sub-category wins; a bean with no match keeps whatever
                // totalNum it already had.
                if (bean.categoryId == info.categoryId) {
                    bean.totalNum = info.totalNum;
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Flattens every sub-category of the cached type 1 market into one list, in category order; an
     * empty cache or a missing type 1 gives an empty list.
     */
    public List<MarketSubCategoryInfo> initMarketSubCategoryData() {
        String data = PreferenceHelper.getLocalStickerDataShared(context).getString(
                "market_data_" + AppUtils2.getInAppLanguage(context), "");
        List<MarketSubCategoryInfo> infos = new ArrayList<>();
        Map<Integer, MarketData> marketDataMap = getMarketCategory(data);
        if (marketDataMap != null && marketDataMap.size() > 0) {
            // Only the type 1 entry is read here; getSceneSubCategoryData reads type 4 from the
            // same cache.
            MarketData marketData = marketDataMap.get(1);
            if (marketData != null) {
                List<MarketCategory> categories = marketData.categories;
                for (MarketCategory category : categories) {
                    infos.addAll(category.subCategories);
                }
            }
        }
        return infos;
    }

    /**
     * Same flattening as initMarketSubCategoryData but for the type 4 market entry.
     */
    public List<MarketSubCategoryInfo> getSceneSubCategoryData() {
        String data = PreferenceHelper.getLocalStickerDataShared(context).getString(
                "market_data_" + AppUtils2.getInAppLanguage(context), "");
        List<MarketSubCategoryInfo> infos = new ArrayList<>();
        Map<Integer, MarketData> marketDataMap = getMarketCategory(data);
        if (marketDataMap != null && marketDataMap.size() > 0) {
            MarketData marketData = marketDataMap.get(4);
            if (marketData != null) {
                List<MarketCategory> categories = marketData.categories;
                for (MarketCategory category : categories) {
                    infos.addAll(category.subCategories);
                }
            }
        }
        return infos;
    }

    /**
     * Collects the recommendations of every cached market type, fills their totals and recomputes
     * their download state against those totals.
     */
    public List<StickerRecommendBean> getRecommendSticker() {
        String data = PreferenceHelper.getLocalStickerDataShared(context).getString(
                "market_data_" + AppUtils2.getInAppLanguage(context), "");
        Map<Integer, MarketData> marketDataMap = getMarketCategory(data);
        List<StickerRecommendBean> stickerRecommends = new ArrayList<>();
        if (marketDataMap != null && marketDataMap.size() > 0) {
            // HashMap key order is not defined, so the recommendations of different types come out
            // in no fixed order.
            Set<Integer> keys = marketDataMap.keySet();
            for (int k : keys) {
                MarketData market = marketDataMap.get(k);
                if (market.stickerRecommends != null) {
                    List<StickerRecommendBean> list = market.stickerRecommends;
                    stickerRecommends.addAll(list);
                }
            }

            // Must run before the loop below, which needs the real totalNum; for example a bean
            // with id 12 and total 20 is complete only if sticker_id12 holds 20 entries.
            rebuildMarketRecommendCategory(stickerRecommends);

            for (int i = 0; i < stickerRecommends.size(); i++) {
                StickerRecommendBean bean = stickerRecommends.get(i);
                bean.isComplete = isComplete(context, bean.categoryId, bean.totalNum);
            }
        }
        return stickerRecommends;
    }

    /**
     * Downloads the sticker catalogue (action photo_sort), parses it like
     * getMarketCategory(String), caches the raw array for the current in-app language, and passes
     * the parsed map to the callback.
     */
    public void getMarketCategory(String tag, final ResultCallback<Map<Integer, MarketData>> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            callback.onFailure(999, "net work error");
            return;
        }

        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        // The language value read next is only logged; the cache key uses the in-app language
        // captured below.
        params.put("action", "photo_sort");
        String language = params.get("language");
        // Captured before the request so the reply is cached under the language it was asked for,
        // even if the setting changes while waiting.
        final String lanCode = AppUtils2.getInAppLanguage(context);
        Log.d("jdoe","languageCheck-2: lanCOde:" + lanCode + " - " + language);
        String baseUrl = "https://market.example/api.php";
        HttpUtils.doSyncPost(baseUrl, params, tag, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject status = response.getJSONObject("status");
                    // Collects one id/name object per sub-category across all types, cached next
                    // to the market data.
                    JSONArray stickerNames = new JSONArray();
                    int code = status.getInt("code");
                    if (code == 0) {
                        Map<Integer, MarketData> marketDataMap = new HashMap<>();
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = data.getJSONObject(i);
                            MarketData data_ = new MarketData();
                            // Types are keys of the result map, so a repeated type keeps only its
                            // last entry.
                            data_.count = dataObject.getInt("type");
                            JSONObject data_value_list = dataObject.getJSONObject("data_list");
                            JSONArray img_list = data_value_list.getJSONArray("img_list");
                            List<StickerRecommendBean> stickerRecommends = new ArrayList<>();
                            for (int j = 0; j < img_list.length(); j++) {
                                JSONObject item = img_list.getJSONObject(j);
                                StickerRecommendBean bean = new StickerRecommendBean();
                                bean.categoryId = item.getInt("sid");
                                bean.bannerUrl = item.getString("banner");
                                bean.type = 0;
                                bean.coverImg = item.getString("sort_img");
                                bean.categoryName = item.getString("name");
                                bean.marketType = data_.count;
                                bean.isComplete = isComplete(context, bean.categoryId, 0);
                                stickerRecommends.add(bean);
                            }

                            JSONArray listArray = data_value_list.getJSONArray("category_list");
                            List<MarketCategory> marketCategories = new ArrayList<>();
                            for (int j = 0; j < listArray.length(); j++) {
                                JSONObject object = listArray.getJSONObject(j);
                                MarketCategory category = new MarketCategory();
                                category.name = object.getString("category_name");
                                JSONArray itemList = object.getJSONArray("category_data");
                                List<MarketSubCategoryInfo> subCategories = new ArrayList<>();
                                for (int k = 0; k < itemList.length(); k++) {
                                    JSONObject o = itemList.getJSONObject(k);
                                    MarketSubCategoryInfo info = new MarketSubCategoryInfo();
                                    info.categoryId = o.getInt("sid");
                                    info.categoryName = o.getString("name");
                                    info.coverImg = o.getString("sort_img");
                                    info.afterImg = o.getString("after_img");
                                    info.status = o.getInt("status");
                                    info.totalNum = o.getInt("total");
                                    info.isComplete = isComplete(context, info.categoryId, info.totalNum);
                                    subCategories.add(info);
                                    // id/name pairs stored alongside the market data
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", o.getInt("sid"));
                                    obj.put("name", o.getString("name"));
                                    stickerNames.put(obj);
                                }
                                category.subCategories = subCategories;
                                marketCategories.add(category);
                            }
                            data_.stickerRecommends = stickerRecommends;
                            data_.categories = marketCategories;
                            marketDataMap.put(data_.count, data_);
                        }
                        SharedPreferences androidAppBaseData = PreferenceHelper.getLocalStatShared(context);
                        String versionName = androidAppBaseData.getString("server_market_version", "0");
                        // Nothing is written for a non-zero code or a parse failure, so the
                        // previous cache and version remain.
                        androidAppBaseData.edit().putString("current_sticker_version", versionName).apply();
                        // Written with apply, so the cached strings are saved to disk
                        // asynchronously after this returns.
                        PreferenceHelper.getLocalStickerDataShared(context).edit().putString(
                                "market_data_" + lanCode, data.toString()).apply();
                        PreferenceHelper.getLocalStickerDataShared(context).edit().putString(
                                "market_sticker_names_" + lanCode, stickerNames.toString()).apply();
                        // The callback receives the map parsed from this reply, not a re-read of
                        // the cache.
                        callback.onSuccess(marketDataMap);
                    } else {
                        callback.onFailure(10, "net work error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(998, "data error");
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                callback.onFailure(code, desc);
            }
        });
    }

    //取市场数据
    public boolean getMarketCategory(SharedPreferences androidAppBaseData) {
        // Returns false when offline, when the request or parsing fails, or when the reply's data
        // array is empty; true means the cache and version were updated.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return false;
        }
        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        // Unlike the callback version, this request also sends test set to 0 and does not check
        // the reply's status code, only its data array.
        params.put("action", "photo_sort");
        params.put("test", "0");
        String language = params.get("language");
        String lanCode = AppUtils2.getInAppLanguage(context);
        String baseUrl = "https://market.example/api.php";
        try {
            // doPost returns the reply directly, so the caller waits here until the request
            // finishes.
            JSONObject result = HttpUtils.doPost(baseUrl, params);
            JSONArray data = result.getJSONArray("data");

            // An empty array leaves the existing cache untouched, so a blank reply cannot wipe it.
            if (data.length() > 0) {
                PreferenceHelper.getLocalStickerDataShared(context).edit().putString(
                        "market_data_" + lanCode, data.toString()).apply();
                String versionName = androidAppBaseData.getString("server_market_version", "0");
                androidAppBaseData.edit().putString("current_sticker_version", versionName).apply();
                // The id/name list is built by AppUtils2 from the raw array rather than gathered
                // during parsing as in the callback version.
                AppUtils2.buildStickerNames(context, data);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests one material category (action photo_material) and passes the raw reply text to the
     * StringCallback without parsing or caching it; no connectivity check is made first.
     */
    public void requestSceneMaterialCategory(final int sid, String tag, final StringCallback stringCallback) {
        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        params.put("action", "photo_material");
        params.put("test", "0");
        params.put("sid", String.valueOf(sid));
        // recomment is fixed at 0 here, while getMaterialCategory sends the value it is given.
        params.put("recomment", "0");
        String baseUrl = "https://market.example/api.php";
        HttpUtils.doSyncPost(baseUrl, params, tag, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject status = response.getJSONObject("status");
                    int code = status.getInt("code");
                    if (code == 0) {
                        // sid is echoed to the callback so a caller running several requests can
                        // match each reply to its category.
                        stringCallback.onSuccess(sid, response.toString());
                    } else {
                        stringCallback.onFail(sid, "");
                    }
                } catch (Exception e) {
                    stringCallback.onFail(sid, "");
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                // Every failure path, including non-zero codes and parse errors, gives onFail with
                // an empty message.
                stringCallback.onFail(sid, "");
            }
        });
    }

    /**
     * Loads one material category as a ThemeGroup, using the reply cached under
     * stickerSubCategory<sid> when offline or when the request fails.
     */
    public void getMaterialCategory(final int sid, int recommend, String tag, final ResultCallback<ThemeGroup> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            // offline: fall back to the cached response for this category
            try {
                // Offline with a cached reply, the callback gets the cached group; without one, or
                // if the cache cannot be parsed, it gets 999.
                String value = PreferenceHelper.getLocalStatShared(context).getString("stickerSubCategory" + sid, "");
                if (!"".equals(value)) {
                    JSONObject jsonObject = new JSONObject(value);
                    parseMaterialCategoryObject(jsonObject, callback);
                } else {
                    callback.onFailure(999, "net work error");
                    return;
                }
            } catch (Exception e) {
                callback.onFailure(999, "net work error");
            }
            return;
        }
        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        params.put("action", "photo_material");
        params.put("test", "0");
        params.put("sid", String.valueOf(sid));
        // The recommend argument is sent as the recomment parameter.
        params.put("recomment", String.valueOf(recommend));
        String baseUrl = "https://market.example/api.php";
        HttpUtils.doSyncPost(baseUrl, params, tag, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The raw reply is cached before its status is checked, so the cache holds the
                // latest reply whatever its code.
                PreferenceHelper.getLocalStatShared(context).edit().putString("stickerSubCategory" + sid, response.toString()).commit();
                try {
                    JSONObject status = response.getJSONObject("status");
                    int code = status.getInt("code");
                    if (code == 0) {
                        parseMaterialCategoryObject(response, callback);
                    } else {
                        callback.onFailure(10, "net work error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(998, "data error");
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                // A transport failure falls back to the cached reply, so callers may receive older
                // data instead of an error.
                try {
                    String value = PreferenceHelper.getLocalStatShared(context).getString("stickerSubCategory" + sid, "");
                    if (!"".equals(value)) {
                        JSONObject jsonObject = new JSONObject(value);
                        parseMaterialCategoryObject(jsonObject, callback);
                    } else {
                        // No cache for this sid: the HTTP failure code is kept and the message
                        // gains a prefix.
                        callback.onFailure(code, "js is null::" + desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The cache exists but does not parse, reported with the HTTP code and a
                    // different prefix.
                    callback.onFailure(code, "exception::" + desc);
                }

            }
        });
    }

    /**
     * Builds a ThemeGroup from a material reply and hands it to the callback only after every item
     * parsed, so a bad field throws to the caller and the callback is never told of success.
     */
    private void parseMaterialCategoryObject(JSONObject jsonObject, ResultCallback<ThemeGroup> callback) throws JSONException {
        ThemeGroup group = new ThemeGroup();
        JSONObject data = jsonObject.getJSONObject("data");
        // The reply's banner text becomes the group name and its status becomes the sort value.
        group.name = data.getString("banner");
        group.sort = data.getInt("status");
        JSONArray array = data.getJSONArray("data_list");

        List<ThemeItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ThemeItem item = new ThemeItem();
            JSONObject jsonObject1 = array.getJSONObject(i);
            // Each list entry maps thum_img to id, img to title and intro to path, along with its
            // status and new integers.
            item.id = jsonObject1.getString("thum_img");
            item.title = jsonObject1.getString("img");
            item.x = jsonObject1.getInt("status");
            item.y = jsonObject1.getInt("new");
            item.path = jsonObject1.getString("intro");
            items.add(item);
        }
        group.items = items;
        callback.onSuccess(group);
    }

    /**
     * Same mapping as parseMaterialCategoryObject but for a reply string, returning the group
     * directly and swallowing errors instead of throwing.
     */
    public ThemeGroup parseMaterialCategoryData(String value) {
        ThemeGroup group = new ThemeGroup();
        try {
            JSONObject data = new JSONObject(value).getJSONObject("data");
            group.name = data.getString("banner");
            group.sort = data.getInt("status");
            JSONArray array = data.getJSONArray("data_list");

            List<ThemeItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThemeItem item = new ThemeItem();
                JSONObject jsonObject1 = array.getJSONObject(i);
                item.id = jsonObject1.getString("thum_img");
                item.title = jsonObject1.getString("img");
                item.x = jsonObject1.getInt("status");
                item.y = jsonObject1.getInt("new");
                item.path = jsonObject1.getString("intro");
                items.add(item);
            }
            group.items = items;
        } catch (Exception e) {
            // malformed data leaves the group partly filled
        }
        return group;
    }

    /**
     * Downloads the photo_sort_special array and saves it as filter_market_data, then records the
     * version; the caller waits for the request, and failures are only logged.
     */
    public void getFilterMarketCategory(SharedPreferences androidAppBaseData) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        params.put("action", "photo_sort_special");
        String baseUrl = "https://market.example/api.php";
        try {
            // Like the sticker version, only a non-empty data array is checked; the status code is
            // not read.
            JSONObject result = HttpUtils.doPost(baseUrl, params);
            JSONArray data = result.getJSONArray("data");
            if (data.length() > 0) {
                // The data is written before the version, so a version entry is only updated after
                // new data has been stored.
                androidAppBaseData.edit().putString("filter_market_data", data.toString()).commit();
                String versionName = androidAppBaseData.getString("server_market_version", "0");
                androidAppBaseData.edit().putString("current_filter_market_version", versionName).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached filter_market_data array, keeping only the market_type 2 categories; empty
     * input gives null and a parse error returns what was built so far.
     */
    public FilterCategoryList getFilterMarketCategory(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        FilterCategoryList categoryList = new FilterCategoryList();
        try {
            JSONArray marketData = new JSONArray(data);
            for (int i = 0; i < marketData.length(); i++) {
                JSONObject dataObject = marketData.getJSONObject(i);
                int marketType = dataObject.getInt("market_type");
                // As in the network loaders, each type 2 entry replaces the list, so only the last
                // one's categories survive.
                if (2 == marketType) {
                    JSONArray listArray = dataObject.getJSONArray("main_category");
                    categoryList.categories = new ArrayList<>();
                    for (int j = 0; j < listArray.length(); j++) {
                        JSONObject object = listArray.getJSONObject(j);
                        FilterCategory category = new FilterCategory();
                        category.categoryName = object.getString("main_category_name");
                        category.categoryId = object.getInt("main_weight");
                        JSONArray itemList = object.getJSONArray("category_list");
                        category.filters = new ArrayList<>();
                        for (int k = 0; k < itemList.length(); k++) {
                            FilterCategoryDetail info = new FilterCategoryDetail();
                            JSONObject o = itemList.getJSONObject(k);
                            info.typeCode = o.getString("type_name");
                            info.coverImg = o.getString("thum_img");
                            info.lqImg1 = o.getString("lq_img1");
                            info.lqImg2 = o.getString("lq_img2");
                            info.hqImg1 = o.getString("hq_img1");
                            info.hqImg2 = o.getString("hq_img2");
                            info.filterFile = o.getString("filter_file");
                            info.descriptionFile = o.getString("description_file");
                            info.weight = o.getInt("weight");
                            category.filters.add(info);
                        }
                        categoryList.categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryList;
    }

    /**
     * Asks the server for the market version, sending the cached sticker version as data_ver, and
     * stores the answer in server_market_version for the download methods to copy later.
     */
    public int getMarketVersion() {
        Map<String, String> params = OkHttpManager.getInstance().getBaseParam(context);
        SharedPreferences ads = PreferenceHelper.getLocalStatShared(context);
        // Defaults to "0" when no sticker catalogue has been stored yet.
        String versionName = ads.getString("current_sticker_version", "0");
        params.put("action", "photo_version");
        params.put("data_ver", versionName);
        String baseUrl = "https://market.example/api.php";
        JSONObject r = HttpUtils.doPost(baseUrl, params);
        // Stays -1 when the reply is null or its ver field is missing or not an integer.
        int ver = -1;
        if (r != null) {
            try {
                JSONObject data = r.getJSONObject("data");
                String v = data.getString("ver");
                // Parsing comes before the preference write, so a value such as "15" is returned
                // as 15 and stored, while a non-numeric value is neither returned nor stored.
                ver = Integer.valueOf(v);
                ads.edit().putString("server_market_version", v).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ver;
    }
}
