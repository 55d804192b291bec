/*
 * Converts a SampleAd to ContentValues under short column keys, and builds one back from the
 * cursor's current row by column position.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import com.appharbr.sdk.engine.features.samplead.SampleAd;

/**
 * Sample ad Mapper.
 */
public class SampleAdCursorMapper extends CursorMapper<SampleAd> {

    public ContentValues toContentValues(SampleAd sampleAd) {
        ContentValues values = new ContentValues();
        // A null ad yields empty values rather than null.
        if (sampleAd == null) return values;
        values.put("cid", sampleAd.getCreativeId());
        values.put("adnid", sampleAd.getAdNetwork());
        values.put("adf", sampleAd.getAdFormat());
        values.put("adfp", sampleAd.getPresentationAdFormat());
        values.put("adfc", sampleAd.getAdFormatClass());
        values.put("sample_time", sampleAd.getSampleTimestamp());
        return values;
    }

    @Override
    public SampleAd fromCursor(Cursor cursor) {
        // Returns null for a null or empty cursor. The cursor is not moved, so the caller must
        // position it on a row.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }

        SampleAd sampleAd = new SampleAd();

        // Columns 1 to 6 are read in the same order as the keys written above, from cid to
        // sample_time; column 0 is not read.
        sampleAd.setCreativeId(cursor.getString(1));
        sampleAd.setAdNetwork(cursor.getInt(2));
        sampleAd.setAdFormat(cursor.getInt(3));
        sampleAd.setPresentationAdFormat(cursor.getInt(4));
        sampleAd.setAdFormatClass(cursor.getInt(5));
        sampleAd.setSampleTimestamp(cursor.getLong(6));

        return sampleAd;
    }
}
