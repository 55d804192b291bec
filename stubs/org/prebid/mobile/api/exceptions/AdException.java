// Stand-in for Prebid Mobile's ad error.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public static final String INTERNAL_ERROR = "SDK internal error";
    public static final String NO_BIDS = "No bids";

    private final String type;

    public AdException(String type, String message) {
        super(type + ": " + message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
