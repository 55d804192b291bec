/*
 * Format config read from the given JSON under the name "native".
 */
package p.haeg.mediation;

import org.json.JSONObject;

    public class NativeAdPayload extends MediationFormatConfig {
        public NativeAdPayload(JSONObject json) {
            super(json, "native");
        }
    }
