/*
 * Checks the per-user token file. HyDJ.updateUidSession and TokenManager.updateToken write it
 * encrypted under a key derived from the device. TokenManager.getToken reads it back, returns null
 * for a missing file, and deletes a file it cannot decrypt. deleteToken removes the file.
 */
package com.xiaomi.hy.dj.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.example.GameTest;
import com.xiaomi.hy.dj.util.TokenFileStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The local token file: HyDJ.updateUidSession stores it encrypted under a device key, TokenManager
 * reads it back, drops a file it cannot decrypt and deletes it on request.
 */
public class TokenStoreTest extends GameTest {
    /**
     * The fuid is appended to this name, and the file lives in the app's files directory.
     */
    private static final String FILE = ".huyugamepaytoken_security_v3.";

    @Test
    public void updateUidSessionStoresTheTokenEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HyDJ.getInstance().updateUidSession(app, "1234567", "session-abc");

        String stored = TokenFileStore.read(app, FILE + "1234567");
        // The stored text is read raw and must not contain the session in plain form.
        assertFalse(stored.contains("session-abc"));
        ServiceToken token = TokenManager.getInstance().getToken(app, "1234567");
        assertEquals("1234567", token.getFuid());
        assertEquals("session-abc", token.getSession());
        assertNull("no token of another user", TokenManager.getInstance().getToken(app, "7654321"));
        // A token for another fuid goes into its own file and does not disturb the first one.
        TokenManager.getInstance().updateToken(app, "7654321", "open-7", "session-7");
        assertEquals("session-7", TokenManager.getInstance().getToken(app, "7654321").getSession());

        assertTrue(TokenManager.getInstance().deleteToken(app, "1234567"));
        assertFalse(new File(app.getFilesDir(), FILE + "1234567").exists());
        assertNull(TokenManager.getInstance().getToken(app, "1234567"));
    }

    @Test
    public void aTokenThatFailsToDecryptIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), FILE + "42");
        // Written with no Android id (the key comes from the IMEI hash); the device then reports one.
        assertNull(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        HyDJ.getInstance().updateUidSession(app, "42", "s42");
        assertTrue(file.exists());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Changing the Android id changes the key, so decryption fails. getToken returns null and
        // deletes the file as a side effect.
        assertNull(TokenManager.getInstance().getToken(app, "42"));
        assertFalse(file.exists());

        // Under the Android-id key a new token reads back; a damaged file is dropped.
        HyDJ.getInstance().updateUidSession(app, "42", "s43");
        assertEquals("s43", TokenManager.getInstance().getToken(app, "42").getSession());
        TokenManager.getInstance().deleteToken(app, "42");
        // The file now holds plain text. Decryption fails, so getToken returns null and removes
        // the file.
        TokenFileStore.save(app, FILE + "42", "not a cipher text");
        assertNull(TokenManager.getInstance().getToken(app, "42"));
        assertFalse(file.exists());
    }
}
