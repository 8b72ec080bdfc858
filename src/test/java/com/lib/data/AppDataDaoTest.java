package com.lib.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lib.util.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The key/value store on the real Room database (cacheDir/log.db, as AppDatabase.getInstance
 * opens it): every value goes in as text and comes back as the type of the default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDataDaoTest {
    @Test
    public void valuesComeBackAsTheDefaultsType() {
        // The app hands its context to HttpUtil before anything opens the database.
        HttpUtil.init(RuntimeEnvironment.getApplication(), null, Collections.emptyList());

        // A missing key gives the default; the open counter as the app keeps it (insert replaces).
        assertEquals(Integer.valueOf(0), AppDataDao.getValue("loginCount", 0));
        AppDataDao.insertValue("loginCount", AppDataDao.getValue("loginCount", 0) + 1);
        AppDataDao.insertValue("loginCount", AppDataDao.getValue("loginCount", 0) + 1);
        assertEquals(Integer.valueOf(2), AppDataDao.getValue("loginCount", 0));

        AppDataDao.insertValue("firstOpenTime", 1700000000123L);
        assertEquals(Long.valueOf(1700000000123L), AppDataDao.getValue("firstOpenTime", 0L));

        AppDataDao.insertValue("hasPopupPrivate", true);
        assertEquals(Boolean.TRUE, AppDataDao.getValue("hasPopupPrivate", false));

        AppDataDao.insertValue("account", "{\"token\":\"t1\"}");
        assertEquals("{\"token\":\"t1\"}", AppDataDao.getValue("account", ""));
    }
}
