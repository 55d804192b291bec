/*
 * Starts ConfigServer and ReportServer before each test and stops the report rounds after, then
 * works on abnormal_table and abnormal_agg_table through AbNormalAdManager and direct SQLite
 * access. Every direct database use holds AppDatabaseHelper.lock and closes the database after.
 * One test follows a single row from onAdDisplayed to the v2/sdkabn upload and its deletion. The
 * other seeds 1001 rows and reads them back in two pages with loadAdsForSync and deleteAdsInRange.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.ReportsTest.await;

import android.database.Cursor;
import android.util.Pair;
import android.database.sqlite.SQLiteDatabase;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ConfigServer;
import standin.server.ReportServer;

/** A12: abnormal ads recorded in ah_db, marked killed at the next start and uploaded in batches. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalAdsTest {
    private ReportServer reports;

    @Before
    public void servers() {
        ConfigServer.start();
        reports = ReportServer.start();
        reports.clear();
        // LocalStorage is set up with the application before getFileManager is used below.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // Stops any rounds ReportsTest.startSdk started and clears the collected reports.
        ReportsTest.stopRounds();
        reports.clear();
    }

    @Test
    public void anAdLeftOpenInAnEarlierSessionIsMarkedKilledAtTheStartAndUploaded() {
        new AbNormalAdManager().onAdDisplayed(ad("earlier-session", "imp-open", 1_000L));
        // A fresh row: killed 0 and return time -1, as rows() prints them.
        assertEquals(List.of("imp-open 0 -1"), rows());

        ReportsTest.startSdk();
        // Starting the SDK marks the row killed and uploads it; await polls until a v2/sdkabn
        // report arrives.
        await(() -> !reports.reports("v2/sdkabn").isEmpty());
        JsonObject upload = reports.reports("v2/sdkabn").get(0).fields;
        assertEquals("1.0.3", upload.get("schema_ver").getAsString());
        JsonObject sent = upload.getAsJsonArray("abnormal_ads").get(0).getAsJsonObject();
        assertEquals("imp-open", sent.get("imp_id").getAsString());
        // The return time set at the start is later than the display time of 1000 given to the ad.
        assertTrue(sent.get("killed").getAsBoolean() && sent.get("return_time").getAsLong() > 1_000L);
        // The row is deleted only after the upload, so the test waits for the table to empty.
        await(() -> rows().isEmpty());
    }

    @Test
    public void uploadGoesInBatchesOfAThousand() {
        // Inserts run in one transaction under the same lock rows() takes, and the database is
        // closed as rowsLocked closes it.
        synchronized (AppDatabaseHelper.lock) {
            SQLiteDatabase db = LocalStorage.getFileManager().getWritableDatabase();
            db.beginTransaction();
            AbNormalAd first = batchAd(0);
            // One aggregate row built from the first ad's creative, unit and format fields; every
            // batch ad shares unit-batch, so this aggregate covers them all.
            AggAbNormalAd agg = new AggAbNormalAd();
            agg.setGUuid("g");
            agg.setCid(first.getCreative_id());
            agg.setUid(first.getUnit_id());
            agg.setAdf(first.getAd_format());
            agg.setAdfc(first.getAd_format_class());
            db.insert("abnormal_agg_table", null, new AbNormalAdStore().toContentValues(agg));
            // 1001 rows, one more than a page: the first load returns 1000 with the flag true, the
            // second holds only imp-1000 with the flag false.
            for (int i = 0; i < 1001; i++) {
                db.insert("abnormal_table", null, new AbNormalAdDao().toContentValues(batchAd(i)));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        AbNormalAdManager manager = new AbNormalAdManager();
        Pair<Boolean, List<AbNormalAd>> batch = manager.loadAdsForSync();
        assertTrue(batch.first);
        assertEquals(1000, batch.second.size());
        // Deletes exactly the loaded page, leaving imp-1000 for the second load.
        manager.deleteAdsInRange(batch.second);
        batch = manager.loadAdsForSync();
        assertFalse(batch.first);
        assertEquals(List.of("imp-1000"), batch.second.stream().map(AbNormalAd::getImp_id).collect(Collectors.toList()));
        manager.deleteAdsInRange(batch.second);
        assertTrue(rows().isEmpty());
    }

    /** An ad of an earlier session, of a unit of its own (so of its own aggregate). */
    private static AbNormalAd batchAd(int i) {
        // Display times 1 + i rise with i, and the second page holds imp-1000, the latest.
        AbNormalAd ad = ad("earlier-session", "imp-" + i, 1L + i);
        ad.setUnit_id("unit-batch");
        return ad;
    }

    private static AbNormalAd ad(String session, String impression, long displayTime) {
        AbNormalAd ad = new AbNormalAd();
        ad.setPimp_id(session);
        ad.setImp_id(impression);
        ad.setCreative_id("creative-1");
        ad.setUnit_id("unit-1");
        ad.setAd_format(2);
        ad.setDisplay_time(displayTime);
        // -1 marks end, return and block times as not yet set; rows() prints a return time of -1
        // as is and any other as set.
        ad.setEnd_time(-1L);
        ad.setReturn_time(-1L);
        ad.setBlock_time(-1L);
        return ad;
    }

    /** The impression id, killed flag and return time of each row of abnormal_table. */
    private static List<String> rows() {
        synchronized (AppDatabaseHelper.lock) {
            return rowsLocked();
        }
    }

    private static List<String> rowsLocked() {
        SQLiteDatabase db = LocalStorage.getFileManager().getReadableDatabase();
        // Ordered by dt, so rows come back in display-time order.
        try (Cursor c = db.rawQuery("SELECT iuuid, killed, rt FROM abnormal_table ORDER BY dt", new String[0])) {
            List<String> out = new java.util.ArrayList<>();
            while (c.moveToNext()) {
                out.add(c.getString(0) + " " + c.getInt(1) + " " + (c.getLong(2) == -1 ? "-1" : "set"));
            }
            return out;
        } finally {
            db.close();
        }
    }
}
