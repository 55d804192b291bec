package com.zl.commom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracking values kept across starts: first active time and active days.
 */
public class SpUtils {
    private static final String NAME = "track_data";
    private static final String KEY_FIRST_ACTIVE_TIME = "firstActiveTime";
    private static final String KEY_ACTIVE_DAY = "activeDayStart";
    private static final String KEY_ACTIVE_DAYS = "activeDays";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored first active time; on the first start, now, which is then stored.
     */
    public static long getOrSaveFirstActiveTime() {
        long first = sp.getLong(KEY_FIRST_ACTIVE_TIME, 0L);
        if (first <= 0L) {
            first = System.currentTimeMillis();
            sp.edit().putLong(KEY_FIRST_ACTIVE_TIME, first).apply();
        }
        return first;
    }

    /**
     * Stores the active-days count computed for the day starting at todayStart and returns it.
     */
    public static int updateActiveDays(long todayStart, int activeDays) {
        sp.edit().putLong(KEY_ACTIVE_DAY, todayStart).putInt(KEY_ACTIVE_DAYS, activeDays).apply();
        return activeDays;
    }
}
