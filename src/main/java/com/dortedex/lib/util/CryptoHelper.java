package com.dortedex.lib.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key made from a seed by SHA-256. The same seed and text always give the
 * same Base64 text, so an encrypted value can also serve as a lookup key.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String seed, String text) {
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, seed, text.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) {
        return new String(crypt(Cipher.DECRYPT_MODE, seed, Base64.decode(encrypted, Base64.NO_WRAP)), UTF_8);
    }

    private static byte[] crypt(int mode, String seed, byte[] input) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
