package p.haeg.mediation

// One ad descriptor, AdInfo2, is known to the adapter files under these other names too.
typealias AdData = AdInfo2
typealias MediatorExtraData = AdInfo2
typealias AdInfo = AdInfo2
