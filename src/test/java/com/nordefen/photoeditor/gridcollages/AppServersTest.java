/*
 * Runs the app against the loopback replacement servers and checks what it leaves in its
 * preferences: the cached market and its version refetch, the configuration parsed from the served
 * config file, and the daily ping. The servers start once for the class. The server-address
 * property is set before any test's Application is created, so its start-up requests go to them.
 * The app works on its own threads, so every check first polls a preference through await until
 * the expected value appears or 10 s pass.
 */
package com.nordefen.photoeditor.gridcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.model.MarketCategory;
import com.nordefen.photoeditor.gridcollages.common.model.MarketData;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The app's calls to its servers, answered by the replacements in stubs/ on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class AppServersTest {
    private static Servers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = Servers.start(new File(Servers.DATA_DIR), 0);
        // Set before Robolectric creates each test's Application, so the requests it makes at
        // start-up already go to the loopback servers.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
    }

    /** The property stays set: a fetch the app still has running then fails here, not on the network. */
    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Test
    public void appStartCachesTheMarketThenRefetchesOnANewerVersion() throws Exception {
        MagicPhotoApplication app = (MagicPhotoApplication) RuntimeEnvironment.getApplication();
        SharedPreferences stat = PreferenceHelper.getLocalStatShared(app);
        // first start: the categories are fetched without asking for the version
        await(() -> stat.getLong("last_market_update_time", 0) != 0);
        // The cached market is stored per in-app language, so the key must use the same language
        // the app fetched with.
        String data = PreferenceHelper.getLocalStickerDataShared(app).getString("market_data_" + AppUtils2.getInAppLanguage(app), "");
        Map<Integer, MarketData> market = new MarketDataLoader(app).getMarketCategory(data);
        // The ids and counts asserted below are those in the data the servers send from
        // Servers.DATA_DIR; changing those files changes these numbers.
        List<MarketCategory> stickers = market.get(1).categories;
        assertEquals(2, stickers.size());
        assertEquals(141, stickers.get(0).subCategories.get(0).categoryId);
        assertEquals(3, stickers.get(0).subCategories.get(0).totalNum);
        assertEquals(142, stickers.get(1).subCategories.get(0).categoryId);
        assertEquals(401, market.get(4).categories.get(0).subCategories.get(0).categoryId);
        assertEquals("0", stat.getString("current_sticker_version", ""));

        // within 4 hours the version comes first; the server's is newer, so the stickers are refetched
        app.getMarketVersion();
        await(() -> "15".equals(stat.getString("current_sticker_version", "")));
        assertEquals("15", stat.getString("server_market_version", ""));
    }

    @Test
    public void appStartFillsTheConfigurationFromTheConfigServersFile() throws Exception {
        MagicPhotoApplication app = (MagicPhotoApplication) RuntimeEnvironment.getApplication();
        SharedPreferences stat = PreferenceHelper.getLocalStatShared(app);
        await(() -> stat.getLong("last_get_server_configurations_time", 0) != 0);
        // Expected values are read from the same config.json the server sends, so editing that
        // file needs no change here. The JSON keys and the configuration's field names differ, as
        // the pairs below show.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(Servers.DATA_DIR, "config.json")), StandardCharsets.UTF_8));
        ServerConfiguration config = CommonUtils.getLocalServerConfiguration(app);
        assertEquals(file.getInt("market_subcategory_num"), config.marketSetting.version);
        assertEquals(file.getJSONObject("splash_auto_dismiss").getInt("force_show_count"), config.splashDailyForceCount);
        assertEquals(file.getJSONObject("smart_lock_configuration").getString("backup_id_str"), config.smartLockText);
        assertEquals(file.getJSONObject("basic_configuration").getInt("result_inst_ad_pre_ad_ratio"), config.adRetryCount);
        // the last sections are read only when every section before them parsed
        assertEquals(file.getJSONObject("switcher_configuration").getBoolean("need_preload_detail_ad"), config.adSkipEnabled);
    }

    @Test
    public void dailyPingIsRecordedAndMarksTheDay() throws Exception {
        MagicPhotoApplication app = (MagicPhotoApplication) RuntimeEnvironment.getApplication();
        // The ping is expected to carry this ANDROID_ID as its aid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        SharedPreferences stat = PreferenceHelper.getLocalStatShared(app);
        int today = CommonUtils.getTodayDayInYear();
        // a ping was sent on an earlier day (with none ever sent, the first one waits 15 s)
        stat.edit().putInt("used_day", today == 1 ? 2 : today - 1).commit();
        // Once the ping has gone out the app stores today as used_day, which the await below waits
        // for.
        MagicPhotoApplication.getInstance().appHelper.sendData(true);
        await(() -> stat.getInt("used_day", 0) == today);
        // Only the newest recorded ping is checked, since earlier tests may have sent others.
        JSONObject ping = servers.stats.pings().get(servers.stats.pings().size() - 1);
        assertEquals("aid_sig", ping.getString("type"));
        assertEquals("5a6b7c8d9e0f1a2b", ping.getString("aid"));
    }

    /** The first value that is neither null nor false, waiting up to 10 s for the app's threads. */
    private static <T> T await(Callable<T> value) throws Exception {
        // Polls every 50 ms until 10 000 ms from the start have passed; the sleep runs as the
        // loop's update step, after each failed check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T result = value.call();
            // Anything but null or Boolean.FALSE counts, so a Boolean condition works as well as a
            // value to fetch.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
        }
        // fail throws an AssertionError, so the return after it is never reached and only ends the
        // method with a value as Java requires.
        fail("timed out");
        return null;
    }
}
