// Stand-in for the mediation SDK's Bundle helpers.
package com.lanlevio.impl.sdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils
{
    public static JSONObject toJSONObject(final Bundle bundle) throws JSONException
    {
        final JSONObject json = new JSONObject();
        if ( bundle == null ) return json;

        for ( final String key : bundle.keySet() )
        {
            final Object value = bundle.get( key );
            json.put( key, value instanceof Bundle ? toJSONObject( (Bundle) value ) : JSONObject.wrap( value ) );
        }
        return json;
    }
}
