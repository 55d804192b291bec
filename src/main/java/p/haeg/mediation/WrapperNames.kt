package p.haeg.mediation

// Other names the wrappers and their extractors use for existing types: the ad events, the ad's
// type, its sizes and the meta data extractor.

typealias AdEventType = AdEvent

typealias AdTypeEnum = AdType

typealias AdFormatConfig = AdSizes

typealias AdMetaDataExtractor<T> = BaseMetaDataExtractor<T>

typealias AdConfigSource = PangleJsonDataLocator

typealias PangleEventListener = BannerAdAdapter

typealias YandexRequestConfig = AudioTrackMuter
