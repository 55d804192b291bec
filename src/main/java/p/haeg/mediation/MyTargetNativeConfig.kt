/*
 * The myTarget native settings, read from the "native" section by MyTargetFormatConfig and adding
 * no fields of their own.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class MyTargetNativeConfig(obj: JSONObject) :
    MyTargetFormatConfig(obj, "native")
