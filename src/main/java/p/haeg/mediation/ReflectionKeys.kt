package p.haeg.mediation

// The reflection keys and the reflection search under the other names the adapters use for them:
// one key enum (AdObjectType) and one search (DeepSearch).

typealias AdKey = AdObjectType

typealias AdObjectKey = AdObjectType

typealias ReflectionTarget = AdObjectType

typealias ComponentTag = AdObjectType

typealias JsonConfigKey = AdObjectType

typealias AdObjectReader = DeepSearch
