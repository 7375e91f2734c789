/*
 * Hashes a fixed salt and a device seed into a hex key string.
 */
package com.xiaomi.hy.dj.util;

import com.xiaomi.gamecenter.sdk.utils.Client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由设备标识（Android id，没有时为 IMEI 的哈希）派生本地 token 文件的加密密钥。
 */
public class KeyDeriver {

    private static final byte[] SALT = "MiDJSdk.token.v3".getBytes(StandardCharsets.UTF_8);

    /**
     * @return 64 位小写十六进制串 = SHA-256(salt + seed)
     */
    public static String deriveKey(byte[] seed) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt goes first, then the seed; a null seed is skipped, which gives the hash of
            // the salt alone.
            digest.update(SALT);
            if (seed != null) {
                digest.update(seed);
            }
            // The 32 digest bytes become 64 hex chars through Client.toHex.
            return Client.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
