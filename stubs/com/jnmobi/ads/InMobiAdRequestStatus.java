// Stand-in for the InMobi SDK's request status: why a load failed.
package com.jnmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { NO_FILL, REQUEST_INVALID }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
