package com.appharbr.sdk.configuration.model.mediations;

/**
 * A mediator's reflection settings in the SDK configuration: the search depth ("md"). Read by Gson.
 */
public class RefConfigMediationDetails {
    private Integer md;

    public Integer getMd() {
        return md;
    }
}
