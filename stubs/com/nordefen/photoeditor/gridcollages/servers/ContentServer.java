// Replacement for the market content server (market.example): its API actions and the files they name, from the content folder.
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * content.json lists the catalogue; the files beside it are what it names: material/&lt;sid&gt;/ the
 * images of a sticker or scene set, filter/&lt;type_name&gt;/ a filter's bundle entries with
 * &lt;type_name&gt;.json its description and &lt;type_name&gt;.png its preview, pip/&lt;type_name&gt;/ a PIP
 * frame. A folder is served packed: as a zip when asked for with ".zip", else as a filter bundle
 * (a ".master" manifest and the entries, DES-encrypted with the bundle key).
 */
public class ContentServer extends FormHandler {
    static final String HOST = "market.example";
    private final File root;
    private final String bundleKey;

    ContentServer(File root, String secret, String bundleKey) {
        super(secret, true);
        this.root = root;
        this.bundleKey = bundleKey;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Requests come here with the host name as the first path segment:
        // "/market.example/api.php" drops 14 + 2 = 16 characters and leaves "api.php".
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        if ("api.php".equals(path)) {
            super.handle(exchange);
            return;
        }
        File file = new File(root, path);
        if (file.isFile()) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", readAll(new FileInputStream(file)));
        } else if (path.endsWith(".zip") && new File(root, path.substring(0, path.length() - 4)).isDirectory()) {
            send(exchange, 200, "application/zip", zip(new File(root, path.substring(0, path.length() - 4)), null));
        } else if (file.isDirectory()) {
            send(exchange, 200, "application/octet-stream", bundle(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        require(data, "action", "os_ver", "client_ver", "android_id", "language", "timezone", "client_id");
        if (!"61".equals(data.getString("client_id"))) {
            throw new JSONException("unknown client " + data.getString("client_id"));
        }
        JSONObject content = readJson(new File(root, "content.json"));
        String lang = data.getString("language").startsWith("zh") ? "zh" : "en";
        String base = base(exchange);
        String action = data.getString("action");
        JSONObject reply = status(0, "success");
        if ("photo_version".equals(action)) {
            require(data, "data_ver");
            reply.put("data", new JSONObject().put("ver", String.valueOf(content.getInt("version"))));
        } else if ("photo_sort".equals(action)) {
            reply.put("data", sort(content, lang, base));
        } else if ("photo_sort_special".equals(action)) {
            reply.put("data", sortSpecial(content, lang, base));
        } else if ("photo_material".equals(action)) {
            require(data, "sid");
            JSONObject material = content.getJSONObject("materials").optJSONObject(data.getString("sid"));
            if (material == null) {
                sendJson(exchange, status(1, "no material " + data.getString("sid")));
                return;
            }
            reply.put("data", material(data.getString("sid"), material, lang, base));
        } else {
            throw new JSONException("unknown action " + action);
        }
        sendJson(exchange, reply);
    }

    /** Types 1 (stickers) and 4 (scenes): recommendations and categories of material sets. */
    private JSONArray sort(JSONObject content, String lang, String base) throws JSONException {
        JSONObject materials = content.getJSONObject("materials");
        JSONArray types = content.getJSONArray("photo_sort");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            JSONArray imgList = new JSONArray();
            JSONArray recommend = type.getJSONArray("recommend");
            for (int j = 0; j < recommend.length(); j++) {
                String sid = recommend.getString(j);
                String[] images = images(sid);
                imgList.put(new JSONObject().put("sid", Integer.parseInt(sid))
                        .put("banner", base + "material/" + sid + "/" + images[0])
                        .put("sort_img", base + "material/" + sid + "/" + images[0])
                        .put("name", text(materials.getJSONObject(sid).get("name"), lang)));
            }
            JSONArray categoryList = new JSONArray();
            JSONArray categories = type.getJSONArray("categories");
            for (int j = 0; j < categories.length(); j++) {
                JSONObject category = categories.getJSONObject(j);
                JSONArray sids = category.getJSONArray("sids");
                JSONArray categoryData = new JSONArray();
                for (int k = 0; k < sids.length(); k++) {
                    String sid = sids.getString(k);
                    JSONObject material = materials.getJSONObject(sid);
                    String[] images = images(sid);
                    categoryData.put(new JSONObject().put("sid", Integer.parseInt(sid))
                            .put("name", text(material.get("name"), lang))
                            .put("sort_img", base + "material/" + sid + "/" + images[0])
                            .put("after_img", base + "material/" + sid + "/" + images[images.length - 1])
                            .put("status", material.getInt("status"))
                            .put("total", images.length));
                }
                categoryList.put(new JSONObject().put("category_name", text(category.get("name"), lang))
                        .put("category_data", categoryData));
            }
            reply.put(new JSONObject().put("type", type.getInt("type"))
                    .put("data_list", new JSONObject().put("img_list", imgList).put("category_list", categoryList)));
        }
        return reply;
    }

    /** Market types 2 (filter bundles) and 3 (PIP frame zips). */
    private JSONArray sortSpecial(JSONObject content, String lang, String base) throws JSONException {
        JSONArray types = content.getJSONArray("photo_sort_special");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            boolean filters = type.getInt("market_type") == 2;
            JSONArray mainCategories = type.getJSONArray("main_category");
            JSONArray mainReply = new JSONArray();
            for (int j = 0; j < mainCategories.length(); j++) {
                JSONObject main = mainCategories.getJSONObject(j);
                JSONArray items = main.getJSONArray("items");
                JSONArray list = new JSONArray();
                for (int k = 0; k < items.length(); k++) {
                    String name = items.getString(k);
                    String image = filters ? base + "filter/" + name + ".png" : base + "pip/" + name + "/cover.png";
                    list.put(new JSONObject().put("type_name", name)
                            .put("thum_img", image).put("lq_img1", image).put("lq_img2", image)
                            .put("hq_img1", image).put("hq_img2", image)
                            .put("filter_file", filters ? base + "filter/" + name : base + "pip/" + name + ".zip")
                            .put("description_file", filters ? base + "filter/" + name + ".json" : "")
                            .put("weight", k));
                }
                mainReply.put(new JSONObject().put("main_category_name", text(main.get("name"), lang))
                        .put("main_weight", main.getInt("weight")).put("category_list", list));
            }
            reply.put(new JSONObject().put("market_type", type.getInt("market_type")).put("main_category", mainReply));
        }
        return reply;
    }

