package com.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.lib.util.EnvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

/** The debug log (log_data in cacheDir/log.db): kept in the TEST environment only, trimmed at start past its cap. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    @Test
    public void testEnvironmentRecordsPagesAndHttpCallsAndTrims() {
        MainActivity main = AppHost.startLoggedIn();
        LogDataDao dao = AppDatabase.getInstance().logDataDao();
        assertEquals(0, dao.getCount());

        EnvUtil.env = EnvUtil.ENV.TEST;
        main.findViewById(R.id.tab4).performClick();
        // a load still running from the start may also log, so the Mine tab's own call is looked up
        Predicate<LogData> makerNumCall = row -> "http".equals(row.getKey()) && row.getValue().contains("/client/user/getMakerNum");
        AppHost.waitFor(() -> dao.getAppDataList().stream().anyMatch(makerNumCall));
        List<LogData> rows = dao.getAppDataList();
        assertTrue(rows.stream().anyMatch(row -> "page".equals(row.getKey())
                && row.getValue().equals("com.elsalix.babymo.app.android.module.mine.MineFragment true")));
        LogData call = rows.stream().filter(makerNumCall).findFirst().get();
        assertEquals("200", call.getTag1());
        assertTrue(call.getTag2().startsWith("{\"code\":0"));

        // at a start with more than 5000 rows, only the last 2000 and the new start row are kept
        AppDatabase.getInstance().runInTransaction(() -> {
            while (dao.getCount() <= 5000) dao.insertAppData(new LogData("app", "filler"));
        });
        LogManager.init();
        assertEquals(2001, dao.getCount());
        List<LogData> kept = dao.getAppDataList();
        assertEquals("启动", kept.get(kept.size() - 1).getValue());
    }
}
