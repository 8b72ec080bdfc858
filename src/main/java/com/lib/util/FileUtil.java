package com.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Copies assets/fileName to cacheDir/uni/fileName. A file already there is kept unless
     * overwrite is true. Returns true only when the file was written.
     */
    public static boolean copyAssetAndWrite(Context context, String fileName, boolean overwrite) {
        File dir = new File(context.getCacheDir(), "uni");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File outFile = new File(dir, fileName);
        if (outFile.exists() && !overwrite) {
            return false;
        }
        try {
            writeToLocal(outFile.getAbsolutePath(), context.getAssets().open(fileName));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams input into the file at path, replacing it, and closes both.
     */
    public static void writeToLocal(String path, InputStream input) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
