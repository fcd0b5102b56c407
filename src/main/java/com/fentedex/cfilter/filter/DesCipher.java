/*
 * Builds DES ciphers in CBC mode with PKCS5 padding from a string key, for either encryption or
 * decryption. The key string's bytes in the platform default charset serve as key material, of
 * which DESKeySpec uses the first eight. The same bytes also supply the IV, so an eight-byte key
 * gives an identical key and IV.
 */
package com.fentedex.cfilter.filter;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    private static Cipher createCipher(String key, int mode){
        /*
         * The IV is taken from the last eight bytes of the key.
         */
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            byte[] keyBytes = key.getBytes();
            DESKeySpec desSpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(desSpec);
            // With a ten-byte key, i=1 copies keyBytes[9] into iv[7] and i=8 copies keyBytes[2]
            // into iv[0]. A key shorter than eight bytes has already been rejected by DESKeySpec
            // before this loop runs.
            byte[] iv = new byte[8];
            for (int i = 1; i <= iv.length; i++) {
                iv[iv.length - i] = keyBytes[keyBytes.length - i];
            }
            cipher.init(mode, secretKey, new IvParameterSpec(iv));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // This is null if the algorithm lookup failed. If a later step threw, the cipher is
        // returned uninitialized.
        return cipher;
    }

    public static Cipher getEncryptionCipher(String key){
        return createCipher(key, Cipher.ENCRYPT_MODE);
    }

    public static Cipher getDecryptionCipher(String key){
        return createCipher(key, Cipher.DECRYPT_MODE);
    }
}
