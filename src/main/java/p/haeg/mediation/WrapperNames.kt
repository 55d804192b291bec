package p.haeg.mediation

// Other names the wrappers and their extractors use for existing types: the ad events, the ad's
// type and its sizes.

typealias AdEventType = AdEvent

typealias AdTypeEnum = AdType

typealias AdFormatConfig = AdSizes
