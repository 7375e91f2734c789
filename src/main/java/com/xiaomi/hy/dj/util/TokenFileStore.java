/*
 * Reads and writes whole UTF-8 text files by name in the app's private files directory. It also
 * stores the visitor token: SessionFetcher saves it from a session answer through saveToken and
 * sends it back next time through readToken. A save writes a sibling "name.tmp" file first and
 * renames it over the target only after the stream is closed. Failures are logged and returned as
 * false or null, never thrown.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;

import com.xiaomi.hy.dj.logging.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 应用私有目录（getFilesDir）下的文本文件存取；另存访客 token（SessionFetcher 写、readToken 读）。
 */
public class TokenFileStore {

    private static final String TAG = "MiDJSdk.TokenFileStore";

    /** 会话接口返回的访客 token 所在文件 */
    static final String VISITOR_TOKEN_FILE = ".huyugame_visitor_token";

    /**
     * 写入（先写临时文件再改名）。
     */
    public static boolean save(Context context, String name, String text) {
        // A null text writes nothing and leaves any existing file unchanged.
        if (text == null) {
            return false;
        }
        File file = new File(context.getFilesDir(), name);
        // The temporary name is fixed per target, so two concurrent saves of the same name share
        // one temporary file.
        File tmp = new File(context.getFilesDir(), name + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            // The stream is closed before the rename so every byte is flushed. Setting out to null
            // then stops the finally block from closing it a second time.
            out.close();
            out = null;
            // True is returned only after a successful rename. If renameTo fails, control falls
            // through to delete the temporary file and return false, leaving the old target in
            // place.
            if (tmp.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            SdkLogger.error(TAG, "save " + name + " failed", e);
        } finally {
            // This close does real work only when an exception came between opening the stream and
            // the explicit close.
            close(out);
        }
        // Reached both after a failed rename and after an IOException.
        tmp.delete();
        return false;
    }

    /**
     * @return 文件内容，没有文件或读取失败时为 null
     */
    public static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing file, or a directory with that name, gives null without a log line.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads in 1 KB chunks until end of stream; for example, a 2,500-byte file is read as
            // 1024, 1024 and 452 bytes.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // An existing empty file gives "", not null.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SdkLogger.error(TAG, "read " + name + " failed", e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean delete(Context context, String name) {
        // Returns false both when the file did not exist and when it could not be removed.
        return new File(context.getFilesDir(), name).delete();
    }

    /**
     * @return 上次会话接口给的访客 token，没有时为 ""
     */
    public static String readToken(Context context) {
        String token = read(context, VISITOR_TOKEN_FILE);
        // Maps null (no file or a read error) to "" so the caller can send the result directly as
        // a request parameter.
        return token == null ? "" : token;
    }

    /**
     * Package-private, so only classes in this package can store the token.
     */
    static boolean saveToken(Context context, String token) {
        return save(context, VISITOR_TOKEN_FILE, token);
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                // A close error is dropped so it never changes the method's result.
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
