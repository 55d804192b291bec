package p.haeg.mediation

/**
 * What a native ad is read through: the parser that turns the ad into JSON and the wrapper that
 * answers for the ad itself (null when there is no ad to wrap).
 */
class AdHandler(
    val adRequestConfig: JsonAdParser,
    val adNetworkConfig: AdInstanceProvider?
)
