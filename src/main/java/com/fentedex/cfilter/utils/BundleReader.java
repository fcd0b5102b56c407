/*
 * Unpacks a zip stream into a map of entry bytes keyed by entry name and a JSON manifest that
 * assigns each name a DataType, then serves typed lookups over the two maps. Read walks every
 * entry, parsing ".master" as the manifest and storing the bytes of every other entry; the keyed
 * Read first wraps the input in a CipherInputStream from DesCipher. Bundle2 holds both maps, and
 * retrieve decodes bytes only when the manifest gives the key exactly the requested class. Each
 * DataType couples a Java class with byte converters and is chosen by its ordinal from the
 * manifest's "Type" field.
 */
package com.fentedex.cfilter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.CipherInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.filter.DesCipher;

public class BundleReader {
    /**
     * The public constructor gives an empty bundle, on which every retrieve returns null.
     */
    public static class Bundle2 {
        private Map<String, byte[]> data;

        private Map<String, DataType> manifest = new HashMap<String, DataType>();

        public Bundle2() {
            this.data = new HashMap<String, byte[]>();
        }

        /**
         * Entries are read in order and parsing stops at the first one that is not an object or
         * lacks "Name" or "Type", keeping those read before it. "Type" is an ordinal: 0 gives
         * Bitmap and 1 gives String, following declaration order. When a name repeats, the later
         * entry wins.
         */
        private Bundle2(JSONArray manifest, Map<String, byte[]> data) {
            int i = 0, length = manifest.length();
            while (i < length) {
                try {
                    JSONObject entry = manifest.getJSONObject(i);
                    this.manifest.put(entry.getString("Name"),

                            DataType.values()[entry.getInt("Type")]);
                    ++i;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            this.data = data;
        }

        public Map<String, DataType> getManifest() {
            // A copy is returned, so changes made by callers never reach the bundle's manifest.
            return new HashMap<String, DataType>(this.manifest);
        }

        /**
         * Returns null when the key is not in the manifest or when the class is not equal to the
         * declared one (Object.class is refused even for a String entry). It also returns null
         * when the manifest names a key that has no bytes, because the decoder's
         * NullPointerException is caught.
         */
        public <T> T retrieve(String key, Class<T> type) {
            T result = null;
            DataType desiredType = this.manifest.get(key);
            if (desiredType == null)
                return null;
            if (!desiredType.javaType.equals(type))
                return null;
            try {
                result = type.cast(desiredType.decoder.convert(this.data.get(key)));
            } catch (NullPointerException nullPointerException) {}
            return result;
        }
    }

    public enum DataType {
        Bitmap(Bitmap.class, new BundleReader.Converter<byte[], Object>() {
            public Object convert(byte[] obj) {
                // BitmapFactory returns null for bytes it cannot decode, so retrieve then also
                // yields null.
                return BitmapFactory.decodeByteArray(obj, 0, obj.length);
            }
        },new BundleReader.Converter<Object, byte[]>() {
            public byte[] convert(Object obj) {
                throw new RuntimeException("Convert from Bitmap to Byte[] is not implemented, implement it here");
            }
        }),
        String(String.class, new BundleReader.Converter<byte[], Object>() {
            public Object convert(byte[] obj) {
                // Decoding and encoding both use the platform default charset, so the two
                // converters match each other on one device.
                return new String(obj);
            }
        }, new BundleReader.Converter<Object, byte[]>() {
            public byte[] convert(Object o) {
                return ((String)o).getBytes();
            }
        });

        private Class<?> javaType;

        private Converter<byte[], Object> decoder;

        private Converter<Object, byte[]> encoder;

        DataType(Class<?> javaType, Converter<byte[], Object> decoder, Converter<Object, byte[]> encoder) {
            this.javaType = javaType;
            this.decoder = decoder;
            this.encoder = encoder;
        }
    }

    private interface Converter<In, Out> {
        Out convert(In input);
    }


    // The ".master" entry holds the JSON manifest; every other entry is stored as raw bytes.
    public static Bundle2 Read(InputStream inputStream) {
        Bundle2 result;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);
        Map<String, byte[]> data = new HashMap<String, byte[]>();
        JSONArray manifest = null;
        try {
            // ZipInputStream returns -1 at the end of each entry, so reads through the buffered
            // wrapper stop at entry boundaries and the next getNextEntry continues from the
            // following entry.
            while (true) {
                ZipEntry current = zipInputStream.getNextEntry();
                if (current != null) {
                    String name = current.getName();
                    if (!name.equals(".master")) {
                        // Bytes are gathered one at a time, so an entry's size does not need to be
                        // known in advance, and are then copied into an exact-size array.
                        List<Byte> buffer = new ArrayList<Byte>();
                        while (true) {
                            int curByte = bufferedInputStream.read();
                            if (curByte != -1) {
                                buffer.add(Byte.valueOf((byte)curByte));
                                continue;
                            }
                            byte[] buf = new byte[buffer.size()];
                            for (int i = 0; i < buf.length; i++)
                                buf[i] = ((Byte)buffer.get(i)).byteValue();
                            // A repeated entry name overwrites the bytes stored earlier.
                            data.put(name, buf);
                            break;
                        }
                    } else {
                        manifest = parseManifest(bufferedInputStream);
                    }
                    zipInputStream.closeEntry();
                    continue;
                }
                zipInputStream.close();
                bufferedInputStream.close();
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Failed to read bundle", e);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the outer stream also closes the zip stream and the caller's input, on
                // every path including the normal one.
                bufferedInputStream.close();
            } catch (IOException ignored) {}
        }
        // A bundle with no ".master" entry, or whose manifest failed to parse, is rejected here.
        if (manifest == null)
            throw new IllegalArgumentException("Failed to load file manifest");
        result = new Bundle2(manifest, data);
        return result;
    }

    public static Bundle2 Read(InputStream inputStream, String key) {
        // The whole stream is decrypted before unzipping, so both the zip structure and the
        // manifest are read in their decrypted form.
        return Read(new CipherInputStream(inputStream, DesCipher.getDecryptionCipher(key)));
    }

    /**
     * Reads to the end of the current entry, decodes it as UTF-8, and requires a JSON array at the
     * top level.
     */
    private static JSONArray parseManifest(BufferedInputStream bufferedInputStream) throws IOException, JSONException {
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        while (true) {
            int curByte = bufferedInputStream.read();
            if (curByte != -1) {
                json.write(curByte);
                continue;
            }
            break;
        }
        return new JSONArray(json.toString("UTF-8"));
    }
}
