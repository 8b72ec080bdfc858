/*
 * A lazily created shared instance enqueues a GET and streams the response body to disk in 8 KB
 * reads, writing each chunk before reporting progress. The target directory is created if missing;
 * a non-success status, a missing body, a failed mkdirs or any IO error during the copy all end in
 * the same catch, which deletes the file and reports failure once.
 */
package com.elsalix.babymo.app.android.uniapp;

import android.content.Context;

import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file through the shared OkHttp client into dir/fileName. The listener is called on
 * the OkHttp thread: onDownloading with the percentage whenever it grows (only when the length is
 * known), then onDownloadSuccess with the file, or onDownloadFailed. A failed download leaves no
 * partial file behind.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    /**
     * Created on first call; the instance has no fields of its own, so every download only shares
     * the client.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * context is not used by the download itself; the file lands at new File(dir, fileName), and
     * FileOutputStream truncates any file already there.
     */
    public void download(Context context, String url, String dir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // Streamed, so the logging callback must not buffer the body.
        HttpUtil.okHttpClient.newCall(request).enqueue(new BaseCallback(true) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    // Thrown rather than returned so the catch below deletes the file and reports
                    // failure through the one path.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    // contentLength is -1 when the length is unknown, and then no progress is
                    // reported at all.
                    long total = body.contentLength();
                    long sum = 0;
                    // Starting at -1 lets the first chunk report even 0%, after which only
                    // whole-percent increases are sent: with total 1,000,000, sum 8192 gives 0 and
                    // is reported once, and a later sum of 16384 reports 1.
                    int progress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            // sum is a long, so sum * 100 is computed in long arithmetic before
                            // the division.
                            if (total > 0 && (int) (sum * 100 / total) > progress) {
                                progress = (int) (sum * 100 / total);
                                listener.onDownloading(progress);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Also reached when the file was never created; delete then just returns
                    // false.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Outside the try, so success is reported only after both streams and the body are
                // closed.
                listener.onDownloadSuccess(file);
            }
        });
    }
}
