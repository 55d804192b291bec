package p.haeg.mediation

/** The bid factories' name for the ad's native format (InAppBiddingAdapter's and PrebidAdInfo's AdType2). */
typealias NativeFormatClass = AdType2
