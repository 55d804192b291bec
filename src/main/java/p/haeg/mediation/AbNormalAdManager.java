/*
 * Tracks displayed ads in two local tables. abnormal_table holds one row per display, keyed by
 * display time. abnormal_agg_table holds one counter row per combination of creative, unit, type,
 * format and format class. onAdDisplayed drives the flow: trackAd resolves the impression's
 * aggregate, loading or creating it and caching it in the two maps; isWithinLimit decides whether
 * to keep the ad; the ad row is upserted; and updateAggregate raises the counter only when a new
 * row was inserted. loadAdsForSync and deleteAdsInRange read and then remove batches of stored
 * rows.
 */
package p.haeg.mediation;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbNormalAdManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes any thread that
     * reads a non-null value see a fully constructed manager.
     */
    public static volatile AbNormalAdManager instance;

    /**
     * Row cap for one loadAdsForSync batch; a batch of exactly this size is reported as possibly
     * incomplete.
     */
    public final int maxRecords = 1000;
    /**
     * In-memory copies of aggregate rows, keyed by guuid; updateAggregate replaces an entry after
     * each insert and resetAggregateCount zeroes its count.
     */
    public final Map<String, AggAbNormalAd> aggregates;
    /**
     * Filled by trackAd on the first display of an impression; every later lookup by impId relies
     * on trackAd having run for that impression.
     */
    public final Map<String, String> guuidByImpId; // impId -> guuid
    public final AbNormalAdDao abnormalAdMapper;
    public final AbNormalAdStore aggMapper;


    public AbNormalAdManager() {
        this.aggregates = new HashMap<>();
        this.guuidByImpId = new HashMap<>();
        this.abnormalAdMapper = new AbNormalAdDao();
        this.aggMapper = new AbNormalAdStore();
    }

    public static AbNormalAdManager getInstance() {
        if (instance == null) {
            synchronized (AbNormalAdManager.class) {
                if (instance == null) {
                    instance = new AbNormalAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads up to maxRecords stored displays, oldest first. Each is joined to its aggregate row on
     * cid, adf, adfc and uid, so every result also carries agg.ads and agg.last_seen. The bound
     * parameter excludes rows whose puuid equals the current SdkSettings.settings.getPimp() value.
     */
    public Pair<Boolean, List<AbNormalAd>> loadAdsForSync() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT");

        // ad table fields
        sqlBuilder.append(" ").append("ad._id,").append(" ad.puuid,").append(" ad.iuuid,")
                .append(" ad.cid,").append(" ad.uid,");
        sqlBuilder.append(" ").append(" ad.adt,").append(" ad.adf,").append(" ad.adfc,")
                .append(" ad.ab,").append(" ad.anv,");
        sqlBuilder.append(" ").append(" ad.clicked,").append(" ad.closed,").append(" ad.killed,")
                .append(" ad.blocked,").append(" ad.blocked_triggers,");
        sqlBuilder.append(" ").append(" ad.clicks,").append(" ad.duration,").append(" ad.dt,")
                .append(" ad.et,").append(" ad.rt,");

        // last ad field, then agg table fields
        sqlBuilder.append(" ").append(" ad.bt,")
                .append("agg.ads,").append(" agg.last_seen");

        // FROM clause
        sqlBuilder.append(" ").append("FROM");

        // ad table name
        sqlBuilder.append(" ").append("abnormal_table").append(" ad");

        // INNER JOIN with agg table
        sqlBuilder.append(" ").append("INNER JOIN");
        sqlBuilder.append(" ").append("abnormal_agg_table").append(" agg ON");

        sqlBuilder.append(" ").append("ad.cid = agg.cid");
        sqlBuilder.append(" ").append("AND ad.adf = agg.adf");
        sqlBuilder.append(" ").append("AND ad.adfc = agg.adfc");
        sqlBuilder.append(" ").append("AND ad.uid = agg.uid");

        sqlBuilder.append(" ").append("WHERE ad.puuid !=?");

        // order by clause
        sqlBuilder.append(" ").append("ORDER BY ad.dt ASC");

        sqlBuilder.append(" ").append("LIMIT ").append(maxRecords);

        String[] args = {SdkSettings.settings.getPimp().toString()};

        WhereClause whereClause = new WhereClause(sqlBuilder, args);

        List<AbNormalAd> abNormalAds = LocalStorage.getFileManager().queryList(whereClause, abnormalAdMapper);
        // A full page cannot tell whether more rows remain, so it yields true; 999 rows yields
        // false.
        boolean isMax = abNormalAds.size() == maxRecords;
        return new Pair<>(isMax, abNormalAds);

    }

    /**
     * Sets rt to readyTime and killed to true on rows with et -1, blocked 0 and rt -1 whose puuid
     * differs from the current getPimp() value. The clause also carries descending dt order and a
     * count of 1.
     */
    public void markAdsKilled(long readyTime) {

        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("et").append(" =? AND ")
                .append("blocked").append(" =? AND ")
                .append("rt").append(" =? AND ").append("puuid").append(" !=?");


        ContentValues values = new ContentValues();
        values.put("rt", readyTime);
        values.put("killed", true);

        String[] params = new String[]{
                "-1",
                "0",
                "-1",
                SdkSettings.settings.getPimp().toString()
        };

        WhereClause whereClause = new WhereClause("abnormal_table", whereBuilder, params, values, WhereClause.SortOrder.DESCENDING, "dt", 1);
        LocalStorage.getFileManager().update(whereClause);
    }

    /**
     * Ads with no display time (-1), no creative id or no impression id are skipped, since these
     * fields key the aggregate and the ad row. The ad is stamped with the aggregate's last-seen
     * time and count from before this display, then upserted by dt, so a repeated display time
     * rewrites the same row.
     */
    public void onAdDisplayed(AbNormalAd ad) {

        if (ad.getDisplay_time() == -1L || TextUtils.isEmpty(ad.getCreative_id()) || TextUtils.isEmpty(ad.getImp_id())) {
            return;
        }

        boolean withinLimit = trackAd(ad);

        if (!withinLimit) {
            // over the limit - drop
            return;
        }

        String guuid = guuidByImpId.get(ad.getImp_id());

        // trackAd has just mapped this impId and stored its aggregate, so both lookups find an
        // entry.
        ad.setLast_seen(aggregates.get(guuid).getLastSeen());
        ad.setNumber_of_seen(aggregates.get(guuid).getNumberOfAds());

        long dt = ad.getDisplay_time();
        ContentValues values = abnormalAdMapper.toContentValues(ad);
        WhereClause clause = new WhereClause("abnormal_table", new String[]{"dt"}, new String[]{String.valueOf(dt)}, values);
        SaveResult saved = LocalStorage.getFileManager().upsert(clause);

        // aggregate update
        updateAggregate(ad, saved);
    }

    /**
     * Counts only new rows: an upsert that updated an existing dt row leaves the counter
     * unchanged. Builds a fresh aggregate with count previous+1, moves the stored previous-seen
     * time into lastSeen and records this display as the new previous-seen. Example: a new
     * aggregate starts at -1, so its first insert gives 0 and leaves lastSeen unset; the second
     * insert gives 1 and sets lastSeen to the first display's time.
     */
    public final void updateAggregate(AbNormalAd entry, SaveResult saved) {

        if (saved != SaveResult.INSERTED) {
            return;
        }

        String guuid = guuidByImpId.get(entry.getImp_id());

        int previousCount = aggregates.get(guuid).getNumberOfAds();

        AggAbNormalAd value = new AggAbNormalAd();
        value.setGUuid(guuid);
        value.setCid(entry.getCreative_id());
        value.setUid(entry.getUnit_id());
        value.setAdt(entry.getAd_type());
        value.setAdf(entry.getAd_format());
        value.setAdfc(entry.getAd_format_class());
        value.setNumberOfAds(previousCount + 1);

        if (value.getNumberOfAds() > 0) {
            value.setLastSeen(aggregates.get(guuid).getPreviousSeen());
        }

        value.setPreviousSeen(entry.getDisplay_time());


        String[] clauseFieldNames = {"cid", "uid", "adt", "adf", "adfc"};
        String[] clauseFieldValues = {
                entry.getCreative_id(),
                entry.getUnit_id(),
                String.valueOf(entry.getAd_type()),
                String.valueOf(entry.getAd_format()),
                String.valueOf(entry.getAd_format_class())
        };

        ContentValues contentValues = aggMapper.toContentValues(value);
        WhereClause abnormalAggClause = new WhereClause("abnormal_agg_table", clauseFieldNames, clauseFieldValues, contentValues);


        // The table row is matched on the five key columns, while the cache below is keyed by
        // guuid; both are written so the next isWithinLimit check sees the new count.
        LocalStorage.getFileManager().update(abnormalAggClause);


        aggregates.put(guuid, value);
    }

    /**
     * Uses the display times of the first and last list entries. With the oldest-first order from
     * loadAdsForSync, these are the earliest and latest of the batch. A null or empty list does
     * nothing.
     */
    public void deleteAdsInRange(List<AbNormalAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        long firstTime = ads.get(0).getDisplay_time();
        long lastTime = ads.get(ads.size() - 1).getDisplay_time();

        String first = Long.toString(firstTime);
        String last = Long.toString(lastTime);

        WhereClause whereClause = new WhereClause(
                "abnormal_table",
                new String[]{"dt", "dt"},
                new String[]{first, last}
        );

        LocalStorage.getFileManager().delete(whereClause);
    }

    /**
     * Returns false for a guuid with no cached aggregate. A count below the configured minimum
     * allows the ad. At or above the minimum, the ad is allowed only if more than the retention
     * window has passed since lastSeen, and that case also resets the count to 0. Example with a
     * minimum of 3 and a 60 s window: counts 0 to 2 pass, while count 3 last seen 1 s ago is
     * rejected.
     */
    public final boolean isWithinLimit(String guuid) {

        // Load aggregate data
        AggAbNormalAd agg = aggregates.get(guuid);
        if (agg == null) {
            return false;
        }

        // If under limit, allow
        if (agg.getNumberOfAds() < SdkHolder.INSTANCE.getBlockListConfig().getAnaMinCount()) {
            return true;
        }

        // Over limit: Check retention window
        long now = System.currentTimeMillis();
        long retentionMillis = AdapterManager.getInstance().getRetentionMillis();
        if ((now - agg.getLastSeen()) > retentionMillis) {
            // Reset counter
            resetAggregateCount(guuid);
            return true;
        }

        // Exceeded limit and still within retention window
        return false;
    }

    /**
     * Writes the zero to the table row matched by guuid and to the cached aggregate; the cache
     * entry must exist, as isWithinLimit has already checked.
     */
    public final void resetAggregateCount(String guuid) {
        ContentValues values = new ContentValues();
        values.put("ads", 0);

        WhereClause updateClause = new WhereClause(
                "abnormal_agg_table",
                new String[]{"guuid"},
                new String[]{guuid},
                values
        );

        LocalStorage.getFileManager().update(updateClause);

        AggAbNormalAd agg = aggregates.get(guuid);
        agg.setNumberOfAds(0);
    }

    /**
     * Resolves the aggregate once per impression id, then applies isWithinLimit to it on every
     * call.
     */
    public final boolean trackAd(AbNormalAd ad) {


        String imp_id = ad.getImp_id();

        // First display of this impression: look up the oldest aggregate row, by _id, with the
        // same creative, unit, type, format and format class.
        if (!guuidByImpId.containsKey(imp_id)) {


            // LOAD AGGREGATE FROM DB
            WhereClause aggSelectClause = new WhereClause(
                    "abnormal_agg_table",
                    new String[]{"cid", "uid", "adt", "adf", "adfc"},
                    new String[]{
                            ad.getCreative_id(),
                            ad.getUnit_id(),
                            String.valueOf(ad.getAd_type()),
                            String.valueOf(ad.getAd_format()),
                            String.valueOf(ad.getAd_format_class())
                    },
                    WhereClause.Operator.EQUAL,
                    WhereClause.SortOrder.ASCENDING,
                    "_id", 1
            );

            AggAbNormalAd agg = (AggAbNormalAd) LocalStorage.getFileManager().querySingle(aggSelectClause, aggMapper);

            // No stored aggregate, so one is created with a random guuid and a count of -1; the
            // first insert in updateAggregate brings it to 0. The select clause is reused as an
            // upsert to write it.
            if (agg == null) {
                agg = new AggAbNormalAd();
                agg.setGUuid(UUID.randomUUID().toString());
                agg.setCid(ad.getCreative_id());
                agg.setUid(ad.getUnit_id());
                agg.setAdt(ad.getAd_type());
                agg.setAdf(ad.getAd_format());
                agg.setAdfc(ad.getAd_format_class());
                agg.setNumberOfAds(-1);
                agg.setPreviousSeen(ad.getDisplay_time());

                // no aggregate stored yet: insert a new one
                ContentValues contentValues = aggMapper.toContentValues(agg);
                aggSelectClause.setContentValues(contentValues);
                LocalStorage.getFileManager().upsert(aggSelectClause);
            }

            aggregates.put(agg.getGUuid(), agg);
            guuidByImpId.put(imp_id, agg.getGUuid());
        }


        String guuid = guuidByImpId.get(imp_id);
        return isWithinLimit(guuid);
    }


}
