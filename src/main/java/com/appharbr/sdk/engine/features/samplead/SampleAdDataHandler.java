package com.appharbr.sdk.engine.features.samplead;

import p.haeg.mediation.AdPayload;
import p.haeg.mediation.LocalStorage;
import p.haeg.mediation.SampleAdCursorMapper;
import p.haeg.mediation.WhereClause;

/**
 * The writer of sample_table: one row per creative, network, format and format class whose sample
 * was sent, stamped with the time of the latest sample.
 */
public final class SampleAdDataHandler {
    private static final SampleAdDataHandler INSTANCE = new SampleAdDataHandler();

    private final SampleAdCursorMapper mapper = new SampleAdCursorMapper();

    private SampleAdDataHandler() {
    }

    public static SampleAdDataHandler getInstance() {
        return INSTANCE;
    }

    /** A sample is due while sample_table holds no row for the payload's creative. */
    public boolean shouldSendSample(AdPayload payload) {
        if (payload == null || LocalStorage.getFileManager() == null) {
            return false;
        }
        return LocalStorage.getFileManager().querySingle(rowOf(payload), mapper) == null;
    }

    /** Inserts the payload's sample row, or updates its time when the row exists. */
    public void saveOrUpdateSample(AdPayload payload) {
        if (payload == null || LocalStorage.getFileManager() == null) {
            return;
        }
        LocalStorage.getFileManager().upsert(rowOf(payload));
    }

    /** The payload's row: selected by creative, network, format and format class, with the sample time now. */
    private WhereClause rowOf(AdPayload payload) {
        SampleAd sample = new SampleAd();
        sample.setCreativeId(payload.generateCid());
        sample.setAdNetwork(payload.mediator != null ? payload.mediator.getId() : -1);
        sample.setAdFormat(payload.adFormat != null ? payload.adFormat.getId() : -1);
        sample.setPresentationAdFormat(payload.parentAdFormat != null ? payload.parentAdFormat.getId() : -1);
        sample.setAdFormatClass(payload.adFormatClass != null ? payload.adFormatClass.getTypeId() : -1);
        sample.setSampleTimestamp(System.currentTimeMillis());
        return new WhereClause("sample_table",
                new String[]{"cid", "adnid", "adf", "adfc"},
                new String[]{sample.getCreativeId(), String.valueOf(sample.getAdNetwork()),
                        String.valueOf(sample.getAdFormat()), String.valueOf(sample.getAdFormatClass())},
                mapper.toContentValues(sample));
    }
}
