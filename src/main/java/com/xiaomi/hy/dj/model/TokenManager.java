/*
 * Stores a login token (fuid, openId, session) as an encrypted JSON file in the app's private
 * files directory and reads it back as a ServiceToken. Writes go through generateTokenJson and
 * then save2File, which encrypts with a key derived from the device's ANDROID_ID and hands the
 * result to TokenFileStore. Reads reverse that path through readToken and getToken. Each fuid gets
 * its own file name, and an empty fuid falls back to the shared base name.
 */
package com.xiaomi.hy.dj.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.GeneralStatInfo;
import com.xiaomi.hy.dj.util.AesCipher;
import com.xiaomi.hy.dj.util.KeyDeriver;
import com.xiaomi.hy.dj.util.TokenFileStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
    private static final String TAG = "MiDJSdk.TokenManager";
    private static volatile TokenManager instance = null;
    private static final String FILENAME = ".huyugamepaytoken_security_v3";

    /**
     * Builds the JSON that is stored on disk; a failed put is only printed, so the object returned
     * may lack fields.
     */
    public static JSONObject generateTokenJson(String fuid, String openId, String session) {
        JSONObject tokenJson = new JSONObject();
        try {
            tokenJson.put("fuid", fuid);
            tokenJson.put("openId", openId);
            tokenJson.put("session", session);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenJson;
    }

    private ServiceToken serviceToken;

    private TokenManager() {
    }

    /**
     * Double-checked creation; because instance is volatile, other threads see the fully built
     * object.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * For example, fuid "42" gives the base name followed by ".42", while null or "" gives the
     * base name alone, so tokens without an fuid share one file.
     */
    public String getFileName(String fuid) {
        if (TextUtils.isEmpty(fuid)) {
            return FILENAME;
        }
        return FILENAME + "." + fuid;
    }

    public boolean isExist(Context context, String fuid) {
        File tokenFile = new File(context.getFilesDir(), getFileName(fuid));
        return tokenFile.exists();
    }

    public void updateToken(Context context, String fuid, String openId, String session) {
        String json = generateTokenJson(fuid, openId, session).toString();
        save2File(context, json, fuid);
    }

    public boolean save2File(Context context, String tokenJson, String fuid) {
        Logger.debug(TAG, "Save token to cache");
        String key = getAESKey(context);
        String encrypted = AesCipher.encrypt(key, tokenJson);
        return TokenFileStore.save(context, getFileName(fuid), encrypted);
    }

    /**
     * Returns null when decryption throws, and the unreadable file is then deleted so the next
     * getToken finds no file instead of failing again.
     */
    public String readToken(Context context, String fuid) {

        String encrypted = TokenFileStore.read(context, getFileName(fuid));
        String json = null;
        try {
            String key = getAESKey(context);
            json = AesCipher.decrypt(key, encrypted);
        } catch (Exception e) {
            TokenFileStore.delete(context, getFileName(fuid));
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Resets the cached serviceToken first, so a missing file, empty decrypted text or bad JSON
     * all yield null rather than an earlier token. The stored fuid is copied only when it is
     * non-empty.
     */
    public ServiceToken getToken(Context context, String fuid) {
        serviceToken = null;
        if (isExist(context, fuid)) {
            String tokenJson = readToken(context, fuid);
            if (!TextUtils.isEmpty(tokenJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(tokenJson);
                    serviceToken = new ServiceToken();
                    serviceToken.setSession(jsonObject.optString("session"));
                    serviceToken.setOpenId(jsonObject.optString("openId"));
                    String newFuid = jsonObject.optString("fuid");
                    if (!TextUtils.isEmpty(newFuid)) {
                        serviceToken.setFuid(newFuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(TAG, "Get token from cache: " + serviceToken);
        return serviceToken;
    }


    public boolean deleteToken(Context context, String fuid) {
        // Clearing the singleton makes the next getInstance call build a fresh manager.
        instance = null;
        serviceToken = null;
        return context.deleteFile(getFileName(fuid));
    }

    private String getAESKey(Context context) {
        // The key depends on this device identifier, so a file can be read back only under the
        // same identifier, and a decryption that throws makes readToken delete the file. When
        // ANDROID_ID is empty, the GeneralStatInfo.getImeiSha1 value is used instead.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = GeneralStatInfo.getImeiSha1();
        }
        return KeyDeriver.deriveKey(androidId.getBytes());
    }
}
