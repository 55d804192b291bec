/*
 * Maps an AbNormalAd record to and from a SQLite row. toContentValues writes named columns for an
 * insert or update. fromCursor rebuilds the object by column position from the cursor's current
 * row. The trigger set is stored as JSON text through the shared Gson instance.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.database.Cursor;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class AbNormalAdDao extends CursorMapper<AbNormalAd> {

	public final Gson gson = new GsonBuilder().create();

	public ContentValues toContentValues(AbNormalAd ad) {
		ContentValues cv = new ContentValues();
		// A null ad yields an empty ContentValues rather than null, so callers never receive null
		// from this method.
		if (ad == null) {
			return cv;
		}
		cv.put("puuid", ad.getPimp_id());
		cv.put("iuuid", ad.getImp_id());
		cv.put("cid", ad.getCreative_id());
		cv.put("uid", ad.getUnit_id());
		cv.put("adt", ad.getAd_type());
		cv.put("adf", ad.getAd_format());
		cv.put("adfc", ad.getAd_format_class());
		cv.put("ab", ad.getAd_network());
		cv.put("anv", ad.getAd_network_ver());
		cv.put("clicked", ad.getClicked());
		cv.put("closed", ad.getClosed());
		cv.put("killed", ad.getKilled());
		cv.put("blocked", ad.getBlocked());
		cv.put("clicks", ad.getClicks());
		cv.put("duration", ad.getVideo_duration());
		cv.put("dt", ad.getDisplay_time());
		cv.put("et", ad.getEnd_time());
		cv.put("rt", ad.getReturn_time());
		cv.put("bt", ad.getBlock_time());

		// If Gson fails to write the trigger set, the error is logged and the blocked_triggers key
		// is left out, while the other columns are still returned.
		try {
			cv.put("blocked_triggers", gson.toJson(ad.getBlocked_triggers()));
		} catch (JsonIOException e) {
			SdkLogger.logException(e);
		}
		return cv;
	}

	@Override
	public AbNormalAd fromCursor(Cursor cursor) {
		// Returns null for a null or empty cursor; otherwise it reads whichever row the cursor is
		// already positioned on, so the caller must move it first.
		if (cursor == null || cursor.getCount() < 1) {
			return null;
		}
		AbNormalAd ad = new AbNormalAd();
		// Positions follow the table's column order: index 0 is not read, 1 to 13 and 15 to 20
		// hold the scalar fields, and 14 holds the JSON trigger set.
		ad.setPimp_id(cursor.getString(1));
		ad.setImp_id(cursor.getString(2));
		ad.setCreative_id(cursor.getString(3));
		ad.setUnit_id(cursor.getString(4));
		ad.setAd_type(cursor.getInt(5));
		ad.setAd_format(cursor.getInt(6));
		ad.setAd_format_class(cursor.getInt(7));
		ad.setAd_network(cursor.getInt(8));
		ad.setAd_network_ver(cursor.getString(9));
		// Flags are stored as integers, and only exactly 1 reads as true; 0, 2 or -1 all give
		// false.
		ad.setClicked(cursor.getInt(10) == 1);
		ad.setClosed(cursor.getInt(11) == 1);
		ad.setKilled(cursor.getInt(12) == 1);
		ad.setBlocked(cursor.getInt(13) == 1);
		ad.setClicks(cursor.getInt(15));
		ad.setVideo_duration(cursor.getLong(16));
		ad.setDisplay_time(cursor.getLong(17));
		ad.setEnd_time(cursor.getLong(18));
		ad.setReturn_time(cursor.getLong(19));
		ad.setBlock_time(cursor.getLong(20));
		// Older tables may not have these columns
		try {
			// Any exception from these two reads is swallowed, so both fields keep their defaults
			// on a table without those columns.
			ad.setNumber_of_seen(cursor.getInt(21));
			ad.setLast_seen(cursor.getLong(22));
		} catch (Exception ignored) {

		}
		// The TypeToken keeps the Set<Integer> element type, so column text such as [1,3] parses
		// to a set holding the integers 1 and 3.
		Type integerSetType = new TypeToken<Set<Integer>>() {
		}.getType();

		ad.setBlocked_triggers(gson.fromJson(cursor.getString(14), integerSetType));

		return ad;
	}
}
