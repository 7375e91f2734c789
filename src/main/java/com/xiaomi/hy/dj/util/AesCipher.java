/*
 * Encrypts and decrypts strings with AES-GCM. Each call hashes the key again and builds a new
 * Cipher, so calls share no state. decrypt reads the first 12 bytes as the IV and the rest as
 * ciphertext followed by its 16-byte tag.
 */
package com.xiaomi.hy.dj.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM 加解密（带认证，错误的密钥或损坏的数据一定解密失败）。密钥为 key 字符串的 SHA-256；
 * 每次加密用随机 IV，密文文本 = Base64(IV + 密文)。
 */
public class AesCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String key, String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call means the same text gives different output each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Worked example: 5 UTF-8 bytes give 21 bytes of ciphertext plus tag, 33 bytes with
            // the IV in front, and 44 Base64 chars.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES/GCM is always present on Android and the JDK
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /**
     * @throws GeneralSecurityException on empty or non-Base64 text, a wrong key or damaged data
     */
    public static String decrypt(String key, String text) throws GeneralSecurityException {
        if (text == null || text.length() == 0) {
            throw new GeneralSecurityException("empty cipher text");
        }
        byte[] data;
        try {
            data = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("bad Base64 cipher text", e);
        }
        // This check requires at least one byte past the IV; input shorter than the IV plus the
        // 16-byte tag still fails later in doFinal.
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read straight from data. doFinal checks the tag and throws
        // AEADBadTagException, a GeneralSecurityException, on a wrong key or changed bytes.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // String.valueOf makes a null key hash as the text "null"; the 32-byte digest gives an
        // AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
