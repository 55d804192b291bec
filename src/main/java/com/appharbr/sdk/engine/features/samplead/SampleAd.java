package com.appharbr.sdk.engine.features.samplead;

/**
 * One row of sample_table: the creative of an ad whose sample was sent, with its network, format,
 * presentation format, format class and the time of the sample.
 */
public class SampleAd {
    private String creativeId;
    private int adNetwork;
    private int adFormat;
    private int presentationAdFormat;
    private int adFormatClass;
    private long sampleTimestamp;

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public int getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(int adNetwork) {
        this.adNetwork = adNetwork;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(int adFormat) {
        this.adFormat = adFormat;
    }

    public int getPresentationAdFormat() {
        return presentationAdFormat;
    }

    public void setPresentationAdFormat(int presentationAdFormat) {
        this.presentationAdFormat = presentationAdFormat;
    }

    public int getAdFormatClass() {
        return adFormatClass;
    }

    public void setAdFormatClass(int adFormatClass) {
        this.adFormatClass = adFormatClass;
    }

    public long getSampleTimestamp() {
        return sampleTimestamp;
    }

    public void setSampleTimestamp(long sampleTimestamp) {
        this.sampleTimestamp = sampleTimestamp;
    }
}
