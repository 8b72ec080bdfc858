/*
 * Key-value store over the app_data table, in which the static helpers save any value as its
 * string form under an id and read it back converted to the type of a supplied default.
 */
package com.lib.data;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppDataDao {
    @Query("SELECT * FROM app_data")
    List<AppData> getAppDataList();

    /**
     * Matches with LIKE, so % and _ in id act as wildcards rather than literal characters.
     */
    @Query("SELECT * FROM app_data WHERE id like :id")
    AppData getAppDataById(String id);

    @Query("SELECT * FROM app_data WHERE id like :id")
    LiveData<AppData> getAppLiveDataById(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppData(AppData appData);

    @Delete
    void deleteAppData(AppData appData);

    /**
     * Stores String.valueOf(value), so a null value is saved as the text "null"; REPLACE
     * overwrites any conflicting row.
     */
    static <T> void insertValue(String id, T value) {
        AppDatabase.getInstance().appDataDao().insertAppData(new AppData(id, String.valueOf(value)));
    }

    /**
     * Picks the parse from defValue's runtime class: with defValue 5 and stored "12" it returns
     * 12. A non-numeric string throws NumberFormatException, Boolean gives true only for "true"
     * ignoring case, and a missing or empty value returns defValue.
     */
    static <T> T getValue(String id, T defValue) {
        AppData appData = AppDatabase.getInstance().appDataDao().getAppDataById(id);
        if (appData != null && !TextUtils.isEmpty(appData.getValue())) {
            String valString = appData.getValue();
            if (defValue instanceof Integer) {
                return (T) Integer.valueOf(valString);
            } else if (defValue instanceof Long) {
                return (T) Long.valueOf(valString);
            } else if (defValue instanceof Double) {
                return (T) Double.valueOf(valString);
            } else if (defValue instanceof Float) {
                return (T) Float.valueOf(valString);
            } else if (defValue instanceof Boolean) {
                return (T) Boolean.valueOf(valString);
            } else {
                return (T) valString;
            }
        }
        return defValue;
    }

}
