package com.appharbr.sdk.engine;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The outcome of checking one ad: its state and the reasons it was blocked or reported.
 */
public class AdResult {
    public final Set<AdBlockReason> blockReasons = new CopyOnWriteArraySet<>();
    public final Set<AdBlockReason> reportReasons = new CopyOnWriteArraySet<>();
    private volatile AdStateResult adStateResult;

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    /** Moves to the given state only when it weighs more than the current one. */
    public synchronized void changeAdStateIfNeeded(AdStateResult state) {
        if (state != null && state.ordinal() > adStateResult.ordinal()) {
            adStateResult = state;
        }
    }

    /** Adds the other result's reasons and state to this one and returns this. */
    public AdResult merge(AdResult other) {
        if (other != null && other != this) {
            blockReasons.addAll(other.blockReasons);
            reportReasons.addAll(other.reportReasons);
            changeAdStateIfNeeded(other.adStateResult);
        }
        return this;
    }

    public void releaseResources() {
        blockReasons.clear();
        reportReasons.clear();
    }

    @Override
    public String toString() {
        return "AdResult{" + adStateResult + ", blockReasons=" + blockReasons + ", reportReasons=" + reportReasons + '}';
    }
}
