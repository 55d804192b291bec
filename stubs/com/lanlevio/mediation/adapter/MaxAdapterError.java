// Stand-in for the mediation SDK's adapter error.
package com.lanlevio.mediation.adapter;

public class MaxAdapterError
{
    public static final MaxAdapterError UNSPECIFIED     = new MaxAdapterError( -5000, "Unspecified error" );
    public static final MaxAdapterError NO_FILL         = new MaxAdapterError( -5001, "No fill" );
    public static final MaxAdapterError NO_CONNECTION   = new MaxAdapterError( -5002, "No connection" );
    public static final MaxAdapterError TIMEOUT         = new MaxAdapterError( -5003, "Timeout" );
    public static final MaxAdapterError BAD_REQUEST     = new MaxAdapterError( -5004, "Bad request" );
    public static final MaxAdapterError SERVER_ERROR    = new MaxAdapterError( -5005, "Server error" );
    public static final MaxAdapterError INTERNAL_ERROR  = new MaxAdapterError( -5006, "Internal error" );
    public static final MaxAdapterError AD_EXPIRED      = new MaxAdapterError( -5007, "Ad expired" );
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError( -5008, "Adapter not initialized" );

    private final int    errorCode;
    private final String errorMessage;
    private final int    mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    public MaxAdapterError(final int errorCode, final String errorMessage)
    {
        this( errorCode, errorMessage, 0, "" );
    }

    public MaxAdapterError(final int errorCode, final String errorMessage, final int mediatedNetworkErrorCode, final String mediatedNetworkErrorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public int getMediatedNetworkErrorCode()
    {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage()
    {
        return mediatedNetworkErrorMessage;
    }

    @Override
    public String toString()
    {
        return "MaxAdapterError{code=" + errorCode + ", message='" + errorMessage + "', mediatedNetworkErrorCode=" + mediatedNetworkErrorCode
                + ", mediatedNetworkErrorMessage='" + mediatedNetworkErrorMessage + "'}";
    }
}
