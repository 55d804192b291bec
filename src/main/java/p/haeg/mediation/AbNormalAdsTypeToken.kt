package p.haeg.mediation

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.reflect.TypeToken

/**
 * The Gson type of a list of abnormal ads, so the report serializer is picked for the list.
 */
class AbNormalAdsTypeToken : TypeToken<List<AbNormalAd>>()
