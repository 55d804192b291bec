/*
 * Carries one aggregate row as plain fields with paired getters and setters and no validation.
 * Every field stays null or 0 until its setter runs.
 */
package com.appharbr.sdk.engine.features.abnormalads;

/**
 * How often one creative of one ad unit has been seen, aggregated across displays.
 */
public class AggAbNormalAd {
    private String gUuid;
    private String cid;
    private String uid;
    private int adt;
    private int adf;
    private int adfc;
    private int numberOfAds;
    /**
     * Nothing here keeps previousSeen at or below lastSeen, or keeps numberOfAds non-negative.
     * Whoever fills the row must keep those orders.
     */
    private long previousSeen;
    private long lastSeen;

    public String getGUuid() {
        return gUuid;
    }

    public void setGUuid(String gUuid) {
        this.gUuid = gUuid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getAdf() {
        return adf;
    }

    public void setAdf(int adf) {
        this.adf = adf;
    }

    public int getAdfc() {
        return adfc;
    }

    public void setAdfc(int adfc) {
        this.adfc = adfc;
    }

    public int getNumberOfAds() {
        return numberOfAds;
    }

    public void setNumberOfAds(int numberOfAds) {
        this.numberOfAds = numberOfAds;
    }

    public long getPreviousSeen() {
        return previousSeen;
    }

    public void setPreviousSeen(long previousSeen) {
        this.previousSeen = previousSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

}
