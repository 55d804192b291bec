// Stand-in for the mediation SDK's adapter parameters interface (the parent of the three parameter interfaces).
package com.lanlevio.mediation.adapter.parameters;

import android.os.Bundle;

import java.util.Map;

public interface MaxAdapterParameters
{
    /**
     * Null while the publisher has not set the flag; the same holds for the other two privacy flags.
     */
    Boolean isAgeRestrictedUser();

    Boolean hasUserConsent();

    Boolean isDoNotSell();

    Bundle getServerParameters();

    Bundle getCustomParameters();

    Map<String, Object> getLocalExtraParameters();
}
