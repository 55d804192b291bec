package com.appharbr.sdk.configuration.model.mediations;

/** A mediation's settings in the SDK configuration ("mediations.<name>"): its search depth ("md"). Read by Gson. */
public class RefConfigMediationDetails {
    private int md;

    public int getMd() {
        return md;
    }
}
