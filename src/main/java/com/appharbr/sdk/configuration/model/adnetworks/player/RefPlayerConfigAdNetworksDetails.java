package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import p.haeg.mediation.ResponseType;

/**
 * A player configuration: a "base" and, per response type, a configuration of its own whose unset values
 * {@link #setup()} takes from the base. Read by Gson.
 */
public class RefPlayerConfigAdNetworksDetails {
    RefPlayerConfigBase base;
    RefPlayerConfigBase json;
    RefPlayerConfigBase vast;
    RefPlayerConfigBase mraid;

    /** Fills each response type's unset values from the base. */
    public void setup() throws IllegalAccessException {
        if (base == null) base = new RefPlayerConfigBase();
        for (RefPlayerConfigBase config : new RefPlayerConfigBase[]{json, vast, mraid}) {
            if (config == null) continue;
            for (Field field : RefPlayerConfigBase.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.get(config) == null) field.set(config, field.get(base));
            }
        }
    }

    /** The response type's own configuration, else the base. */
    public RefPlayerConfigBase getPlayerConfig(ResponseType responseType) {
        RefPlayerConfigBase config = null;
        if (responseType == ResponseType.JSON) config = json;
        else if (responseType == ResponseType.VAST) config = vast;
        else if (responseType == ResponseType.MRAID) config = mraid;
        if (config != null) return config;
        return base != null ? base : new RefPlayerConfigBase();
    }
}
