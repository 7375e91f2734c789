/* Stand-in for the basetool preference store: checks/creates its small key/value (properties) file (stubs/, not the real library). */
package cn.com.wali.basetool;

import android.content.Context;

import cn.com.wali.basetool.exception.EInvalidException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WaliPreference {
    /**
     * Makes the key/value file ready: creates it (and its folder) when missing and checks it reads as
     * key/value text. Throws for a null context or file, a folder, or a file that cannot be created or read.
     */
    public static synchronized void Init(Context context, File file) throws EInvalidException {
        if (context == null || file == null) {
            throw new EInvalidException("context and file are required");
        }
        if (file.isDirectory()) {
            throw new EInvalidException("not a file: " + file);
        }
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new EInvalidException("cannot create " + dir);
            }
            if (!file.exists() && !file.createNewFile()) {
                throw new EInvalidException("cannot create " + file);
            }
            InputStream in = new FileInputStream(file);
            try {
                new Properties().load(in);
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new EInvalidException("unusable file " + file, e);
        }
    }
}
