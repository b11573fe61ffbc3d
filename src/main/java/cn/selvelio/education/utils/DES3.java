package cn.selvelio.education.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES of payment data between the app and the server: "DESede/ECB/PKCS5Padding" over the
 * UTF-8 text, carried as standard Base64 without line breaks.
 */
public class DES3 {

    // The 24 key bytes are the UTF-8 bytes of the key string, cut after 24 or padded with zero
    // bytes up to 24.
    private static SecretKeySpec key(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede");
    }

    public static String encode(String key, String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(key));
        byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String key, String encryptText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(key));
        byte[] data = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(data, StandardCharsets.UTF_8);
    }
}
