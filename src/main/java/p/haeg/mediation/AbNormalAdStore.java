/*
 * Converts aggregated abnormal-ad records to and from database rows. toContentValues writes nine
 * named columns for an insert or update, and fromCursor rebuilds a record from the cursor's
 * current row by column position, so the table's column order must match the order the setters
 * read.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdStore extends CursorMapper<AggAbNormalAd> {

    public ContentValues toContentValues(AggAbNormalAd aggAbNormalAd) {
        ContentValues contentValues = new ContentValues();
        // A null record yields an empty ContentValues rather than null, so callers always get an
        // object to pass on.
        if (aggAbNormalAd == null) {
            return contentValues;
        }
        contentValues.put("guuid", aggAbNormalAd.getGUuid());
        contentValues.put("cid", aggAbNormalAd.getCid());
        contentValues.put("uid", aggAbNormalAd.getUid());
        contentValues.put("adt", aggAbNormalAd.getAdt());
        contentValues.put("adf", aggAbNormalAd.getAdf());
        contentValues.put("adfc", aggAbNormalAd.getAdfc());
        contentValues.put("ads", aggAbNormalAd.getNumberOfAds());
        contentValues.put("prev_seen", aggAbNormalAd.getPreviousSeen());
        contentValues.put("last_seen", aggAbNormalAd.getLastSeen());
        return contentValues;
    }

    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // Reads the row the cursor already points at and never moves it; a null or empty cursor
        // gives null. Index 0 is never read, and columns 1 through 9 must hold the same fields, in
        // the same order, as the keys written by toContentValues.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        AggAbNormalAd aggAbNormalAd = new AggAbNormalAd();
        aggAbNormalAd.setGUuid(cursor.getString(1));
        aggAbNormalAd.setCid(cursor.getString(2));
        aggAbNormalAd.setUid(cursor.getString(3));
        aggAbNormalAd.setAdt(cursor.getInt(4));
        aggAbNormalAd.setAdf(cursor.getInt(5));
        aggAbNormalAd.setAdfc(cursor.getInt(6));
        aggAbNormalAd.setNumberOfAds(cursor.getInt(7));
        aggAbNormalAd.setPreviousSeen(cursor.getLong(8));
        aggAbNormalAd.setLastSeen(cursor.getLong(9));
        return aggAbNormalAd;
    }
}
