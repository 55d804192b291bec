/*
 * Holds Prebid's config details as Gson parses them from the keys named in SerializedName. Any key
 * missing from the JSON leaves its default, which is null or an empty list.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.annotations.SerializedName

open class PrebidConfigDetails {

    @SerializedName("ad_data")
    var adData: RefJsonConfigAdNetworksDetails? = null

    @SerializedName("p_data")
    var pData: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("ad_uuid")
    var adUuid: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("p_uuid")
    var pUuid: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("wv")
    var webView: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("a_dialog")
    var adDialog: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("adpc")
    var adPoller: RefDynamicPollerConfigAdNetworksDetails? = null

    /**
     * Declared val with an empty-list default; Gson sets it by reflection when the key is present,
     * and the same holds for the regex list below.
     */
    @SerializedName("adapters")
    val adapters: List<String> = emptyList()

    @SerializedName("ad_uuid_regex_list")
    val adUuidRegexList: List<RefStringConfigAdNetworksDetails> = emptyList()
}
