/*
 * Runs two network calls whose results go to observers through static LiveData. zip posts a JSON
 * body, publishes the parsed reply, and then fetches the file at the reply's location into the
 * public Downloads directory. After writing it, zip has the media scanner index the file and opens
 * a confirmation dialog. getMakerNum fetches a count object and publishes it only on a successful
 * status. Both calls run on OkHttp background threads, which is why results go out with postValue.
 */
package com.elsalix.babymo.app.android.module.mine;

import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.lib.util.FileUtil;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.mine.data.BabyZipData;
import com.elsalix.babymo.app.android.module.mine.data.BabyZipPostData;
import com.elsalix.babymo.app.android.module.mine.data.MakerNumData;
import com.elsalix.babymo.app.android.module.view.dialog.DownLoadConfirmDialog;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MineModel extends ViewModel {

    /**
     * Static, so every caller and every MineModel instance shares the same observable value.
     */
    public static MutableLiveData<BabyZipData> babyZipDataMutableLiveData = new MutableLiveData<>();
    public static MutableLiveData<MakerNumData> makerNumDataMutableLiveData = new MutableLiveData<>();

    public static void zip(BabyZipPostData babyZipPostData) {

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.zip);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(babyZipPostData)));

        // This is a copy of the shared client with 60-second timeouts, and the shared client
        // itself is left unchanged.
        OkHttpClient okHttpClient = HttpUtil.okHttpClient.newBuilder()
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // Posting null on transport failure lets observers tell that the request has
                // finished without data.
                babyZipDataMutableLiveData.postValue(null);
                BabyApplication.showToastByMain("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String s = response.body().string();
                    // The body is parsed before the status check, so a body that is not valid JSON
                    // throws into the outer catch, which posts null.
                    BabyZipData data = new Gson().fromJson(s, BabyZipData.class);
                    if (response.code() < 400) {
                        // The reply is published even when it has no location, so observers see it
                        // before the toast below.
                        babyZipDataMutableLiveData.postValue(data);

                        if (data == null || data.data == null || data.data.location == null) {
                            BabyApplication.showToastByMain("暂无帖子");
                            return;
                        }

                        // Download the packed file from the returned location
                        Request.Builder builder = new Request.Builder();
                        builder.url(data.data.location);
                        // The download uses the shared client, not the 60-second copy built above.
                        OkHttpClient okHttpClient = HttpUtil.okHttpClient;
                        Call zipDataCall = okHttpClient.newCall(builder.build());
                        zipDataCall.enqueue(new BaseCallback(true) {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                super.onFailure(call, e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                super.onResponse(call, response);
                                try {
                                    if (response.code() >= 400) {
                                        throw new IOException("Download failed: " + response.code());
                                    }
                                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    // The file name comes from the server's key field and is
                                    // joined straight onto the Downloads path.
                                    String path = downloadDir.getAbsolutePath() + "/" + data.data.key;
                                    String basePath = downloadDir.getCanonicalPath();
                                    // Canonicalizing resolves ".." and symlinks before the check.
                                    // Example: with base /d and key "a.zip" the path stays
                                    // /d/a.zip and passes, but key "../a.zip" resolves to /a.zip
                                    // and is rejected.
                                    if (!new File(path).getCanonicalPath().startsWith(basePath + File.separator)) {
                                        throw new IOException("Invalid file name");
                                    }
                                    FileUtil.writeToLocal(path, response.body().byteStream());
                                    MainActivity.getInstance(mainActivity -> {
                                        // Scanning the written file lets the media store index it
                                        // so other apps can see it.
                                        MediaScannerConnection.scanFile(mainActivity, new String[]{path}, null, null);
                                        new DownLoadConfirmDialog(mainActivity, path).show();
                                    });
                                } catch (Exception e) {
                                    BabyApplication.showToastByMain("下载失败");
                                }
                            }
                        });
                    } else {
                        BabyApplication.showToastByMain("下载失败");
                        babyZipDataMutableLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    BabyApplication.showToastByMain("下载失败");
                    babyZipDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    public static void getMakerNum() {

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.getMakerNum);

        OkHttpClient okHttpClient = HttpUtil.okHttpClient.newBuilder()
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is posted, so observers keep the previous count.
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String s = response.body().string();
                    MakerNumData data = new Gson().fromJson(s, MakerNumData.class);
                    // A status of 400 or above is dropped silently and leaves the last posted
                    // value in place.
                    if (response.code() < 400) {
                        makerNumDataMutableLiveData.postValue(data);
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
