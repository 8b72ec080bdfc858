/*
 * Tests export from the Mine tab. The export entry opens DownloadBabyDialog; with nothing chosen,
 * the OK button keeps the dialog open. Without WRITE_EXTERNAL_STORAGE, the export asks for the
 * permission and publishes no zip data. Once the permission is granted, a zip of all babies is
 * saved in Downloads under the key from the zip reply and reported in DownLoadConfirmDialog. Next,
 * the static OkHttp client is swapped for one whose interceptor rewrites the zip reply, first so
 * the key starts with "../" and then so the file URL points to a missing file. Each of these
 * rewrites must give the failure toast, no file and no confirm dialog. The plain client is put
 * back at the end.
 */
package com.elsalix.babymo.app.android.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.dialog.DownLoadConfirmDialog;
import com.elsalix.babymo.app.android.module.view.dialog.DownloadBabyDialog;
import com.lib.util.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Exporting baby data from the Mine tab: DownloadBabyDialog, the storage permission, MineModel.zip, the file. */
@RunWith(RobolectricTestRunner.class)
public class MineExportTest {

    @Test
    public void exportsChosenBabiesIntoDownloadsAndRefusesAKeyLeavingIt() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        View mine = MineFragmentTest.openMineTab(main);
        Dialog dialog = openDialog(mine);
        assertTrue(dialog instanceof DownloadBabyDialog);
        // Row 0 is the all entry; rows 1 and 2 are the two demo babies, in the server's order.
        assertEquals("全部", row(dialog, 0).getText().toString());
        assertEquals("小满", row(dialog, 1).getText().toString());
        assertEquals("小禾", row(dialog, 2).getText().toString());

        // The dialog's OK button does nothing while no row is chosen.
        dialog.findViewById(R.id.ok).performClick(); // nothing chosen
        assertTrue(dialog.isShowing());

        tap(dialog, 1);
        dialog.findViewById(R.id.ok).performClick(); // no storage permission yet
        AppHost.run(300);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Null shows no zip request was made before the permission was granted.
        assertNull(MineModel.babyZipDataMutableLiveData.getValue());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dialog is opened again after the grant, because the previous attempt ended at the
        // permission request.
        dialog = openDialog(mine);
        tap(dialog, 0); // all
        dialog.findViewById(R.id.ok).performClick();
        AppHost.waitFor(() -> AppHost.dialog() instanceof DownLoadConfirmDialog);

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The saved file is named by the key in the zip reply, resolved inside the public
        // Downloads directory.
        File file = new File(downloads, MineModel.babyZipDataMutableLiveData.getValue().data.key);
        assertTrue(((TextView) AppHost.dialog().findViewById(R.id.desc)).getText().toString().endsWith(file.getAbsolutePath()));
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            while (zip.getNextEntry() != null) entries++;
        }
        // every demo post is about one of the two babies
        assertEquals(BackendServer.get(BackendServer.DEMO_MOBILE, "/client/post/getPostList?pageSize=50")
                .getAsJsonArray("data").size(), entries);
        AppHost.dialog().findViewById(R.id.ok).performClick();

        // a server whose zip reply names a file beside Downloads
        OkHttpClient plain = HttpUtil.okHttpClient;
        // The interceptor leaves other requests alone and rewrites only the reply to the
        // /client/user/zip path. Everything the app sends through HttpUtil.okHttpClient passes
        // through it until the client is replaced.
        HttpUtil.okHttpClient = HttpUtil.okHttpClient.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/client/user/zip")) return response;
            // The body is rewritten as text, so a key of x.zip in the reply becomes ../x.zip, a
            // name that would lie beside Downloads and not inside it.
            String body = response.body().string().replace("\"Key\":\"", "\"Key\":\"../");
            return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build();
        dialog = openDialog(mine);
        tap(dialog, 2);
        dialog.findViewById(R.id.ok).performClick();
        AppHost.waitFor(() -> "下载失败".equals(toast()));
        String key = MineModel.babyZipDataMutableLiveData.getValue().data.key;
        assertTrue(key.startsWith("../"));
        // No file may exist at the key resolved against Downloads.
        assertFalse(new File(downloads, key).exists());
        assertFalse(AppHost.dialog() instanceof DownLoadConfirmDialog);

        // a file server that answers the download with an error status: nothing is saved
        HttpUtil.okHttpClient = plain.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().endsWith("/client/user/zip")) return response;
            // Every "/files/" in the reply becomes "/files/gone-", so the download is requested
            // from a path where the server has no file and answers with an error status.
            String body = response.body().string().replace("/files/", "/files/gone-");
            return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build();
        // Without this reset, the failure toast from the previous case would already be the latest
        // one and satisfy the wait at once.
        ShadowToast.reset();
        dialog = openDialog(mine);
        tap(dialog, 1);
        dialog.findViewById(R.id.ok).performClick();
        AppHost.waitFor(() -> "下载失败".equals(toast()));
        assertFalse(new File(downloads, MineModel.babyZipDataMutableLiveData.getValue().data.key).exists());
        assertFalse(AppHost.dialog() instanceof DownLoadConfirmDialog);
        // The client is a shared static field, so the plain client is put back for code that runs
        // after this test.
        HttpUtil.okHttpClient = plain;
    }

    /**
     * Each call taps the export entry, so it returns a newly shown dialog.
     */
    private static Dialog openDialog(View mine) {
        mine.findViewById(R.id.exportBaby).performClick();
        AppHost.run(100);
        return AppHost.dialog();
    }

    private static TextView row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // The title view of the row's view holder; the holder is null for a position that has not
        // been laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
    }

    private static void tap(Dialog dialog, int position) {
        ((View) row(dialog, position).getParent()).performClick();
        AppHost.run(50);
    }

    private static String toast() {
        // Returns null when no toast has been shown, so waits can compare it with equals on the
        // string.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lib.R.id.app_toast_text)).getText().toString();
    }
}
