/*
 * Records app events and crashes into log_data only when EnvUtil.env is TEST. init writes a
 * startup row, trims old rows and chains a crash handler, and getLogFile flushes and reopens the
 * database so its file can be read whole.
 */
package com.lib.data;

import com.lib.util.EnvUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class LogManager {
    public static void init() {
        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            //删除旧的日志
            long count = AppDatabase.getInstance().logDataDao().getCount();
            long id = AppDatabase.getInstance().logDataDao().insertAppData(new LogData(TYPE.APP.type, "启动"));

            // count is read before the insert, so with count 5001 and new id 6001 every id below
            // 4001 is deleted, keeping ids 4001 to 6001.
            if(count > 5000){
                AppDatabase.getInstance().logDataDao().deleteByRowId(id - 2000);
            }
        }


        // The previous default handler is captured first so the new one can hand the crash on;
        // calling init again wraps the chain another time.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // record the crash before the previous handler, which may terminate the process
            LogManager.insertError(t, e);
            if (handler != null) {
                handler.uncaughtException(t, e);
            }
        });
    }

    /**
     * Prints e's trace, then each cause's trace in chain order, into one string stored under the
     * key "app exception"; outside TEST insert drops it.
     */
    public static void insertError(Thread t, Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        insert(new LogData(TYPE.APP.type + " exception", result));
    }

    public static void insert(LogData logData) {
        if (EnvUtil.env == EnvUtil.ENV.TEST) {
            AppDatabase.getInstance().logDataDao().insertAppData(logData);
        }
    }

    public static File getLogFile() {
        // A FULL checkpoint copies the write-ahead log into the main file before closing, so the
        // returned file holds every committed row; reset then replaces the closed instance for
        // later callers.
        AppDatabase.getInstance().compileStatement("pragma wal_checkpoint(FULL)").simpleQueryForLong();
        AppDatabase.getInstance().close();
        AppDatabase.reset();

        return new File(AppDatabase.LOG_PATH);
    }

    public enum TYPE {
        APP("app"),
        HTTP("http"),
        PAGE("page");

        public String type;

        TYPE(String type) {
            this.type = type;
        }
    }

}