    /** The images of one sticker or scene set, each with its placement ("intro") where the set gives one. */
    private JSONObject material(String sid, JSONObject material, String lang, String base) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject intros = material.optJSONObject("intro");
        for (String image : images(sid)) {
            String url = base + "material/" + sid + "/" + image;
            Object intro = intros == null ? null : intros.opt(image);
            list.put(new JSONObject().put("thum_img", url).put("img", url).put("status", 0).put("new", 0)
                    .put("intro", intro == null ? "" : intro.toString()));
        }
        return new JSONObject().put("banner", text(material.get("name"), lang))
                .put("status", material.getInt("status")).put("data_list", list);
    }

    private String[] images(String sid) {
        String[] images = new File(root, "material/" + sid).list();
        Arrays.sort(images);
        return images;
    }

    private static String text(Object names, String lang) {
        return names instanceof JSONObject ? ((JSONObject) names).optString(lang, ((JSONObject) names).optString("en")) : names.toString();
    }

    /** This server's own http address, which the image and file URLs it hands out start with. */
    private static String base(HttpExchange exchange) {
        InetSocketAddress local = exchange.getLocalAddress();
        // The URLs handed out point back at this server's own socket address, with HOST as the
        // first path segment, so the app's image and file downloads come back here instead of
        // going to the host.
        return "http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + "/" + HOST + "/";
    }

    private static byte[] zip(File dir, String manifest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (manifest != null) {
            zip.putNextEntry(new ZipEntry(".master"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
        }
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(readAll(new FileInputStream(new File(dir, name))));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** BundleReader's format: images are Bitmap (type 0) entries, the rest String (type 1). */
    private byte[] bundle(File dir) throws IOException {
        try {
            JSONArray manifest = new JSONArray();
            String[] names = dir.list();
            Arrays.sort(names);
            for (String name : names) {
                manifest.put(new JSONObject().put("Name", name).put("Type", name.endsWith(".png") ? 0 : 1));
            }
            byte[] key = bundleKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(Arrays.copyOfRange(key, key.length - 8, key.length)));
            return cipher.doFinal(zip(dir, manifest.toString()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
