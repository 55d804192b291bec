package p.haeg.mediation

/** The bid factories' name for the ad's native format (InAppBiddingAdapter's and PrebidAdInfo's AdFormatClass). */
typealias NativeFormatClass = AdFormatClass
