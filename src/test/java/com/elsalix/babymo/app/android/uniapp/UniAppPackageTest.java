/*
 * Launches the app, lets startup run, and checks three things: the asset package is copied byte
 * for byte to uni/ in the cache dir, its path is released to the SDK, and 171 is stored as
 * UNI_VERSION. initAfterSplash is then called twice more, to show the copy and release are skipped
 * when the stored version matches and repeated when it differs.
 */
package com.elsalix.babymo.app.android.uniapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.lib.data.AppDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** The mini-program package: copied from the assets into the cache once per version and released to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class UniAppPackageTest {
    @Test
    public void copiesAndReleasesTheWgtOncePerVersion() throws Exception {
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        MainActivity main = (MainActivity) AppHost.launch();
        // Runs long enough for the startup work to finish before the cached file is read.
        AppHost.run(1300);

        File wgt = new File(main.getCacheDir(), "uni/__UNI__E285DB3.wgt");
        byte[] asset;
        try (InputStream in = main.getAssets().open("__UNI__E285DB3.wgt")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(wgt.toPath()));
        // This is the SDK's live list, so the later size checks count every release since launch.
        List<String> released = DCUniMPSDK.getInstance().getReleasedWgts();
        assertEquals(Collections.singletonList(wgt.getAbsolutePath()), released);
        assertEquals(171, (int) AppDataDao.getValue(DAOUtil.UNI_VERSION, 0));

        // a later start with the same version
        Files.write(wgt.toPath(), "kept".getBytes());
        BabyApplication.context.initAfterSplash(main);
        AppHost.run(100);
        assertEquals("kept", new String(Files.readAllBytes(wgt.toPath())));
        assertEquals(1, released.size());

        // a start after an update of the app, whose package version differs from the one stored
        AppDataDao.insertValue(DAOUtil.UNI_VERSION, 170);
        BabyApplication.context.initAfterSplash(main);
        AppHost.run(100);
        assertArrayEquals(asset, Files.readAllBytes(wgt.toPath()));
        assertEquals(2, released.size());
    }
}
